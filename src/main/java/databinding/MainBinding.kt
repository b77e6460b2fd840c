/*
 * Holds the main screen's views. inflate builds activity_main and passes it to bind, which casts
 * the root to RelativeLayout and looks up the web view and the splash views by their ids. The
 * splash getters give the listeners other names for three of those views.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import kr.co.zenlator.m.R
import kr.co.zenlator.m.webview.MyWebView

/** The main screen (layout activity_main): the shop's web view under the three splash kinds. */
class MainBinding(
    val root: RelativeLayout,
    val webView: MyWebView,
    val splashDefaultLayout: RelativeLayout,
    val splashLottieLayout: View,
    val splashLottieView: LottieAnimationView,
    val splashImageLayout: RelativeLayout,
    val splashAdView: View,
    val splashImageView: ImageView,
) {
    // The names the splash listeners use for the three splash layers.
    val splashContainer: View get() = splashDefaultLayout
    /**
     * Each alias returns the very view object its field holds, so showing or hiding through one
     * name affects the other.
     */
    val progressContainer: View get() = splashImageLayout
    val logoContainer: View get() = splashLottieLayout

    companion object {
        /**
         * The layout is inflated with no parent and attachToRoot false, so the caller must add the
         * root to a window itself.
         */
        fun inflate(inflater: LayoutInflater): MainBinding = bind(inflater.inflate(R.layout.activity_main, null, false))

        /**
         * The view must be activity_main's root, or the RelativeLayout cast throws
         * ClassCastException.
         */
        fun bind(view: View): MainBinding = MainBinding(
            view as RelativeLayout,
            view.findViewById(R.id.main_web_view),
            view.findViewById(R.id.splash_default_layout),
            view.findViewById(R.id.splash_lottie_layout),
            view.findViewById(R.id.splash_lottie_view),
            view.findViewById(R.id.splash_image_layout),
            view.findViewById(R.id.splash_ad_view),
            view.findViewById(R.id.splash_image_view),
        )
    }
}
