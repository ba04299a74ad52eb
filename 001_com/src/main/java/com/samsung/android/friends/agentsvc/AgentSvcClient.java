/*
 * Keeps a binder connection to a fixed agent service component, bound as the system user, and
 * forwards actions to it. connect() binds and blocks up to two seconds while the first
 * onServiceConnected hands the proxy over through a one-slot deque. Later reconnects store the
 * proxy directly in mService, which every accessor reads or writes under the object's lock.
 * close() unbinds only when the optional SvcCloseable allows it, and the forced paths clear its
 * preserved flag first.
 */
package com.samsung.android.friends.agentsvc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.samsung.android.friends.common.BundleFrs;
import com.samsung.android.friends.common.FwDependency;
import com.samsung.android.friends.util.LogFrs;
import com.samsung.android.mateservice.IAgentService;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

class AgentSvcClient implements AgentSvc.SvcExecutable {
    private static final String TAG = "AgentSvcClient";
    private static final long WAIT_TIME = 2000;
    /**
     * Capacity 1: the deque is only a handoff slot between the connection callback and the thread
     * waiting in connect().
     */
    private final BlockingDeque<IInterface> mBlockingQueue = new LinkedBlockingDeque(1);
    /**
     * Separates the first connection, which goes through the deque to connect(), from later
     * reconnects, which go straight to setService(); close() resets it.
     */
    private volatile boolean mConnectedAtLeastOnce = false;
    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            LogFrs.d(AgentSvcClient.TAG, "onServiceConnected binder[%s] %s %d", binder, Boolean.valueOf(AgentSvcClient.this.mConnectedAtLeastOnce), Integer.valueOf(AgentSvcClient.this.mBlockingQueue.size()));
            if (AgentSvcClient.this.mConnectedAtLeastOnce) {
                AgentSvcClient.this.setService(IAgentService.Stub.asInterface(binder));
                LogFrs.v(AgentSvcClient.TAG, "FSvc is re-connected");
                return;
            }
            AgentSvcClient.this.mConnectedAtLeastOnce = true;
            try {
                // Hand the first binder over to the thread waiting in connect()
                AgentSvcClient.this.mBlockingQueue.clear();
                AgentSvcClient.this.mBlockingQueue.put(IAgentService.Stub.asInterface(binder));
                LogFrs.v(AgentSvcClient.TAG, "FSvc is connected");
            } catch (InterruptedException e) {
                LogFrs.printThrowableStackTrace(e);
            }
        }

        // Only drops the proxy; the binding and mConnectedAtLeastOnce stay, so a later reconnect
        // takes the direct setService() path.
        public void onServiceDisconnected(ComponentName name) {
            AgentSvcClient.this.setService(null);
            LogFrs.v(AgentSvcClient.TAG, "FSvc is disconnected");
        }
    };
    private final Context mContext;
    private IInterface mService;
    private final AgentSvc.SvcCloseable mSvcCloseable;

    AgentSvcClient(Context context, AgentSvc.SvcCloseable svcCloseable) {
        this.mContext = context;
        this.mSvcCloseable = svcCloseable;
    }

    /**
     * Clears the preserved flag on the closeable before close() runs its closeable() check.
     */
    private void closedForced() {
        if (this.mSvcCloseable != null) {
            this.mSvcCloseable.setContPreserved(false);
        }
        close();
    }

    private IBinder getBinder() {
        synchronized (this) {
            if (this.mService != null) {
                return this.mService.asBinder();
            }
            return null;
        }
    }

    private IInterface getService() {
        IInterface iInterface;
        synchronized (this) {
            iInterface = this.mService;
        }
        return iInterface;
    }

    /**
     * False both when there is no proxy and when its binder has died.
     */
    private boolean isAlive() {
        boolean alive = false;
        IBinder binder = getBinder();
        if (binder != null) {
            alive = binder.isBinderAlive();
        }
        return alive;
    }

    private boolean isConnected() {
        boolean connected = false;
        synchronized (this) {
            if (this.mService != null) {
                connected = true;
            }
        }
        return connected;
    }

    private IInterface setService(IInterface service) {
        synchronized (this) {
            this.mService = service;
        }
        return service;
    }

    public void close() {
        // With no SvcCloseable the connection is always torn down; otherwise the binding and
        // mService remain unless closeable() returns true.
        if (this.mSvcCloseable == null || this.mSvcCloseable.closeable()) {
            LogFrs.v(TAG, "close");
            this.mContext.unbindService(this.mConnection);
            setService(null);
            this.mConnectedAtLeastOnce = false;
            return;
        }
        LogFrs.v(TAG, "close - connection is remained");
    }

    /**
     * Returns true at once for a live proxy; a stored proxy whose binder is dead is force-closed
     * so a fresh bind starts clean.
     */
    boolean connect() {
        if (isConnected()) {
            if (isAlive()) {
                LogFrs.v(TAG, "FSvc is already connected");
                return true;
            }
            LogFrs.w(TAG, "Connection of FSvs is invalid");
            closedForced();
        }
        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.mateagent", "com.samsung.android.mateagent.interact.AgentService");
        // Flag 1 is Context.BIND_AUTO_CREATE, so binding also starts the service if it is not
        // running.
        if (FwDependency.bindServiceAsUser(this.mContext, intent, this.mConnection, 1, FwDependency.getUserHandle("SYSTEM"))) {
            try {
                // Waits up to WAIT_TIME (2000 ms) for onServiceConnected; a timeout leaves mService
                // as is, and the client stays disconnected only if it is still null.
                IInterface polled = this.mBlockingQueue.poll(WAIT_TIME, TimeUnit.MILLISECONDS);
                if (polled != null) {
                    setService(polled);
                } else if (!isConnected()) {
                    LogFrs.d(TAG, "bound but binder is null");
                }
            } catch (InterruptedException e) {
                LogFrs.printThrowableStackTrace(e);
            }
        } else {
            LogFrs.v(TAG, "failed to bind FSvc");
        }
        // mService may also have been set by a reconnect callback during the wait; if it is still
        // empty, closedForced() undoes the bind that was just made.
        if (isConnected()) {
            return true;
        }
        closedForced();
        LogFrs.w(TAG, "not connected");
        return false;
    }

    /**
     * The Bundle the remote call returns is not read; success is reported once the call returns,
     * null when unconnected, and a RemoteException from the call reaches the caller.
     */
    public Bundle execute(int action, Bundle args) throws RemoteException {
        IAgentService fservice = (IAgentService) getService();
        if (fservice != null) {
            fservice.executeSysAction(action, args);
            return BundleFrs.getResultBundle(true);
        }
        return null;
    }
}
