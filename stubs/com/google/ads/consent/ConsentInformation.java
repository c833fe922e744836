package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for Google's ad-consent SDK: the consent status, kept in SharedPreferences. No consent
 * server can be reached, so an update answers from what is stored.
 */
public class ConsentInformation {
    private static ConsentInformation instance;

    private final Context context;
    /**
     * Only the under-age flag is held, in memory, so it resets with the process; the SDK saves its
     * consent data in SharedPreferences.
     */
    private final ConsentData data = new ConsentData();

    private ConsentInformation(Context context) {
        this.context = context;
    }

    public static synchronized ConsentInformation c(Context context) {
        Context application = context.getApplicationContext();
        // A new instance replaces the old one whenever the application context differs; the SDK's
        // getInstance keeps the first one.
        if (instance == null || instance.context != application) {
            instance = new ConsentInformation(application);
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    /** Stores the status; the source is not kept. */
    public synchronized void h(ConsentStatus status, String source) {
        preferences().edit().putString("status", status.name()).apply();
    }

    /** The stored status, UNKNOWN when none is stored. */
    public synchronized ConsentStatus b() {
        return ConsentStatus.valueOf(preferences().getString("status", ConsentStatus.UNKNOWN.name()));
    }

    /** Whether the user is in the EEA or the location is unknown: with no server, it is unknown. */
    public boolean e() {
        return true;
    }

    public synchronized ConsentData f() {
        return data;
    }

    public static class ConsentData {
        public boolean underAgeOfConsent;
    }

    public static class ConsentInfoUpdateTask {
        private final ConsentInformation information;
        private final List<String> publisherIds;
        private final ConsentInfoUpdateListener listener;

        public ConsentInfoUpdateTask(String url, ConsentInformation information, List<String> publisherIds,
                                     ConsentInfoUpdateListener listener) {
            this.information = information;
            this.publisherIds = publisherIds;
            this.listener = listener;
        }

        /** Answers on the main thread with the stored status, or fails when no publisher id was given. */
        public void execute() {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (publisherIds.isEmpty()) {
                    listener.a("No publisher id was given.");
                } else {
                    listener.b(information.b());
                }
            });
        }
    }
}
