// Stand-in for the Kakao SDK's user client (com.kakao.sdk:v2-user, not served here): KakaoTalk
// login. There is no KakaoTalk or Kakao account server: login is available when the KakaoTalk app
// is installed, and it answers, later on the main thread, with a new access token.
package com.kakao.sdk.user

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.kakao.sdk.auth.model.OAuthToken
import java.util.UUID

class UserApiClient {
    fun isKakaoTalkLoginAvailable(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(KAKAO_TALK, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun loginWithKakaoTalk(context: Context, callback: (token: OAuthToken?, error: Throwable?) -> Any) {
        val token = OAuthToken(accessToken = UUID.randomUUID().toString().replace("-", ""))
        Handler(Looper.getMainLooper()).post { callback(token, null) }
    }

    companion object {
        const val KAKAO_TALK = "com.kakao.talk"
        val instance by lazy { UserApiClient() }
    }
}
