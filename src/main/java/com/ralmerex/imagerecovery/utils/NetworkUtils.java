package com.ralmerex.imagerecovery.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ralmerex.imagerecovery.R;

public class NetworkUtils {
    /**
     * Returns false both when there is no active network and when one exists but is not connected.
     * A null info never reaches isConnected().
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void fetchRemoteConfig() {
        final com.google.firebase.e.a_2 remoteConfig = com.google.firebase.e.a_2.a();
        remoteConfig.a(new com.google.firebase.e.f.a_2()
                .a(false)
                .a());
        remoteConfig.a(R.xml.remote_config_defaults);
        // cacheDuration is a mutable static, so changing it elsewhere alters every later fetch.
        // Only the flag below replaces it, with 0.
        long cacheExpiration = StoragePaths.cacheDuration;

        // no cache expiration when the flag of the current config settings is set
        if (remoteConfig.c().a().a()) {
            cacheExpiration = 0;
        }

        new StringBuilder().append("remote config fetch:");
        remoteConfig.a(cacheExpiration)
                .a(new com.google.android.gms.c.c<Void>() {
                    @Override
                    public void a(com.google.android.gms.c.g<Void> task) {
                        // Only the success branch calls remoteConfig.b(). On failure the log line
                        // is all that happens.
                        if (task.b()) {
                            new StringBuilder().append("Remote config fetch success:").append(task.toString());
                            Log.d("ExampleVendor", "Remote config " + remoteConfig.a("welcome_message"));
                            remoteConfig.b();
                        } else {
                            Log.d("ExampleVendor", "Fetch fail");

                        }
                    }
                });
    }
}
