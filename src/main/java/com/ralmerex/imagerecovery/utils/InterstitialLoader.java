package com.ralmerex.imagerecovery.utils;

import android.content.Context;
import android.util.Log;

public class InterstitialLoader {
    private Context context;

    public InterstitialLoader(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a fresh instance with its own listener. adUnitId is passed through
     * unchanged.
     */
    public void loadAd(String adUnitId) {
        com.google.android.gms.ads.MobileAds.setAppMuted(true);
        final com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(context);
        interstitial.setAdUnitId(adUnitId);
        interstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        // Every callback logs under the same tag. onAdFailedToLoad includes its integer in the message.
        interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("com.example.ADVERTING", "OnLoad");
                // show() is reached only from here, after "OnLoad" is logged.
                interstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.d("com.example.ADVERTING", "OnFailed " + i);
            }

            @Override
            public void onAdOpened() {
                Log.d("com.example.ADVERTING", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("com.example.ADVERTING", "onAdLeftApplication");

            }

            @Override
            public void onAdClosed() {
                Log.d("com.example.ADVERTING", "onAdClosed");

            }
        });

    }
}
