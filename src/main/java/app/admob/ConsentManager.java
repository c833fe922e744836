/*
 * Holds the ad configuration for one activity and coordinates a one-time initialization with a
 * single cached ad. whenReady is the entry point. The first call starts initialization and queues
 * its ReadyCallback, and calls made while initialization runs join that queue. Once
 * InitStatusListener stores the result, every later call runs at once. ReadyCallback then either
 * hands over the cached ad or starts a load, and RewardedAdCallback stores the load's outcome in
 * rewardedAd and passes it on. initialized and pendingCallbacks are only read and written while
 * holding lock.
 */
package app.admob;

import android.app.Activity;
import android.os.RemoteException;

import c.d.b.a.a.d0.a_2;
import c.d.b.a.a.p;
import c.d.b.a.e.a.bl2;
import c.d.b.a.e.a.cj;
import c.d.b.a.e.a.fo2;
import c.d.b.a.e.a.ho2;
import c.d.b.a.e.a.ij;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ConsentManager {
    public final Activity activity;
    public final String publisherId;
    public final String adUnitId;
    public final String privacyUrl;
    /**
     * Monitor guarding initialized, pendingCallbacks and the check-then-load of rewardedAd in
     * ReadyCallback.
     */
    public final Object lock;
    /**
     * Null until initialization reports back. After that it is true if any adapter was READY,
     * otherwise false.
     */
    public Boolean initialized;
    /**
     * Non-null only while initialization is in progress. It holds the queued callbacks and is
     * cleared once they have run.
     */
    public List<Function1<Boolean, Unit>> pendingCallbacks;
    /**
     * Cached ad. A successful load sets it; a failed load or ChoiceResultHandler clears it.
     */
    public a_2 rewardedAd;

    // Runs after initialization and starts loading a rewarded ad unless one is already cached.
    static final class ReadyCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
        final ConsentManager manager;

        final Function1<? super a_2, Unit> callback;

        ReadyCallback(ConsentManager manager, Function1<? super a_2, Unit> callback) {
            super(1);
            this.manager = manager;
            this.callback = callback;
        }

        @Override
        public Unit invoke(Boolean goodNews) {
            synchronized (manager.lock) {
                // When an ad is already cached, nothing is loaded and the callback gets that ad.
                if (manager.rewardedAd == null) {

                    // A new a_2 is built for each load from the activity and the ad unit id.
                    a_2 ad = new a_2(manager.activity, manager.adUnitId);

                    fo2 requestBuilder = new fo2();
                    requestBuilder.d.add("YOUR_TEST_DEVICE_ID");
                    ho2 request = new ho2(requestBuilder);
                    // The load callback keeps a reference to this ReadyCallback, so it can reach
                    // both the manager and the caller's callback when the load finishes.
                    RewardedAdCallback loadCallback = new RewardedAdCallback(ad, this);
                    cj client = ad.a;
                    if (client == null) {
                        throw null;
                    } else {

                        try {
                            client.a.E7(bl2.a(client.b, request), new ij(loadCallback));
                        } catch (RemoteException e) {
                            // A RemoteException is caught and not rethrown, and the callback is
                            // not invoked here.
                            b.b.k.h.i.z2("#007 Could not call remote method.", e);
                        }
                    }
                } else if (callback != null) {
                    callback.invoke(manager.rewardedAd);
                }
            }
            return Unit.INSTANCE;
        }
    }

    /**
     * Delivers an ad to callback once initialization has finished; the callback may also receive
     * null. The lock picks one of three cases. If already initialized, the ReadyCallback runs now
     * on the caller's thread. The very first call starts initialization. Calls made during
     * initialization are queued.
     */
    public final void whenReady(Function1<? super a_2, Unit> callback) {
        ReadyCallback start = new ReadyCallback(this, callback);
        synchronized (this.lock) {
            Boolean initialized = this.initialized;
            if (initialized != null) {

                start.invoke(initialized);
            } else if (this.pendingCallbacks == null) {
                // first caller starts initialization; later callers wait in pendingCallbacks
                List testDeviceIds = Collections.singletonList("YOUR_TEST_DEVICE_ID");
                Intrinsics.checkNotNullExpressionValue(testDeviceIds, "java.util.Collections.singletonList(element)");
                ArrayList deviceIds = new ArrayList<>();
                deviceIds.addAll(testDeviceIds);
                b.b.k.h.i.x0(new p(-1, -1, null, deviceIds, null));
                ArrayList<Function1<Boolean, Unit>> callbacks = new ArrayList<>();
                // The queue is set while still holding the lock, so any whenReady that follows
                // joins it instead of starting initialization a second time.
                this.pendingCallbacks = callbacks;
                Intrinsics.checkNotNull(callbacks);
                callbacks.add(start);

                // InitStatusListener later runs every queued callback, this one included, and then
                // clears the queue.
                b.b.k.h.i.T(this.activity, new InitStatusListener(this, start));
            } else {

                List<Function1<Boolean, Unit>> callbacks = this.pendingCallbacks;
                Intrinsics.checkNotNull(callbacks);
                callbacks.add(start);
            }
        }
    }

    /**
     * All four arguments are checked for null. initialized and pendingCallbacks start null, which
     * means initialization has not begun.
     */
    public ConsentManager(Activity activity, String publisherId, String adId, String privacyUrl) {
        super();
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(publisherId, "publisherId");
        Intrinsics.checkNotNullParameter(adId, "adId");
        Intrinsics.checkNotNullParameter(privacyUrl, "privacyUrl");
        this.activity = activity;
        this.publisherId = publisherId;
        this.adUnitId = adId;
        this.privacyUrl = privacyUrl;
        this.lock = new Object();
    }
}
