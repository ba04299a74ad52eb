/*
 * Static entry from the phone window policy to the power-key launch manager. Each method looks the
 * manager up again in the stub registry. When none is registered, the call does nothing, so a
 * build without the manager runs these hooks as no-ops.
 */
package com.android.server.policy;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;

/** The phone window policy's entry to the registered power-key launch manager. */
public final class OpPowerKeyLaunchInjector {
    private OpPowerKeyLaunchInjector() {
    }

    /**
     * Casts the registry result to the concrete class, so a registered object of another type
     * would fail with ClassCastException.
     */
    private static OpPowerKeyLaunchManager get() {
        return (OpPowerKeyLaunchManager)
                OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_powerkey_launch);
    }

    public static void init(Context context, Handler handler, PhoneWindowManager pwm) {
        OpPowerKeyLaunchManager manager = get();
        // The null check is repeated in every forwarder because the lookup can answer null at any
        // call.
        if (manager != null) {
            manager.init(context, handler, pwm);
        }
    }

    public static void updateSettings(ContentResolver resolver) {
        OpPowerKeyLaunchManager manager = get();
        if (manager != null) {
            manager.updateSettings(resolver);
        }
    }

    public static void registerObserver(ContentResolver resolver, ContentObserver observer) {
        OpPowerKeyLaunchManager manager = get();
        if (manager != null) {
            manager.registerObserver(resolver, observer);
        }
    }

    public static void cancelPendingPowerKeyAction() {
        OpPowerKeyLaunchManager manager = get();
        if (manager != null) {
            manager.cancelPendingPowerKeyAction();
        }
    }
}
