package c.d.b.a.a.d0;

import android.content.Context;

import c.d.b.a.e.a.cj;

/**
 * Stand-in for the Google Mobile Ads SDK's rewarded ad; its client is in a.
 */
public class a_2 {
    public final cj a;

    public a_2(Context context, String adUnitId) {
        this.a = new cj(context, adUnitId);
    }
}
