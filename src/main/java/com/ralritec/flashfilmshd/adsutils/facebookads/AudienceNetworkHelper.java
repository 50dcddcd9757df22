package com.ralritec.flashfilmshd.adsutils.facebookads;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BuildConfig;
import com.facebook.ads.InterstitialAd;

public class AudienceNetworkHelper implements AudienceNetworkAds.InitListener {

    private static InterstitialAd interstitialAd;
    private static String TAGG = "Facebook Audience Network";

    /**
     * Helper method to be used to initialize the Audience Network ad SDK
     *
     * @param context activity context
     */
    public static void initialize(Context context) {

        // Setup runs only while the SDK is not yet initialized, so repeated calls skip the
        // debugger and init settings.
        if (!AudienceNetworkAds.isInitialized(context)) {
            // This flag comes from the Audience Network library's BuildConfig, not the app's.
            if (BuildConfig.DEBUG) {
                AdSettings.turnOnSDKDebugger(context);
            }
            AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(new AudienceNetworkHelper())
                    .initialize();
            Log.e(TAGG, "Facebook SDK initialized");
        } else {
            Log.e(TAGG, "Facebook failed to initialize");
        }

        // To explicitly mark this device as a test device:
        AdSettings.addTestDevice("5198c63f-1302-4261-ab53-4c6fbe70d533");
    }

    /**
     * Called by the SDK when initialization finishes, whether it succeeded or failed.
     */
    @Override
    public void onInitialized(AudienceNetworkAds.InitResult initResult) {
        Log.d("FBAudienceNetwork", initResult.getMessage()); // success or fail
    }
}
