/*
 * Checks how the web view client and chrome client react to load results, intercepted requests and
 * the file chooser, and how back and pause reach the web view. Load outcomes are fed in as direct
 * client calls. A main-frame failure, or no finish within the timeout, must show the connection
 * dialog, and any answer to that dialog closes the activity. Intercepted GETs are sorted by URL
 * into local images under the native prefix, thumbnails, and everything left to the web view. File
 * chooser tests follow one pending callback at a time through start, result and clearing.
 */
package app.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talsalia.watermarkly.AppTest;
import com.talsalia.watermarkly.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class AppWebViewTest extends AppTest {
    /**
     * One fixed error shared by the failure tests; its fields are never asserted.
     */
    private static final WebResourceError ERROR = new WebResourceError() {
        public int getErrorCode() { return -2; }
        public CharSequence getDescription() { return "host not found"; }
    };

    /**
     * Checks that the dialog is up with the connection message, then returns it so the caller can
     * press or cancel it.
     */
    private AlertDialog failedDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.failed_to_load_app_check_connection),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void mainFrameErrorShowsDialogWhoseOkCloses() {
        client.onReceivedError(webView, request("GET", APP_URL, true), ERROR);
        failedDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted before checking that the activity is finishing.
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainFrameHttpErrorShowsDialogWhoseCancelCloses() {
        // An HTTP 500 on the main frame counts as a failure just as a network error does, and
        // cancelling closes like OK.
        client.onReceivedHttpError(webView, request("GET", APP_URL, true),
                new WebResourceResponse("text/html", "UTF-8", 500, "Error", null, null));
        failedDialog().cancel();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherErrorShowsNoDialogButNoFinishIn10sDoes() {
        // A failed stylesheet is not the main frame, so no dialog appears. The page never
        // finishes, though, so the dialog comes once 10 seconds of main-looper time pass.
        client.onReceivedError(webView, request("GET", APP_URL + "style.css", false), ERROR);
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        failedDialog();
    }

    @Test
    public void pageFinishedInTimeShowsNoDialog() {
        // Finishing first means the same 10 seconds pass with no dialog.
        client.onPageFinished(webView, APP_URL);
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void optionsRequestIsAnsweredWithCorsHeaders() {
        // OPTIONS is answered by the app with 200 and CORS headers, without reaching the network.
        WebResourceResponse response = client.shouldInterceptRequest(webView, request("OPTIONS", APP_URL + "api", false));
        assertEquals(200, response.getStatusCode());
        assertEquals("text/plain", response.getMimeType());
        assertEquals("https://photo-app.example", response.getResponseHeaders().get("Access-Control-Allow-Origin"));
        assertEquals("GET, POST, DELETE, PUT, OPTIONS", response.getResponseHeaders().get("Access-Control-Allow-Methods"));
    }

    @Test
    public void nativeFilesServeLocalImagesOnly() throws Exception {
        File image = new File(activity.getFilesDir(), "photo.png");
        byte[] bytes = {1, 2, 3, 4};
        Files.write(image.toPath(), bytes);
        Files.write(new File(activity.getFilesDir(), "notes.txt").toPath(), bytes);

        // Prefix plus absolute path is served with the extension's MIME type and a cache of 3600
        // seconds, one hour.
        WebResourceResponse response = get(webView.getNativeFilesPrefix() + image.getPath());
        assertEquals("image/png", response.getMimeType());
        assertArrayEquals(bytes, response.getData().readAllBytes());
        assertEquals("max-age=3600", response.getResponseHeaders().get("Cache-Control"));

        // Each case returns null: a relative path, a ".." segment, a non-image extension, and a
        // missing file.
        for (String path : new String[] {"files/photo.png", image.getParent() + "/../files/photo.png",
                image.getParent() + "/notes.txt", image.getParent() + "/missing.png"}) {
            assertNull(path, get(webView.getNativeFilesPrefix() + path));
        }
        // URLs outside the native prefixes are not intercepted, so the web view loads them itself.
        assertNull(get("https://photo-app.example/app/watermark/main.js"));
    }

    @Test
    public void thumbnailIsA100x100JpegMadeByGlide() throws Exception {
        File image = new File(activity.getFilesDir(), "square.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 400x400 source, so the 100x100 result shows the image was scaled down.
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String url = "https://photo-app.example/app_native_thumbs/" + image.getPath();
        // Glide waits for its result off the main thread, as a WebView asks for resources.
        WebResourceResponse response = Executors.newSingleThreadExecutor().submit(() -> get(url)).get();
        assertEquals("image/jpeg", response.getMimeType());
        Bitmap thumbnail = BitmapFactory.decodeStream(response.getData());
        assertEquals(100, thumbnail.getWidth());
        assertEquals(100, thumbnail.getHeight());
    }

    /**
     * A plain GET for a subresource, as the page's image tags would make.
     */
    private WebResourceResponse get(String url) {
        return client.shouldInterceptRequest(webView, request("GET", url, false));
    }

    @Test
    public void fileChooserResultsReachThePage() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> first = new ArrayList<>();
        List<Uri[]> second = new ArrayList<>();
        assertTrue(chrome.onShowFileChooser(webView, first::add, new ChooserParams()));
        // A second chooser while the first is pending hands the first callback null, then takes
        // over the pending slot.
        assertTrue(chrome.onShowFileChooser(webView, second::add, new ChooserParams()));
        assertEquals(1, first.size());
        assertNull(first.get(0));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started for result with request code 100, asking for images with multiple
        // selection.
        assertEquals(100, started.requestCode);
        Intent chooser = started.intent;
        assertEquals("image/*", chooser.getType());
        assertTrue(chooser.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Uri one = Uri.parse("content://media/1");
        Uri two = Uri.parse("content://media/2");
        // A single pick arrives as the intent's data and reaches the page as a one-element array,
        // after which the pending callback is cleared.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(one));
        assertArrayEquals(new Uri[] {one}, second.get(0));
        assertNull(webView.getFileCallback());

        List<Uri[]> third = new ArrayList<>();
        chrome.onShowFileChooser(webView, third::add, new ChooserParams());
        Intent picked = new Intent();
        // Multiple picks arrive as clip data and are passed on in order, one then two.
        picked.setClipData(new ClipData("images", new String[] {"image/*"}, new ClipData.Item(one)));
        picked.getClipData().addItem(new ClipData.Item(two));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);
        assertArrayEquals(new Uri[] {one, two}, third.get(0));

        List<Uri[]> cancelled = new ArrayList<>();
        chrome.onShowFileChooser(webView, cancelled::add, new ChooserParams());
        // On cancel this callback is never invoked, yet it is still cleared.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isEmpty());
        assertNull(webView.getFileCallback());
    }

    @Test
    public void noChooserAppGivesToast() {
        // With activity checking on, no app resolves the chooser intent. onShowFileChooser then
        // returns false, shows a toast and keeps no callback.
        shadowOf(activity.getApplication()).checkActivities(true);
        ValueCallback<Uri[]> callback = uris -> { };
        assertFalse(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, new ChooserParams()));
        assertEquals(activity.getString(R.string.cannot_open_file_chooser), ShadowToast.getTextOfLatestToast());
        assertNull(webView.getFileCallback());
    }

    @Test
    public void backGoesBackInHistoryElseLeavesAndPauseSavesSettings() {
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Pausing asks the page to save its settings, guarded so a page without saveSettings is
        // skipped.
        controller.pause();
        assertEquals("if (window.saveSettings) window.saveSettings();", lastJavascript());

        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Fixed parameters for a multiple image pick; createIntent gives GET_CONTENT, and the test
     * checks the type and multiple flag on the started intent.
     */
    private static final class ChooserParams extends WebChromeClient.FileChooserParams {
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        public int getMode() { return MODE_OPEN_MULTIPLE; }
        public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
    }
}
