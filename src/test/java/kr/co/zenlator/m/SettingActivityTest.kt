/*
 * Tests SettingActivity under Robolectric by building it, clicking views through its binding, and
 * idling the main looper. It then checks the msgFlag and notiFlag values in the "tms_sdk"
 * preferences, the ServerConfig settings, dialogs, toasts, and the intents the screen starts.
 * clearState empties the cached login and intro data before each test, so a screen only sees what
 * that test sets. The dialog helpers all work on the latest dialog, which must be an androidx
 * AlertDialog.
 */
package kr.co.zenlator.m

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.listeners.ServerConfig
import com.google.gson.Gson
import com.tms.sdk.TMS
import com.tms.sdk.api.request.SetConfig
import java.io.File
import kr.co.zenlator.m.response.IntroInfoResponse
import kr.co.zenlator.m.response.LoginInfoResponse
import kr.co.zenlator.m.stub.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingActivityTest {
    /**
     * Read on each use, so it is always the application of the test that is running.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * The same preference file that SetConfig writes, so tests can read the stored flags directly.
     */
    private val tms get() = TMS.prefs(app)

    @Before
    fun clearState() {
        App.instance.cache.loginInfo = null
        App.instance.cache.introInfo = null
    }

    /**
     * Polls the condition and idles the main looper between checks, with 10 ms sleeps, so work
     * done elsewhere can post its result back. The deadline is tested before each idle, so the
     * test fails with the named wait after 10 seconds.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun start(): SettingActivity {
        // The extra idle runs work posted during create and resume before the test inspects any
        // view.
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Throws ClassCastException when the latest dialog is not an androidx AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The !! fails the test when the dialog has no standard message view.
     */
    private fun dialogText() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Takes AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE; the idle afterwards runs whatever the
     * click posted.
     */
    private fun press(button: Int) {
        dialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pushSwitchesShowAndChangeTheTmsFlags() {
        // Seeds the flags so that the marketing row starts checked and the event row starts
        // unchecked, as the next asserts expect.
        SetConfig(app).request(true, false, null)
        val activity = start()
        val b = activity.binding
        assertEquals(View.VISIBLE, b.scrollView.visibility)
        // The push row stays hidden here; the next test shows it appearing once notifications are
        // disabled.
        assertEquals(View.GONE, b.pushRow.root.visibility)
        assertTrue(b.marketingRow.switchView.isChecked)
        assertFalse(b.eventRow.switchView.isChecked)

        // shopping on: TMS stores both flags, the consent result is shown
        b.eventRow.switchView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Y", tms.getString("notiFlag", null))
        // dialogText() is also the assertion message, so a failure prints the whole dialog text.
        assertTrue(dialogText(), dialogText().contains("광고성"))

        // purchase off while shopping is on: confirm, then both off in TMS and on screen
        b.marketingRow.switchView.performClick()
        assertTrue(dialogText().contains("자동으로 해제"))
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals("N", tms.getString("msgFlag", null))
        assertEquals("N", tms.getString("notiFlag", null))
        assertFalse(b.eventRow.switchView.isChecked)
        assertFalse(b.marketingRow.switchView.isChecked)

        // shopping cannot go on while purchase is off: message, switch back off, TMS unchanged
        b.eventRow.switchView.performClick()
        assertTrue(dialogText().contains("먼저 ON"))
        press(AlertDialog.BUTTON_POSITIVE)
        assertFalse(b.eventRow.switchView.isChecked)
        assertEquals("N", tms.getString("notiFlag", null))

        // declining the purchase-off confirm puts the switch back on
        b.marketingRow.switchView.performClick()
        // Turning marketing on and then event on makes both on again, so the following marketing
        // click raises the confirmation once more.
        b.eventRow.switchView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        b.marketingRow.switchView.performClick()
        // Declining keeps msgFlag at Y and the switch checked.
        press(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(b.marketingRow.switchView.isChecked)
        assertEquals("Y", tms.getString("msgFlag", null))
    }

    @Test
    fun notificationsOffShowsTheNoticeAndOpensTheAppSettings() {
        SetConfig(app).request(true, true, null)
        // Disables notifications for the app, so the screen shows the push row, and an event
        // switch click opens the system app-details settings.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val activity = start()
        val b = activity.binding
        assertEquals(View.VISIBLE, b.pushRow.root.visibility)
        assertFalse(b.marketingRow.switchView.isChecked)
        assertFalse(b.eventRow.switchView.isChecked)
        b.eventRow.switchView.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.action)
    }

    @Test
    fun shakeCacheAccountVersionAndBack() {
        // Gson fills only the fields this screen reads: the new app version and the member name.
        App.instance.cache.introInfo = Gson().fromJson("""{"app":{"appNewVersion":"99.0.0"}}""", IntroInfoResponse::class.java)
        App.instance.cache.loginInfo = Gson().fromJson("""{"loginYn":"Y","userInfo":{"mbr_nm":"홍길동"}}""", LoginInfoResponse::class.java)
        val activity = start()
        val b = activity.binding

        b.shakeRow.switchView.performClick()
        // The default of true means this assertion passes only if the click actually wrote false.
        assertFalse(ServerConfig.prefs().getBoolean("is_shake_enabled", true))

        // A file in cacheDir shows whether the cache clear really removes files.
        val cached = File(activity.cacheDir, "page.bin").apply { writeText("x") }
        b.cacheSection.actionText.performClick()
        press(AlertDialog.BUTTON_POSITIVE)
        // Polled rather than checked once, because both the file removal and the toast must have
        // happened before the toast text is read.
        waitFor("the cache to be emptied") { !cached.exists() && ShadowToast.getLatestToast() != null }
        assertEquals("캐시가 삭제되었습니다.", ShadowToast.getTextOfLatestToast())

        assertEquals("99.0.0 버전 업데이트", b.versionSection.titleText.text.toString())
        b.versionSection.titleText.performClick()
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.contains(activity.packageName))

        assertEquals("홍길동님", b.nameText.text.toString())
        assertEquals(View.GONE, b.accountRow.root.visibility)
        // With loginYn set to Y, the button starts MainActivity with a javascript logout link in
        // extra_link.
        b.loginButton.performClick()
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("javascript:overpass.link('LOGOUT')", main.getStringExtra("extra_link"))

        // After the cached login is cleared, bindSettings(false, false) re-binds this second
        // screen as logged out. Its button then shows the logged-out label and opens the login
        // page link.
        val other = start()
        App.instance.cache.loginInfo = null
        other.bindSettings(false, false)
        assertEquals("로그인", other.binding.loginButton.text.toString())
        other.binding.loginButton.performClick()
        assertEquals("/login/login.action", shadowOf(other).nextStartedActivity.getStringExtra("extra_link"))

        val third = start()
        third.binding.toolbar.backView.performClick()
        assertTrue(third.isFinishing)
    }

    @Test
    fun appResetClearsEverythingAndEndsTheApp() {
        val activity = start()
        // Stored after the screen starts, so it is the reset, not the start, that must clear it.
        ServerConfig.prefs().edit().putString("mbrNo", "abc").commit()
        val file = File(activity.filesDir, "kept.txt").apply { writeText("x") }
        activity.binding.initSection.actionText.performClick()
        press(AlertDialog.BUTTON_POSITIVE)
        // The reset ends by killing the process, and ShadowProcess records that kill, so the test
        // polls for it before checking files, mbrNo and finishing.
        waitFor("the reset") { ShadowProcess.wasKilled(android.os.Process.myPid()) }
        assertFalse(file.exists())
        assertEquals("", ServerConfig.mbrNo)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun licenceRowShowsTheListPageInItsDialog() {
        val server = ShopServer.start(0)
        try {
            // BASE_URL ends in a slash; the URL asserted below is the server URL followed by
            // /app/openSource.html?appCd=10.
            ServerConfig.BASE_URL = server.url() + "/"
            val activity = start()
            // On this screen, the view bound as backButton is the one that opens the licence
            // dialog.
            activity.binding.backButton.performClick()
            waitFor("the licence dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog()
            // Raw numeric resource ids must equal the app's generated ids; if the resources
            // change, these numbers can shift.
            val web = dialog.findViewById<WebView>(2131362434)
            assertEquals(server.url() + "/app/openSource.html?appCd=10", shadowOf(web).lastLoadedUrl)
            dialog.findViewById<View>(2131362228).performClick()
            assertFalse(dialog.isShowing)
        } finally {
            // The finally block closes the server even when an assertion fails.
            server.close()
        }
    }
}
