package c.d.b.a.a.x;

import java.util.Map;

/**
 * Stand-in for the Google Mobile Ads SDK's initialization status: adapter names to statuses.
 */
public class b_2 {
    private final Map<String, a_2> statuses;

    public b_2(Map<String, a_2> statuses) {
        this.statuses = statuses;
    }

    public Map<String, a_2> a() {
        return statuses;
    }
}
