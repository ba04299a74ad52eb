/*
 * Routes quick reply queries and signals to the object registered as oneplus_quickreply, looked up
 * anew on every call. With nothing registered, the queries answer as if quick reply were idle: a
 * new empty list, or false for both checks. The other calls then do nothing.
 */
package com.android.server.wm;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import java.util.ArrayList;
import java.util.List;

/** Static entry to quick reply (IOpQuickReply) registered as oneplus_quickreply; idle without it. */
public final class OpQuickReplyInjector {
    private OpQuickReplyInjector() {
    }

    private static IOpQuickReply get() {
        return (IOpQuickReply) OneplusContextStub.queryInterface(EStubType.oneplus_quickreply);
    }

    public static List<String> getQuickReplyList(int which) {
        IOpQuickReply q = get();
        // A new empty ArrayList is returned rather than null, so callers can iterate or add to it
        // without a null check and without touching shared state.
        return q == null ? new ArrayList<>() : q.getQuickReplyList(which);
    }

    public static void exitQuickReply() {
        IOpQuickReply q = get();
        if (q != null) {
            q.exitQuickReply();
        }
    }

    public static void setKeyguardDone(boolean done) {
        IOpQuickReply q = get();
        if (q != null) {
            q.setKeyguardDone(done);
        }
    }

    public static boolean isQuickReplyRunning() {
        IOpQuickReply q = get();
        return q != null && q.isQuickReplyRunning();
    }

    public static boolean isQuickReplyIM(String packageName) {
        IOpQuickReply q = get();
        return q != null && q.isQuickReplyIM(packageName);
    }
}
