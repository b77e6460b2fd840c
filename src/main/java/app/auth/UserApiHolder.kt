/*
 * Holds two UserApi clients created from the SDK's API factories: one through the OAuth-enabled
 * client, one through the plain client.
 */
package app.auth

import com.kakao.sdk.user.UserApi
import app.holder.TokenManagerProvider
import g3.ApiFactory
import l3.SdkState

class UserApiHolder {
    val oAuthUserApi: UserApi
    val userApi: UserApi

    constructor() {
        SdkState.instance
        oAuthUserApi = ApiFactory.kapiWithOAuth.value.create(UserApi::class.java)
        userApi = ApiFactory.kapi.value.create(UserApi::class.java)
        TokenManagerProvider.instance.value
    }

    companion object {
        /**
         * The holder is built once, on first access, through the shared factory.
         */
        @JvmField
        val userApiLazy: Lazy<Any> = lazy(ClientFactoryLambda.USER_API_FACTORY)
    }
}
