/*
 * Checks how deep links are routed. open resolves a VIEW intent through the manifest's filters,
 * starts the activity found, and returns the intent it started before finishing.
 * App.instance.isReady picks the target: when false the link goes to IntroActivity, and when true
 * to MainActivity with CLEAR_TOP. Links whose url or link parameter the app accepts carry
 * extra_is_landing and extra_link. A missing query, a different parameter, another site or a
 * javascript: URL opens the intro with neither extra.
 */
package kr.co.zenlator.m

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.listeners.ServerConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LandingActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens [link] as Android does: a VIEW intent resolved through the manifest's filters, to [screen]. */
    private fun open(link: String, screen: Class<out Activity> = LandingActivity::class.java): Intent {
        // BROWSABLE is added because a link opened from a browser carries that category, and the
        // manifest's filters must match it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        // resolveActivity returns null when no filter matches, so the !! fails the test for a link
        // the manifest does not take.
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        assertEquals(screen.name, target.name)
        // The resolved class is set on the intent so it is explicit when the activity is built.
        intent.setClassName(app, target.name)
        return started(Robolectric.buildActivity(screen, intent).setup().get())
    }

    private fun started(activity: Activity): Intent {
        // The landing screen must finish itself once it has handed the link on.
        assertTrue(activity.isFinishing)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun deepLinksReachIntroOrMainWithTheLink() {
        App.instance.isReady = false
        // The url parameter holds the full encoded web address, and it is passed on unchanged as
        // extra_link.
        val intro = open("galleriaapphost://link?url=" + Uri.encode(ServerConfig.webBaseUrl + "/event/1.action"))
        assertEquals(IntroActivity::class.java.name, intro.component?.className)
        // While the app is not ready, the intro is started as a new, cleared task.
        assertTrue(intro.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0 && intro.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(intro.getBooleanExtra("extra_is_landing", false))
        assertEquals(ServerConfig.webBaseUrl + "/event/1.action", intro.getStringExtra("extra_link"))

        App.instance.isReady = true
        // The kakao scheme uses the link parameter, and %2Fgoods%2F77.action is passed on decoded
        // as /goods/77.action.
        val main = open(app.getString(R.string.kakao_scheme) + "://kakaolink?link=%2Fgoods%2F77.action")
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(main.getBooleanExtra("extra_is_landing", false))
        assertEquals("/goods/77.action", main.getStringExtra("extra_link"))
    }

    @Test
    fun linkWithoutItsQueryOrToAnotherSiteJustOpensTheApp() {
        App.instance.isReady = false
        // A link to another site and a javascript: URL, each wrapped in the url parameter.
        val other = listOf("https://event.example/sale", "javascript:history.back()").map { "galleriaapphost://link?url=" + Uri.encode(it) }
        // Also a link with no query, and a kakao link that uses url instead of link.
        for (link in listOf("galleriaapphost://link", app.getString(R.string.kakao_scheme) + "://kakaolink?url=/x") + other) {
            val intro = open(link)
            assertEquals(IntroActivity::class.java.name, intro.component?.className)
            assertFalse(intro.hasExtra("extra_is_landing"))
            assertNull(intro.getStringExtra("extra_link"))
        }
    }

    @Test
    fun airbridgeLinkReachesMainOrIntroWithItsUrl() {
        App.instance.isReady = true
        val main = open(app.getString(R.string.airbridge_scheme) + "://open?url=%2Fevent%2Fx.action", LandingAirBridgeActivity::class.java)
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertTrue(main.getBooleanExtra("extra_is_landing", false))
        assertEquals("/event/x.action", main.getStringExtra("extra_link"))

        App.instance.isReady = false
        // The Airbridge screen is built with no intent data, and the intro then gets an empty
        // extra_link, not a missing one.
        val intro = started(Robolectric.buildActivity(LandingAirBridgeActivity::class.java).setup().get())
        assertEquals(IntroActivity::class.java.name, intro.component?.className)
        assertEquals("", intro.getStringExtra("extra_link"))
    }
}
