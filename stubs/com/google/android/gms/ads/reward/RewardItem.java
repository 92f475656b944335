// Stand-in for the ads SDK's reward item (the SDK is not served); the app reads none of it.
package com.google.android.gms.ads.reward;

/**
 * Empty, unlike the SDK's RewardItem, which has getType and getAmount.
 */
public interface RewardItem {
}
