/*
 * Each loadAd call builds a fresh interstitial with the stored context, requests an ad for the
 * given unit id, and shows the ad as soon as it loads. No ad object is kept between calls. Every
 * other listener callback only logs.
 */
package com.ralmerex.imagerecovery.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class InterstitialLoader {
    private Context context;

    public InterstitialLoader(Context context) {
        this.context = context;
    }

    public void loadAd(String adUnitId) {
        // Mutes ad audio for the whole app, not just for this interstitial, and is repeated on
        // every call.
        MobileAds.setAppMuted(true);
        // Final so that the anonymous listener can reach it to call show().
        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(adUnitId);
        interstitial.loadAd(new AdRequest.Builder().build());
        // Every callback logs under the same tag. onAdFailedToLoad includes its integer in the message.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("com.example.ADVERTING", "OnLoad");
                // show() is reached only from here, after "OnLoad" is logged.
                interstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // A failed load is not retried; it ends here.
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
