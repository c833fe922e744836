/*
 * Receives the outcome of preparing an ad and passes that outcome to an optional callback. A null
 * ad is reported as FailedToLoad and nothing else happens. For a real ad, Showing is reported
 * first. Then an AdShowCallback built on this handler is registered with the ad's client, so later
 * display events reach the same callback. Finally the manager's activity is passed to the client.
 */
package app.admob;

import android.os.RemoteException;

import c.d.b.a.a.d0.a_2;
import c.d.b.a.c.b_2;
import c.d.b.a.e.a.cj;
import c.d.b.a.e.a.ej;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class AdLoadedHandler extends Lambda<Unit> implements Function1<a_2, Unit> {
    public final ConsentManager manager;

    public final Function1 callback;

    @Override
    public Unit invoke(a_2 ad) {
        if (ad == null) {
            if (callback != null) {
                callback.invoke(AdState.FailedToLoad);
            }
        } else {
            if (callback != null) {
                callback.invoke(AdState.Showing);
            }

            // The show callback reads this handler's callback field, so its Shown, Rewarded,
            // Closed and FailedToShow reports go to the same listener as Showing.
            AdShowCallback showCallback = new AdShowCallback(this);
            cj client = ad.a;
            if (client == null) {
                throw null;
            } else {
                try {
                    client.a.n3(new ej(showCallback));
                    client.a.S4(new b_2<>(manager.activity));
                } catch (RemoteException e) {
                    // A RemoteException is caught and not rethrown, so Showing has already been
                    // reported even when these calls fail.
                    b.b.k.h.i.z2("#007 Could not call remote method.", e);
                }
            }
        }

        return Unit.INSTANCE;
    }

    public AdLoadedHandler(ConsentManager manager, Function1 callback) {
        super(1);
        this.manager = manager;
        this.callback = callback;
    }
}
