/*
 * Declares the shutdown-chord hooks the phone window policy calls. These are setup, settings
 * refresh, observer registration, and power key and general key interception.
 */
package com.android.server.policy;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.view.KeyEvent;

/** The hook surface of OpShutdownChordManager, as its host calls it. */
public interface IOpShutdownChordManager {
    void init(Context context, Handler handler, PhoneWindowManager pwm);

    void updateSettings(ContentResolver resolver);

    void registerObserver(ContentResolver resolver, ContentObserver contentObserver);

    Long interceptKeyBeforeDispatching(KeyEvent event);

    boolean interceptPowerKeyUp();

    void interceptKeyBeforeQueueing(KeyEvent event, int policyFlags);

    /**
     * Gets the power-key long-press policy of the caller (support when non-interactive, long and
     * very long press behaviours, very-long-press timeout) and returns a boolean.
     */
    boolean interceptPowerKeyDown(KeyEvent event, boolean interactive, boolean supportLongPressPowerWhenNonInteractive, boolean hasLongPressOnPowerBehavior, boolean hasVeryLongPressOnPowerBehavior, int veryLongPressTimeout);
}
