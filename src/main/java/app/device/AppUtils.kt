/*
 * Helpers for the app's Android screens. They link LiveData sources to a mediator, turn a content
 * URI into a multipart upload part through a cache copy, and decode Base64 text and JSON. They
 * also read the app version and video length, open the settings and store pages, and check a URI's
 * size and MIME type. Most helpers catch their own exceptions and return a fallback such as "",
 * null, 0 or false. observeSources and createMultipartPart throw instead.
 */
package app.device

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.provider.Settings
import android.util.Base64

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import app.log.Logger
import app.log.LogHolder
import app.util.StringUtils
import com.google.gson.Gson
import kr.co.zenlator.m.App

import java.io.File
import java.io.FileOutputStream

import kr.co.zenlator.m.ReviewActivity

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

object AppUtils {
    @JvmStatic
    fun observeSources(R: MediatorLiveData<*>, C: Array<out LiveData<*>?>, onChanged: (() -> Unit)?) {
        for (B in C) {
            if (B == null) {
                throw NullPointerException("source cannot be null")
            }
            // onChanged runs each time any of the sources changes, while R is observed.
            R.addSource(B) { onChanged?.invoke() }
        }
    }

    @JvmStatic
    fun createMultipartPart(activity: ReviewActivity, uri: Uri, partName: String): MultipartBody.Part {
        val contentResolver = activity.contentResolver
        val mime = contentResolver.getType(uri)
        // This check runs before any query or copy, so an unknown MIME type leaves no temp file
        // behind.
        if (mime == null) {
            throw IllegalArgumentException("Invalid URI")
        }

        var filename = "unknown"   // 기본값
        // The name falls back to "unknown" when the query returns no cursor, no row or no
        // DISPLAY_NAME column.
        activity.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (idx != -1) {
                    filename = cursor.getString(idx)
                }
            }
        }

        val extension = StringUtils.fileExtension(filename, ".jpg")

        val tempFile = File.createTempFile("upload", ".$extension", activity.cacheDir)

        // The inner use closes the input stream and the outer use closes the temp file, even if
        // the copy fails.
        val input = contentResolver.openInputStream(uri) ?: throw IllegalArgumentException("Unable to open URI")
        FileOutputStream(tempFile).use { output ->
            input.use { it.copyTo(output) }
        }

        val requestFile = tempFile.asRequestBody(mime.toMediaTypeOrNull())
        // The part carries the provider's display name, not the temp file's generated name, and
        // its media type comes from the resolver's MIME type.
        return MultipartBody.Part.createFormData(partName, filename, requestFile)
    }


    @JvmStatic
    fun decodeBase64Value(value: String): String {
        return try {
            val decodedStr = Base64.decode(value, Base64.DEFAULT)
                .toString(Charsets.UTF_8)
            // The decoded text loses its first two and last three characters. For example, 10
            // characters keep indices 2 to 6. With exactly 5 characters the result is empty. With
            // fewer than 5, substring throws and the catch returns "".
            decodedStr.substring(2, decodedStr.length - 3)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    @JvmStatic
    fun <T> fromJson(c:Class<T>,json: String): T? {
        return try {
            Gson().fromJson(json, c)
        } catch (e: Exception) {
            val logger = LogHolder.logger
            e.toString()
            logger.javaClass
            Logger.logError()
            null
        }
    }

    @JvmStatic
    fun getAppVersionName(): String {
        val applicationContext = App.instance.applicationContext
        val pm = applicationContext.packageManager
        // The flag choice depends only on the API level: PackageInfoFlags on 33 and above, the int
        // signing flag on 28 to 32, and the deprecated signatures flag below that. Only
        // versionName is read from the result. A lookup failure or a null name yields "".
        val info: PackageInfo? = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    pm.getPackageInfo(applicationContext.packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong()))
                } else {
                    pm.getPackageInfo(applicationContext.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                }
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(applicationContext.packageName, PackageManager.GET_SIGNATURES)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return info?.versionName ?: ""
    }

    @JvmStatic
    fun getVideoDuration(context: Context, uri: Uri): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            val logger = LogHolder.logger
            logger.javaClass
            Logger.logDebug()
            // The metadata value is a duration string in milliseconds. A missing value gives 0,
            // and a non-numeric one throws inside the try and also gives 0. The finally block
            // releases the retriever on every path.
            duration?.toLong() ?: 0L
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        } finally {
            retriever.release()
        }
    }

    @JvmStatic
    fun openAppSettings(context: Context) {
        val intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The settings page is for the package named by this literal, not for
            // context.packageName.
            data = Uri.fromParts("package", "kr.co.zenlator.m", null)
        }
        context.startActivity(intent)
    }

    @JvmStatic
    fun openPlayStore(context: Context) {
        try {
            val uri = Uri.parse("market://details?id=${context.packageName}")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // If no app handles the market: scheme, the call does nothing.
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // no app can open the store link
        }
    }

    @JvmStatic
    fun isFileLargerThan10Mb(context: Context, uri: Uri): Boolean {
        val cursor = context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)
        val size = cursor?.use {
            if (it.moveToFirst()) {
                val idx = it.getColumnIndex(OpenableColumns.SIZE)
                if (idx != -1) it.getLong(idx) else null
            } else null
        }
        // 10 * 1024 * 1024 is 10,485,760 bytes. The check is strictly greater, so a file of
        // exactly that size returns false. An unknown size, such as no row or no SIZE column, also
        // returns false.
        val k = 10 * 1024 * 1024 // 10MB
        return size != null && size!! > k
    }

    @JvmStatic
    fun isVideoUri(context: Context, uri: Uri?): Boolean {
        return uri?.let {
            // A null URI or a type the resolver cannot report both give false.
            context.contentResolver.getType(it)?.startsWith("video/")
        } ?: false
    }

}
