package app.listeners

import android.widget.RatingBar
import kr.co.zenlator.m.ReviewActivity
import kr.co.zenlator.m.response.ReviewResponse
import app.log.Logger

class RatingChangeListener(
    private val data: ReviewResponse,
    private val activity: ReviewActivity
) : RatingBar.OnRatingBarChangeListener {
    override fun onRatingChanged(bar: RatingBar?, f: Float, z: Boolean) {
        Logger.debug()
        // 이전 값(data.starScore) 과 새로운 값(f) 이 다를 경우 조건 충족(변경 감지)
        if (f.toString() != data.starScore) {
            activity.formState.isModified = true
        }
    }
}
