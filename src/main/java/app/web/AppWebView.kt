/*
 * Hosts the app's single web page in a WebView and serves it local image files and thumbnails by
 * intercepting requests under two HTTPS prefixes on the page's own origin. The init block sets up
 * the settings and a chrome client that hands file-chooser requests to the activity. It then
 * installs a web client that answers preflights, file and thumbnail requests and tracks whether
 * loading succeeded, registers the JsBridge as app, and loads the page. A ten-second main-looper
 * timer and the captured flags loaded and loadedErr together decide whether onFinished or onError
 * fires.
 */
package app.web

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide

import app.admob.AdController
import app.admob.FileUtils

import com.microsoft.appcenter.crashes.Crashes
import com.talsalia.watermarkly.MainActivity
import com.talsalia.watermarkly.R

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@SuppressLint("ViewConstructor")
class AppWebView(context: Context, adManager: AdController, onFinished: (() -> Unit)?, onError: ((String) -> Unit)?) : WebView(context) {

    /**
     * Shared by both header builders; the US locale and GMT zone keep weekday, month names and
     * time independent of device settings, and callers append the literal GMT suffix.
     */
    private val dateFormat = SimpleDateFormat("E, dd MMM yyyy HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }
    /**
     * Assigned once in init, after the clients are installed, and exposed to the page under the
     * name app.
     */
    val jsApi: JsBridge

    /**
     * Host name only, without scheme; used to build both prefixes and the preflight allow-origin
     * value.
     */
    private var origin = ""
    /**
     * Any intercepted URL starting with this prefix is served from the local path that follows it.
     */
    var nativeFilesPrefix = ""
    private var thumbsPrefix = ""

    /**
     * Holds the load-timeout timer; the timer clears its queued messages and this field when it
     * runs.
     */
    private var handler: Handler? = null

    /**
     * Headers for served local files: wildcard CORS and a one-hour Cache-Control, with Date
     * computed at call time.
     */
    private fun buildCacheHeaders(): Map<String, String> {
        return mapOf(
            "Connection" to "close",
            "Date" to dateFormat.format(Date()) + " GMT",
            "Access-Control-Allow-Origin" to "*",
            "Access-Control-Allow-Methods" to "GET, POST, DELETE, PUT, OPTIONS",
            "Access-Control-Max-Age" to "600",
            "Access-Control-Allow-Credentials" to "true",
            "Access-Control-Allow-Headers" to "accept, authorization, Content-Type",
            "Via" to "1.1 vegur",
            "Cache-Control" to "max-age=3600",
        )
    }

    /**
     * Answers every preflight with an empty 200; it names the page's own origin, which the fetch
     * standard requires when credentials are allowed.
     */
    private fun buildCorsResponse(): WebResourceResponse {
        return WebResourceResponse(
            "text/plain",
            "UTF-8",
            200,
            "OK",
            mapOf(
                "Connection" to "close",
                "Content-Type" to "text/plain",
                "Date" to dateFormat.format(Date()) + " GMT",
                "Access-Control-Allow-Origin" to "https://$origin",
                "Access-Control-Allow-Methods" to "GET, POST, DELETE, PUT, OPTIONS",
                "Access-Control-Max-Age" to "600",
                "Access-Control-Allow-Credentials" to "true",
                "Access-Control-Allow-Headers" to "accept, authorization, Content-Type",
                "Via" to "1.1 vegur",
            ),
            null
        )
    }

    /**
     * Set by the chooser below and cleared when launching fails; whoever handles the
     * CHOOSE_FILE_REQUEST result has to call onReceiveValue on it.
     */
    var fileCallback: ValueCallback<Array<Uri>>? = null

    init {
        WebView.setWebContentsDebuggingEnabled(false)
        settings.apply {
            // Cached resources are used whenever present, even if stale; the network is used only
            // on a miss.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            setSupportZoom(false)
            builtInZoomControls = false
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = false
            setSupportMultipleWindows(false)
            domStorageEnabled = true
            databaseEnabled = true
            allowFileAccess = true
            allowContentAccess = true
        }

        setWebChromeClient(object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // A previous unanswered chooser is completed with null first, so the page sees it
                // cancelled before the new callback replaces it.
                fileCallback?.onReceiveValue(null)
                fileCallback = filePathCallback

                // Starts from the platform intent for the input element, then limits it to
                // openable images and allows several selections whatever the input asked for.
                val intent = fileChooserParams.createIntent()
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setTypeAndNormalize("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

                // Returning true tells WebView the callback will be answered later, from the
                // activity result.
                try {
                    (context as FragmentActivity).startActivityForResult(intent, MainActivity.CHOOSE_FILE_REQUEST)
                    return true
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, context.resources.getString(R.string.cannot_open_file_chooser), Toast.LENGTH_LONG).show()
                    // After returning false WebView will not expect the callback, so the stored
                    // reference is dropped.
                    fileCallback = null
                    return false
                }
            }
        })

