package app.auth

import D3.Logger
import android.content.Context
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.share.model.SharingResult
import java.util.Objects
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import l4.ChildHandle
import l4.Job
import l4.JobSupport
import o4.SafeCollector
import p4.ScopeCoroutine

class CallbackLambda(
    @JvmField val variant: Int,
    @JvmField val target: Any?
) : Lambda<Any>(2), (Any?, Any?) -> Any {
    /**
     * Variant 0 forwards a login result to a LoginCallbackLambda. Variant 1 is one fold step over
     * the emitting coroutine context. Any other variant handles a sharing result.
     */
    override fun invoke(first: Any?, second: Any?): Any {
        when (variant) {
            0 -> {
                val token = first as OAuthToken?
                val error = second as Throwable?
                (target as LoginCallbackLambda).invoke(token, error)
                return Unit
            }
            1 -> {
                // [count] grows by one for each element that matches the collect context.
                // Int.MIN_VALUE is returned when a non-job element differs.
                val count = (first as Number).toInt()
                val element = second as CoroutineContext.Element
                val key = element.key
                val collectElement = (target as SafeCollector<*>).collectContext[key]
                // The emitting Job may be wrapped in scope coroutines, so its parents are walked
                // past those wrappers before it is compared with the collector's Job.
                if (key === Job.Key) {
                    val collectJob = collectElement as Job?
                    var emissionParentJob = element as Job?
                    // Skip scope coroutines to reach the job that actually emitted.
                    while (true) {
                        if (emissionParentJob == null) {
                            break
                        }
                        if (emissionParentJob === collectJob || emissionParentJob !is ScopeCoroutine<*>) {
                            break
                        }
                        val parentHandle = JobSupport.parentHandleUpdater.get(emissionParentJob as JobSupport) as ChildHandle?
                        emissionParentJob = parentHandle?.parent
                    }
                    // After the walk, the emitter must be the collector's own Job, or both must be
                    // null. Anything else means a different coroutine emitted.
                    if (emissionParentJob !== collectJob) {
                        throw IllegalStateException(
                            "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " +
                                emissionParentJob + ", expected child of " + collectJob +
                                ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                        )
                    }
                    // A null collect Job adds nothing to the count.
                    return if (collectJob != null) count + 1 else count
                }
                // A non-job element only counts when it is the identical instance from the collect
                // context.
                return if (element !== collectElement) Int.MIN_VALUE else count + 1
            }
            else -> {
                val result = first as SharingResult?
                val error = second as Throwable?
                if (error != null) {
                    error.message
                    Logger.error()
                } else if (result != null) {
                    Objects.toString(result.intent)
                    Logger.debug()
                    (target as Context).startActivity(result.intent)
                    Objects.toString(result.c())
                    Logger.verbose()
                    Objects.toString(result.a())
                    Logger.verbose()
                }
                return Unit
            }
        }
    }
}
