/*
 * Dispatches integer action ids to registered ActionExecutable handlers, falling back to a default
 * handler for ids with no entry of their own. Each call is first gated by the acceptable flag and
 * then by the access manager. The chosen handler either runs on the caller's thread and returns
 * its own Bundle, or is queued on a lazily created single-thread executor while the caller
 * immediately gets a result bundle built from true. Until setAcceptable(true) is called, execute
 * logs the skip and returns null.
 */
package com.android.server.sepunion.friends.action;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.SparseArray;

import com.android.server.sepunion.friends.common.BundleFrs;
import com.android.server.sepunion.friends.common.Logger;
import com.android.server.sepunion.friends.executable.ExecAccessMgr;
import com.android.server.sepunion.friends.util.LogFrs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ActionDispatcher {
    private static final String TAG = ActionDispatcher.class.getSimpleName();

    /**
     * Counter for queued tasks, starting at 0 and taken once per submission; it only labels the
     * task in log lines.
     */
    private final AtomicInteger mTaskId = new AtomicInteger();
    private ActionExecutable mDefault;
    private final ExecAccessMgr mAccessMgr;
    private Logger mLogger;
    /**
     * Volatile so the executor published by the double-checked lock in getExecutor is seen fully
     * built by other threads.
     */
    private volatile ExecutorService mExecService;
    private volatile boolean mAcceptable;

    private final SparseArray<ActionExecutable> mExecutes;

    public ActionDispatcher(ExecAccessMgr accessMgr, Logger logger) {
        mExecutes = new SparseArray<>();
        mAccessMgr = accessMgr;
        mLogger = logger;
        mAcceptable = false;
    }

    /**
     * Creates the executor on first asynchronous use; with a single thread, queued tasks run one
     * at a time in the order they were submitted.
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
     * Maps every given id to the same handler; a null handler or a null or empty id list changes
     * nothing. SparseArray.append falls back to put for keys that are not increasing, so an id
     * registered twice keeps the later handler.
     */
    public ActionDispatcher add(ActionExecutable exec, int...ids) {
        if (exec == null || ids == null || ids.length <= 0) {
            return this;
        }

        for (int id : ids) {
            mExecutes.append(id, exec);
        }
        return this;
    }

    /**
     * Returns null when not ready, when no handler is found, when preExecute declines, or when a
     * non-remote, non-security Throwable is caught and logged. RemoteException and
     * SecurityException reach the caller.
     */
    public Bundle execute(final int actionId, final Bundle outArgs) {
        if (!mAcceptable) {
            mLogger.append(System.currentTimeMillis(), LogFrs.w(TAG, "skipped action 0x%x - not ready", actionId));
            return null;
        }

        Bundle result = null;
        LogFrs.v(TAG, "execute 0x%x", actionId);
        try {
            // A denied id never reaches a handler; the SecurityException is rethrown by the catch
            // below.
            if (!mAccessMgr.isAccessible(actionId)) {
                throw new SecurityException("Not accessible");
            }
            // specified executor for the given id, otherwise the default one
            ActionExecutable action = mExecutes.get(actionId, mDefault);

            // The args are stamped with the int 4 under "sysSvcVer" before preExecute, so both the
            // check and the handler see it.
            if (outArgs != null) {
                outArgs.putInt("sysSvcVer", 4);
            }
            if (action != null && action.preExecute(outArgs, 0, actionId)) {
                if (action.executeOnSameThread(actionId)) {
                    result = action.execute(outArgs, 0, actionId);
                } else {
                    final int taskId = mTaskId.getAndIncrement();
                    getExecutor().submit(new Task(taskId, action, outArgs, 0, actionId));
                    // This result says only that the task was queued, not that it succeeded; its
                    // real outcome is only logged by Task.
                    result = BundleFrs.getResultBundle(true);
                    LogFrs.v(TAG, "submit task[%d]", taskId);
                }
            }
        } catch (Throwable t) {
            if (t instanceof RemoteException || t instanceof SecurityException) {
                throw t;
            }
            LogFrs.printThrowableStackTrace(t);
        }
        return result;
    }

    public ActionDispatcher setAcceptable(boolean allow) {
        mAcceptable = allow;
        return this;
    }

    public ActionDispatcher setDefault(ActionExecutable def) {
        mDefault = def;
        return this;
    }

    /**
     * Carries one queued call to the executor thread; anything it throws is logged and dropped, so
     * one failing task does not stop later ones.
     */
    private static class Task implements Runnable {
        private static final String TAG = "Task";

        private final int taskId;
        private final ActionExecutable action;
        private final Bundle args;
        private final int flag;
        private final int extra;

        private Task(int taskId, ActionExecutable action, Bundle args, int flag, int extra) {
            this.taskId = taskId;
            this.action = action;
            this.args = args;
            this.flag = flag;
            this.extra = extra;
        }

        @Override
        public void run() {
            try {
                if (action != null) {
                    LogFrs.v(TAG, "Task[%d] begins - action[0x%x]", taskId, extra);
                    action.execute(args, flag, extra);
                    LogFrs.v(TAG, "Task[%d] ends - action[0x%x]", taskId, extra);
                }
            } catch (Throwable t) {
                LogFrs.printThrowableStackTrace(t);
            }
        }
    }
}
