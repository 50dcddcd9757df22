// Replacement for the TorrentStream library (not served): reads .torrent files and streams a file
// from the torrent's web seed over HTTP; it loads no libtorrent4j class.
package com.github.se_bastiaan.torrentstream;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.se_bastiaan.torrentstream.listeners.TorrentListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Streams one file of a torrent (an http(s) URL or a path of a .torrent file): the file is fetched
 * from the torrent's web seed (its url-list) into the save location, with the listeners told on
 * the main looper.
 */
public class TorrentStream {
    private final TorrentOptions options;
    private final int fileIndex;
    private final List<TorrentListener> listeners = new CopyOnWriteArrayList<>();
    private final TorrentSession session = new TorrentSession();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Thread download;
    private volatile boolean streaming;
    private volatile Torrent torrent;

    private TorrentStream(TorrentOptions options, int fileIndex) {
        this.options = options;
        this.fileIndex = fileIndex;
    }

    /**
     * fileIndex picks the file to stream; below 0 the largest file is taken.
     */
    public static TorrentStream init(TorrentOptions options, int fileIndex) {
        return new TorrentStream(options, fileIndex);
    }

    public void addListener(TorrentListener listener) {
        listeners.add(listener);
    }

    /**
     * Lists the torrent's files. The .torrent is read on a worker thread, so the main thread may
     * call this too.
     */
    public List<TorrentInfoModel> getFilsInsideTorrent(Context context, String torrentUrl, String imageUrl) throws Exception {
        Object[] result = new Object[1];
        Thread reader = new Thread(() -> {
            try {
                result[0] = new Metadata(torrentUrl, imageUrl).files;
            } catch (Exception e) {
                result[0] = e;
            }
        });
        reader.start();
        reader.join();
        if (result[0] instanceof Exception) {
            throw (Exception) result[0];
        }
        @SuppressWarnings("unchecked")
        List<TorrentInfoModel> files = (List<TorrentInfoModel>) result[0];
        return files;
    }

    public void startStream(String torrentUrl) {
        stopDownload();
        streaming = true;
        Thread thread = new Thread(() -> stream(torrentUrl));
        download = thread;
        thread.start();
    }

    private void stream(String torrentUrl) {
        Torrent current = null;
        try {
            Metadata metadata = new Metadata(torrentUrl, null);
            int index = fileIndex >= 0 ? fileIndex : metadata.largestFile();
            String path = metadata.files.get(index).getName();
            File file = new File(options.saveLocation, path);
            current = new Torrent(metadata.files, file);
            torrent = current;
            tell(current, listener -> listener.onStreamPrepared(torrent));
            tell(current, listener -> listener.onStreamStarted(torrent));
            file.getParentFile().mkdirs();

            HttpURLConnection connection = (HttpURLConnection) new URL(metadata.webSeed(path)).openConnection();
            long size = metadata.files.get(index).getSize();
            long done = 0;
            int shown = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.readNBytes(buffer, 0, buffer.length)) > 0) {
                    session.awaitResumed();
                    if (Thread.currentThread() != download) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    int percent = size == 0 ? 100 : (int) (done * 100 / size);
                    if (percent != shown) {
                        shown = percent;
                        StreamStatus status = new StreamStatus(percent);
                        tell(current, listener -> listener.onStreamProgress(torrent, status));
                    }
                }
            } finally {
                connection.disconnect();
            }
            if (done < size) {
                throw new IOException("Web seed ended after " + done + " of " + size + " bytes");
            }
            tell(current, listener -> listener.onStreamReady(torrent));
        } catch (Exception e) {
            if (Thread.currentThread() == download) {
                Torrent failed = current;
                main.post(() -> listeners.forEach(listener -> listener.onStreamError(failed, e)));
            }
        }
    }

    /**
     * Tells the listeners on the main looper, unless this download was stopped meanwhile.
     */
    private void tell(Torrent current, java.util.function.Consumer<TorrentListener> event) {
        Thread thread = Thread.currentThread();
        main.post(() -> {
            if (download == thread && torrent == current) {
                listeners.forEach(event);
            }
        });
    }

    /**
     * Stops the stream; its files are deleted when the options ask for it.
     */
    public void stopStream() {
        stopDownload();
        streaming = false;
        session.setPaused(false);
        if (options.removeFilesAfterStop && torrent != null) {
            torrent.getVideoFile().delete();
        }
        main.post(() -> listeners.forEach(TorrentListener::onStreamStopped));
    }

    /**
     * Stops fetching; what is on disk stays.
     */
    public void stopDownload() {
        Thread thread = download;
        download = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    public void pauseSession() {
        session.setPaused(true);
    }

    public void resumeSession() {
        session.setPaused(false);
    }

    public boolean isStreaming() {
        return streaming;
    }

    public TorrentSession getSessionManager() {
        return session;
    }

    /**
     * The parts of a .torrent that streaming needs: its files and its web seed.
     */
    private static class Metadata {
        final List<TorrentInfoModel> files = new ArrayList<>();
        final String name;
        final boolean multiFile;
        final String webSeed;

        @SuppressWarnings("unchecked")
        Metadata(String torrentUrl, String imageUrl) throws IOException {
            Map<String, Object> root = (Map<String, Object>) Bencode.decode(read(torrentUrl));
            Map<String, Object> info = (Map<String, Object>) root.get("info");
            name = (String) info.get("name");
            multiFile = info.containsKey("files");
            if (multiFile) {
                for (Map<String, Object> entry : (List<Map<String, Object>>) info.get("files")) {
                    files.add(new TorrentInfoModel(name + "/" + String.join("/", (List<String>) entry.get("path")),
                            (Long) entry.get("length"), imageUrl));
                }
            } else {
                files.add(new TorrentInfoModel(name, (Long) info.get("length"), imageUrl));
            }
            Object urlList = root.get("url-list");
            webSeed = urlList instanceof List ? (String) ((List<Object>) urlList).get(0) : (String) urlList;
        }

        int largestFile() {
            int largest = 0;
            for (int i = 1; i < files.size(); i++) {
                if (files.get(i).getSize() > files.get(largest).getSize()) {
                    largest = i;
                }
            }
            return largest;
        }

        /**
         * The file's URL on the web seed: the seed itself for a single file, unless it names a
         * folder; the seed, then each part of the path, for a torrent of several files.
         */
        String webSeed(String path) throws IOException {
            if (webSeed == null) {
                throw new IOException("The torrent has no web seed");
            }
            if (!multiFile && !webSeed.endsWith("/")) {
                return webSeed;
            }
            StringBuilder url = new StringBuilder(webSeed.endsWith("/") ? webSeed : webSeed + "/");
            for (String part : path.split("/")) {
                url.append(URLEncoder.encode(part, "UTF-8").replace("+", "%20")).append('/');
            }
            return url.substring(0, url.length() - 1);
        }

        private static byte[] read(String torrentUrl) throws IOException {
            boolean web = torrentUrl.startsWith("http://") || torrentUrl.startsWith("https://");
            try (InputStream in = web ? new URL(torrentUrl).openStream() : new FileInputStream(torrentUrl)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toByteArray();
            }
        }
    }
}
