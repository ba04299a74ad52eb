/*
 * Stand-in for the OEM framework's android.view.OpViewRootConfigHolder and for the ViewRootImpl
 * members that carry it (opGetViewRootConfigHolder, onReceiveOpConfig): the OEM settings of one
 * window root, here whether the system forces dark mode on or off for it. A received holder is kept
 * for its root and applied to the root's view through View.setForceDarkAllowed.
 */
package android.view;

import java.util.Map;
import java.util.WeakHashMap;

public class OpViewRootConfigHolder {
    private static final Map<ViewRootImpl, OpViewRootConfigHolder> sHolders = new WeakHashMap<>();

    private boolean mSysForceDark;

    /** Forces dark mode on (true) or off (false) for the root. */
    public void sysForceONOFF(boolean on) {
        mSysForceDark = on;
    }

    public boolean isSysForceDark() {
        return mSysForceDark;
    }

    /** ViewRootImpl.opGetViewRootConfigHolder: the holder the root received last, or null. */
    public static OpViewRootConfigHolder get(ViewRootImpl root) {
        synchronized (sHolders) {
            return sHolders.get(root);
        }
    }

    /** ViewRootImpl.onReceiveOpConfig: keeps the holder for the root and applies it to its view. */
    public static void onReceiveOpConfig(ViewRootImpl root, OpViewRootConfigHolder config, boolean fromSystem) {
        synchronized (sHolders) {
            sHolders.put(root, config);
        }
        if (root.getView() != null) {
            root.getView().setForceDarkAllowed(config.mSysForceDark);
        }
    }
}
