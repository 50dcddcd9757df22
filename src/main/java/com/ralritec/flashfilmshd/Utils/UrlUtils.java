package com.ralritec.flashfilmshd.Utils;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {

    public static String removeProtocolFromUrl(String url) {
        String part = null;
        try {
            URL aURL = new URL(url);
            part = aURL.getProtocol();
            return url.replaceFirst(part + "://", "");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // If the URL constructor throws, part is still null, so malformed input returns null.
            return part;
        }
    }
}
