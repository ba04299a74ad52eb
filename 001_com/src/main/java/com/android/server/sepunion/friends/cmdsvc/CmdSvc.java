/*
 * Binds, as the system user, to a fixed external shell-command executor service and sends it
 * one-way Messenger messages of three kinds: a command argument list, accessory mapping data, or a
 * system event bundle. createClosableInstance binds, then blocks on a one-slot queue until
 * onServiceConnected hands over the first binder, and returns null if that does not happen. Later
 * reconnections replace the shared client directly, and a disconnect clears it; mLock guards that
 * client between the callback thread and sending threads. Each send method returns false when no
 * client is set, and stamps "sysSvcVer" 4 into its payload.
 */
package com.android.server.sepunion.friends.cmdsvc;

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

import com.android.server.sepunion.friends.common.BundleFrs;
import com.android.server.sepunion.friends.common.FwDependency;
import com.android.server.sepunion.friends.util.LogFrs;

import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public final class CmdSvc implements CmdSvcOperation {

    /**
     * Message.what values, one per send method: 0 for command, 1 for accessory mapping, 2 for
     * system event.
     */
    private static final int MSG_TYPE_CMD = 0;
    private static final int MSG_TYPE_MAP = 1;
    private static final int MSG_TYPE_SYS_EVENT = 2;

    /**
     * Milliseconds createClosableInstance waits for the first connection.
     */
    private static final long WAIT_TIME = 2000;
    private static final String TAG = "CmdSvc";
    /**
     * Capacity one: it only ever carries the first connection's binder to connect(), and it is
     * cleared before put so put does not block on a stale entry.
     */
    private final BlockingDeque<IBinder> mBlockingQueue = new LinkedBlockingDeque<>(1);

    private final Context mContext;
    private final ServiceConnection mConnection;
    private final Messenger mReplyMessenger;
    private final Object mLock = new Object();

    private Messenger mClient;
    /**
     * Separates the first connection, which goes through the queue to connect(), from later
     * reconnections, which set the client directly.
     */
    private volatile boolean mConnectedAtLeastOnce = false;

    public CmdSvc(Context context, Handler handler) {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogFrs.v(TAG, "onServiceConnected %s", mConnectedAtLeastOnce);
                if (!mConnectedAtLeastOnce) {
                    // first connection is handed over to connect() waiting on the queue
                    mConnectedAtLeastOnce = true;
                    mBlockingQueue.clear();
                    try {
                        mBlockingQueue.put(service);
                    } catch (InterruptedException e) {
                        LogFrs.printThrowableStackTrace(e);
                    }
                } else {
                    setClient(new Messenger(service));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // With the client cleared, every send method returns false until the service
                // reconnects.
                setClient(null);
                LogFrs.w(TAG, "onServiceDisconnected ");
            }
        };

        mContext = context;
        // A null handler means messages carry no replyTo, so the service has no Messenger to
        // answer on.
        mReplyMessenger = (handler == null ? null : new Messenger(handler));
    }

    private boolean connect(long timeout) {
        // A true result only means the bind request was accepted; the binder itself arrives later
        // through onServiceConnected.
        boolean bindSuc = FwDependency.bindServiceAsUser(mContext, new Intent()
                .setClassName("com.samsung.android.friendscmder",
                        "com.samsung.android.friendscmder.FrsShellCmdExecutor"),
                mConnection, Context.BIND_AUTO_CREATE, FwDependency.getUserHandle("SYSTEM"));
        if (bindSuc) {
            try {
                // On timeout poll returns null and the client stays unset, so connect returns
                // false; an interrupt also ends in false.
                IBinder client = mBlockingQueue.poll(timeout, TimeUnit.MILLISECONDS);
                if (client != null) {
                    setClient(new Messenger(client));
                }
            } catch (InterruptedException e) {
                LogFrs.printThrowableStackTrace(e);
            }
        } else {
            LogFrs.w(TAG, "failed to bind svc: " + LogFrs
                    .getSafe("com.samsung.android.friendscmder.FrsShellCmdExecutor"));
        }

        return getClient() != null;
    }

    public static CmdSvc createClosableInstance(Context context, Handler handler) {
        // connect blocks for up to WAIT_TIME, so calling it from the main looper thread is
        // refused.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogFrs.w(TAG, "wrong current thread");
            return null;
        }

        CmdSvc cmdSvc = new CmdSvc(context, handler);
        if (!cmdSvc.connect(WAIT_TIME)) {
            // Unbinds even after a failed wait, so a bind that was accepted is not left open.
            cmdSvc.close();
            cmdSvc = null;
        }

        return cmdSvc;
    }

    /**
     * mClient is written from connection callbacks and read by sending threads, so both accessors
     * take mLock.
     */
    private Messenger getClient() {
        synchronized (mLock) {
            return mClient;
        }
    }

    private void setClient(Messenger pMessenger) {
        synchronized (mLock) {
            mClient = pMessenger;
        }
    }


    @Override
    public void close() {
        // After close, each send method finds no client and returns false.
        mContext.unbindService(mConnection);
        setClient(null);
    }

    @Override
    public boolean command(List<String> args) {
        boolean send = false;
        Messenger messenger = getClient();
        if (messenger != null) {
            try {
                // Bundles the arguments under "paramStrA0" with protocol version 4; a true result
                // means the message was handed to the Messenger, not that the command ran.
                Message msg = Message.obtain(null, MSG_TYPE_CMD,
                        BundleFrs.Builder.create()
                                .put("paramStrA0", args)
                                .put("sysSvcVer", 4)
                                .build());
                if (mReplyMessenger != null) {
                    msg.replyTo = mReplyMessenger;
                }
                // A RemoteException, such as a dead service process, leaves send false.
                messenger.send(msg);
                send = true;
            } catch (RemoteException e) {
                LogFrs.printThrowableStackTrace(e);
            }
        }

        LogFrs.v(TAG, "command " + send);
        return send;
    }

    @Override
    public boolean mappedAccessory(byte[] data, byte[] deviceId, boolean init) {
        boolean send = false;
        Messenger messenger = getClient();
        if (messenger != null) {
            try {
                // The device id travels under "extraData" and the init flag under "attached".
                Message msg = Message.obtain(null, MSG_TYPE_MAP,
                        BundleFrs.Builder.create()
                                .put("data", data)
                                .put("extraData", deviceId)
                                .put("attached", init)
                                .put("sysSvcVer", 4)
                                .build());
                if (mReplyMessenger != null) {
                    msg.replyTo = mReplyMessenger;
                }
                messenger.send(msg);
                send = true;
            } catch (RemoteException e) {
                LogFrs.printThrowableStackTrace(e);
            }
        }

        LogFrs.v(TAG, "mappedAccessory " + send);
        return send;
    }

    @Override
    public boolean sysEvent(Bundle bundle) {
        boolean send = false;
        Messenger messenger = getClient();
        // A null bundle sends nothing and returns false.
        if (messenger != null && bundle != null) {
            try {
                // Writes the version into the caller's own bundle, so the caller sees the change.
                bundle.putInt("sysSvcVer", 4);
                Message msg = Message.obtain(null, MSG_TYPE_SYS_EVENT, bundle);
                if (mReplyMessenger != null) {
                    msg.replyTo = mReplyMessenger;
                }
                messenger.send(msg);
                send = true;
            } catch (RemoteException e) {
                LogFrs.printThrowableStackTrace(e);
            }
        }

        LogFrs.v(TAG, "sysEvent " + send);
        return send;
    }

}
