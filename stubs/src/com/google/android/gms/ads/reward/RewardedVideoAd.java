/*
 * Stand-in for the Google Mobile Ads SDK's rewarded video ad (no ad network here). A load is
 * answered later on the main thread, as a network's answer would come; show() plays a loaded ad
 * at once: it opens, rewards and closes.
 */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    /** How long the stand-in network takes to answer a load. */
    public static final long LOAD_MILLIS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        // Every load succeeds; the SDK can instead call onRewardedVideoAdFailedToLoad.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        }, LOAD_MILLIS);
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // No onRewardedVideoStarted or onRewardedVideoCompleted here, unlike the SDK.
        listener.onRewardedVideoAdOpened();
        listener.onRewarded(new RewardItem() {
        });
        listener.onRewardedVideoAdClosed();
    }
}
