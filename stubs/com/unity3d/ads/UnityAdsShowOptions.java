// Stand-in for Unity Ads (an ad service, not served): plain, no network.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
