package c.d.b.a.e.a;

import c.d.b.a.a.d0.c_2;

/**
 * Stand-in for the Google Mobile Ads SDK's load callback wrapper.
 */
public final class ij {
    public final c_2 a;

    public ij(c_2 a) {
        this.a = a;
    }
}
