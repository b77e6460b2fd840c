/*
 * Wraps one object, target, behind many callback, factory and provider interfaces, and forwards
 * each interface call to that object. The kind number picks which interface an instance serves:
 * the secondary constructors set kind from the argument type, and each override casts target to
 * the type it needs. Calling a method whose cast doesn't match the current target throws, so each
 * instance must only be used through the interface its kind pairs with. Beyond forwarding, it runs
 * HTTP requests over HttpURLConnection, writes downloaded streams into a cache directory, and
 * turns some task failures into a retry or a failed task.
 */
package app.download

import recycler.BoundsCheckCallback
import recycler.LayoutManager
import recycler.LayoutParams

import service.MainThreadExecutor
import service.ServiceCall
import service.ServiceCallback
import service.ServiceResponse

import delivery.ResponseDelivery
import delivery.ResponseDeliveryRunnable

import network.Header
import network.Request
import network.Response

import accessibility.NodeInfo
import accessibility.NodeProviderApi26
import accessibility.NodeProviderBase

import android.content.ClipData
import android.content.ClipDescription
import android.content.ContentProviderClient
import android.content.Context
import android.content.res.AssetManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.widget.EditText

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.emoji2.text.l_2
import androidx.fragment.app.J_2
import androidx.fragment.app.M_2
import androidx.fragment.app.N_2
import androidx.fragment.app.Y_2

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.internal.e_2
import com.google.android.gms.internal.measurement.M1_2
import com.google.gson.internal.ObjectConstructor
import com.kakao.sdk.auth.model.AgtResponse

import io.reactivex.exceptions.CompositeException

import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ExecutorService

import javax.net.ssl.HttpsURLConnection

import modelloader.AssetFetcherFactory
import modelloader.AssetUriLoader
import modelloader.ModelCache
import modelloader.ModelLoader
import modelloader.ModelLoaderFactory
import modelloader.MultiModelLoaderFactory

import coroutines.ResumableContinuation

import retrofit2.HttpException

import tasks.Continuation
import tasks.Task
import tasks.TaskCompletionSource
import tasks.TaskImpl

import jobs.JobParams

import rx.ExceptionHelper
import rx.StreamObserver
import disposables.Disposable
import provider.ObjectProvider
import callback.ActionCallback
import fontprovider.ContentQueryWrapper
import viewcompat.ContentInfoCompatImpl
import engine.EngineJob
import engine.JobListener
import executors.WorkExecutor
import shared.MultiHolder
import inputmethod.InputContentInfoApi25
import cache.CacheDirProvider
import functions.ResultCallback
import errors.ErrorWrapper
import rxcall.ResultEvent
import common.DispatchRunnable
import common.ErrorReporter
import common.TaskHelper
import httpclient.ConnectionInputStream
import httpclient.HttpResponse
import emoji.EditTextHelper

/**
 * kind never changes after construction; target is a var so the Int constructor can replace the
 * null that the primary constructor stores.
 */
