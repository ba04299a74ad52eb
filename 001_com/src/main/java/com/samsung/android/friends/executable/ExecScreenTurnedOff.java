/*
 * Forwards an action to the AgentSvc.SvcOperation given at construction only while a fixed marker
 * file is absent; while the file exists, the action is dropped and null is returned.
 */
package com.samsung.android.friends.executable;

import android.os.Bundle;

import com.samsung.android.friends.action.ActionExecutable;
import com.samsung.android.friends.agentsvc.AgentSvc;
import com.samsung.android.friends.util.LogFrs;

import java.io.File;

/**
 * posId will be ignored by this class.
 */
public class ExecScreenTurnedOff implements ActionExecutable {
    private static final String TAG = "ExecScreenTurnedOff";

    private final AgentSvc.SvcOperation mSvcOp;
    private final File mStateFile;
    private static final String LOCK_SCREEN_STATE_FILE_NAME = "no_lock_screen";

    public ExecScreenTurnedOff(AgentSvc.SvcOperation svcOperation) {
        mSvcOp = svcOperation;
        // The path is the program.root system property (empty if unset) plus
        // /data/system/friends/no_lock_screen, so with no property it is
        // /data/system/friends/no_lock_screen.
        mStateFile = new File(System.getProperty("program.root", "") + "/data/system/friends", LOCK_SCREEN_STATE_FILE_NAME);
    }

    @Override
    public Bundle execute(Bundle data, int posId, int action) {
        // The file is checked on every call, so creating or deleting it changes the outcome
        // without a new instance.
        if (mStateFile.exists()) {
            LogFrs.v(TAG, "no LockScreen");
        } else {
            return mSvcOp.perform(action, data);
        }
        return null;
    }

    @Override
    public boolean executeOnSameThread(int action) {
        return false;
    }
}
