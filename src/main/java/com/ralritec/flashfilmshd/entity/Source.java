package com.ralritec.flashfilmshd.entity;

/**
 * A playable source of a movie: its type ("embed", "mp4", "m3u8", ...) and its url.
 */
public class Source {
    private final String type;
    private final String url;

    public Source(String type, String url) {
        this.type = type;
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
