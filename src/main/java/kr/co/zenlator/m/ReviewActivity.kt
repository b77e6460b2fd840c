/*
 * Shows a review form for one ordered product and sends it either as a new review or as an edit of
 * an existing one. onCreate builds the view binding by hand from the inflated layout, reads the
 * request parameters from the intent, picks edit mode from their type code and fetches the
 * matching review info, whose results reach the activity's handlers through the view model's
 * observed values. submitReview checks the rating, the text and the satisfaction answers, then
 * posts the form as JSON plus one file part per photo slot to the new or the modify endpoint. Both
 * block checks can stop only edits, never new reviews.
 */
package kr.co.zenlator.m

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.activity.result.contract.ActivityResultContracts
import binding.ReviewBinding
import com.google.gson.Gson
import app.backend.TaskDispatcher as FunctionConsumer
import app.util.DialogUtils
import androidx.lifecycle.ViewModelProvider
import include.IncludeBinding
import kr.co.zenlator.m.api.requestModifyReview
import kr.co.zenlator.m.api.requestModifyReviewInfo
import kr.co.zenlator.m.api.requestNewReview
import kr.co.zenlator.m.api.requestNewReviewInfo
import kr.co.zenlator.m.data.ReviewRequest
import kr.co.zenlator.m.data.WebInterfaceData
import kr.co.zenlator.m.response.ReviewResponse
import loading.LoadingBinding
import app.observer.ObserverAdapter as ConsumerObserver
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import androidx.viewbinding.ViewBindings
import app.listeners.ServerConfig
import app.listeners.BaseActivity
import app.listeners.FinishActivityFunction
import app.listeners.LiveDataObserverWrapper
import app.listeners.MediaResultCallback
import app.listeners.OptionFlags
import ui.ReviewDialogButtons
import app.listeners.ReviewResultHandler
import app.device.AppUtils
import app.review.ReviewResponseHandler
import app.review.ReviewViewModel
import app.review.ReviewWriteHandler

class ReviewActivity : BaseActivity() {

    companion object {
        const val DEFAULT_VALUE: Int = 0x00
    }

    /**
     * Assembled by hand in onCreate, and it must be set before submitReview reads the rating bar,
     * text, content layout and photo layout from it.
     */
    lateinit var binding: ReviewBinding
    lateinit var viewModel: ReviewViewModel
    /**
     * Read from the intent in onCreate; wherever its fields are sent, a null field becomes an
     * empty string.
     */
    lateinit var params: WebInterfaceData.Request
    /**
     * Decides which endpoints are called, which identifiers go into the request and whether the
     * block checks can apply.
     */
    var isEditMode: Boolean = false
    var uploadContainer: ViewGroup? = null

    /**
     * Sent as delete_file only in edit mode; submitReview reads this list but never changes it.
     */
    val deleteFiles = ArrayList<ReviewRequest.DeleteFile>()

    /**
     * Its answerChanged flag is cleared and worked out again on every submission attempt.
     */
    val formState = OptionFlags()

