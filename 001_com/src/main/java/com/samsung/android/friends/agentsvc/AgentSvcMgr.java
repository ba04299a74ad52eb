/*
 * Decides when the agent service connection is opened and released, on top of AgentSvcClient.
 * perform connects, runs one action and closes inside a try-with-resources, and tries to connect
 * at most twice. Each successful connect raises a reference count, and each client close lowers it
 * through closeable. The binding is dropped only when the count is zero and no caller has asked to
 * keep the connection; execute sets that request from the keepConnectionState extra.
 */
package com.samsung.android.friends.agentsvc;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.friends.action.ActionExecutable;
import com.samsung.android.friends.common.Logger;
import com.samsung.android.friends.util.LogFrs;

import java.io.IOException;

public class AgentSvcMgr implements AgentSvc.SvcOperation, AgentSvc.SvcCloseable, ActionExecutable {
    private static final String TAG = AgentSvcMgr.class.getSimpleName();
    /**
     * Total number of connection attempts in perform, not the number of extra retries.
     */
    private static final int RETRY_COUNT = 2;

    private final ComponentName mCompName;
    private final Context mContext;
    private final Logger mLogger;
    private final AgentSvcClient mAgentSvc;
    /**
     * Guarded by this object's lock and never goes below zero.
     */
    private int mRefCount;

    private final Object mLockCont = new Object();
    private boolean mContPreserved = false;
    private volatile boolean mEnabled = false;

    public AgentSvcMgr(Context context, Logger logger) {
        mRefCount = 0;
        mLogger = logger;
        mAgentSvc = new AgentSvcClient(context, this);
        mContext = context;
        mCompName = new ComponentName("com.samsung.android.mateagent",
                "com.samsung.android.mateagent.interact.AgentService");
    }

    @Override
    public boolean closeable() {
        // Called from the client's close, so asking also releases one reference: with one open
        // use, the count drops from 1 to 0 and, unless the connection is preserved, the client
        // unbinds.
        final int refCount = changeRefCount(false);
        final boolean contPreserved = getContPreserved();

        LogFrs.v(TAG, "closeable %d %s", refCount, contPreserved);

        return refCount == 0 && !contPreserved;
    }

    @Override
    public Bundle execute(Bundle outArgs, int flag, int extra) {
        if (outArgs != null) {
            final boolean cont = outArgs.getBoolean("keepConnectionState", false);
            setContPreserved(cont);
            // With nothing in use and no request to keep it, the connection is released now
            // instead of at the next close.
            if (!cont && getRefCount() == 0) {
                mAgentSvc.close();
            }
        }
        return null;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public Bundle perform(final int actionId, Bundle inArgs) {
        if (!isEnabled()) {
            if (mLogger != null) {
                mLogger.append(LogFrs.w(TAG, "skipped action 0x%x - app cannot start", actionId));
            }
            return null;
        }

        Bundle ret = null;
        // i runs 2 then 1; setting it to 0 before execute means an exception from execute or from
        // close ends the loop instead of trying again.
        for (int i = RETRY_COUNT; i > 0; i--) {
            try (AgentSvc.SvcExecutable svcExec = getConnectedSvc()) {
                if (svcExec != null) {
                    LogFrs.v(TAG, "FSvc is connected");
                    // once the service is reached, no further retry
                    i = 0;
                    ret = svcExec.execute(actionId, inArgs);
                    break;
                } else if (mLogger != null){
                    mLogger.append(LogFrs.v(TAG, "failed to connect FSvc"));
                }
            } catch (RemoteException | IOException ex) {
                LogFrs.printThrowableStackTrace(ex);
            }
        }
        return ret;
    }

    @Override
    public void setContPreserved(boolean preserve) {
        LogFrs.v(TAG, "setContPreserved %s => %s", getContPreserved(), preserve);
        synchronized (mLockCont) {
            mContPreserved = preserve;
        }
        // Dropping the preserve request forgets all outstanding references, so the next closeable
        // check can succeed.
        if (!preserve) {
            resetRefCount();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    private int changeRefCount(boolean inc) {
        synchronized (this) {
            if (inc) {
                mRefCount += 1;
            } else if (mRefCount > 0) {
                mRefCount -= 1;
            }
            return mRefCount;
        }
    }

    private boolean existAgentSvc() {
        final ServiceInfo si;
        try {
            // Throws NameNotFoundException when the component is not installed, which counts as
            // absent.
            si = mContext.getPackageManager().getServiceInfo(mCompName, PackageManager.MATCH_DEFAULT_ONLY);
            return si != null;
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            if (LogFrs.isDebugLogLevel() || LogFrs.isRoDebugLevelMid()) {
                LogFrs.printThrowableStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Returns the client only when the component exists and the bind succeeds; a failed bind
     * clears the preserve flag and the reference count.
     */
    private AgentSvc.SvcExecutable getConnectedSvc() {
        if (existAgentSvc()) {
            if (mAgentSvc.connect()) {
                changeRefCount(true);
                return mAgentSvc;
            } else {
                setContPreserved(false);
            }
        } else {
            LogFrs.v(TAG, "no FSvc");
        }
        return null;
    }

    private boolean getContPreserved() {
        synchronized (mLockCont) {
            return mContPreserved;
        }
    }

    private int getRefCount() {
        synchronized(this) {
            return mRefCount;
        }
    }

    private void resetRefCount() {
        synchronized(this) {
            mRefCount = 0;
        }
    }
}
