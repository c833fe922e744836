package c.d.b.a.a.x;

/**
 * Stand-in for the Google Mobile Ads SDK's adapter status.
 */
public class a_2 {
    public enum a_3 { NOT_READY, READY }

    private final a_3 state;

    public a_2(a_3 state) {
        this.state = state;
    }

    public a_3 a() {
        return state;
    }
}
