/*
 * InputEventReceiver.Factory bound to one PhoneWindowManager; each create call passes that
 * manager, the channel and the looper to _lambda$beginDefaultDisplayLayoutLw$2 and returns the
 * receiver it builds.
 */
package com.android.server.policy;

import android.os.Looper;
import android.view.InputChannel;
import android.view.InputEventReceiver;

public final class PhoneWindowManagerBeginDefaultLayoutFactory implements InputEventReceiver.Factory {
    private final PhoneWindowManager target;

    public PhoneWindowManagerBeginDefaultLayoutFactory(PhoneWindowManager phoneWindowManager) {
        this.target = phoneWindowManager;
    }

    @Override
    public final InputEventReceiver createInputEventReceiver(InputChannel inputChannel, Looper looper) {
        return PhoneWindowManager._lambda$beginDefaultDisplayLayoutLw$2(this.target, inputChannel, looper);
    }
}