        // Both prefixes are built on this origin, and errorHandler compares main-frame URLs
        // against appUrl exactly, so the two must agree.
        val appUrl = "https://photo-app.example/app/watermark/"
        origin = "photo-app.example"
        nativeFilesPrefix = "https://$origin/app_native_files/"
        thumbsPrefix = "https://$origin/app_native_thumbs/"
        // Captured by the client callbacks and the timer: loaded flips on the first page finish,
        // loadedErr on the first main-page failure.
        var loaded = false
        var loadedErr = false

        // Every failure is tracked, but onError fires only when the main frame of appUrl itself
        // failed or when the timeout passes null; a failing image or script is only logged. With
        // null the logged URL falls back to appUrl.
        fun errorHandler(request: WebResourceRequest?) {
            val url: Any = request?.url ?: appUrl
            Crashes.trackError(PageLoadException("Failed to load: " + url + "."))
            if (request == null || (request.isForMainFrame && url.toString() == appUrl)) {
                loadedErr = true
                onError?.let { it(context.resources.getString(R.string.failed_to_load_app_check_connection)) }
            }
        }

        webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                // Runs on a WebView worker thread rather than the main thread, which is why the
                // thumbnail branch can block on Glide; method names match only in all upper or all
                // lower case.
                return when (request.method) {
                    // CORS preflight requests are answered locally
                    "OPTIONS", "options" -> buildCorsResponse()
                    else -> {
                        val url = request.url.toString()
                        if (url.startsWith(nativeFilesPrefix)) {
                            // Whatever follows the prefix is taken as the local path; it is
                            // validated while still percent-encoded and decoded afterwards, e.g.
                            // photos/a%20b.jpg becomes photos/a b.jpg.
                            var path = url.substring(nativeFilesPrefix.length)
                            if (FileUtils.isValidPath(path)) {
                                path = Uri.decode(path)
                                // With no known MIME type the method returns null, and WebView
                                // then loads the URL itself.
                                val mime = FileUtils.mimeTypeOf(path) ?: return null
                                try {
                                    val headers = buildCacheHeaders()
                                    // The whole file is read into memory and closed before
                                    // responding, so the response holds no open file.
                                    val stream = ByteArrayInputStream(FileInputStream(path).use { it.readBytes() })
                                    return WebResourceResponse(mime, null, 200, "OK", headers, stream)
                                } catch (e: Throwable) {
                                    // After a failed read, control reaches the final return null.
                                    Crashes.trackError(e)
                                }
                            }
                        } else if (url.startsWith(thumbsPrefix)) {
                            var path = url.substring(thumbsPrefix.length)
                            if (FileUtils.isValidPath(path)) {
                                path = Uri.decode(path)
                                // Only whether a MIME type exists matters here, since the output
                                // is re-encoded as JPEG.
                                FileUtils.mimeTypeOf(path) ?: return null
                                val headers = buildCacheHeaders()
                                try {
                                    // Load a 100x100 bitmap of the file synchronously
                                    val target = Glide.with(context).asBitmap().load(File(path)).submit(100, 100)
                                    // Blocks until Glide finishes decoding, and throws into the
                                    // catch below if it fails.
                                    val bitmap = target.get()
                                    val output = ByteArrayOutputStream()
                                    // The quality-90 JPEG is buffered in memory and wrapped as the
                                    // response body.
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output)
                                    return WebResourceResponse("image/jpeg", null, 200, "OK", headers, ByteArrayInputStream(output.toByteArray()))
                                } catch (e: Throwable) {
                                    Crashes.trackError(e)
                                }
                            }
                        } else {
                            // URLs outside both prefixes get default handling from cache or
                            // network.
                            return super.shouldInterceptRequest(view, request)
                        }
                        // Reached for invalid paths and failed reads, handing the URL back to
                        // WebView.
                        return null
                    }
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // onPageFinished can fire again on later navigations, so the flag limits
                // onFinished to one call.
                if (!loaded) {
                    loaded = true
                    onFinished?.invoke()
                }
            }

            // Network errors and HTTP error statuses go through the same filter.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) = errorHandler(request)
            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse
            ) = errorHandler(request)
        }

        // Registered before loadUrl, so the interface is present when the page's first scripts
        // run.
        jsApi = JsBridge(context, this, adManager)
        addJavascriptInterface(jsApi, "app")

        // Report a failure if the page neither finished nor failed within 10 seconds
        handler = Handler(Looper.getMainLooper()).apply {
            postDelayed({
                // The runnable clears the handler so it runs once, and stays silent if the page
                // already finished or already reported an error.
                handler?.removeCallbacksAndMessages(null)
                handler = null
                if (!loaded && !loadedErr) {
                    errorHandler(null)
                }
            }, 10000)
        }

        loadUrl(appUrl)
    }
}
