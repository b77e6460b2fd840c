/*
 * Handles clicks on review media slots and on push messages by mode. Mode 0 opens the picker for
 * the first slot. Mode 1 clears a slot and, in a modify form, queues its uploaded file for
 * deletion. Other modes mark a push message as read and open its link in MainActivity. Host, data
 * and extra are cast to the types each mode needs, so a mismatched mode throws ClassCastException.
 */
package app.listeners

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import com.tms.sdk.TMS
import com.tms.sdk.api.request.ReadMsg
import app.backend.TaskDispatcher
import app.review.PushViewHolder
import kr.co.zenlator.m.MainActivity
import kr.co.zenlator.m.R
import kr.co.zenlator.m.ReviewActivity
import kr.co.zenlator.m.data.PushNewMsg
import kr.co.zenlator.m.data.ReviewRequest
import kr.co.zenlator.m.response.ReviewResponse
import binding.ReviewBinding
import bindings.MsgBinding

class ReviewItemClickListener(val host: Any, val data: Any, val extra: Any, val mode: Int):
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                (host as ReviewActivity).apply {
                    (data as ReviewResponse).let { response ->
                        (extra as ReviewBinding).apply {
                            if (blockIfApproved(response)) return

                            // Always targets the first child of photoLayout, unlike
                            // ReviewButtonClickListener, which uses the tapped slot;
                            // MediaResultCallback reads this uploadContainer when the pick
                            // returns.
                            uploadContainer = photoLayout.getChildAt(0) as? ViewGroup
                            val intent = Intent(Intent.ACTION_PICK).apply {
                                this.setType("*/*") // 이미지와 동영상 타입을 허용합니다
                                this.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                            }
                            pickFirstImageLauncher.launch(intent)
                        }
                    }
                }
            }

            1 -> {
                (host as ReviewActivity).apply {
                    (data as ReviewResponse).let { response ->
                        (extra as View).apply {

                            if (blockIfApproved(response)) return

                            // 수정 폼 여부 확인
                            val isModForm = findViewById<View>(R.id.button_modify).getTag() as Boolean
                            // Here v is the delete button and the receiver is its slot; the slot's
                            // button_modify tag must be a Boolean.
                            if (isModForm) {
                                // 수정 폼일 경우, 태그의 파일을 삭제 대상으로 설정
                                (v!!.getTag() as? ReviewRequest.DeleteFile)?.apply {
                                    // The DeleteFile stored on the button is queued only once per
                                    // slot, because the flag is set to false right after, so
                                    // clearing the same slot a second time adds nothing.
                                    deleteFiles.add(this)
                                }

                                // 수정 폼 표시 해제
                                findViewById<View>(R.id.button_modify).setTag(false)
                            }

                            // 이미지 삭제 버튼 비활성화
                            v!!.visibility = View.GONE

                            // 태그 초기화
                            setTag(null)

                            // 이미지 뷰 초기화
                            val imageView = findViewById<ImageView>(R.id.image_view)
                            // The slot's Uri tag was cleared above, so later video counts find no
                            // Uri for this slot; the thumbnail goes back to the placeholder.
                            imageView.setImageResource(R.drawable.ic_thumbnail)

                            // 동영상 구분 버튼 비활성화
                            findViewById<View>(R.id.layout_runtime).setVisibility(View.GONE)

                            // 미디어 변경 표시
                            formState.isMediaChanged = true
                        }
                    }
                }
            }
            else -> {
                (host as PushNewMsg.Msg).apply {
                    (data as PushViewHolder).let { holder ->
                        (extra as MsgBinding).let { binding ->
                            TMS.getInstance(v!!.getContext()).findMsgByMsgId(msgId)?.let {
                                // The read request is sent only when TMS finds a stored message
                                // for msgId; otherwise the click does nothing.
                                ReadMsg(v.getContext()).request(it, TaskDispatcher(21, binding))

                                if (!appLink.isNullOrBlank()) {
                                    val link = appLink ?: ""
                                    // Links whose parsed host contains live are not opened; a
                                    // relative link has no host, so the null host lets it through.
                                    val context = holder.context

                                    // live 방송 링크는 내부 이동하지 않음
                                    if (Uri.parse(link).host?.contains("live") != true) {
                                        val mainIntent = Intent(context, MainActivity::class.java).apply {
                                            putExtra("extra_is_landing", true)
                                            putExtra(
                                                "extra_link",
                                                if (link.isNotBlank()) {
                                                    // A network URL is used as it is, a path starting
                                                    // with a slash is appended to webBaseUrl, and
                                                    // anything else gets a slash in between, so event/1
                                                    // becomes webBaseUrl/event/1.
                                                    if (URLUtil.isNetworkUrl(link)) link
                                                    else if (link.startsWith("/")) ServerConfig.webBaseUrl + link
                                                    else ServerConfig.webBaseUrl + "/" + link
                                                } else ""
                                            )
                                            // CLEAR_TOP with SINGLE_TOP reuses an existing
                                            // MainActivity in the task and removes the activities
                                            // above it, instead of stacking a new copy.
                                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        }

                                        context.startActivity(mainIntent)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
