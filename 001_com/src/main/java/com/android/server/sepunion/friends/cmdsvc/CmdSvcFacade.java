/*
 * Turns an asynchronous CmdSvc reply into a blocking call. perform hands the service to a caller
 * predicate, then waits up to two seconds on a one-slot deque that handleMsg fills from a
 * main-looper Handler. A message without a result makes handleMsg interrupt the waiting thread so
 * the wait ends early. Two volatile flags mark completion and whether an interrupt was sent, and
 * perform resets them on each entry.
 */
package com.android.server.sepunion.friends.cmdsvc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.server.sepunion.friends.util.LogFrs;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public class CmdSvcFacade<T> {

    /**
     * Milliseconds; perform returns null if no result arrives within this wait.
     */
    private static final int WAIT_TIMEOUT = 2000;

    /**
     * Capacity one; after the first put sets mCompleted, later replies are not stored.
     */
    private final BlockingDeque<T> mBlockingDeque = new LinkedBlockingDeque<>(1);
    private final Context mContext;
    private volatile boolean mCompleted;
    private volatile boolean mInterrupted;

    public CmdSvcFacade(Context context) {
        mContext = context;
    }

    /**
     * Runs on the main looper thread; thread is the caller blocked in perform.
     */
    private boolean handleMsg(Message message, Thread thread) {
        try {
            if (!mCompleted) {
                if (message != null && message.obj != null) {
                    mBlockingDeque.put((T) message.obj);
                    mCompleted = true;
                }
            }
        } catch (Throwable t) {
            LogFrs.printThrowableStackTrace(t);
        } finally {
            // wake up the waiting caller when no result was delivered
            synchronized (this) {
                if (!mCompleted) {
                    try {
                        // If perform is still polling, the interrupt makes poll throw, which is
                        // logged, and the result stays null.
                        if (thread.isAlive() && !thread.isInterrupted()) {
                            thread.interrupt();
                            mInterrupted = true;
                        }
                    } catch (Throwable t) {
                        LogFrs.printThrowableStackTrace(t);
                    }
                }
            }
        }
        return true;
    }

    public T perform(Predicate<CmdSvc> caller) {
        mBlockingDeque.clear();
        mCompleted = false;
        mInterrupted = false;

        T result = null;
        final Thread thread = Thread.currentThread();
        try (CmdSvc svc = CmdSvc.createClosableInstance(mContext, new Handler(Looper.getMainLooper(),
                message -> handleMsg(message, thread)))) {

            // A false return from the caller skips the wait, so perform returns null.
            if (svc != null && caller != null && caller.test(svc)) {
                try {
                    result = mBlockingDeque.poll(WAIT_TIMEOUT, TimeUnit.MILLISECONDS);
                } catch (Throwable throwable) {
                    LogFrs.printThrowableStackTrace(throwable);
                }
            }
        }

        // Set after the service is closed, so a late reply is dropped and no longer interrupts
        // this thread; an interrupt sent by a reply after the wait is cleared.
        synchronized (this) {
            mCompleted = true;
            if (mInterrupted) {
                Thread.interrupted();
            }
        }
        return result;
    }
}
