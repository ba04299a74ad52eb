/*
 * Unlike an AIDL-generated stub, the Stub here has no onTransact or asInterface, so observers are
 * reachable only as in-process objects.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.SemPersonaState;

/**
 * Stand-in for the OEM framework's observer of knox containers (personas), registered with
 * SemPersonaManager.registerSystemPersonaObserver. In-process only.
 */
public interface ISystemPersonaObserver extends IInterface {
    void onRemovePersona(int personaId) throws RemoteException;

    void onResetPersona(int personaId) throws RemoteException;

    void onStateChange(int personaId, SemPersonaState oldState, SemPersonaState newState) throws RemoteException;

    void onKnoxContainerLaunch(int personaId) throws RemoteException;

    void onPersonaActive(int personaId) throws RemoteException;

    abstract class Stub extends Binder implements ISystemPersonaObserver {
        public static final String DESCRIPTOR = "android.content.pm.ISystemPersonaObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
