/*
 * Stand-in for the knox container path translator: a path as an app of a user sees it (its
 * external storage, /sdcard or /storage/emulated/<user>) becomes the path in the media store,
 * /data/media/<user>/...; other paths are already real.
 */
package com.sec.knox.container.util;

public final class PathTranslator {
    private PathTranslator() {
    }

    public static String getRealPath(String path, int userId) {
        if (path == null) {
            return null;
        }
        for (String prefix : new String[] {"/sdcard", "/storage/self/primary", "/storage/emulated/" + userId}) {
            if (path.equals(prefix) || path.startsWith(prefix + "/")) {
                return "/data/media/" + userId + path.substring(prefix.length());
            }
        }
        return path;
    }
}
