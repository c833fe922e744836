/*
 * Receives the outcome of one load started by ConsentManager.ReadyCallback. b() caches the ad on
 * the manager and passes it to the caller's callback. a() reports the error code to App Center
 * Crashes, clears the cache and passes null to the caller's callback.
 */
package app.admob;

import c.d.b.a.a.d0.a_2;
import c.d.b.a.a.d0.c_2;

import com.microsoft.appcenter.crashes.Crashes;

import kotlin.jvm.functions.Function1;

public final class RewardedAdCallback extends c_2 {
    public final a_2 ad;

    public final ConsentManager.ReadyCallback owner;

    @Override
    public void b() {
        this.owner.manager.rewardedAd = this.ad;
        Function1 callback = this.owner.callback;
        if (callback != null) {
            callback.invoke(this.ad);
        }

    }

    @Override
    public void a(int errorCode) {
        // The error code goes into the message. For example, code 3 gives "Rewarded ad failed to
        // load: 3".
        Crashes.trackError(new RuntimeException("Rewarded ad failed to load: " + errorCode));
        // Clearing the cache makes the next whenReady try a fresh load.
        owner.manager.rewardedAd = null;
        Function1 callback = owner.callback;
        if (callback != null) {
            callback.invoke(null);
        }

    }

    public RewardedAdCallback(a_2 ad, ConsentManager.ReadyCallback owner) {
        super();
        this.ad = ad;
        this.owner = owner;
    }
}
