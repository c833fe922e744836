package com.google.ads.consent;

/**
 * Stand-in for Google's ad-consent SDK: b() gives the updated status, a() the reason it failed.
 */
public interface ConsentInfoUpdateListener {
    void b(ConsentStatus consentStatus);

    void a(String reason);
}
