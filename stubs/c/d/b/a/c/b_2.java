package c.d.b.a.c;

/**
 * Stand-in for the Google Mobile Ads SDK's object wrapper.
 */
public final class b_2<T> {
    public final T a;

    public b_2(T a) {
        this.a = a;
    }
}
