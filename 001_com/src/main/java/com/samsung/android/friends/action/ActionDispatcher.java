/*
 * Routes numbered actions to registered ActionExecutable handlers, with a default handler for ids
 * that have none. execute() first requires the dispatcher to be marked acceptable and the action
 * to pass ExecAccessMgr. It then asks the handler's preExecute whether to run, and either runs the
 * handler inline and returns its Bundle, or queues it as a Task on one lazily created background
 * thread and returns an acceptance Bundle. Handlers are registered with add() and setDefault()
 * before setAcceptable(true) opens the dispatcher.
 */
package com.samsung.android.friends.action;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.SparseArray;

import com.samsung.android.friends.common.BundleFrs;
import com.samsung.android.friends.common.Logger;
import com.samsung.android.friends.executable.ExecAccessMgr;
import com.samsung.android.friends.util.LogFrs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ActionDispatcher {
    private static final String TAG = "ActionDispatcher";
    private final ExecAccessMgr mAccessMgr;
    /**
     * Read on every execute() call and written by setAcceptable(), so volatile makes a change on
     * one thread visible to callers on others.
     */
    private volatile boolean mAcceptable;
    private ActionExecutable mDefault;
    private volatile ExecutorService mExecService;
    private final SparseArray<ActionExecutable> mExecutes;
    private Logger mLogger;
    private final AtomicInteger mTaskId;

    /**
     * Wraps one deferred handler call; any Throwable is caught and logged here, because a failure
     * inside submit() would otherwise be held unseen in the returned Future.
     */
    private static class Task implements Runnable {
        private static final String TAG = "Task";
        private final ActionExecutable action;
        private final Bundle args;
        private final int extra;
        private final int flag;
        private final int taskId;

        private Task(int taskId, ActionExecutable action, Bundle args, int flag, int extra) {
            this.taskId = taskId;
            this.action = action;
            this.args = args;
            this.flag = flag;
            this.extra = extra;
        }

        public void run() {
            try {
                if (action != null) {
                    // extra carries the action id, since execute() builds each Task with extra set
                    // to the action.
                    LogFrs.v("Task", "Task[%d] begins - action[0x%x]", Integer.valueOf(taskId), Integer.valueOf(extra));
                    action.execute(args, flag, extra);
                    LogFrs.v("Task", "Task[%d] ends - action[0x%x]", Integer.valueOf(taskId), Integer.valueOf(extra));
                }
            } catch (Throwable e) {
                LogFrs.printThrowableStackTrace(e);
            }
        }
    }

    public ActionDispatcher(ExecAccessMgr accessMgr, Logger logger) {
        mTaskId = new AtomicInteger();
        mExecutes = new SparseArray();
        mAccessMgr = accessMgr;
        mLogger = logger;
        mAcceptable = false;
    }

    /**
     * Double-checked locking; mExecService must stay volatile so other threads see a fully built
     * executor. With a single thread, queued tasks run one at a time in submission order.
     */
    private ExecutorService getExecutor() {
        if (mExecService == null) {
            synchronized (this) {
                if (mExecService == null) {
                    mExecService = Executors.newSingleThreadExecutor();
                }
            }
        }
        return mExecService;
    }

    /**
     * SparseArray.append replaces the handler when the id is already present, so the last
     * registration for an id wins; a null action or an empty id list registers nothing.
     */
    public ActionDispatcher add(ActionExecutable action, int... actionIds) {
        if (action != null && actionIds != null && actionIds.length > 0) {
            for (int actionId : actionIds) {
                mExecutes.append(actionId, action);
            }
        }
        return this;
    }

    public Bundle execute(int action, Bundle args) throws RemoteException {
        if (!mAcceptable) {
            mLogger.append(System.currentTimeMillis(), LogFrs.w("ActionDispatcher", "skipped action 0x%x - not ready", Integer.valueOf(action)), new Object[0]);
            return null;
        }
        Bundle result = null;
        LogFrs.v("ActionDispatcher", "execute 0x%x", Integer.valueOf(action));
        try {
            if (mAccessMgr.isAccessible(action)) {
                // Ids with no registered handler fall back to mDefault; if that is also unset,
                // nothing runs and null is returned.
                ActionExecutable executable = mExecutes.get(action, mDefault);
                if (args != null) {
                    // Writes into the caller's Bundle itself, so the handler and the caller both
                    // see the added key.
                    args.putInt("sysSvcVer", 4);
                }
                if (executable != null && executable.preExecute(args, 0, action)) {
                    if (executable.executeOnSameThread(action)) {
                        result = executable.execute(args, 0, action);
                    } else {
                        // Run on the background executor and report acceptance right away
                        int taskId = mTaskId.getAndIncrement();
                        getExecutor().submit(new Task(taskId, executable, args, 0, action));
                        // Reports only that the task was queued, not that it finished or
                        // succeeded.
                        result = BundleFrs.getResultBundle(true);
                        LogFrs.v("ActionDispatcher", "submit task[%d]", Integer.valueOf(taskId));
                    }
                }
            } else {
                throw new SecurityException("Not accessible");
            }
        } catch (Throwable e) {
            // Only RemoteException and SecurityException (including the one thrown above for a
            // denied action) reach the caller; any other Throwable is logged and execute returns
            // null.
            if (!(e instanceof RemoteException) && !(e instanceof SecurityException)) {
                LogFrs.printThrowableStackTrace(e);
            } else if (e instanceof RemoteException) {
                throw (RemoteException) e;
            } else {
                throw (SecurityException) e;
            }
        }
        return result;
    }

    public ActionDispatcher setAcceptable(boolean acceptable) {
        mAcceptable = acceptable;
        return this;
    }

    public ActionDispatcher setDefault(ActionExecutable def) {
        mDefault = def;
        return this;
    }
}
