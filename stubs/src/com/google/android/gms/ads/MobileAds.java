/*
 * Stand-in for the Google Mobile Ads SDK (no ad network can be reached here): only the members the
 * app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new ad comes back on each call; the SDK returns one singleton.
        return new RewardedVideoAd();
    }
}
