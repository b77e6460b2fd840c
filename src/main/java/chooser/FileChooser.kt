package chooser

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.device.ChooserResultCallback

/**
 * The web view's file chooser (`<input type="file">`): files or the gallery, plus the camera when
 * its permission is granted. What is picked, or the photo taken, goes back to the page through
 * [filePathCallback]. Made with the web view, before its screen starts, as result launchers must be.
 */
@Suppress("UNCHECKED_CAST")
class FileChooser(val activityHolder: ComponentActivity) {
    /** The page's callback and params, kept while the camera permission is asked. */
    var valueCallback: ValueCallback<Array<Uri>>? = null
    var fileChooserParams: WebChromeClient.FileChooserParams? = null

    /** The page's callback waiting for the chooser's result. */
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    /** Where the camera writes its photo. */
    var cameraUri: Uri? = null

    val permissionLauncher: ActivityResultLauncher<Array<String>> = activityHolder.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        ChooserResultCallback(this, 0) as ActivityResultCallback<Map<String, Boolean>>,
    )
    val chooserLauncher: ActivityResultLauncher<Intent> = activityHolder.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ChooserResultCallback(this, 1) as ActivityResultCallback<androidx.activity.result.ActivityResult>,
    )

    fun openChooser(callback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?, withCamera: Boolean) {
        filePathCallback = callback
        val content = params?.createIntent()
            ?: Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        val chooser = Intent.createChooser(content, null)
        cameraUri = null
        if (withCamera) {
            cameraUri = activityHolder.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
            val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
        }
        chooserLauncher.launch(chooser)
    }
}
