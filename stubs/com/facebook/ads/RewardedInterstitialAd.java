// Stand-in for the Facebook Audience Network SDK (an ad service, not served): plain, no network.
package com.facebook.ads;

import android.content.Context;

public class RewardedInterstitialAd extends FullScreenAd<RewardedInterstitialAdListener> {

    public RewardedInterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public ShowAdConfigBuilder buildShowAdConfig() {
        return new ShowAdConfigBuilder();
    }

    /**
     * The config, and so its app orientation, is ignored in this stub, unlike the real SDK, which
     * shows the ad in that orientation.
     */
    public boolean show(ShowAdConfig config) {
        return show();
    }

    @Override
    void play() {
        listener.onLoggingImpression(this);
        listener.onRewardedInterstitialCompleted();
        listener.onRewardedInterstitialClosed();
    }

    public static class ShowAdConfig {
        final int appOrientation;

        ShowAdConfig(int appOrientation) {
            this.appOrientation = appOrientation;
        }
    }

    public static class ShowAdConfigBuilder {
        private int appOrientation;

        public ShowAdConfigBuilder withAppOrientation(int appOrientation) {
            this.appOrientation = appOrientation;
            return this;
        }

        public ShowAdConfig build() {
            return new ShowAdConfig(appOrientation);
        }
    }
}
