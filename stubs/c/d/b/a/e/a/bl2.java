package c.d.b.a.e.a;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK's request parcel maker: the request is carried as it is.
 */
public final class bl2 {
    public static ho2 a(Context context, ho2 request) {
        return request;
    }
}
