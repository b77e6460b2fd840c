package app.dispatch

import android.content.Context
import callbacks.Failure
import callbacks.Reply
import com.android.volley.VolleyError
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender
import com.google.firebase.messaging.FcmBroadcastProcessor
import com.google.firebase.messaging.reporting.MessagingClientEventExtension
import com.google.firebase.platforminfo.LibraryVersionComponent
import com.tms.sdk.api.APIManager
import common.Json
import common.Levels
import common.Log
import converters.ValueConverter
import holders.LogHolder
import kr.co.zenlator.m.LandingActivity
import kr.co.zenlator.m.api.toSingle
import listeners.ResponseMapper
import logging.Level
import loggers.Logger
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONObject
import settings.Defaults
import streams.ApiCall
import streams.ApiConverter
import streams.SingleSource
import tasks.Chain
import tasks.Task
import transforms.Converter
import java.util.Date
import java.util.Objects

/**
 * Each interface method branches on id. Any id without its own case takes the else branch.
 */
class Dispatcher(
    // selects which behaviour each callback of this instance has
    @JvmField val id: Int
) :
    Failure,
    ResponseMapper,
    Converter,
    LibraryVersionComponent.VersionExtractor<Any?>,
    Reply,
    Chain,
    ApiConverter,
    HttpLoggingInterceptor.Logger,
    ValueConverter,
    APIManager.APICallback {

    /**
     * Ids 0 to 4 match no explicit case, so these shared instances take the else branch of every
     * method.
     */
    companion object {
        @JvmField val ZERO = Dispatcher(0)
        @JvmField val ONE = Dispatcher(1)
        @JvmField val TWO = Dispatcher(2)
        @JvmField val THREE = Dispatcher(3)
        @JvmField val FOUR = Dispatcher(4)
    }

    override fun onFailure(exception: Exception?) {}

    /**
     * Other ids expect a MessagingClientEventExtension, so any other argument type throws
     * ClassCastException.
     */
    override fun apply(obj: Any?): Any? {
        return when (id) {
            14 -> DataTransportCrashlyticsReportSender.a(obj as CrashlyticsReport?)
            else -> (obj as MessagingClientEventExtension).toByteArray()
        }
    }

    override fun convert(call: ApiCall): SingleSource? {
        return toSingle(call)
    }

    /**
     * The argument must be a Context or null.
     */
    override fun extract(obj: Any?): String? {
        val ctx = obj as Context?
        return when (id) {
            10 -> FirebaseCommonRegistrar.c(ctx)
            11 -> FirebaseCommonRegistrar.b(ctx)
            12 -> FirebaseCommonRegistrar.d(ctx)
            else -> FirebaseCommonRegistrar.a(ctx)
        }
    }

    override fun log(message: String) {
        val level: Level = Levels.current
        // Every message is logged at error level.
        Log.e(message)
    }

    override fun convertValue(value: Any?): Any? {
        val v: Any? = value
        // Any id other than 20, 21 or 22 JSON-encodes the value whatever its type.
        return when (id) {
            20 -> {
                val e = v as Enum<*>
                val json = Json.encode(e)
                // drop the surrounding quotes of the encoded enum
                json.substring(1, json.length - 1)
            }
            21 -> {
                // Epoch seconds, truncated rather than rounded: 1234567 ms becomes "1234".
                val d = v as Date
                (d.getTime() / 1000).toString()
            }
            22 -> Log.mapToString(v as MutableMap<*, *>)
            else -> Json.encode(v)
        }
    }

    override fun response(name: String?, json: JSONObject?) {
        // Only id 24 logs. Every other id ignores the response.
        when (id) {
            24 -> {
                val logger: Logger = LogHolder.logger
                Objects.toString(json)
                Logger.d(*arrayOfNulls<Any>(0))
            }
            else -> {
                // default ignore
                LandingActivity.defaultValue
            }
        }
    }

    override fun onErrorResponse(error: VolleyError?) {
        Defaults.value
    }

    override fun then(task: Task?): Any? {
        return when (id) {
            15 -> FcmBroadcastProcessor.d(task)
            else -> FcmBroadcastProcessor.c(task)
        }
    }
}
