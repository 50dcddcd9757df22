// Replacement for the TorrentStream library (not served): reads .torrent files and streams a file
// from the torrent's web seed over HTTP; it loads no libtorrent4j class.
package com.github.se_bastiaan.torrentstream;

/**
 * One file of a torrent: its path inside the torrent and its size in bytes.
 */
public class TorrentInfoModel {
    private final String name;
    private final long size;
    private final String imageUrl;

    TorrentInfoModel(String name, long size, String imageUrl) {
        this.name = name;
        this.size = size;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        return name + " (" + size + ")";
    }
}
