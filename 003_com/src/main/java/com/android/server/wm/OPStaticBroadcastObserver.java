/*
 * Turns app switch callbacks into broadcasts. Each of the four callbacks calls send with an event
 * name, the target from its info object and, for exits only, the resuming activity or package.
 * send builds one intent limited to the rule's package and sends it to all users. asBinder returns
 * the object itself because it extends Binder.
 */
package com.android.server.wm;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.UserHandle;

import com.color.app.ColorAppEnterInfo;
import com.color.app.ColorAppExitInfo;

/**
 * The observer of a static app switch rule: instead of calling back, it sends each event as a
 * broadcast to the rule's package (action com.ixlalor.intent.action.APP_SWITCH, extras "event"
 * activity_enter|activity_exit|app_enter|app_exit, "target", "resuming").
 */
public class OPStaticBroadcastObserver extends Binder implements IOPAppSwitchObserver {
    static final String ACTION_APP_SWITCH = "com.ixlalor.intent.action.APP_SWITCH";

    private final String mPkgName;
    private final Context mContext;

    public OPStaticBroadcastObserver(String pkgName, Context context) {
        mPkgName = pkgName;
        mContext = context;
    }

    @Override
    public void onActivityEnter(ColorAppEnterInfo info) {
        // Enter events have no resuming side, so that extra is put as null.
        send("activity_enter", info.targetName, null);
    }

    @Override
    public void onActivityExit(ColorAppExitInfo info) {
        send("activity_exit", info.targetName, info.resumingActivityName);
    }

    @Override
    public void onAppEnter(ColorAppEnterInfo info) {
        send("app_enter", info.targetName, null);
    }

    @Override
    public void onAppExit(ColorAppExitInfo info) {
        send("app_exit", info.targetName, info.resumingPackageName);
    }

    private void send(String event, String target, String resuming) {
        // setPackage keeps the broadcast to that one package even though it goes to
        // UserHandle.ALL.
        Intent intent = new Intent(ACTION_APP_SWITCH).setPackage(mPkgName)
                .putExtra("event", event).putExtra("target", target).putExtra("resuming", resuming);
        mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
