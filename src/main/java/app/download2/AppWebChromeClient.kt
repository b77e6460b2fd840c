/*
 * Handles window closing, pop-up windows and file uploads for the app's WebViews. Closing and
 * pop-ups go through listener, which is also cast to a Context. A pop-up either opens a new
 * WebViewActivity, with the transport message stored in the app cache, or is bound right away to a
 * new WebView with its own AppWebViewClient. Uploads go through fileChooser. It opens at once when
 * the camera permission is held; otherwise the upload callback and parameters are kept and the
 * permission is requested.
 */
package app.download2

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Message
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import kr.co.zenlator.m.App
import kr.co.zenlator.m.WebViewActivity
import app.listeners.GalleriaWebViewClient as AppWebViewClient
import app.listeners.OpenMode
import app.listeners.ServerConfig
import chooser.FileChooser
import app.log.LogHolder
import androidx.core.content.PermissionChecker
import androidx.activity.result.ActivityResultLauncher

class AppWebChromeClient : WebChromeClient() {

    @JvmField
    var fileChooser: FileChooser? = null
    @JvmField
    var listener: CloseWindowListener? = null

    override fun onCloseWindow(window: WebView?) {
        val listener = listener
        if (listener != null) {
            listener.closeWindow()
        }
    }

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        LogHolder.logger.d()
        val viewModel = listener

        if (viewModel != null) {
            // The listener is the screen's activity (MainActivity or a popup's WebViewActivity),
            // which is used as the Context here.
            val context: Context = viewModel as Context
            val openMode = ServerConfig.webViewType
            if (openMode == OpenMode.NewWebView) {
                // The message is only stored here, not sent, so binding a WebView to it is left to
                // whoever reads the cache.
                App.instance.cache.transport = resultMsg
                val intent = Intent(context, WebViewActivity::class.java)
                context.startActivity(intent)
            } else {
                val internalView = WebView(context)
                (resultMsg.obj as WebView.WebViewTransport).setWebView(internalView)
                resultMsg.sendToTarget()
                internalView.webViewClient = AppWebViewClient(context, 0)
            }
        }
        // Returning true tells WebView a new window is being supplied.
        return true
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView, title: String) {
        super.onReceivedTitle(view, title)
    }

    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
        val chooser = fileChooser
        if (chooser != null) {
            // The same array is the launcher input, so only the camera permission is requested.
            val permissions = arrayOf<String>(Manifest.permission.CAMERA)
            val camera = permissions[0]
            val permissionStatus = PermissionChecker.checkSelfPermission(chooser.activityHolder, camera)
            if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                chooser.openChooser(filePathCallback, fileChooserParams, true)
            } else {
                // While the permission prompt is pending, the callback and parameters stay on the
                // chooser, and no chooser opens in this call.
                chooser.valueCallback = filePathCallback
                chooser.fileChooserParams = fileChooserParams
                val permissionField = chooser.permissionLauncher
                @Suppress("UNCHECKED_CAST")
                val permissionLauncher = permissionField as ActivityResultLauncher<Array<String>>
                permissionLauncher.launch(permissions)
            }
        }
        // Returning true tells WebView the result will come through filePathCallback.
        return true
    }
}
