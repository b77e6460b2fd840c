/*
 * Takes download requests from a WebView and stores their URL, user agent, content disposition and
 * MIME type on the owning FileDownloader. Below API 29, writing to the public Downloads folder
 * needs WRITE_EXTERNAL_STORAGE. So the download starts at once only when that is granted;
 * otherwise the FileDownloader's launcher asks for it.
 */
package app.download2

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.webkit.DownloadListener
import android.webkit.URLUtil
import app.log.LogHolder
import app.log.Logger
import androidx.core.content.PermissionChecker

class DownloadStartListener(val owner: FileDownloader) : DownloadListener {
    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        val downloader = owner
        LogHolder.logger.d()
        // Only http and https URLs pass, and anything else, such as a data or blob URL, is
        // dropped.
        if (!URLUtil.isNetworkUrl(url)) {
            Logger.d()
            return
        }
        // The fields are set before any prompt so startDownload can read them after the permission
        // result.
        downloader._url = url!!
        downloader._userAgent = userAgent!!
        downloader._contentDisposition = contentDisposition!!
        downloader._mimeType = mimetype!!
        val permissions = arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (Build.VERSION.SDK_INT < 29) {
            val permission = permissions[0]
            val permissionStatus = PermissionChecker.checkSelfPermission(downloader.activity, permission)
            if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                downloader.startDownload()
            } else {
                val launcher = downloader.permissionLauncher
                launcher.launch(permissions)
            }
        } else {
            downloader.startDownload()
        }
    }
}
