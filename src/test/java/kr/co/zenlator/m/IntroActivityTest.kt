/*
 * Runs IntroActivity against a new local ShopServer for each test and checks where start-up leads:
 * on to MainActivity, or to a dialog that ends the intro. The server URL is stored as pref_server
 * before each start. Tests edit the server's data object to force a maintenance notice or an
 * update. Answers arrive on the main looper, so runUntil idles it and polls until a screen has
 * started or a dialog is showing. The system properties set by the check test are cleared after
 * every test so they cannot carry over.
 */
package kr.co.zenlator.m

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.listeners.ServerConfig
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import kr.co.zenlator.m.stub.ShopServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class IntroActivityTest {
    private lateinit var server: ShopServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = ShopServer.start(0)
        // commit stores the URL synchronously, before the intro is started and makes its first
        // request.
        ServerConfig.prefs().edit().putString("pref_server", server.url()).commit()
    }

    @After
    fun tearDown() {
        server.close()
        // Cleared here as well, so a failure partway through the loop in the last test still
        // leaves the properties unset.
        System.clearProperty("jaltatix.error")
        System.clearProperty("kr.ds.util.rooted")
    }

    private fun startIntro(intent: Intent = Intent(app, IntroActivity::class.java)) =
        Robolectric.buildActivity(IntroActivity::class.java, intent).setup().get()

    /** Runs the main looper (where the intro's answers arrive) until [done] holds. */
    private fun <T : Any> runUntil(seconds: Int = 15, done: () -> T?): T {
        // Returns the first non-null result of done, idling the looper and sleeping 20 ms between
        // tries, and throws after the given number of seconds.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun nextScreen() = runUntil { shadowOf(app).nextStartedActivity }

    /**
     * takeIf drops a latest dialog that is no longer showing, so a dismissed dialog does not end
     * the wait.
     */
    private fun dialog() = runUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } as AlertDialog? }

    private fun Dialog.message() = findViewById<TextView>(android.R.id.message).text.toString()

    private fun click(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun reachesMainWithIntroInfoAndAutoLoginKept() {
        // A kept member number, check key and auto login let the intro load the login info before
        // it moves on.
        ServerConfig.mbrNo = Base64.getEncoder().encodeToString("ab10000001xyz".toByteArray())
        ServerConfig.chkKey = "c0ffee01"
        ServerConfig.setAutoLogin(true)
        val intro = startIntro(
            Intent(app, IntroActivity::class.java).putExtra("extra_is_landing", true).putExtra("extra_link", "/event/1.action"),
        )

        val main = nextScreen()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("extra_is_landing", false))
        assertEquals("/event/1.action", main.getStringExtra("extra_link"))
        assertTrue(intro.isFinishing)
        val introInfo = App.instance.cache.introInfo!!
        // With the server's default data the update type is "A", while raising minVersion in the
        // update test turns it into "F".
        assertEquals("A", introInfo.updateType)
        assertTrue(introInfo.shakeInfo!!.isValid())
        assertEquals("김하늘", App.instance.cache.loginInfo!!.userInfo!!.mbr_nm)
    }

    @Test
    fun maintenanceWindowShowsItsNoticeInsteadOfGoingOn() {
        // The window runs from one hour before now to one hour after (3,600,000 ms each way) in
        // yyyyMMddHHmm, so the current time falls inside it.
        val format = SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault())
        server.data().getAsJsonArray("maintenance")[0].asJsonObject.apply {
            addProperty("startdate", format.format(Date(System.currentTimeMillis() - 3_600_000)))
            addProperty("enddate", format.format(Date(System.currentTimeMillis() + 3_600_000)))
        }
        val intro = startIntro()

        val notice = dialog()
        assertTrue(notice.message(), notice.message().contains("점검 시간 : "))
        // No screen may start while the notice is up. Pressing OK then finishes the intro.
        assertNull(shadowOf(app).nextStartedActivity)
        click(notice, DialogInterface.BUTTON_POSITIVE)
        assertTrue(intro.isFinishing)
    }

    @Test
    fun forcedUpdateShowsItsDialogThatOpensTheStoreOrEndsTheApp() {
        // Raises minVersion in the entry under apps."10" so the intro demands an update.
        server.data().getAsJsonObject("apps").getAsJsonObject("10").addProperty("minVersion", "9.0.0")
        val intro = startIntro()

        val update = dialog()
        assertEquals("F", App.instance.cache.introInfo!!.updateType)
        // The positive button opens the store page but leaves the dialog up and the intro running.
        // Only the negative button finishes it.
        click(update, DialogInterface.BUTTON_POSITIVE)
        assertEquals(Uri.parse("market://details?id=kr.co.zenlator.m"), shadowOf(app).nextStartedActivity.data)
        assertTrue(update.isShowing)
        assertFalse(intro.isFinishing)
        click(update, DialogInterface.BUTTON_NEGATIVE)
        assertTrue(intro.isFinishing)
    }

    @Test
    fun serverDownGoesOnToMainWithoutIntroInfo() {
        // With the server closed, the intro gets no answer, and up to 30 seconds are allowed for
        // it to move on without intro info.
        server.close()
        val intro = startIntro()

        assertEquals(MainActivity::class.java.name, runUntil(30) { shadowOf(app).nextStartedActivity }.component!!.className)
        assertNull(App.instance.cache.introInfo)
        assertTrue(intro.isFinishing)
    }

    @Test
    fun rootedDeviceAndIntegrityErrorsShowTheirAlertsAndEndTheApp() {
        // Each round sets one property with its value, expects an alert containing the given text,
        // presses OK, and expects the intro to finish without starting a screen.
        for ((property, value, text) in listOf(
            Triple("kr.ds.util.rooted", "true", "루팅된 기기"),
            Triple("jaltatix.error", "1103", "네트워크에 연결할 수 없습니다"),
            Triple("jaltatix.error", "2001", "앱 위변조 위험성"),
        )) {
            System.setProperty(property, value)
            val intro = startIntro()
            val alert = dialog()
            assertTrue(alert.message(), alert.message().contains(text))
            click(alert, DialogInterface.BUTTON_POSITIVE)
            assertTrue(intro.isFinishing)
            assertNull(shadowOf(app).nextStartedActivity)
            // Clearing the property at the end of each round keeps it from reaching the next
            // round's start.
            System.clearProperty(property)
        }
    }
}
