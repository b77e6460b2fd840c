/*
 * Wipes the settings activity's stored state: it clears one named preferences file, deletes the
 * files, cache, external cache and code cache directories, removes the WebView databases and data
 * folder, then clears cookies and web storage.
 */
package app.listeners

import android.content.Context
import android.content.SharedPreferences
import android.webkit.CookieManager
import android.webkit.WebStorage
import java.io.File
import kr.co.zenlator.m.SettingActivity

suspend fun SettingActivity.clearAppData(): Boolean {
  val context: Context = this
  try {
    val prefs: SharedPreferences = context.getSharedPreferences("galleriapref", 0)
    val edit = prefs.edit()
    edit.clear()
    // commit writes synchronously, so the cleared preferences are on disk before resetApp kills
    // the process.
    edit.commit()
    val cacheDir: File = context.getFilesDir()
    cacheDir.deleteRecursively()
    val cacheDir2: File = context.getCacheDir()
    cacheDir2.deleteRecursively()
    val externalCacheDir: File? = context.getExternalCacheDir()
    if (externalCacheDir != null) {
      externalCacheDir.deleteRecursively()
    }
    val codeCacheDir: File = context.getCodeCacheDir()
    codeCacheDir.deleteRecursively()
    context.deleteDatabase("webview.db")
    context.deleteDatabase("webviewCache.db")
    // The WebView data folder sits beside the files directory, in its parent.
    File(context.getFilesDir().parentFile, "app_webview").deleteRecursively()
    val cookieManager = CookieManager.getInstance()
    cookieManager.removeAllCookies(null)
    cookieManager.flush()
    val storage = WebStorage.getInstance()
    storage.deleteAllData()
  }
  catch (e: Exception) {
    e.printStackTrace()
  }
  // Also reached after a caught exception, so the result is true in every case.
  return true
}
