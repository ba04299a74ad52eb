package com.ixlalor.server;

import android.content.Context;
import android.os.SystemClock;
import android.util.Slog;

import com.ixlalor.core.oimc.IOIMCRemoteAction;
import com.ixlalor.core.oimc.OIMCRule;
import com.ixlalor.core.oimc.OIMCServiceManager;

// Abstracting all of oimc param usage to one place: OIMCManager
public class OIMCManager {
    private final static String TAG = "OIMCManager";
    /**
     * This single service instance backs every static wrapper below.
     */
    private static OIMCServiceManager mService = new OIMCServiceManager();

    private static final int BOOT_TIMEOUT = 5000;

    /**
     * Waits for the OIMC service, polling every 50 ms for up to BOOT_TIMEOUT (5000 ms, about 100
     * polls). Registration continues even after a timeout.
     */
    public static void systemReady(Context context) {

        long base = SystemClock.elapsedRealtime();
        while (OIMCServiceManager.getService() == null) {
            try {
                Thread.sleep(50);
                // The timeout is checked after each sleep, so the wait can run past 5000 ms by up
                // to one poll.
                if (SystemClock.elapsedRealtime() - base
                        >= BOOT_TIMEOUT) {
                    Slog.e(TAG, "oimc service boot failed!!!");
                    break;
                }
            } catch (Exception e) {
                Slog.e(TAG, e.getStackTrace().toString());
            }
        }
        Slog.i(TAG, "wait "
                + (SystemClock.elapsedRealtime() - base) + "ms for oimc service!");

        // Remote actions must be registered first. The boot rules read the controllers created
        // during registration, and the user-switch receiver comes last.
        OIMCManagerUtil.registerOIMCRemoteActions(mService, context);

        OIMCManagerUtil.registerOIMCRulesForBoot(mService, context);

        OIMCManagerUtil.setupReceiver(context);
    }

    /**
     * These wrappers forward to the shared service unchanged.
     */
    public static void notifyModeChange(String mode, int action, int raw) {
        mService.notifyModeChange(mode, action, raw);
    }

    public static void addFuncRule(OIMCRule rule, int user) {
        mService.addFuncRule(rule, user);
    }

    public static void removeFuncRule(OIMCRule rule, int user) {
        mService.removeFuncRule(rule, user);
    }

    public static void addFuncRuleGlobal(OIMCRule rule) {
        mService.addFuncRuleGlobal(rule);

    }

    public static void removeFuncRuleGlobal(OIMCRule rule) {
        mService.removeFuncRuleGlobal(rule);

    }
    public static void runRuleGlobal(OIMCRule rule) {
        mService.runRuleGlobal(rule);

    }

    /**
     * Register remote action to the related backend handler
     *
     * @param fName -> remote function name.
     * @param action -> remote action object which implemented OIMCRemoteAction interface.
     */
    public static void registerRemoteAction(String fName, IOIMCRemoteAction action) {
        mService.registerRemoteAction(fName, action);
    }

    /**
     * Unregister the remote action registered under the given name.
     *
     * @param fName -> remote function name.
     */
    public static void unRegisterRemoteAction(String fName) {
        mService.unRegisterRemoteAction(fName);
    }

    /**
     * Get remote function current status.
     *
     * @param fName -> remote action name.
     */
    public static int getRemoteFuncStatus(String fName) {
        return mService.getRemoteFuncStatus(fName);
    }

    public static String[] getRemoteFuncConfig(String fName) {
        return mService.getRemoteFuncConfig(fName);
    }
}
