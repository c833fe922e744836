package c.d.b.a.a.x;

/**
 * Stand-in for the Google Mobile Ads SDK's initialization listener.
 */
public interface c_2 {
    void a(b_2 status);
}
