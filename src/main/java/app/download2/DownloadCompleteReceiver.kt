/*
 * Reacts to DownloadManager completion broadcasts for the download FileDownloader enqueued last,
 * showing a short toast on success and logging on failure.
 */
package app.download2

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import app.log.LogHolder

class DownloadCompleteReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val extras = intent
        val downloadId = extras.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        // Broadcasts without an id, or for any other download, are ignored, so only the most
        // recent enqueue is followed.
        if (downloadId == -1L || downloadId != FileDownloader.lastDownloadId) {
            return
        }
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == extras.action) {
            val query = DownloadManager.Query()
            query.setFilterById(downloadId)
            val dm = FileDownloader.dm
            val cursor = dm.query(query)
            // A download no longer in the DownloadManager table gives an empty cursor and ends
            // here.
            if (!cursor.moveToFirst()) {
                cursor.close()
                return
            }
            val columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
            val status = cursor.getInt(columnIndex)
            cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
            cursor.close()
            // Other states, such as pending or paused, do nothing.
            when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> {
                    val toast = Toast.makeText(context, "\ub2e4\uc6b4\ub85c\ub4dc\uac00 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT)
                    toast.show()
                }
                DownloadManager.STATUS_FAILED -> {
                    LogHolder.logger.d()
                }
            }
        }
    }
}
