// Stand-in for the Kakao SDK's process lifecycle observer (com.kakao.sdk:v2-user, not served here),
// which App registers by reflection: it keeps whether the app is in the foreground.
package com.kakao.sdk.user

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class AppLifecycleObserver : LifecycleEventObserver {
    var isForeground = false
        private set

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> isForeground = true
            Lifecycle.Event.ON_STOP -> isForeground = false
            else -> {}
        }
    }

    companion object {
        private val instance = AppLifecycleObserver()

        @JvmStatic
        fun getInstance(): AppLifecycleObserver = instance
    }
}
