/*
 * Passes each action code and its Bundle to the AgentSvc.SvcOperation given at construction, and
 * returns that operation's result unchanged; posId is not used.
 */
package com.samsung.android.friends.executable;

import android.os.Bundle;

import com.samsung.android.friends.action.ActionExecutable;
import com.samsung.android.friends.agentsvc.AgentSvc;
import com.samsung.android.friends.util.LogFrs;

/**
 * Simple relay to send an action to agent service.
 */
public class ExecAgentSvcRelay implements ActionExecutable {
    private static final String TAG = "ExecAgentSvcRelay";
    private final AgentSvc.SvcOperation mSvcOp;

    public ExecAgentSvcRelay(AgentSvc.SvcOperation svcOperation) {
        mSvcOp = svcOperation;
    }

    @Override
    public Bundle execute(Bundle data, int posId, int action) {
        LogFrs.i(TAG, "relay action 0x%x", action);
        // Arguments go to perform in the order action, then data, and a null result comes back as
        // null.
        return mSvcOp.perform(action, data);
    }

    @Override
    public boolean executeOnSameThread(int action) {
        // Returns false for every action code.
        return false;
    }
}
