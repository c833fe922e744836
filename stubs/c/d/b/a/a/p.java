package c.d.b.a.a;

import java.util.List;

/**
 * Stand-in for the Google Mobile Ads SDK's request configuration; only the test device ids are kept.
 */
public class p {
    public final List<String> testDeviceIds;

    public p(int tagForChildDirectedTreatment, int tagForUnderAgeOfConsent, String maxAdContentRating,
             List<String> testDeviceIds, Object unused) {
        this.testDeviceIds = testDeviceIds;
    }
}
