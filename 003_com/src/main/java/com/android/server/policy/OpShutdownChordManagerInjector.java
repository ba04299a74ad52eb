/*
 * Static entry from the phone window policy to the shutdown-chord manager. Each forwarder looks
 * the manager up in the stub registry per call and does nothing when none is registered. Setup,
 * settings refresh and observer registration go through here.
 */
package com.android.server.policy;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;

/** The phone window policy's entry to the registered shutdown-chord manager. */
public final class OpShutdownChordManagerInjector {
    private OpShutdownChordManagerInjector() {
    }

    /**
     * The cast to the concrete class means the registered object must be an
     * OpShutdownChordManager.
     */
    private static OpShutdownChordManager get() {
        return (OpShutdownChordManager)
                OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_shutdown_chord);
    }

    public static void init(Context context, Handler handler, PhoneWindowManager pwm) {
        OpShutdownChordManager manager = get();
        // The manager gets the same context, handler and policy the caller passes. Nothing is
        // stored here.
        if (manager != null) {
            manager.init(context, handler, pwm);
        }
    }

    public static void updateSettings(ContentResolver resolver) {
        OpShutdownChordManager manager = get();
        if (manager != null) {
            manager.updateSettings(resolver);
        }
    }

    public static void registerObserver(ContentResolver resolver, ContentObserver observer) {
        OpShutdownChordManager manager = get();
        if (manager != null) {
            manager.registerObserver(resolver, observer);
        }
    }
}
