// Replacement for the TorrentStream library (not served): reads .torrent files and streams a file
// from the torrent's web seed over HTTP; it loads no libtorrent4j class.
package com.github.se_bastiaan.torrentstream;

/**
 * The stream's session: only its paused state, which holds the download back.
 */
public class TorrentSession {
    private boolean paused;

    public synchronized boolean isPaused() {
        return paused;
    }

    synchronized void setPaused(boolean paused) {
        this.paused = paused;
        notifyAll();
    }

    /**
     * Blocks while the session is paused.
     */
    synchronized void awaitResumed() throws InterruptedException {
        while (paused) {
            wait();
        }
    }
}
