/*
 * Exposes native actions to the page's JavaScript: picking images, opening URLs, sharing, storage
 * permission, ads, and saving base64 images to the device gallery. Replies that arrive later run a
 * script on webView calling an optional window callback such as onWriteExternalGranted or
 * onAdProgress. Picker and permission results are delivered to the activity under the MainActivity
 * request codes, not back to this class, which keeps no state beyond its three constructor values.
 */
package app.web

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.JavascriptInterface

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity

import b.b.k.h

import c.c.a.h.l
import c.c.a.h.r
import c.c.a.h.t

import app.admob.AdController
import app.admob.FileUtils

import com.esafirm.imagepicker.features.ImagePickerActivity
import com.talsalia.watermarkly.MainActivity
import com.talsalia.watermarkly.R

import java.io.File
import java.io.FileOutputStream

/**
 * JavaScript calls these methods on a background thread, so anything touching the WebView is
 * posted to its own thread.
 */
class JsBridge(val context: Context, val webView: AppWebView, val adManager: AdController) {

    /**
     * The page learns the chosen files only when the activity handles SELECT_IMAGES_FILE_REQUEST.
     */
    @JavascriptInterface
    fun openFilePicker(multiple: Boolean) {
        val returnMode = t.NONE
        val title = context.getString(R.string.tap_to_select_images)
        val activity = context as FragmentActivity
        val config = l().apply {
            j = 2
            k = 999
            d = ArrayList()
            b = r.d
            c_4 = returnMode
            q = false
            m = true
            f = title
            g = title
            n = false
        }
        // Only j depends on multiple: 1 for a single pick, 2 otherwise; every other setting stays
        // the same.
        if (!multiple) {
            config.j = 1
        } else {
            config.j = 2
        }
        h.i.i_2 = null
        // For any j other than 1 the return mode must not be GALLERY_ONLY or ALL; with NONE set
        // above, this check passes.
        if (config.j != 1) {
            val mode = config.c_4
            if (mode == t.GALLERY_ONLY || mode == t.ALL)
                throw IllegalStateException("ReturnMode.GALLERY_ONLY and ReturnMode.ALL is only applicable in Single Mode!")
        }
        val intent = Intent(activity, ImagePickerActivity::class.java)
        // The configuration travels as an extra keyed by its class's simple name.
        intent.putExtra(l::class.java.simpleName, config)
        activity.startActivityForResult(intent, MainActivity.SELECT_IMAGES_FILE_REQUEST)
    }

    /**
     * Answers synchronously; the boolean crosses to JavaScript as the call's return value.
     */
    @JavascriptInterface
    fun hasAdToShow() =
        adManager.isReady()

