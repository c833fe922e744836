package c.d.b.a.e.a;

import java.util.HashSet;

/**
 * Stand-in for the Google Mobile Ads SDK's ad request builder; d holds the test device ids.
 */
public final class fo2 {
    public final HashSet<String> d = new HashSet<>();
}
