/*
 * Binds, as the system user, to a separate command-executor service and sends it Messenger
 * messages of three kinds: command lists, accessory data and system events. A caller off the main
 * thread gets an instance from createClosableInstance, which binds and waits up to WAIT_TIME for
 * the first binder; the connection callback hands that binder to the waiting thread through a
 * one-slot queue. Later reconnections replace the shared Messenger directly and a disconnect
 * clears it, so each send method reads it under mLock and returns false while it is null. When a
 * reply handler is given, every message names it as replyTo; close unbinds and clears the
 * Messenger.
 */
package com.samsung.android.friends.cmdsvc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.friends.common.BundleFrs;
import com.samsung.android.friends.common.FwDependency;
import com.samsung.android.friends.util.LogFrs;

import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public final class CmdSvc implements CmdSvcOperation {
    private static final String TAG = "CmdSvc";
    /**
     * Milliseconds that connect waits for the first binder.
     */
    private static final long WAIT_TIME = 2000;

    /**
     * These codes equal the literal what values 0, 1 and 2 used by command, mappedAccessory and
     * sysEvent.
     */
    private static final int MSG_TYPE_CMD = 0;
    private static final int MSG_TYPE_MAP = 1;
    private static final int MSG_TYPE_SYS_EVENT = 2;

    private final Context mContext;
    private final ServiceConnection mConnection;
    /**
     * Capacity one: carries only the first binder from the connection callback to the thread
     * blocked in connect.
     */
    private final BlockingDeque<IBinder> mBlockingQueue = new LinkedBlockingDeque(1);
    private final Object mLock = new Object();
    /**
     * Guarded by mLock; null before the first connection, after a disconnect and after close.
     */
    private Messenger mClient;
    /**
     * Separates the first connection, whose binder connect is waiting for, from later
     * reconnections.
     */
    private volatile boolean mConnectedAtLeastOnce;
    private final Messenger mReplyMessenger;

    public CmdSvc(Context context, Handler requestHandler) {
        this.mConnectedAtLeastOnce = false;
        this.mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder serviceToken) {
                LogFrs.v("CmdSvc", "onServiceConnected %s", new Object[]{Boolean.valueOf(CmdSvc.this.mConnectedAtLeastOnce)});
                if (!CmdSvc.this.mConnectedAtLeastOnce) {
                    CmdSvc.this.mConnectedAtLeastOnce = true;
                    // Cleared first so that put on the one-slot queue cannot block on an older
                    // token.
                    CmdSvc.this.mBlockingQueue.clear();
                    try {
                        CmdSvc.this.mBlockingQueue.put(serviceToken);
                        return;
                    } catch (InterruptedException e) {
                        LogFrs.printThrowableStackTrace(e);
                        return;
                    }
                }
                // Reconnection: nobody is waiting on the queue, so the new binder becomes the
                // client at once.
                CmdSvc.this.setClient(new Messenger(serviceToken));
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                CmdSvc.this.setClient(null);
                LogFrs.w("CmdSvc", "onServiceDisconnected ");
            }
        };
        this.mContext = context;
        // With no handler, messages carry no replyTo and the service has nowhere to answer.
        this.mReplyMessenger = requestHandler != null ? new Messenger(requestHandler) : null;
    }

    private boolean connect(long timeout) {
        IBinder serviceToken;
        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.friendscmder", "com.samsung.android.friendscmder.FrsShellCmdExecutor");
        if (FwDependency.bindServiceAsUser(this.mContext, intent, this.mConnection, 1, FwDependency.getUserHandle("SYSTEM"))) {
            try {
                // poll returns null after the timeout, leaving the client unset, so connect
                // reports false.
                serviceToken = this.mBlockingQueue.poll(timeout, TimeUnit.MILLISECONDS);
                if (serviceToken != null) {
                    setClient(new Messenger(serviceToken));
                }
            } catch (InterruptedException e) {
                LogFrs.printThrowableStackTrace(e);
            }
        } else {
            LogFrs.w("CmdSvc", "failed to bind svc: " + LogFrs.getSafe("com.samsung.android.friendscmder.FrsShellCmdExecutor"));
        }
        boolean connected = false;
        // The result comes from the shared client, not from the poll, so a client set by the
        // connection callback also counts.
        if (getClient() != null) {
            connected = true;
        }
        return connected;
    }

    public static CmdSvc createClosableInstance(Context context, Handler requestHandler) {
        // connect blocks for up to WAIT_TIME, so it is refused on the main looper thread and null
        // is returned.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            CmdSvc instance = new CmdSvc(context, requestHandler);
            if (instance.connect(WAIT_TIME)) {
                return instance;
            }
            // Releases the binding before returning null.
            instance.close();
            return null;
        }
        LogFrs.w("CmdSvc", "wrong current thread");
        return null;
    }

    private Messenger getClient() {
        Messenger messenger;
        synchronized (this.mLock) {
            messenger = this.mClient;
        }
        return messenger;
    }

    private void setClient(Messenger client) {
        synchronized (this.mLock) {
            this.mClient = client;
        }
    }

    /**
     * After this, every send method returns false until a later reconnection sets a client again.
     */
    public void close() {
        this.mContext.unbindService(this.mConnection);
        setClient(null);
    }

    /**
     * Sends paramList under "paramStrA0" with what 0; true means only that send did not throw, and
     * any answer arrives later at the reply handler.
     */
    public boolean command(List<String> paramList) {
        boolean result = false;
        Messenger client = getClient();
        if (client != null) {
            try {
                Message msg = Message.obtain(null, 0, BundleFrs.Builder.create().put("paramStrA0", paramList).put("sysSvcVer", 4).build());
                if (this.mReplyMessenger != null) {
                    msg.replyTo = this.mReplyMessenger;
                }
                client.send(msg);
                result = true;
            } catch (RemoteException e) {
                LogFrs.printThrowableStackTrace(e);
            }
        }
        LogFrs.v("CmdSvc", "command " + result);
        return result;
    }

    /**
     * Sends both byte arrays and the attach flag with what 1; returns false if there is no client
     * or the send throws.
     */
    public boolean mappedAccessory(byte[] data, byte[] extraData, boolean isAttached) {
        boolean result = false;
        Messenger client = getClient();
        if (client != null) {
            try {
                Message msg = Message.obtain(null, 1, BundleFrs.Builder.create().put("data", data).put("extraData", extraData).put("attached", isAttached).put("sysSvcVer", 4).build());
                if (this.mReplyMessenger != null) {
                    msg.replyTo = this.mReplyMessenger;
                }
                client.send(msg);
                result = true;
            } catch (RemoteException e) {
                LogFrs.printThrowableStackTrace(e);
            }
        }
        LogFrs.v("CmdSvc", "mappedAccessory " + result);
        return result;
    }

    /**
     * Adds "sysSvcVer" to the caller's bundle in place, then sends it with what 2; a null bundle
     * returns false without sending.
     */
    public boolean sysEvent(Bundle bundle) {
        boolean result = false;
        Messenger client = getClient();
        if (client != null && bundle != null) {
            try {
                bundle.putInt("sysSvcVer", 4);
                Message msg = Message.obtain(null, 2, bundle);
                if (this.mReplyMessenger != null) {
                    msg.replyTo = this.mReplyMessenger;
                }
                client.send(msg);
                result = true;
            } catch (RemoteException e) {
                LogFrs.printThrowableStackTrace(e);
            }
        }
        LogFrs.v("CmdSvc", "sysEvent " + result);
        return result;
    }
}
