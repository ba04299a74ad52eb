/*
 * Applies and removes key blocking for a scene. onStart and onConfig pass their parameter strings
 * to OpPhoneWindowManager.setKeyLocks, and onStop clears them with null. Each parameter is a
 * '|'-separated string in the format makeParam builds: either a keyBlock entry (key code plus
 * Param names) or a specialParam entry. Special entries drive the key lock mode stored in
 * oem_acc_key_lock_mode: the hide-navbar entry selects FOOT, and its absence or a stop returns to
 * BACK_SWITCH or NORMAL. When the back, home and app-switch keys are all blocked broadly enough,
 * screen gestures are also blocked through a registered listener, and a persistent system property
 * records this so a later stop or config can undo it.
 */
package com.ixlalor.android.server.scene;

import android.app.ActivityManager;
import android.app.UserSwitchObserver;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.android.server.policy.OpPhoneWindowManager;
import com.ixlalor.core.oimc.IOIMCRemoteAction;
import com.ixlalor.core.oimc.OIMCRule;

import java.util.ArrayList;

/**
 * OemSceneManagerService Controller: OemSceneButtonController.
 *
 * @hide
 */
public class OemSceneButtonController extends IOIMCRemoteAction.Stub {
    private static final String TAG = "OemSceneButtonController";
    private static final boolean DBG = Build.IS_DEBUGGABLE;

    private Context mContext;
    private ContentResolver mResolver;
    private Handler mHandler = new Handler();

    private static final int VALUE_OFF_INT = 0;
    private static final int VALUE_ON_INT = 1;

    /**
     * Value of SCREEN_GESTURE_OPERATED that means gestures were blocked by this class.
     */
    private static final String OPERATED = "1";
    /**
     * extra-flags
     */
    private static final String VALUE_OFF_STR = "0";
    private static final String VALUE_ON_STR = "1";

    /**
     * extra-type
     */
    private static final int VALUE_START = 1;
    /**
     * Event codes passed to operateSpecialParams; only VALUE_STOP changes its behaviour.
     */
    private static final int VALUE_STOP = 2;
    private static final int VALUE_CONFIG = 3;


    /**
     * Stored by ordinal in oem_acc_key_lock_mode, so reordering or inserting constants changes
     * which mode a stored number means; for example, FOOT is 4 and BACK_SWITCH is 5.
     */
    public static enum KeyLockMode {
        NORMAL,
        POWER,
        POWER_HOME,
        HOME,
        FOOT,
        BACK_SWITCH,
        BASE
    }

    private static OemSceneButtonController sInstance = null;

