/*
 * Hosts the main web view behind a splash screen chosen from the cached intro info: a default
 * splash faded out after two seconds, a Lottie animation loaded from a URL, or a Glide-loaded
 * image with an optional ad badge. onCreate wires the binding and view model, observes web-view
 * readiness and push checks, loads the main URL and, 600 ms later, any landing link carried by the
 * launching intent. Links arriving later through onNewIntent pass through the same extractDeepLink
 * conversion. initPush configures the TMS push SDK and schedules token handling, and onDestroy
 * resets the app-wide ready flag and cache that onCreate relies on.
 */
package kr.co.zenlator.m

import android.content.Intent
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.backend.TaskDispatcher
import com.bumptech.glide.Glide
import app.device.TokenRunnable
import com.tms.sdk.TMS
import com.tms.sdk.common.util.NotificationConfig
import app.listeners.ActivityUtils
import app.listeners.FadeOutAnimatorListener
import app.listeners.FadeOutRunnable
import app.listeners.ImageTarget
import app.listeners.LayoutChangeListener
import app.listeners.LiveDataObserver
import app.listeners.LongClickIgnorer
import app.listeners.BaseWebActivity as ParentActivity
import app.listeners.ServerConfig
import app.listeners.WebScrollListener
import databinding.MainBinding
import app.ui.ResultHandler
import kr.co.zenlator.m.response.IntroInfoResponse
import listeners.ImageLayoutListener
import app.log.Logger
import app.review.MainViewModel

class MainActivity : ParentActivity() {
    lateinit var binding: MainBinding
    var lastState = DEFAULT_FLAG
    /**
     * Passed to ImageTarget as the splash image fade-in time and exposed as animationDuration;
     * while it is above zero the image starts fully transparent.
     */
    val fadeDurationMs = 200L

    /** The splash still covers the web view. */
    var isSplashVisible = true

    val animationDuration: Long get() = fadeDurationMs

    /** The marketing-push state (1 agreed, 0 not) that the page gets in `mktPushCheck`. */
    var mktPushValue = 0

    /**
     * Registered as a property initializer because AndroidX requires registerForActivityResult
     * before the activity is started; results go to TaskDispatcher with code 15 and this activity.
     */
    val activityLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), TaskDispatcher(15, this))
    val permissionLauncher get() = activityLauncher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the restore check redirects, onCreate stops here, before binding is inflated or the
        // ready flag is set.
        if (redirectToIntroIfRestored(savedInstanceState)){
            return
        }
        // On API 34 and later the transition is disabled through ActivityUtils; older versions use
        // overridePendingTransition(0, 0) to skip the enter animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ActivityUtils.disableActivityTransition(this)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }

        // App-wide flag that onDestroy sets back to false.
        App.instance.isReady = true

        binding = MainBinding.inflate(layoutInflater)
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)

        setContentView(binding.root)
        val root = binding.root
        applySystemBarInsets(root, true, false)

        binding.webView.setOnLongClickListener(LongClickIgnorer())
        webView = binding.webView
        binding.webView.setOnScrollChangeListener(
            WebScrollListener(this))

        viewModel.readyState.observe(this, Observer { })
        viewModel.webViewReady.observe(this, LiveDataObserver(viewModel, this, LiveDataObserver.KIND_MAIN_DEFAULT))
        viewModel.pushCheckReady.observe(this, LiveDataObserver(viewModel, this, LiveDataObserver.KIND_MAIN_PUSH_CHECK))

        // Only the first splashInfo entry counts; with null intro info or an empty list the URL is
        // null and both flags are false, so the default splash branch runs.
        val introInfo: IntroInfoResponse? = App.instance.cache.introInfo
        val splashInfo = introInfo?.splashInfo

        val splashImgUrl = if (introInfo != null && !splashInfo.isNullOrEmpty()) {
            splashInfo[0].imageUrl
        } else null
        val isLottie = if (introInfo != null && !splashInfo.isNullOrEmpty()) {
            splashInfo[0].isLottieType
        } else false
        val isAd = if (introInfo != null && !splashInfo.isNullOrEmpty()) {
            splashInfo[0].isAd
        } else false

        // Without a splash image the default splash is shown and faded out
        if (splashImgUrl.isNullOrEmpty()) {
            binding.webView.visibility = View.VISIBLE
            binding.splashDefaultLayout.postDelayed(
                FadeOutRunnable(this, binding.splashDefaultLayout),
                2000
            )
        } else {
            // Lottie path: the default splash is hidden and the Lottie layout shown fully opaque;
            // FadeOutAnimatorListener handles the end of the animation and ResultHandler with code
            // 1 handles load failure.
            if (isLottie) {
                binding.splashDefaultLayout.visibility = View.GONE
                val mLottieLayout = binding.splashLottieLayout
                val mLottieView = binding.splashLottieView
                mLottieLayout.visibility = View.VISIBLE
                mLottieLayout.alpha = 1f

                val mListener = FadeOutAnimatorListener(binding, this)
                mLottieView.addAnimatorListener(mListener)
                mLottieView.setFailureListener(ResultHandler(this, 1))
                mLottieView.setAnimationFromUrl(splashImgUrl)

            } else {
                binding.splashDefaultLayout.visibility = View.GONE
                binding.splashImageLayout.visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the badge's layout space when the splash is not
                // an ad.
                binding.splashAdView.visibility = if (isAd) View.VISIBLE else View.INVISIBLE
                binding.webView.visibility = View.VISIBLE

                val imageView = binding.splashImageView

                // MATRIX is required so the imageMatrix set by applyCenterCropMatrix is actually
                // used.
                imageView.scaleType = ImageView.ScaleType.MATRIX

                // The matrix needs the measured view size, so it is applied now only when layout
                // is complete and none is pending; otherwise a layout-change listener takes over.
                if (imageView.isLaidOut && !imageView.isLayoutRequested) {
                    applyCenterCropMatrix(imageView)
                } else {
                    imageView.addOnLayoutChangeListener(LayoutChangeListener(DEFAULT_FLAG, imageView))
                }

                imageView.addOnLayoutChangeListener(ImageLayoutListener(1, imageView))

                // Cancels any running view animation before alpha is reset for the fade-in.
                imageView.animate().cancel()

                // The image starts transparent and is faded in by the request listener
                if (fadeDurationMs > 0) imageView.alpha = 0f
                // dontAnimate turns off Glide's own transition so ImageTarget controls the fade;
                // null error and placeholder drawables leave the view empty while loading or on
                // failure.
                Glide.with(imageView)
                    .load(splashImgUrl)
                    .dontAnimate()
                    .error(null as Drawable?)
                    .placeholder(null as Drawable?)
                    .listener(ImageTarget(
                        fadeDurationMs,
                        imageView
                    ))
                    .into(imageView)

                // The image splash fades out after 2000 ms whether or not the image has loaded.
                binding.splashImageLayout.postDelayed(
                    FadeOutRunnable(
                        binding.splashImageLayout, this),
                    2000
                )
            }
        }

        // The main page is loaded first; a landing link then replaces it in the same web view 600
        // ms later.
        val url = ServerConfig.mainUrl

        val webView = binding.webView
        webView.loadUrl(url)


        val urlFromPush = extractDeepLink(intent)
        urlFromPush?.let { deepLinkUrl ->

            webView.postDelayed({
                webView.loadUrl(deepLinkUrl)
            }, 600)
        }
    }

