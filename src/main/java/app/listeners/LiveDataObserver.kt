/*
 * Provides one-shot LiveData observers for the main and intro screens, with kind choosing the
 * watched flag and the action. Each branch acts only when its LiveData currently holds true, and
 * it removes itself first so that it fires once. Kind 0 reveals the WebView and starts the
 * push-permission flow. Kind 1 reports the push state to the web page. Any other kind moves from
 * the intro screen to MainActivity.
 */
package app.listeners

import androidx.appcompat.app.AlertDialog.Builder as AlertBuilder
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.review.IntroViewModel
import app.review.MainViewModel
import androidx.core.content.ContextCompat
import kr.co.zenlator.m.IntroActivity
import kr.co.zenlator.m.MainActivity
import kr.co.zenlator.m.R
import app.log.Logger
import androidx.core.app.NotificationManagerCompat
import app.listeners.BaseActivity
import app.device.DialogConfirmListener as DialogClickListener

class LiveDataObserver(
    private val owner: ViewModel,
    private val target: BaseActivity,
    private val kind: Int
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            KIND_MAIN_DEFAULT -> {
                // KIND: MAIN_DEFAULT
                value as Boolean
                // The cast above throws if the emission is null or not a Boolean; the check below
                // reads the LiveData's current value, not the cast result.
                val viewModel = owner as MainViewModel
                val prevValue = viewModel.webViewReady
                if (prevValue.value == true) {
                    // Removing the observer before the UI work keeps later true emissions from
                    // repeating the reveal and the dialog.
                    prevValue.removeObserver(this)
                    (target as MainActivity).apply {
                        // 오버레이 제거, WebView 전환
                        val webView = binding.webView
                        webView.visibility = View.VISIBLE
                        binding.splashContainer.visibility = View.GONE
                        binding.progressContainer.visibility = View.GONE
                        binding.logoContainer.visibility = View.GONE
                        isSplashVisible = false
                        // Asks for window insets to be dispatched again now that the WebView, not
                        // the splash, is visible.
                        binding.root.requestApplyInsets()
                        // 알림허용 버튼
                        if (ServerConfig.prefs().getBoolean("grant_dialog", false)) {
                            // grant_dialog becomes true once PermissionDialogLambda kind 2 has run
                            // from the custom dialog's button, so later launches take this branch
                            // and skip both the system request and the dialog.
                            handlePushPermissionResult(true)
                        } else {
                            // API 33 and up need the runtime POST_NOTIFICATIONS grant; below that
                            // no request is made, and handlePushPermissionResult gets false, just
                            // as it does for an existing grant.
                            if (Build.VERSION.SDK_INT >= 33) {
                                val permission = "android.permission.POST_NOTIFICATIONS"
                                // 0 is PackageManager.PERMISSION_GRANTED, so an existing grant
                                // skips the system prompt.
                                if (ContextCompat.checkSelfPermission(
                                        this,
                                        permission
                                    ) == 0
                                ) {
                                    handlePushPermissionResult(false)
                                } else {
                                    permissionLauncher.launch(arrayOf(permission))
                                }
                            } else {
                                handlePushPermissionResult(false)
                            }
                            val permissionDialogLambda = PermissionDialogLambda(this, 2)
                            // On this first-run path the custom dialog is built whatever the
                            // permission outcome, right after any system request has been
                            // launched.
                            if (!isFinishing) {
                                val inflate =
                                    layoutInflater.inflate(
                                        R.layout.dialog_push_permission,
                                        null,
                                        false
                                    )
                                val view = inflate.findViewById<TextView?>(R.id.dialog_btn_yes)
                                if (view == null) {
                                    // The yes button is required: a layout without dialog_btn_yes
                                    // fails here, with its resource name in the message.
                                    val missingId = inflate.resources.getResourceName(R.id.dialog_btn_yes)
                                    throw NullPointerException("Missing required view with ID: $missingId")
                                }
                                // The layout root must be a LinearLayout, or this cast throws
                                // ClassCastException.
                                inflate as LinearLayout
                                val builder = AlertBuilder(this)
                                builder.setView(inflate)
                                // Not cancelable, so back and outside taps leave it open; the yes
                                // button is the only control given a listener here.
                                builder.setCancelable(false)
                                // create the alert dialog
                                val c2 = builder.create()

                                // set click listener
                                view.setOnClickListener(
                                    DialogClickListener(
                                        permissionDialogLambda,
                                        2,
                                        c2
                                    )
                                )
                                // show dialog
                                c2.show()
                            }
                        }
                    }
                }
            }
            KIND_MAIN_PUSH_CHECK -> {
                // KIND: MAIN_PUSH_CHECK
                value as Boolean
                // viewModel emit 이벤트(뷰모델 값 셋될 시 호출)
                val viewModel = owner as MainViewModel
                val prevValue = viewModel.pushCheckReady
                if (prevValue.value == true) {
                    prevValue.removeObserver(this)
                    Logger.debug()
                    // 알림이 허용되어 있고 자동 로그인 상태이면 웹에 push 상태를 전달
                    val mActivity = target as MainActivity
                    val n2 = NotificationManagerCompat.from(mActivity)
                    // The script runs only when app notifications are enabled and the stored
                    // auto-login flag is true; otherwise nothing is sent.
                    if (n2.areNotificationsEnabled() && ServerConfig.prefs().getBoolean(
                            "is_auto_login",
                            false
                        )
                    ) {
                        val binding1 = mActivity.binding
                        // mktPushValue is inserted in its string form without quotes, so a value
                        // of true yields mktPushCheck(true).
                        val js = "mktPushCheck(${mActivity.mktPushValue})"
                        binding1.webView.evaluateJavascript(
                            js,
                            WebValueCallback(1)
                        )
                    }
                }
            }
            else -> {
                // KIND: INTRO_LANDING
                value as Boolean
                // Every kind other than 0 and 1 lands here, and owner must then be an
                // IntroViewModel and target an IntroActivity.
                val viewModel = owner as IntroViewModel
                val prevValue = viewModel.moveToMain
                Logger.debug()
                // viewmodel emit 이벤트(뷰모델 값 셋될 시 호출)
                if (prevValue.value == true) {
                    prevValue.removeObserver(this)
                    (target as IntroActivity).apply {
                        val mainIntent = Intent(this, MainActivity::class.java)
                        val launchIntent = intent
                        if (launchIntent != null && launchIntent.getBooleanExtra("extra_is_landing", false)) {
                            mainIntent.putExtra("extra_is_landing", true)
                            // The link passes through ServerConfig.ownLink again, so a link that
                            // it refuses arrives as a null extra.
                            mainIntent.putExtra("extra_link", ServerConfig.ownLink(launchIntent.getStringExtra("extra_link")))
                        }
                        // SINGLE_TOP with CLEAR_TOP reuses a MainActivity already in the task
                        // instead of adding a second one.
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(mainIntent)
                        finish()
                    }
                }
            }
        }
    }

    companion object {
        const val KIND_MAIN_DEFAULT = 0
        const val KIND_MAIN_PUSH_CHECK = 1
        const val KIND_INTRO_LANDING = 2
    }
}
