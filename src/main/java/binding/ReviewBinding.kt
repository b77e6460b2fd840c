package binding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import loading.LoadingBinding

/**
 * View binding of the review screen (layout 2131558431), filled by ReviewActivity in the layout's
 * id order.
 */
class ReviewBinding(
    val root: RelativeLayout,
    val photoLayout: ConstraintLayout,
    val addPhotoButton: LinearLayout,
    val backButton: ImageView,
    val submitButton: TextView,
    val deleteButton: TextView,
    val contentLayout: LinearLayout,
    val goodsImage: ImageView,
    val goodsLayout: RelativeLayout,
    val goodsName: TextView,
    val itemNo: TextView,
    val orderDate: TextView,
    val loadingViews: LoadingBinding,
    val starRatingBar: RatingBar,
    val scoreRatingBar: RatingBar,
    val reviewText: TextView,
    val reviewTextCount: TextView,
    val titleText: TextView
)
