/*
 * Requests one full-screen interstitial from AdMob, Facebook Audience Network or Unity Ads and
 * shows it as soon as it loads, picking the network from the ADMIN_INTERSTITIAL_TYPE preference.
 * The public entry points store the activity and a PrefManager in static fields, then call a
 * private request method whose load callback shows the ad. The three-argument entry also stores a
 * video URL and title and raises forCast, so the ad callbacks, load failures included, call
 * WebVideoCastUtils.castToTv and dismiss the progress dialog. A failed Unity load or show falls
 * back to a Facebook request. Because every field is static, each call overwrites the state that
 * the pending callbacks of earlier calls will read.
 */
package com.ralritec.flashfilmshd.adsutils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ralritec.flashfilmshd.Provider.PrefManager;
import com.ralritec.flashfilmshd.Utils.WebVideoCastUtils;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

public class InterstitialUtils {

    /**
     * Each showInterstitialAds overload sets this, and every ad callback reads it later, so a
     * callback acts on the activity of the most recent call, not necessarily the call that started
     * its request.
     */
    private static Activity activity;
    /**
     * Created by the overloads; requestUnityInterstitial reads its placement ID through it, while
     * requestAdmobInterstitial builds its own PrefManager from the static activity.
     */
    private static PrefManager prefManager;

    /**
     * Every Facebook request replaces this, showFacebookInterstitial included; the overloads
     * destroy the previous instance before requesting again.
     */
    private static com.facebook.ads.InterstitialAd interstitialAdFacebook;
    /**
     * Non-null only between a successful AdMob load and the moment that ad is shown; while it is
     * non-null, requestAdmobInterstitial starts no new load.
     */
    private static com.google.android.gms.ads.interstitial.InterstitialAd admobInterstitialAd;
    private static String TAG = "Interstital_TAG";
    /**
     * Only the three-argument overload creates this. The cast paths dismiss it, and while forCast
     * is false they never touch it.
     */
    private static ProgressDialog progressDialog;

    /**
     * The three-argument overload sets this flag and the one-argument overload clears it, so a
     * plain interstitial casts nothing. A Facebook ad clears it once it has cast.
     */
    private static Boolean forCast = false;
    /**
     * Video URL, with the title below, passed to castToTv by whichever ad callback casts; only the
     * three-argument overload sets them.
     */
    private static String urlForcast;
    private static String titleForcast;

    /**
     * Shows an ad without casting, and only when checkSUBSCRIBED is false. For FACEBOOK-UNITY, the
     * stored CURENT_INTERTISTIEL value picks this call's network and is flipped for the next call:
     * when empty it becomes UNITY, the UNITY case stores FACEBOOK and requests Unity, and the
     * following call takes the FACEBOOK case, stores UNITY and requests Facebook.
     */
    public static void showInterstitialAds(Activity activity) {
        forCast = false;
        InterstitialUtils.activity = activity;
        prefManager = new PrefManager(InterstitialUtils.activity);

        // Destroys the last Facebook ad before any branch may create a new one, whichever network
        // ends up chosen.
        if (interstitialAdFacebook != null) {
            interstitialAdFacebook.destroy();
        }

        if (!checkSUBSCRIBED(activity)) {
            Log.e(TAG, "ADMIN_INTERSTITIAL_TYPE : " + prefManager.getString("ADMIN_INTERSTITIAL_TYPE"));
            // The four checks are separate ifs, but one string can equal only one of the values,
            // so at most one network is requested.
            if (prefManager.getString("ADMIN_INTERSTITIAL_TYPE").equals("ADMOB")) {
                requestAdmobInterstitial();
            }
            if (prefManager.getString("ADMIN_INTERSTITIAL_TYPE").equals("FACEBOOK")) {
                requestFacebookInterstitial();
            }
            if (prefManager.getString("ADMIN_INTERSTITIAL_TYPE").equals("UNITY")) {
                requestUnityInterstitial();
            }
            if (prefManager.getString("ADMIN_INTERSTITIAL_TYPE").equals("FACEBOOK-UNITY")) {
                // A null or empty value seeds the rotation with UNITY.
                if (prefManager.getString("CURENT_INTERTISTIEL") == null || prefManager.getString("CURENT_INTERTISTIEL").isEmpty()) {
                    prefManager.setString("CURENT_INTERTISTIEL", "UNITY");
                }
                Log.e(TAG, "CURENT_INTERTISTIEL : " + prefManager.getString("CURENT_INTERTISTIEL"));
                switch (prefManager.getString("CURENT_INTERTISTIEL")) {
                    case "FACEBOOK":
                        prefManager.setString("CURENT_INTERTISTIEL", "UNITY");
                        requestFacebookInterstitial();
                        break;
                    case "UNITY":
                        prefManager.setString("CURENT_INTERTISTIEL", "FACEBOOK");
                        requestUnityInterstitial();
                        break;
                    // Any other stored value is treated like UNITY, so the rotation restarts from
                    // Unity.
                    default:
                        prefManager.setString("CURENT_INTERTISTIEL", "FACEBOOK");
                        requestUnityInterstitial();
                }

            }

        }
    }

