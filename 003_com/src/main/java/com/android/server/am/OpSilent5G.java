/*
 * Turns a modem silent-5G mode on while a package from a game list is in front, and off when the
 * front package leaves that list. The front-package monitor calls frontPackageChanged, which
 * records the package and, if the feature is enabled and the switch crosses the list boundary,
 * posts the wanted mode to a handler on the foreground thread. That handler applies the mode only
 * if it differs from the last applied one, through a telephony interface obtained by reflection.
 * An online config, first read one minute after construction and then observed, can flip the
 * enable flag and replace the list. A DUMP-protected debug broadcast can dump state or edit the
 * list.
 */
package com.android.server.am;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ServiceManager;
import android.os.SystemProperties;

import com.android.server.FgThread;
import com.android.server.OPLogger;
import com.android.server.OnePlusUtil;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.lang.reflect.Method;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpSilent5G implements OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {

    private static final String TAG = "Slient5G";
    private static final String ACTION_DEBUG = "com.S5G.action.debug";
    private static final String DES_EMPTY = "";
    private static final String CONFIG_NAME = "Slient5G";
    private static final String ENABLE = "persist.sys.s5g.enable";
    /**
     * Gates only the verbose logging in setSilent5gMode.
     */
    private static final boolean DBG = Build.IS_DEBUGGABLE;

    /**
     * Defaults to true when the property is unset. The online config writes changes back to this
     * persist property, so a remote toggle outlives a reboot.
     */
    private static boolean sEnable = SystemProperties.getBoolean(ENABLE, true);

    private static OpSilent5G sInstance = null;
    /**
     * Created by the constructor. Online-config and front-change messages run on this single
     * looper, so mode changes from those paths are applied one after another.
     */
    private static Handler sSilent5GHandler = null;

    /**
     * Last mode the telephony call accepted. The handler compares against it to skip redundant
     * calls.
     */
    private boolean mSlient5gState = false;
    /**
     * Guarded by mLock. Read back when the enable flag changes, so the current front app can be
     * re-evaluated.
     */
    private String mFrontPkg = DES_EMPTY;
    private Object mLock = new Object();

    private Context mContext = null;
    private ConfigObserver mObserver = null;
    /**
     * Guarded by synchronizing on the set itself. It is seeded with defaults and replaced
     * wholesale by the online config.
     */
    private HashSet<String> mSpecialGameSet = new HashSet<>();
    /**
     * Reflection targets are resolved lazily on the first mode change and then cached.
     */
    private Method method = null;
    private Object mIExtTelephony = null;

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static final OpSilent5G init(Context context) {
        if (sInstance == null) {
            sInstance = new OpSilent5G(context);
        }
        return sInstance;
    }

    /**
     * The handler must be created first, because the receiver registration and initOnlineConfig
     * both post to it.
     */
    protected OpSilent5G(Context context) {
        OPLogger.Slog.d(TAG, "silent5G construct");
        mContext = context;
        sSilent5GHandler = new Silent5GHandler(FgThread.get().getLooper());
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DEBUG);
        // Senders must hold DUMP, and onReceive runs on the handler thread.
        mContext.registerReceiver(mDebugReceiver, filter, android.Manifest.permission.DUMP, sSilent5GHandler);
        OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(this);
        initLists();
        initOnlineConfig();
        dumpInfo();
        sInstance = this;
    }

    private void initLists() {
        OPLogger.Slog.d(TAG, "initLists");
        initSpecialGameList();
    }

    /**
     * These defaults apply until the online config supplies a specialGameListV2 entry.
     */
    private void initSpecialGameList() {
        synchronized (mSpecialGameSet) {
            mSpecialGameSet.add("com.tencent.tmgp.cf");
            mSpecialGameSet.add("com.tencent.tmgp.dwrg");
            mSpecialGameSet.add("com.tencent.tmgp.sgame");
            mSpecialGameSet.add("com.tencent.tmgp.pubgm");
            mSpecialGameSet.add("com.tencent.tmgp.pubgmhd");
            mSpecialGameSet.add("com.tencent.tmgp.speedmobile");
            mSpecialGameSet.add("com.tencent.tmgp.supercell.clashroyale");
            mSpecialGameSet.add("com.tencent.tmgp.supercell.clashofclans");

            mSpecialGameSet.add("com.netease.dwrg");
            mSpecialGameSet.add("com.netease.dwrg.baidu");
            mSpecialGameSet.add("com.netease.dwrg.aligames");
            mSpecialGameSet.add("com.netease.dwrg.nearme.gamecenter");
            mSpecialGameSet.add("com.netease.hyxd");
            mSpecialGameSet.add("com.netease.hyxd.baidu");
            mSpecialGameSet.add("com.netease.hyxd.aligames");
            mSpecialGameSet.add("com.netease.hyxd.nearme.gamecenter");

            mSpecialGameSet.add("com.supercell.clashroyale.uc");
            mSpecialGameSet.add("com.supercell.clashofclans.uc");
            mSpecialGameSet.add("com.supercell.clashroyale.baidu");
            mSpecialGameSet.add("com.supercell.clashofclans.qihoo");
            mSpecialGameSet.add("com.supercell.clashofclans.baidu");
            mSpecialGameSet.add("com.supercell.clashroyale.kunlun");
            mSpecialGameSet.add("com.supercell.clashofclans.kunlun");
            mSpecialGameSet.add("com.supercell.clashroyale.nearme.gamecenter");
            mSpecialGameSet.add("com.supercell.clashofclans.nearme.gamecenter");

            mSpecialGameSet.add("com.blizzard.wtcg.hearthstone");
        }
    }

    private void initOnlineConfig() {
        OPLogger.Slog.d(TAG, "initOnlineConfig");
        // The observer is built here but registered only when MSG_ONLINECONFIG is handled.
        mObserver = new ConfigObserver(mContext, sSilent5GHandler, new OPBFUpdater(), CONFIG_NAME);
        // Delays the first config read and observer registration by 60000 ms, which is one minute.
        sSilent5GHandler.sendMessageDelayed(sSilent5GHandler.obtainMessage(MSG_ONLINECONFIG),
                60000);
    }

    class OPBFUpdater implements ConfigObserver.ConfigUpdater {
        public void updateConfig(JSONArray jsonArray) {
            resolveConfigFromJSON(jsonArray);
        }
    }

    /**
     * Expects objects shaped like {"name":"enable","value":[false]}. With that input, sEnable
     * changes from true to false, the property is written, and silent mode is forced off.
     */
    private void resolveConfigFromJSON(JSONArray jsonArray) {
        if (jsonArray == null) {
            OPLogger.Slog.e(TAG, "resolveConfigFromJSON jsonArray is null, return");
            return;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                if (jo.getString("name").equals("enable")) {
                    JSONArray ja = jo.getJSONArray("value");
                    boolean enable = ja.getBoolean(0);
                    // A repeated value of the same flag is a no-op, so no property write and no
                    // mode reset happen.
                    if (enable != sEnable) {
                        sEnable = enable;
                        SystemProperties.set(ENABLE, sEnable ? "true" : "false");
                        toResetSilent5gStateForEnableChange();
                    }
                }
                // Replaces rather than merges the list. An empty array empties the set, so no
                // front package will trigger silence afterwards.
                if (jo.getString("name").equals("specialGameListV2")){
                    JSONArray ja = jo.getJSONArray("value");
                    String tempPgk = DES_EMPTY;
                    synchronized (mSpecialGameSet) {
                        mSpecialGameSet.clear();
                    }
                    for (int j=0; j<ja.length(); j++) {
                        tempPgk = ja.getString(j);
                        synchronized (mSpecialGameSet) {
                            mSpecialGameSet.add(tempPgk);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            OPLogger.Slog.e(TAG, "[OnlineConfig] JSONException:" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            OPLogger.Slog.e(TAG, "[OnlineConfig] Exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            OPLogger.Slog.d(TAG, "[OnlineConfig] resolveConfigFromJSON sEnable:" + sEnable + "");
            OPLogger.Slog.d(TAG, "[OnlineConfig] resolveConfigFromJSON mSpecialGameSet:" + mSpecialGameSet);
        }
    }

    private BroadcastReceiver mDebugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sInstance == null) {
                OPLogger.Slog.e(TAG, "# mDebugReceiver # onReceive # sInstance is null, return");
                return;
            }
            if (intent == null) {
                OPLogger.Slog.e(TAG, "# mDebugReceiver # onReceive # intent is null, return");
                return;
            }
            String action = intent.getAction();
            String code = DES_EMPTY;

            OPLogger.Slog.d(TAG, "# mDebugReceiver # onReceive # action=" + action);
            try {
                // Other actions, and codes other than dump, addPkg and removePkg, are ignored.
                if (ACTION_DEBUG.equals(action)) {
                    code = intent.getStringExtra("code");
                    OPLogger.Slog.d(TAG, "# mGeneralReceiver # onReceive # code = " + code);
                    if ("dump".equals(code)) {
                        dumpInfo();
                    } else if ("addPkg".equals(code)) {
                        String pkg = intent.getStringExtra("pkg");
                        changePkgForGameList(pkg, true);
                    } else if ("removePkg".equals(code)) {
                        String pkg = intent.getStringExtra("pkg");
                        changePkgForGameList(pkg, false);
                    }
                }
            } catch (Exception e) {
                OPLogger.Slog.e(TAG, "mDebugReceiver code:" + code + " Exception e:" + e);
                e.printStackTrace();
            }
        }
    };
    /**
     * Handler message codes. MSG_FRONT_PKG_CHANGE carries the wanted mode in arg1 and a log reason
     * in obj.
     */
    private static final int MSG_ONLINECONFIG = 1;
    private static final int MSG_FRONT_PKG_CHANGE = 2;

    @Override
    public void frontPackageChanged(String pkg, int userId, int flag,
            String lpkg, int luserId, int lflag) {
        if (sInstance == null) {
            return;
        }
        if (userId == luserId) {
            return;
        }
        synchronized(mLock) {
            // Recorded even while disabled, so that re-enabling can evaluate whichever app is in
            // front at that moment.
            mFrontPkg = pkg;
        }
        if (!sEnable) {
            return;
        }
        // Posts only when the switch enters or leaves the game list. Moves between two listed
        // games, or between two unlisted apps, post nothing.
        if (isCare(pkg, lpkg)) {
            sInstance.sendMessageForFrontPackageChange(pkg, "frontPackageChanged pkg:" + pkg + " lpkg:" + lpkg);
        }
    }

    private boolean isCare(String pkg, String lpkg) {
        // If pkg is null this throws rather than returning false.
        if (pkg.equals(lpkg)) {
            //If the last package and the current package are the same,
            //there is no need to consider whether adjusting 5 g,
            //avoiding repeated adjustment 5 g mode
            return false;
        }
        // Worked example: pkg is a listed game and lpkg is a launcher, so the result is true and
        // silence is requested. If both are listed games, the result is false and the mode stays
        // on.
        synchronized (mSpecialGameSet) {
            if ((mSpecialGameSet.contains(pkg) && !mSpecialGameSet.contains(lpkg))
            || (!mSpecialGameSet.contains(pkg) && mSpecialGameSet.contains(lpkg))) {
                return true;
            }
        }
        return false;
    }

    private void sendMessageForFrontPackageChange(String pkg, String reason) {
        boolean toSilent = false;
        synchronized (mSpecialGameSet) {
            // arg1 is 1 when the new front package is listed and 0 otherwise.
            if (mSpecialGameSet.contains(pkg)) {
                toSilent = true;
            }
        }
        Message msg = sSilent5GHandler.obtainMessage(MSG_FRONT_PKG_CHANGE,
                toSilent ? 1 : 0, 0, reason);
        sSilent5GHandler.sendMessage(msg);
    }

    private class Silent5GHandler extends Handler {
        public Silent5GHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String reason = getReason(msg.obj);

            switch (msg.what) {
                // Fetches the current config once, then starts observing for later updates. Both
                // happen on this handler thread.
                case MSG_ONLINECONFIG:
                    ConfigGrabber configGrabber = new ConfigGrabber(mContext, CONFIG_NAME);
                    resolveConfigFromJSON(configGrabber.grabConfig());
                    mObserver.register();
                    break;
                case MSG_FRONT_PKG_CHANGE:
                    boolean toSilent = msg.arg1 == 1 ? true : false;
                    // Skips the call when the modem is already in the wanted mode, for example a
                    // second off request after silence was already cleared.
                    if (toSilent != mSlient5gState) {
                        setSilent5gMode(toSilent, reason);
                    }
                    break;
            }
        }
    }

    private String getReason(Object obj) {
        String reason = DES_EMPTY;
        if (obj != null && (obj instanceof String)) {
            reason = (String)obj;
        }
        return reason;
    }

    /**
     * Snapshots the front package under mLock so the read is consistent with frontPackageChanged.
     */
    private void toResetSilent5gStateForEnableChange() {
        String pkg = DES_EMPTY;
        String reason = DES_EMPTY;
        synchronized(mLock) {
            pkg = mFrontPkg;
            reason = "resolveConfigFromJSON enable change to:" + sEnable
                    + " mFrontPkg:" + mFrontPkg + " mSlient5gState:" + mSlient5gState;
        }
        if (sEnable) {
            // When re-enabling, the request goes through the handler. Silence is applied only if
            // the current front app is listed and the mode differs.
            sendMessageForFrontPackageChange(pkg, reason);
        } else {
            // When disabling, the handler's comparison is bypassed and off is always sent
            // directly, on the caller's thread.
            setSilent5gMode(false, reason);
        }
    }

    private void setSilent5gMode(boolean toSilent, String reason) {
        if (DBG) OPLogger.Slog.d(TAG, "setSilent5gMode to:" + toSilent + " for:" + reason);
        try {
            if (method == null) {
                method = getMethod();
            }
            if (mIExtTelephony == null) {
                mIExtTelephony = getIExtTelephony();
            }
            if (DBG) {
                OPLogger.Slog.d(TAG, "got mIExtTelephony: " + mIExtTelephony
                        + " method:" + method);
            }
            method.setAccessible(true);
            Bundle b = new Bundle();
            b.putBoolean("enable", toSilent);
            // Calls generalSetter with the command key setNrSilenceMode and a Bundle whose enable
            // flag carries the wanted mode.
            method.invoke(mIExtTelephony, "setNrSilenceMode", b);
            // Updated only after invoke returns. A failed call leaves the old state, so the next
            // differing request tries again.
            mSlient5gState = toSilent;
        } catch (Exception e) {
            OPLogger.Slog.e(TAG, "setSilent5gMode Exception e:" + e);
            e.printStackTrace();
        }

    }

    /**
     * Stores into the method field as a side effect and returns null when the class or method
     * cannot be found.
     */
    private Method getMethod(){
        try {
            Class<?> c = Class.forName("org.codeaurora.internal.IExtTelephony");
            method = c.getDeclaredMethod("generalSetter", String.class, Bundle.class);
        } catch (Exception e) {
            OPLogger.Slog.e(TAG, "getMethod() exception: " + e);
            e.printStackTrace();
            return null;
        }
        return method;
    }

    private Object getIExtTelephony(){
        try {
            // The interface's Stub.asInterface wraps the raw binder from the extphone service in a
            // callable proxy.
            IBinder b = ServiceManager.getService("extphone");
            Class<?> c = Class.forName("org.codeaurora.internal.IExtTelephony$Stub");
            Method asInterface = c.getMethod("asInterface", IBinder.class);
            mIExtTelephony = asInterface.invoke(null, b);
        } catch (Exception e) {
            OPLogger.Slog.e(TAG, "getIExtTelephony() exception: " + e);
            e.printStackTrace();
            return null;
        }
        return mIExtTelephony;
    }

    private void dumpInfo() {
        OPLogger.Slog.d(TAG, "# dump # sEnable:" + sEnable);
        OPLogger.Slog.d(TAG, "# dump # mFrontPkg:" + mFrontPkg);
        OPLogger.Slog.d(TAG, "# dump # mSlient5gState:" + mSlient5gState);
        OPLogger.Slog.d(TAG, "# dump # mSpecialGameSet:" + mSpecialGameSet);
    }

    /**
     * Edits take effect at the next front-package change. The mode for the app currently in front
     * is not re-evaluated.
     */
    private void changePkgForGameList(String pkg, Boolean add) {
        OPLogger.Slog.d(TAG, "# changePkgForGameList # pkg:" + pkg + " add:" + add);
        synchronized (mSpecialGameSet) {
            if (add) {
                mSpecialGameSet.add(pkg);
            } else {
                mSpecialGameSet.remove(pkg);
            }
            OPLogger.Slog.d(TAG, "# changePkgForGameList # mSpecialGameSet:" + mSpecialGameSet);
        }
    }

}
