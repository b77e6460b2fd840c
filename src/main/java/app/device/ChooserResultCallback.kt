/*
 * Finishes the WebView file chooser flow on the FileChooser host. In mode 0 it reads a permission
 * map and reopens the chooser through host.openChooser. In any other mode it hands the picked or
 * captured URI to host.filePathCallback. It then clears that callback so each callback is answered
 * only once.
 */
package app.device

import android.app.Activity

import chooser.FileChooser
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

// mode 0 handles a permission request result, any other mode an activity result
class ChooserResultCallback(private val host: FileChooser, private val mode: Int) : ActivityResultCallback<Any?>
{
    /**
     * Drops granted entries, then labels each denied permission by its rationale flag and groups
     * the names by label. For example, CAMERA denied with the rationale flag set and STORAGE
     * granted gives {"DENIED_ONCE": [CAMERA]}.
     */
    private fun getDeniedResult(result: Map<String, Any>, host: ComponentActivity): Map<String, List<String>>
    {
        val grouped = result
            .filterNot { (_, v) -> v as Boolean }
            .map { (permission, _) ->
                permission to if (host.shouldShowRequestPermissionRationale(permission))
                {
                    "DENIED_ONCE"
                }
                else
                {
                    "DENIED_AGAIN"
                }
            }
            .groupBy({ (_,v) -> v },{ it.first })
        return grouped
    }


    override fun onActivityResult(result: Any?) {
        when (mode) {
            0 -> {
                val denied = getDeniedResult(result as Map<String, Any>, host.activityHolder)
                // Only when every permission was granted is the chooser reopened with true. Every
                // denial path below passes false.
                if (denied.isEmpty()) {
                    host.openChooser(
                        host.valueCallback,
                        host.fileChooserParams,
                        true
                    )
                    return
                }
                val deniedItems = denied
                val deniedOnceList = (deniedItems["DENIED_ONCE"])
                if (deniedOnceList != null) {
                    host.openChooser(
                        host.valueCallback,
                        host.fileChooserParams,
                        false
                    )
                    return
                }
                val permanentDeniedList = (deniedItems["DENIED_AGAIN"])
                if (permanentDeniedList != null) {
                    host.openChooser(
                        host.valueCallback,
                        host.fileChooserParams,
                        false
                    )
                    return
                }
            }
            else -> {
                val r = result as ActivityResult
                if (r.resultCode == Activity.RESULT_OK) {
                    // 선택된 파일 또는 카메라 URI 전달
                    if (host.filePathCallback != null) {
                        val data = r.data
                        val dataType = data?.dataString
                        // Intent data with a non-empty data string means a picked file. Otherwise
                        // the host's cameraUri, from a camera capture, is used.
                        val uri = if (data != null && !dataType.isNullOrEmpty()) {
                            data.data
                        } else {
                            host.cameraUri
                        }

                        // If both sources are null, uri!! throws before the callback is cleared.
                        host.filePathCallback!!.onReceiveValue(arrayOf(uri!!))
                        host.filePathCallback = null
                    }
                } else {
                    // A cancelled or failed result still answers the callback with null, so the
                    // WebView's chooser request is completed.
                    host.filePathCallback?.onReceiveValue(null)
                    host.filePathCallback = null
                }
            }
        }
    }

}
