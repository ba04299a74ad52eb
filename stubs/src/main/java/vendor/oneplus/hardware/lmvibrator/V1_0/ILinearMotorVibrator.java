/*
 * Stand-in for the OEM HIDL linear motor vibrator service (the motor HAL is not rebuilt): it keeps
 * whether the motor is on and with which duration, effect id and intensity, and logs each call
 * under the tag "ILinearMotorVibrator".
 */
package vendor.oneplus.hardware.lmvibrator.V1_0;

import android.os.RemoteException;
import android.util.Slog;

public interface ILinearMotorVibrator {
    /** Turns the motor on for milliseconds with an effect id and intensity; 0 on success. */
    int linearmotorVibratorOn(int milliseconds, short effectId, short intensity) throws RemoteException;

    /** Turns the motor off; 0 on success. */
    int linearmotorVibratorOff() throws RemoteException;

    static ILinearMotorVibrator getService() throws RemoteException {
        return Motor.INSTANCE;
    }

    /** The motor of this process. */
    final class Motor implements ILinearMotorVibrator {
        public static final Motor INSTANCE = new Motor();
        private boolean mOn;
        private int[] mLast = new int[3];

        @Override
        public synchronized int linearmotorVibratorOn(int milliseconds, short effectId, short intensity) {
            mOn = true;
            mLast = new int[] {milliseconds, effectId, intensity};
            Slog.i("ILinearMotorVibrator", "on " + milliseconds + " ms effect " + effectId
                    + " intensity " + intensity);
            return 0;
        }

        @Override
        public synchronized int linearmotorVibratorOff() {
            mOn = false;
            Slog.i("ILinearMotorVibrator", "off");
            return 0;
        }

        public synchronized boolean isOn() {
            return mOn;
        }

        /** {milliseconds, effect id, intensity} of the last on call. */
        public synchronized int[] getLastOn() {
            return mLast.clone();
        }
    }
}
