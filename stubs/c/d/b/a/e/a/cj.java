package c.d.b.a.e.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import c.d.b.a.c.b_2;

/**
 * Stand-in for the Google Mobile Ads SDK's rewarded ad client: the context in b, the ad calls in a.
 * No ad network is reached: a load succeeds, and a loaded ad shows at once.
 */
public final class cj {
    public final Context b;
    public final Remote a = new Remote();

    public cj(Context context, String adUnitId) {
        this.b = context;
    }

    public static final class Remote {
        private final Handler main = new Handler(Looper.getMainLooper());
        private boolean loaded;
        private ej showCallback;

        /** Loads the ad and reports it loaded, on the main thread. */
        public void E7(ho2 request, ij callback) throws RemoteException {
            main.post(() -> {
                loaded = true;
                callback.a.b();
            });
        }

        public void n3(ej callback) throws RemoteException {
            showCallback = callback;
        }

        /** Shows a loaded ad: opened, reward earned and closed, one after another on the main thread. */
        public void S4(b_2<?> activity) throws RemoteException {
            ej callback = showCallback;
            if (callback == null) {
                return;
            }
            if (!loaded) {
                main.post(() -> callback.a.onRewardedAdFailedToShow(1));
                return;
            }
            loaded = false;
            main.post(() -> {
                callback.a.onRewardedAdOpened();
                main.post(() -> {
                    // The reward is always earned here, whereas with the SDK it comes only when
                    // the user watches the ad through.
                    callback.a.onUserEarnedReward();
                    main.post(callback.a::onRewardedAdClosed);
                });
            });
        }
    }
}
