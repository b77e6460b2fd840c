/*
 * Deletes the cache directory tree and always returns true, whatever deleteRecursively reports.
 */
package app.listeners

import kr.co.zenlator.m.SettingActivity

fun cacheClearCoroutine(context: SettingActivity): Boolean {
    val cacheDir = context.cacheDir
    cacheDir.deleteRecursively()
    return true
}
