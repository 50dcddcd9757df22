// Replacement for the TorrentStream library (not served): reads .torrent files and streams a file
// from the torrent's web seed over HTTP; it loads no libtorrent4j class.
package com.github.se_bastiaan.torrentstream;

import java.io.File;

public class TorrentOptions {
    final File saveLocation;
    final boolean removeFilesAfterStop;

    private TorrentOptions(File saveLocation, boolean removeFilesAfterStop) {
        this.saveLocation = saveLocation;
        this.removeFilesAfterStop = removeFilesAfterStop;
    }

    public static class Builder {
        private File saveLocation;
        private boolean removeFilesAfterStop;

        public Builder saveLocation(File saveLocation) {
            this.saveLocation = saveLocation;
            return this;
        }

        public Builder removeFilesAfterStop(boolean removeFilesAfterStop) {
            this.removeFilesAfterStop = removeFilesAfterStop;
            return this;
        }

        public TorrentOptions build() {
            return new TorrentOptions(saveLocation, removeFilesAfterStop);
        }
    }
}
