package com.google.ads.consent;

/**
 * Stand-in for Google's ad-consent SDK: a(...) answered, b(...) error, c() loaded, d() opened.
 */
public abstract class ConsentFormListener {
    public void a(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void b(String errorDescription) {
    }

    public void c() {
    }

    public void d() {
    }
}
