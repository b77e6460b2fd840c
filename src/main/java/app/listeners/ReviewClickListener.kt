/*
 * Handles clicks for the review text flow and a permission dialog, casting host and arg to the
 * types each mode expects. Mode 0 opens the text editor with the current review text, mode 1
 * returns the edited text and closes the editor, and other modes run the dialog's action and then
 * dismiss it.
 */
package app.listeners

import android.app.Activity
import android.content.Intent
import android.view.View
import bindings.PushListBinding
import kr.co.zenlator.m.ReviewActivity
import kr.co.zenlator.m.ReviewTextActivity
import androidx.appcompat.app.AlertDialog as Dialog2
import binding.ReviewBinding

class ReviewClickListener(val host: Any, val mode: Int, val arg: Any): View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                (host as ReviewActivity).apply {
                    val activity = this
                    (arg as ReviewBinding).apply {
                        val intent = Intent(activity, ReviewTextActivity::class.java).apply {
                            // The key extra_review_text is shared with mode 1 and with
                            // MediaResultCallback, which reads the edited text back.
                            putExtra("extra_review_text", reviewText.text)
                        }

                        pickSecondImageLauncher.launch(intent)
                    }
                }
            }
            1 -> {
                (host as ReviewTextActivity).apply {
                    (arg as PushListBinding).apply {
                        val resultIntent = Intent()
                        resultIntent.putExtra("extra_review_text", pushListEtv.getText().toString())
                        // RESULT_OK is required, since MediaResultCallback ignores any other
                        // result code.
                        setResult(Activity.RESULT_OK, resultIntent)
                        finish()
                    }
                }
            }
            else -> {
                (arg as Dialog2).run {
                    (host as PermissionDialogLambda).invoke()
                    dismiss()
                }
            }
        }
    }
}
