/*
 * Stand-in for the removed SurfaceControl.getInternalDisplayToken(): the token of the built-in
 * display that SurfaceFlinger's private calls name. Where SurfaceFlinger is not there (no native
 * display control), one token stands for the built-in display in this process.
 */
package android.view;

import android.os.Binder;
import android.os.IBinder;

import com.android.server.display.DisplayControl;

public final class OpSurfaceControl {
    private static IBinder sLocalToken;

    private OpSurfaceControl() {
    }

    public static synchronized IBinder getInternalDisplayToken() {
        try {
            long[] ids = DisplayControl.getPhysicalDisplayIds();
            if (ids.length > 0) {
                return DisplayControl.getPhysicalDisplayToken(ids[0]);
            }
        } catch (UnsatisfiedLinkError e) {
            // no native display control in this process
        }
        if (sLocalToken == null) {
            sLocalToken = new Binder();
        }
        return sLocalToken;
    }
}
