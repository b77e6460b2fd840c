/*
 * Routes taps on the settings screen by the action code given at construction. Codes 0 and 4 ask
 * for confirmation before running SettingActionLambda 2 or 1. Code 1 closes the screen, 2 opens
 * the store page and 3 requests open-source info. Code 5 calls returnToMain(false), and any other
 * code calls returnToMain(true).
 */
package app.listeners

import android.view.View
import kr.co.zenlator.m.SettingActivity
import kr.co.zenlator.m.api.requestOpenSourceInfo
import app.backend.TaskDispatcher as ResponseConsumer
import app.ui.callbacks.LambdaDispatcher as ResponseHandler
import app.device.AppUtils
import app.util.DialogUtils
import app.listeners.SettingActionLambda as SettingConfirmAction

class SettingClickListener(val activity: SettingActivity, val action: Int) : View.OnClickListener {

  override fun onClick(v: View) {
    val b = activity
    when (action) {
      0 -> {
        val activity = activity
        DialogUtils.showConfirm(activity, "앱데이터 및 로그인 정보가 삭제 후 앱이 종료됩니다. 초기화하시겠습니까?",
          posCallback = SettingConfirmAction(activity, 2), dismissOutside = true)
      }
      1 -> {
        b.finish()
      }
      2 -> {
        AppUtils.openPlayStore(b)
      }
      3 -> {
        val viewModel = b.viewModel
        // The response goes through TaskDispatcher 28 wrapping LambdaDispatcher 9. The
        // subscription joins the view model's composite disposable, so it is disposed together
        // with the view model's other work.
        val disposable = requestOpenSourceInfo("10").subscribe(ResponseConsumer(28, ResponseHandler(9, viewModel)))
        viewModel.compositeDisposable.add(disposable)
      }
      4 -> {
        val activity = activity
        DialogUtils.showConfirm(activity, "임시 저장된 캐시 데이터를\n삭제 하시겠습니까?",
          posCallback = SettingConfirmAction(activity, 1), dismissOutside = true)
      }
      5 -> {
        b.returnToMain(false)
      }
      else -> {
        b.returnToMain(true)
      }
    }
  }
}
