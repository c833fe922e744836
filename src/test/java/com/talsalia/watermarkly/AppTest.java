/*
 * Base for the Robolectric tests. Before each test it builds and resumes MainActivity and keeps
 * the activity, its web view and that view's client in fields. Helpers then finish the page, read
 * the screen, run the main looper and build requests.
 */
package com.talsalia.watermarkly;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import app.web.AppWebView;
import app.web.JsBridge;

import com.microsoft.appcenter.AppCenter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;

/** Starts MainActivity as the app starts, with App Center kept off the network. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The URL the activity is expected to load first; tests build request URLs on it.
     */
    public static final String APP_URL = "https://photo-app.example/app/watermark/";

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected AppWebView webView;
    protected WebViewClient client;

    @Before
    public void startApp() {
        // Set before the activity is built, so nothing it starts reaches the network.
        AppCenter.setNetworkRequestsAllowed(false);
        // setup runs create, start and resume, leaving the activity visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = ReflectionHelpers.getField(activity, "webView");
        // Captured once; tests call its callbacks directly in place of real loads.
        client = shadowOf(webView).getWebViewClient();
    }

    /** The bridge, once the page has finished and the web view is on screen. */
    protected JsBridge bridge() {
        // Finishing the page puts the web view on screen, so bridge calls that change the screen
        // start from the loaded state.
        client.onPageFinished(webView, APP_URL);
        return webView.getJsApi();
    }

    protected ViewGroup root() {
        // The activity's own root view, the single child of the content frame.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    protected static void idle() {
        // Runs only tasks already due. Delayed work, such as the load timeout, needs the clock
        // moved, as idleMainLooper with a duration does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String lastJavascript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    protected static WebResourceRequest request(String method, String url, boolean mainFrame) {
        // A minimal request with no headers, no redirect and no gesture; only method, URL and
        // main-frame flag vary.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
