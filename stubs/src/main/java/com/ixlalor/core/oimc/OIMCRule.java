/*
 * Stand-in for the OEM OIMC engine's rule: while one of its modes is on, its function is driven with
 * its action (1 start, 2 stop, 3 configure) and parameters; when the mode is left a started function
 * is stopped again.
 */
package com.ixlalor.core.oimc;

import java.util.Arrays;

public class OIMCRule {
    public static final OIMCRule RULE_ENABLE_ANSWERWITHOUTUI =
            new OIMCRule("AnswerWithoutUI", 1, new String[] {"GameMode"}, 0);
    public static final OIMCRule RULE_DISABLE_AUTOBACKLIGHT =
            new OIMCRule("TurnOffAutoBacklight", 1, new String[] {"GameMode"}, 0);

    final String mFunc;
    final int mAction;
    final String[] mModes;
    final int mPriority;
    final String[] mParams;

    public OIMCRule(String func, int action, String[] modes, int flags) {
        this(func, action, modes, flags, 0, new String[0]);
    }

    public OIMCRule(String func, int action, String[] modes, int flags, int priority, String[] params) {
        mFunc = func;
        mAction = action;
        mModes = modes;
        mPriority = priority;
        mParams = params;
    }

    boolean hasMode(String mode) {
        return Arrays.asList(mModes).contains(mode);
    }

    @Override
    public String toString() {
        return mFunc + Arrays.toString(mModes) + mAction + Arrays.toString(mParams);
    }
}
