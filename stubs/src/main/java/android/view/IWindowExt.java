/*
 * Stand-in for the OEM call IWindow.enterScreenCompatMode(compat, offset): the window manager tells
 * a window's client that it is laid out in compat (16:9) mode and by how much it is offset. The
 * client side is not rebuilt: the last value handed to each window client is kept.
 */
package android.view;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.Map;
import java.util.WeakHashMap;

public final class IWindowExt {
    private static final Map<IBinder, int[]> sCompat = new WeakHashMap<>();

    private IWindowExt() {
    }

    public static void enterScreenCompatMode(IWindow client, boolean compat, int offset) throws RemoteException {
        synchronized (sCompat) {
            sCompat.put(client.asBinder(), new int[] {compat ? 1 : 0, offset});
        }
    }

    /** {compat (1 or 0), offset} last handed to the client, or null. */
    public static int[] getScreenCompatMode(IWindow client) {
        synchronized (sCompat) {
            return sCompat.get(client.asBinder());
        }
    }
}
