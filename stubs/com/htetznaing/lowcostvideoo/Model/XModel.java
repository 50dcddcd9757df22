// Replacement for the LowCostVideo library (not served): one video link found in a page.
package com.htetznaing.lowcostvideoo.Model;

public class XModel {
    private String quality;
    private String url;

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
