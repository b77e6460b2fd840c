/*
 * Routes a Result from one of three requests into the owner's matching holder, picked by kind: 0
 * for intro info, 1 for login info, and any other value for system info. A failed Result stores
 * null. A successful one stores its value cast to the expected response type. So null in a holder
 * stands both for an error and for a success that carried no value.
 */
package app.review

import app.log.Logger
import java.util.Objects
import kr.co.zenlator.m.response.IntroInfoResponse
import kr.co.zenlator.m.response.LoginInfoResponse
import kr.co.zenlator.m.response.SystemInfoResponse

class InfoResponseCallback(val owner: IntroViewModel, val kind: Int) :
    Function1<Result<Object?>, Unit> {
    @Override
    override operator fun invoke(result: Result<Object?>) {
        when (kind) {
            0 -> {
                val error: Throwable? = result.exceptionOrNull()
                if (error != null) owner.introInfo.setValue(null) else {
                    // If the success value has a different type, this cast throws instead of
                    // storing null; the same holds for the casts in the other branches.
                    val response: IntroInfoResponse? = result.getOrNull() as IntroInfoResponse?
                    Objects.toString(response)
                    Logger.debug()
                    owner.introInfo.setValue(response)
                }
            }

            1 -> {
                val error2: Throwable? = result.exceptionOrNull()
                if (error2 != null) owner.loginInfo.setValue(null) else {
                    val response2: LoginInfoResponse? = result.getOrNull() as LoginInfoResponse?
                    Logger.debug()
                    owner.loginInfo.setValue(response2)
                }
            }

            else -> {
                val error3: Throwable? = result.exceptionOrNull()
                if (error3 == null) {
                    val response3: SystemInfoResponse? = result.getOrNull() as SystemInfoResponse?
                    owner.systemInfo.setValue(response3)
                } else owner.systemInfo.setValue(null)
            }
        }
    }
}
