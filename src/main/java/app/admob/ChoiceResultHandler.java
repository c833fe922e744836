/*
 * Clears the manager's cached ad, then hands the received ad to the callback.
 */
package app.admob;

import c.d.b.a.a.d0.a_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ChoiceResultHandler extends Lambda<Unit> implements Function1<a_2, Unit> {
    public final ConsentManager manager;

    public final Function1 callback;

    @Override
    public Unit invoke(a_2 ad) {
        // Clearing first makes the next whenReady call load a new ad instead of returning this one
        // again.
        manager.rewardedAd = null;
        callback.invoke(ad);
        return Unit.INSTANCE;
    }

    public ChoiceResultHandler(ConsentManager manager, Function1 callback) {
        super(1);
        this.manager = manager;
        this.callback = callback;
    }
}
