package loading

import android.view.View
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView

/**
 * View binding of the loading overlay include (id 2131362109): a RelativeLayout holding the
 * LottieAnimationView 2131362110. Used by the review, settings and push list screens.
 */
class LoadingBinding(val loadingLayout: RelativeLayout, val animationView: LottieAnimationView) {
    companion object {
        @JvmStatic
        fun bind(view: View): LoadingBinding {
            val animationView: LottieAnimationView = view.findViewById(2131362110)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131362110))
            return LoadingBinding(view as RelativeLayout, animationView)
        }
    }
}
