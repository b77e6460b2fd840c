/*
 * Handles taps on the review screen's buttons by mode: 0 opens the media picker for the tapped
 * slot, 1 submits the review, 2 sends a delete request for the review, and any other mode submits
 * without the best-review check. Every mode runs inside the activity, so its fields and helpers
 * are used directly.
 */
package app.listeners

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import kr.co.zenlator.m.R
import kr.co.zenlator.m.ReviewActivity
import kr.co.zenlator.m.data.ReviewRequest
import kr.co.zenlator.m.response.ReviewResponse
import kr.co.zenlator.m.api.requestDeleteReview
import app.ui.callbacks.LambdaDispatcher
import app.backend.TaskDispatcher
import app.observer.ObserverAdapter
import app.util.DialogUtils

class ReviewButtonClickListener(val activity: ReviewActivity, val response: ReviewResponse, val mode: Int): View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                activity.apply {
                    // Stops here when blockIfApproved returns true, before the picker opens.
                    if (blockIfApproved(response)) return

                    // The button_modify tag must hold a Boolean; when it is true, the slot shows
                    // uploaded media that has to be deleted before it can be replaced.
                    val isModForm = view!!.findViewById<View>(R.id.button_modify).getTag() as Boolean

                    if (isModForm) { // 수정 폼일 경우
                        DialogUtils.showAlertDialog(view.context, message = "업로드된 이미지를 수정하시려면 해당 이미지를 삭제해주세요.")
                    } else {

                        // Stores the tapped slot so MediaResultCallback mode 0 knows which slot to
                        // fill with the picked media.
                        uploadContainer = view as? ViewGroup
                        val intent = Intent(Intent.ACTION_PICK).apply {
                            this.setType("*/*") // 이미지와 동영상 타입을 허용합니다
                            this.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                        }
                        pickFirstImageLauncher.launch(intent)
                    }
                }
            }

            1 -> {
                activity.apply {
                    if (blockIfBest(response)) return
                    submitReview(response)
                }
            }

            2 -> {
                activity.apply {
                    if (blockIfBest(response)) return

                    // 리뷰 삭제 요청 파라미터
                    val param = ReviewRequest().apply {
                        mbrNo = ServerConfig.mbrNo
                        chkKey = ServerConfig.chkKey
                        // Missing evaluation or goods numbers are sent as empty strings.
                        goods_eval_no = params.evalNo ?: ""
                        goods_no = params.goodsNo ?: ""
                    }

                    val reviewParam = Gson().toJson(param)
                    setLoadingVisible(true)
                    viewModel.run {
                        val request = requestDeleteReview(reviewParam)
                        val observer = ObserverAdapter(TaskDispatcher(24, LambdaDispatcher(8, this)))
                        // The observer is added to disposables after subscribing; the loading
                        // indicator shown above is not hidden in this method.
                        request.subscribe(observer)
                        disposables.add(observer)
                    }
                }
            }

            else -> {
                // Unlike mode 1, this path submits without the blockIfBest check.
                activity.apply {
                    submitReview(response)
                }
            }
        }
    }
}
