package app.auth

import android.content.Context
import com.kakao.sdk.share.model.SharingResult
import java.util.Objects
import kotlin.jvm.internal.Lambda

class CallbackLambda(
    @JvmField val variant: Int,
    @JvmField val target: Any?
) : Lambda<Any>(2), (Any?, Any?) -> Any {
    /**
     * A Kakao sharing result (the only variant the app makes, 2): on success its intent opens
     * KakaoTalk with the share; an error is dropped.
     */
    override fun invoke(first: Any?, second: Any?): Any {
        when (variant) {
            else -> {
                val result = first as SharingResult?
                val error = second as Throwable?
                if (error != null) {
                    error.message
                } else if (result != null) {
                    Objects.toString(result.intent)
                    (target as Context).startActivity(result.intent)
                }
                return Unit
            }
        }
    }
}
