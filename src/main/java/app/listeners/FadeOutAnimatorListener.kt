/*
 * Chains a second fade after the listened animation ends. The logo container fades to alpha 0 over
 * the activity's animation duration, then ActivityCallRunnable runs with kind 2, which falls to
 * its else branch and finishes the splash.
 */
package app.listeners

import android.animation.Animator
import databinding.MainBinding
import kr.co.zenlator.m.MainActivity

class FadeOutAnimatorListener(
    private val binding: MainBinding,
    private val activity: MainActivity
) : Animator.AnimatorListener {

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        binding.logoContainer.animate()
            .alpha(0f)
            .setDuration(activity.animationDuration)
            .withEndAction(ActivityCallRunnable(activity, 2))
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
