package app.admob;

import d.f;
import d.i.a.l;
import d.i.b.g;
import d.i.b.h;

public final class ChoiceHandler extends h implements l<ConsentChoice, f> {
    public final ConsentManager manager;

    public final l callback;

    /**
     * Every consent outcome ends here, whether it came from the form or from a stored consent
     * status.
     */
    public final void onChoice(ConsentChoice userChoice) {
        g.d(userChoice, "userChoice");
        // any choice but ad-free starts preparing a rewarded ad
        if (userChoice != ConsentChoice.AdFree) {
            // With a null callback the loaded ad is only cached in manager.rewardedAd and nobody
            // is notified.
            this.manager.whenReady((l) null);
        }

        l callback = this.callback;
        if (callback != null) {
            f result = (f) callback.b(userChoice);
        }

    }

    @Override
    public Object b(Object choice) {
        this.onChoice((ConsentChoice) choice);
        return f.a;
    }

    public ChoiceHandler(ConsentManager manager, l callback) {
        super(1);
        this.manager = manager;
        this.callback = callback;
    }
}
