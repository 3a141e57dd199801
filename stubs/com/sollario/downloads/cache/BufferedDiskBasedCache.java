// Stand-in for the disk cache of the maker's downloads library (com.sollario.downloads), which
// can't be had. Own code, written from its caller (PopupContainerActivity): only the cache's file
// naming, which the reader uses as the key of an article's parsed TTS data.
package com.sollario.downloads.cache;

/**
 * A cache kept in files on disk, one file per key.
 */
public class BufferedDiskBasedCache {

    private BufferedDiskBasedCache() {
    }

    /**
     * The file name for a key: the hash codes of the key's two halves, so that any key (a URL)
     * gives a short name that is safe in a file system.
     */
    public static String getFilenameForKey(String key) {
        String k = String.valueOf(key);
        int half = k.length() / 2;
        return String.valueOf(k.substring(0, half).hashCode()) + k.substring(half).hashCode();
    }
}
