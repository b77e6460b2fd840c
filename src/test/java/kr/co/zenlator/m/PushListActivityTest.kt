/*
 * Follows push messages under Robolectric: a push handed to MyFCMService becomes a notification,
 * tapping it goes through LandingActivity to MainActivity, and PushListActivity lists the kept
 * messages. receivePush builds the TMS configuration first, then passes a RemoteMessage made from
 * a Bundle to a service Robolectric creates, and idles the main looper so posted work finishes.
 * Read state is checked in the TMS message store through findMsgByMsgId, whose readYn must become
 * Y after a tap.
 */
package kr.co.zenlator.m

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.listeners.ServerConfig
import com.google.firebase.messaging.RemoteMessage
import com.tms.sdk.TMS
import com.tms.sdk.common.util.NotificationConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushListActivityTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Runs every main-looper task that is already due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The TMS set-up MainActivity.initPush makes, then a push as FCM hands it to MyFCMService. */
    private fun receivePush(msgId: String, title: String, link: String) {
        // The sender id matches the message's from field. The click action and LandingActivity
        // become the notification's content intent, as the first test checks.
        TMS.Builder().setFirebaseSenderId("1234")
            .setNotificationConfig(
                NotificationConfig.Builder().setActivityToMoveWhenClick("com.humuson.click", LandingActivity::class.java).create(),
            ).build(app)
        // msgId keys the stored message, so read state can be looked up later, and appLink is the
        // link a tap opens.
        val bundle = Bundle().apply {
            putString("from", "1234")
            putString("msgId", msgId)
            putString("pushTitle", title)
            putString("pushMsg", "$title 본문")
            putString("appLink", link)
        }
        // setupService creates the service with its context attached before onMessageReceived
        // runs.
        Robolectric.setupService(MyFCMService::class.java).onMessageReceived(RemoteMessage(bundle))
        idle()
    }

    @Test
    fun pushIsShownAndItsTapLandsOnMainWithTheLink() {
        receivePush("m1", "세일 시작", "/event/sale.action")
        // single fails unless the push produced exactly one notification.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("세일 시작", notification.extras.getString("android.title"))
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals("com.humuson.click", tap.action)

        App.instance.isReady = true
        val landing = Robolectric.buildActivity(LandingActivity::class.java, tap).setup().get()
        // LandingActivity forwards to MainActivity with the landing flag and the unchanged
        // relative link. The read mark is only written after idling.
        val main = shadowOf(landing).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("extra_is_landing", false))
        assertEquals("/event/sale.action", main.getStringExtra("extra_link"))
        idle()
        assertEquals("Y", TMS.getInstance(app).findMsgByMsgId("m1")!!.readYn)
    }

    @Test
    fun listShowsKeptMessagesAndATapMarksOneReadAndOpensItsLink() {
        receivePush("m1", "첫 알림", "/event/one.action")
        receivePush("m2", "둘째 알림", "https://live.store.example/x")
        val activity = Robolectric.buildActivity(PushListActivity::class.java).setup().get()
        idle()
        val list = activity.binding.pushList
        // A fixed 1080x1920 measure and layout makes the RecyclerView bind its view holders, which
        // findViewHolderForAdapterPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        assertEquals(View.GONE, activity.binding.emptyView.root.visibility)
        assertEquals(2, list.adapter!!.itemCount)
        // Position 1 holds m1, the earlier push, so the list shows the newest message first.
        val first = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("첫 알림", first.findViewById<TextView>(2131362392).text.toString())
        val dot = first.findViewById<View>(2131362149)
        assertEquals(View.VISIBLE, dot.visibility)

        // Tapping hides the unread dot, marks m1 read, and opens Main with the relative link
        // joined onto webBaseUrl.
        first.performClick()
        idle()
        assertEquals(View.GONE, dot.visibility)
        assertEquals("Y", TMS.getInstance(app).findMsgByMsgId("m1")!!.readYn)
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(ServerConfig.webBaseUrl + "/event/one.action", main.getStringExtra("extra_link"))

        // a live broadcast link is marked read but not opened in Main
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertEquals("Y", TMS.getInstance(app).findMsgByMsgId("m2")!!.readYn)
    }

    @Test
    fun noMessagesShowsTheEmptyView() {
        val activity = Robolectric.buildActivity(PushListActivity::class.java).setup().get()
        idle()
        // With no messages, the empty view replaces the list, and the nav bar's back button
        // finishes the screen.
        assertEquals(View.VISIBLE, activity.binding.emptyView.root.visibility)
        assertEquals(View.GONE, activity.binding.pushList.visibility)
        activity.binding.navBar.navLeftBack.performClick()
        assertTrue(activity.isFinishing)
    }
}
