/*
 * Stand-in for the OEM framework's AIDL interface com.samsung.android.sepunion.IExclusiveTaskManager
 * (the exclusive-task service of the OEM's system service host). Local binder: asInterface hands out
 * the in-process service.
 */
package com.samsung.android.sepunion;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IExclusiveTaskManager extends IInterface {
    String DESCRIPTOR = "com.samsung.android.sepunion.IExclusiveTaskManager";

    int getId(int dbType, String attr, String name);

    boolean addToAffectedList(int id, int hostId);

    boolean removeFromAffectedList(int id, int hostId);

    int setAffectedList(int id, int[] hostId, boolean overwrite);

    int[] getAffectedList(int id);

    abstract class Stub extends Binder implements IExclusiveTaskManager {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IExclusiveTaskManager asInterface(IBinder binder) {
            return binder == null ? null : (IExclusiveTaskManager) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
