/*
 * Sets up shared app state at start: it builds the preferences wrapper, reads the premium flag
 * from it, then starts analytics and a remote config fetch.
 */
package com.ralmerex.imagerecovery;

import android.app.Application;

import com.ralmerex.imagerecovery.utils.Analytics;
import com.ralmerex.imagerecovery.utils.NetworkUtils;
import com.ralmerex.imagerecovery.utils.PendingDialogState;

public class App extends Application {

    /**
     * Static so every screen reads the same value; the tests call onCreate again after storing the
     * flag, which re-reads it.
     */
    public static boolean isPremium = false;
    public static PendingDialogState preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new PendingDialogState(this);
        // Premium comes only from the VIP flag a verified purchase stored.
        isPremium = preferences.isVip();
        Analytics.init(this);
        NetworkUtils.fetchRemoteConfig();
    }
}
