/*
 * Builds the SDK singletons on demand: each shared instance returns a new lifecycle observer or
 * user-API holder, and is handed to `lazy` so the object is built only once.
 */
package app.auth

import com.kakao.sdk.user.AppLifecycleObserver
import kotlin.jvm.internal.Lambda

// Shared factory for the SDK singletons; [variant] selects which object is built.
class ClientFactoryLambda(arity: Int, @JvmField val variant: Int) : Lambda<Any>(arity), () -> Any {
    /**
     * Variant 0 builds the lifecycle observer; any other variant builds a UserApiHolder.
     */
    override fun invoke(): Any {
        return when (variant) {
            0 -> {
                AppLifecycleObserver()
            }
            else -> UserApiHolder()
        }
    }

    companion object {
        @JvmField
        val APP_LIFECYCLE_OBSERVER_FACTORY = ClientFactoryLambda(0, 0)

        @JvmField
        val USER_API_FACTORY = ClientFactoryLambda(0, 1)
    }
}
