package app.ui

import android.view.KeyEvent
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieListener
import java.util.Objects
import kr.co.zenlator.m.MainActivity

class ResultHandler(
    @JvmField val target: KeyEvent.Callback,
    @JvmField val type: Int
) : LottieListener<Any?> {

    // type 0: target is a LottieAnimationView receiving a composition
    // otherwise: target is a MainActivity receiving a load failure
    override fun onResult(result: Any?) {
        when (type) {
            0 -> {
                // Both casts must match type 0, or a ClassCastException is thrown.
                val view = target as LottieAnimationView
                val v: Any? = result
                val composition = v as LottieComposition
                view.setComposition(composition)
            }
            else -> {
                // A failed load still marks the splash finished.
                val th = result as Throwable
                Objects.toString(th)
                MainActivity.DEFAULT_FLAG
                (target as MainActivity).markSplashFinished()
            }
        }
    }
}
