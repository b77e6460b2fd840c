/*
 * Reports the outcome of an API call through onResult. A "000" code also queues two AgreementTask
 * jobs on the shared ServiceHolder executor before reporting true. Any other code reports false
 * and queues nothing.
 */
package app.device

import com.tms.sdk.api.APIManager
import org.json.JSONObject

import app.analytics.AgreementTask
import app.analytics.ServiceHolder
import app.log.Logger
import app.log.LogHolder

class ApiResponseCallback(
    private val primaryAgreement: Boolean,
    private val secondaryAgreement: Boolean,
    private val onResult: (Boolean) -> Unit
) : APIManager.APICallback
{
    override fun response(code: String?, response: JSONObject?)
    {
        // The comparison ignores case. A null code is never equal to "000", so null takes the
        // false branch.
        when ("000".equals(code, true))
        {
            true -> {
                val logger = LogHolder.logger
                response.toString()
                logger.javaClass
                Logger.logDebug()

                // The primary flag is paired with 1 and the secondary flag with 0. onResult(true)
                // runs once both tasks are handed to the executor, not after they finish.
                val actionTask1 = AgreementTask(ServiceHolder.instance, primaryAgreement, 1)
                val actionTask2 = AgreementTask(ServiceHolder.instance, secondaryAgreement, 0)

                val service = ServiceHolder.instance.executor
                service.execute(actionTask1)
                service.execute(actionTask2)

                onResult(true)
            }
            false -> {
                onResult(false)
            }
        }
    }
}
