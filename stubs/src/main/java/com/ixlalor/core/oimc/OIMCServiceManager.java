/*
 * Stand-in for the OEM OIMC engine (a separate service on the device), run in this process: it keeps
 * the registered functions, the rules of each user and the modes that are on, and drives the
 * functions when a mode is entered or left or a rule is added while its mode is on.
 */
package com.ixlalor.core.oimc;

import android.app.ActivityManager;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Slog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All state lives in static maps under one lock, so every instance that getService returns shares
 * it. A mode change acts only when it flips that mode's state. It then drives the matching rules
 * of the global list and the current user, highest priority first. Adding or removing a rule whose
 * mode is already on drives that rule at once. A function with no registered action is only
 * logged.
 */
public class OIMCServiceManager implements IOIMCServiceManager {
    private static final String TAG = "OIMCServiceManager";
    private static final int USER_GLOBAL = -100;
    private static final Object sLock = new Object();
    private static final Map<String, IOIMCRemoteAction> sActions = new HashMap<>();
    private static final Map<String, Integer> sStatus = new HashMap<>();
    private static final Map<String, String[]> sConfig = new HashMap<>();
    private static final Map<Integer, List<OIMCRule>> sRules = new HashMap<>();
    private static final Set<String> sModesOn = new HashSet<>();

    /** The engine; it runs in this process, so it is always there. */
    public static IOIMCServiceManager getService() {
        return new OIMCServiceManager();
    }

    @Override
    public void registerRemoteAction(String fName, IOIMCRemoteAction action) {
        synchronized (sLock) {
            sActions.put(fName, action);
        }
    }

    @Override
    public void unRegisterRemoteAction(String fName) {
        synchronized (sLock) {
            sActions.remove(fName);
        }
    }

    @Override
    public int getRemoteFuncStatus(String fName) {
        synchronized (sLock) {
            Integer status = sStatus.get(fName);
            return status == null ? 0 : status;
        }
    }

    @Override
    public String[] getRemoteFuncConfig(String fName) {
        synchronized (sLock) {
            return sConfig.get(fName);
        }
    }

    @Override
    public void notifyModeChange(String mode, int action, int raw) {
        synchronized (sLock) {
            boolean on = action == 1;
            if (on ? !sModesOn.add(mode) : !sModesOn.remove(mode)) {
                return;
            }
            for (OIMCRule rule : activeRules()) {
                if (rule.hasMode(mode)) {
                    run(rule, on);
                }
            }
        }
    }

    @Override
    public void addFuncRule(OIMCRule rule, int user) {
        add(user, rule);
    }

    @Override
    public void removeFuncRule(OIMCRule rule, int user) {
        remove(user, rule);
    }

    @Override
    public void addFuncRuleGlobal(OIMCRule rule) {
        add(USER_GLOBAL, rule);
    }

    @Override
    public void removeFuncRuleGlobal(OIMCRule rule) {
        remove(USER_GLOBAL, rule);
    }

    @Override
    public void runRuleGlobal(OIMCRule rule) {
        synchronized (sLock) {
            run(rule, true);
        }
    }

    private void add(int user, OIMCRule rule) {
        user = user == UserHandle.USER_CURRENT ? ActivityManager.getCurrentUser() : user;
        synchronized (sLock) {
            sRules.computeIfAbsent(user, u -> new ArrayList<>()).add(rule);
            if (modeOn(rule) && (user == USER_GLOBAL || user == ActivityManager.getCurrentUser())) {
                run(rule, true);
            }
        }
    }

    private void remove(int user, OIMCRule rule) {
        user = user == UserHandle.USER_CURRENT ? ActivityManager.getCurrentUser() : user;
        synchronized (sLock) {
            List<OIMCRule> rules = sRules.get(user);
            if (rules != null && rules.remove(rule) && modeOn(rule)) {
                run(rule, false);
            }
        }
    }

    private boolean modeOn(OIMCRule rule) {
        for (String mode : sModesOn) {
            if (rule.hasMode(mode)) {
                return true;
            }
        }
        return false;
    }

    private List<OIMCRule> activeRules() {
        List<OIMCRule> rules = new ArrayList<>();
        rules.addAll(sRules.getOrDefault(USER_GLOBAL, new ArrayList<>()));
        rules.addAll(sRules.getOrDefault(ActivityManager.getCurrentUser(), new ArrayList<>()));
        rules.sort((a, b) -> b.mPriority - a.mPriority);
        return rules;
    }

    /** Drives the rule's function: its action when on, the stop of a started function when off. */
    private void run(OIMCRule rule, boolean on) {
        IOIMCRemoteAction action = sActions.get(rule.mFunc);
        if (action == null) {
            Slog.w(TAG, "no function " + rule.mFunc);
            return;
        }
        try {
            if (rule.mAction == 3) {
                if (on) {
                    sConfig.put(rule.mFunc, rule.mParams);
                    action.onConfig(String.join(";", rule.mParams));
                }
            } else if (on && rule.mAction == 1) {
                action.onStart(rule.mParams);
                sStatus.put(rule.mFunc, 1);
            } else if (!on && rule.mAction == 1 || on && rule.mAction == 2) {
                action.onStop(rule.mParams);
                sStatus.put(rule.mFunc, 2);
            }
        } catch (RemoteException e) {
            Slog.w(TAG, "function " + rule.mFunc + " failed", e);
        }
    }
}
