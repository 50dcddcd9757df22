/*
 * Decides on each call whether to show an interstitial ad, then picks the ad network from settings
 * held in PrefManager. The check compares the stored threshold "ADMIN_INTERSTITIAL_CLICKS" with
 * the counter "ADMOB_INTERSTITIAL_COUNT_CLICKS"; this class only reads that counter and resets it
 * to 0. The type string selects AdMob, Unity, Facebook or a rotation of Facebook and Unity, and in
 * UNITY mode any Unity failure falls back to Facebook. Static fields keep the PrefManager and the
 * ad objects between calls and their asynchronous callbacks. An AdMob ad is loaded on one call and
 * shown only on a later one.
 */
package com.ralritec.flashfilmshd.Utils;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ralritec.flashfilmshd.Provider.PrefManager;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

public class CalculAdsClicks {

    /**
     * Log tag used by most messages here; the AdMob callbacks log under "TAG" instead.
     */
    static String TAG = "CalculAdsClicks_TAG";
    /**
     * Replaced on every calcul call; the anonymous callbacks read this static field when they
     * fire, so they use whichever PrefManager the latest call stored.
     */
    private static PrefManager prefManager;
    /**
     * Non-null only between a successful AdMob load and the moment that ad is shown, so a non-null
     * value means an ad is ready to show.
     */
    private static InterstitialAd admobInterstitialAd;
    /**
     * Holds the most recently created Facebook interstitial; each new Facebook path overwrites it,
     * and the next qualifying call destroys it.
     */
    private static com.facebook.ads.InterstitialAd interstitialAdFacebook;
    private static MaxInterstitialAd maxInterstitialAd;

    /**
     * Every member is static, so the constructor sets up nothing.
     */
    public CalculAdsClicks() {

    }

