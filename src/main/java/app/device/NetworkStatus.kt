package app.device

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/**
 * Whether the device lets this app show notifications (the settings screen's "기기의 알림 설정"
 * row).
 */
class NetworkStatus(private val context: Context) {
    fun isOnline(): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun isConnected(): Boolean = isOnline()
}
