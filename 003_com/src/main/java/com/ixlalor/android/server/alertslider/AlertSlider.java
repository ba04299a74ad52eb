/*
 * Extends AlertSliderBase and fans each slider position callback out to a list of
 * AlertSliderPolicy objects, calling them in registration order. Policies are registered through
 * addAlertSliderPolicy. init brackets the base initialization with init mode switched on and then
 * off on every policy, so they can tell the first state apart from later moves.
 */
package com.ixlalor.android.server.alertslider;

import android.content.Context;
import android.os.Build;
import android.util.Slog;

import java.util.ArrayList;
import java.util.List;

public class AlertSlider extends AlertSliderBase {
    private static final String TAG = "AlertSlider";
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;

    private List<AlertSliderPolicy> mPolicys = new ArrayList<AlertSliderPolicy>();

    public AlertSlider(Context context) {
        super(context);
    }

    protected void setUp() {
        for(AlertSliderPolicy policy : mPolicys)
            policy.setUp();
    };

    protected void setMiddle() {
        for(AlertSliderPolicy policy : mPolicys)
            policy.setMiddle();
    };

    protected void setDown() {
        for(AlertSliderPolicy policy : mPolicys)
            policy.setDown();
    };

    public void addAlertSliderPolicy(AlertSliderPolicy policy) {
        if(DEBUG) Slog.d(TAG, "[addAlertSliderPolicy]" + policy);
        // A null policy is skipped, but duplicates are kept, so a policy added twice receives
        // every callback twice.
        if(policy == null)
           return;
        mPolicys.add(policy);
    }

    public void removeAlertSliderPolicy(AlertSliderPolicy policy) {
        mPolicys.remove(policy);
    }

    /**
     * historyK is the position AlertSliderHw read at startup.
     */
    public void init(int historyK) {
        for(AlertSliderPolicy policy : mPolicys)
            policy.setInitMode(true);

        super.init(historyK);

        for(AlertSliderPolicy policy : mPolicys)
            policy.setInitMode(false);
    }

}
