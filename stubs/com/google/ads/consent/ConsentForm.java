package com.google.ads.consent;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URL;

/**
 * Stand-in for Google's ad-consent SDK: a dialog around a web view that shows the consent page.
 * The page finishing marks the form LOADED; a consent:// link answers it (consent://personalized,
 * consent://non_personalized, ?ad_free=true when the user prefers the ad-free version).
 * It has no anonymous class, so that the name ConsentForm$3 stays free for the show listener.
 */
public class ConsentForm {
    public enum LoadState { NOT_READY, LOADING, LOADED }

    public static class Builder {
        public final Context context;
        public ConsentFormListener listener;
        /**
         * Both options are stored but never read here; the SDK's form offers only the choices they
         * enable.
         */
        public boolean personalizedAdsOption;
        public boolean nonPersonalizedAdsOption;

        /**
         * The privacy URL is dropped; the SDK's form links to it from the consent page.
         */
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }
    }

    public final Context context;
    public final ConsentFormListener listener;
    public LoadState loadState = LoadState.NOT_READY;
    public final WebView webView;
    public final Dialog dialog;

    public ConsentForm(Builder builder, Object unused) {
        this.context = builder.context;
        this.listener = builder.listener;
        this.webView = new WebView(context);
        webView.setWebViewClient(new FormClient(this));
        this.dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(webView);
    }

    static final class FormClient extends WebViewClient {
        private final ConsentForm form;

        FormClient(ConsentForm form) {
            this.form = form;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            form.loadState = LoadState.LOADED;
            form.listener.c();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.startsWith("consent://")) {
                return false;
            }
            Uri answer = Uri.parse(url);
            ConsentStatus status = "personalized".equals(answer.getHost())
                    ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED;
            form.dialog.dismiss();
            form.listener.a(status, answer.getBooleanQueryParameter("ad_free", false));
            return true;
        }
    }
}
