// Stand-in for the Kakao SDK's entry point (com.kakao.sdk:v2-common, not served here): init keeps
// the native app key that the Kakao login and share stand-ins work with.
package com.kakao.sdk.common

import android.content.Context

object KakaoSdk {
    lateinit var appKey: String
        private set

    @JvmStatic
    fun init(context: Context, appKey: String) {
        this.appKey = appKey
    }
}
