/*
 * Bridges messages posted from page JavaScript to native actions: each message is a JSON envelope
 * with a group, a function and free-form args, and postMessage picks a branch by the lowercased
 * group and then the function. The args are turned back into JSON and parsed again into the typed
 * class for that group, so each branch reads its own fields. Every action runs only when the host
 * is a MainActivity; other hosts and unknown group or function names are ignored. Login stores the
 * member number, check key and auto-login flag in ServerConfig before the native login and
 * login-info requests read them back.
 */
package app.download2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import app.analytics.ProfileTask
import app.analytics.ServiceHolder
import app.auth.CallbackLambda
import app.backend.TaskDispatcher
import app.device.AppUtils
import kr.co.zenlator.m.App
import kr.co.zenlator.m.MainActivity
import app.listeners.MainWebCallbacks
import app.listeners.ServerConfig
import app.listeners.WebTaskRunnable
import app.dispatch.Dispatcher
import com.google.gson.Gson
import com.kakao.sdk.template.model.Button
import com.kakao.sdk.template.model.Content
import com.kakao.sdk.template.model.FeedTemplate
import com.kakao.sdk.template.model.Link
import com.tms.sdk.api.request.GetConfig
import com.tms.sdk.api.request.Login
import com.tms.sdk.api.request.Logout
import config.ConfigCallback
import kotlin.jvm.internal.Ref
import kr.co.zenlator.m.PushListActivity
import kr.co.zenlator.m.SettingActivity
import kr.co.zenlator.m.api.requestLoginInfo
import kr.co.zenlator.m.data.WebInterfaceData
import app.ui.callbacks.LambdaDispatcher
import app.log.Logger
import app.observer.ObserverAdapter
import share.KakaoLinkHolder
import share.KakaoShareCallback
import tasks.DeliveryTask
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import web.WebViewHost as WebInterfaceHost

/**
 * Holds no state of its own besides the nullable host, so each postMessage call is handled
 * independently of earlier ones.
 */
class WebInterface(val host: WebInterfaceHost?) {