    /**
     * Returns true when either SUBSCRIBED or NEW_SUBSCRIBE_ENABLED holds exactly the string TRUE;
     * the comparison is case-sensitive, so a stored "true" counts as not subscribed.
     */
    public static boolean checkSUBSCRIBED(Activity activity) {
        PrefManager prefManager = new PrefManager(activity);
        return prefManager.getString("SUBSCRIBED").equals("TRUE") || prefManager.getString("NEW_SUBSCRIBE_ENABLED").equals("TRUE");
    }

    public static void showInterstitialAds() {
    }

    /**
     * Shows an ad before casting url with title. Unlike the one-argument overload it never calls
     * checkSUBSCRIBED, so subscribers also go through the ad flow. The non-cancelable dialog stays
     * up until a callback casts and dismisses it. Network choice and the FACEBOOK-UNITY rotation
     * match the one-argument overload and share its stored CURENT_INTERTISTIEL value.
     */
    public static void showInterstitialAds(Activity activity, String url, String title) {
        urlForcast = url;
        titleForcast = title;
        forCast = true;
        InterstitialUtils.activity = activity;
        prefManager = new PrefManager(InterstitialUtils.activity);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Déblocage de la vidéo");
        progressDialog.show();

        if (interstitialAdFacebook != null) {
            interstitialAdFacebook.destroy();
        }
        Log.e(TAG, "ADMIN_INTERSTITIAL_TYPE : " + prefManager.getString("ADMIN_INTERSTITIAL_TYPE"));
        if (prefManager.getString("ADMIN_INTERSTITIAL_TYPE").equals("ADMOB")) {
            requestAdmobInterstitial();
        }
        if (prefManager.getString("ADMIN_INTERSTITIAL_TYPE").equals("FACEBOOK")) {
            requestFacebookInterstitial();
        }
        if (prefManager.getString("ADMIN_INTERSTITIAL_TYPE").equals("UNITY")) {
            requestUnityInterstitial();
        }
        if (prefManager.getString("ADMIN_INTERSTITIAL_TYPE").equals("FACEBOOK-UNITY")) {
            if (prefManager.getString("CURENT_INTERTISTIEL") == null || prefManager.getString("CURENT_INTERTISTIEL").isEmpty()) {
                prefManager.setString("CURENT_INTERTISTIEL", "UNITY");
            }
            Log.e(TAG, "CURENT_INTERTISTIEL : " + prefManager.getString("CURENT_INTERTISTIEL"));
            switch (prefManager.getString("CURENT_INTERTISTIEL")) {
                case "FACEBOOK":
                    prefManager.setString("CURENT_INTERTISTIEL", "UNITY");
                    requestFacebookInterstitial();
                    break;
                case "UNITY":
                    prefManager.setString("CURENT_INTERTISTIEL", "FACEBOOK");
                    requestUnityInterstitial();
                    break;
                default:
                    prefManager.setString("CURENT_INTERTISTIEL", "FACEBOOK");
                    requestUnityInterstitial();
            }
        }
    }


