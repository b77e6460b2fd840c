/*
 * Drives the web page's JS bridge from tests. Each test starts MainActivity under Robolectric,
 * takes the WebInterface registered as AppInterface, and posts JSON messages made of group,
 * function and args. After each post the main looper is run, so the test can then read the started
 * intents, dialogs, the last JavaScript evaluated in the web view, and the preferences kept by
 * TMS. CRM events reach the local ShopServer from other threads, so the tests poll for them with a
 * timeout. Robolectric builds a new CrmApp for each test, which starts a new server, and each test
 * closes that server afterwards.
 */
package app.download2

import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.analytics.EventLogger
import app.auth.LoginCallbackLambda
import app.listeners.KakaoSyncLauncher
import app.listeners.ServerConfig
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import com.tms.sdk.TMS
import com.tms.sdk.api.request.Login
import com.tms.sdk.api.request.SetConfig
import java.net.URLEncoder
import java.util.Base64
import kr.co.zenlator.m.App
import kr.co.zenlator.m.AppStartTest
import kr.co.zenlator.m.MainActivity
import kr.co.zenlator.m.PushListActivity
import kr.co.zenlator.m.R
import kr.co.zenlator.m.ReviewActivity
import kr.co.zenlator.m.SettingActivity
import kr.co.zenlator.m.data.WebInterfaceData
import kr.co.zenlator.m.response.LoginInfoResponse
import kr.co.zenlator.m.stub.ShopServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The page's window.AppInterface.postMessage(json), posted to a running MainActivity; the shop API
 * and the CRM SDK's server are the stand-in (AppStartTest.CrmApp starts it).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppStartTest.CrmApp::class)
class WebInterfaceTest {
    /**
     * The getter is read on every use because Robolectric makes a new application for each test.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * TMS.prefs is fetched on every read, so assertions see the values stored most recently, such
     * as custId, msgFlag and notiFlag.
     */
    private val tms get() = TMS.prefs(app)
    /**
     * This is the ShopServer that CrmApp.onCreate started for the current test's application.
     */
    private val server: ShopServer get() = AppStartTest.server
    private lateinit var activity: MainActivity
    private lateinit var bridge: WebInterface
    /**
     * The Robolectric shadow of the activity's web view records the last evaluated script, the
     * reload count and the registered JS interfaces.
     */
    private val web get() = shadowOf(activity.webView)

    @Before
    fun startMain() {
        // The API base must point at the local server, with a trailing slash, before MainActivity
        // is built.
        ServerConfig.BASE_URL = server.url() + "/"
        // Tests start with no cached login info, so the login test's wait ends only when a fresh
        // load stores it.
        App.instance.cache.loginInfo = null
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the work that starting the activity posted to the main looper before the bridge is
        // looked up.
        idle()
        // Calling postMessage directly on this object plays the page's part.
        bridge = web.getJavascriptInterface("AppInterface") as WebInterface
    }

    @After
    fun stopServer() = server.close()

    /**
     * Robolectric's main looper is paused, so posted tasks run only when it is idled.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * args is spliced in as raw JSON text, so post("native", "call", """{"type":"alarm"}""") sends
     * {"group":"native","function":"call","args":{"type":"alarm"}}.
     */
    private fun post(group: String, function: String, args: String) {
        bridge.postMessage("""{"group":"$group","function":"$function","args":$args}""")
        idle()
    }

    /**
     * Values the tests URL-encode are expected back decoded, as the seqNo and share URL assertions
     * show.
     */
    private fun url(s: String) = URLEncoder.encode(s, "UTF-8")

    /**
     * Each call removes and returns the next recorded started intent, so two calls in a row return
     * two different intents.
     */
    private fun started(): Intent = shadowOf(activity).nextStartedActivity

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun dialogText() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * The server appends events from its own thread, so the list is read under its lock. The
     * events are filtered by path and each one's body is returned as a raw string.
     */
    private fun crmBodies(path: String) =
        synchronized(server.crmEvents()) { server.crmEvents().filter { it["path"].asString == path }.map { it["body"].asString } }