    /**
     * As a JavascriptInterface method it is called by the WebView on its JavaScript bridge thread,
     * not the main thread, which is why UI-bound work below is posted with runOnUiThread.
     */
    @JavascriptInterface
    fun postMessage(data: String) {
        Logger.d()

        // A message that cannot be parsed into the envelope ends here with no reply to the page.
        val webData = AppUtils.fromJson(WebInterfaceData::class.java, data)
        if (webData == null) return

        // Lowercasing makes group and function matching case-insensitive, so "Login"/"ENDED" reach
        // the same branch; a missing group or function becomes an empty string, which matches no
        // branch.
        val group = webData.group?.lowercase() ?: ""
        val function = webData.function?.lowercase() ?: ""
        // The args value is serialized back to a JSON string so each group can parse it into its
        // own WebInterfaceData subtype below.
        val argsJson = Gson().toJson(webData.args ?: "")

        when (group) {
            "login" -> {
                val loginData = AppUtils.fromJson(WebInterfaceData.Login::class.java, argsJson)
                if (loginData != null) {
                    when (function) {
                        "ended" -> {
                            if (host is MainActivity) {
                                // Web has completed login, perform native login
                                val mbrNo = loginData.seqNo

                                val chkKey = loginData.chkKey
                                val autoLogin = loginData.isAutoLogin

                                Logger.d()
                                // These ServerConfig writes must come before the Login request and
                                // requestLoginInfo, because both read mbrNo and chkKey back from
                                // ServerConfig.
                                ServerConfig.mbrNo = mbrNo
                                ServerConfig.chkKey = chkKey ?: ""
                                // Only "Y" in any case turns auto-login on; "N", any other value
                                // or a missing flag all turn it off.
                                ServerConfig.setAutoLogin(autoLogin?.equals("Y", ignoreCase = true) ?: false)

                                // The native login name is the Base64-decoded member number, and
                                // the same decoded value is handed to the profile task below.
                                val username = AppUtils.decodeBase64Value(ServerConfig.mbrNo)
                                Logger.d()
                                Login(host).request(username, MainWebCallbacks(host))
                                val eventLogger = ServiceHolder.instance
                                // The profile task runs on the event logger's executor, so it does
                                // not hold up the bridge thread.
                                eventLogger.executor.execute(ProfileTask(eventLogger, username, 2))
                                host.runOnUiThread(WebTaskRunnable(host, 3))

                                // Request login info and hand the result to the view model
                                val viewModel = host.viewModel
                                val loginInfoCall = requestLoginInfo(ServerConfig.mbrNo, ServerConfig.chkKey)
                                val observer = ObserverAdapter(TaskDispatcher(17, LambdaDispatcher(7, viewModel)))
                                loginInfoCall.subscribe(observer)
                                // Adding the observer to the view model's disposables ties the
                                // subscription to the view model, so it is disposed along with it.
                                viewModel.disposables.add(observer)
                            }
                        }
                        "logout" -> {
                            if (host is MainActivity) {
                                // Web-initiated logout, perform native logout
                                Logger.d()
                                // Auto-login is turned off before anything else, so a logout from
                                // the web also stops the next automatic login.
                                ServerConfig.setAutoLogin(false)

                                // Clear the held reference before logging out
                                App.instance.cache.loginInfo = null

                                Logout(host).request(Dispatcher(24))
                            }
                        }
                        "sns" -> {
                            // Only a "kakao" type starts anything; other SNS types are ignored.
                            if (host is MainActivity && loginData.type == "kakao") {
                                // Web requests KakaoTalk login
                                host.runOnUiThread(WebTaskRunnable(host, 0))
                            }
                        }
                    }
                }
            }

            "native" -> {
                val nativeData = AppUtils.fromJson(WebInterfaceData.Native::class.java, argsJson)
                // Only the "call" function is handled; "alarm" opens the push list screen,
                // "setting" opens settings, and other types do nothing.
                if (nativeData != null && function == "call") {
                    if (host is MainActivity) {
                        when (nativeData.type) {
                            "alarm" -> host.startActivity(Intent(host, PushListActivity::class.java))
                            "setting" -> host.startActivity(Intent(host, SettingActivity::class.java))
                        }
                    }
                }
            }

            "link" -> {
                val linkData = AppUtils.fromJson(WebInterfaceData.Link::class.java, argsJson)
                if (linkData != null) {
                    when (function) {
                        "outlink" -> {
                            if (host is MainActivity) {
                                val url = linkData.url
                                if (!url.isNullOrEmpty()) {
                                    try {
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        var finalUrl = ""
                                        val urlData = linkData.url
                                        if (!urlData.isNullOrBlank())
                                        {
                                            if (URLUtil.isNetworkUrl(urlData))
                                            {
                                                // 풀 URL (http:// 또는 https://)이면 그대로 사용
                                                finalUrl = urlData
                                            }
                                            else
                                            {
                                                // "/" 또는 "/info/" 로 시작하면 앞에만 붙이기
                                                finalUrl = if (urlData.startsWith("/"))
                                                    ServerConfig.webBaseUrl + urlData
                                                else
                                                    ServerConfig.webBaseUrl + "/" + urlData
                                            }
                                        }

                                        // Any exception from parsing or from having no activity to
                                        // open the URL is caught and dropped, so the page gets no
                                        // signal of failure.
                                        intent.setData(Uri.parse(finalUrl))
                                        host.startActivity(intent)
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                        }
                        "share" -> {
                            if (host is MainActivity) {
                                when (linkData.type) {
                                    "kakao" -> {
                                        // Fails fast when the Kakao helper has not been set up
                                        host.kakaoHelper
                                        val title = linkData.title
                                        val imageUrl = linkData.imageUrl
                                        val desc = linkData.desc
                                        val originUrl = linkData.linkUrl
                                        var encodedUrl = ""
                                        try {
                                            encodedUrl = URLEncoder.encode(linkData.linkUrl, StandardCharsets.UTF_8.toString())
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }

                                        // The content link and the first button open the original
                                        // URL on both mobile and desktop web, while the second
                                        // button passes the encoded URL to the app under the
                                        // "link" key for Android and iOS.
                                        val template = FeedTemplate(
                                            content = Content(
                                                title = title,
                                                imageUrl = imageUrl,
                                                link = Link(
                                                    mobileWebUrl = originUrl,
                                                    webUrl = originUrl
                                                ),
                                                desc = desc
                                            ),
                                            buttons = listOf(
                                                Button("웹으로 보기", Link(originUrl, originUrl)),
                                                Button("앱으로 보기", Link(
                                                    androidExecutionParams = mapOf("link" to encodedUrl),
                                                    iosExecutionParams = mapOf("link" to encodedUrl)
                                                ))
                                            )
                                        )

                                        // Check if KakaoTalk is installed
                                        KakaoLinkHolder.instance.let { holder ->
                                            val canOpenKakaoLink = holder.intentClient.resolver.resolveActivity(
                                                host,
                                                Intent(Intent.ACTION_VIEW, Uri.Builder().scheme("kakaolink").authority("send").build())
                                            ) != null

                                            if (canOpenKakaoLink) {
                                                holder.service.send(template)
                                                    .subscribe(KakaoShareCallback(CallbackLambda(2, host), holder, host, null))
                                            } else {
                                                // Without KakaoTalk the share is only logged, and
                                                // nothing is reported back to the page.
                                                Logger.warn()
                                            }
                                        }
                                    }
                                    "etc" -> {
                                        // Android native share
                                        val shareIntent = Intent(Intent.ACTION_SEND)
                                        // Shares the link URL as plain text through the system
                                        // chooser, which gets a null title.
                                        shareIntent.setType("text/plain")
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, linkData.linkUrl)
                                        host.startActivity(Intent.createChooser(shareIntent, null))
                                    }
                                }
                            }
                        }
                        "copy" -> {
                            if (host is MainActivity) {
                                val clipboard = host.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
                                // The copied text is the link's url field, not linkUrl as used by
                                // the share branches.
                                val clip = ClipData.newPlainText("label", linkData.url)
                                clipboard.setPrimaryClip(clip)
                                host.runOnUiThread(WebTaskRunnable(host, 2))
                            }
                        }
                    }
                }
            }

            "request" -> {
                val requestWebData = AppUtils.fromJson(WebInterfaceData.Request::class.java, argsJson)
                if (requestWebData != null) {
                    when (function) {
                        "permission" -> {
                            // Web requests permission (camera, etc.)
                            if (host is MainActivity) {
                                // Only "camera" is handled; other permission types are ignored.
                                if (requestWebData.type == "camera") {
                                    host.runOnUiThread(WebTaskRunnable(host, 1))
                                }
                            }
                        }
                        "review" -> {
                            if (host is MainActivity) {
                                // The whole Request payload is handed to the task, so any fields
                                // it needs come from the page's args.
                                host.runOnUiThread(DeliveryTask(host, 4, requestWebData))
                            }
                        }
                    }
                }
            }

            "mktpush" -> {
                val notificationData = AppUtils.fromJson(WebInterfaceData.Notification::class.java, argsJson)
                if (notificationData != null) {
                    // The on/off state comes from the function name, not from the args: "on" sets
                    // it true and anything else, such as "off", sets it false.
                    notificationData.onOff = "on".equals(function, ignoreCase = true)
                    if (host is MainActivity) {
                        // Get current config first
                        val configRef = Ref.ObjectRef<Any?>()
                        // The current config is fetched first; ConfigCallback gets the empty ref,
                        // the requested notification state and the host to work with once the
                        // config arrives.
                        GetConfig(host).request(ConfigCallback(configRef, notificationData, host, 5))
                    }
                }
            }

        }
    }

}
