/*
 * Keeps a binder connection to an external agent service, bound as the system user, and forwards
 * action calls to it. connect binds and then blocks for up to 2000 ms while the first
 * onServiceConnected hands the interface over through a one-slot blocking deque. Later reconnect
 * callbacks set the interface directly. Reads and writes of mService are guarded by this object's
 * monitor. close can be vetoed by the SvcCloseable, and the forced path clears the closeable's
 * preserved flag before closing.
 */
package com.android.server.sepunion.friends.agentsvc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.android.server.sepunion.friends.common.BundleFrs;
import com.android.server.sepunion.friends.common.FwDependency;
import com.android.server.sepunion.friends.util.LogFrs;
import com.samsung.android.mateservice.IAgentService;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

class AgentSvcClient implements AgentSvc.SvcExecutable {
    private static final String TAG = AgentSvcClient.class.getSimpleName();
    private static final long WAIT_TIME = 2_000L;

    /**
     * Capacity 1: a single handoff slot between the binder callback and the thread waiting in
     * connect.
     */
    private final BlockingDeque<IInterface> mBlockingQueue = new LinkedBlockingDeque<>(1);
    /**
     * Chooses the callback path: false routes the binder through the queue to a waiting connect,
     * true sets it directly. close resets it so the next bind uses the queue again.
     */
    private volatile boolean mConnectedAtLeastOnce = false;
    private final AgentSvc.SvcCloseable mSvcCloseable;
    private IInterface mService;
    private final Context mContext;

    AgentSvcClient(Context context, AgentSvc.SvcCloseable closeable) {
        mContext = context;
        mSvcCloseable = closeable;
    }

    @Override
    public void close() {
        // When the closeable reports false, the binding and mService are left in place.
        if (mSvcCloseable != null && !mSvcCloseable.closeable()) {
            LogFrs.v(TAG, "close - connection is remained");
            return;
        }

        LogFrs.v(TAG, "close");
        mContext.unbindService(mConnection);
        setService(null);
        mConnectedAtLeastOnce = false;
    }

    /**
     * Returns true at once for a live existing binder; a dead one is torn down and bound again.
     * The result is false whenever no interface is held once the wait ends.
     */
    boolean connect() {
        if (isConnected()) {
            if (isAlive()) {
                LogFrs.v(TAG, "FSvc is already connected");
                return true;
            } else {
                LogFrs.w(TAG, "Connection of FSvs is invalid");
                closedForced();
            }
        }

        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.mateagent", "com.samsung.android.mateagent.interact.AgentService");
        if (FwDependency.bindServiceAsUser(mContext, intent, mConnection, Context.BIND_AUTO_CREATE,
                                           FwDependency.getUserHandle("SYSTEM"))) {
            try {
                // Waits at most 2000 ms. On timeout poll yields null and mService is left as is; if
                // it is still null the check below forces a close. An interrupt is logged and ends the same way.
                IInterface polled = mBlockingQueue.poll(WAIT_TIME, TimeUnit.MILLISECONDS);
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

        // Covers a failed bind, a timeout and an interrupt alike: the binding is released rather
        // than left half open.
        if (!isConnected()) {
            closedForced();
            LogFrs.w(TAG, "not connected");
            return false;
        }
        return true;
    }

    /**
     * setContPreserved(false) runs before close, so close then consults a closeable whose
     * preserved flag is already cleared.
     */
    private void closedForced() {
        if (mSvcCloseable != null) {
            mSvcCloseable.setContPreserved(false);
        }
        close();
    }

    @Override
    public Bundle execute(int actionId, Bundle inArgs) throws RemoteException {
        final IAgentService service = (IAgentService) getService();
        if (service != null) {
            service.executeSysAction(actionId, inArgs);
            return BundleFrs.getResultBundle(true);
        }
        return null;
    }

    private IInterface getService() {
        synchronized (this) {
            return mService;
        }
    }

    /**
     * The binder is read under the lock, but isBinderAlive is called outside it.
     */
    private boolean isAlive() {
        final IBinder binder;
        synchronized (this) {
            binder = mService != null ? mService.asBinder() : null;
        }
        return binder != null && binder.isBinderAlive();
    }

    private boolean isConnected() {
        synchronized (this) {
            return mService != null;
        }
    }

    private IInterface setService(IInterface service) {
        synchronized (this) {
            return mService = service;
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogFrs.d(TAG, "onServiceConnected binder[%s] %s %d",
                     service, mConnectedAtLeastOnce, mBlockingQueue.size());
            if (!mConnectedAtLeastOnce) {
                mConnectedAtLeastOnce = true;
                try {
                    // clear before put keeps a stale entry from making put block on the full
                    // one-slot deque.
                    mBlockingQueue.clear();
                    mBlockingQueue.put(IAgentService.Stub.asInterface(service));
                    LogFrs.v(TAG, "FSvc is connected");
                } catch (InterruptedException e) {
                    LogFrs.printThrowableStackTrace(e);
                }
            } else {
                setService(IAgentService.Stub.asInterface(service));
                LogFrs.v(TAG, "FSvc is re-connected");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            setService(null);
            LogFrs.v(TAG, "FSvc is disconnected");
        }
    };
}
