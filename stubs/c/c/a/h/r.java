package c.c.a.h;

import java.io.Serializable;

/**
 * Stand-in for the image picker library's camera save path; d is the default.
 */
public final class r implements Serializable {
    public static final r d = new r();

    private r() {
    }
}
