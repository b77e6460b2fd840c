package app.listeners

import android.webkit.CookieManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.zenlator.m.App

internal suspend fun appIdCookieTask(app: App) {
    // loadAppId runs on the IO dispatcher, and the cookie is written only after it returns.
    val deferredId = withContext(Dispatchers.IO) { loadAppId(app) }
    val cookieManager = CookieManager.getInstance()
    cookieManager.setCookie(ServerConfig.webBaseUrl, "HWG_APPID=$deferredId")
    // Writes the cookie to storage now, so it survives if the process ends before the next
    // automatic sync.
    cookieManager.flush()
}

/** The advertising id, or null where Play services can't give one: [AdvertisingIdLoader] looks it up (it blocks: call it off the main thread). */
private fun CoroutineScope.loadAppId(app: App): String? = AdvertisingIdLoader(app, null).invoke(this, null) as String?
