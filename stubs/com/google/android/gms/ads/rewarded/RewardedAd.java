// Stand-in for Google Mobile Ads (an ad service, not served): plain, no network.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private final String adUnitId;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        AdRequest.answer(adUnitId, () -> loadCallback.onAdLoaded(new RewardedAd(adUnitId)), loadCallback::onAdFailedToLoad);
    }

    /**
     * Shows the ad, watched to the end: the reward is earned on the main looper.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        Log.d("GoogleMobileAds", "shown RewardedAd " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> listener.onUserEarnedReward(new RewardItem(1, "reward")));
    }
}
