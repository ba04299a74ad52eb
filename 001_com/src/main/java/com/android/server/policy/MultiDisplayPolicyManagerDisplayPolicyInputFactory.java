/*
 * Input-event-receiver factory for one MultiDisplayPolicyManager.DisplayPolicy: each
 * createInputEventReceiver call passes that policy, the given channel and the given looper to
 * _lambda$getOrCreateInputConsumer$1 and returns the receiver it gives back.
 */
package com.android.server.policy;

import android.os.Looper;
import android.view.InputChannel;
import android.view.InputEventReceiver;

public final class MultiDisplayPolicyManagerDisplayPolicyInputFactory implements SemWindowManagerFuncs.InputEventReceiverFactory {
    private final MultiDisplayPolicyManager.DisplayPolicy target;

    public MultiDisplayPolicyManagerDisplayPolicyInputFactory(MultiDisplayPolicyManager.DisplayPolicy displayPolicy) {
        this.target = displayPolicy;
    }

    @Override
    public final InputEventReceiver createInputEventReceiver(InputChannel inputChannel, Looper looper) {
        return MultiDisplayPolicyManager.DisplayPolicy._lambda$getOrCreateInputConsumer$1(this.target, inputChannel, looper);
    }
}
