/*
 * Stand-in (tests only) for the chip vendor's extended telephony binder "extphone", which the OEM
 * game network code reaches only through reflection (generalSetter(String, Bundle)).
 */
package org.codeaurora.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import java.util.function.BiConsumer;

public interface IExtTelephony extends IInterface {
    String DESCRIPTOR = "org.codeaurora.internal.IExtTelephony";

    void generalSetter(String key, Bundle bundle);

    /** The service side: every generalSetter call goes to the given consumer. */
    abstract class Stub extends Binder implements IExtTelephony {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IExtTelephony asInterface(IBinder obj) {
            return obj == null ? null : (IExtTelephony) obj.queryLocalInterface(DESCRIPTOR);
        }

        public static Stub of(BiConsumer<String, Bundle> setter) {
            return new Stub() {
                @Override
                public void generalSetter(String key, Bundle bundle) {
                    setter.accept(key, bundle);
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
