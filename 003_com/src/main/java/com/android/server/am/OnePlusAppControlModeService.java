package com.android.server.am;

import android.content.Context;
import android.provider.Settings;

import com.ixlalor.appboot.AppControlMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app control modes that OnePlusService hands to apps: one value per package and mode, and the
 * on/off state of the app control features (mode 0: both, 1: auto-start blocking, 2: background
 * freezing). A feature state is kept in Settings.Secure, where the feature reads it.
 */
public class OnePlusAppControlModeService {
    static final String SETTING_APPBOOT_SWITCH = "oneplus_appboot_switch";
    static final String SETTING_OPBF_SWITCH = "oneplus_opbf_switch";

    private static OnePlusAppControlModeService sInstance;
    private static final Map<Integer, Map<String, Integer>> sModes = new ConcurrentHashMap<>();

    private final Context mContext;

    private OnePlusAppControlModeService(Context context) {
        mContext = context;
    }

    public static synchronized OnePlusAppControlModeService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OnePlusAppControlModeService(context);
        }
        return sInstance;
    }

    public static List<AppControlMode> getAllAppControlModes(int mode) {
        List<AppControlMode> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : modesOf(mode).entrySet()) {
            list.add(new AppControlMode(e.getKey(), mode, e.getValue()));
        }
        return list;
    }

    /** The package's value for mode, or -1 when none was set. */
    public static int getAppControlMode(String packageName, int mode) {
        return modesOf(mode).getOrDefault(packageName, -1);
    }

    public static int setAppControlMode(String packageName, int mode, int value) {
        modesOf(mode).put(packageName, value);
        return 0;
    }

    /** 1 when the feature of mode is on (for mode 0: both are on), else 0. */
    public static int getAppControlState(Context context, int mode) {
        if (mode == 0) {
            return getAppControlState(context, 1) & getAppControlState(context, 2);
        }
        return Settings.Secure.getInt(context.getContentResolver(), settingOf(mode), 1) != 0 ? 1 : 0;
    }

    public static int setAppControlState(Context context, int mode, int on) {
        if (mode == 0) {
            setAppControlState(context, 1, on);
            return setAppControlState(context, 2, on);
        }
        return Settings.Secure.putInt(context.getContentResolver(), settingOf(mode), on) ? 0 : -1;
    }

    private static String settingOf(int mode) {
        return mode == 1 ? SETTING_APPBOOT_SWITCH : SETTING_OPBF_SWITCH;
    }

    private static Map<String, Integer> modesOf(int mode) {
        return sModes.computeIfAbsent(mode, k -> new ConcurrentHashMap<>());
    }
}
