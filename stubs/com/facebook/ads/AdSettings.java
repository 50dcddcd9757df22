// Stand-in for the Facebook Audience Network SDK (an ad service, not served): plain, no network.
package com.facebook.ads;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();
    private static boolean debuggerOn;

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }

    public static void turnOnSDKDebugger(Context context) {
        debuggerOn = true;
    }
}
