/*
 * Receives the initialization result and releases every caller waiting in
 * ConsentManager.whenReady. Holding the manager's lock, it records initialized as true when any
 * adapter status is READY. It then runs each queued callback in insertion order with that value.
 * Last, it clears the queue, so later whenReady calls run at once.
 */
package app.admob;

import c.d.b.a.a.x.a_2;
import c.d.b.a.a.x.b_2;
import c.d.b.a.a.x.c_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class InitStatusListener implements c_2 {
    public final ConsentManager manager;

    @Override
    public final void a(b_2 initializationStatus) {
        synchronized (manager.lock) {
            Intrinsics.checkNotNullExpressionValue(initializationStatus, "initializationStatus");
            Collection<a_2> adapterStatuses = initializationStatus.a().values();
            // initialized as soon as any adapter reports READY
            boolean anyReady = false;
            // An empty status map leaves anyReady false, so initialized becomes false rather than
            // staying null.
            if (!adapterStatuses.isEmpty()) {
                Iterator<a_2> iterator = adapterStatuses.iterator();

                while (iterator.hasNext()) {
                    a_2 it = iterator.next();
                    Intrinsics.checkNotNullExpressionValue(it, "it");
                    if (it.a() == a_2.a_3.READY) {
                        anyReady = true;
                        break;
                    }
                }
            }

            // initialized is set before the callbacks run. A callback that calls whenReady again
            // therefore runs immediately instead of joining the queue being iterated.
            this.manager.initialized = anyReady;
            List<Function1<Boolean, Unit>> pending = this.manager.pendingCallbacks;
            if (pending != null) {
                Iterator<Function1<Boolean, Unit>> callbacks = pending.iterator();

                while (callbacks.hasNext()) {
                    Function1<Boolean, Unit> callback = callbacks.next();
                    callback.invoke(anyReady);
                }
            }

            // Setting the queue to null marks initialization as finished, together with the
            // non-null initialized field.
            this.manager.pendingCallbacks = null;
        }
    }

    public InitStatusListener(ConsentManager manager, Function1 callback) {
        this.manager = manager;
    }
}
