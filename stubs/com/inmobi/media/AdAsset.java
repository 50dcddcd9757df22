// Stand-in for the InMobi SDK (an ad service, not served): plain.
package com.inmobi.media;

/**
 * An asset of a native ad: here only its image, by URL.
 */
public class AdAsset {
    private final String imageUrl;

    public AdAsset(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
