// Stand-in for the Facebook Audience Network SDK (an ad service, not served): plain, no network.
package com.facebook.ads;

import android.content.Context;

public class AdSettings {

    public static void addTestDevice(String deviceIdHash) {
    }

    public static void turnOnSDKDebugger(Context context) {
    }
}