fun extractDeepLink(intent: Intent?): String? {
    intent ?: return null
    return if (intent.getBooleanExtra("extra_is_landing", false)) {
        val url = intent.getStringExtra("extra_link")
        url?.let {
            var finalUrl = it
            Logger.d("deeplink: $finalUrl")
            // Relative links are resolved against the web base URL
            if (it.isNotEmpty() && !it.startsWith("javascript:")) {
                // A whitespace-only link becomes an empty string, which is still non-null for the
                // caller.
                if (it.isBlank()) {
                    finalUrl = ""
                } else if (!URLUtil.isNetworkUrl(it)) {
                    finalUrl = if (it.startsWith("/")) {
                        ServerConfig.webBaseUrl + it
                    } else {
                        ServerConfig.webBaseUrl + "/" + it
                    }
                }
            }
            finalUrl
        } ?: run {
            Logger.d("deeplink is null")
            null
        }
    } else null
}

    /**
     * Builds the TMS instance with server, debug and notification settings (colour, large icon,
     * sound flag, LandingActivity as click target, popups off), then after 300 ms posts
     * TokenRunnable on the main looper with fromSetting.
     */
    fun initPush(fromSetting: Boolean) {
        TMS.Builder()
            .setFirebaseSenderId("YOUR_FIREBASE_SENDER_ID")
            .setServerUrl("https://push.example/tms-msg-api/")
            .setServerAppKey("YOUR_TMS_APP_KEY")
            .setDebugTag("TMS")
            .setDebugEnabled(false)
            .setNotificationConfig(
                NotificationConfig.Builder()
                    .setColor("#191919")
                    .setLargeIcon(R.drawable.ic_notification_star)
                    .setSound(DEFAULT_FLAG)
                    .setChannelName("")
                    .setChannelDescription("")
                    .setActivityToMoveWhenClick(
                        "com.humuson.click",
                        LandingActivity::class.java
                    )
                    .setShowPopupActivity(false,false).create()
            )
            .build(this)

        Handler(Looper.getMainLooper()).postDelayed(
            TokenRunnable(
                this,
                fromSetting,
            ),
            300L
        )
    }

    /** The notification permission is settled (true: asked before, read the push config too). */
    fun handlePushPermissionResult(fromSetting: Boolean) = initPush(fromSetting)

    fun markSplashFinished() {
        // Observers of the view model react to this flag once a splash fade-out completes.
        viewModel.splashFinished.value = true
    }

    override fun onPageFinished(url: String) {
        super.onPageFinished(url)
        // Set after the parent's handling so observers see the page as finished.
        viewModel.pageFinished.value = true
    }

    override fun onDestroy() {
        val app = App.instance
        // The ready flag and cache are reset before super.onDestroy, so intro info read in
        // onCreate is gone for the next creation unless it is stored again.
        app.isReady = false
        app.cache.clear()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A link delivered to the running instance is loaded at once, without the 600 ms delay
        // used in onCreate.
        val url = extractDeepLink(intent)
        url?.let {
            binding.webView.loadUrl(it)
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0

        @JvmStatic
        fun applyCenterCropMatrix(imageView: ImageView) {
            if (imageView.width <= 0 || imageView.height <= 0 || imageView.drawable == null) return
            val d = imageView.drawable ?: return

            val viewW = imageView.width.toFloat()
            val viewH = imageView.height.toFloat()
            val imgW = d.intrinsicWidth.toFloat()
            val imgH = d.intrinsicHeight.toFloat()

            // Intrinsic sizes are -1 for drawables without a fixed size, so such drawables leave
            // the matrix unchanged.
            if (viewW <= 0 || viewH <= 0 || imgW <= 0 || imgH <= 0) return

            // Scale to the view height and center horizontally
            val scale = viewH / imgH
            val matrix = Matrix()
            matrix.setScale(scale, scale)

            val dx = (viewW - imgW * scale) / 2
            matrix.postTranslate(dx, 0f)

            imageView.imageMatrix = matrix
        }
    }
}
