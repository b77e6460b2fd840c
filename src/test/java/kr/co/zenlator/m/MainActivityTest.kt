/*
 * Drives MainActivity under Robolectric through splash display, deep-link loading, the
 * notification and consent flow, the WebView's clients, downloads and back handling. Each test
 * creates the activity with start, which first writes a fresh IntroInfoResponse into the app
 * cache, because the splash is chosen while the activity is set up. After that, main-looper time
 * moves only when idle or waitFor advance it, so every delay the activity schedules runs at a
 * point the test picks. Permission prompts are answered through grant, and splash media comes from
 * real local HTTP servers, which waitFor polls against with real sleeps.
 */
package kr.co.zenlator.m

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import app.download2.FileDownloader
import app.listeners.ServerConfig
import com.airbnb.lottie.LottieAnimationView
import com.sun.net.httpserver.HttpServer
import com.tms.sdk.TMS
import kr.co.zenlator.m.response.IntroInfoResponse
import kr.co.zenlator.m.stub.ShopServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    /**
     * Read on each use so every test gets the application instance Robolectric creates for that
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Seeds the cache before building, since setup() runs the whole creation path that reads it.
     * listOfNotNull turns a null splash into an empty list, which gives the default splash layout.
     * setClass points the caller's intent at MainActivity, so callers only add extras.
     */
    private fun start(intent: Intent = Intent(), splash: IntroInfoResponse.SplashInfo? = null): ActivityController<MainActivity> {
        App.instance.cache.introInfo = IntroInfoResponse("0000", null, listOfNotNull(splash), null)
        return Robolectric.buildActivity(MainActivity::class.java, intent.setClass(app, MainActivity::class.java)).setup()
    }

    /**
     * Runs every main-looper task due within ms of simulated time; with the default 0 it runs only
     * tasks that are already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Polls for at most 15 s of wall-clock time and returns the first non-null result of done.
     * Each round advances the looper by 10 ms, then sleeps 2 ms so network and decoding threads
     * can move on. A condition that never holds ends in an AssertionError instead of a hanging
     * test.
     */
    private fun <T : Any> waitFor(done: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            idle(10)
            done()?.let { return it }
            Thread.sleep(2)
        }
        throw AssertionError("timed out")
    }

    /**
     * results holds one code per requested permission, in request order, and 0 means granted
     * (PackageManager.PERMISSION_GRANTED). It must be at least as long as the request, or
     * results[i] throws. The shadow grant comes first so permission checks agree with the callback
     * the activity then receives, and idle runs whatever that callback posted.
     */
    private fun grant(activity: Activity, vararg results: Int) {
        val request = shadowOf(activity).lastRequestedPermission
        request.requestedPermissions.forEachIndexed { i, p -> if (results[i] == 0) shadowOf(app).grantPermissions(p) }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        idle()
    }

    /**
     * A hand-built main-frame GET with a user gesture, because shouldOverrideUrlLoading takes a
     * WebResourceRequest and only the URL changes between cases.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun loadsTheShopThenTheDeepLinkAndANewIntentsLink() {
        // The activity first loads the main URL. Only after the 600 ms idle below does it load the
        // landing link, a relative path appended to webBaseUrl.
        val controller = start(Intent().putExtra("extra_is_landing", true).putExtra("extra_link", "/goods/view.action?no=7"))
        val web = shadowOf(controller.get().binding.webView)
        assertEquals(ServerConfig.mainUrl, web.lastLoadedUrl)
        idle(600)
        assertEquals(ServerConfig.webBaseUrl + "/goods/view.action?no=7", web.lastLoadedUrl)

        // On a new intent, an absolute link is loaded as given and without the delay, since the
        // check follows with no idling.
        controller.newIntent(Intent().putExtra("extra_is_landing", true).putExtra("extra_link", "https://event.example/sale"))
        assertEquals("https://event.example/sale", web.lastLoadedUrl)
        assertTrue(App.instance.isReady)
    }

    @Test
    fun eachSplashShowsAndEnds() {
        // With no splash entry, the default splash layout is what shows.
        val main = start().get()
        assertEquals(View.VISIBLE, main.binding.splashDefaultLayout.visibility)

        // use closes the stub server even when an assertion inside fails.
        ShopServer.start(0).use { server ->
            val image = start(splash = IntroInfoResponse.SplashInfo(server.url() + "/images/splash_main.png", true, false)).get()
            // The flag pair true,false selects the image splash, and false,true below selects the
            // Lottie one. The image counts as ready once a drawable is set and its alpha has
            // reached 1.
            waitFor { image.binding.splashImageView.drawable?.takeIf { image.binding.splashImageView.alpha == 1f } }
            assertEquals(View.VISIBLE, image.binding.splashAdView.visibility)
            // The image splash reports finished within 2300 ms of looper time.
            idle(2300)
            assertEquals(true, image.viewModel.splashFinished.value)
        }

        // A minimal Lottie composition with a single solid layer, enough for parsing to succeed.
        val json = """{"v":"5.7.4","fr":30,"ip":0,"op":30,"w":200,"h":200,"layers":[{"ty":1,"ind":1,"ip":0,"op":30,"st":0,
            "sw":200,"sh":200,"sc":"#e0002a","ks":{"o":{"a":0,"k":100},"p":{"a":0,"k":[100,100,0]},"a":{"a":0,"k":[100,100,0]}}}]}"""
        // The JDK's built-in HTTP server on loopback with port 0, so the system picks a free port,
        // which is read back from address.port.
        val lottieServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        lottieServer.createContext("/splash.json") { ex ->
            ex.sendResponseHeaders(200, json.length.toLong())
            ex.responseBody.use { it.write(json.toByteArray()) }
        }
        lottieServer.start()
        try {
            val url = "http://127.0.0.1:${lottieServer.address.port}"
            val lottie = start(splash = IntroInfoResponse.SplashInfo("$url/splash.json", false, true)).get()
            val view: LottieAnimationView = lottie.binding.splashLottieView
            // takeIf turns false into null, so waitFor keeps polling until the flag becomes true.
            waitFor { lottie.viewModel.splashFinished.value?.takeIf { it } }
            // A loaded composition shows that the splash ended after parsing the served file, not
            // through the failure path.
            assertNotNull(view.composition)

            // A Lottie file that can't be had ends the splash through the failure listener.
            val failed = start(splash = IntroInfoResponse.SplashInfo("$url/missing.json", false, true)).get()
            waitFor { failed.viewModel.splashFinished.value?.takeIf { it } }
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            lottieServer.stop(0)
        }
    }

    @Test
    fun whenPageAndSplashAreDoneAsksNotificationsThenSetsUpPushAndAsksConsentOnce() {
        val main = start().get()
        // The page-finished signal plus about 2500 ms of looper time reveal the WebView, hide the
        // splash and trigger the POST_NOTIFICATIONS request.
        main.onPageFinished(ServerConfig.mainUrl)
        idle(2500)
        assertEquals(View.VISIBLE, main.binding.webView.visibility)
        assertEquals(View.GONE, main.binding.splashDefaultLayout.visibility)
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(main).lastRequestedPermission.requestedPermissions)
        // The consent dialog is captured now, because later steps open another dialog that becomes
        // the latest one.
        val consent = ShadowDialog.getLatestDialog()

        // Granting notifications starts push set-up. The app key is in TMS prefs at once, but
        // appUserId only appears after the token task's follow-up runs.
        grant(main, 0)
        val tms = TMS.prefs(app)
        assertEquals("YOUR_TMS_APP_KEY", tms.getString("appKey", null))
        assertNull(tms.getString("appUserId", null))
        idle(300)
        // The token task (no Firebase set up here: it fails) went on to the TMS device cert.
        assertNotNull(tms.getString("appUserId", null))

        // Yes on consent stores grant_dialog and opens an AlertDialog. Its positive button sets
        // both notiFlag and msgFlag to Y.
        consent.findViewById<View>(R.id.dialog_btn_yes).performClick()
        idle()
        assertTrue(ServerConfig.prefs().getBoolean("grant_dialog", false))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Y", tms.getString("notiFlag", null))
        assertEquals("Y", tms.getString("msgFlag", null))
    }

    @Test
    fun onLaterRunsTellsThePageItsMarketingPushState() {
        // With consent already given, auto login on and every TMS flag Y, a later run asks for
        // nothing and shows no dialog.
        ServerConfig.prefs().edit().putBoolean("grant_dialog", true).putBoolean("is_auto_login", true).commit()
        TMS.prefs(app).edit().putString("msgFlag", "Y").putString("notiFlag", "Y").putString("mktFlag", "Y").commit()
        val main = start().get()
        main.onPageFinished(ServerConfig.mainUrl)
        idle(2500)
        assertNull(shadowOf(main).lastRequestedPermission)
        assertNull(ShadowDialog.getLatestDialog())
        // mktFlag Y becomes mktPushValue 1, and the page gets it through a mktPushCheck(1) call.
        assertEquals(1, main.mktPushValue)
        assertEquals("mktPushCheck(1)", shadowOf(main.binding.webView).lastEvaluatedJavascript)
    }

    @Test
    fun webViewClientSendsSchemesToTheSystemAndKeepsWebLinks() {
        val main = start().get()
        val view = main.binding.webView
        val client = shadowOf(view).webViewClient
        // With checkActivities on, starting an intent that nothing resolves throws, so only the
        // intents registered below can start.
        shadowOf(app).checkActivities(true)
        val pm = shadowOf(app.packageManager)
        // Handlers are registered for the phone number and for the scanner's store page, but not
        // for the scanner app itself.
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("tel:0212345678")), ResolveInfo())
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.scanner")), ResolveInfo())

        // false leaves an ordinary https link for the WebView to load.
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://mobile.store.example/goods/view.action")))
        assertTrue(client.shouldOverrideUrlLoading(view, request("tel:0212345678")))
        assertEquals(Uri.parse("tel:0212345678"), shadowOf(main).nextStartedActivity.data)
        // No app takes the intent: URL, so its store page opens.
        assertTrue(client.shouldOverrideUrlLoading(view, request("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end")))
        assertEquals(Uri.parse("market://details?id=com.example.scanner"), shadowOf(main).nextStartedActivity.data)
        // A malformed intent: URL starts nothing and is left to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(view, request("intent://scan/#Intent;scheme=zxing")))
        // nextStartedActivity also removes the entry it returns, so null here means nothing new
        // was started since the previous check.
        assertNull(shadowOf(main).nextStartedActivity)
        // The app's own scheme is consumed.
        assertTrue(client.shouldOverrideUrlLoading(view, request("storegalleriaapp://open?x=1")))
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun windowOpenOpensThePopupScreenWithTheWindowMessage() {
        val main = start().get()
        val view = main.binding.webView
        var opened: WebView? = null
        // The handler records the WebView the receiver placed into the transport, which shows
        // which WebView became the new window.
        val message = Handler(Looper.getMainLooper()) { opened = (it.obj as WebView.WebViewTransport).webView; true }
            .obtainMessage(0, view.WebViewTransport())
        // Returning true keeps the window request open. The message is parked in the app cache and
        // WebViewActivity is started to answer it.
        assertTrue(shadowOf(view).webChromeClient.onCreateWindow(view, false, true, message))
        assertSame(message, App.instance.cache.transport)

        val started = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component?.className)
        // The recorded intent is replayed into a real WebViewActivity. Idling delivers the message
        // carrying the popup's own WebView.
        val popup = Robolectric.buildActivity(WebViewActivity::class.java, started).setup().get()
        idle()
        assertSame(popup.webView, opened)

        // A window.open from inside the popup opens the next popup the same way.
        val next = Handler(Looper.getMainLooper()).obtainMessage(0, popup.webView.WebViewTransport())
        assertTrue(shadowOf(popup.webView).webChromeClient.onCreateWindow(popup.webView, false, true, next))
        assertSame(next, App.instance.cache.transport)
        assertEquals(WebViewActivity::class.java.name, shadowOf(popup).nextStartedActivity.component?.className)
        // Closing the popup's window finishes the popup and clears the cached transport, so a
        // stale message is not reused.
        shadowOf(popup.webView).webChromeClient.onCloseWindow(popup.webView)
        assertTrue(popup.isFinishing)
        assertNull(App.instance.cache.transport)
    }

    @Test
    fun fileChooserAsksForTheCameraThenHandsThePickedFileToThePage() {
        val main = start().get()
        val view = main.binding.webView
        var picked: Array<Uri>? = null
        // Chooser parameters for a single image pick; the chooser built below wraps createIntent's
        // GET_CONTENT intent.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // true means the activity holds the callback and must answer it. Before that, it asks for
        // CAMERA.
        assertTrue(shadowOf(view).webChromeClient.onShowFileChooser(view, { picked = it }, params))
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), shadowOf(main).lastRequestedPermission.requestedPermissions)
        grant(main, 0)

        // The chooser carries the page's intent plus exactly one camera-capture intent as an extra
        // choice.
        val chooser = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("image/*", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)?.type)
        assertEquals("android.media.action.IMAGE_CAPTURE",
            chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS, Intent::class.java)?.single()?.action)
        val file = Uri.parse("content://media/external/images/media/42")
        // The picked content Uri reaches the page's callback as a one-element array.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(file))
        assertArrayEquals(arrayOf(file), picked)
    }

    @Test
    fun downloadIsEnqueuedUnderItsFileNameAndItsEndShowsAToast() {
        val main = start().get()
        // Content-Disposition names the file "order 7.pdf". The title and destination drop the
        // space and become order7.pdf.
        shadowOf(main.binding.webView).downloadListener.onDownloadStart(
            "https://mobile.store.example/files/7", "UA", "attachment; filename=\"order 7.pdf\"", "application/pdf", 100,
        )
        val dm = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // lastDownloadId is the DownloadManager id of the most recently enqueued request.
        val request = shadowOf(shadowOf(dm).getRequest(FileDownloader.lastDownloadId))
        assertEquals("order7.pdf", request.title)
        assertEquals(Uri.parse("https://mobile.store.example/files/7"), request.uri)
        assertTrue(request.destination.toString().endsWith("/Download/order7.pdf"))

        // The shadow request is marked successful, and the completion broadcast carries its id;
        // after idling, the activity shows the completion toast.
        request.status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, FileDownloader.lastDownloadId))
        idle()
        assertEquals("다운로드가 완료되었습니다.", ShadowToast.getTextOfLatestToast())

        // A Korean name keeps its letters.
        shadowOf(main.binding.webView).downloadListener.onDownloadStart(
            "https://mobile.store.example/files/8", "UA", "attachment; filename=\"주문서\"", "application/pdf", 100,
        )
        assertTrue(shadowOf(shadowOf(dm).getRequest(FileDownloader.lastDownloadId)).destination.toString().endsWith("/Download/주문서"))
    }

    @Test
    fun backTwiceLeavesAndScrollingPastTheHeaderChangesTheBars() {
        val main = start().get()
        // Scrolling 1000 px down sets isScrolled and turns the top scrim white.
        main.binding.webView.scrollTo(0, 1000)
        assertTrue(main.isScrolled)
        assertEquals(android.graphics.Color.WHITE, main.systemBarController.topScrim.color)

        // The first back press only shows the exit warning toast; the second press within the test
        // finishes the activity.
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals("'뒤로' 버튼을 한 번 더 누르시면 앱이 종료됩니다.", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
