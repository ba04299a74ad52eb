/*
 * Stand-in for the OEM member DisplayManager.semGetPresentationOwner(displayId): the package whose
 * Presentation shows on a display. The OEM's Presentation reports its owner when shown and clears it
 * when dismissed (setPresentationOwner); this holds those reports.
 */
package android.hardware.display;

import android.util.SparseArray;

public final class SemDisplayManager {
    private static final SparseArray<String> sOwners = new SparseArray<>();

    private SemDisplayManager() {
    }

    public static String semGetPresentationOwner(DisplayManager dm, int displayId) {
        synchronized (sOwners) {
            return sOwners.get(displayId);
        }
    }

    public static void setPresentationOwner(int displayId, String owner) {
        synchronized (sOwners) {
            if (owner == null) {
                sOwners.remove(displayId);
            } else {
                sOwners.put(displayId, owner);
            }
        }
    }
}
