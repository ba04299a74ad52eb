/*
 * Declares the screenshot-chord hooks the phone window policy calls: init, chord and
 * accessibility-shortcut interception, power key down and up, and key interception.
 */
package com.android.server.policy;

import android.view.KeyEvent;

/** The hook surface of OpScreenshotImprovement, as its host calls it. */
public interface IOpScreenshotImprovement {
    void init();

    void interceptScreenshotChord();

    /**
     * A boxed Long, so an implementation can return null as well as a value.
     */
    Long interceptKeyBeforeDispatching(KeyEvent event, boolean isAccessibilityShortcutAvailable);

    void interceptPowerKeyDown(KeyEvent event, boolean interactive);

    void interceptPowerKeyUp();

    void interceptAccessibilityShortcutChord(boolean isAccessibilityShortcutAvailable);

    void interceptKeyBeforeQueueing(KeyEvent event, int policyFlags);
}
