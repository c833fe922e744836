/*
 * Hosts an AppWebView in a RelativeLayout root that first shows a centered spinner and swaps to
 * the web view once the page finishes loading, and implements AdController so callers can take a
 * rewarded ad and request a consent choice. Ad and consent requests are posted to uiHandler, so
 * they run on the thread that created it in onCreate, after admob and the views exist. Each
 * AdState swaps the root's child before the caller's listener sees it. Permission and activity
 * results flow back into the web view through jsApi, fileCallback or injected JavaScript.
 */
package com.talsalia.watermarkly

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.admob.AdController
import app.admob.AdLoadedHandler
import app.admob.AdState
import app.admob.ChoiceHandler
import app.admob.ChoiceResultHandler
import app.admob.ConsentChoice
import app.admob.ConsentFormLoader
import app.admob.ConsentManager
import app.admob.ConsentUpdateListener
import app.admob.DismissCancelListener
import app.admob.DismissClickListener
import app.admob.DismissHost
import app.web.AppWebView
import com.microsoft.appcenter.AppCenter
import com.google.ads.consent.ConsentInformation
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes

class MainActivity : AppCompatActivity(), AdController {

    companion object {
        /**
         * onActivityResult dispatches on these codes: 100 delivers chosen URIs to the web view's
         * fileCallback, 553 passes selected images to the page's onFilesSelected hook.
         */
        const val CHOOSE_FILE_REQUEST = 100
        const val SELECT_IMAGES_FILE_REQUEST = 553
    }

    ///////////////////////////////////////////////////////////////////////////
    // UI Logic
    ///////////////////////////////////////////////////////////////////////////

    private lateinit var layout: RelativeLayout
    private lateinit var progressBar: ProgressBar

    /**
     * Instance of [AppWebView] that displays the main application content.
     *
     * Can be one of these possible states: not created yet, hidden or visible.
     */
    private lateinit var webView: AppWebView

    /**
     * @see MainActivity.addStateListener
     */
    private lateinit var uiHandler: Handler

    /**
     * Updates the layout for each [AdState] and then passes the state on to [listener].
     */
    override fun addStateListener(listener: ((AdState) -> Unit)?) {
        // Layout changes run before the listener is told, so it sees the matching view already in
        // place. Shown only drops the spinner and leaves anything else shown.
        val callback: (AdState) -> Unit = { adState: AdState ->
            when(adState) {
                // removeAllViews must come first: progressBar may still be a child of layout, and
                // adding a view that already has a parent throws IllegalStateException.
                AdState.Showing -> {
                    layout.removeAllViews()
                    layout.addView(progressBar)
                }
                AdState.Shown -> {
                    layout.removeView(progressBar)
                }
                AdState.Closed -> {
                    layout.removeAllViews()
                    layout.addView(webView)
                }
                else -> {}
            }

            listener?.invoke(adState)
        }
        // The read and clearing of rewardedAd happen inside admob.lock, so the check-and-take is
        // atomic with respect to any other code that synchronizes on the same lock.
        uiHandler.post {
            val handler = AdLoadedHandler(admob, callback)
            synchronized(admob.lock) {
                val rewardedAd = admob.rewardedAd
                if (rewardedAd == null) {
                    // No cached ad: the request is deferred through whenReady, with the
                    // AdLoadedHandler wrapped in a ChoiceResultHandler.
                    admob.whenReady(ChoiceResultHandler(admob, handler))
                } else {
                    // the cached ad is handed over only once
                    admob.rewardedAd = null

                    handler.invoke(rewardedAd)
                }
            }
        }
    }

    /**
     * True only while an ad is cached; it turns false as soon as addStateListener takes the ad.
     */
    override fun isReady(): Boolean {
        return admob.rewardedAd != null
    }

    /**
     * Consent manager dependency
     */
    private lateinit var admob: ConsentManager

