package app.device

import app.ui.callbacks.LambdaDispatcher
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import kr.co.zenlator.m.MainActivity

/**
 * Posted by MainActivity.initPush after TMS is set up: asks Firebase Messaging for this device's
 * FCM token and hands it to [DeviceSetup] (TMS token, device cert, then the push config, whose
 * marketing state goes back to the screen through LambdaDispatcher kind 5). Where Firebase is not
 * set up, the task fails and DeviceSetup goes on without it; the token that FCM handed to
 * MyFCMService.onNewToken is then the one TMS keeps.
 */
class TokenRunnable(
    private val activity: MainActivity,
    private val fromSetting: Boolean,
) : Runnable {
    override fun run() {
        val task: Task<String> =
            if (FirebaseApp.getApps(activity).isNotEmpty()) {
                FirebaseMessaging.getInstance().token
            } else {
                Tasks.forException(IllegalStateException("FirebaseApp is not initialized"))
            }
        task.addOnCompleteListener(DeviceSetup(activity, fromSetting, LambdaDispatcher(5, activity)))
    }
}
