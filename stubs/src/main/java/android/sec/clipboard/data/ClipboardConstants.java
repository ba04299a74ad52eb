/*
 * Stand-in for the OEM framework's android.sec.clipboard.data.ClipboardConstants: the knox policy
 * URIs the clipboard watches (content://com.sec.knox.provider/..., answered by the knox policy
 * provider) and build switches.
 */
package android.sec.clipboard.data;

import android.net.Uri;
import android.os.Build;

public final class ClipboardConstants {
    public static final boolean DEBUG = Build.IS_DEBUGGABLE;
    /** Knox devices: the clipboard follows the focused knox user. */
    public static final boolean HAS_KNOX_FEATURE = true;
    public static final String KNOX_PROVIDER = "content://com.sec.knox.provider";
    public static final Uri CLIPBOARD_ALLOWED_URI = Uri.parse(KNOX_PROVIDER + "/RestrictionPolicy/isClipboardAllowed");
    public static final Uri CLIPBOARD_SHARED_ALLOWED_URI = Uri.parse(KNOX_PROVIDER + "/RestrictionPolicy/isClipboardShareAllowed");
    public static final Uri RCP_CONTENT_URI = Uri.parse(KNOX_PROVIDER + "/RCPPolicy");
    public static final Uri CLIPBOARD_ALLOWED_BLACKLIST_APP_URI = Uri.parse(KNOX_PROVIDER + "/ApplicationPolicy/addPackagesToClipboardDenyList");
    public static final Uri CLIPBOARD_ALLOWED_WHITELIST_APP_URI = Uri.parse(KNOX_PROVIDER + "/ApplicationPolicy/addPackagesToClipboardAllowList");

    private ClipboardConstants() {
    }
}
