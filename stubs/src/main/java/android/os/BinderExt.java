/*
 * Stand-in for the OEM member Binder.setBlockUid: the OEM binder driver holds back the
 * transactions to a uid whose processes are frozen. Here the blocked uids are kept, so that the
 * host (or a test) can see which uids the freezer has blocked.
 */
package android.os;

import android.util.ArraySet;

public final class BinderExt {
    private static final ArraySet<Integer> sBlockedUids = new ArraySet<>();

    private BinderExt() {
    }

    /** Blocks (or unblocks) the binder transactions to uid. */
    public static void setBlockUid(int uid, boolean block) {
        synchronized (sBlockedUids) {
            if (block) {
                sBlockedUids.add(uid);
            } else {
                sBlockedUids.remove(uid);
            }
        }
    }

    /** True while the transactions to uid are blocked. */
    public static boolean isBlockUid(int uid) {
        synchronized (sBlockedUids) {
            return sBlockedUids.contains(uid);
        }
    }
}
