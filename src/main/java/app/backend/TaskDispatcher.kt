package app.backend

import android.content.ClipData
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import callbacks.CursorCallbacks
import clientmetrics.DroppedEventsBuilder
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.encoders.EncodingException
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.sessions.EventGDTLogger
import com.google.firebase.sessions.SessionEvent
import com.kakao.sdk.auth.TalkAuthCodeActivity
import com.kakao.sdk.common.model.AuthError
import com.kakao.sdk.common.model.AuthErrorCause
import com.kakao.sdk.common.model.AuthErrorResponse
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import com.tms.sdk.api.APIManager
import com.tms.sdk.api.request.GetConfig
import com.tms.sdk.api.request.ReadMsg
import com.tms.sdk.bean.APIResult
import common.CommonUtils
import inputcontent.ContentInfoBuilderApi31
import inputcontent.InputContentInfoCompat
import inputimpl.InputContentInfoImpl
import json.JsonConverter
import kr.co.zenlator.m.IntroActivity
import kr.co.zenlator.m.MainActivity
import kr.co.zenlator.m.SettingActivity
import kr.co.zenlator.m.data.PushNewMsg
import listener.ValueListener
import logging.LogHolder
import metrics.DropReason
import metrics.DroppedEventsResult
import org.json.JSONObject
import persistence.SqliteEventStore
import priority.Priority
import responses.LogResponse
import runtime.TransportContext
import scheduling.Uploader
import scheduling.WorkInitializer
import synchronization.CriticalSection
import tasks.Continuation
import tasks.Task
import transport.Transformer
import ui.ActivityCallbacks
import app.listeners.BaseActivity
import util.JsonUtils
import viewcompat.ContentInfoBuilder
import viewcompat.ContentInfoBuilderImpl
import viewcompat.OnApplyWindowInsetsListener
import viewcompat.ViewCompat
import viewcompat.WindowInsetsCompat
import app.review.SettingViewModel
import widget.ContentReceiverView
import widget.MsgBinding
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.CountDownLatch
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * One object that stands for several callbacks; [kind] selects which one is run on [target].
 */
