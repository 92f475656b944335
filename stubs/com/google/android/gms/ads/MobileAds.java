// Stand-in for the ads SDK's MobileAds (the SDK is not served).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }

    public static void setAppMuted(boolean muted) {
    }

    /**
     * A new ad is made on each call; the SDK shares one instance.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
