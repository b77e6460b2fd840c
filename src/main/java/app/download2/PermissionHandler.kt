/*
 * Serves two unrelated callbacks and reads owner as a FileDownloader for permission results and as
 * a LambdaDispatcher for config responses, so each instance needs the owner type its path casts
 * to. A permission result starts the pending download only when every requested permission was
 * granted. A successful config response queues two AgreementTasks with the accepted flags. It then
 * passes 1 to the dispatcher when marketing was accepted and 0 otherwise.
 */
package app.download2

import com.tms.sdk.bean.APIResult
import com.tms.sdk.api.request.GetConfig
import androidx.activity.result.ActivityResultCallback
import app.analytics.AgreementTask
import app.analytics.ServiceHolder
import app.ui.callbacks.LambdaDispatcher
import app.log.LogHolder

class PermissionHandler(val owner: Any?) : ActivityResultCallback<Map<String, Boolean>>, GetConfig.Callback {
    override fun onActivityResult(result: Map<String, Boolean>) {
        val downloader = owner as FileDownloader
        val deniedPermissions = LinkedHashMap<String, Boolean>()
        for (entryAsgranted in result) {
            if (!entryAsgranted.value) {
                deniedPermissions[entryAsgranted.key] = entryAsgranted.value
            }
        }
        val deniedList = ArrayList<String>(deniedPermissions.size)
        for (denied in deniedPermissions.entries) {
            deniedList.add(denied.key)
        }
        if (deniedList.isNotEmpty()) {
            val activity = downloader.activity
            val byReason = LinkedHashMap<String, MutableList<String>>()
            for (permission in deniedList) {
                var reason = "DENIED_AGAIN"
                // This check is true after a plain denial and false once the user chose not to be
                // asked again, hence the two labels.
                val shouldShow = activity.shouldShowRequestPermissionRationale(permission)
                if (shouldShow) {
                    reason = "DENIED_ONCE"
                }
                val reasonList = byReason.getOrPut(reason) { ArrayList() }
                reasonList.add(permission)
            }
            // Denied permissions are only grouped by reason; the download does not start
            return
        }
        downloader.startDownload()
    }

    override fun response(result: APIResult, authFlag: String?, marketingFlag: String?, marketingDate: String?) {
        // A failed response does nothing, so the dispatcher is not called.
        if (result.isSuccess) {
            LogHolder.logger.n()
            // Flags match "Y" in any case, so "y" is true while "N" or null is false.
            val authAccepted = "Y".equals(authFlag, ignoreCase = true)
            val marketingAccepted = "Y".equals(marketingFlag, ignoreCase = true)
            val acid = ServiceHolder.instance
            acid.executor.execute(AgreementTask(acid, authAccepted, 1))
            acid.executor.execute(AgreementTask(acid, marketingAccepted, 0))
            val dispatcher = owner as LambdaDispatcher
            val status = if ("Y".equals(marketingFlag, ignoreCase = true)) 1 else 0
            dispatcher.invoke(status)
        }
    }
}
