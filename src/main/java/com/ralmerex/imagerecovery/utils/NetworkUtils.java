/*
 * Two static network helpers. The first checks whether the active network is connected. The second
 * runs a Firebase Remote Config fetch: it installs XML defaults, fetches with a cache expiry given
 * in seconds, and activates the result once the asynchronous fetch succeeds.
 */
package com.ralmerex.imagerecovery.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ralmerex.imagerecovery.R;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which reads as false, and so does a network that is
        // present but not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void fetchRemoteConfig() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build());
        // Defaults from this XML resource answer getString calls until fetched values are
        // activated.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // The value is in seconds: 43200 means values fetched within the last 12 hours are reused
        // instead of contacting the server.
        long cacheExpiration = StoragePaths.cacheDuration;

        // no cache expiration when the flag of the current config settings is set
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // fetch returns at once and the listener runs later, so new values are not yet active when
        // this method returns.
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Only the success branch calls remoteConfig.activateFetched(). On failure
                        // the log line is all that happens.
                        if (task.isSuccessful()) {
                            Log.d("ExampleVendor", "Remote config " + remoteConfig.getString("welcome_message"));
                            remoteConfig.activateFetched();
                        } else {
                            Log.d("ExampleVendor", "Fetch fail");

                        }
                    }
                });
    }
}
