/*
 * Stand-in for the OEM framework's android.sec.clipboard.util.ClipboardPolicyObserver: asks the knox
 * policy provider whether the clipboard may be used (content://com.sec.knox.provider/RestrictionPolicy,
 * selection = the policy call, its one column "false" = not allowed; no provider or no answer =
 * allowed) and tells its listeners when a watched policy URI changes.
 */
package android.sec.clipboard.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClipboardPolicyObserver extends ContentObserver {
    private static final Uri RESTRICTION = Uri.parse("content://com.sec.knox.provider/RestrictionPolicy");
    private static final Uri APPLICATION = Uri.parse("content://com.sec.knox.provider/ApplicationPolicy");
    private static ClipboardPolicyObserver sInstance;
    private final Context mContext;
    private final List<ClipboardPolicyChangeListener> mListeners = new CopyOnWriteArrayList<>();

    public interface ClipboardPolicyChangeListener {
        void onChanged();
    }

    private ClipboardPolicyObserver(Context context) {
        super(new Handler(Looper.getMainLooper()));
        mContext = context;
    }

    public static synchronized ClipboardPolicyObserver getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new ClipboardPolicyObserver(context);
        }
        return sInstance;
    }

    public void registerClipboardPolicyChangeListener(ClipboardPolicyChangeListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        for (ClipboardPolicyChangeListener listener : mListeners) {
            listener.onChanged();
        }
    }

    /** The policy's answer; true (allowed) when the provider is absent or gives none. */
    private boolean allowed(Uri uri, String call, String... args) {
        long token = Binder.clearCallingIdentity();
        try (Cursor c = mContext.getContentResolver().query(uri, null, call, args, null)) {
            if (c != null && c.moveToFirst()) {
                int column = c.getColumnIndex(call);
                return column < 0 || !"false".equals(c.getString(column));
            }
        } catch (RuntimeException e) {
            Log.secW("ClipboardPolicyObserver", call + ": " + e);
        } finally {
            Binder.restoreCallingIdentity(token);
        }
        return true;
    }

    public boolean isClipboardAllowed(int userId) {
        return allowed(RESTRICTION, "isClipboardAllowedAsUser", String.valueOf(userId));
    }

    public boolean isClipboardSharedAllowed(int userId) {
        return allowed(RESTRICTION, "isClipboardShareAllowedAsUser", String.valueOf(userId));
    }

    /** Whether every package of the calling uid may use the clipboard (the deny/allow lists). */
    public boolean isPackageAllowed(int userId) {
        String[] packages = mContext.getPackageManager().getPackagesForUid(Binder.getCallingUid());
        if (packages != null) {
            for (String pkg : packages) {
                if (!allowed(APPLICATION, "isPackageClipboardAllowed", pkg, String.valueOf(userId))) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isPackageAllowedCLP(boolean clipboardAllowed, boolean shareAllowed, boolean keyguardShowing) {
        return clipboardAllowed && shareAllowed && !keyguardShowing;
    }
}
