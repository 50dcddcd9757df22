// Replacement for the TorrentStream library (not served): reads .torrent files and streams a file
// from the torrent's web seed over HTTP; it loads no libtorrent4j class.
package com.github.se_bastiaan.torrentstream;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes bencoded data (the format of .torrent files): integers as Long, byte strings as
 * String, lists as List and dictionaries as Map.
 */
final class Bencode {
    private final byte[] data;
    private int pos;

    private Bencode(byte[] data) {
        this.data = data;
    }

    static Object decode(byte[] data) {
        return new Bencode(data).next();
    }

    private Object next() {
        byte c = data[pos];
        if (c == 'i') {
            int end = indexOf('e');
            long value = Long.parseLong(new String(data, pos + 1, end - pos - 1, StandardCharsets.US_ASCII));
            pos = end + 1;
            return value;
        }
        if (c == 'l' || c == 'd') {
            pos++;
            List<Object> list = new ArrayList<>();
            Map<String, Object> map = new LinkedHashMap<>();
            while (data[pos] != 'e') {
                if (c == 'l') {
                    list.add(next());
                } else {
                    map.put((String) next(), next());
                }
            }
            pos++;
            return c == 'l' ? list : map;
        }
        if (c >= '0' && c <= '9') {
            int colon = indexOf(':');
            int length = Integer.parseInt(new String(data, pos, colon - pos, StandardCharsets.US_ASCII));
            String value = new String(data, colon + 1, length, StandardCharsets.UTF_8);
            pos = colon + 1 + length;
            return value;
        }
        throw new IllegalArgumentException("Not bencoded data at byte " + pos);
    }

    private int indexOf(char c) {
        for (int i = pos; i < data.length; i++) {
            if (data[i] == c) {
                return i;
            }
        }
        throw new IllegalArgumentException("Truncated bencoded data");
    }
}