class RequestAdapter(val kind: Int, var target: Any?): ObjectProvider, BoundsCheckCallback, ServiceCallback,
    StreamObserver, ResponseDelivery, e_2, ContentQueryWrapper, l_2, ActivityResultCallback<ActivityResult>,
    ContentInfoCompatImpl, ObjectConstructor<Any?>, ActionCallback, Continuation, ModelLoaderFactory,
    AssetFetcherFactory {

    /**
     * Only kinds 14, 19 and 28 get a target here; every other kind keeps a null target, so any
     * method that casts target without ? throws until target is assigned from outside.
     */
    constructor(u: Int): this(u, null) {
        when (u) {
            // Both provider classes receive this adapter; SDK 26 and later get the Api26 variant,
            // older devices the base one.
            14 -> target = if (Build.VERSION.SDK_INT >= 26) {
                NodeProviderApi26(this)
            } else {
                NodeProviderBase(this)
            }
            19 -> target = HashMap<Any?, Any?>()
            28 -> target = ModelCache(500L)
        }
    }

    constructor(h: Handler): this(13, MainThreadExecutor(h))

    constructor(t: EditText): this(29, EditTextHelper(t))

    /**
     * The let block ignores its receiver and only builds the holder: SDK 25 and later wrap the
     * three values in InputContentInfoApi25, older ones in a MultiHolder.
     */
    constructor(u: Uri, clip: ClipDescription, linkUri: Uri?): this(22, linkUri.let {
        if (Build.VERSION.SDK_INT >= 25) {
            InputContentInfoApi25(u, clip, linkUri)
        } else {
            MultiHolder(u, clip, linkUri, 15)
        }
    })

    /**
     * acquireUnstableContentProviderClient returns null when no provider matches the URI, which is
     * why queryProvider checks for null and close uses a safe call.
     */
    constructor(context: Context, uri: Uri): this(10, uri.let { context.contentResolver.acquireUnstableContentProviderClient(it) })

    constructor(t: ContentInfo): this(12, t)

    /**
     * Hands back the adapter itself, not target.
     */
    override fun a(): Any {
        return this
    }

    override fun getClip2(): ClipData {
        return (target as ContentInfo).clip
    }

    override fun onComplete() {
        (target as StreamObserver).onComplete()
    }

    override fun close() {
        (target as ContentProviderClient?)?.release()
    }

    /**
     * Calls the wrapped no-argument constructor. When the constructor itself throws, its own
     * exception becomes the RuntimeException cause instead of the reflective wrapper; an access
     * failure becomes an AssertionError.
     */
    override fun construct(): Any? {
        val constructor = target as Constructor<*>
        return try {
            constructor.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Failed to invoke $constructor with no args", e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException(
                "Failed to invoke $constructor with no args",
                e.targetException
            )
        } catch (e: IllegalAccessException) {
            throw AssertionError(e)
        }
    }

    override fun onSubscribe(disposable: Disposable) {
        (target as StreamObserver).onSubscribe(disposable)
    }

    /**
     * A null response fails here before the observer is touched; for any non-null response the
     * observer receives a new ResultEvent(0), not the response object.
     */
    override fun onSuccess(value: Any?) {
        if ((value as ServiceResponse?) == null) {
            throw NullPointerException("response == null")
        }
        (target as StreamObserver).onSuccess(ResultEvent(0))
    }

    /**
     * A null target returns null without querying. The uri!! throws when uri is null, and a
     * RemoteException from the provider is logged and turned into a null cursor instead of
     * propagating.
     */
    override fun queryProvider(uri: Uri?, projection: Array<String?>?, selectionArgs: Array<String?>?): Cursor? {
        return if (target != null) try {
            (target as ContentProviderClient).query(
                uri!!, projection, "query = ?", selectionArgs, null, null)
        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            null
        } else null
    }

    /**
     * Passes this adapter as the fetcher factory, so the loader's fetchers come from createFetcher
     * below.
     */
    override fun createLoader(id: MultiModelLoaderFactory?): ModelLoader? {
        return AssetUriLoader(target as AssetManager?, 0, this)
    }

    /**
     * Takes the first entry from target's queue C. If the queue is empty it only logs; otherwise
     * it looks the entry's a value up through c.o and hands b, the result code and the data to m.
     * The result!! only runs when a match is found.
     */
    override fun onActivityResult(result: ActivityResult?) {
        val fragmentManager: M_2 = target as N_2
        val requestInfo = fragmentManager.C.pollFirst() as J_2?

        if (requestInfo == null) {
            Log.w("FragmentManager", "No Activities were started for result for $this")
            return
        }

        val who = requestInfo.a
        val frag = fragmentManager.c.o(who)
        if (frag == null) {
            Log.w("FragmentManager", "Activity result delivered for unknown Fragment $who")
        } else {
            frag.m(requestInfo.b,
                result!!.resultCode, result.data
            )
        }
    }

    /**
     * Bottom bound of the usable area: height 1000 with paddingBottom 40 gives 960. It pairs with
     * getCurrentPosition, which gives the top bound.
     */
    override fun getCount(): Int {
        return (target as LayoutManager).height - (target as LayoutManager).paddingBottom
    }

    /**
     * Returns false only when text from start up to end equals the target string. In that case it
     * sets bit 4 of metadata.c and keeps only its two lowest bits: c = 9 becomes 4 or (9 and 3) =
     * 5. Any other slice returns true and leaves metadata unchanged.
     */
    override fun j(
        text: CharSequence?,
        start: Int,
        end: Int,
        metadata: androidx.emoji2.text.s?
    ): Boolean {
        val subSequence = text!!.subSequence(start, end)
        return if (TextUtils.equals(subSequence, target as String?)) {
            metadata!!.c = 4 or (metadata.c and 3)
            false
        } else true
    }

    override fun k() {
        (target as Y_2).a()
    }

    /**
     * Top edge including decoration and margin: top 100, inset 8, topMargin 12 gives 80.
     */
    override fun getTopOffset(tmpChild: View?): Int {
        val layoutParamsChild = tmpChild!!.layoutParams as LayoutParams
        val topWithDecoration = (tmpChild.layoutParams as LayoutParams).decorInsets.top
        val topMargin = layoutParamsChild.topMargin
        return tmpChild.top - topWithDecoration - topMargin
    }

    override fun getFlags2(): Int {
        return (target as ContentInfo).flags
    }

    /**
     * Each JobParams field is cast to the type EngineJob expects; a field of another type throws
     * before the job is built.
     */
    override fun createFactory(): Any? {
        val params = target as JobParams
        return EngineJob(
            params.diskExecutor as WorkExecutor, params.sourceExecutor as WorkExecutor,
            params.unlimitedExecutor as WorkExecutor, params.animationExecutor as WorkExecutor,
            params.jobListener as JobListener, params.resourceListener as JobListener,
            params.pool as MultiHolder
        )
    }
    
    fun getUnusedSlot(dynamicHeight: Int): NodeInfo? {
        return null
    }

    /**
     * Returns the lottie_network_cache folder under the context's cache dir. A regular file with
     * that name is deleted first so mkdirs can create the folder, and an existing folder is
     * reused. A null target throws because of the !!.
     */
    fun getNetworkCacheDir(): File? {
        return (target as CacheDirProvider?)!!.let {
            val cacheDirectory = File(it.context.cacheDir, "lottie_network_cache")
            if ((cacheDirectory).isFile) {
                cacheDirectory.delete()
            }
            if (!cacheDirectory.exists()) cacheDirectory.mkdirs()
            cacheDirectory
        }
    }

    /**
     * Kind 4 resumes a coroutine continuation with the value built from t; every other kind passes
     * a null result and the error to the callback.
     */
    override fun onFailure(call: ServiceCall, t: Throwable) {
        when (kind) {
            4 -> {
                (target as ResumableContinuation).resumeWith(com.bumptech.glide.d_2.e(t))
            }
            else -> {
                (target as ResultCallback).invoke(null, t)
            }
        }
    }

    /**
     * A null error makes the observer receive onError with an NPE; a non-null error makes it
     * receive ResultEvent(0) and then onComplete. If onError itself throws, the failure goes to
     * ExceptionHelper.throwIfFatal and is then reported together with the first error as a
     * CompositeException.
     */
    override fun onError(e: Throwable?) {
        val observer = target as StreamObserver
        try {
            if (e == null) {
                throw NullPointerException("error == null")
            }
            observer.onSuccess(ResultEvent(0))
        } catch (t: Throwable) {
            try {
                observer.onError(t)
            } catch (inner: Throwable) {
                ExceptionHelper.throwIfFatal(inner)
                ErrorReporter.report(CompositeException(t, inner))
            }
            // Returning here keeps onComplete from following an onError.
            return
        }
        observer.onComplete()
    }

    override fun createFetcher(am: AssetManager?, fileName: String?): com.bumptech.glide.load.data.e_2? {
        return com.bumptech.glide.load.data.k_2(am, fileName, 1)
    }

    override fun getContentInfo(): ContentInfo? {
        return target as ContentInfo?
    }

    override fun getSource2(): Int {
        return (target as ContentInfo).source
    }

    fun handleCommand(command: Int, arg0: Int, args: Bundle?): Boolean {
        return false
    }

    /**
     * Kind 4 resumes the continuation with the raw response. Other kinds need an AgtResponse body:
     * a missing body reports an HttpException built from the response, and a present body passes
     * its a() value with a null error.
     */
    override fun onResponse(call: ServiceCall, response: ServiceResponse) {
        when (kind) {
            4 -> {
                (target as ResumableContinuation).resumeWith(response)
            }
            else -> {
                val dataResponse = response.body as AgtResponse?
                val continuation = target as ResultCallback

                if (dataResponse == null) {
                    continuation.invoke(null, ErrorWrapper.wrap(HttpException(response)))
                    return
                } else {
                    continuation.invoke(dataResponse.a(), null)
                }
            }
        }
    }

    override fun findViewAt(i: Int): View? {
        return i.let { (target as LayoutManager).getChildAt(i) }
    }

    /**
     * Top bound of the usable area, paired with getCount.
     */
    override fun getCurrentPosition(): Int {
        return (target as LayoutManager).paddingTop
    }

    /**
     * Bottom edge including decoration and margin: bottom 200, inset 8, bottomMargin 12 gives 220.
     */
    override fun getBottomOffset(tmpChild: View?): Int {
        val layoutParamsChild = tmpChild!!.layoutParams as LayoutParams
        val bottomWithDecoration = (tmpChild.layoutParams as LayoutParams).decorInsets.bottom
        val bottomMargin = layoutParamsChild.bottomMargin
        return tmpChild.bottom + bottomWithDecoration + bottomMargin
    }

    /**
     * The request is marked delivered and tagged on the calling thread before the delivery
     * runnable is posted, so that state is already set when the runnable runs on the main-thread
     * executor. A null request throws before anything is posted.
     */
    fun deliverResponse(request: Request?, response: Response?, runnable: DispatchRunnable?) {
        request!!.markDelivered()
        request.addMarker("post-response")
        (target as MainThreadExecutor).execute(ResponseDeliveryRunnable(request, response, runnable))
    }

    @Throws(IOException::class)
    fun saveToCache(url: String?, inputStream: InputStream, animType: FileExtension): File? {
        val filename = buildCacheFileName(url, animType, true)
        val file = File(getNetworkCacheDir(), filename)
        try {
            val output: OutputStream = FileOutputStream(file)
            return try {
                val buffer = ByteArray(1024)
                var read: Int
                while (inputStream.read(buffer).also { read = it } != -1) {
                    output.write(buffer, 0, read)
                }
                output.flush()
                file
            } finally {
                output.close()
            }
        } finally {
            inputStream.close()
        }
    }

    /**
     * Successful and canceled tasks pass through unchanged, and so do failures that are not
     * ApiException or whose value at exception.a.b is unlisted. The four listed values return the
     * task of a new TaskCompletionSource after handing it, with the holder, to a DispatchRunnable
     * on the holder's executor. Values 43000 and 15 become failed tasks carrying the fixed
     * messages.
     */
    override fun then(task: Task): Any? {
        val client = target as M1_2?
        if (!task.isSuccessful() && !(task as TaskImpl).canceled) {
            val exception = task.getException()
            if (exception is ApiException) {
                when (exception.a.b) {
                    43001, 43002,
                    43003, 17 -> {
                        // retry the lookup on the holder's executor
                        val holder = client!!.c as MultiHolder
                        val source = TaskCompletionSource()
                        (holder.executor as ExecutorService).execute(DispatchRunnable(holder, 13, source))
                        return source.task
                    }
                    43000 -> {
                        return TaskHelper.forException(Exception("Failed to get app set ID due to an internal error. Please try again later."))
                    }
                    15 -> {
                        return TaskHelper.forException(Exception("The operation to get app set ID timed out. Please try again later."))
                    }
                    else -> {
                        return task
                    }
                }
            } else {
                return task
            }
        } else {
            return task
        }
    }

    /**
     * Only kind 12 gets the ContentInfoCompat{...} form; a null target prints as null inside the
     * braces.
     */
    override fun toString(): String {
        return when (kind) {
            12 -> "ContentInfoCompat{" + (target as ContentInfo?) + "}"
            else -> super.toString()
        }
    }

    fun getFallback(id: Int): NodeInfo? {
        return null
    }

    @Throws(IOException::class)
    fun performRequest(request: Request, additionalHeaders: Map<String?, String?>): HttpResponse? {
        // additionalHeaders go in first and request.headers second, so a request header replaces
        // an additional header with the same name.
        val requestHeaders = HashMap<Any?, Any?>()
        requestHeaders.putAll(additionalHeaders)
        requestHeaders.putAll(request.headers)
        val parsedUrl = URL(request.url)
        val connection = parsedUrl.openConnection() as HttpURLConnection
        // Redirect handling follows the process-wide HttpURLConnection default instead of a
        // per-request choice.
        connection.instanceFollowRedirects = HttpURLConnection.getFollowRedirects()
        val timeoutMs = request.timeoutMs
        // The same timeout covers both connecting and each read.
        connection.connectTimeout = timeoutMs
        connection.readTimeout = timeoutMs
        var keepConnectionOpen = false
        connection.useCaches = false
        connection.doInput = true

        // use caller-provided custom SslSocketFactory, if any, for HTTPS
        if ("https" == parsedUrl.protocol) {
            val sslSocketFactory = target as com.tms.sdk.common.c.h_2?
            if (sslSocketFactory != null) {
                (connection as HttpsURLConnection).sslSocketFactory = sslSocketFactory
            }
        }
        return try {
            for (headerName in requestHeaders.keys) {
                // Headers are set before applyRequestMethod writes any body, so a Content-Type
                // given here stops writeRequestBody from adding its own.
                connection.setRequestProperty(headerName as String?, requestHeaders[headerName] as String?)
            }
            applyRequestMethod(connection, request)
            val responseCode = connection.responseCode
            if (responseCode == -1) {
                // -1 is returned by getResponseCode() if the response code could not be retrieved.
                // Signal to the caller that something was wrong with the connection.
                throw IOException("Could not retrieve response code from HttpUrlConnection.")
            }
            // method 4 is HEAD; 1xx, 204 and 304 responses carry no body
            if (request.method != 4 && (100 > responseCode || responseCode >= 200)
                && responseCode != 204 && responseCode != 304) {
                // Example: GET with 200 takes this path, so the connection stays open for
                // ConnectionInputStream to read; 204, 304, 1xx or any HEAD response skips it.
                keepConnectionOpen = true
                return HttpResponse(
                    responseCode, toHeaderList(connection.headerFields),
                    connection.contentLength, ConnectionInputStream(connection)
                )
            }
            // Bodyless response: content length -1 and no stream, and the finally block
            // disconnects.
            HttpResponse(
                responseCode,
                toHeaderList(connection.headerFields), -1, null)
        } finally {
            if (!keepConnectionOpen) {
                connection.disconnect()
            }
        }
    }

    companion object {

        fun buildCacheFileName(url: String?, extension: FileExtension, temp: Boolean): String {
            val suffix = if (temp) ".temp" + extension.extension else extension.extension
            return "lottie_cache_${url!!.replace("\\W+".toRegex(), "")}" + suffix
        }

        @Throws(IOException::class)
        fun applyRequestMethod(connection: HttpURLConnection, request: Request) {
            // Maps the request's method code to an HTTP verb and writes a body for the verbs that
            // carry one. An unknown code throws before the response code is read. Code -1 with no
            // post body sets no method, so the connection keeps its default GET.
            when (request.method) {
                -1 -> {
                    // This is the deprecated way that needs to be handled for backwards compatibility.
                    // If the request's post body is null, then the assumption is that the request is
                    // GET.  Otherwise, it is assumed that the request is a POST.
                    val postBody = request.postBody
                    if (postBody != null) {
                        // Prepare output. There is no need to set Content-Length explicitly,
                        // since this is handled by HttpURLConnection using the size of the prepared
                        // output stream.
                        connection.requestMethod = "POST"
                        writeRequestBody(connection, request, postBody)
                    }
                }
                0 -> {
                    connection.requestMethod = "GET"
                }
                // DELETE, HEAD, OPTIONS and TRACE never write a body, even if the request has one.
                3 -> connection.requestMethod = "DELETE"
                1 -> {
                    connection.requestMethod = "POST"
                    writeRequestBody(connection, request)
                }
                2 -> {
                    connection.requestMethod = "PUT"
                    writeRequestBody(connection, request)
                }
                4 -> connection.requestMethod = "HEAD"
                5 -> connection.requestMethod = "OPTIONS"
                6 -> connection.requestMethod = "TRACE"
                7 -> {
                    connection.requestMethod = "PATCH"
                    writeRequestBody(connection, request)
                }
                else -> throw IllegalStateException("Unknown method type.")
            }
        }

        @Throws(IOException::class)
        private fun writeRequestBody(connection: HttpURLConnection, request: Request) {
            val body = request.body
            if (body != null) {
                writeRequestBody(connection, request, body)
            }
        }

        @Throws(IOException::class)
        fun writeRequestBody(connection: HttpURLConnection, request: Request, body: ByteArray) {
            // doOutput has to be on before outputStream is requested; otherwise HttpURLConnection
            // refuses to hand out an output stream.
            connection.doOutput = true
            // Prepare output. There is no need to set Content-Length explicitly,
            // since this is handled by HttpURLConnection using the size of the prepared
            // output stream.
            if (!connection.requestProperties.containsKey("Content-Type")) {
                // Applies only when the caller's headers left Content-Type unset.
                connection.setRequestProperty("Content-Type", request.bodyContentType)
            }
            val out = DataOutputStream(connection.outputStream)
            out.write(body)
            out.close()
        }

        /**
         * HttpURLConnection's headerFields stores the status line under a null key, and skipping
         * that key keeps it out of the list. Each value becomes its own Header, so {"Set-Cookie":
         * ["a", "b"]} yields two entries. A null value list throws.
         */
        fun toHeaderList(headers: Map<String?, List<String?>?>): ArrayList<Header> {
            // The capacity is the number of header names; the list grows past it when one name has
            // several values.
            val result = ArrayList<Header>(headers.size)
            for ((key, value) in headers) {
                if (key != null) {
                    for (v in value!!) {
                        result.add(Header(key, v))
                    }
                }
            }
            return result
        }
    }
}