class TaskDispatcher(
    val kind: Int,
    val target: Any
) : CriticalSection<Any?>,
    Deferred.DeferredHandler<Any?>,
    Continuation<Any?, Any?>,
    Transformer<Any?, Any?>,
    ActivityResultCallback<Any?>,
    OnApplyWindowInsetsListener,
    GetConfig.Callback,
    ValueListener,
    ReadMsg.Callback,
    APIManager.APICallback {

    @Suppress("UNCHECKED_CAST")
    override fun onValue(value: Any?) {
        // Every kind runs the same call: target is invoked as a one-argument function with the
        // value. The kind does not change the behaviour here.
        when (kind) {
            17 -> (target as (Any?) -> Any?).invoke(value)
            18 -> (target as (Any?) -> Any?).invoke(value)
            19 -> (target as (Any?) -> Any?).invoke(value)
            20 -> (target as (Any?) -> Any?).invoke(value)
            22 -> (target as (Any?) -> Any?).invoke(value)
            23 -> (target as (Any?) -> Any?).invoke(value)
            24 -> (target as (Any?) -> Any?).invoke(value)
            25 -> (target as (Any?) -> Any?).invoke(value)
            26 -> (target as (Any?) -> Any?).invoke(value)
            else -> (target as (Any?) -> Any?).invoke(value)
        }
    }

    override fun apply(data: Any?): Any? {
        // This is the Transformer entry point. Target must be an EventGDTLogger and data a
        // SessionEvent, or the casts throw.
        return EventGDTLogger.a(target as EventGDTLogger, data as SessionEvent)
    }

    @Throws(IOException::class)
    fun sendRequest(data: Any?): HttpResponse {
        val request = data as HttpRequest
        val backend = target as CctTransportBackend
        val url = request.url
        val tag = CommonUtils.logTag("CctTransportBackend")
        if (Log.isLoggable(tag, 4)) {
            Log.i(tag, String.format("Making request to: %s", url))
        }
        val connection = request.url.openConnection() as HttpURLConnection
        connection.setConnectTimeout(30000)
        connection.setReadTimeout(backend.readTimeout)
        connection.setDoOutput(true)
        // With automatic following turned off, a redirect status reaches the branch at the end of
        // this method, and the Location header is handed back to the caller.
        connection.setInstanceFollowRedirects(false)
        connection.setRequestMethod("POST")
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = request.apiKey
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        // ConnectException and UnknownHostException are subclasses of IOException, so they must be
        // caught first. Connection failures become a 500 and write or encode failures become a
        // 400, so the caller gets a status code instead of an exception.
        try {
            // Closing the gzip stream writes its trailer before the response code is requested.
            // The body is compressed to match the Content-Encoding header set above.
            connection.getOutputStream().use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    backend.dataEncoder.encode(request.requestBody, BufferedWriter(OutputStreamWriter(stream)))
                }
            }
        } catch (e: ConnectException) {
            CommonUtils.logError("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return HttpResponse(500, null, 0L)
        } catch (e: UnknownHostException) {
            CommonUtils.logError("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return HttpResponse(500, null, 0L)
        } catch (e: EncodingException) {
            CommonUtils.logError("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return HttpResponse(400, null, 0L)
        } catch (e: IOException) {
            CommonUtils.logError("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return HttpResponse(400, null, 0L)
        }
        // This call is outside the try, so an IOException here propagates to the caller, as the
        // @Throws annotation declares.
        val responseCode = connection.getResponseCode()
        val statusTag = CommonUtils.logTag("CctTransportBackend")
        if (Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        CommonUtils.logDebug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        CommonUtils.logDebug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))
        // Only 301, 302 and 307 count as redirects. Any other status that is not 200 is returned
        // with no body read and a zero wait.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                return HttpResponse(responseCode, null, 0L)
            }
            connection.getInputStream().use { inputStream ->
                val stream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(inputStream)
                } else {
                    inputStream
                }
                stream.use {
                    // The server's requested wait before the next upload is returned as the third
                    // field. Every non-200 path returns 0 there.
                    val nextRequestMillis = LogResponse.parse(BufferedReader(InputStreamReader(it))).nextRequestWaitMillis
                    return HttpResponse(responseCode, null, nextRequestMillis)
                }
            }
        }
        // Redirect: hand back the new location
        val location = connection.getHeaderField("Location")
        return HttpResponse(responseCode, URL(location), 0L)
    }

    override fun execute(): Any? {
        when (kind) {
            1 -> {
                val sqliteEventStore = (target as Uploader).metricsStore as SqliteEventStore
                val db = sqliteEventStore.database()
                // Clearing the dropped-event counts and stamping the upload time share one
                // transaction, so either both take effect or neither does.
                db.beginTransaction()
                try {
                    // The clock value is a Long concatenated into the SQL, so it needs no quoting.
                    db.compileStatement("DELETE FROM log_event_dropped").execute()
                    db.compileStatement(
                        "UPDATE global_log_event_state SET last_metrics_upload_ms=" +
                            sqliteEventStore.clock.getTime()
                    ).execute()
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                return null
            }
            2 -> {
                val sqliteEventStore = target as SqliteEventStore
                // The builder starts with no window, no global metrics, an empty namespace and an
                // empty source list. The cursor callback fills these from the dropped-event rows.
                val droppedEventsBuilder = DroppedEventsBuilder()
                droppedEventsBuilder.window = null
                droppedEventsBuilder.logSourceMetrics = ArrayList()
                droppedEventsBuilder.globalMetrics = null
                droppedEventsBuilder.appNamespace = ""
                val hashMap = HashMap<Any?, Any?>()
                val db = sqliteEventStore.database()
                db.beginTransaction()
                val droppedEventsResult = try {
                    val result = SqliteEventStore.tryWithCursor(
                        db.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String>()
                        ),
                        CursorCallbacks(sqliteEventStore, hashMap, droppedEventsBuilder, 3)
                    ) as DroppedEventsResult
                    db.setTransactionSuccessful()
                    result
                } finally {
                    db.endTransaction()
                }
                // The result is read inside the transaction but returned after it has ended.
                return droppedEventsResult
            }
            3 -> {
                val sqliteEventStore = target as SqliteEventStore
                val cutoff = sqliteEventStore.clock.getTime() - sqliteEventStore.config.eventCleanUpAge
                val db = sqliteEventStore.database()
                db.beginTransaction()
                // Counting and recording the drops happens in the same transaction as the delete.
                // The same bound cutoff is used for both, so the recorded counts match the rows
                // removed. For example, with the clock at 1,000,000 and a clean-up age of 600,000,
                // rows with timestamp_ms below 400,000 are counted per transport and then deleted.
                val delete = try {
                    val strArr = arrayOf(cutoff.toString())
                    val rawQuery = db.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                        strArr
                    )
                    try {
                        while (rawQuery.moveToNext()) {
                            val count = rawQuery.getInt(0)
                            val transportName = rawQuery.getString(1)
                            sqliteEventStore.recordDropped(
                                count.toLong(),
                                DropReason.MESSAGE_TOO_OLD,
                                transportName
                            )
                        }
                    } finally {
                        rawQuery.close()
                    }
                    val deleted = db.delete("events", "timestamp_ms < ?", strArr)
                    db.setTransactionSuccessful()
                    deleted
                } finally {
                    db.endTransaction()
                }
                // Returns the number of deleted rows.
                return delete
            }
            else -> {
                val initializer = target as WorkInitializer
                val db = (initializer.eventStore as SqliteEventStore).database()
                db.beginTransaction()
                // Only contexts that still have at least one event are selected. DISTINCT keeps
                // each context to a single row even when it has several events.
                val transportContexts = try {
                    val cursor = db.rawQuery(
                        "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        arrayOf<String>()
                    )
                    val contexts = try {
                        val list = ArrayList<TransportContext>()
                        while (cursor.moveToNext()) {
                            val builder = TransportContext.builder()
                            builder.setBackendName(cursor.getString(1))
                            builder.priority = Priority.fromValue(cursor.getInt(2))
                            val str = cursor.getString(3)
                            // Extras are stored as Base64 text. A null column stays null rather
                            // than becoming an empty array.
                            builder.extras = if (str == null) null else Base64.decode(str, 0)
                            list.add(builder.build())
                        }
                        list
                    } finally {
                        cursor.close()
                    }
                    db.setTransactionSuccessful()
                    contexts
                } finally {
                    db.endTransaction()
                }
                // Scheduling runs after the transaction has ended, so the database is not held
                // while work is scheduled.
                for (transportContext in transportContexts) {
                    initializer.workScheduler.schedule(transportContext, 1, false)
                }
                return null
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(result: Any?) {
        when (kind) {
            12 -> {
                val activityResult = result as ActivityResult
                val talkAuthCodeActivity = target as TalkAuthCodeActivity
                val bundle = Bundle()
                val intent = activityResult.data
                if (intent != null) {
                    val resultCode = activityResult.resultCode
                    // 0 is RESULT_CANCELED and -1 is RESULT_OK. Any other code throws, and a
                    // missing data intent is treated as a cancel.
                    if (resultCode != 0) {
                        if (resultCode != -1) {
                            throw IllegalArgumentException()
                        }
                        val extras = intent.extras
                        if (extras == null) {
                            talkAuthCodeActivity.g(ClientError(ClientErrorCause.Unknown, "No result from KakaoTalk."))
                            return
                        }
                        val string = extras.getString(talkAuthCodeActivity.c)
                        val string2 = extras.getString(talkAuthCodeActivity.d)
                        // An explicit "access_denied" is reported as a cancel, not as an auth
                        // error.
                        if (string == "access_denied") {
                            talkAuthCodeActivity.g(ClientError(ClientErrorCause.Cancelled))
                            return
                        }
                        if (string != null) {
                            // An unrecognized error string falls back to AuthErrorCause.Unknown. A
                            // missing description is replaced with fixed text.
                            val cause = JsonConverter.fromJson(string, AuthErrorCause::class.java) as AuthErrorCause?
                            talkAuthCodeActivity.g(
                                AuthError(
                                    302,
                                    cause ?: AuthErrorCause.Unknown,
                                    AuthErrorResponse(string, string2 ?: "no error description")
                                )
                            )
                            return
                        }
                        // Success returns the redirect URL under "key.url" with code -1. The
                        // activity then finishes with no transition animation.
                        bundle.putParcelable("key.url", Uri.parse(extras.getString("com.kakao.sdk.talk.redirectUrl")))
                        talkAuthCodeActivity.resultReceiver.send(-1, bundle)
                        talkAuthCodeActivity.finish()
                        talkAuthCodeActivity.overridePendingTransition(0, 0)
                        return
                    }
                }
                talkAuthCodeActivity.g(ClientError(ClientErrorCause.Cancelled))
            }
            else -> {
                val resultMap = result as Map<String, Boolean>
                val mainActivity = target as MainActivity
                // Only the denied entries are kept. shouldShowRequestPermissionRationale separates
                // permissions that can still be asked for from those that cannot.
                val denied = resultMap.filter { !it.value }
                val deniedPermissions = ArrayList<String>(denied.size)
                for ((key, _) in denied) {
                    deniedPermissions.add(key)
                }
                if (deniedPermissions.isNotEmpty()) {
                    val grouped = deniedPermissions.groupBy { permission ->
                        if (mainActivity.shouldShowRequestPermissionRationale(permission)) {
                            "DENIED_ONCE"
                        } else {
                            "DENIED_AGAIN"
                        }
                    }
                    val deniedOnce = grouped["DENIED_ONCE"]
                    val deniedAgain = grouped["DENIED_AGAIN"]
                }
                // Push setup runs whatever permissions were granted or denied.
                mainActivity.initPush(false)
            }
        }
    }

    override fun handle(deferred: Provider<Any?>) {
        when (kind) {
            // Kind 6 goes to the native component proxy. Every other kind treats target as a
            // remote config listener.
            6 -> CrashlyticsNativeComponentDeferredProxy.b(target as CrashlyticsNativeComponentDeferredProxy, deferred)
            else -> RemoteConfigDeferredProxy.a(target as CrashlyticsRemoteConfigListener, deferred)
        }
    }

    override fun response(result: APIResult) {
        val binding = target as MsgBinding
        val logger = LogHolder.logger
        // Hiding the close button happens only on success.
        result.isSuccess()
        logger.d(*arrayOfNulls<Any>(0))
        if (result.isSuccess()) {
            val btnClose = binding.closeButton as ImageView
            btnClose.setVisibility(View.GONE)
        }
    }

    fun commitContent(inputContentInfo: InputContentInfoCompat, flags: Int, opts: Bundle?): Boolean {
        var extras = opts
        val sdkInt = Build.VERSION.SDK_INT
        var received = false
        // Permission is requested only on API 25+ and only when bit 1 of flags is set. If the
        // request fails, false is returned and nothing is delivered.
        if (sdkInt >= 25 && (flags and 1) != 0) {
            try {
                (inputContentInfo.impl as InputContentInfoImpl).requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return received
            }
            val parcelable = (inputContentInfo.impl as InputContentInfoImpl).getInputContentInfo() as Parcelable
            // The caller's bundle is copied rather than modified when the content info is added.
            extras = if (extras == null) {
                Bundle()
            } else {
                Bundle(extras)
            }
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable)
        }
        val description = (inputContentInfo.impl as InputContentInfoImpl).getDescription()
        val impl = inputContentInfo.impl as InputContentInfoImpl
        val clipData = ClipData(description, ClipData.Item(impl.getContentUri()))
        val builder: ContentInfoBuilder
        // API 31+ uses the platform-backed builder. Older versions fill the fallback builder's
        // fields directly with the same clip and source.
        if (sdkInt >= 31) {
            builder = ContentInfoBuilderApi31(clipData, 2)
        } else {
            val builderImpl = ContentInfoBuilderImpl()
            builder = builderImpl
            builderImpl.clip = clipData
            builderImpl.source = 2
        }
        builder.setLinkUri(impl.getLinkUri())
        builder.setExtras(extras)
        val payload = builder.build()
        // A null result is taken as all content having been received. Any leftover content makes
        // this return false.
        if (ViewCompat.performReceiveContent(target as ContentReceiverView, payload) == null) {
            received = true
        }
        return received
    }

    override fun then(task: Task<Any?>): Any? {
        return when (kind) {
            // Kind 8 continues through the reporting coordinator. Every other kind treats target
            // as a CountDownLatch.
            8 -> SessionReportingCoordinator.b(target as SessionReportingCoordinator, task)
            else -> Utils.b(target as CountDownLatch, task)
        }
    }

    /**
     * The view is padded by the selected insets. The same insets are returned unconsumed, so child
     * views still receive them.
     */
    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        when (kind) {
            13 -> {
                val activity = target as BaseActivity
                val insets = windowInsets.impl.getInsets(7)
                view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
                // The bar controller is synced with the decor view before its insets are applied.
                activity.systemBarController.syncWithDecorView(view, windowInsets)
                activity.systemBarController.applyInsets()
                return windowInsets
            }
            else -> {
                val activity = target as IntroActivity
                val insets = windowInsets.impl.getInsets(7)
                view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
                activity.bars.applyInsets()
                return windowInsets
            }
        }
    }

    override fun response(result: APIResult, msgFlag: String?, notiFlag: String?, mktFlag: String?) {
        val settingActivity = target as SettingActivity
        // The loading indicator is hidden and the content shown on both success and failure.
        settingActivity.setLoadingVisible(false)
        settingActivity.binding.contentView.setVisibility(View.VISIBLE)
        if (result.isSuccess()) {
            // Flags are compared to "Y" ignoring case. Null or any other value means off.
            settingActivity.bindSettings("Y".equals(msgFlag, ignoreCase = true), "Y".equals(notiFlag, ignoreCase = true))
        } else {
            CommonUtils.showAlert(
                settingActivity,
                message = "정보를 가져오는데 실패하였습니다. 잠시 후 다시 시도해주세요",
                onConfirm = ActivityCallbacks(settingActivity, 0)
            )
        }
    }

    override fun response(code: String?, json: JSONObject) {
        val viewModel = target as SettingViewModel
        // The JSON object goes through its string form. If parsing yields null, the list is given
        // null.
        val data = JsonUtils.fromJson(PushNewMsg::class.java, json.toString()) as PushNewMsg?
        val listData = viewModel.messages
        data?.let { listData.j(it.msgs) } ?: listData.j(null)
    }

}
