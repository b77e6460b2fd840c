/*
 * Handles the results of the review screen's requests, with kind choosing the branch: 0 fills the
 * review form from a ReviewResponse, 1 handles a ReviewWriteResponse for submitting, and any other
 * kind handles one for deleting. Kind 0 wires the back, submit and delete buttons and loads the
 * product image and existing photos through Glide. It also builds one radio group per content item
 * and, in edit mode, restores the saved rating, photos and text. The other kinds hide the loading
 * view, then either finish with a result code or show the server message. An instance is invoked
 * as a function with the response, which is null when the request failed.
 */
package app.listeners

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import app.util.DialogUtils
import app.image.BitmapTransform
import com.bumptech.glide.Glide
import app.ui.listeners.ClickHandler
import kr.co.zenlator.m.ReviewActivity
import kr.co.zenlator.m.data.ReviewRequest
import kr.co.zenlator.m.response.ReviewResponse
import kr.co.zenlator.m.response.ReviewWriteResponse
import androidx.activity.addCallback
import app.listeners.ServerConfig as UrlConfig
import app.listeners.RatingChangeListener as StarRatingListener
import app.listeners.RatingBarListener as ScoreRatingListener
import app.listeners.ReviewItemClickListener as PhotoClickListener
import app.listeners.ReviewClickListener as ReviewTextClickListener

class ReviewResultHandler(val activity: ReviewActivity, val kind: Int) : Function1<Any?, kotlin.Unit> {

