package app.admob;

import c.d.b.a.a.x.a_2;
import c.d.b.a.a.x.b_2;
import c.d.b.a.a.x.c_2;
import d.f;
import d.i.a.l;
import d.i.b.g;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Stores the SDK initialization result and runs every callback queued in pendingCallbacks, all
 * under the manager lock.
 */
public final class InitStatusListener implements c_2 {
    public final ConsentManager manager;

    @Override
    public final void a(b_2 initializationStatus) {
        synchronized (manager.lock) {
            g.c(initializationStatus, "initializationStatus");
            Collection<a_2> adapterStatuses = initializationStatus.a().values();
            boolean isCollection = adapterStatuses instanceof Collection;
            // initialized as soon as any adapter reports READY
            boolean anyReady = false;
            // An empty status map leaves anyReady false, but false is still stored, so later
            // whenReady calls run at once instead of queueing.
            if (!isCollection || !adapterStatuses.isEmpty()) {
                Iterator<a_2> iterator = adapterStatuses.iterator();

                while (iterator.hasNext()) {
                    a_2 it = iterator.next();
                    g.c(it, "it");
                    if (it.a() == a_2.a_3.READY) {
                        anyReady = true;
                        break;
                    }
                }
            }

            this.manager.initialized = anyReady;
            List<l<Boolean, f>> pending = this.manager.pendingCallbacks;
            if (pending != null) {
                Iterator<l<Boolean, f>> callbacks = pending.iterator();

                while (callbacks.hasNext()) {
                    l<Boolean, f> callback = callbacks.next();
                    callback.b(anyReady);
                }
            }

            // After this, initialized is non-null, so whenReady never adds to the queue again.
            this.manager.pendingCallbacks = null;
        }
    }

    public InitStatusListener(ConsentManager manager, l callback) {
        this.manager = manager;
    }
}