    /**
     * Registered as a field initializer so that registration happens while the activity is being
     * built, before it starts, as the Activity Result API requires; each launcher passes its own
     * index to MediaResultCallback.
     */
    val pickFirstImageLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), MediaResultCallback(this, 0)
    )

    val pickSecondImageLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), MediaResultCallback(this, 1)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the restore check returns true, setup stops here and nothing is inflated or
        // requested.
        if (redirectToIntroIfRestored(savedInstanceState)) return

        // Inflated without a parent and not attached, so it becomes the screen only when
        // setContentView runs below.
        val reviewView = layoutInflater.inflate(2131558431, null, false)

        // Looks up a required child of the inflated layout, failing with the view's resource name
        fun requireChild(id: Int): View {
            val child: View? = ViewBindings.findChildViewById(reviewView, id)
            return child ?: throw NullPointerException(
                "Missing required view with ID: " + reviewView.resources.getResourceName(id)
            )
        }

        // Each lookup throws if its view is missing, so lookups whose result is thrown away still
        // enforce that the layout contains those views.
        val photoContainer = requireChild(2131361879) as ConstraintLayout
        requireChild(2131361880) as LinearLayout
        val photoUploadSection = requireChild(2131361881) as LinearLayout
        IncludeBinding.bind(requireChild(2131361883))
        IncludeBinding.bind(requireChild(2131361884))
        IncludeBinding.bind(requireChild(2131361885))
        val productImage = requireChild(2131361937) as ImageView
        val productName = requireChild(2131361940) as TextView
        val productId = requireChild(2131361966) as TextView
        val optionsContainer = requireChild(2131362022) as LinearLayout
        val tabDeliveryPhoto = requireChild(2131362051) as ImageView
        val tabItemPhoto = requireChild(2131362052) as RelativeLayout
        val deliveryCount = requireChild(2131362053) as TextView
        val tvAvgScore = requireChild(2131362054) as TextView
        val tvAvgLabel = requireChild(2131362055) as TextView
        val loadingViews = LoadingBinding.bind(requireChild(2131362109))
        val ratingBar = requireChild(2131362269) as RatingBar
        val avgRatingBar = requireChild(2131362270) as RatingBar
        val contentInput = requireChild(2131362279) as TextView
        val itemCount = requireChild(2131362376) as TextView
        val typeDate = requireChild(2131362392) as TextView
        requireChild(2131362393) as RelativeLayout

        // The views are passed by position, so this order must match the order of ReviewBinding's
        // constructor parameters.
        binding = ReviewBinding(
            reviewView as RelativeLayout,
            photoContainer,
            photoUploadSection,
            productImage,
            productName,
            productId,
            optionsContainer,
            tabDeliveryPhoto,
            tabItemPhoto,
            deliveryCount,
            tvAvgScore,
            tvAvgLabel,
            loadingViews,
            ratingBar,
            avgRatingBar,
            contentInput,
            itemCount,
            typeDate
        )

        // ViewModelProvider hands back the same view model for this activity across configuration
        // changes.
        viewModel = ViewModelProvider(this).get(ReviewViewModel::class.java)

        setContentView(binding.root)
        setupSystemBars(binding.root)
        setLoading(binding.loadingViews.loadingLayout)

        // All three observers are registered before any request starts, and each wraps a
        // ReviewResultHandler with its own index.
        viewModel.review.observe(this, LiveDataObserverWrapper(1, ReviewResultHandler(this, 0)))
        viewModel.reviewWrite.observe(this, LiveDataObserverWrapper(1, ReviewResultHandler(this, 1)))
        viewModel.reviewWriteResult.observe(this, LiveDataObserverWrapper(1, ReviewResultHandler(this, 2)))

        // API 33 and later use the type-safe overload, older versions cast the result; on either
        // path a missing extra throws.
        params = when {
            Build.VERSION.SDK_INT >= 33 -> intent.getSerializableExtra(
                "params", WebInterfaceData.Request::class.java
            )!!

            else -> intent.getSerializableExtra("params") as WebInterfaceData.Request
        }

        // A type of "00" means a new review; any other value, including null, turns on edit mode.
        isEditMode = "00" != params.type

        // The loading view is shown before the info request is made.
        setLoadingVisible(true)

        if (isEditMode) {
            // The edit lookup is keyed by the review number first, while the create call below
            // starts with the goods number, so the two argument orders differ.
            val call = requestModifyReviewInfo(
                params.evalNo ?: "",
                params.ordNo ?: "",
                params.ordDtlNo ?: "",
                params.goodsNo ?: ""
            )
            // The observer is subscribed and then kept in the view model's disposables.
            val observer = ConsumerObserver(FunctionConsumer(23, ReviewResponseHandler(viewModel)))
            call.subscribe(observer)
            viewModel.disposables.add(observer)
        } else {
            val call = requestNewReviewInfo(
                params.goodsNo ?: "",
                params.ordNo ?: "",
                params.ordDtlNo ?: "",
                params.purchCustTypeCd ?: "",
                params.dispStatCd ?: "",
                params.atypicalShopNo ?: ""
            )
            val observer = ConsumerObserver(FunctionConsumer(22, ReviewResponseHandler(viewModel)))
            call.subscribe(observer)
            viewModel.disposables.add(observer)
        }
    }

    /**
     * The when compares "Y" with apprYn, so a null or any other value gives false; outside edit
     * mode the && returns false at once and no dialog is shown.
     */
    fun blockIfApproved(response: ReviewResponse): Boolean {
        return isEditMode && when ("Y") {
            response.apprYn -> {
                DialogUtils.show(
                    this,
                    content = "\uc774\ubbf8 \uc2b9\uc778\ub41c \ub9ac\ubdf0\ub294 \ubcc0\uacbd\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.",
                    buttons = ReviewDialogButtons.approvedReview
                )
                true
            }

            else -> false
        }
    }

    /**
     * Works like blockIfApproved but checks bestYn, and its dialog gets a FinishActivityFunction
     * built from this activity as its button handler.
     */
    fun blockIfBest(response: ReviewResponse): Boolean {
        return isEditMode && when ("Y") {
            response.bestYn -> {
                DialogUtils.show(
                    this,
                    content = "\ubca0\uc2a4\ud2b8 \uc0c1\ud488\ud3c9\uc740 \uc218\uc815 \ubc0f \uc0ad\uc81c\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.",
                    buttons = FinishActivityFunction(this@ReviewActivity, 2)
                )
                true
            }

            else -> false
        }
    }

    /**
     * Checks run in a fixed order (rating, text length, satisfaction answers), and each failure
     * shows a dialog and returns before any request is made.
     */
    fun submitReview(response: ReviewResponse) {
        if (binding.starRatingBar.rating <= 0f) {
            DialogUtils.show(
                this,
                content = "\ubcc4\uc810\uc744 \uc120\ud0dd\ud574 \uc8fc\uc138\uc694."
            )
            return
        }
        // The length counts UTF-16 characters, so 24 characters are rejected and 25 pass.
        if (binding.reviewText.text.length < 25) {
            DialogUtils.show(
                this,
                content = "\uc0c1\ud488\ud3c9\uc744 25\uc790 \uc774\uc0c1 \ub4f1\ub85d \ud574 \uc8fc\uc138\uc694."
            )
            return
        }

        // Clearing the flag first keeps a value from an earlier attempt from carrying over.
        formState.answerChanged = false

        val contentContList = ArrayList<ReviewRequest.Content>()

        // all stops at the first unanswered group, leaving contentContList partly filled, but that
        // list is dropped by the early return below; children that are not radio groups always
        // pass.
        val allQuestionsAnswered = binding.contentLayout.children.all { element ->
            if (element is RadioGroup) {
                // checkedRadioButtonId is -1 when nothing is checked, so that case falls through
                // to else.
                when (val checkedId = element.checkedRadioButtonId) {
                    in 0..Int.MAX_VALUE -> {
                        contentContList.add(
                            ReviewRequest.Content(
                                content_cd = element.tag as String,
                                score_divi = findViewById<View>(checkedId).tag as String
                            )
                        )

                        // The flag is set when the checked button's tag differs from its group's
                        // tag.
                        if (element.tag as String != findViewById<View>(checkedId).tag as String) {
                            formState.answerChanged = true
                        }

                        true
                    }

                    else -> false
                }
            } else {
                true
            }
        }

        if (!allQuestionsAnswered) {
            DialogUtils.show(
                this,
                content = "\ub9cc\uc871\ub3c4 \ud56d\ubaa9\uc744 \uc120\ud0dd \ud574\uc8fc\uc138\uc694."
            )
            return
        }

        // When response.goods is null, item_no and item_nm are sent as empty strings.
        val reviewRequest = ReviewRequest().apply {
            mbrNo = ServerConfig.mbrNo
            chkKey = ServerConfig.chkKey
            purch_cust_type_cd = params.purchCustTypeCd ?: ""
            goods_no = params.goodsNo ?: ""
            item_no = response.goods?.itemNo ?: ""
            item_nm = response.goods?.itemNm ?: ""
            disp_stat_cd = params.dispStatCd ?: ""
            atypical_shop_no = params.atypicalShopNo ?: ""
            // Float.toString gives, for example, "4.5" for four and a half stars and "4.0" for
            // four.
            star_score = binding.starRatingBar.rating.toString()
            cont = binding.reviewText.text.toString()
            content = contentContList

            // Edit requests identify the existing review and carry the deletions, while new
            // requests carry the order identifiers instead.
            if (isEditMode) {
                goods_eval_no = params.evalNo ?: ""
                delete_file = deleteFiles
            } else {
                ord_no = params.ordNo ?: ""
                ord_dtl_no = params.ordDtlNo ?: ""
            }
        }

        // The whole form is serialized with Gson and sent as a single text/plain part.
        val requestBody = Gson().toJson(reviewRequest)
            .toRequestBody("text/plain".toMediaType())
        val parts = ArrayList<MultipartBody.Part?>()
        var partIndex = 1

        // Every child fills one slot named uploadfile1, uploadfile2 and so on, and a failed part
        // is stored as null so the slots keep their order; with three children and a failing
        // second one, parts is [part1, null, part3].
        binding.photoLayout.children.forEach { element ->
            val uri = (element.tag as? Uri) ?: Uri.EMPTY
            val part = try {
                AppUtils.createMultipartPart(this@ReviewActivity, uri, "uploadfile$partIndex")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            parts.add(part)
            partIndex++
        }

        // The loading view is shown again for the submit request.
        setLoadingVisible(true)

        // The first three slots are passed by position as the request's three file parts.
        if (isEditMode) {
            val call = requestModifyReview(
                requestBody,
                parts[0],
                parts[1],
                parts[2]
            )
            val observer = ConsumerObserver(FunctionConsumer(26, ReviewWriteHandler(viewModel)))
            call.subscribe(observer)
            viewModel.disposables.add(observer)
        } else {
            val call = requestNewReview(
                requestBody,
                parts[0],
                parts[1],
                parts[2]
            )
            val observer = ConsumerObserver(FunctionConsumer(25, ReviewWriteHandler(viewModel)))
            call.subscribe(observer)
            viewModel.disposables.add(observer)
        }
    }
}