  override operator fun invoke(p1: Any?) {
    val d = activity
    when (kind) {
      0 -> {
        val response = p1 as ReviewResponse?
        d.setLoadingVisible(false)
        if (response == null) {
          DialogUtils.showMessage(d, message = "리뷰 작성에 필요한 정보를 가져오지 못했습니다.", callback = FinishActivityFunction(d, 1))
        } else {
          // Registered with the activity as lifecycle owner, so system back just finishes this
          // screen while it is alive.
          d.onBackPressedDispatcher.addCallback(d) { d.finish() }
          val e = d.binding
          val h = d.isEditMode
          val f = e.deleteButton
          val e1 = e.submitButton
          // Edit mode gives submit action 1 and delete action 2; a new review hides delete (8 is
          // View.GONE) and gives submit action 3.
          if (h) {
            e.titleText.setText("상품리뷰 수정")
            e1.setOnClickListener(ReviewButtonClickListener(d, response, 1))
            f.setOnClickListener(ReviewButtonClickListener(d, response, 2))
          } else {
            f.setVisibility(8)
            e1.setText("작성 완료")
            e1.setOnClickListener(ReviewButtonClickListener(d, response, 3))
          }

          e.backButton.setOnClickListener(ClickHandler(5, d))
          val g = response.goods
          if (g != null) {
            val nm: String? = g.goodsNm
            // The product block is shown only when goods exists and has a non-empty name;
            // otherwise goodsLayout is hidden.
            if (nm != null && nm.length != 0) {
              val e2 = d.binding
              val image = e2.goodsImage
              val context: Context = image.getContext()
              val requestManager = Glide.with(context)
              val imageUrl: String? = g.imgPath
              val imgPath: String
              // relative paths are resolved against the base URL
              if (imageUrl != null && !imageUrl.isBlank()) {
                // For example "/img/a.jpg" becomes BASE_URL + "/img/a.jpg", and "img/a.jpg" gets a
                // slash inserted between them; an http or https URL is kept as is.
                val isAbsolute: Boolean = URLUtil.isNetworkUrl(imageUrl)
                if (!isAbsolute) {
                  val startsWith: Boolean = imageUrl.startsWith("/", false)
                  if (startsWith) {
                    imgPath = "${UrlConfig.BASE_URL}$imageUrl"
                  } else {
                    imgPath = "${UrlConfig.BASE_URL}/$imageUrl"
                  }
                } else {
                  imgPath = imageUrl
                }
              } else {
                // A null or blank path is passed on as an empty string rather than prefixed with
                // the base URL.
                imgPath = ""
              }
              val request = requestManager.load(imgPath).transform(BitmapTransform())
              request.into(image)
              e2.goodsName.setText(g.goodsNm)
              // The text comes from the string template; format gets an empty argument array.
              e2.itemNo.setText(String.format("(${g.itemNo})", *arrayOf<Any>()))
              e2.orderDate.setText(String.format("주문일 : ${g.ordDate}", *arrayOf<Any>()))
            } else {
              val e2 = d.binding
              e2.goodsLayout.setVisibility(8)
            }
          } else {
            val e2 = d.binding
            e2.goodsLayout.setVisibility(8)
          }

          val e2 = d.binding
          val ratingBar: RatingBar = e2.starRatingBar
          // Star changes go to a listener holding the response and activity; score changes go to
          // one holding the binding.
          ratingBar.setOnRatingBarChangeListener(StarRatingListener(response, d))
          e2.scoreRatingBar.setOnRatingBarChangeListener(ScoreRatingListener(e2))
          if (d.isEditMode) {
            val starScore: String? = response.starScore
            // A null starScore restores as 0; a non-numeric one makes toFloat throw
            // NumberFormatException.
            ratingBar.setRating(if (starScore != null) starScore.toFloat() else 0.0f)
          }

          val e4 = d.binding
          val addPhotoButton: View = e4.addPhotoButton
          addPhotoButton.setOnClickListener(PhotoClickListener(d, response, e4, 0))
          val photoLayout: ConstraintLayout = e4.photoLayout
          // every photo slot starts out empty
          for (childAt in photoLayout.children) {
            // The tag on this child marks a photo slot as empty (false) or filled (true); the
            // edit-mode loop below sets it to true for each loaded photo.
            childAt.findViewById<View>(2131362064).setTag(false)
            childAt.setOnClickListener(ReviewButtonClickListener(d, response, 0))
            childAt.findViewById<View>(2131361967).setOnClickListener(PhotoClickListener(d, response, childAt, 1))
          }
          if (d.isEditMode) {
            val listFile = response.listFile
            if (listFile != null && !listFile.isEmpty()) {
              // 0 is View.VISIBLE: with existing photos, the add button is hidden and the slot
              // layout shown.
              addPhotoButton.setVisibility(8)
              photoLayout.setVisibility(0)
              // only the first three uploaded files fill a slot
              var index = 0
              // The nth file fills the nth child of photoLayout; the loop stops once index reaches
              // 3, so the fourth and later files are skipped.
              for (file in response.listFile!!) {
                if (index >= 3) {
                  break
                }
                val childAt: View = photoLayout.getChildAt(index)
                val context: Context = childAt.getContext()
                val requestManager = Glide.with(context)
                val fileUrl: String? = file.imgPath
                val photoPath: String
                if (fileUrl != null && !fileUrl.isBlank()) {
                  if (!URLUtil.isNetworkUrl(fileUrl)) {
                    if (fileUrl.startsWith("/", false)) {
                      photoPath = "${UrlConfig.BASE_URL}$fileUrl"
                    } else {
                      photoPath = "${UrlConfig.BASE_URL}/$fileUrl"
                    }
                  } else {
                    photoPath = fileUrl
                  }
                } else {
                  photoPath = ""
                }
                requestManager.load(photoPath)
                  .into(childAt.findViewById<ImageView>(2131362264))
                val deleteView: View = childAt.findViewById(2131361967)
                deleteView.setVisibility(0)
                val fileMgmtNo: String? = file.fileMgmtNo
                // The delete view gets a DeleteFile with the management number and image path only
                // when fileMgmtNo is non-empty.
                if (fileMgmtNo != null && fileMgmtNo.length != 0) {
                  deleteView.setTag(ReviewRequest.DeleteFile(file.fileMgmtNo!!, file.imgPath ?: ""))
                }
                childAt.findViewById<View>(2131362064).setTag(true)
                index++
              }
            }
          }

          val listContent = response.listContent
          if (listContent != null) {
            // Each content item adds a label TextView, then an inflated RadioGroup tagged with
            // contentCd; each of its scores becomes a RadioButton tagged with scoreDivi.
            for (content in listContent) {
              val view = TextView(d)
              view.setText(content.contentNm)
              view.setTextSize(1, 16.0f)
              view.setTextColor(Color.parseColor("#191919"))
              d.binding.contentLayout.addView(view)
              val layoutInflater: LayoutInflater = d.getLayoutInflater()
              val group = layoutInflater.inflate(2131558475, d.binding.contentLayout, false) as RadioGroup
              // generateViewId gives each dynamic group and button a unique id, which RadioGroup
              // relies on to track its checked button.
              group.setId(View.generateViewId())
              group.setTag(content.contentCd)
              d.binding.contentLayout.addView(group)
              val listScore = content.listScore
              if (listScore != null) {
                for (score in listScore) {
                  val button = d.getLayoutInflater().inflate(2131558474, group, false) as RadioButton
                  button.setId(View.generateViewId())
                  button.setText(score.scoreNm)
                  button.setTag(score.scoreDivi)
                  button.setChecked("Y" == score.checkYn)
                  group.addView(button)
                  if (button.isChecked()) {
                    // The label's tag records the scoreDivi of a button pre-checked by checkYn
                    // "Y"; if several are checked the last one wins, and with none no tag is set.
                    view.setTag(score.scoreDivi)
                  }
                }
              }
            }
          }

          val e5 = d.binding
          val reviewText: TextView = e5.reviewText
          reviewText.setOnClickListener(ReviewTextClickListener(d, 0, e5))
          if (d.isEditMode) {
            reviewText.setText(response.cont)
            // In edit mode the tag holds the saved text as well; for a new review it stays unset.
            reviewText.setTag(response.cont)
          }
          // Shows the current length against 2000; a 15-character saved review gives "(15/2000자)".
          e5.reviewTextCount.setText(String.format("(${reviewText.text.length}/2000자)", *arrayOf<Any>()))
        }
      }
      1 -> {
        val response = p1 as ReviewWriteResponse?
        d.setLoadingVisible(false)
        if (response == null) {
          DialogUtils.showMessage(activity, message = "리뷰 등록에 실패하였습니다.")
        } else {
          if (response.isSuccessful) {
            // -1 is Activity.RESULT_OK, which tells the caller the review changed before this
            // screen closes.
            d.setResult(-1)
            d.finish()
          } else {
            // Falls back to the generic failure text when the response carries no msg.
            DialogUtils.showMessage(activity, message = response.msg ?: "리뷰 등록에 실패하였습니다.")
          }
        }
      }
      else -> {
        val response = p1 as ReviewWriteResponse?
        d.setLoadingVisible(false)
        if (response == null) {
          DialogUtils.showMessage(activity, message = "리뷰 삭제에 실패하였습니다.")
        } else {
          if (response.isSuccessful) {
            d.setResult(-1)
            d.finish()
          } else {
            DialogUtils.showMessage(activity, message = response.msg ?: "리뷰 삭제에 실패하였습니다.")
          }
        }
      }
    }
  }
}
