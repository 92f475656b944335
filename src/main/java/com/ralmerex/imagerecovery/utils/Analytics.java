/*
 * Holds one shared FirebaseAnalytics instance and logs named events through it. init must run
 * before logEvent, because the static field starts null.
 */
package com.ralmerex.imagerecovery.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    public static FirebaseAnalytics analytics;

    public static void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(String event) {
        Bundle p = new Bundle();
        // The event name is also the bundle's only parameter key and its value.
        p.putString(event, event);
        analytics.logEvent(event, p);
    }

    public static String purchaseEventName = "purchaseAndroid";

}
