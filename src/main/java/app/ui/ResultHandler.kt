/*
 * Reacts to a Lottie failure by marking the splash finished on the target. The target must be a
 * MainActivity or the cast throws. The when on type has only an else branch, so every type behaves
 * alike.
 */
package app.ui

import android.view.KeyEvent
import com.airbnb.lottie.LottieListener
import java.util.Objects
import kr.co.zenlator.m.MainActivity

class ResultHandler(
    @JvmField val target: KeyEvent.Callback,
    @JvmField val type: Int
) : LottieListener<Throwable> {

    // otherwise: target is a MainActivity receiving a load failure
    override fun onResult(result: Throwable) {
        when (type) {
            else -> {
                val th = result as Throwable
                Objects.toString(th)
                MainActivity.DEFAULT_FLAG
                (target as MainActivity).markSplashFinished()
            }
        }
    }
}
