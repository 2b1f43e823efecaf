// Stand-in for Firebase Analytics (not served here): sends nothing; writes each event and each
// consent setting to android.util.Log under the tag "FirebaseAnalytics", where a run reads them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeSet;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public enum ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored in this stub, unlike Firebase, which uses it to reach the app it
     * reports for.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Logs e.g. "logEvent fit_push_show {push_type=STEP}", the params in key order. */
    @SuppressWarnings("deprecation")
    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder("logEvent ").append(name).append(" {");
        if (params != null) {
            String sep = "";
            for (String key : new TreeSet<>(params.keySet())) {
                sb.append(sep).append(key).append('=').append(params.get(key));
                sep = ", ";
            }
        }
        Log.i(TAG, sb.append('}').toString());
    }

    /** Logs e.g. "setConsent AD_STORAGE=GRANTED ANALYTICS_STORAGE=GRANTED", in the map's order. */
    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        StringBuilder sb = new StringBuilder("setConsent");
        for (Map.Entry<ConsentType, ConsentStatus> e : consentSettings.entrySet()) {
            sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
        }
        Log.i(TAG, sb.toString());
    }
}
