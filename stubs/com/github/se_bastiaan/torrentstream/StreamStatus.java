// Replacement for the TorrentStream library (not served): reads .torrent files and streams a file
// from the torrent's web seed over HTTP; it loads no libtorrent4j class.
package com.github.se_bastiaan.torrentstream;

public class StreamStatus {
    /**
     * Share of the chosen file on disk, 0 to 100.
     */
    public final int bufferProgress;

    StreamStatus(int bufferProgress) {
        this.bufferProgress = bufferProgress;
    }
}
