/*
 * Fades a layout to transparent and then finishes the splash through ActivityCallRunnable. Which
 * of two modes it uses depends only on the order of the constructor arguments.
 */
package app.listeners

import android.widget.RelativeLayout
import kr.co.zenlator.m.MainActivity

class FadeOutRunnable : Runnable {
    private lateinit var layout: RelativeLayout
    private lateinit var activity: MainActivity

    /**
     * Stays 1 (default mode) for the (layout, activity) constructor; only the (activity, layout)
     * constructor sets it to 0.
     */
    private var kind = 1
    
    constructor(layout: RelativeLayout, activity: MainActivity) {
        this.layout = layout
        this.activity = activity
    }
    
    /**
     * Takes the same arguments as the constructor above in swapped order; that order alone selects
     * the subsequent mode.
     */
    constructor(activity: MainActivity, layout: RelativeLayout) {
        kind = 0
        this.activity = activity
        this.layout = layout
    }
    
    override fun run() {
        when (kind) {
            KIND_MAIN_SUBSEQUENT -> {
                activity.apply {
                    viewModel.let {
                        // The subsequent fade runs only while the screen still observes
                        // readyState, that is, while it is alive.
                        if (it.readyState.hasObservers()) {
                            // splashHidden is set when the fade begins, not when it ends; the kind
                            // 0 end action logs and then finishes the splash.
                            it.splashHidden.value = true
                            layout
                                .animate()
                                .alpha(0f)
                                .setDuration(animationDuration)
                                .withEndAction(ActivityCallRunnable(activity, ActivityCallRunnable.KIND_MAIN_SUBSEQUENT))
                        }
                    }
                }
            }
            else -> {
                // Default mode skips the readyState check and the splashHidden update, and ends
                // with kind 1, which only finishes the splash.
                layout
                    .animate()
                    .alpha(0f)
                    .setDuration(activity.animationDuration)
                    .withEndAction(ActivityCallRunnable(activity, ActivityCallRunnable.KIND_MAIN_DEFAULT))
            }
        }
    }
    
    companion object {
        const val KIND_MAIN_DEFAULT = 1
        const val KIND_MAIN_SUBSEQUENT = 0
    }
}
