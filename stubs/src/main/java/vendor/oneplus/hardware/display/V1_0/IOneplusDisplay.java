/*
 * Stand-in for the OEM HIDL display panel service (the panel is not rebuilt): it keeps the value last
 * set for each panel mode and logs each setting under the tag "IOneplusDisplay".
 */
package vendor.oneplus.hardware.display.V1_0;

import android.os.RemoteException;
import android.util.Slog;
import android.util.SparseIntArray;

public interface IOneplusDisplay {
    /** Sets panel mode to value; 0 on success. */
    int setMode(int mode, int value) throws RemoteException;

    static IOneplusDisplay getService() throws RemoteException {
        return Panel.INSTANCE;
    }

    /** The panel service of this process. */
    final class Panel implements IOneplusDisplay {
        static final Panel INSTANCE = new Panel();
        private final SparseIntArray mModes = new SparseIntArray();

        @Override
        public synchronized int setMode(int mode, int value) {
            mModes.put(mode, value);
            Slog.i("IOneplusDisplay", "mode " + mode + " = " + value);
            return 0;
        }
    }
}
