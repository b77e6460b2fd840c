/*
 * Hosts a WebView screen and handles its page events, back presses, system-bar colors and
 * download-complete broadcasts. onCreate builds the view model and JS bridge. Back presses go to
 * WebView history first, then to a two-press exit. When a page finishes, cookies are flushed, a
 * profile task is queued and the login page is checked against the biometric preferences.
 * GalleriaWebViewClient sets statusBarVisible on each page start and then calls updateSystemBars,
 * which reads systemBarController as assigned by applySystemBarInsets. The download receiver is
 * registered in onResume and unregistered in onPause, so at most one registration is live.
 */
package app.listeners

import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.content.IntentFilter
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.Toast
import kr.co.zenlator.m.R
import androidx.lifecycle.ViewModelProvider
import app.device.SystemBarsHelper
import app.download2.FileDownloader
import app.download2.LifecycleCallbacks
import app.download2.PageCallbacks
import app.download2.ReadyCallback
import app.download2.CloseWindowListener
import app.review.MainViewModel
import app.bridge.WebBridge
import app.util.Logger
import app.util.StringUtils
import app.ui.ColorUtils
import web.WebViewHost
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils as LuminanceUtils
import androidx.core.view.ViewCompat
import app.analytics.ProfileTask
import app.analytics.ServiceHolder

abstract class BaseWebActivity : BaseActivity(), PageCallbacks, ReadyCallback, LifecycleCallbacks, CloseWindowListener, WebViewHost {
    lateinit var bridge: WebBridge
    lateinit var webView: WebView
    lateinit var viewModel: MainViewModel
    lateinit var backToast: Toast
    /**
     * Epoch millis of the last first back press. With 0, now minus 0 is far above 2000, so the
     * first press always shows the toast.
     */
    var backPressTime: Long = 0
    var isFullScreen = false
    var statusBarVisible = true
    /**
     * Registered while the activity is being constructed, because AndroidX rejects registration
     * once the activity is started. Results go to MainWebCallbacks.
     */
    val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainWebCallbacks(this))

    override fun onReady() {}

    override fun onPageFinished(url: String) {
        Logger.d()
        // Writes cookies the page just set to persistent storage, so a session survives the
        // process being killed.
        CookieManager.getInstance().flush()
        val service = ServiceHolder.instance
        val task = ProfileTask(service, url, 1)
        // The task runs on the service's executor, off the UI thread.
        service.executor.execute(task)
        // Only the parsed path is compared, so a login URL with a query string still matches. A
        // null, empty or unparsable URL counts as not a login page.
        val isLoginPage = if (!StringUtils.isNullOrEmpty(url)) {
            try {
                StringUtils.endsWith(Uri.parse(url).path, "/login/login.action", false)
            } catch (e: Exception) {
                false
            }
        } else {
            false
        }
        // Either preference turns it on: use_bio_auth set to true, or a use_finger_print string
        // ending in "finger_print_use".
        val bioAuthEnabled =
            if (!ServerConfig.getPrefs().getBoolean("use_bio_auth", false) && !StringUtils.endsWith(
                    ServerConfig.getPrefs().getString("use_finger_print", ""),
                    "finger_print_use",
                    false
                )
            ) {
                false
            } else true
        if (isLoginPage && bioAuthEnabled) {
            val memberNo = ServerConfig.mbrNo
            // A member number must be stored before the key is read.
            if (memberNo.length != 0) {
                ServerConfig.chkKey
            }
        }
    }

    /** Scrolled past the page header (WebScrollListener); the bars then look as on any page. */
    var isScrolled = false

    /** The Kakao login helper (the bridge object): JS bridge login/sns kakao. */
    val kakaoHelper: WebBridge get() = bridge

    /** Back with no page to go back to: a second back within 2 s leaves, the first shows the toast. */
    open fun onBackAction() {
        val now = System.currentTimeMillis()
        // The window is strictly under 2000 ms. A press exactly 2000 ms later shows the toast
        // again and restarts the window.
        if (now - backPressTime < 2000) {
            // Cancelled so the toast does not stay on screen after the activity closes.
            backToast.cancel()
            finish()
        } else {
            backPressTime = now
            backToast.show()
        }
    }

    /** The page closed its window (`window.close()`). */
    override fun closeWindow() {
        finish()
    }

    /**
     * Saves both flags and installs MainWebCallbacks as the root's inset listener, so insets are
     * handled there from now on.
     */
    fun applySystemBarInsets(root: ViewGroup, immersive: Boolean, statusBarVisible: Boolean) {
        systemBarController = SystemBarsHelper(this, root)
        this.isFullScreen = immersive
        this.statusBarVisible = statusBarVisible
        ViewCompat.setOnApplyWindowInsetsListener(root, MainWebCallbacks(this))
    }

    fun updateSystemBars() {
        // A visible status bar, or a page scrolled past its header, restores the normal appearance. Otherwise the top scrim turns black
        // and the bottom scrim takes a theme-derived color.
        if (statusBarVisible || isScrolled) {
            systemBarController.updateSystemBarAppearance()
        } else {
            systemBarController.topScrim.setColor(Color.BLACK)
            val context = systemBarController.root.context
            val color = ColorUtils.getColor(context, R.attr.colorSurface, 0)
            systemBarController.bottomScrim.setColor(color)
            systemBarController.controller.isAppearanceLightStatusBars = false

            // Bars with a bright color get dark icons. A surface with luminance 0.9 gives true,
            // and a black one (0.0) gives false.
            val lightNavigation = LuminanceUtils.calculateLuminance(color) > 0.5
            systemBarController.controller.isAppearanceLightNavigationBars = lightNavigation
            // From API 29 the system draws no contrast scrim over the bars.
            if (Build.VERSION.SDK_INT >= 29) {
                ActivityUtils.applyWindowAppearance(systemBarController.window)
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Scoped to this activity, so a configuration change returns the same view model.
        viewModel = ViewModelProvider(this)[MainViewModel::class.java]
        bridge = WebBridge(7, this)
        listenSensors = true
        backToast = Toast.makeText(this, "'뒤로' 버튼을 한 번 더 누르시면 앱이 종료됩니다.", 0)
        // The callback reads webView, so webView must be assigned before the first back press.
        // Pages with history go back; otherwise the two-press rule applies.
        onBackPressedDispatcher.addCallback(this) { if (webView.canGoBack()) webView.goBack() else onBackAction() }
    }

    final override fun onResume() {
        super.onResume()
        val receiver = FileDownloader.completionReceiver
        // Below API 33 the plain call is used. From 33 the receiver is registered through
        // ContextCompat as exported, so the download-complete broadcast from the system download
        // service can reach it. Both branches use the same filter.
        if (Build.VERSION.SDK_INT < 33) {
            val filter = IntentFilter()
            filter.addAction("android.intent.action.DOWNLOAD_COMPLETE")
            registerReceiver(receiver, filter)
            return
        } else {
            val filter = IntentFilter()
            filter.addAction("android.intent.action.DOWNLOAD_COMPLETE")
            ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
        }
    }

    final override fun onPause() {
        super.onPause()
        // Matches the registration in onResume. Unregistering a receiver that was never registered
        // throws, so these two must stay paired.
        unregisterReceiver(FileDownloader.completionReceiver)
    }
}
