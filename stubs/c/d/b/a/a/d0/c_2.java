package c.d.b.a.a.d0;

/**
 * Stand-in for the Google Mobile Ads SDK's rewarded ad load callback: b() loaded, a() failed.
 */
public abstract class c_2 {
    public void b() {
    }

    public void a(int errorCode) {
    }
}
