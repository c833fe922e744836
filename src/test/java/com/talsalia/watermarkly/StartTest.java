/*
 * Follows the screen from launch to page finish, asserting that the content view holds only the
 * spinner and then only the web view. At each moment it prints the view tree through a recursive
 * walk.
 */
package com.talsalia.watermarkly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.web.JsBridge;

import org.junit.Test;

/** The start: the spinner, then the web app once its page finishes. Prints what the screen holds. */
public class StartTest extends AppTest {
    @Test
    public void showsSpinnerThenWebApp() {
        print("while loading");
        assertEquals(1, root().getChildCount());
        assertTrue(root().getChildAt(0) instanceof ProgressBar);
        // The app URL is loaded at start, while the spinner is still showing.
        assertEquals(APP_URL, shadowOf(webView).getLastLoadedUrl());
        // The bridge is registered as "app" before the page finishes.
        assertTrue(shadowOf(webView).getJavascriptInterface("app") instanceof JsBridge);

        client.onPageFinished(webView, APP_URL);
        print("page finished");
        assertEquals(1, root().getChildCount());
        // The web view replaces the spinner rather than being added beside it.
        assertSame(webView, root().getChildAt(0));
    }

    private void print(String moment) {
        System.out.println("Screen (" + moment + "):");
        print(activity.findViewById(android.R.id.content), "  ");
    }

    private void print(View view, String indent) {
        // Only the web view line carries its last loaded URL.
        String url = view == webView ? " url=" + shadowOf(webView).getLastLoadedUrl() : "";
        System.out.println(indent + view.getClass().getSimpleName() + url);
        if (view instanceof ViewGroup) {
            // Each level of depth adds two spaces of indent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
