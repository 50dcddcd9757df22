/*
 * Starts the Unity Ads SDK through one shared instance, using an app id read from stored
 * preferences, and prints whether initialization succeeded or failed, labelled with the caller's
 * tag.
 */
package com.ralritec.flashfilmshd.adsutils.unityads;

import android.app.Activity;

import com.ralritec.flashfilmshd.Provider.PrefManager;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

public class UnityAdsUtils {

    private PrefManager prf;
    private static UnityAdsUtils mInstance;

    /**
     * Creates the instance on the first call and returns that same one on later calls.
     */
    public static UnityAdsUtils getInstance() {
        if (mInstance == null) {
            mInstance = new UnityAdsUtils();
        }
        return mInstance;
    }

    public void init(Activity activity, String TAG) {

        prf = new PrefManager(activity);
        // The third argument turns test mode off; results arrive later through the listener.
        UnityAds.initialize(activity.getApplicationContext(), prf.getString("UNITY_APP_ID"), false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                System.out.println("Unity Ads for " + TAG + " is successfully initialized.");
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                System.out.println("Unity Ads for " + TAG + " Failed to Initialize : " + s);
            }

        });

    }
}
