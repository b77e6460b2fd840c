package app.listeners

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.webkit.URLUtil
import kr.co.zenlator.m.App
import app.device.AppUtils

/**
 * 환경설정 대응
 */
object ServerConfig {
    /** 환경별 서버 URL */
    val serverUrls = mapOf(
        "test" to "https://pmobile.store.example",
        "dev" to "https://dmobile.store.example",
        "stage" to "https://smobile.store.example",
        "prd" to "https://mobile.store.example",
    )

    /**
     * serverUrls always contains "prd", so this is non-null here and toString() below never yields
     * "null".
     */
    val prdBaseUrl: String? = serverUrls["prd"]

    /** App's name for [serverUrls]. */
    val servers get() = serverUrls

    /** 기본 서버 URL */
    @Suppress("ktlint:standard:property-naming")
    var BASE_URL: String = "$prdBaseUrl/"

    /** ApiManager's name for [BASE_URL]. */
    val baseUrl: String get() = BASE_URL

    /** 웹 서버 URL */
    var webBaseUrl: String = prdBaseUrl.toString()

    /** API 서버 URL */
    var apiBaseUrl: String = prdBaseUrl.toString()

    /** 메인 URL (webBaseUrl 기준) */
    val mainUrl: String get() = "$webBaseUrl/main/initMain.action"

    /** 기본 서버 (pref_server 가 없을 때, IntroActivity) */
    val defaultServer: String = prdBaseUrl.toString()

    fun prefs(): SharedPreferences =
        App.instance.applicationContext.getSharedPreferences("galleriapref", Context.MODE_PRIVATE)

    /**
     * A missing key reads as an empty string, never null.
     */
    var chkKey: String get() = prefs().getString("chkKey", "") ?: ""
        set(value) = prefs().edit().putString("chkKey", value).apply()
    var mbrNo: String get() = prefs().getString("mbrNo", "") ?: ""
        set(value) = prefs().edit().putString("mbrNo", value).apply()

    /** 자동 로그인 여부 (pref is_auto_login, 기본 false) */
    val autoLogin: Boolean get() = prefs().getBoolean("is_auto_login", false)

    fun setAutoLogin(value: Boolean) = prefs().edit().putBoolean("is_auto_login", value).apply()

    @JvmStatic
    fun getPrefs(): SharedPreferences = prefs()

    /**
     * A link that another app hands in to be loaded: a path, or a web URL on [webBaseUrl]'s host.
     * Script, other-scheme and foreign links give null, so they are not loaded.
     */
    @JvmStatic
    fun ownLink(link: String?): String? = link?.takeIf {
        if (URLUtil.isNetworkUrl(it)) Uri.parse(it).host.equals(Uri.parse(webBaseUrl).host, true) else Uri.parse(it).scheme == null
    }

    fun preferences(): SharedPreferences = prefs()

    /** 카카오 광고 추적 ID */
    const val kakaoTrackId = "<KAKAO_TRACK_ID>"

    /** WebView User-Agent 접미사 */
    val userAgentSuffix = "STORE_MOBILE_ANDROID&scheme=storeapphost://&ver=${AppUtils.getAppVersionName()}"

    val webViewType = OpenMode.NewWebView

    const val constantId = "<APP_ID>"
}