    /**
     * Lazily creates one shared instance on the first call; later calls ignore their context.
     */
    public static OemSceneButtonController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OemSceneButtonController(context);
        }
        return sInstance;
    }

    /**
     * Also used as a regex in split, where it is escaped because a bare '|' means alternation.
     */
    private static final String SEPARATOR = "|";
    private static final String KEY_BLOCK = "keyBlock";
    private static final String SPECIAL_PARAM = "specialParam";
    private static final String SPECIAL_FOR_HIDENAVBAR = "Special for hideNavbar";
    private static final String SPECIAL_FOR_SHOWNAVBAR = "Special for showNavbar";
    /**
     * indicate that if we operated the property or not
     */
    private static final String SCREEN_GESTURE_OPERATED = "persist.sys.osbc.operated";

    /**
     * Names of these constants appear verbatim in keyBlock strings, so renaming one stops existing
     * parameter strings from matching.
     */
    public static enum Param {
        ALL,
        NOT_FROM_NAVBAR,
        FROM_NAVBAR_AND_NOT_HAS_NAVIGATIONBAR,
        FROM_NAVBAR_AND_HAS_NAVIGATIONBAR,
    }

    /**
     * make param string.
     */
    public static String makeParam(String... ss) {
        // Returns null for no arguments, an unknown first word, a keyBlock with fewer than three
        // parts, or a specialParam with fewer than two. Example: makeParam("keyBlock", "4", "ALL",
        // "NOT_FROM_NAVBAR") gives "keyBlock|4|ALL|NOT_FROM_NAVBAR", and makeParam("specialParam",
        // "x", "y") gives "specialParam|x", dropping the extra part.
        StringBuilder sb = new StringBuilder();
        if (ss.length <= 0) return null;
        if (KEY_BLOCK.equals(ss[0])) {
            if (ss.length < 3) return null;
            sb.append(KEY_BLOCK);
            sb.append(SEPARATOR);
            sb.append(ss[1]);
            sb.append(SEPARATOR);
            // No separator follows the last part, so the string splits back into exactly the parts
            // given.
            for (int i = 2; i < ss.length; i++) {
                sb.append(ss[i]);
                if (i != ss.length - 1) {
                    sb.append(SEPARATOR);
                }
            }
            return sb.toString();
        } else if (SPECIAL_PARAM.equals(ss[0])) {
            if (ss.length < 2) return null;
            sb.append(SPECIAL_PARAM);
            sb.append(SEPARATOR);
            sb.append(ss[1]);
            return sb.toString();
        }
        return null;
    }

    /**
     * The function rule which based on the certain context of framework to trigger
     * the certain action is defined here.
     *
     */
    public static final OIMCRule RULE_KEYBLOCKING_ZENMODE = new OIMCRule(
        "KeyBlocking", 1, new String[] {"ZenMode"},
        0, 70,
        new String[] {makeParam(KEY_BLOCK, Integer.toString(KeyEvent.KEYCODE_APP_SWITCH),
        Param.ALL.name())});

    /**
     * @hide
     */
    @Override
    public int onStart(String[] params) {
        if (DBG) Log.d(TAG, "[scene] KeyBlocking: start");
        ArrayList<String> spArray = getSpecialParams(params);
        operateSpecialParams(spArray, VALUE_START);
        if (isBlockScreenGestures(params)) {
            handleBlockScreenGestures();
        }
        // The full parameter array, including specialParam entries, is forwarded unchanged.
        OpPhoneWindowManager.setKeyLocks(params);
        return 0;
    }

    /**
     * @hide
     */
    @Override
    public int onStop(String[] params) {
        if (DBG) Log.d(TAG, "[scene] KeyBlocking: stop");
        ArrayList<String> spArray = getSpecialParams(params);
        operateSpecialParams(spArray, VALUE_STOP);
        // Gestures are restored based on the persisted property rather than on params, so a block
        // made before a restart is still undone.
        if (isOperatedScreenGestures()) {
            handleRecoverScreenGestures();
        }
        // null clears all key locks.
        OpPhoneWindowManager.setKeyLocks(null);
        return 0;
    }

    /**
     * @hide
     */
    @Override
    public int onConfig(String config) {
        if (DBG) Log.d(TAG, "[scene] KeyBlocking: config");
        // The engine joins the rule's parameters with ';'.
        String[] params = config == null ? null : config.split(";");
        // A null config gives null params, which both parsers treat as having no entries, so any
        // FOOT mode is left and key locks are cleared.
        ArrayList<String> spArray = getSpecialParams(params);
        operateSpecialParams(spArray, VALUE_CONFIG);
        // Unlike onStart, a config that no longer blocks all three keys undoes a gesture block
        // this class made earlier.
        if (isBlockScreenGestures(params)) {
            handleBlockScreenGestures();
        } else if (!isBlockScreenGestures(params) && isOperatedScreenGestures()) {
            handleRecoverScreenGestures();
        }
        OpPhoneWindowManager.setKeyLocks(params);
        return 0;
    }

    /**
     * Only one listener is kept, and registering again replaces it. Without a listener, gesture
     * block and recover do nothing, not even the property update.
     */
    private GestureButtonBlockListener mGestureButtonBlockListener = null;

    /**
     * Gesture button block listener.
     */
    public interface GestureButtonBlockListener {
        void setGestureButtonBlock(boolean block);

        boolean getGestureButtonBlockStatus();
    }

    /**
     * Register gesture button block listener.
     */
    public void registerGestureButtonBlockListener(GestureButtonBlockListener gl) {
        mGestureButtonBlockListener = gl;
    }


    /**
     * Skips the write when the value is unchanged, and logs instead of throwing when setting the
     * property fails.
     */
    private void setProptValue(String key, String value) {
        String curValue = SystemProperties.get(key, "");

        if (DBG) Log.d(TAG, "set system property key:" + key + " |value:" + value
                   + " |curValue:" + curValue);
        if (curValue.equals(value)) {
            return;
        }
        try {
            SystemProperties.set(key, value);
        } catch (Exception e) {
            Log.e(TAG, "failed to set system property e:" + e);
            e.printStackTrace();
        }
    }


    /**
     * The property is reset only together with a listener call, so with no listener a "1" left
     * from before stays set.
     */
    private void handleRecoverScreenGestures() {
        if (DBG) Log.d(TAG, "handleRecoverScreenGestures");
        if (mGestureButtonBlockListener != null) {
           mGestureButtonBlockListener.setGestureButtonBlock(false);

           // clear the flag that marks the gestures as blocked by us
           setProptValue(SCREEN_GESTURE_OPERATED, "0");
        }
    }

    private void handleBlockScreenGestures() {
        if (DBG) Log.d(TAG, "handleBlockScreenGestures");
        if (mGestureButtonBlockListener != null) {
            mGestureButtonBlockListener.setGestureButtonBlock(true);
            setProptValue(SCREEN_GESTURE_OPERATED, "1");
        }
    }

    /**
     * An unset property reads as an empty string, which gives false.
     */
    private boolean isOperatedScreenGestures() {
        if (OPERATED.equals(SystemProperties.get(SCREEN_GESTURE_OPERATED))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Example with mode NORMAL and list [Special for hideNavbar]: the loop sets FOOT. On a later
     * stop with the same list the mode is already FOOT, so the loop and the second check change
     * nothing, and the STOP check calls setEnable(false). A list without that entry returns an
     * active FOOT mode to BACK_SWITCH or NORMAL on any event; a null list changes nothing.
     */
    private void operateSpecialParams(ArrayList<String> list, int event) {
        if (list == null) {
            if (DBG) Log.d(TAG, "operateSpecialParams list is null, return");
            return;
        }
        boolean isCotainSpecialHideNavBar = false;
        for (String s : list) {
            if (SPECIAL_FOR_HIDENAVBAR.equals(s)) {
                isCotainSpecialHideNavBar = true;
                if (!isNaviBarHidden()) {
                    setEnable(true);
                }
            }
        }
        if (isNaviBarHidden() && !(isCotainSpecialHideNavBar)) {
            setEnable(false);
        }
        if (event == VALUE_STOP && isNaviBarHidden()) {
            setEnable(false);
        }
    }

    /**
     * Collects, in order, the value after "specialParam|" from each entry. Returns an empty list
     * for null or non-array input, and null as soon as a specialParam entry has no value, so the
     * caller leaves the key mode untouched. Returns an empty list if any entry throws, for example
     * a null element.
     */
    private ArrayList<String> getSpecialParams(Object obj) {
        ArrayList<String> ret = new ArrayList<String>();
        try {
            if (obj != null && obj instanceof String[]) {
                String[] params = (String[]) obj;
                for (int i = 0; i < params.length; i++) {
                    String[] config = params[i].split("\\" + SEPARATOR);
                    if (SPECIAL_PARAM.equals(config[0])) {
                        if (config.length < 2) return null;
                        ret.add(config[1]);
                    }
                }
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<String>();
        }
    }

    /**
     * Builds a map from key code to Param names out of the keyBlock entries, with a later entry
     * for the same code replacing the earlier one. A keyBlock entry with fewer than three parts
     * returns false at once, and a non-numeric key code is caught as an exception and also gives
     * false.
     */
    private boolean isBlockScreenGestures(Object obj) {
        boolean retVal = false;
        SparseArray<ArrayList<String>> tempSet = new SparseArray<ArrayList<String>>();
        try {
            if (obj != null && obj instanceof String[]) {
                String[] params = (String[]) obj;
                for (int i = 0; i < params.length; i++) {
                    String[] config = params[i].split("\\" + SEPARATOR);
                    if (KEY_BLOCK.equals(config[0])) {
                        if (config.length < 3) return false;
                        int keyCode = Integer.parseInt(config[1]);
                        ArrayList<String> param = new ArrayList<String>();
                        for (int j = 2; j < config.length; j++) {
                            param.add(config[j]);
                        }
                        tempSet.put(keyCode, param);
                    }
                }
            }
            ArrayList<String> switchKey =
                    tempSet.get(KeyEvent.KEYCODE_APP_SWITCH);
           ArrayList<String> backKey =
                    tempSet.get(KeyEvent.KEYCODE_BACK);
           ArrayList<String> homeKey =
                    tempSet.get(KeyEvent.KEYCODE_HOME);
           // True only when app switch, back and home each list ALL or
           // FROM_NAVBAR_AND_NOT_HAS_NAVIGATIONBAR. Example: back and home with ALL but app switch
           // with NOT_FROM_NAVBAR gives false, so gestures stay enabled.
           if (switchKey != null && (switchKey.contains(Param.ALL.name()) ||
                                     switchKey.contains(Param.FROM_NAVBAR_AND_NOT_HAS_NAVIGATIONBAR.name()))
               && backKey != null && (backKey.contains(Param.ALL.name()) ||
                                     backKey.contains(Param.FROM_NAVBAR_AND_NOT_HAS_NAVIGATIONBAR.name()))
               && homeKey != null && (homeKey.contains(Param.ALL.name()) ||
                                     homeKey.contains(Param.FROM_NAVBAR_AND_NOT_HAS_NAVIGATIONBAR.name()))) {
                 retVal = true;
            }
        } catch (Exception e) {
           e.printStackTrace();
           retVal = false;
        }
        return retVal;
    }

    public OemSceneButtonController(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();

        try {
            // A failed registration is printed and ignored, and the controller keeps its initial
            // mUser of -1.
            ActivityManager.getService().registerUserSwitchObserver(
                    new UserSwitchObserver() {
                        @Override
                        public void onUserSwitchComplete(int newUserId) throws RemoteException {
                            updateFunctionRule(newUserId);
                        }
                    },
                    OemSceneButtonController.class.getName());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    protected boolean mIsFunctionOn = false;

    /**
     * keyBlock set value: change keyLockMode params
     */
    public void setEnable(boolean enable) {
        // Turning off picks the mode from the navigation setting at that moment, not from the mode
        // in effect before enabling.
        if (enable) {
            setKeyMode(KeyLockMode.FOOT.ordinal());
        } else {
            boolean onScreenNaviBarEnabled = getOnScreenNaviBarEnable();
            if (DBG) Log.d(TAG, "[scene] onScreenNaviBarEnabled = "
                    + onScreenNaviBarEnabled);
            if (onScreenNaviBarEnabled) {
                setKeyMode(KeyLockMode.BACK_SWITCH.ordinal());
            } else {
                setKeyMode(KeyLockMode.NORMAL.ordinal());
            }
        }
    }

    /**
     * @hide
     */
    public void updateFunctionRule(int user) {
        // Only logs and records the new id; no key mode or lock changes on a user switch.
        try {
            if (DBG) Log.d(TAG, "[scene] mUser = " + mUser + ", update for user = " + user);
        }
        catch (Exception e) {
            Log.e(TAG, "updateFunctionRule error " + e);
        }
        mUser = user;
    }

    private int mUser = -1;

    private boolean getOnScreenNaviBarEnable() {
        // Any navigation mode other than 2 counts as an on-screen bar, including the default 0
        // when the setting is missing.
        return 2 != Settings.Secure.getInt(mResolver,
                Settings.Secure.NAVIGATION_MODE, 0);
    }

    private void setKeyMode(int mode) {
        // Written and read without an explicit user id, so the ContentResolver's own user is used
        // rather than mUser.
        Settings.System.putInt(mResolver, "oem_acc_key_lock_mode", mode);
    }

    private boolean isNaviBarHidden() {
        // The default 0 is NORMAL's ordinal, so an unset setting reads as not hidden.
        return KeyLockMode.FOOT.ordinal() == Settings.System.getInt(mResolver,
                "oem_acc_key_lock_mode", 0);
    }

}
