/*
 * Tests the app's start-up and push handling against a local ShopServer that records the CRM SDK's
 * calls. CrmApp, which this class and WebInterfaceTest use through @Config, starts the server,
 * writes its URL and a saved location into the SDK's preferences, and grants location access
 * before App.onCreate runs, so the SDK's first requests reach that server. The server is kept in a
 * companion field so the tests and the other class can reach it, and each test closes it
 * afterwards. CRM events arrive from background threads, so crmEvent polls the recorded list until
 * a matching body appears or ten seconds pass.
 */
package kr.co.zenlator.m

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.webkit.CookieManager
import app.analytics.EventLogger
import app.analytics.ServiceHolder
import app.config.ConfigStore
import app.config.ResourceConfig
import app.hooks.StartupHook
import app.listeners.ServerConfig
import app.listeners.ServerKey
import app.network.NetworkClient
import app.registry.HookRegistry
import androidx.startup.InitializationProvider
import co.ab180.airbridge.Airbridge
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.kakao.ad.tracker.KakaoAdTracker
import com.kakao.sdk.common.KakaoSdk
import com.kakao.sdk.user.AppLifecycleObserver
import com.tms.sdk.TMS
import io.zalvitra.message.ZalvitraFirebaseReceiver
import kr.co.zenlator.m.stub.ShopServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** App.onCreate, and the CRM SDK's push receive, with the SDK's server set to the shop stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppStartTest.CrmApp::class)
class AppStartTest {
    /**
     * The app, with the CRM SDK's server setting pointed at a freshly started stand-in first, a
     * location kept by the SDK and a device location that the app may read.
     */
    class CrmApp : App() {
        /**
         * Everything before super.onCreate must already be in place, because the SDK set-up in
         * App.onCreate reads it.
         */
        override fun onCreate() {
            // Port 0 lets the system pick a free port, and url() reports it.
            server = ShopServer.start(0)
            // commit writes synchronously, so both values are stored before super.onCreate reads
            // them.
            getSharedPreferences(ConfigStore.PREFS_NAME, 0).edit()
                .putString(NetworkClient.SERVER_KEY, server.url())
                .putString(ConfigStore.KEY_LOCATION_INFO, """{"latitude":37.5,"longitude":127.0}""").commit()
            // Grants location access so the app may read the device location.
            shadowOf(this).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            // The device location (37.56, 126.97) differs from the stored one (37.5, 127.0), so a
            // latitude of 37.56 in the LC event shows the device location was used.
            val here = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 37.56; longitude = 126.97 }
            shadowOf(getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here)
            super.onCreate()
        }
    }

    companion object {
        /**
         * lateinit means any read before CrmApp.onCreate runs throws
         * UninitializedPropertyAccessException.
         */
        lateinit var server: ShopServer
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stopServer() = server.close()

    /**
     * Unlike the other tests' helper, this one only sleeps and never runs the main looper, so it
     * waits only on work done on other threads.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** The body of the first CRM event posted to [path] that [match] accepts. */
    private fun crmEvent(path: String, match: (JsonObject) -> Boolean = { true }): JsonObject {
        // The lambda assigns found as a side effect, and the loop stops once it is non-null.
        var found: JsonObject? = null
        // The events are copied under the server's lock and then parsed outside it. The first body
        // that passes match is kept.
        waitFor(path) {
            found = synchronized(server.crmEvents()) { server.crmEvents().toList() }
                .filter { it["path"].asString == path }
                .map { JsonParser().parse(it["body"].asString).asJsonObject }
                .firstOrNull(match)
            found != null
        }
        return found!!
    }

    @Test
    fun appStartSetsUpTheSdksAndRegistersTheDevice() {
        // The register event must carry the app's versionName, the production service key as id,
        // and the device id as uid.
        val register = crmEvent("/crm/api/register")
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        assertEquals(version, register["device"].asJsonObject["appVersion"].asString)
        val deviceId = register["uid"].asString
        assertEquals(ServerKey.PRD.key, register["id"].asString)
        // The device id is kept asynchronously, so the test waits until the holder reports the
        // same uid that was registered.
        waitFor("the device id kept") { ServiceHolder.instance.deviceIdSource.id == deviceId }
        assertEquals(deviceId, crmEvent("/crm/api/device")["id"].asString)
        // Only events of type LC are matched. Their latitude is compared exactly, with a delta of
        // 0.0.
        val located = crmEvent("/crm/push/event") { it["type"]?.asString == "LC" }
        assertEquals(37.56, located["device"].asJsonObject["latitude"].asDouble, 0.0)

        val config = ResourceConfig(app)
        assertEquals(ServerKey.PRD.key, config.serviceKey())
        assertEquals(LandingActivity::class.java.name, config.getValue(app.getString(2131886164), ""))
        assertTrue(config.isDeepLinkForced())
        assertTrue(config.isEnabled(app.getString(2131886159)))
        assertEquals(4, config.getInt(0, app.getString(2131886162)))
        assertEquals(40, config.getInt(0, app.getString(2131886160)))
        assertEquals(R.drawable.ic_push_notification, config.getIconResourceId(2))

        // A StartupHook must be registered during start-up.
        assertTrue(HookRegistry.instance.hooks.any { it is StartupHook })
        // 1800 seconds is a 30-minute session timeout.
        assertEquals(1800L, Airbridge.config!!.sessionTimeoutSeconds)
        assertEquals(app.getString(2131886306), KakaoSdk.appKey)
        assertTrue(KakaoAdTracker.isInitialized)
        // The process lifecycle reaches the Kakao set-up's observer once a screen is up. Robolectric
        // starts no provider of the manifest: start androidx.startup's as the system does.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "kr.co.zenlator.m.androidx-startup")
        Robolectric.buildActivity(android.app.Activity::class.java).setup()
        assertTrue(AppLifecycleObserver.getInstance().isForeground)
        // No Play services here: the id lookup fails and the cookie carries what the code then writes.
        waitFor("the app id cookie") {
            // orEmpty covers the time before any cookie is set, when getCookie returns null.
            CookieManager.getInstance().getCookie(ServerConfig.webBaseUrl).orEmpty().contains("HWG_APPID=null")
        }
    }

    @Test
    fun routedPushShowsItsNotificationAndReportsItsDismissal() {
        // Waits until EventLogger is enabled, which the tests use as the sign that the device
        // registration is done.
        waitFor("the registration") { EventLogger.enabled }
        // The routing flag and value come from the app's strings. The title, body and cid are
        // checked on the notification and on the dismissal event below.
        val message = RemoteMessage.Builder("123456@fcm.googleapis.com")
            .addData(app.getString(R.string.flag_routing), app.getString(R.string.routing_value))
            .addData("title", "봄 세일").addData("body", "오늘만 20% 할인")
            .addData("cid", "C100").addData("type", "N").addData("push_msg_cnt", "1").addData("ac_color", "")
            .build()
        // setupService creates the service and runs its onCreate before the message is delivered.
        val service = Robolectric.setupService(MyFCMService::class.java)
        service.onMessageReceived(message)

        val manager = app.getSystemService(NotificationManager::class.java)
        // Importance 4 is NotificationManager.IMPORTANCE_HIGH.
        assertEquals(4, manager.getNotificationChannel("default_notification_channel").importance)
        // single() fails unless exactly one notification was posted.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("봄 세일", notification.extras.getString("android.title"))
        assertEquals("오늘만 20% 할인", notification.extras.getString("android.text"))
        // The tap's PendingIntent holds several intents: the first starts a new task and the last
        // opens LandingActivity.
        val tap = shadowOf(notification.contentIntent)
        assertEquals(LandingActivity::class.java.name, tap.savedIntents.last().component!!.className)
        assertTrue(tap.savedIntents.first().flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // Sending the delete intent and idling the looper makes the app report a PD event whose
        // pushList carries cid C100.
        notification.deleteIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val dismissed = crmEvent("/crm/push/event") { it["type"].asString == "PD" }
        assertEquals("C100", dismissed["pushList"].asJsonArray[0].asJsonObject["cid"].asString)

        // An action button that opens a link hands that link on.
        ZalvitraFirebaseReceiver().onReceive(app, Intent("io.zalvitra.action.PUSH_ACTION_CLICKED")
            .putExtra("push_action_type", "pa_uri").putExtra("push_action_uri", "/event/1.action"))
        // An action click of type pa_uri must produce a PUSH_NOTIFICATION_OPENED broadcast
        // carrying the URI as deep_link.
        val opened = shadowOf(app).broadcastIntents.last { it.action == app.packageName + ".intent.PUSH_NOTIFICATION_OPENED" }
        assertEquals("/event/1.action", opened.getStringExtra("deep_link"))

        // A new FCM token is stored in TMS prefs as registration_id.
        service.onNewToken("token-1")
        assertEquals("token-1", TMS.prefs(app).getString("registration_id", null))
    }
}
