/*
 * Shows a text editor for a review, pre-filled from the "extra_review_text" intent extra, with a
 * character counter against a 2000 limit. onCreate inflates the layout and checks every required
 * child view. Only after that does it build the PushListBinding and attach the close listener, the
 * send listener and the CharCounterWatcher, so those listeners always get a complete binding.
 * reviewText holds the initial text only when the extra was present.
 */
package kr.co.zenlator.m

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import bindings.PushListBinding
import androidx.viewbinding.ViewBindings as AppConstants
import app.listeners.BaseActivity
import app.listeners.CharCounterWatcher
import app.listeners.ReviewClickListener
import app.ui.listeners.ClickHandler

class ReviewTextActivity : BaseActivity() {

    lateinit var binding: PushListBinding
    /**
     * Starts empty and is set only from the incoming extra; typing does not update it in this
     * class.
     */
    var reviewText = ""

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (redirectToIntroIfRestored(savedInstanceState)) return

        val view = layoutInflater.inflate(2131558432, null, false)
        // missingId is advanced before each lookup, so when a lookup returns null and the run
        // block exits, the exception thrown below names the first absent view.
        var missingId = 2131361916
        run {
            val closeTv = AppConstants.findChildViewById(view, 2131361916) as TextView? ?: return@run
            missingId = 2131362011
            val editText = AppConstants.findChildViewById(view, 2131362011) as EditText? ?: return@run
            missingId = 2131362065
            // Looked up only to confirm the view exists; the reference is not kept in the binding,
            // and the same holds for the next lookup.
            AppConstants.findChildViewById(view, 2131362065) as ConstraintLayout? ?: return@run
            missingId = 2131362066
            AppConstants.findChildViewById(view, 2131362066) ?: return@run
            missingId = 2131362228
            val sendTv = AppConstants.findChildViewById(view, 2131362228) as TextView? ?: return@run
            missingId = 2131362376
            val countTv = AppConstants.findChildViewById(view, 2131362376) as TextView? ?: return@run

            binding = PushListBinding(view as ConstraintLayout, closeTv, editText, sendTv, countTv)
            setContentView(binding.root)
            setupSystemBars(binding.root)
            onBackPressedDispatcher.addCallback(this) { finish() }

            // 리스너
            binding.pushListCloseTv.setOnClickListener(ClickHandler(6, this))

            binding.pushListSend.setOnClickListener(ReviewClickListener(this, 1, binding))

            val extraText = intent.getStringExtra("extra_review_text")
            binding.pushListEtv.apply {
                extraText?.let {
                    setText(it)
                    // For an extra of "hello" the counter reads "(5/2000자)"; setText runs before
                    // the watcher below is attached, so this initial text does not pass through
                    // it.
                    binding.pushListCnt.text = String.format("(${it.length}/2000자)")
                    reviewText = it
                }
                addTextChangedListener(CharCounterWatcher(binding))
                requestFocus()
            }
            // Successful setup returns here; reaching the throw after the run block means one of
            // the lookups returned null.
            return
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

}
