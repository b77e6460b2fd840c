package app.auth

import app.log.Logger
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
     * KakaoTalk with the share; an error is only logged.
     */
    override fun invoke(first: Any?, second: Any?): Any {
        when (variant) {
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
                }
                return Unit
            }
        }
    }
}
