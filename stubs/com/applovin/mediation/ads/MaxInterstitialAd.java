// Stand-in for AppLovin MAX (an ad service, not served): the app only declares a field of this type.
package com.applovin.mediation.ads;

public class MaxInterstitialAd {
}
