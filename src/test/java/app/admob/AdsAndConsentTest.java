/*
 * Drives the rewarded-ad and consent flows of the running MainActivity, reading its private
 * consent manager by reflection and stepping the main looper by hand to watch each stage. Tests
 * either go through the JsBridge, as the page would, or wire the handler classes together directly
 * to reach the failure paths. The shadowed web view reports bundled asset pages as finished at
 * once, which lets a test reach the consent form's web view and answer it through its client.
 * Consent status and the cached ad outlive a single call, so tests reset them before each round.
 */
package app.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import app.web.JsBridge;

import c.d.b.a.a.d0.a_2;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.talsalia.watermarkly.AppTest;

import kotlin.Unit;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Every web view in these tests uses the shadow below, so asset pages finish without a real
 * renderer.
 */
@Config(shadows = AdsAndConsentTest.AssetLoadingWebView.class)
public class AdsAndConsentTest extends AppTest {
    /** A web view that finishes loading a bundled asset page, as a device does. */
    @Implements(WebView.class)
    public static class AssetLoadingWebView extends ShadowWebView {
        /**
         * Static because the form's web view is created by the app, not the test. Nothing in this
         * class resets it, so it keeps whatever page loaded last.
         */
        static WebView lastAssetPage;
        /**
         * The real WebView this shadow stands behind, passed on so the client sees the same
         * instance the app built.
         */
        @RealObject WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Keeps the parent shadow's bookkeeping, so getLastLoadedUrl still reports this URL.
            super.loadUrl(url);
            // Only asset pages finish here. The app's own URL is left for tests to finish by hand,
            // as bridge() does.
            if (url.startsWith("file:///android_asset/")) {
                lastAssetPage = real;
                // The client runs its finish logic before loadUrl returns, so a client must
                // already be set when an asset page loads.
                getWebViewClient().onPageFinished(real, url);
            }
        }
    }

    /**
     * The field type is inferred from the return type, so a rename of the activity's field breaks
     * this only at run time.
     */
    private ConsentManager manager() {
        return ReflectionHelpers.getField(activity, "admob");
    }

    /**
     * Tests compare this to "ProgressBar", "AppWebView" or "empty" to tell which view the activity
     * shows.
     */
    private String screen() {
        return root().getChildCount() == 0 ? "empty" : root().getChildAt(0).getClass().getSimpleName();
    }

    @Test
    public void showAdLoadsShowsAndReportsEveryState() {
        bridge().showAd();
        List<String> scripts = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs one task at a time rather than idle(), because lastJavascript holds only the newest
        // script. Sampling after each task catches every progress call, and the contains check
        // drops repeats left over from tasks that sent nothing new.
        while (!looper.isIdle()) {
            looper.runOneTask();
            if (lastJavascript() != null && !scripts.contains(lastJavascript())) {
                scripts.add(lastJavascript());
            }
        }
        // The regex keeps only the word inside onAdProgress('...'), so
        // "...onAdProgress('Shown')..." becomes "Shown". A script that does not match stays whole
        // and fails the comparison.
        assertEquals(Arrays.asList("Showing", "Shown", "Rewarded", "Closed"), scripts.stream()
                .map(s -> s.replaceAll(".*onAdProgress\\('(\\w+)'\\).*", "$1")).collect(java.util.stream.Collectors.toList()));

        List<String> seen = new ArrayList<>();
        // Each state is recorded together with the view on screen at that moment: the spinner
        // while Showing, nothing while the ad is up, and the web view back once Closed.
        activity.addStateListener(state -> { seen.add(state + ":" + screen()); return Unit.INSTANCE; });
        idle();
        assertEquals(Arrays.asList("Showing:ProgressBar", "Shown:empty", "Rewarded:empty", "Closed:AppWebView"), seen);
    }

    @Test
    public void hasAdToShowOnlyWhileAPreloadedAdWaits() {
        JsBridge bridge = bridge();
        assertFalse(bridge.hasAdToShow());
        // After this call with PERSONALIZED and a consent run to idle, the test expects an ad to
        // be waiting.
        ConsentInformation.c(activity).h(ConsentStatus.PERSONALIZED, "test");
        bridge.showAdsConsent();
        idle();
        assertTrue(bridge.hasAdToShow());

        bridge.showAd();
        // Only the first posted task runs, so the spinner is checked before any later ad callback.
        // No load is needed because the cached ad is used.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // the cached ad is shown at once, with no new load
        assertEquals("ProgressBar", screen());
        assertFalse(bridge.hasAdToShow());
        idle();
        assertEquals("AppWebView", screen());
    }

    @Test
    public void failedLoadAndFailedShowAreReported() {
        ConsentManager manager = manager();
        List<AdState> states = new ArrayList<>();
        // The lambda's parameter is not typed as AdState here, hence the cast.
        AdLoadedHandler handler = new AdLoadedHandler(manager, state -> { states.add((AdState) state); return Unit.INSTANCE; });
        // Stored as the cached ad so the failure path has something to clear.
        a_2 ad = new a_2(activity, manager.adUnitId);
        manager.rewardedAd = ad;
        // The callback chain is built by hand: ready callback, then choice result handler, then
        // the state handler. After this call with 3, the test expects the cached ad gone and
        // exactly one FailedToLoad.
        new RewardedAdCallback(ad, new ConsentManager.ReadyCallback(manager, new ChoiceResultHandler(manager, handler))).a(3);
        assertNull(manager.rewardedAd);
        assertEquals(Collections.singletonList(AdState.FailedToLoad), states);

        // Uses the same handler, so the show failure lands as the second recorded state.
        new AdShowCallback(handler).onRewardedAdFailedToShow(0);
        assertEquals(AdState.FailedToShow, states.get(1));
    }

    @Test
    public void firstWhenReadyInitializesOnceAndQueuesUntilReady() {
        // A fresh manager, separate from the activity's, so the first whenReady finds nothing
        // initialized.
        ConsentManager manager = new ConsentManager(activity, "pub-1", "unit-1", "https://app.example/privacy/");
        List<a_2> ads = new ArrayList<>();
        // Cleared before each call, so the following assertion shows whether that call wrote it.
        b.b.k.h.i.requestConfiguration = null;
        manager.whenReady(ad -> { ads.add(ad); return Unit.INSTANCE; });
        assertEquals(Collections.singletonList("YOUR_TEST_DEVICE_ID"), b.b.k.h.i.requestConfiguration.testDeviceIds);
        b.b.k.h.i.requestConfiguration = null;
        // Made while the first call is still pending, so it is queued with the first and neither
        // runs yet.
        manager.whenReady(ad -> { ads.add(ad); return Unit.INSTANCE; });
        assertEquals(2, manager.pendingCallbacks.size());
        assertTrue(ads.isEmpty());

        idle();
        // Once ready, the queue is dropped to null rather than emptied, and both queued callbacks
        // have run with an ad.
        assertEquals(Boolean.TRUE, manager.initialized);
        assertNull(manager.pendingCallbacks);
        assertEquals(2, ads.size());

        // With no cached ad, a new load is needed. The queue stays null and the config stays
        // unset, so initialization is not repeated.
        manager.rewardedAd = null;
        manager.whenReady(ad -> { ads.add(ad); return Unit.INSTANCE; });
        assertNull(manager.pendingCallbacks);
        idle();
        assertEquals(3, ads.size());
        assertNull(b.b.k.h.i.requestConfiguration);

        // With an ad cached, whenReady hands over that same instance at once, without idling.
        a_2 cached = manager.rewardedAd;
        manager.whenReady(ad -> { ads.add(ad); return Unit.INSTANCE; });
        assertSame(cached, ads.get(3));
    }

    /**
     * The listener is registered before idling, so the choice made during the consent run is
     * captured.
     */
    private List<ConsentChoice> askConsent() {
        List<ConsentChoice> choices = new ArrayList<>();
        activity.addChoiceListener(choice -> { choices.add(choice); return Unit.INSTANCE; });
        idle();
        return choices;
    }

    @Test
    public void consentFormAnswerIsStoredAndBecomesTheChoice() {
        // Columns: the URL the form navigates to, the stored status name expected, the choice name
        // expected, and whether an ad is then preloaded. For example, ad_free=true stores
        // NON_PERSONALIZED, gives AdFree and preloads nothing.
        String[][] answers = {
            {"consent://personalized", "PERSONALIZED", "Personalized", "true"},
            {"consent://non_personalized", "NON_PERSONALIZED", "NonPersonalized", "true"},
            {"consent://non_personalized?ad_free=true", "NON_PERSONALIZED", "AdFree", "false"},
        };
        for (String[] answer : answers) {
            // Each round starts from UNKNOWN with no cached ad, so neither the previous answer nor
            // its preload carries over.
            ConsentInformation.c(activity).h(ConsentStatus.UNKNOWN, "test");
            manager().rewardedAd = null;
            List<ConsentChoice> choices = askConsent();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            WebView form = AssetLoadingWebView.lastAssetPage;
            // True means the client handled the consent URL itself instead of letting the form's
            // web view navigate.
            assertTrue(shadowOf(form).getWebViewClient().shouldOverrideUrlLoading(form, answer[0]));
            idle();
            assertFalse(dialog.isShowing());
            assertEquals(answer[1], ConsentInformation.c(activity).b().name());
            assertEquals(answer[2], choices.get(0).name());
            // Compared as strings because the answer table holds strings.
            assertEquals(answer[3], String.valueOf(manager().rewardedAd != null));
        }
    }

    @Test
    public void storedStatusOrFailedUpdateGivesTheChoiceAtOnce() {
        ConsentInformation.c(activity).h(ConsentStatus.PERSONALIZED, "test");
        assertEquals(Collections.singletonList(ConsentChoice.Personalized), askConsent());
        ConsentInformation.c(activity).h(ConsentStatus.NON_PERSONALIZED, "test");
        assertEquals(Collections.singletonList(ConsentChoice.NonPersonalized), askConsent());
        // Neither stored status opened a dialog, since the choice came without asking.
        assertNull(ShadowDialog.getLatestDialog());

        List<ConsentChoice> choices = new ArrayList<>();
        ChoiceHandler handler = new ChoiceHandler(manager(), choice -> { choices.add((ConsentChoice) choice); return Unit.INSTANCE; });
        // Given "offline", the test expects NonPersonalized at once, with no form loaded.
        new ConsentUpdateListener(new ConsentFormLoader(manager(), handler), handler).a("offline");
        assertEquals(Collections.singletonList(ConsentChoice.NonPersonalized), choices);
    }

    @Test
    public void underAgeUserGetsNoConsentDialog() {
        // With underAgeOfConsent true, the test expects no choice and no dialog.
        ConsentInformation.c(activity).f().underAgeOfConsent = true;
        assertTrue(askConsent().isEmpty());
        assertNotNull(AssetLoadingWebView.lastAssetPage);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
