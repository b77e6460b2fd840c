/*
 * Handles the results of activities started from the review screen, with the mode choosing the
 * path. Mode 0 checks a picked image or video and, if it passes, shows it in the slot held in the
 * activity's uploadContainer, stores the Uri as that slot's tag and marks the media as changed.
 * Other modes copy the text returned under extra_review_text into the review text view, refresh
 * the character counter and mark the text as changed when it differs from the original kept in the
 * view's tag. Results other than RESULT_OK are ignored on both paths.
 */
package app.listeners

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.bumptech.glide.Glide
import kr.co.zenlator.m.R
import kr.co.zenlator.m.ReviewActivity
import app.device.AppUtils
import app.util.DialogUtils

/**
 * Holds the review activity it writes into and a mode that selects which result handling runs.
 */
class MediaResultCallback(val activity: ReviewActivity, val mode: Int): ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (mode) {
            0 -> {
                result.apply {
                    if(resultCode == Activity.RESULT_OK){
                        // A RESULT_OK result is assumed to carry an intent, since the !! throws
                        // when it does not; a missing Uri ends handling without a message.
                        val uri = data!!.data
                        if (uri != null) {
                            var text = ""
                            activity.apply {
                                binding.apply {
                                    // Show the media in the selected slot
                                    uploadContainer?.let {
                                        // These limits are local to each result; the duration
                                        // floor is in milliseconds, matching the getVideoDuration
                                        // value that is compared below and later divided by 1000.
                                        val MAX_IMAGE_COUNT = 3
                                        val MAX_MOVIE_COUNT = 1
                                        val MIN_MOVIE_DURATION = 5 * 1000 // 5 seconds

                                        // The slot's own id lets the count below skip the slot
                                        // being replaced, so picking a new video for a slot that
                                        // already holds one is allowed.
                                        val slotId = it.id

                                        val linearLayout = photoLayout
                                        
                                        // 이미지 또는 동영상 타입 확인
                                        val isVideo = AppUtils.isVideoUri(activity, uri)

                                        if(isVideo){
                                            // 동영상 최대 1개까지 첨부 가능 (단, 자기 자신은 예외)
                                            var movieCount = 0


                                            // Scans every slot in photoLayout and stops at the
                                            // first other slot whose tagged Uri is a video, so
                                            // movieCount ends at 0 or 1; with a limit of 1, any
                                            // other video slot blocks this pick.
                                            for (i in 0 until linearLayout.childCount) {
                                                val innerContainer = linearLayout.getChildAt(i) ?: throw IndexOutOfBoundsException()
                                                val containerTag = innerContainer.getTag() as? Uri // 태그에 연결된 정보

                                                if (AppUtils.isVideoUri(activity, containerTag) && innerContainer.id != slotId) {
                                                    movieCount++
                                                    break
                                                }
                                            }

                                            // Checks run in order and only the first failure sets
                                            // the message: count, then size, then a minimum length
                                            // of 5000 ms, so a 3000 ms clip under 10 MB with no
                                            // other video gets the 5-second message.
                                            if (movieCount >= MAX_MOVIE_COUNT) {
                                                text = "동영상은 최대 ${MAX_MOVIE_COUNT}개까지 등록 가능 합니다."
                                            } else if(AppUtils.isFileLargerThan10Mb(activity, uri)) {
                                                text = "동영상은 10MB이하의 파일만 등록 가능합니다."
                                            } else if(AppUtils.getVideoDuration(activity, uri) < MIN_MOVIE_DURATION) {
                                                text = "동영상은 5초 이상의 파일만 등록 가능합니다."
                                            }
                                        } else if (AppUtils.isFileLargerThan10Mb(activity, uri)) {
                                            // Images are only checked for size here; an image
                                            // within the limit leaves text empty and is accepted.
                                            text = "이미지는 10MB미만 ${MAX_IMAGE_COUNT}개까지 첨부 할 수 있습니다."
                                        }

                                        // A non-empty message means a check failed: the dialog is
                                        // shown and the slot is left unchanged.
                                        if(text.isNotEmpty()){
                                            DialogUtils.showAlertDialog(activity, message = text)
                                        } else {
                                            // Hides the add button and shows the slot row once any
                                            // media is accepted.
                                            addPhotoButton.visibility = View.GONE
                                            linearLayout.visibility = View.VISIBLE
                                            // This Uri tag is what the video count above reads for
                                            // other slots on later picks.
                                            it.tag = uri

                                            // Update the preview button visibility
                                            val previewButton: View = it.findViewById(R.id.button_preview)
                                            previewButton.visibility = View.VISIBLE

                                            // Update the image view
                                            val imageView: ImageView = it.findViewById(R.id.image_view)

                                            // 이미지 여부 확인
                                            val isImage =
                                                contentResolver.getType(uri)?.startsWith("image/") == true

                                            // Both branches load the Uri into the same image view;
                                            // the content resolver's MIME type and isVideoUri only
                                            // decide whether it loads.
                                            if (isImage) {
                                                // 이미지 URI인 경우, imageView에 로드
                                                Glide.with(activity).load(uri).into(imageView)
                                            } else if(AppUtils.isVideoUri(activity, uri)) {
                                                // 동영상인 경우 imageView에 로드
                                                Glide.with(activity).load(uri)
                                                    .into(imageView)
                                            }

                                            // 동영상이면 재생 시간 표시
                                            if (AppUtils.isVideoUri(activity, uri)) {
                                                val runtimeContainer = it.findViewById<View>(R.id.layout_runtime)
                                                runtimeContainer.visibility = View.VISIBLE

                                                val txtRuntime = it.findViewById<TextView>(R.id.tv_runtime)

                                                // Converts milliseconds to a zero-padded
                                                // minute:second label by integer division, e.g.
                                                // 125000 ms gives 125 s, 2 minutes and 5 seconds,
                                                // shown as 02:05; minutes are not capped at 59.
                                                val durationMillis = AppUtils.getVideoDuration(activity, uri)
                                                val totalSeconds = durationMillis / 1000
                                                val minutes = totalSeconds / 60
                                                val seconds = totalSeconds % 60

                                                txtRuntime.text = String.format("%02d:%02d", minutes, seconds)
                                            }

                                            // 미디어 변경 표시
                                            formState.isMediaChanged = true
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            else -> {
                result.apply {
                    if (resultCode == Activity.RESULT_OK) {
                        activity.apply {
                            binding.apply {
                                // Reads the text under the same key that ReviewClickListener puts
                                // into its result; a missing extra leaves the view text empty.
                                val returnedText = data?.getStringExtra("extra_review_text")

                                // Update the main screen with the returned text
                                reviewText.text = returnedText

                                // Update the review char count
                                reviewTextCount.text = String.format(
                                    "(${reviewText.text.length}/2000자)"
                                )

                                // Mark the text as changed if it differs from the original
                                val originalText = (reviewText.tag as? String) ?: ""
                                // The original text is the String kept in the view's tag, or empty
                                // when none was set; isTextChanged is only ever set to true here,
                                // never cleared.
                                val newText = (reviewText.text as? String) ?: ""
                                if(originalText != newText) {
                                    formState.isTextChanged = true
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
