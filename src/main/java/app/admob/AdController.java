package app.admob;

import d.f;
import d.i.a.l;

/**
 * Public surface for registering ad and consent listeners and for checking readiness.
 */
public interface AdController {
    void addChoiceListener(l<? super AdState, f> listener);

    boolean isReady();

    void addStateListener(l<? super ConsentChoice, f> listener);
}