    @JavascriptInterface
    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        // Only content URIs get a read grant, so the receiving app can open them.
        if (url.startsWith("content:"))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }

    @JavascriptInterface
    fun requestWriteImagePermissions() {
        // If already granted, true is posted straight back; otherwise the system dialog opens with
        // request code 1 and its outcome must be passed to notifyWriteExternalGranted by whoever
        // receives it.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                context as Activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1,
            )
        } else {
            webView.post { notifyWriteExternalGranted(true) }
        }
    }

    /**
     * Not exposed to JavaScript; the script checks that the page defined the callback before
     * calling it, and it must run on the WebView's thread.
     */
    fun notifyWriteExternalGranted(granted: Boolean) =
        webView.evaluateJavascript("if (window.onWriteExternalGranted) window.onWriteExternalGranted($granted);", null)

    @JavascriptInterface
    fun showAd() {
        // Each call adds another listener, and every state change reaches the page as its string
        // form in single quotes.
        adManager.addStateListener { state ->
            webView.post {
                webView.evaluateJavascript("if (window.onAdProgress) window.onAdProgress('$state');", null)
            }
        }
    }

    @JavascriptInterface
    fun showAdsConsent() {
        // With a null listener nothing is reported back to the page from this call.
        adManager.addChoiceListener(null)
    }

    @JavascriptInterface
    fun shareImages(paths: Array<String>) {
        // Each string is parsed as given, so the page must pass shareable URIs such as those
        // saveFile returns.
        val imageUris = paths.mapTo(ArrayList(paths.size), Uri::parse)
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND_MULTIPLE
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris)
            type = "image/*"
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(shareIntent, context.resources.getString(R.string.share_images_to)))
    }

    @JavascriptInterface
    fun saveFile(fileName: String, imageBase64: String): String? {
        var imageBase64 = imageBase64
        // Accepts raw base64 or a data URL: everything up to the first comma is dropped, so
        // data:image/jpeg;base64,AAAA becomes AAAA.
        val dataStart = imageBase64.indexOf(',')
        if (dataStart != -1)
            imageBase64 = imageBase64.substring(dataStart + 1, imageBase64.length)

        val bytes = FileUtils.decodeBase64(imageBase64)
        when {
            // Android 10 and newer write through MediaStore into DCIM/StampedPhotos; older
            // versions write files directly into Pictures/StampedPhotos.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                val values = ContentValues().apply {
                    // Both names get a Watermarked prefix, so a.jpg is stored as Watermarked
                    // a.jpg.
                    put(MediaStore.Images.Media.TITLE, "Watermarked $fileName")
                    put(MediaStore.Images.Media.DISPLAY_NAME, "Watermarked $fileName")
                    put(MediaStore.Images.Media.DESCRIPTION, "")
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis())
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/StampedPhotos")
                }

                var resultUri: Uri? = null

                var result: String? = null
                try {
                    // A null insert returns null; if writing fails after the row exists, the row
                    // is deleted so no empty gallery entry remains, and null is returned.
                    resultUri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    if (resultUri == null)
                        return null
                    context.contentResolver.openOutputStream(resultUri)?.use { it.write(bytes) }
                    result = resultUri.toString()
                } catch (e: Exception) {
                    if (resultUri != null) {
                        context.contentResolver.delete(resultUri, null, null)
                    }
                }

                return result
            }

            else -> {
                var imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                imagesDir = imagesDir.resolve("StampedPhotos")
                var requestFile: File? = null
                // If the directory cannot be created, requestFile stays null and the method
                // returns null without writing.
                if (imagesDir.exists() || imagesDir.mkdirs()) {
                    requestFile = imagesDir.resolve(fileName)
                    if (requestFile.exists()) {
                        // On a name clash a counter goes before the last dot and rises until free:
                        // with photo.jpg and photo(1).jpg present, photo(2).jpg is used; a name
                        // without a dot just gets photo(1).
                        val dotIdx = fileName.lastIndexOf('.')
                        val fileNameWithoutExt: String
                        if (dotIdx == -1) {
                            fileNameWithoutExt = fileName
                        } else {
                            fileNameWithoutExt = fileName.substring(0, dotIdx)
                        }
                        val fileExtension = if (dotIdx == -1) "" else fileName.substring(dotIdx)
                        var i = 1
                        requestFile = imagesDir.resolve("$fileNameWithoutExt($i)$fileExtension")
                        while (requestFile!!.exists()) {
                            i++
                            requestFile = imagesDir.resolve("$fileNameWithoutExt($i)$fileExtension")
                        }
                    }
                }

                return if (requestFile != null) {
                    FileOutputStream(requestFile).use { it.write(bytes) }

                    // The scan makes the file visible to gallery apps; the URI comes from this
                    // app's FileProvider with authority packageName.provider, so it can be handed
                    // to other apps.
                    MediaScannerConnection.scanFile(context, arrayOf(requestFile.toString()), arrayOf("image/jpeg"), null)
                    FileProvider.getUriForFile(context, context.applicationContext.packageName + ".provider", requestFile).toString()
                } else {
                    null
                }
            }
        }
    }
}
