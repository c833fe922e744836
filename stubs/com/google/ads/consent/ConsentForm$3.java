package com.google.ads.consent;

import android.content.DialogInterface;

/**
 * Stand-in for Google's ad-consent SDK: the consent dialog's show listener, which tells the form's
 * listener that the form opened.
 */
public final class ConsentForm$3 implements DialogInterface.OnShowListener {
    private final ConsentForm form;

    public ConsentForm$3(ConsentForm form) {
        this.form = form;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        form.listener.d();
    }
}
