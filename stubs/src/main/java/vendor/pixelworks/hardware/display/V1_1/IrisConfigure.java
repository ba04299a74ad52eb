/*
 * Stand-in for the display-chip vendor's iris configuration service (the chip itself is not
 * rebuilt): it keeps the values last set per feature type and tells the registered callbacks of each
 * change, as the chip service does.
 */
package vendor.pixelworks.hardware.display.V1_1;

import android.os.RemoteException;
import android.util.Slog;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public final class IrisConfigure {
    private static final IrisConfigure sService = new IrisConfigure();

    private final SparseArray<ArrayList<Integer>> mValues = new SparseArray<>();
    private final List<IIrisCallback> mCallbacks = new ArrayList<>();

    private IrisConfigure() {
    }

    public static IrisConfigure getService() {
        return sService;
    }

    /** Sets feature type to values; 0 on success. */
    public int irisConfigureSet(int type, ArrayList<Integer> values) {
        List<IIrisCallback> callbacks;
        synchronized (this) {
            mValues.put(type, new ArrayList<>(values));
            callbacks = new ArrayList<>(mCallbacks);
        }
        for (IIrisCallback callback : callbacks) {
            try {
                callback.onFeatureChanged(type, new ArrayList<>(values));
            } catch (RemoteException e) {
                Slog.w("IrisConfigure", "callback failed", e);
            }
        }
        return 0;
    }

    /** The first value set for feature type, or -1 when none was set. */
    public synchronized int irisConfigureGet(int type) {
        ArrayList<Integer> values = mValues.get(type);
        return values == null || values.isEmpty() ? -1 : values.get(0);
    }

    public synchronized void registerCallback(IIrisCallback callback) {
        mCallbacks.add(callback);
    }
}
