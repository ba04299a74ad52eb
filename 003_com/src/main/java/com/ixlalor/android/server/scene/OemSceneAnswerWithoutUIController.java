/*
 * Keeps the OIMC answer-without-UI rule in step with a per-user system setting. Creating the
 * singleton writes 2 to a global OIMC setting. Registering the observer watches the setting for
 * the current user, and each change re-reads it and adds or removes the rule for ActivityManager's
 * current user.
 */
package com.ixlalor.android.server.scene;

import android.app.ActivityManager;
import android.content.Context;
import android.database.ContentObserver;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import com.ixlalor.core.oimc.OIMCRule;
import com.ixlalor.server.OIMCManager;

public class OemSceneAnswerWithoutUIController {

    private static OemSceneAnswerWithoutUIController instance;
    private Context mContext;
    /**
     * Tracks whether the observer is registered, so that registering again first unregisters it
     * and notifications are not delivered twice.
     */
    private boolean hasRegister = false;
    private static final String KEY_ANSWER_WITHOUT_UI = "game_mode_answer_no_incallui";

    private OemSceneAnswerWithoutUIController(Context context) {
        mContext = context;
        Settings.Global.putInt(mContext.getContentResolver(), "op_oimc_func_answer_without_ui",
                2);
    }

    public static synchronized OemSceneAnswerWithoutUIController getInstance(Context context) {
        if (instance == null) {
            instance = new OemSceneAnswerWithoutUIController(context);
        }
        return instance;
    }

    public void registerAnswerWithoutUIContentObServer() {
        logd("registerAnswerWithoutUIContentObServer " + UserHandle.myUserId());
        // Unregistering first keeps at most one registration, even when this method is called for
        // each user switch.
        unregisterAnswerWithoutUIContentObServer();
        hasRegister = true;
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(KEY_ANSWER_WITHOUT_UI), false,
                mAnswerWithoutUIObserver, UserHandle.USER_CURRENT);
    }

    private void unregisterAnswerWithoutUIContentObServer() {
        if (hasRegister) {
            hasRegister = false;
            mContext.getContentResolver().unregisterContentObserver(mAnswerWithoutUIObserver);
        }
    }

    /**
     * With a null handler, onChange runs on whichever thread delivers the change notification.
     */
    private final ContentObserver mAnswerWithoutUIObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            addOrRemoveRule(ActivityManager.getCurrentUser());
        }
    };

    /**
     * Only a stored value of 1 adds the rule. The setting is always read for the current user,
     * while userId only selects whose rule is added or removed.
     */
    public void addOrRemoveRule(int userId) {
        boolean enable = getIntValueFromSettings(mContext, KEY_ANSWER_WITHOUT_UI, 0) == 1;
        logd("mAnswerWithoutUIObserver " + enable);
        if (enable) {
            OIMCManager.addFuncRule(OIMCRule.RULE_ENABLE_ANSWERWITHOUTUI, userId);
        } else {
            OIMCManager.removeFuncRule(OIMCRule.RULE_ENABLE_ANSWERWITHOUTUI, userId);
        }
    }

    private static int getIntValueFromSettings(Context context, String key, int defaultValue) {
        return Settings.System.getIntForUser(context.getContentResolver(), key,
                defaultValue, UserHandle.USER_CURRENT);
    }

    private void logd(String msg) {
        Log.d("OPOIMCController", msg);
    }
}
