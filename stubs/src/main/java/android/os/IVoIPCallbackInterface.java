/*
 * Stand-in for the OEM framework's AIDL callback android.os.IVoIPCallbackInterface: the VoIP
 * client's answer to the controls the VoIP registry passes on. Local binder only.
 */
package android.os;

public interface IVoIPCallbackInterface extends IInterface {
    String DESCRIPTOR = "android.os.IVoIPCallbackInterface";

    boolean answerVoIPCall() throws RemoteException;

    boolean hangupVoIPCall() throws RemoteException;

    boolean holdVoIPCall() throws RemoteException;

    boolean resumeVoIPCall() throws RemoteException;

    boolean muteVoIPCall() throws RemoteException;

    boolean moveVoIPToTop() throws RemoteException;

    abstract class Stub extends Binder implements IVoIPCallbackInterface {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVoIPCallbackInterface asInterface(IBinder obj) {
            return obj == null ? null : (IVoIPCallbackInterface) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
