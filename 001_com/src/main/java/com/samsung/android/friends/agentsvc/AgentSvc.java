/*
 * Groups three small contracts: a closing policy that can keep a connection preserved, a closeable
 * executor of actions, and an operation that can be enabled or disabled.
 */
package com.samsung.android.friends.agentsvc;

import android.os.Bundle;
import android.os.RemoteException;

import java.io.Closeable;

public interface AgentSvc {
    public interface SvcCloseable {
        boolean closeable();

        void setContPreserved(boolean preserved);
    }

    public interface SvcExecutable extends Closeable {
        Bundle execute(int action, Bundle args) throws RemoteException;
    }

    public interface SvcOperation {
        boolean isEnabled();

        Bundle perform(int action, Bundle args);

        void setEnabled(boolean enabled);
    }
}
