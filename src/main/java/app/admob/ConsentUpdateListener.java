/*
 * Turns the reported consent status into the next step. UNKNOWN opens the consent form, and
 * PERSONALIZED reports Personalized. Any other status, a null status or a failed update reports
 * NonPersonalized.
 */
package app.admob;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentStatus;

public final class ConsentUpdateListener implements ConsentInfoUpdateListener {
    public final ConsentFormLoader formLoader;

    public final ChoiceHandler choiceHandler;

    @Override
    public void b(ConsentStatus consentStatus) {
        // A null status is treated like NON_PERSONALIZED, not as unknown, so the form is not
        // shown.
        if (consentStatus != null) {
            if (consentStatus == ConsentStatus.UNKNOWN) {
                this.formLoader.loadForm();
                return;
            }

            if (consentStatus == ConsentStatus.PERSONALIZED) {
                this.choiceHandler.onChoice(ConsentChoice.Personalized);
                return;
            }

            this.choiceHandler.onChoice(ConsentChoice.NonPersonalized);
        } else {
            this.choiceHandler.onChoice(ConsentChoice.NonPersonalized);
        }


    }

    @Override
    public void a(String error) {
        // An update error falls back to NonPersonalized, so ChoiceHandler still starts preparing
        // an ad.
        this.choiceHandler.onChoice(ConsentChoice.NonPersonalized);
    }

    public ConsentUpdateListener(ConsentFormLoader formLoader, ChoiceHandler choiceHandler) {
        this.formLoader = formLoader;
        this.choiceHandler = choiceHandler;
    }
}
