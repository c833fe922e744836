/*
 * Contract for registering consent-choice and ad-state listeners, and for asking whether ads are
 * ready.
 */
package app.admob;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface AdController {
    void addChoiceListener(Function1<? super ConsentChoice, Unit> listener);

    boolean isReady();

    void addStateListener(Function1<? super AdState, Unit> listener);
}
