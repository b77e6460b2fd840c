/*
 * Builds the Retrofit ApiService on a shared OkHttp builder and supplies RxJava helpers that shape
 * its calls. Each request passes through an interceptor that reads three control headers,
 * CONNECT_TIMEOUT, READ_TIMEOUT and EMPTY_COOKIE. The interceptor applies them as per-call
 * timeouts and a cookie choice, then strips them before the request is sent. applyRetry wraps a
 * Single with doubling-delay retries before falling back to onRetry, and applySingleAsync moves
 * work to the IO scheduler with results on the main thread.
 */
package kr.co.zenlator.m.api

import retrofit2.Retrofit

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import android.text.TextUtils
import android.webkit.CookieManager

import com.google.gson.Gson

import app.log.LogHolder

import app.listeners.ServerConfig

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleTransformer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.IOException
import java.util.Objects
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

@Suppress("MemberVisibilityCanBePrivate", "CanBeParameter", "unused", "WeakerAccess", "FunctionName", "RedundantLambdaArrow")
object ApiManager {

    /**
     * apiService() overwrites this on every call, and nothing here reads it back.
     */
    private var apiService: ApiService? = null

    /**
     * At Level.NONE this interceptor passes requests through without logging anything.
     */
    private val logging: HttpLoggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)

    private val interceptor: Interceptor = object: Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // These start from the client's defaults, 10000 ms unless a header overrides them.
            var connectTimeout = chain.connectTimeoutMillis()
            var readTimeout = chain.readTimeoutMillis()

            val connect = request.header("CONNECT_TIMEOUT")
            val read = request.header("READ_TIMEOUT")
            val emptyCookie = request.header("EMPTY_COOKIE") //Cookie 비우기

            var isEmpty = false
            if (!TextUtils.isEmpty(connect)) {
                LogHolder.logger.d()
                // The value is taken as milliseconds, so "30000" gives 30 s. Non-numeric text
                // throws NumberFormatException.
                connectTimeout = connect!!.toInt()
            }
            if (!TextUtils.isEmpty(read)) {
                LogHolder.logger.d()
                readTimeout = read!!.toInt()
            }
            if (!TextUtils.isEmpty(emptyCookie)) {
                LogHolder.logger.d()
                // Only "true" in any letter case empties the cookie. Any other value keeps it.
                isEmpty = emptyCookie!!.toBoolean()
            }

            // Cookie is always replaced, either with CookieManager's cookies for apiBaseUrl or
            // with "" when none exist or emptying was asked. User-Agent is likewise overwritten
            // whole.
            val io = request.newBuilder()
                .header("Cookie", if (isEmpty) {
                    ""
                } else {
                    CookieManager.getInstance().getCookie(ServerConfig.apiBaseUrl) ?: ""
                })
                .header("User-Agent", ServerConfig.userAgentSuffix)

            // Removing the control headers keeps them from reaching the server.
            if (!TextUtils.isEmpty(connect)) {
                io.removeHeader("CONNECT_TIMEOUT")
            }

            if (!TextUtils.isEmpty(read)) {
                io.removeHeader("READ_TIMEOUT")
            }

            if (!TextUtils.isEmpty(emptyCookie)) {
                io.removeHeader("EMPTY_COOKIE")
            }

            // The overrides apply only to this chain, so other requests keep the client defaults.
            return chain
                .withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .withReadTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .proceed(io.build())

        }
    }

    /** ApiInterceptor's way in to [interceptor]. */
    @JvmStatic
    fun intercept(chain: Interceptor.Chain): Response = interceptor.intercept(chain)

    /**
     * This is kept as an unbuilt builder, and each apiService() call builds a new client from it.
     * Because interceptor is added before logging, logging sees the rewritten request.
     */
    private val httpClient = OkHttpClient.Builder()
            .connectTimeout(10000, TimeUnit.MILLISECONDS)
            .readTimeout(10000, TimeUnit.MILLISECONDS)
            .writeTimeout(10000, TimeUnit.MILLISECONDS)
            .addInterceptor(interceptor)
            .addInterceptor(logging)

    private fun getApiBaseUrl() = ServerConfig.baseUrl

    /**
     * Every call creates a new Retrofit, client and service rather than reusing one.
     */
    fun apiService(): ApiService {
        val builder = Retrofit.Builder()
        builder.baseUrl(getApiBaseUrl())
        builder.addConverterFactory(GsonConverterFactory.create(Gson()))
        builder.addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        val client = httpClient.build()
        Objects.requireNonNull(client, "client == null")
        builder.client(client)

        val service = builder.build().create(ApiService::class.java)
        apiService = service

        return service
    }

}

/**
 * The retry step of every request (the fields of RetryCallFactory): an error for which one of
 * [retryConditions] holds is retried after [initialDelay], the wait doubling each time while it
 * stays within [maxDelay]; any other error, or the last one, goes to [onRetry], whose Single
 * replaces the request.
 */
fun <T : Any> applyRetryPolicy(
    retryConditions: Array<(Throwable) -> Boolean> = arrayOf({ it is IOException }),
    initialDelay: Long = 1,
    maxDelay: Long = 2,
    timeUnit: TimeUnit = TimeUnit.SECONDS,
    onRetry: (Throwable) -> Single<T>,
): SingleTransformer<T, T> =
    @Suppress("UNCHECKED_CAST")
    (RetryCallFactory(retryConditions, initialDelay, maxDelay, timeUnit, onRetry) as SingleTransformer<T, T>)

fun <T : Any> applyRetry(
    onRetry: (Throwable) -> Single<T>,
    initialDelay: Long,
    timeUnit: TimeUnit,
    retryConditions: Array<(Throwable) -> Boolean>,
    maxDelay: Long,
    upstream: Single<T>,
): Single<T> = Single.defer {
    // Single.defer gives each subscription its own delay counter. With initialDelay 1 and maxDelay
    // 2, the first error waits 1 s and the second waits 2 s. The third error finds delay 4 > 2 and
    // goes to onRetry, so the defaults allow at most two retries.
    var delay = initialDelay
    upstream.retryWhen { errors ->
        errors.flatMap { error ->
            if (delay <= maxDelay && retryConditions.any { it(error) }) {
                // The timer is created with the current delay before it doubles.
                Flowable.timer(delay, timeUnit).also { delay *= 2 }
            } else {
                // Emitting the error ends retryWhen, so onErrorResumeNext receives the original
                // error.
                Flowable.error(error)
            }
        }
    }.onErrorResumeNext { onRetry(it) }
}

/** The request runs on the IO scheduler and answers on the main thread. */
fun <T : Any> applySingleAsync(): SingleTransformer<T, T> = SingleTransformer {
    // observeOn comes last, so every operator added downstream of this transformer runs on the
    // main thread.
    it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