    /**
     * Polls for up to 10 seconds and idles the main looper on each round, so callbacks posted from
     * background threads can run and change the condition.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun loginEndedKeepsTheMemberLogsInToTmsAndLoadsTheLoginInfo() {
        // The test waits for EventLogger.enabled as the sign that the CRM registration has
        // finished before it logs in.
        SetConfig(app).request(true, true, null)
        waitFor("the CRM registration") { EventLogger.enabled }
        // This is the Base64 of "ab10000001xyz". Its 13 bytes end in "==", which url() sends as
        // %3D%3D.
        val seqNo = Base64.getEncoder().encodeToString("ab10000001xyz".toByteArray())
        post("login", "ended", """{"seqNo":"${url(seqNo)}","chkKey":"c0ffee01","isAutoLogin":"Y"}""")
        assertEquals(seqNo, ServerConfig.mbrNo)
        assertEquals("c0ffee01", ServerConfig.chkKey)
        assertTrue(ServerConfig.autoLogin)
        // The test expects custId 10000001, the digits between "ab" and "xyz" in the decoded
        // seqNo.
        assertEquals("10000001", tms.getString("custId", null))
        // The page is called back with mktPushCheck(1) once the login is handled.
        assertEquals("mktPushCheck(1)", web.lastEvaluatedJavascript)
        waitFor("the login info") { App.instance.cache.loginInfo != null }
        assertEquals("김하늘", activity.viewModel.loginInfo.value!!.userInfo!!.mbr_nm)
        assertEquals("김하늘", App.instance.cache.loginInfo!!.userInfo!!.mbr_nm)
        // The member's login reaches the CRM server as a /crm/api/member event whose body holds
        // the member number.
        waitFor("the CRM login event") { crmBodies("/crm/api/member").any { it.contains("10000001") } }

        // Another member starts a new session, which the events after it keep.
        val other = Base64.getEncoder().encodeToString("ab10000002xyz".toByteArray())
        // The same second member logs in twice, so there are two events to compare.
        repeat(2) { post("login", "ended", """{"seqNo":"${url(other)}","chkKey":"c0ffee02","isAutoLogin":"Y"}""") }
        waitFor("the other member's events") { crmBodies("/crm/api/member").count { it.contains("10000002") } == 2 }
        fun session(body: String) = JsonParser().parse(body).asJsonObject["uid"].asString
        // Destructuring takes the first two bodies, which the wait above has made exactly two.
        val (next, later) = crmBodies("/crm/api/member").filter { it.contains("10000002") }.map(::session)
        // The second member's session uid must differ from the first member's last one, and both
        // of the second member's events must share it.
        assertNotEquals(session(crmBodies("/crm/api/member").last { it.contains("10000001") }), next)
        assertEquals(next, later)
    }

    @Test
    fun logoutEndsTheAutoLoginTheKeptLoginAndTheTmsMember() {
        // Sets up a logged-in state in three places (auto login, cached login info and a TMS
        // member) so the test can check that logout clears each one.
        ServerConfig.setAutoLogin(true)
        App.instance.cache.loginInfo = Gson().fromJson("""{"loginYn":"Y"}""", LoginInfoResponse::class.java)
        Login(app).request("10000001", null)
        post("login", "logout", "{}")
        assertFalse(ServerConfig.autoLogin)
        assertNull(App.instance.cache.loginInfo)
        assertNull(tms.getString("custId", null))
    }

    @Test
    fun kakaoLoginHandsThePageItsTokenOrItsFailure() {
        // With no KakaoTalk package installed, the page is answered with NOT_INSTALLED.
        post("login", "sns", """{"type":"kakao"}""")
        assertEquals("kakaosync('NOT_INSTALLED')", web.lastEvaluatedJavascript)

        // Installing a package named com.kakao.talk in the shadow package manager is enough for
        // the app to find KakaoTalk.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.kakao.talk" })
        post("login", "sns", """{"type":"kakao"}""")
        // The page receives a token of exactly 32 word characters inside kakaosync('…').
        assertTrue(web.lastEvaluatedJavascript, web.lastEvaluatedJavascript.matches(Regex("kakaosync\\('\\w{32}'\\)")))

        // A cancelled login shows nothing; any other failure its alert.
        val callback = LoginCallbackLambda(1, KakaoSyncLauncher(activity), activity.kakaoHelper)
        // A Cancelled client error shows no dialog, while any other throwable shows the error
        // alert.
        callback.invoke(null, ClientError(ClientErrorCause.Cancelled))
        assertNull(ShadowDialog.getLatestDialog())
        callback.invoke(null, IllegalStateException("KakaoTalk"))
        assertEquals("인증 도중 오류가 발생했습니다.", dialogText())
    }

    @Test
    fun nativeCallOpensThePushListAndTheSettings() {
        post("native", "call", """{"type":"alarm"}""")
        // An alarm call starts PushListActivity, and a setting call starts SettingActivity.
        assertEquals(PushListActivity::class.java.name, started().component!!.className)
        post("native", "call", """{"type":"setting"}""")
        assertEquals(SettingActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun linksOpenOutsideShareAndCopy() {
        // A relative URL is opened with webBaseUrl in front of it, while an absolute URL is opened
        // unchanged.
        post("link", "outlink", """{"url":"${url("/event/shake.action")}"}""")
        val outside = started()
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals(ServerConfig.webBaseUrl + "/event/shake.action", outside.dataString)
        post("link", "outlink", """{"url":"${url("https://other.example/a?b=1")}"}""")
        assertEquals("https://other.example/a?b=1", started().dataString)

        // An "etc" share wraps an ACTION_SEND intent carrying the link as EXTRA_TEXT in a chooser.
        post("link", "share", """{"type":"etc","linkUrl":"${url("https://shop.example/g/1")}"}""")
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra is deprecated, and the warning is suppressed for this
        // call.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://shop.example/g/1", send.getStringExtra(Intent.EXTRA_TEXT))

        // Kakao share: only when KakaoTalk takes kakaolink://send.
        val kakao = """{"type":"kakao","title":"${url("캐시미어 니트")}","imgUrl":"${url("https://shop.example/g.png")}",""" +
            """"linkUrl":"${url("https://shop.example/g/1")}","appDesc":"${url("겨울 신상")}"}"""
        post("link", "share", kakao)
        assertNull(shadowOf(activity).nextStartedActivity)
        val talk = ComponentName("com.kakao.talk", "com.kakao.talk.Share")
        shadowOf(app.packageManager).addActivityIfNotPresent(talk)
        shadowOf(app.packageManager).addIntentFilterForActivity(talk, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("kakaolink")
            addDataAuthority("send", null)
        })
        post("link", "share", kakao)
        val shared = started().data!!
        assertEquals("kakaolink://send", "${shared.scheme}://${shared.authority}")
        // The template_json query parameter must carry the title and the button label.
        val template = shared.getQueryParameter("template_json")!!
        assertTrue(template, template.contains("캐시미어 니트") && template.contains("앱으로 보기"))

        // Copying puts the decoded URL on the clipboard and shows a confirming alert.
        post("link", "copy", """{"url":"${url("https://shop.example/g/1")}"}""")
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals("https://shop.example/g/1", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("URL이 복사되었습니다.", dialogText())
    }

    @Test
    fun cameraPermissionAnswersThePageAndReviewReloadsItOnlyOnSuccess() {
        // The permission result goes back to the page through PermissionCheckResult.
        post("request", "permission", """{"type":"camera"}""")
        assertEquals("PermissionCheckResult(true)", web.lastEvaluatedJavascript)

        // A type 00 review request starts ReviewActivity for a result, passing the request as the
        // params extra.
        post("request", "review", """{"type":"00","goods_no":"G1001","ord_no":"O20250101001","ord_dtl_no":"1"}""")
        val review = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ReviewActivity::class.java.name, review.intent.component!!.className)
        @Suppress("DEPRECATION")
        val params = review.intent.getSerializableExtra("params") as WebInterfaceData.Request
        assertEquals("00", params.type)
        assertEquals("G1001", params.goodsNo)
        assertEquals("1", params.ordDtlNo)
        // A cancelled result must not reload the page.
        shadowOf(activity).receiveResult(review.intent, Activity.RESULT_CANCELED, null)
        assertEquals(0, web.reloadInvocations)
        // A type 01 request with eval_no also starts ReviewActivity for a result, and RESULT_OK
        // reloads the page exactly once.
        post("request", "review", """{"type":"01","eval_no":"E1"}""")
        val edit = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null)
        assertEquals(1, web.reloadInvocations)
    }

    @Test
    fun marketingPushOnOptsInAndOffAsksOrClosesThePageLayer() {
        // This test uses a different SetConfig request from the login test and again waits for the
        // registration to finish before it changes consent.
        SetConfig(app).request(false, false, null)
        waitFor("the CRM registration") { EventLogger.enabled }
        // Turning push on sets both msgFlag and notiFlag to Y, shows the consent alert and sends
        // two agreement events.
        post("mktpush", "on", """{"isAlert":false}""")
        assertEquals("Y", tms.getString("msgFlag", null))
        assertEquals("Y", tms.getString("notiFlag", null))
        assertTrue(dialogText(), dialogText().startsWith("광고성, 정보성 알림 수신에 동의하셨습니다."))
        waitFor("the CRM consent events") { crmBodies("/crm/api/agreement").size == 2 }

        // The shown-dialog count is noted so the test can prove that off without isAlert opens no
        // dialog.
        val shown = ShadowDialog.getShownDialogs().size
        // Off without isAlert changes only notiFlag to N and leaves msgFlag at Y.
        post("mktpush", "off", """{"isAlert":false}""")
        assertEquals("N", tms.getString("notiFlag", null))
        assertEquals("Y", tms.getString("msgFlag", null))
        assertEquals(shown, ShadowDialog.getShownDialogs().size)

        // With isAlert the page's off asks first: declining closes the page's layer.
        post("mktpush", "off", """{"isAlert":true}""")
        assertEquals(app.getString(R.string.mkt_push_confirm), dialogText())
        // Declining the confirm dialog leaves notiFlag at N and tells the page to close its layer.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("mktPushLayerClose()", web.lastEvaluatedJavascript)
        assertEquals("N", tms.getString("notiFlag", null))

        post("mktpush", "off", """{"isAlert":true}""")
        // Accepting the confirm dialog turns notiFlag back on and shows the consent alert again.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Y", tms.getString("notiFlag", null))
        assertTrue(dialogText().startsWith("광고성, 정보성 알림 수신에 동의하셨습니다."))
    }

    @Test
    fun unknownGroupOrBrokenJsonChangesNothing() {
        // The test keeps the last script and all TMS prefs so it can prove that none of the inputs
        // below changes them.
        val script = web.lastEvaluatedJavascript
        val kept = tms.all.toMap()
        // These two raw posts are cut-off JSON and non-JSON text. The post calls after them idle
        // the looper anyway.
        bridge.postMessage("{\"group\":\"link\",")
        bridge.postMessage("not json")
        // An unknown group is sent, then args that are a string and an array instead of an object.
        post("shop", "call", """{"type":"alarm"}""")
        post("link", "copy", "\"https://shop.example\"")
        post("native", "call", "[1, 2]")
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(script, web.lastEvaluatedJavascript)
        assertEquals(kept, tms.all.toMap())
        assertFalse(app.getSystemService(ClipboardManager::class.java).hasPrimaryClip())
    }
}
