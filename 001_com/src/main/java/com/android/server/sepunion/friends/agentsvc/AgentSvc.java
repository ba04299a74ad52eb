/*
 * Groups three small contracts used by the agent-service code: a close policy that the client
 * consults, an executable connection that is Closeable, and an on/off operation that performs
 * actions.
 */
package com.android.server.sepunion.friends.agentsvc;

import android.os.Bundle;
import android.os.RemoteException;

import java.io.Closeable;

public interface AgentSvc {
    interface SvcCloseable {
        boolean closeable();
        void setContPreserved(boolean preserve);
    }

    interface SvcExecutable extends Closeable {
        Bundle execute(int actionId, Bundle inArgs) throws RemoteException;
    }

    interface SvcOperation {
        boolean isEnabled();

        Bundle perform(int actionId, Bundle inArgs);

        void setEnabled(boolean enabled);
    }
}
