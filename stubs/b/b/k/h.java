package b.b.k;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import c.d.b.a.a.p;
import c.d.b.a.a.x.a_2;
import c.d.b.a.a.x.b_2;
import c.d.b.a.a.x.c_2;

import java.util.Collections;

/**
 * Stand-in for the static helpers that the code calls on b.b.k.h.i: the Google Mobile Ads SDK's
 * initialize (T), set request configuration (x0) and log (z2), and the image picker library's
 * static i_2, which JsBridge clears before it starts the picker. No ad network is reached.
 */
public class h {
    public static final class i {
        public static Object i_2;

        /** The configuration that x0 was last given. */
        public static p requestConfiguration;

        /** Initializes the SDK and reports its one adapter as ready, on the main thread. */
        public static void T(Context context, c_2 listener) {
            // Always one fixed READY adapter; the Mobile Ads SDK reports each of its adapters with
            // its own state.
            b_2 status = new b_2(Collections.singletonMap("stand-in", new a_2(a_2.a_3.READY)));
            new Handler(Looper.getMainLooper()).post(() -> listener.a(status));
        }

        public static void x0(p configuration) {
            requestConfiguration = configuration;
        }

        public static void z2(String message, Throwable error) {
            Log.w("Ads", message, error);
        }
    }
}
