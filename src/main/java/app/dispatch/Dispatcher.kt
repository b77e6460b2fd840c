/*
 * Implements an APIManager callback whose reaction to each response is chosen by an integer id
 * fixed at construction. The companion holds shared instances for ids 0 to 4. Callers pick a
 * behaviour by handing over one of these instances, and response() then switches on id.
 */
package app.dispatch

import android.content.Context
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.messaging.FcmBroadcastProcessor
import com.google.firebase.messaging.reporting.MessagingClientEventExtension
import com.google.firebase.platforminfo.LibraryVersionComponent
import com.tms.sdk.api.APIManager
import app.log.LogHolder
import app.log.Logger
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import java.util.Date
import java.util.Objects

class Dispatcher(
    // selects which behaviour each callback of this instance has
    @JvmField val id: Int
) :
    APIManager.APICallback {

    companion object {
        @JvmField val ZERO = Dispatcher(0)
        @JvmField val ONE = Dispatcher(1)
        @JvmField val TWO = Dispatcher(2)
        @JvmField val THREE = Dispatcher(3)
        @JvmField val FOUR = Dispatcher(4)
    }

    override fun response(name: String?, json: JSONObject?) {
        when (id) {
            // With id 24, the JSON is turned into a string and Logger.d is called with an empty
            // argument array. Every other id ignores the response.
            24 -> {
                val logger: Logger = LogHolder.logger
                Objects.toString(json)
                Logger.d(*arrayOfNulls<Any>(0))
            }
            else -> {
                // default ignore
            }
        }
    }
}
