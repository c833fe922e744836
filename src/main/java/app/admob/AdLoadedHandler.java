package app.admob;

import android.app.Activity;
import android.os.RemoteException;

import c.d.b.a.a.d0.a_2;
import c.d.b.a.c.b_2;
import c.d.b.a.e.a.cj;
import c.d.b.a.e.a.ej;

import d.f;
import d.i.a.l;
import d.i.b.h;

/**
 * Reports FailedToLoad for a null ad. Otherwise it reports Showing before asking the SDK to
 * display the ad.
 */
public final class AdLoadedHandler extends h implements l<a_2, f> {
    public final ConsentManager manager;

    public final l callback;

    @Override
    public Object b(Object p0) {
        a_2 ad = (a_2) p0;
        if (ad == null) {
            l callback = this.callback;
            if (callback != null) {
                f result = (f) callback.b(AdState.FailedToLoad);
            }
        } else {
            l callback = this.callback;
            if (callback != null) {
                f result = (f) callback.b(AdState.Showing);
            }

            Activity activity = manager.activity;
            AdShowCallback showCallback = new AdShowCallback(this);
            cj client = ad.a;
            if (client == null) {
                throw null;
            } else {
                try {
                    // The show callback is registered before the show call so that no early show
                    // event is missed.
                    client.a.n3(new ej(showCallback));
                    client.a.S4(new b_2<>(activity));
                } catch (RemoteException e) {
                    b.b.k.h.i.z2("#007 Could not call remote method.", e);
                }
            }
        }

        return f.a;
    }

    public AdLoadedHandler(ConsentManager manager, l callback) {
        super(1);
        this.manager = manager;
        this.callback = callback;
    }
}
