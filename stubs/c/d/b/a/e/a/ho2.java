package c.d.b.a.e.a;

import java.util.Set;

/**
 * Stand-in for the Google Mobile Ads SDK's ad request.
 */
public final class ho2 {
    public final Set<String> testDeviceIds;

    public ho2(fo2 builder) {
        this.testDeviceIds = builder.d;
    }
}
