/*
 * Holds one WebView download's request data and enqueues it with the system DownloadManager. The
 * listener in callback fills the lateinit fields, then calls startDownload directly or after the
 * launcher registered here reports through a PermissionHandler. startDownload derives a file name,
 * builds the request and stores the new id in lastDownloadId, which DownloadCompleteReceiver
 * checks. The shared dm must be assigned before the first download.
 */
package app.download2

import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.ComponentActivity
import java.net.URLDecoder
import java.util.regex.Pattern
import kr.co.zenlator.m.webview.MyWebView
import app.util.StringUtils

class FileDownloader(val webView: MyWebView, val activity: ComponentActivity) {

    lateinit var _url: String
    lateinit var _userAgent: String
    lateinit var _contentDisposition: String
    lateinit var _mimeType: String
    val permissionLauncher: ActivityResultLauncher<Array<String>>
    val callback: DownloadStartListener

    init {
        // registerForActivityResult must run before the activity reaches STARTED, so a
        // FileDownloader has to be built early in its activity's lifecycle.
        permissionLauncher = activity.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            PermissionHandler(this)
        )
        callback = DownloadStartListener(this)
    }

    fun startDownload() {
        val urlStr = _url
        val disposition = _contentDisposition
        // This resource string stays the name if URL-decoding fails on the first step.
        var fileName = webView.context.getString(2131886220)

        try {
            // Decoding first turns escapes such as %20 into characters before the name is cut out.
            fileName = URLDecoder.decode(disposition, "UTF-8")
            fileName = StringUtils.substringAfter(fileName, "attachment; filename=", "")
            // When nothing follows the filename prefix, the text after the URL's last slash is
            // used, so a URL ending in /files/a.zip gives a.zip.
            if (TextUtils.isEmpty(fileName)) {
                val lastSlashIndex = urlStr.lastIndexOf('/')
                fileName = urlStr.substring(lastSlashIndex + 1)
            }
            // Anything but letters, digits, dot and hyphen is removed, so "report 1(1).pdf" becomes
            // "report11.pdf" and "후기.pdf" stays. A name made only of such characters ends up empty.
            val pattern = Pattern.compile("[^\\p{L}\\p{N}.\\-]")
            val matcher = pattern.matcher(fileName)
            fileName = matcher.replaceAll("")
        } catch (e: Exception) {
            // Keeps the name resolved before the failing step
        }

        val downloadUri = Uri.parse(_url)
        val downloadRequest = DownloadManager.Request(downloadUri)
        downloadRequest.setMimeType(_mimeType)
        downloadRequest.addRequestHeader("User-Agent", _userAgent)
        downloadRequest.setDescription("Downloading File")
        downloadRequest.setAllowedOverMetered(true)
        downloadRequest.setAllowedOverRoaming(true)
        downloadRequest.setTitle(fileName)
        downloadRequest.allowScanningByMediaScanner()
        downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // The file is saved in the public Downloads folder under the cleaned name.
        downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)

        lastDownloadId = dm.enqueue(downloadRequest)
    }

    companion object {
        /**
         * Companion members are shared by every instance, so only the last enqueued download is
         * tracked.
         */
        lateinit var dm: DownloadManager
        @JvmField
        var lastDownloadId: Long = -1L
        @JvmField
        val completionReceiver = DownloadCompleteReceiver()
    }
}
