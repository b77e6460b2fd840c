/*
 * Handles the result of a Kakao login. It receives either an OAuth token or an error: the token's
 * access token goes to the TokenHandler in [extra], and an error is logged and may be shown as an
 * alert.
 */
package app.auth

import app.log.Logger
import app.util.DialogUtils
import com.kakao.sdk.auth.model.OAuthToken
import com.kakao.sdk.common.model.ClientError
import com.kakao.sdk.common.model.ClientErrorCause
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
            else -> {
                val token = first as OAuthToken?
                val error = second as Throwable?
                if (error != null) {
                    error.message
                    Logger.error()
                    // A ClientError caused by cancellation means the user backed out, so it gets
                    // no alert; any other error shows the dialog on the relay's owner.
                    if (error !is ClientError || error.reason != ClientErrorCause.Cancelled) {
                        DialogUtils.showAlert(
                            (target as CallbackRelay).owner as DialogHost,
                            message = "인증 도중 오류가 발생했습니다."
                        )
                    }
                } else if (token != null) {
                    // [extra] must be a TokenHandler. It receives the access token.
                    Logger.info()
                    (extra as TokenHandler).invoke(token.accessToken)
                }
                // Returns Unit in every case, including when both arguments are null.
                return Unit
            }
        }
    }
}
