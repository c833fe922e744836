package c.d.b.a.e.a;

import c.d.b.a.a.d0.b_2;

/**
 * Stand-in for the Google Mobile Ads SDK's show callback wrapper.
 */
public final class ej {
    public final b_2 a;

    public ej(b_2 a) {
        this.a = a;
    }
}
