/*
 * Stand-in for the fields that the OEM framework added to ApplicationInfo: the broadcast queue
 * flags (queueFlags: 1 top app, 4 high used, 8 system, 16 third party), the OEM private flags
 * (mOPprivateFlags) and a density that overrides the display's (overrideDensity, 0: none). Held
 * beside each ApplicationInfo for as long as it lives.
 */
package android.content.pm;

import java.util.Map;
import java.util.WeakHashMap;

public final class ApplicationInfoExt {
    private static final Map<ApplicationInfo, ApplicationInfoExt> sExt = new WeakHashMap<>();

    private int mQueueFlags;
    public int mOPprivateFlags;
    public int overrideDensity;

    /** The OEM fields of info. */
    public static ApplicationInfoExt of(ApplicationInfo info) {
        synchronized (sExt) {
            return sExt.computeIfAbsent(info, k -> new ApplicationInfoExt());
        }
    }

    public synchronized void addQueueFlags(int flags) {
        mQueueFlags |= flags;
    }

    public synchronized void removeQueueFlags(int flags) {
        mQueueFlags &= ~flags;
    }

    public synchronized void setQueueFlags(int flags) {
        mQueueFlags = flags;
    }

    public synchronized int getQueueFlags() {
        return mQueueFlags;
    }
}
