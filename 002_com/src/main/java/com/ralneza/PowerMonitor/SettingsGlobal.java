/*
 * Copies selected Settings.Global values into files. The constructor reads the settings_global
 * string array and parses each entry with KeyValueListParser on a comma separator. From each entry
 * it takes the Key and File values and maps the setting key to its real file name.
 * writeValueToFile writes each setting's current value into its mapped file under the app's files
 * directory. listFiles reports those file names, and clearValue sets every mapped setting to the
 * empty string.
 */
package com.ralneza.PowerMonitor;

import android.content.Context;
import android.provider.Settings.Global;
import android.text.TextUtils;
import android.util.Log;

import com.ralneza.Utils.KeyValueListParser;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsGlobal {

    private static final String TAG = "SettingsGlobal";
    private Context mContext;
    private Map<String, String> mKeyFileNamePairs;

    public SettingsGlobal(Context context) {
        mContext = context;
        mKeyFileNamePairs = new HashMap<String, String>();

        String[] configs = mContext.getResources().getStringArray(R.array.settings_global);
        KeyValueListParser parser = new KeyValueListParser(",".charAt(0));

        for (String config : configs) {
            parser.setString(config);

            String keyString = parser.getString("Key", "");
            String fileString = parser.getString("File", "");

            // The empty-string defaults mean a missing Key or File, so such entries are skipped
            // rather than mapped.
            if (TextUtils.isEmpty(keyString) || TextUtils.isEmpty(fileString)) {
                continue;
            }

            String realFile = PwlUtils.getRealFileName(fileString);
            // A key that appears twice keeps the file of its last entry, since put overwrites.
            mKeyFileNamePairs.put(keyString, realFile);

            if (PwlConst.DEBUG.DBG) {
                Log.i(TAG, "realFile=" + realFile + ",key=" + keyString);
            }
        }
    }

    public void clearValue() {
        for (Map.Entry<String, String> entry : mKeyFileNamePairs.entrySet()) {
            String key = entry.getKey();

            Global.putString(mContext.getContentResolver(), key, "");
        }
    }

    /**
     * Order follows HashMap iteration, not the resource array; two keys mapped to one file yield
     * that name twice.
     */
    public List<String> listFiles() {
        List<String> fileList = new ArrayList<String>();
        for (Map.Entry<String, String> entry : mKeyFileNamePairs.entrySet()) {
            fileList.add(entry.getValue());
        }
        return fileList;
    }

    public void writeValueToFile() {
        for (Map.Entry<String, String> entry : mKeyFileNamePairs.entrySet()) {
            String key = entry.getKey();
            String file = entry.getValue();

            String value = Global.getString(mContext.getContentResolver(), key);
            // An unset setting still triggers a write, with empty content.
            if(value == null) {
                value = "";
            }

            PwlUtils.writeToFile(PwlConst.PATHNAME.APP_DIR + "files/", file, false, value);
        }
    }
}
