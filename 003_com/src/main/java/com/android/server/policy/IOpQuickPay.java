/*
 * Declares the calls the phone window policy makes into quick pay. These are setup with context,
 * handler and current user, launch-failure and focus notices, layout, settings refresh and
 * observer registration, and key interception. OpQuickPayInjector wraps them.
 */
package com.android.server.policy;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.view.KeyEvent;
import com.android.server.policy.keyguard.KeyguardServiceDelegate;
import com.android.server.wm.DisplayFrames;

/** The hook surface of OpQuickPay, as its host calls it. */
public interface IOpQuickPay {
    void initOpQuickPay(Context context, Handler handler, int currentUserId);
    void notifyAppLaunchFailedLw(String name);
    void focusChangedLw(WindowManagerPolicy.WindowState beforeFocus, WindowManagerPolicy.WindowState afterFocus);
    void beginLayoutLw(DisplayFrames displayFrames, int layoutMode);
    void updateSettings(ContentResolver resolver);
    void registerObserver(ContentResolver resolver, ContentObserver contentObserver);
    /**
     * Returns an int. OpQuickPayInjector passes it through and uses -1 when no quick pay is
     * registered.
     */
    int interceptKeyBeforeQueueing(KeyEvent event, boolean down, boolean interactive, WindowManagerPolicy.WindowState win, KeyguardServiceDelegate delegate);
}