    /**
     * Does nothing unless the counter has reached the threshold; for example, a threshold of 3
     * with a counter of 2 skips every branch. The AdMob branch shows at once if an ad is ready.
     * The other branches start an asynchronous load and show the ad from the load callback, so
     * calcul returns before any ad appears.
     */
    public static void calcul(Activity activity) {
        Log.d(TAG, "CalculAdsClicks execute");
        //prefs
        prefManager = new PrefManager(activity.getApplicationContext());

        // Passes when the counter is at or above the threshold, e.g. threshold 3 with counter 3 or
        // 5; the AdMob branch below narrows this further.
        if (prefManager.getInt("ADMIN_INTERSTITIAL_CLICKS") <= prefManager.getInt("ADMOB_INTERSTITIAL_COUNT_CLICKS")) {
            // The previous Facebook ad is released before a new one replaces the static field.
            if (interstitialAdFacebook != null) {
                interstitialAdFacebook.destroy();
            }

            //-----------ADMOB
            if (prefManager.getString("ADMIN_INTERSTITIAL_TYPE").equals("ADMOB")) {
                // AdMob acts only on an exact match: threshold 3 with counter 3 shows or loads an
                // ad, but a counter of 5 passes the outer check and does nothing here, while the
                // other networks would still show.
                if (prefManager.getInt("ADMIN_INTERSTITIAL_CLICKS") == prefManager.getInt("ADMOB_INTERSTITIAL_COUNT_CLICKS")) {
                    if (admobInterstitialAd != null) {
                        // The counter is reset before show, because the AdMob dismiss callback
                        // does not reset it.
                        prefManager.setInt("ADMOB_INTERSTITIAL_COUNT_CLICKS", 0);
                        admobInterstitialAd.show(activity);
                    } else {
                        // With no ad ready, this call only starts a load; the ad is shown by a
                        // later call that still finds the counter equal to the threshold.
                        requestAdmobInterstitial(activity);
                    }
                }
                //------------UNITY
            } else if (prefManager.getString("ADMIN_INTERSTITIAL_TYPE").equals("UNITY")) {
                final String adUnitId = prefManager.getString("ADMIN_INTERSTITIAL_UNITY_ID");

                // A fresh Unity load is requested on every qualifying call, and the ad is shown
                // from the loaded callback.
                UnityAds.load(adUnitId, new IUnityAdsLoadListener() {
                    @Override
                    public void onUnityAdsAdLoaded(String s) {
                        UnityAds.show(activity, adUnitId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                            @Override
                            public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                                // If the loaded Unity ad cannot be shown, this mode falls back to
                                // a Facebook interstitial built in the same way as the FACEBOOK
                                // branch.
                                Log.e(TAG, "Unity onInterstitialFailedShow : " + s1);
                                //------------FACEBOOK
                                Log.e(TAG, "Unity onInterstitialFailedShow");

                                // Overwrites the static field, so the destroy at the top of the
                                // next qualifying call releases this ad.
                                interstitialAdFacebook = new com.facebook.ads.InterstitialAd(activity, prefManager.getString("ADMIN_INTERSTITIAL_FACEBOOK_ID"));

                                InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) {
                                        // Interstitial displayed callback
                                    }

                                    // The counter resets only after the user closes the ad, not
                                    // when the ad is displayed.
                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        // Interstitial dismissed callback
                                        prefManager.setInt("ADMOB_INTERSTITIAL_COUNT_CLICKS", 0);
                                    }

                                    // On a Facebook error nothing is shown and the counter is left
                                    // as it is, so the next call passes the threshold check again.
                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                        // Ad error callback
                                        Log.e(TAG, "Facebook onError : " + adError.getErrorMessage());
                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                        // Shown straight from the load callback: the ad that
                                        // loaded, not the newest one in the static field.
                                        Log.e(TAG, "Facebook onAdLoaded");
                                        // Interstitial ad is loaded and ready to be displayed
                                        ((com.facebook.ads.InterstitialAd) ad).show();
                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {
                                        // Ad clicked callback
                                    }

                                    @Override
                                    public void onLoggingImpression(Ad ad) {
                                        // Ad impression logged callback
                                    }
                                };

                                // The ad is shown from onAdLoaded; loadAd itself returns at once.
                                interstitialAdFacebook.loadAd(
                                        interstitialAdFacebook.buildLoadAdConfig()
                                                .withAdListener(interstitialAdListener)
                                                .build());


                            }

                            @Override
                            public void onUnityAdsShowStart(String s) {

                            }

                            @Override
                            public void onUnityAdsShowClick(String s) {

                            }

                            @Override
                            public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                                // The counter is reset for any completion state, including a
                                // skipped ad.
                                prefManager.setInt("ADMOB_INTERSTITIAL_COUNT_CLICKS", 0);
                            }
                        });
                    }

                    @Override
                    public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
                        // A Unity load failure takes the same Facebook fallback as a show failure.
                        Log.e(TAG, "Unity onInterstitialFailedLoad");

                        //------------FACEBOOK
                        interstitialAdFacebook = new com.facebook.ads.InterstitialAd(activity, prefManager.getString("ADMIN_INTERSTITIAL_FACEBOOK_ID"));

                        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                // Interstitial displayed callback
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Interstitial dismissed callback
                                prefManager.setInt("ADMOB_INTERSTITIAL_COUNT_CLICKS", 0);
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Ad error callback
                                Log.e(TAG, "Facebook onError : " + adError.getErrorMessage());
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // The ad is cast back to the interstitial type because the
                                // listener receives it only as the generic Ad interface.
                                Log.e(TAG, "Facebook onAdLoaded");
                                // Interstitial ad is loaded and ready to be displayed
                                ((com.facebook.ads.InterstitialAd) ad).show();
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Ad clicked callback
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Ad impression logged callback
                            }
                        };

                        interstitialAdFacebook.loadAd(
                                interstitialAdFacebook.buildLoadAdConfig()
                                        .withAdListener(interstitialAdListener)
                                        .build());
                    }
                });
            }

            //------------FACEBOOK
            else if (prefManager.getString("ADMIN_INTERSTITIAL_TYPE").equals("FACEBOOK")) {
                // FACEBOOK mode builds a new ad on every qualifying call and shows it as soon as
                // it loads.
                interstitialAdFacebook = new com.facebook.ads.InterstitialAd(activity, prefManager.getString("ADMIN_INTERSTITIAL_FACEBOOK_ID"));

                InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        prefManager.setInt("ADMOB_INTERSTITIAL_COUNT_CLICKS", 0);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        Log.e(TAG, "Facebook onError : " + adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.e(TAG, "Facebook onAdLoaded");
                        // Interstitial ad is loaded and ready to be displayed
                        ((com.facebook.ads.InterstitialAd) ad).show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                };

                // If loading fails, onError only logs, so no ad is shown and the counter is not
                // reset.
                interstitialAdFacebook.loadAd(
                        interstitialAdFacebook.buildLoadAdConfig()
                                .withAdListener(interstitialAdListener)
                                .build());
            }
            //------------UNITY-FACEBOOK
            else if (prefManager.getString("ADMIN_INTERSTITIAL_TYPE").equals("FACEBOOK-UNITY")) {
                // Alternates between the two networks, using "CURRENT_ADMIN_INTERSTITIAL" as the
                // turn marker for the next qualifying call.
                Log.e(TAG, "CURRENT_ADMIN_INTERSTITIAL : " + prefManager.getString("CURRENT_ADMIN_INTERSTITIAL"));

                // Any value other than "FACEBOOK", including an unset one, falls through to the
                // Unity case through default.
                switch (prefManager.getString("CURRENT_ADMIN_INTERSTITIAL")) {
                    case "FACEBOOK":
                        interstitialAdFacebook = new com.facebook.ads.InterstitialAd(activity, prefManager.getString("ADMIN_INTERSTITIAL_FACEBOOK_ID"));

                        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                // Interstitial displayed callback
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Interstitial dismissed callback
                                prefManager.setInt("ADMOB_INTERSTITIAL_COUNT_CLICKS", 0);
                            }

                            // Unlike the other Facebook listeners, this one logs no error message,
                            // and no Unity fallback follows.
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Ad error callback
                                Log.e(TAG, "Facebook onError");
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Interstitial ad is loaded and ready to be displayed
                                if (interstitialAdFacebook.isAdLoaded()) {
                                    interstitialAdFacebook.show();
                                }
                                Log.e(TAG, "Facebook onAdLoaded");
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Ad clicked callback
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Ad impression logged callback
                            }
                        };

                        // The turn switches to UNITY right after the load starts, before its
                        // result is known, so a failed Facebook load still hands the next turn to
                        // Unity.
                        interstitialAdFacebook.loadAd(
                                interstitialAdFacebook.buildLoadAdConfig()
                                        .withAdListener(interstitialAdListener)
                                        .build());

                        //prefs
                        prefManager.setString("CURRENT_ADMIN_INTERSTITIAL", "UNITY");

                        break;
                    case "UNITY":
                    // The default shares the Unity case, so a missing or unexpected turn marker is
                    // treated as UNITY.
                    default:
                        // next time, show Facebook
                        prefManager.setString("CURRENT_ADMIN_INTERSTITIAL", "FACEBOOK");
                        // The marker was already switched to FACEBOOK above, before the load, so a
                        // failed Unity turn still passes the next turn to Facebook.
                        final String adUnitId = prefManager.getString("ADMIN_INTERSTITIAL_UNITY_ID");

                        UnityAds.load(adUnitId, new IUnityAdsLoadListener() {
                            @Override
                            public void onUnityAdsAdLoaded(String s) {
                                UnityAds.show(activity, adUnitId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                                    @Override
                                    public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                                        // In rotation mode a failed show only logs; there is no
                                        // Facebook fallback and the counter stays unchanged.
                                        Log.e(TAG, "Unity onUnityAdsShowFailure");
                                    }

                                    @Override
                                    public void onUnityAdsShowStart(String s) {

                                    }

                                    @Override
                                    public void onUnityAdsShowClick(String s) {

                                    }

                                    @Override
                                    public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                                        // As in UNITY mode, a completed or skipped ad resets the
                                        // counter.
                                        prefManager.setInt("ADMOB_INTERSTITIAL_COUNT_CLICKS", 0);
                                    }
                                });

                            }

                            @Override
                            public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
                                // A load failure only logs; the counter stays at or above the
                                // threshold, so the next call goes on to Facebook.
                                Log.e(TAG, "Unity onInterstitialFailedLoad");
                            }
                        });
                        break;
                }
            }
        }
    }

    /**
     * Loads an AdMob interstitial into the static field but never shows it; calcul shows it on a
     * later call. A second call made while a load is still pending finds the field still null and
     * starts another load, and the later onAdLoaded overwrites the field.
     */
    private static void requestAdmobInterstitial(Activity activity) {
        if (admobInterstitialAd == null) {
            // This local PrefManager hides the static field inside this method.
            PrefManager prefManager = new PrefManager(activity);
            AdRequest adRequest = new AdRequest.Builder().build();
            // The ad unit id comes from "ADMIN_INTERSTITIAL_ADMOB_ID", and the load uses the
            // application context rather than the activity.
            InterstitialAd.load(activity.getApplicationContext(), prefManager.getString("ADMIN_INTERSTITIAL_ADMOB_ID"), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            super.onAdLoaded(interstitialAd);
                            // Storing the ad here is what makes calcul's non-null check show it on
                            // a later call.
                            admobInterstitialAd = interstitialAd;
                            FullScreenContentCallback fullScreenContentCallback =
                                    new FullScreenContentCallback() {
                                        // Dismissal only logs, since calcul already reset the
                                        // counter before calling show.
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Called when fullscreen content is dismissed.
                                            Log.d("TAG", "The ad was dismissed.");
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Called when fullscreen content is shown.
                                            // Make sure to set your reference to null so you don't
                                            // show it a second time.
                                            admobInterstitialAd = null;
                                            Log.d("TAG", "The ad was shown.");
                                        }
                                    };
                            // The callback is attached at load time, so it is in place before
                            // calcul calls show.
                            interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // Clearing the field lets the next qualifying calcul call start a new
                            // load.
                            admobInterstitialAd = null;
                        }
                    });
        }
    }
}