    /**
     * Loads an AdMob interstitial with the ID stored under ADMIN_INTERSTITIAL_ADMOB_ID and shows
     * it from the load callback, using the static activity for both the preferences and show().
     */
    private static void requestAdmobInterstitial() {
        if (admobInterstitialAd == null) {
            PrefManager prefManager = new PrefManager(activity);
            AdRequest adRequest = new AdRequest.Builder().build();
            // Loading takes the application context; only show() needs the activity itself.
            InterstitialAd.load(activity.getApplicationContext(), prefManager.getString("ADMIN_INTERSTITIAL_ADMOB_ID"), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    admobInterstitialAd = interstitialAd;
                    // The content callback is set before show() so that the shown event, which
                    // clears the reference and may cast, is received.
                    admobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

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
                            // AdMob casts as soon as the ad appears rather than when it is
                            // dismissed; the dismissal callback only logs.
                            if (forCast) {
                                WebVideoCastUtils.castToTv(activity, urlForcast, titleForcast);
                                progressDialog.dismiss();
                            }
                        }
                    });
                    admobInterstitialAd.show(activity);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // Clearing the reference lets the next call load again, and the cast still
                    // runs, so a failed ad does not hold back the video.
                    admobInterstitialAd = null;

                    if (forCast) {
                        WebVideoCastUtils.castToTv(activity, urlForcast, titleForcast);
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Creates a new Facebook interstitial with the ID stored under ADMIN_INTERSTITIAL_FACEBOOK_ID,
     * loads it and shows it from onAdLoaded. It also serves as the fallback after a Unity load or
     * show failure, where it casts under the same forCast flag.
     */
    public static void requestFacebookInterstitial() {
        // Reads the static prefManager and activity, so one of the showInterstitialAds overloads
        // must have run first.
        interstitialAdFacebook = new com.facebook.ads.InterstitialAd(activity, prefManager.getString("ADMIN_INTERSTITIAL_FACEBOOK_ID"));

        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                if (forCast) {
                    WebVideoCastUtils.castToTv(activity, urlForcast, titleForcast);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Facebook onError : " + adError.getErrorMessage());
                // A load error casts directly, so with forCast set the video still starts when no
                // ad is available.
                if (forCast) {
                    WebVideoCastUtils.castToTv(activity, urlForcast, titleForcast);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.e(TAG, "Facebook onAdLoaded");

                interstitialAdFacebook.show();

                // When casting, the cast starts right after show() rather than waiting for the ad
                // to close; the flag is cleared so that closing it casts nothing more.
                if (forCast) {
                    WebVideoCastUtils.castToTv(activity, urlForcast, titleForcast);
                    progressDialog.dismiss();
                    forCast = false;
                }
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

        // The listener is attached through the load config, so the callbacks above serve this
        // load.
        interstitialAdFacebook.loadAd(
                interstitialAdFacebook.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());

    }

    /**
     * Separate Facebook path: it uses the given activity and its own PrefManager, leaves forCast,
     * activity and prefManager untouched, never casts and only logs errors. It does replace the
     * shared interstitialAdFacebook reference, which the overloads destroy on their next call.
     */
    public static void showFacebookInterstitial(Activity activity) {
        PrefManager prefManager = new PrefManager(activity);
        interstitialAdFacebook = new com.facebook.ads.InterstitialAd(activity, prefManager.getString("ADMIN_INTERSTITIAL_FACEBOOK_ID"));

        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Facebook onError : " + adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.e(TAG, "Facebook onAdLoaded");

                interstitialAdFacebook.show();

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

    /**
     * Loads the Unity placement stored under ADMIN_INTERSTITIAL_UNITY_ID and shows it from the
     * load callback, reusing the same ID for show().
     */
    private static void requestUnityInterstitial() {
        String adUnitId = prefManager.getString("ADMIN_INTERSTITIAL_UNITY_ID");

        UnityAds.load(adUnitId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {

                UnityAds.show(activity, adUnitId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {

                        // Falls back to Facebook, whose callbacks then cast if forCast is set;
                        // this Unity failure path does not cast by itself.
                        requestFacebookInterstitial();
                        Log.e(TAG, "Unity onInterstitialFailedShow : " + message);
                    }

                    @Override
                    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {

                        // Runs for every completion state, so a skipped ad casts just as a fully
                        // watched one does.
                        if (forCast) {
                            WebVideoCastUtils.castToTv(activity, urlForcast, titleForcast);
                            progressDialog.dismiss();
                        }

                    }

                    @Override
                    public void onUnityAdsShowStart(String placementId) {

                    }

                    @Override
                    public void onUnityAdsShowClick(String placementId) {

                    }
                });


            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                // A load failure takes the same Facebook fallback as a show failure.
                requestFacebookInterstitial();
                Log.e(TAG, "Unity onInterstitialFailedLoad : " + message);
            }
        });
    }

}
