// Replacement for the LowCostVideo library (not served): fetches the page of a video host and
// returns the direct .mp4 / .m3u8 links found in it.
package com.htetznaing.lowcostvideoo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.htetznaing.lowcostvideoo.Model.XModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LowCostVideo {
    private static final Pattern VIDEO_LINK = Pattern.compile("https?://[^\\s\"'<>]+?\\.(?:mp4|m3u8)(?:\\?[^\\s\"'<>]*)?");
    private static final Pattern QUALITY = Pattern.compile("(\\d{3,4}p)");

    private OnTaskCompleted onTaskCompleted;

    public LowCostVideo(Context context) {
    }

    public void onFinish(OnTaskCompleted onTaskCompleted) {
        this.onTaskCompleted = onTaskCompleted;
    }

    /**
     * Fetches url off the main thread; the links, or the error, come back on the main looper.
     */
    public void find(String url) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ArrayList<XModel> links = new ArrayList<>();
            try {
                Set<String> found = new LinkedHashSet<>();
                Matcher matcher = VIDEO_LINK.matcher(fetch(url));
                while (matcher.find()) {
                    found.add(matcher.group());
                }
                for (String link : found) {
                    XModel model = new XModel();
                    model.setUrl(link);
                    Matcher quality = QUALITY.matcher(link);
                    model.setQuality(quality.find() ? quality.group(1) : "Normal");
                    links.add(model);
                }
            } catch (Exception e) {
                links.clear();
            }
            main.post(() -> {
                if (links.isEmpty()) {
                    onTaskCompleted.onError();
                } else {
                    onTaskCompleted.onTaskCompleted(links, links.size() > 1);
                }
            });
        }).start();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    public interface OnTaskCompleted {
        void onTaskCompleted(ArrayList<XModel> vidURL, boolean multipleQuality);

        void onError();
    }
}
