/*
 * Shows two version strings on a preference screen, refreshed on each resume: the app's version
 * name from PwlUtils and PwlConst.PWL_VERSION split with dots.
 */
package com.ralneza.PowerMonitor;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

public class PwlEngTabInfo extends PreferenceActivity {
    static final String TAG = "PwlEngTabInfo";

    private static final String KEY_POWERMONITOR_VERSION = "powermonitor_version";
    private static final String KEY_POWERLOG_VERSION = "powerlog_version";

    private Preference mPwmVerPreference;
    private Preference mPwlVerPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.pwl_eng_tab_info);

        // Both preferences are looked up once by key. onResume assumes the resource defines both
        // keys.
        mPwmVerPreference = findPreference(KEY_POWERMONITOR_VERSION);
        mPwlVerPreference = findPreference(KEY_POWERLOG_VERSION);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mPwmVerPreference.setSummary(PwlUtils.getPMVersionName(PwlEngTabInfo.this));
        // Dots go after the first digit and after the fifth, so 1234567 becomes "1.2345.67". The
        // value needs at least five characters, or substring throws.
        String verValue = String.valueOf(PwlConst.PWL_VERSION);
        mPwlVerPreference.setSummary(new StringBuilder().append(verValue.substring(0,1)).append(".")
                .append(verValue.substring(1,5)).append(".").append(verValue.substring(5)).toString());
    }
}
