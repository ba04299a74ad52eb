/*
 * Stand-in for android.os.IIvviCoreManager, the treadmill/bike core service's binder interface in the
 * OEM framework (not rebuilt): the methods the service implements for its clients. Stub hands out the
 * local object, as a binder in the same process does.
 */
package android.os;

import java.util.List;

public interface IIvviCoreManager extends IInterface {
    boolean isRunningState() throws RemoteException;

    boolean isPauseState() throws RemoteException;

    void changeRunnOrPauseState(int pauseOrRunState) throws RemoteException;

    boolean ivviPause() throws RemoteException;

    boolean ivviResume() throws RemoteException;

    boolean ivviSlopeSet(int slope) throws RemoteException;

    boolean ivviSpeedSet(float speed) throws RemoteException;

    boolean ivviStart() throws RemoteException;

    boolean ivviStop() throws RemoteException;

    boolean ivviSpeedUp() throws RemoteException;

    boolean ivviSpeedDown() throws RemoteException;

    boolean ivviSlopeUp() throws RemoteException;

    boolean ivviSlopeDown() throws RemoteException;

    boolean ivviTargetDistanceSet(double targetDistance) throws RemoteException;

    boolean ivviTargetKcalSet(double targetKcal) throws RemoteException;

    boolean ivviTargetTimeSet(double targetTime) throws RemoteException;

    int getCurrRunningState() throws RemoteException;

    double getCurrentSpeed() throws RemoteException;

    double getCurrentSlope() throws RemoteException;

    double getCurrentPersonWeight() throws RemoteException;

    double getSpeedAvg() throws RemoteException;

    double getDepleteTotalKcal() throws RemoteException;

    double getRunTotalKm() throws RemoteException;

    double[] getAllResult() throws RemoteException;

    boolean isSupportHeartRate() throws RemoteException;

    boolean isSupportSlope() throws RemoteException;

    IvviCoreParam getIvviCoreParam() throws RemoteException;

    boolean setLoginInfo(double weight, double height, int age) throws RemoteException;

    boolean setProgramMode(double[] speedArr, int[] slopeArr, int minuteTotal) throws RemoteException;

    List<IvviCoreTimeSpeedSlope> getAllProcessData() throws RemoteException;

    boolean speedPrepareCheck(String nouse) throws RemoteException;

    boolean speedCheckDataSet(float act_speed_min, float act_speed_max, float map_speed_min, float map_speed_max, int incline_max, int torque, int step_count_1, int step_count_2, int wheel_size) throws RemoteException;

    long[] speedCheckDataGet() throws RemoteException;

    double[] speedCheckFinish() throws RemoteException;

    boolean changeUnitState(int setState) throws RemoteException;

    int changeFanState(int setState) throws RemoteException;

    int[] getCommonInfoForPwm() throws RemoteException;

    boolean setPwm(int start_pwm, int pwm_step) throws RemoteException;

    int[] getPwm() throws RemoteException;

    boolean resetConvertBoard() throws RemoteException;

    boolean ivviDragSet(float drag) throws RemoteException;

    float getCurrentRpm() throws RemoteException;

    float getCurrentDrag() throws RemoteException;

    float getCurrentWatt() throws RemoteException;

    String readBtkParamInitFlag() throws RemoteException;

    String readBtkLcdCode() throws RemoteException;

    boolean writeBtkLcdCode(String writeBuf) throws RemoteException;

    String readBtkFastMmiFlag() throws RemoteException;

    boolean writeBtkMmiFlag(String writeBuf) throws RemoteException;

    String readBtkSnCode() throws RemoteException;

    boolean writeBtkSnCode(String writeBuf) throws RemoteException;

    String ivviMmiReadBtk(int pos, int count) throws RemoteException;

    boolean ivviMmiWriteBtk(String writeBuf, int pos, int count) throws RemoteException;

    void confirmRFID(int checkFlags) throws RemoteException;

    String[] getDcErrCode() throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, no onTransact is overridden here, so calls arriving through
     * the binder reach none of the methods above.
     */
    abstract class Stub extends Binder implements IIvviCoreManager {
        private static final String DESCRIPTOR = "android.os.IIvviCoreManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder whose queryLocalInterface finds no object for this descriptor, such as one from
         * another process, gives null in this stub. An AIDL-generated asInterface wraps such a
         * binder in a Proxy instead.
         */
        public static IIvviCoreManager asInterface(IBinder obj) {
            return obj == null ? null : (IIvviCoreManager) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
