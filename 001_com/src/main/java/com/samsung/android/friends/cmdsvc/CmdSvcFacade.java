/*
 * Runs one request through CmdSvc synchronously and returns the object the service replies with.
 * perform builds a CmdSvc whose reply handler calls handleMsg on the main looper, lets the
 * predicate send a message, then waits up to two seconds on a one-slot deque. handleMsg puts the
 * reply's obj in that deque; if the reply brings nothing while perform is still waiting, it
 * interrupts the waiting thread so the wait ends early. mCompleted and mInterrupted are shared by
 * the two threads and checked under this object's monitor, so a late reply never interrupts the
 * thread once perform has finished. perform has to be called off the main thread, since CmdSvc
 * refuses to connect there.
 */
package com.samsung.android.friends.cmdsvc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.friends.util.LogFrs;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public class CmdSvcFacade<T> {
    private static final int WAIT_TIMEOUT = 2000;
    private final BlockingDeque<T> mBlockingDeque = new LinkedBlockingDeque(1);
    private final Context mContext;
    /**
     * Set once a reply is stored or perform ends; stops further puts and interrupts.
     */
    private volatile boolean mCompleted;
    /**
     * Records that handleMsg interrupted the caller, so perform can clear that flag afterwards.
     */
    private volatile boolean mInterrupted;

    public CmdSvcFacade(Context context) {
        this.mContext = context;
    }

    // Hands the service reply to the waiting thread; wakes it up if no answer could be delivered.
    private boolean handleMsg(Message msg, Thread currentThread) {
        try {
            // A missing message or obj leaves mCompleted false, so the finally block wakes the
            // waiter.
            if (!this.mCompleted && msg != null && msg.obj != null) {
                this.mBlockingDeque.put((T) msg.obj);
                this.mCompleted = true;
            }
        } catch (Throwable e) {
            LogFrs.printThrowableStackTrace(e);
        } finally {
            // Under the same monitor as perform's last block, so the check cannot interrupt a
            // thread that has already left perform.
            synchronized (this) {
                if (!this.mCompleted) {
                    try {
                        if (currentThread.isAlive() && !currentThread.isInterrupted()) {
                            currentThread.interrupt();
                            this.mInterrupted = true;
                        }
                    } catch (Throwable t) {
                        LogFrs.printThrowableStackTrace(t);
                    }
                }
            }
        }
        // Returning true tells the Handler the message was handled.
        return true;
    }

    public T perform(Predicate<CmdSvc> predicate) {
        // Resets state from an earlier call so an old reply or flag cannot leak into this one.
        this.mBlockingDeque.clear();
        this.mCompleted = false;
        this.mInterrupted = false;
        T answer = null;
        Thread currentThread = Thread.currentThread();
        CmdSvc cmdSvc = CmdSvc.createClosableInstance(this.mContext, new Handler(Looper.getMainLooper(), msg -> handleMsg(msg, currentThread)));
        if (cmdSvc != null) {
            if (predicate != null) {
                try {
                    // The predicate sends through cmdSvc; false means nothing was sent, so there
                    // is no wait and answer stays null.
                    if (predicate.test(cmdSvc)) {
                        try {
                            // An interrupt from handleMsg ends up here and makes answer null;
                            // after two seconds poll also returns null.
                            answer = this.mBlockingDeque.poll((long) WAIT_TIMEOUT, TimeUnit.MILLISECONDS);
                        } catch (Throwable th) {
                            LogFrs.printThrowableStackTrace(th);
                            answer = null;
                        }
                    }
                } catch (Throwable th) {
                    // Closes the binding before rethrowing the predicate's failure, keeping any
                    // close error as suppressed.
                    try {
                        cmdSvc.close();
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
                    }
                    throw th;
                }
            }
            cmdSvc.close();
        }
        // Marks completion before clearing the interrupt flag, so handleMsg cannot set it again
        // afterwards.
        synchronized (this) {
            this.mCompleted = true;
            if (this.mInterrupted) {
                // Clears only an interrupt that handleMsg raised, leaving the caller's thread as
                // it was.
                Thread.interrupted();
            }
        }
        return answer;
    }
}
