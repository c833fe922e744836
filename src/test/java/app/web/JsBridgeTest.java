/*
 * Calls each JsBridge method the page uses and checks both the Android side effect (an intent, a
 * permission request or a written file) and the script sent back to the page. Results from other
 * activities are fed back with receiveResult, so the bridge's answer path runs as it would after a
 * real pick or prompt. A small content provider under the "media" authority replaces the device's
 * media store, turning inserts into cache-folder files whose bytes can be read back.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ListView;

import c.c.a.h.l;

import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.talsalia.watermarkly.AppTest;
import com.talsalia.watermarkly.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

public class JsBridgeTest extends AppTest {
    /**
     * Removes and returns the oldest started intent not yet read, so each call sees the next one.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Runs the picker activity on the bridge's request, taps list rows by position, then presses
     * the third child of the layout when present. The returned picker carries the result code and
     * intent to forward.
     */
    private Activity pick(Intent request, int... positions) {
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, request).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) layout.getChildAt(1);
        for (int position : positions) {
            list.performItemClick(null, position, position);
        }
        if (layout.getChildCount() > 2) {
            layout.getChildAt(2).performClick();
        }
        return picker;
    }

    @Test
    public void openFilePickerReturnsPickedImagesToThePage() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File first = new File(pictures, "a.jpg");
        File second = new File(pictures, "b.png");
        pictures.mkdirs();
        Files.write(first.toPath(), new byte[] {1});
        Files.write(second.toPath(), new byte[] {2});
        JsBridge bridge = bridge();
        String prefix = webView.getNativeFilesPrefix();

        bridge.openFilePicker(true);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Multiple pick uses request code 553. The test expects 2 read from the "l" extra here,
        // and 1 for the single pick below.
        assertEquals(553, started.requestCode);
        assertEquals(2, ((l) started.intent.getSerializableExtra("l")).j);
        Activity picker = pick(started.intent, 0, 1);
        // Delivers the picker's own result to the activity, as the system would when the picker
        // closes.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Each file is sent as the native prefix plus its absolute path, in pick order, inside one
        // array argument.
        assertEquals("if (window.onFilesSelected) window.onFilesSelected([\"" + prefix + first + "\",\"" + prefix + second + "\"]);",
                lastJavascript());

        bridge.openFilePicker(false);
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, ((l) started.intent.getSerializableExtra("l")).j);
        picker = pick(started.intent, 1);
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("if (window.onFilesSelected) window.onFilesSelected([\"" + prefix + second + "\"]);", lastJavascript());

        // A cancelled pick still calls onFilesSelected, with no argument.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("if (window.onFilesSelected) window.onFilesSelected();", lastJavascript());
    }

    @Test
    public void openUrlViewsItAndGrantsReadForContent() {
        bridge().openUrl("https://example.com/help");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/help", view.getDataString());
        // An https URL gets no read grant.
        assertEquals(0, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        webView.getJsApi().openUrl("content://media/1");
        assertTrue((nextStarted().getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void writePermissionAnswerReachesThePage() {
        JsBridge bridge = bridge();
        bridge.requestWriteImagePermissions();
        // Permission requests use code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("if (window.onWriteExternalGranted) window.onWriteExternalGranted(true);", lastJavascript());
        activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("if (window.onWriteExternalGranted) window.onWriteExternalGranted(false);", lastJavascript());
        // An empty result, as when a request is interrupted, is reported as false.
        activity.onRequestPermissionsResult(1, permissions, new int[0]);
        assertEquals("if (window.onWriteExternalGranted) window.onWriteExternalGranted(false);", lastJavascript());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.requestWriteImagePermissions();
        // With the permission already held, the answer true arrives without a prompt, once the
        // looper has run.
        idle();
        assertEquals("if (window.onWriteExternalGranted) window.onWriteExternalGranted(true);", lastJavascript());
    }

    @Test
    public void shareImagesOffersAChooser() {
        bridge().shareImages(new String[] {"content://media/1", "content://media/2"});
        Intent chooser = nextStarted();
        assertEquals(activity.getString(R.string.share_images_to), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(Arrays.asList(Uri.parse("content://media/1"), Uri.parse("content://media/2")),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        // Read access is granted so the receiving app can open the content URIs.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private String read(String uri) throws Exception {
        // Reads the whole stream and turns it into a String with the platform charset.
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(uri))) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void saveFileWritesToMediaStore() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        JsBridge bridge = bridge();
        String base64 = Base64.encodeToString("jpeg bytes".getBytes(), Base64.DEFAULT);
        // A data URL with its header and bare base64 decode to the same bytes.
        assertEquals("jpeg bytes", read(bridge.saveFile("a.jpg", "data:image/jpeg;base64," + base64)));
        assertEquals("jpeg bytes", read(bridge.saveFile("b.jpg", base64)));
        // Static, so it applies to the registered provider instance; onCreate resets it for each
        // new provider.
        MediaStoreProvider.failInserts = true;
        assertNull(bridge.saveFile("c.jpg", base64));
    }

    @Test
    public void saveFileBeforeAndroid10NumbersNamesInPictures() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Forces Android 9 by reflection; the finally block restores the real value so later tests
        // are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            JsBridge bridge = bridge();
            String base64 = Base64.encodeToString("jpeg bytes".getBytes(), Base64.DEFAULT);
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // as on a device, Pictures is a folder of the external storage
            ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
            File folder = new File(pictures, "StampedPhotos");
            assertEquals("content://com.talsalia.watermarkly.provider/pictures/StampedPhotos/a.jpg", bridge.saveFile("a.jpg", base64));
            // A second save under the same name gets "(1)" before the extension instead of
            // overwriting.
            assertEquals("content://com.talsalia.watermarkly.provider/pictures/StampedPhotos/a(1).jpg", bridge.saveFile("a.jpg", base64));
            assertEquals("jpeg bytes", new String(Files.readAllBytes(new File(folder, "a(1).jpg").toPath())));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** Stands in for the device's MediaStore: each inserted image is a file in the cache folder. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * When true, insert returns null, which the test expects saveFile to report as null.
         */
        static boolean failInserts;

        public boolean onCreate() { failInserts = false; return true; }
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the display name with spaces turned into underscores, so "a b.jpg" becomes
            // ".../a_b.jpg".
            return failInserts ? null : Uri.withAppendedPath(uri, values.getAsString("_display_name").replace(' ', '_'));
        }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Maps the URI's last segment to a file in the cache folder, so insert and openFile
            // agree on the file. parseMode turns "w" or "r" into open flags.
            File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
        /**
         * The remaining operations are not needed by these tests and answer null or 0.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) { return null; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
