/*
 * Central sink for the user's consent choice. It starts preparing an ad unless the choice is
 * AdFree, then forwards the choice to an optional callback.
 */
package app.admob;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ChoiceHandler extends Lambda<Unit> implements Function1<ConsentChoice, Unit> {
    public final ConsentManager manager;

    public final Function1 callback;

    public final void onChoice(ConsentChoice userChoice) {
        Intrinsics.checkNotNullParameter(userChoice, "userChoice");
        // any choice but ad-free starts preparing a rewarded ad
        if (userChoice != ConsentChoice.AdFree) {
            // Passing null to whenReady means an ad is only prepared and cached; nothing is
            // notified when it arrives.
            this.manager.whenReady(null);
        }

        if (callback != null) {
            callback.invoke(userChoice);
        }

    }

    /**
     * Function1 entry point, so the handler can be passed where a Kotlin lambda is expected.
     */
    @Override
    public Unit invoke(ConsentChoice choice) {
        this.onChoice(choice);
        return Unit.INSTANCE;
    }

    public ChoiceHandler(ConsentManager manager, Function1 callback) {
        super(1);
        this.manager = manager;
        this.callback = callback;
    }
}
