package app.admob;

import c.d.b.a.a.d0.b_2;

/**
 * Ties the show events of one ad to the AdLoadedHandler that displayed it.
 */
public final class AdShowCallback extends b_2 {
    public final AdLoadedHandler loader;

    public AdShowCallback(AdLoadedHandler loader) {
        super();
        this.loader = loader;
    }
}
