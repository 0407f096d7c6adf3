/*
 * Stand-in for the Google Mobile Ads SDK's reward of a rewarded video ad.
 */
package com.google.android.gms.ads.reward;

/**
 * No getType or getAmount here, unlike the SDK.
 */
public interface RewardItem {
}
