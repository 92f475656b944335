package com.ralmerex.imagerecovery.utils;

import android.content.Context;
import android.util.Log;

public class InterstitialLoader {
    private Context context;

    /**
     * Each call builds a fresh instance with its own listener. adUnitId is passed through
     * unchanged.
     */
    public void loadAd(String adUnitId) {
        com.google.android.gms.ads.g.a(true);
        final com.google.android.gms.ads.f interstitial = new com.google.android.gms.ads.f(context);
        interstitial.a(adUnitId);
        interstitial.a(new com.google.android.gms.ads.c.a_2().a());
        // Every callback logs under the same tag. a(int) includes its integer in the message.
        interstitial.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void b() {
                Log.d("com.example.ADVERTING", "OnLoad");
                // interstitial.a() is reached only from here, after "OnLoad" is logged.
                interstitial.a();
            }

            @Override
            public void a(int i) {
                Log.d("com.example.ADVERTING", "OnFailed " + i);
            }

            @Override
            public void a() {
                Log.d("com.example.ADVERTING", "onAdOpened");
            }

            @Override
            public void d() {
                Log.d("com.example.ADVERTING", "onAdLeftApplication");

            }

            @Override
            public void c() {
                Log.d("com.example.ADVERTING", "onAdClosed");

            }
        });

    }
}
