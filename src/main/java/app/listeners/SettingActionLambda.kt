/*
 * A () -> Unit whose kind picks the action: 0 finishes the settings screen, 1 launches the cache
 * refresh, and any other value launches resetApp, each launch on a new main-thread scope.
 */
package app.listeners

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.co.zenlator.m.SettingActivity

class SettingActionLambda(
    private val activity: SettingActivity,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> activity.finish()
            1 -> CoroutineScope(Dispatchers.Main).launch { settingRefreshCoroutine(activity) }
            else -> CoroutineScope(Dispatchers.Main).launch { activity.resetApp() }
        }
    }
}
