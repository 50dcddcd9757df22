// Replacement for the TorrentStream library (not served): reads .torrent files and streams a file
// from the torrent's web seed over HTTP; it loads no libtorrent4j class.
package com.github.se_bastiaan.torrentstream;

import java.io.File;
import java.util.List;

/**
 * The torrent being streamed and the file chosen in it.
 */
public class Torrent {
    private final List<TorrentInfoModel> files;
    private final File videoFile;

    Torrent(List<TorrentInfoModel> files, File videoFile) {
        this.files = files;
        this.videoFile = videoFile;
    }

    public File getVideoFile() {
        return videoFile;
    }

    public String[] getFileNames() {
        return files.stream().map(TorrentInfoModel::getName).toArray(String[]::new);
    }
}
