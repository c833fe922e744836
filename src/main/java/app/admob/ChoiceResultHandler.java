package app.admob;

import c.d.b.a.a.d0.a_2;
import d.f;
import d.i.a.l;
import d.i.b.h;

public final class ChoiceResultHandler extends h implements l<a_2, f> {
    public final ConsentManager manager;

    public final l callback;

    @Override
    public Object b(Object o) {
        a_2 ad = (a_2) o;
        // Clears the cached ad before handing it on, so the next whenReady call loads a fresh one
        // instead of skipping.
        manager.rewardedAd = null;
        callback.b(ad);
        return f.a;
    }

    public ChoiceResultHandler(ConsentManager manager, l callback) {
        super(1);
        this.manager = manager;
        this.callback = callback;
    }
}
