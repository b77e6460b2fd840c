/*
 * Clears the cache on the IO dispatcher, then returns to the caller's context to call
 * result(false).
 */
package app.listeners

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.zenlator.m.SettingActivity

suspend fun settingRefreshCoroutine(activity: SettingActivity) {
    val cacheClearFuture = withContext(Dispatchers.IO) { cacheClearCoroutine(activity) }
    // cacheClearCoroutine always returns true, so this call always runs.
    if (cacheClearFuture) activity.result(false)
}
