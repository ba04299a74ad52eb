/*
 * Stand-in for the OEM framework's android.sec.clipboard.ClipboardUIManager: shows the clipboard
 * panel of the clipboard UI app (com.samsung.android.clipboarduiservice) by starting its service
 * with the paste filter, and dismisses it. The app itself is not here.
 */
package android.sec.clipboard;

import android.content.Context;
import android.content.Intent;

public class ClipboardUIManager {
    public static final String UI_PACKAGE = "com.samsung.android.clipboarduiservice";
    public static final String ACTION_SHOW = "com.samsung.android.clipboarduiservice.action.SHOW";
    public static final String ACTION_UPDATE = "com.samsung.android.clipboarduiservice.action.UPDATE";
    public static final String ACTION_DISMISS = "com.samsung.android.clipboarduiservice.action.DISMISS";
    private static ClipboardUIManager sInstance;
    private final Context mContext;
    private IClipboardDataPasteEvent mPasteEvent;

    private ClipboardUIManager(Context context) {
        mContext = context;
    }

    public static synchronized ClipboardUIManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new ClipboardUIManager(context);
        }
        return sInstance;
    }

    private void send(String action, int format) {
        Intent intent = new Intent(action).setPackage(UI_PACKAGE).putExtra("format", format);
        try {
            mContext.startService(intent);
        } catch (RuntimeException e) {
            android.util.Log.w("ClipboardUIManager", action + ": " + e);
        }
    }

    public void show(int format, IClipboardDataPasteEvent event) {
        mPasteEvent = event;
        send(ACTION_SHOW, format);
    }

    public void setPasteTargetViewInfo(int format, IClipboardDataPasteEvent event) {
        mPasteEvent = event;
        send(ACTION_UPDATE, format);
    }

    public void dismiss() {
        mPasteEvent = null;
        send(ACTION_DISMISS, 0);
    }

    /** Where a clip chosen in the panel is pasted. */
    public IClipboardDataPasteEvent getPasteEvent() {
        return mPasteEvent;
    }
}
