/*
 * Maps each display event of an ad to an AdState and forwards it to the callback of the
 * AdLoadedHandler that created this object.
 */
package app.admob;

import c.d.b.a.a.d0.b_2;

import kotlin.jvm.functions.Function1;

public final class AdShowCallback extends b_2 {
    public final AdLoadedHandler loader;

    public AdShowCallback(AdLoadedHandler loader) {
        super();
        this.loader = loader;
    }

    @Override
    public void onRewardedAdOpened() {
        report(AdState.Shown);
    }

    @Override
    public void onUserEarnedReward() {
        report(AdState.Rewarded);
    }

    @Override
    public void onRewardedAdClosed() {
        report(AdState.Closed);
    }

    @Override
    public void onRewardedAdFailedToShow(int errorCode) {
        report(AdState.FailedToShow);
    }

    /**
     * Reads the callback through the loader on every event. A null callback drops the event
     * without any error.
     */
    private void report(AdState state) {
        Function1 callback = loader.callback;
        if (callback != null) {
            callback.invoke(state);
        }
    }
}
