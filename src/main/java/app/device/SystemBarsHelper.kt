/*
 * Paints color scrims over an activity's root view behind the status and navigation bars, and
 * picks light or dark bar icons. applyInsets stores the status-bar top and navigation-bar bottom
 * insets and sizes both scrims to the host view. A layout listener resizes them from those stored
 * insets after each later layout. updateSystemBarAppearance makes the top scrim white and the
 * bottom one the theme's colorSurface, then sets icon styles to suit.
 */
package app.device

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import kr.co.zenlator.m.R
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import android.app.Activity
import app.listeners.ActivityUtils
import app.ui.ColorUtils
import androidx.core.graphics.ColorUtils as LuminanceUtils

class SystemBarsHelper(activity: Activity, root: ViewGroup) {

    val root: ViewGroup = root
    val enabled: Boolean = true
    val window: Window = activity.window
    val controller = WindowInsetsControllerCompat(window, root)
    val topScrim = ColorDrawable(Color.TRANSPARENT)
    val bottomScrim = ColorDrawable(Color.TRANSPARENT)

    @JvmField
    var topInset = 0
    @JvmField
    var bottomInset = 0

    /** A navigation bar takes room at the bottom (the last insets had one). */
    val hasNavigationBar: Boolean get() = bottomInset > 0

    init {
        if (Build.VERSION.SDK_INT >= 29) {
            ActivityUtils.prepareWindow(window)
        }
        // The overlay draws the scrims above the root's children without making them part of
        // layout.
        root.overlay.add(topScrim)
        root.overlay.add(bottomScrim)
        // Keeps the scrims aligned with the last known insets after each layout pass
        root.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            topScrim.setBounds(0, 0, view.width, topInset)
            // The bottom scrim covers the last bottomInset pixels, so height 2000 with inset 126
            // spans 1874 to 2000.
            bottomScrim.setBounds(0, view.height - bottomInset, view.width, view.height)
        }
    }

    fun applyInsets(host: View, insets: WindowInsetsCompat) {
        val statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
        val navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        topInset = statusInsets.top
        bottomInset = navigationInsets.bottom

        val w = host.width
        val h = host.height
        topScrim.bounds = Rect(0, 0, w, topInset)
        bottomScrim.bounds = Rect(0, h - bottomInset, w, h)
    }

    fun updateSystemBarAppearance() {
        this.topScrim.color = Color.WHITE
        val ctx = root.context
        val bottomColor = ColorUtils.getColor(ctx, R.attr.colorSurface, 0)
        this.bottomScrim.color = bottomColor
        controller.isAppearanceLightStatusBars = true
        // Navigation icons get the light-bar (dark) style only when the bottom color's luminance
        // exceeds 0.5, so a dark surface keeps light icons.
        controller.isAppearanceLightNavigationBars = LuminanceUtils.calculateLuminance(bottomColor) > 0.5
        if (Build.VERSION.SDK_INT >= 29) {
            ActivityUtils.applyWindowAppearance(this.window)
        }
    }
}
