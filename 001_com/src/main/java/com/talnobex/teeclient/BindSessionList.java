/*
 * Counts TEE bindings per target: a BindSession is created at a target's first bind and dropped
 * once unbind brings its count to zero. Both methods are synchronized, so lookup, count change and
 * removal happen as one step.
 */
package com.talnobex.teeclient;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/** The TEE bind sessions of this process, one per target; a target's session ends at its last unbind. */
class BindSessionList {
    private final Map<String, BindSession> mSessions = new HashMap<>();

    synchronized BindSession.BindReturnCode bind(Context context, String target) {
        if (context == null || TextUtils.isEmpty(target)) {
            return BindSession.BindReturnCode.BAD_ARGUMENT;
        }
        // A new session always accepts its first bind, so OVERLOAD only comes from an existing one
        // at MAX_BINDINGS.
        return mSessions.computeIfAbsent(target, BindSession::new).bind();
    }

    synchronized BindSession.BindReturnCode unbind(String target) {
        BindSession session = mSessions.get(target);
        if (session == null) {
            return BindSession.BindReturnCode.NOT_BOUND;
        }
        BindSession.BindReturnCode ret = session.unbind();
        // Once the session is removed, the next unbind of that target returns NOT_BOUND from the
        // map lookup.
        if (session.getCount() == 0) {
            mSessions.remove(target);
        }
        return ret;
    }
}
