/*
 * Stand-in for the OEM framework's AIDL interface android.os.IVoIPInterface (the VoIP call session
 * registry, "voip"). Local binder only: the service is called in-process.
 */
package android.os;

public interface IVoIPInterface extends IInterface {
    String DESCRIPTOR = "android.os.IVoIPInterface";

    boolean answerVoIPCall() throws RemoteException;

    void callInVoIP(String voipNumber) throws RemoteException;

    boolean canUseBTInVoIP(String pkgName) throws RemoteException;

    boolean canUseHoldInVoIP() throws RemoteException;

    boolean createCallSession(String apkName, String actionName, String voipPhoneNumber, IVoIPCallbackInterface cb) throws RemoteException;

    boolean destroyCallSession(String pkgName) throws RemoteException;

    void disableStatusBarforVoIP() throws RemoteException;

    int getActiveCallIndex() throws RemoteException;

    int getActiveFgCallState() throws RemoteException;

    boolean isDualBTConnection() throws RemoteException;

    int getState() throws RemoteException;

    boolean isIncoming() throws RemoteException;

    boolean isVoIPActivated() throws RemoteException;

    boolean isVoIPAlerting() throws RemoteException;

    boolean isVoIPDialing() throws RemoteException;

    boolean isVoIPDisconnecting() throws RemoteException;

    boolean isVoIPHolding() throws RemoteException;

    boolean isVoIPIdle() throws RemoteException;

    boolean isVoIPIncoming() throws RemoteException;

    boolean isVoIPRingOrDialing() throws RemoteException;

    boolean isVoIPRinging() throws RemoteException;

    boolean isVoIPWaiting() throws RemoteException;

    boolean moveVoIPToTop() throws RemoteException;

    boolean muteVoIPCall() throws RemoteException;

    void notifyCallStateforVoIP(int extraCallState, String tempIncomingVoIPNumber) throws RemoteException;

    void notifyMissedCallforVoIP(String callerName, String callerNumber, String callerNumberType, long callMissedTime) throws RemoteException;

    void reenableStatusBarforVoIP() throws RemoteException;

    void resetVoIPCheckBC() throws RemoteException;

    boolean resumeVoIPCall() throws RemoteException;

    boolean setBTUserWantsAudioOn(boolean bAudioOn) throws RemoteException;

    boolean setBTUserWantsSwitchAudio() throws RemoteException;

    void setEngMode(String engcode, int debug_level) throws RemoteException;

    boolean setUseBTInVoIP(String pkgName, boolean bBTEnable) throws RemoteException;

    boolean setUseHoldInVoIP(String pkgName, boolean bHoldEnable) throws RemoteException;

    boolean setVoIPActive(String pkgName, String number) throws RemoteException;

    boolean setVoIPAlerting(String pkgName, String number) throws RemoteException;

    boolean setVoIPCallCount(String pkgName, int value) throws RemoteException;

    boolean setVoIPDialing(String pkgName, String number) throws RemoteException;

    boolean setVoIPDisconnected(String pkgName, String number) throws RemoteException;

    boolean setVoIPDisconnecting(String pkgName, String number) throws RemoteException;

    boolean setVoIPHolding(String pkgName, String number) throws RemoteException;

    boolean setVoIPIdle(String pkgName) throws RemoteException;

    void setVoIPInCallAlert(boolean bEnable) throws RemoteException;

    boolean setVoIPIncoming(String pkgName, String number) throws RemoteException;

    boolean setVoIPRinging(String pkgName, String number) throws RemoteException;

    boolean setVoIPWaiting(String pkgName, String number) throws RemoteException;

    void startVoIPCheckBC(long setTimeInt, String actionName) throws RemoteException;

    int getDirectionForClcc() throws RemoteException;

    int getIndexForClcc() throws RemoteException;

    int getStatusForClcc() throws RemoteException;

    boolean getMptyForClcc() throws RemoteException;

    String getNumberForClcc() throws RemoteException;

    boolean getCallSessionInfo(int nIndex) throws RemoteException;

    String getCurrentRemoteCallNumber() throws RemoteException;

    String getCurrentVoIPNumber() throws RemoteException;

    int getFirstActiveBgCallState() throws RemoteException;

    int getFirstActiveRingingCallState() throws RemoteException;

    boolean getVoIPInCallAlert() throws RemoteException;

    int getVoIPCallCount(String packageName) throws RemoteException;

    int getSessionCount() throws RemoteException;

    boolean hangupVoIPCall() throws RemoteException;

    boolean holdVoIPCall() throws RemoteException;

    /**
     * This Stub does not override onTransact, so incoming transactions get Binder's default
     * handling and never reach these methods. A generated AIDL Stub instead unpacks each
     * transaction code into a call on its implementation.
     */
    abstract class Stub extends Binder implements IVoIPInterface {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVoIPInterface asInterface(IBinder obj) {
            // In this stub, a binder that holds no local IVoIPInterface under DESCRIPTOR gives
            // null, unlike a generated AIDL stub, which wraps such a remote binder in a Proxy that
            // forwards each call as a transaction.
            return obj == null ? null : (IVoIPInterface) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
