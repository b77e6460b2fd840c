/*
 * Tests shake detection and ShakePopupActivity under Robolectric. Each test starts a ShopServer,
 * registers an accelerometer, and caches intro data whose shake info holds the server's image URL
 * and an event path. shake() sends one accelerometer event to every registered listener, so a
 * resumed WebViewActivity can react by starting the popup. The tests follow the started intents
 * and the is_shake_enabled setting in ServerConfig prefs. They also check what the popup does on
 * an image tap, a switch click, close and restore. runUntil waits for results that arrive later,
 * such as the downloaded image.
 */
package kr.co.zenlator.m

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Looper
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import app.listeners.ServerConfig
import kr.co.zenlator.m.response.IntroInfoResponse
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
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class ShakePopupActivityTest {
    private lateinit var server: ShopServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val sensors get() = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * JUnit creates a new test object for each test, so each test gets its own sensor.
     */
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)

    @Before
    fun setUp() {
        server = ShopServer.start(0)
        // Registering the sensor lets the code under test find an accelerometer to listen on.
        shadowOf(sensors).addSensor(accelerometer)
        // The image URL is absolute on the server, while the landing path is relative and is
        // joined to ServerConfig.webBaseUrl on a tap.
        App.instance.cache.introInfo = IntroInfoResponse(
            "0000", null, null,
            IntroInfoResponse.ShakeInfo(server.url() + "/images/shake_event.png", "/event/shake.action"),
        )
    }

    @After
    fun tearDown() = server.close()

    /** A web screen (the popup window screen), resumed, so its shake detector listens. */
    private fun webScreen() = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()

    /** Shakes the phone once: [g] on the x axis, as the accelerometer reports it. */
    private fun shake(g: Float = 3f) {
        // Values are in m/s², so g is multiplied by 9.80665. With the default of 3, x carries
        // 29.42; with 2.5, it carries about 24.52, which the weak-shake test expects to open
        // nothing.
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(g * 9.80665f, 0f, 0f)).build(),
        )
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Idles the main looper, then returns the first non-null value that done gives, sleeping 20 ms
     * between tries. It throws AssertionError after 15 seconds.
     */
    private fun <T : Any> runUntil(done: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun shakeOpensPopupWithImageAndItsTapOpensMainWithTheLink() {
        val web = webScreen()
        shake()
        val popupIntent = shadowOf(web).nextStartedActivity
        assertEquals(ShakePopupActivity::class.java.name, popupIntent.component?.className)

        val popup = Robolectric.buildActivity(ShakePopupActivity::class.java, popupIntent).setup().get()
        val image = popup.findViewById<ImageView>(R.id.img_qr_main)
        // The image is fetched from the server, so the test waits for a drawable before tapping.
        runUntil { image.drawable }

        image.performClick()
        val main = shadowOf(popup).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        // A tap marks the start as landing and links to the web base URL followed by the cached
        // event path.
        assertTrue(main.getBooleanExtra("extra_is_landing", false))
        assertEquals(ServerConfig.webBaseUrl + "/event/shake.action", main.getStringExtra("extra_link"))
        assertTrue(popup.isFinishing)
    }

    @Test
    fun switchTurnsShakingOffAndCloseOrRestoreLeaveThePopup() {
        val controller = Robolectric.buildActivity(ShakePopupActivity::class.java).setup()
        val popup = controller.get()
        val switch = popup.findViewById<SwitchCompat>(2131362359)
        assertTrue(switch.isChecked)
        switch.performClick()
        // The default of true makes this pass only if the switch click wrote false.
        assertFalse(ServerConfig.prefs().getBoolean("is_shake_enabled", true))

        // Shaking is off now: a shake on a web screen opens nothing.
        val web = webScreen()
        shake()
        // A full 3 g shake starts no popup while the setting is off.
        assertNull(shadowOf(web).nextStartedActivity)

        // A raw numeric resource id, which is only valid while it matches the app's generated ids.
        popup.findViewById<android.view.View>(2131361937).performClick()
        assertTrue(popup.isFinishing)

        // A popup restored by the system goes back to the intro instead.
        val restored = Robolectric.buildActivity(ShakePopupActivity::class.java).setup(Bundle()).get()
        val intro = shadowOf(restored).nextStartedActivity
        assertEquals(IntroActivity::class.java.name, intro.component?.className)
        assertTrue(restored.isFinishing)
    }

    @Test
    fun weakShakeOrNoShakeDataOpensNothing() {
        val web = webScreen()
        shake(2.5f)
        assertNull(shadowOf(web).nextStartedActivity)
        // Without cached intro data there is no shake info, so even a full shake opens nothing.
        App.instance.cache.introInfo = null
        shake()
        assertNull(shadowOf(web).nextStartedActivity)
    }
}
