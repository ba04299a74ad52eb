/*
 * Stand-in for the display-chip vendor's HIDL callback interface of the iris chip service.
 */
package vendor.pixelworks.hardware.display.V1_1;

import android.os.RemoteException;

import java.util.ArrayList;

public interface IIrisCallback {
    int onCalibratePatternChanged(long display, int pattern) throws RemoteException;

    void onRefreshRequested(long display) throws RemoteException;

    void onDisplayPowerChanged(long display, int mode) throws RemoteException;

    void onFeatureChanged(int type, ArrayList<Integer> values) throws RemoteException;

    /** The callback's implementation side. */
    abstract class Stub implements IIrisCallback {
    }
}
