/*
 * Drives the app end to end under Robolectric. It starts a ShopServer on a free local port and
 * writes its URL into the pref_server setting. It then launches the manifest's launcher activity
 * and follows each activity it starts, in turn. For every screen it idles the main looper until
 * the screen starts another activity, finishes, shows a dialog, or 15 seconds pass. It then
 * renders the window, and any showing dialog, to PNG files named after the activity class, and
 * closes the server once a screen starts nothing.
 */
package kr.co.zenlator.m

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.listeners.ServerConfig
import java.io.File
import kr.co.zenlator.m.stub.ShopServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start (README): `mvn -q test -Dtest=RunApp`. Starts the shop stand-in server on 127.0.0.1,
 * points the app's own pref_server setting at it, starts the manifest's launcher and follows the
 * screens it opens, saving a PNG of each screen and dialog (-Dscreens.dir, default target/screens).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @Test
    fun run() {
        // Port 0 lets the system choose a free port; url() gives the address actually bound.
        val server = ShopServer.start(0)
        val app = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the setting is stored before the launcher activity
        // reads it.
        ServerConfig.prefs().edit().putString("pref_server", server.url()).commit()
        val out = File(System.getProperty("screens.dir", "target/screens")).apply { mkdirs() }
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // Ends when the package has no launch intent, or when the last screen started nothing
        // before its wait ended, leaving next null.
        while (intent?.component != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            // setup() takes the activity through create, start and resume and makes it visible, so
            // its views can be drawn.
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            val name = type.simpleName
            println("opened: $name")
            var next: Intent? = null
            val end = System.currentTimeMillis() + 15_000
            while (next == null && !activity.isFinishing && ShadowDialog.getLatestDialog()?.isShowing != true &&
                System.currentTimeMillis() < end
            ) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
                // Robolectric removes the intent it returns from its queue, so each started
                // activity is followed once.
                next = shadowOf(app).nextStartedActivity
            }
            // Saved even when the wait ran out, so a screen that started nothing is still
            // captured.
            save(activity.window.decorView, File(out, "$name.png"))
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
                save(it.window!!.decorView, File(out, "$name-dialog.png"))
                println("dialog on $name: ${it.findViewById<TextView>(android.R.id.message)?.text}")
            }
            intent = next
        }
        server.close()
    }

    /**
     * The bitmap is at least 1 by 1 because createBitmap rejects a zero width or height, as a view
     * that was never laid out has. The view is drawn into it and written as PNG; the quality 100
     * has no effect on PNG, which is lossless.
     */
    private fun save(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved: $file")
    }
}