    /**
     * Requests a consent info update for the publisher id of [admob].
     */
    override fun addChoiceListener(listener: ((ConsentChoice) -> Unit)?) {
        uiHandler.post {
            val consentInformation = ConsentInformation.c(admob.activity)

            // The loader and the update listener are both built around the same ChoiceHandler,
            // which holds the caller's listener.
            val handler = ChoiceHandler(admob, listener)
            val loader = ConsentFormLoader(admob, handler)
            val publisherIds = arrayOf(admob.publisherId)
            val updateListener = ConsentUpdateListener(loader, handler)

            if (!consentInformation.e()) {
                // value is computed but not used
                consentInformation.b().toString().length
            }

            // The task receives the consent information, the single publisher id as a list and
            // updateListener, and is started with execute().
            ConsentInformation.ConsentInfoUpdateTask(
                "https://adservice.google.com/getconfig/pubvendors",
                consentInformation,
                publisherIds.asList(),
                updateListener
            ).execute()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppCenter.start(
            getApplication(),
            "APP_CENTER_APP_SECRET",
            Analytics::class.java, Crashes::class.java
        )

        // A Handler built with no arguments binds to the current thread's Looper, here the main
        // thread, so every post from the AdController methods runs there.
        uiHandler = Handler()

        // admob must be assigned before any posted ad or consent request runs, since both read it.
        admob = ConsentManager(
            this,
            "pub-0000000000000000",
            "ca-app-pub-0000000000000000/0000000000",
            "https://app.example/privacy/")

        progressBar = ProgressBar(this).apply {
            val mlp = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            mlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            layoutParams = mlp
            visibility = View.VISIBLE
        }

        // The root starts with only the spinner; webView is swapped in later by onFinished
        // or by Closed.
        layout = RelativeLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            addView(progressBar)
        }
        setContentView(layout)

        // The web view is created but not attached; onFinished replaces the spinner with it, and
        // onError shows a dialog whose OK button and cancel both go through a DismissHost for this
        // activity.
        webView = AppWebView(
            this,
            this,
            onFinished = {
                layout.removeAllViews()
                layout.addView(webView)
            },
            onError = { errorMessage ->
                val dialog = AlertDialog.Builder(this)
                    .apply {
                        setMessage(errorMessage)
                        setPositiveButton(android.R.string.ok,
                            DismissClickListener(DismissHost(this@MainActivity)))
                        setOnCancelListener(
                            DismissCancelListener(DismissHost(this@MainActivity)))
                    }.create()
                dialog.show()
            }
        )

        webView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onBackPressed() {
        // Back steps through the web view's history first and finishes the activity only when
        // there is none.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
        }
    }

    override fun onPause() {
        // The script calls saveSettings only if the page defines it, and runs before
        // super.onPause; its result is ignored.
        webView.evaluateJavascript("if (window.saveSettings) window.saveSettings();", null)
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                // An empty grantResults, as when the request is interrupted, counts as denied, as
                // does any first result other than PERMISSION_GRANTED.
                val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                webView.jsApi.notifyWriteExternalGranted(granted)
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            CHOOSE_FILE_REQUEST -> {
                if (resultCode == Activity.RESULT_OK) {
                    val uri = data?.data
                    // Multi-select results arrive in clipData, which takes precedence over
                    // data.data, and items with a null uri are skipped; a cancelled result or one
                    // with no URI invokes no callback.
                    if (data?.clipData != null) {
                        val items = data.clipData!!
                        val multipleUris = arrayListOf<Uri>()
                        for (index in 0 until items.itemCount) {
                            val item = items.getItemAt(index)
                            if (item.uri != null) {
                                multipleUris.add(item.uri)
                            }
                        }

                        webView.fileCallback?.onReceiveValue(multipleUris.toTypedArray())
                    } else if (uri != null){
                        webView.fileCallback?.onReceiveValue(arrayOf(uri))
                    }
                }
                // Cleared after every result, even when nothing was delivered, so a later chooser
                // starts without the old callback.
                webView.fileCallback = null
            }
            SELECT_IMAGES_FILE_REQUEST -> {
                val successful = resultCode == Activity.RESULT_OK && data != null

                val selectedImages = if (successful) {
                    // The "selectedImages" list extra is read only when the result is OK and
                    // carries data.
                    data.getParcelableArrayListExtra<c.c.a.k.b_2>("selectedImages")
                } else null

                // Builds a JavaScript array literal of quoted paths, each prefixed with
                // nativeFilesPrefix: files x and y with prefix P give ["Px","Py"]. When nothing
                // was read the builder stays empty and the call becomes onFilesSelected().
                val selectedImagesStringBuilder = StringBuilder()

                if (selectedImages != null) {
                    selectedImagesStringBuilder.append("[")
                    for (index in selectedImages.indices) {
                        val file = selectedImages[index].d
                        selectedImagesStringBuilder
                            .append("\"")
                            .append(webView.nativeFilesPrefix)
                            .append(file)
                            .append("\"")
                        // A comma goes between elements only, never after the last one.
                        if (index != selectedImages.size - 1) {
                            selectedImagesStringBuilder.append(",")
                        }
                    }
                    selectedImagesStringBuilder.append("]")
                }

                // Runs in every case, including failure, and only if the page defines
                // onFilesSelected.
                webView.evaluateJavascript("if (window.onFilesSelected) window.onFilesSelected($selectedImagesStringBuilder);", null)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
