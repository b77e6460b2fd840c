package app.auth

import D3.Logger
import W2.DialogUtils
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
import app.holder.AuthClient
import kotlin.jvm.internal.Lambda
import p4.CallbackRelay
import app.listeners.DialogHost
import app.listeners.TokenHandler
import java.io.Serializable

class LoginCallbackLambda(
    @JvmField val variant: Int,
    @JvmField val extra: Serializable?,
    @JvmField val target: Any?
) : Lambda<Any>(2), (Any?, Any?) -> Any {
    override fun invoke(first: Any?, second: Any?): Any {
        when (variant) {
            // Variant 0 receives an authorization code and trades it for a token. [extra] is
            // passed along to issueAccessToken, and [target] receives the outcome.
            0 -> {
                val code = first as String?
                val error = second as Throwable?
                val callback = target as LoginCallbackLambda
                if (error != null) {
                    callback.invoke(null, error)
                } else {
                    // When error is null, code must be non-null; otherwise the !! throws.
                    AuthClient.instance.value.issueAccessToken(code!!, extra as String?, CallbackLambda(0, callback))
                }
                return Unit
            }
            else -> {
                val token = first as OAuthToken?
                val error = second as Throwable?
                if (error != null) {
                    error.message
                    Logger.error()
                    // A user cancellation is only logged. Every other failure also shows an alert
                    // on the DialogHost that owns [target].
                    if (error !is ClientError || error.reason != ClientErrorCause.Cancelled) {
                        DialogUtils.showAlert(
                            (target as CallbackRelay).owner as DialogHost,
                            message = "인증 도중 오류가 발생했습니다."
                        )
                    }
                } else if (token != null) {
                    // [extra] must be a TokenHandler. It receives the token's a() value.
                    Logger.info()
                    (extra as TokenHandler).invoke(token.a())
                }
                return Unit
            }
        }
    }
}
