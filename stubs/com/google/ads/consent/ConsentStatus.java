package com.google.ads.consent;

/**
 * Stand-in for Google's ad-consent SDK: the user's consent status.
 */
public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
