package app.util

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * The app's one dialog helper.
 * Each button closes its dialog, then runs its callback.
 */
object DialogUtils {

    /** A message with one button. */
    @JvmStatic
    fun showAlert(
        context: Context,
        message: String?,
        buttonText: String = "확인",
        onButtonClick: (() -> Unit)? = null,
        cancelable: Boolean = false,
    ): AlertDialog = AlertDialog.Builder(context)
        .setMessage(message)
        .setCancelable(cancelable)
        .setPositiveButton(buttonText) { _, _ -> onButtonClick?.invoke() }
        .show()

    /** A question with a positive and a negative button. */
    @JvmStatic
    fun showConfirm(
        context: Context,
        message: String?,
        positiveText: String = "확인",
        negativeText: String = "취소",
        posCallback: (() -> Unit)? = null,
        negCallback: (() -> Unit)? = null,
        dismissOutside: Boolean = false,
    ): AlertDialog = AlertDialog.Builder(context)
        .setMessage(message)
        .setCancelable(dismissOutside)
        .setPositiveButton(positiveText) { _, _ -> posCallback?.invoke() }
        .setNegativeButton(negativeText) { _, _ -> negCallback?.invoke() }
        .create()
        .apply {
            setCanceledOnTouchOutside(dismissOutside)
            show()
        }

    /** The review screen's one-button alert; [buttons] runs after OK. */
    @JvmStatic
    fun show(context: Context, content: String?, buttons: (() -> Unit)? = null): AlertDialog =
        showAlert(context, content, onButtonClick = buttons)

    /** A one-button message; [callback] runs after OK. */
    @JvmStatic
    fun showMessage(context: Context, message: String?, callback: (() -> Unit)? = null): AlertDialog =
        showAlert(context, message, onButtonClick = callback)

    /** A one-button message that only closes. */
    @JvmStatic
    fun showAlertDialog(context: Context, message: String?): AlertDialog = showAlert(context, message)

    /** The main screen's push consent: all pushes, or information pushes only. */
    @JvmStatic
    fun showPushAgreeDialog(context: Context, onAgreeAll: () -> Any?, onInfoOnly: () -> Any?): AlertDialog =
        showConfirm(
            context,
            "쇼핑 혜택과 이벤트 등 광고성 알림도 받으시겠습니까?\n주문·배송 등 정보성 알림은 모두 받으실 수 있습니다.",
            positiveText = "모두 받기",
            negativeText = "정보성만 받기",
            posCallback = { onAgreeAll() },
            negCallback = { onInfoOnly() },
        )

    /** The result of a push consent, with its date, e.g. "광고성, 정보성 알림 수신에 동의하셨습니다." */
    @JvmStatic
    fun showPushAgreeResult(context: Context, names: String, agreed: Boolean): AlertDialog {
        val date = java.text.SimpleDateFormat("yyyy.MM.dd", java.util.Locale.KOREA).format(java.util.Date())
        val result = if (agreed) "수신에 동의하셨습니다." else "수신을 거부하셨습니다."
        return showAlert(context, "$names 알림 $result\n($date)")
    }

    /** The settings' consent result (the same notice). */
    @JvmStatic
    fun showConsentResult(context: Context, name: String, enabled: Boolean): AlertDialog =
        showPushAgreeResult(context, name, enabled)

    /** The settings' failure alert; [cancel] runs after OK. */
    @JvmStatic
    fun showAlert(context: Context, content: String?, cancel: (() -> Unit)?): AlertDialog =
        showAlert(context, content, onButtonClick = cancel)

    /** The page's mktpush off with isAlert: agree to the marketing push after all, or close. */
    @JvmStatic
    fun showConfirm(context: Context, posCallback: () -> Unit, negCallback: () -> Unit): AlertDialog =
        showConfirm(
            context,
            context.getString(kr.co.zenlator.m.R.string.mkt_push_confirm),
            positiveText = "동의",
            negativeText = "닫기",
            posCallback = posCallback,
            negCallback = negCallback,
        )

    /** The bridge's consent result (OptInAction): the same notice as [showPushAgreeResult]. */
    @JvmStatic
    fun showMessage(context: Context, names: String, enabled: Boolean): AlertDialog =
        showPushAgreeResult(context, names, enabled)
}
