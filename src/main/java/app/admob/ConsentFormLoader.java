/*
 * Builds a consent form for the manager's privacy URL, loads it, shows it and turns the user's
 * answer into a ConsentChoice. The form listener's a() stores the returned status through
 * ConsentInformation, maps it to Personalized, AdFree or NonPersonalized, and hands the result to
 * the ChoiceHandler. The listener's c() shows the dialog full-screen when the form is loaded.
 * Every failure is passed as a message to the listener's b(). A malformed privacy URL ends the
 * attempt with a printed stack trace before any form is built.
 */
package app.admob;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentForm$3;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import java.net.MalformedURLException;
import java.net.URL;

public final class ConsentFormLoader extends Lambda<Unit> implements Function0<Unit> {
    public final ConsentManager manager;

    public final ChoiceHandler choiceHandler;

    public final void loadForm() {
        try {
            // For a bad privacyUrl, new URL throws MalformedURLException. The catch at the end
            // then prints the trace and no form is created.
            URL privacy = new URL(this.manager.privacyUrl);
            // The listener is created before the form exists, so it reads the form through this
            // holder. holder.element is only filled in after construction.
            final Ref.ObjectRef<ConsentForm> holder = new Ref.ObjectRef<>();
            ConsentForm.Builder builder = new ConsentForm.Builder(this.manager.activity, privacy);
            builder.listener = new ConsentFormListener() {
                @Override
                public void a(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                    ConsentInformation information = ConsentInformation.c(ConsentFormLoader.this.manager.activity);
                    Intrinsics.checkNotNullExpressionValue(information, "ConsentInformation.getInstance(activity)");
                    information.h(consentStatus, "programmatic");
                    ConsentChoice choice;
                    // PERSONALIZED takes precedence over the ad-free flag. Otherwise a Boolean
                    // true flag gives AdFree, and false or null gives NonPersonalized. For
                    // example, NON_PERSONALIZED with userPrefersAdFree true gives AdFree, and with
                    // null it gives NonPersonalized.
                    if (consentStatus == ConsentStatus.PERSONALIZED) {
                        choice = ConsentChoice.Personalized;
                    } else if (Intrinsics.areEqual(userPrefersAdFree, true)) {
                        choice = ConsentChoice.AdFree;
                    } else {
                        choice = ConsentChoice.NonPersonalized;
                    }

                    // Calls onChoice directly rather than invoke; the effect is the same.
                    ConsentFormLoader.this.choiceHandler.onChoice(choice);
                }

                @Override
                public void b(String errorDescription) {
                }

                @Override
                public void c() {

                    // If c() runs before the form has been stored in the holder, this is null and
                    // nothing happens.
                    ConsentForm consentForm = holder.element;
                    if (consentForm != null) {
                        // Only a LOADED form is shown. Any other state is reported through b() as
                        // not ready.
                        if (consentForm.loadState == ConsentForm.LoadState.LOADED) {
                            ConsentInformation information = ConsentInformation.c(consentForm.context);
                            boolean underAgeOfConsent;
                            // Reads underAgeOfConsent while holding the ConsentInformation
                            // instance's monitor.
                            synchronized (information) {
                                underAgeOfConsent = information.f().underAgeOfConsent;
                            }

                            // A form tagged as under the age of consent is never shown; the reason
                            // goes to b() instead.
                            if (underAgeOfConsent) {
                                consentForm.listener.b("Error: tagged for under age of consent");
                                return;
                            }

                            // The dialog fills the screen, on a transparent background.
                            consentForm.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            consentForm.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            consentForm.dialog.setOnShowListener(new ConsentForm$3(consentForm));
                            consentForm.dialog.show();
                            // isShowing is checked right after show(). If it is false, the dialog
                            // did not come up, and this is reported as an error.
                            if (consentForm.dialog.isShowing()) {
                                return;
                            }

                            consentForm.listener.b("Consent form could not be displayed.");
                            return;
                        }

                        consentForm.listener.b("Consent form is not ready to be displayed.");
                    }

                }

                @Override
                public void d() {
                }
            };
            // The form offers both the personalized and the non-personalized options.
            builder.personalizedAdsOption = true;
            builder.nonPersonalizedAdsOption = true;

            ConsentForm form = new ConsentForm(builder, null);
            // The form goes into the holder at once, before any load starts, so the listener's c()
            // can reach it.
            holder.element = form;
            ConsentForm.LoadState loadState = form.loadState;
            // A form that is already LOADING rejects a second concurrent load. A LOADED form skips
            // straight to display through c(). Any other state is marked LOADING, and the bundled
            // page is loaded from the app's assets.
            if (loadState == ConsentForm.LoadState.LOADING) {
                form.listener.b("Cannot simultaneously load multiple consent forms.");
            } else if (loadState == ConsentForm.LoadState.LOADED) {
                form.listener.c();
            } else {
                form.loadState = ConsentForm.LoadState.LOADING;

                form.webView.loadUrl("file:///android_asset/consentform.html");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Function0 entry point, identical to calling loadForm.
     */
    @Override
    public Unit invoke() {
        this.loadForm();
        return Unit.INSTANCE;
    }

    public ConsentFormLoader(ConsentManager manager, ChoiceHandler choiceHandler) {
        super(0);
        this.manager = manager;
        this.choiceHandler = choiceHandler;
    }
}
