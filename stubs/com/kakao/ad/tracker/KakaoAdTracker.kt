// Stand-in for the Kakao ad tracker (com.kakao.ad:tracker, an ad service, not served here): init
// keeps the track id; nothing is sent anywhere.
package com.kakao.ad.tracker

import android.content.Context

object KakaoAdTracker {
    var trackId: String? = null
        private set

    val isInitialized: Boolean get() = trackId != null

    @JvmStatic
    fun init(context: Context, trackId: String) {
        this.trackId = trackId
    }
}
