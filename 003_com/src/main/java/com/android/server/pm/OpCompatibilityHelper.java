/*
 * Keeps sets of strings keyed by an integer type id, built once from a JSON config file and
 * answered by membership checks. The first isInConfigList call runs lists(), which reads the file,
 * turns each entry's "value" array into a HashSet, and stores it under the integer parsed from the
 * entry's "name". Later calls reuse the cached SparseArray.
 */
package com.android.server.pm;

import android.util.Slog;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

/**
 * Compatibility lists by type id (e.g. 209: activities that skip the share scene), read on first use
 * from /system_ext/etc/op_compatibility_config.json (below program.root): a JSON array of
 * {"name": "<type id>", "value": ["item", ...]}.
 */
public class OpCompatibilityHelper {
    private static final String TAG = "OpCompatibilityHelper";
    private static final String CONFIG_PATH = "/system_ext/etc/op_compatibility_config.json";

    /**
     * Null until the first lookup. Once set, it is never rebuilt, even when loading failed.
     */
    private SparseArray<Set<String>> mLists;

    private synchronized SparseArray<Set<String>> lists() {
        if (mLists == null) {
            mLists = new SparseArray<>();
            try {
                JSONArray config = new JSONArray(new String(Files.readAllBytes(
                        Paths.get(System.getProperty("program.root", "") + CONFIG_PATH))));
                for (int i = 0; i < config.length(); i++) {
                    JSONArray items = config.getJSONObject(i).getJSONArray("value");
                    Set<String> list = new HashSet<>();
                    for (int j = 0; j < items.length(); j++) {
                        list.add(items.getString(j));
                    }
                    // A later entry with the same name replaces the earlier set. A non-numeric
                    // name stops the loop with NumberFormatException.
                    mLists.put(Integer.parseInt(config.getJSONObject(i).getString("name")), list);
                }
            } catch (IOException | JSONException | NumberFormatException e) {
                Slog.w(TAG, "no compatibility config: " + e);
            }
        }
        return mLists;
    }

    public boolean isInConfigList(int type, String verifyStr) {
        Set<String> list = lists().get(type);
        return list != null && list.contains(verifyStr);
    }
}
