/*
 * Implements a binder clipboard service that keeps clip history in two ClipboardDataMgr lists: a
 * per-user local list (mClipDataMgr) and a shared list (mSharedClipDataMgr) that joins it when
 * isKnoxTwoEnabled() holds. Copies arrive through setData, setClipData and setClipDataToSem and
 * pass user and package policy checks from ClipboardPolicyObserver. They then reach addData, which
 * drops repeats of the newest clip and stores new ones on a worker thread after making any needed
 * HTML or URI thumbnails. Reads (getClipData, getClips, getCount, getClipedStrings) and the picker
 * UI see both lists as one index space with local entries first. Changes fan out to registered UI
 * interfaces through ListChange and to binder listeners through notifyListChange, while UI and
 * temp-file work is posted to mHandler.
 */
package com.android.server.semclipboard;

import android.app.ActivityManager;
import android.app.AppGlobals;
import android.app.AppOpsManager;
import android.app.IUserSwitchObserver;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipData.Item;
import android.content.ContentValues;
import android.content.Context;
import android.content.IClipboard;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.UserInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.IRemoteCallback;
import android.os.IUserManager;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.sec.clipboard.ClipboardConverter;
import android.sec.clipboard.ClipboardUIManager;
import android.sec.clipboard.IClipboardDataPasteEvent;
import android.sec.clipboard.IClipboardDataUiEvent;
import android.sec.clipboard.IClipboardService;
import android.sec.clipboard.IClipboardWorkingFormUiInterface;
import android.sec.clipboard.data.ClipboardConstants;
import android.sec.clipboard.data.ClipboardDataMgr;
import android.sec.clipboard.data.IClipboardDataList;
import android.sec.clipboard.util.ClipboardPolicyObserver;
import android.sec.clipboard.util.ClipboardPolicyObserver.ClipboardPolicyChangeListener;
import android.sec.clipboard.util.FileHelper;
import android.sec.clipboard.util.Log;
import android.text.TextUtils;

import com.samsung.android.app.SemDualAppManager;
import com.samsung.android.content.clipboard.IOnClipboardEventListener;
import com.samsung.android.content.clipboard.IOnUserChangedListener;
import com.samsung.android.content.clipboard.data.SemClipData;
import com.samsung.android.content.clipboard.data.SemHtmlClipData;
import com.samsung.android.content.clipboard.data.SemImageClipData;
import com.samsung.android.content.clipboard.data.SemIntentClipData;
import com.samsung.android.content.clipboard.data.SemTextClipData;
import com.samsung.android.content.clipboard.data.SemUriClipData;
import com.samsung.android.content.clipboard.data.SemUriListClipData;
import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.SemRemoteContentManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Binder stub for IClipboardService. Most public methods read getPersonaId() on each call, so the
 * user a request applies to is the focused persona or current user rather than a fixed one. Many
 * methods that touch list contents lock on the service object, and the worker thread started by
 * addData takes the same lock before it stores a clip.
 */
public class SemClipboardService extends IClipboardService.Stub {
    private static final String EDGE_COMPONENT_NAME = "com.samsung.android.app.clipboardedge";
    private static final String EDGE_COMPONENT_PROVIDER = "com.samsung.android.app.clipboardedge.edgepanel.ClipboardEdgePanelProvider";
    private static final String TAG = "SemClipboardService";
    private static final String TMP_FILE_OWNER_CANONICAL_PATH = "/data/data/com.samsung.clipboardsaveservice/files/";
    private static final String TMP_FILE_SAVE_PATH = "com.samsung.clipboardsaveservice/files/";
    /**
     * Cached proxy to the platform clipboard service, filled lazily by getService(); it stays null
     * if the lookup fails, and the next call then looks it up again.
     */
    private static IClipboard sService = null;
    /**
     * Compared with the "version" entry of SemPersonaManager.getKnoxInfo() in isKnoxTwoEnabled();
     * any other value makes that check false.
     */
    private final String KNOX_VERSION = "2.0";
    /**
     * Written from list state: after a successful add it is the negation of isKnoxTwoEnabled(),
     * after a single removal it depends on the local list size, and the removeAll paths reset it
     * to false.
     */
    private boolean KNOX_PASTE_FLAG = false;
    private final AppOpsManager mAppOps;
    private Context mContext;
    /**
     * Calling id stored by setData, setClipData and setClipDataToSem just before they call
     * addData, which copies it into a final local so the worker thread uses the value from that
     * call.
     */
    private int mCallingId;
    /**
     * Per-caller package context created by setClipData for its addData call; the HTML branch of
     * the addData worker uses it to make the thumbnail and then clears it, and other paths fall
     * back to mContext.
     */
    private Context mCurrentUserContext;
    /**
     * Format filter last set by updateFilter, updateFilterWithInputType or showDialogWithType;
     * returned by getFilter and passed to the UI manager by the handler.
     */
    private int mEnableFormatId;
    /**
     * Presents the local and shared lists as one indexed list to UI interfaces registered while
     * isKnoxTwoEnabled() holds.
     */
    private ISharedClipboardDataList clipPickerDataList = new ISharedClipboardDataList();
    private SemDesktopModeManager mDesktopModeManager = null;
    private IClipboardDataPasteEvent mClPasteEvent;
    /**
     * Single UI event sink handed to every registered working-form UI; its methods lock on this
     * inner object, not on the service.
     */
    private ClipBoardDataUiEventImp mClipBoardDataUiEventImp = new ClipBoardDataUiEventImp();
    private ClipboardDataMgr mClipDataMgr;
    private ClipboardUIManager mClipboardUIManager;
    /**
     * Each listener is registered with a ClipboardEventListenerInfo cookie holding the caller uid
     * and package, which the notify methods use for the app-op check.
     */
    private final RemoteCallbackList<IOnClipboardEventListener> mClipboardEventListeners = new RemoteCallbackList();
    private boolean mIsDialogShowing;
    /**
     * Feature flag read once at construction; sendLoggingForCB does nothing unless it is true.
     */
    private boolean mIsLogging = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");
    private boolean mIsSupportingDeskopMode = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_KNOX_DESKTOP");
    private SemPersonaManager mPersonaManager = null;
    private SemRemoteContentManager mRCPManager = null;
    /**
     * Second manager, built with the shared flag set to true; its entries come after the local
     * ones whenever the combined view is used.
     */
    private ClipboardDataMgr mSharedClipDataMgr;
    private IUserManager mUm = null;
    private final RemoteCallbackList<IOnUserChangedListener> mUserChangedListeners = new RemoteCallbackList();
    /**
     * UI clients registered through registClipboardWorkingFormUiInterfaces; ListChange drops
     * entries whose binder has died.
     */
    private ArrayList<IClipboardWorkingFormUiInterface> mWorkingUiInterfaceList = new ArrayList();
    /**
     * Message codes handled by mHandler: 2 shows the UI, 3 updates its paste target, 4 dismisses
     * it and 5 broadcasts a temp-file removal; 1 reaches an empty case and 6 has no case of its
     * own.
     */
    private final int MSG_COPY_URI = 6;
    private final int MSG_DELETE_TEMP_FILE = 5;
    private final int MSG_DISMISS_DIALOG = 4;
    private final int MSG_SHOW_DIALOG = 1;
    private final int MSG_START_SERVICE = 2;
    private final int MSG_UPDATE_DIALOG = 3;

    /**
     * Orders clips newest first by timestamp and puts null entries after non-null ones; used by
     * getClips.
     */
    private class ClipDataComparator implements Comparator<SemClipData> {
        private ClipDataComparator() {
        }

        public int compare(SemClipData lhs, SemClipData rhs) {
            if (rhs == null && lhs == null) {
                return 0;
            }
            if (rhs == null && lhs != null) {
                return -1;
            }
            if (rhs != null && lhs == null) {
                return 1;
            }
            // Returns 1 (rhs first) when rhs is newer and -1 otherwise, so equal timestamps never
            // compare as 0. Example: lhs at 100 and rhs at 200 gives 1, which puts the 200 clip
            // ahead.
            return rhs.getTimestamp() > lhs.getTimestamp() ? 1 : -1;
        }
    }

    /**
     * The index space covers the local list first and then the shared list: with 3 local clips,
     * index 3 is shared index 0 and index 5 is shared index 2.
     */
    private class ISharedClipboardDataList implements IClipboardDataList {
        /**
         * Binder wrapper whose methods forward to the outer list, so remote callers and in-process
         * code go through the same index mapping.
         */
        private final IClipboardDataList.Stub mBind = new SharedDataListBinder();

        class SharedDataListBinder extends IClipboardDataList.Stub {
            SharedDataListBinder() {
            }

            public boolean removeData(int index) throws RemoteException {
                return ISharedClipboardDataList.this.removeData(index);
            }

            public SemClipData getItem(int index) throws RemoteException {
                return ISharedClipboardDataList.this.getItem(index);
            }

            public int size() throws RemoteException {
                return ISharedClipboardDataList.this.size();
            }

            public boolean updateData(int index, SemClipData data) throws RemoteException {
                return ISharedClipboardDataList.this.updateData(index, data);
            }

            public SemClipData getClipByID(String id) throws RemoteException {
                return ISharedClipboardDataList.this.getClipByID(id);
            }
        }

        private ISharedClipboardDataList() {
        }

        public boolean removeData(int index) {
            if (ClipboardConstants.DEBUG) {
                Log.secI(SemClipboardService.TAG, "ISharedClipboardDataList removeData() - index = " + index);
            }
            // The size is read once; an index at or beyond it is shifted down by this size and
            // handed to the shared manager.
            int size = SemClipboardService.this.mClipDataMgr.size();
            if (index < size) {
                return SemClipboardService.this.mClipDataMgr.removeData(index);
            }
            Log.secI(SemClipboardService.TAG, "data list size : " + size + " shared index : " + (index - size));
            return SemClipboardService.this.mSharedClipDataMgr.removeData(index - size);
        }

        public SemClipData getItem(int index) {
            Log.secD(SemClipboardService.TAG, "ISharedClipboardDataList getItem : " + index);
            int size = SemClipboardService.this.mClipDataMgr.size();
            if (index < size) {
                return SemClipboardService.this.mClipDataMgr.getItem(index);
            }
            Log.secI(SemClipboardService.TAG, "data list size : " + size + " shared index : " + (index - size));
            // Shared entries are fetched with getSharedItem rather than getItem, the same accessor
            // that getClips and getLatestItemInternal use.
            return SemClipboardService.this.mSharedClipDataMgr.getSharedItem(index - size);
        }

        /**
         * In kiosk mode only the local list is counted, so indexes past it are not advertised;
         * otherwise the count is sharedSize() plus the local size. Example: 4 local and 2 shared
         * clips give 6.
         */
        public int size() {
            if (SemClipboardService.this.isKioskEnabled()) {
                return SemClipboardService.this.mClipDataMgr.size();
            }
            return SemClipboardService.this.mSharedClipDataMgr.sharedSize() + SemClipboardService.this.mClipDataMgr.size();
        }

        public boolean updateData(int index, SemClipData data) {
            if (ClipboardConstants.DEBUG) {
                Log.secI(SemClipboardService.TAG, "ISharedClipboardDataList updateData() - index = " + index);
            }
            if (index < SemClipboardService.this.mClipDataMgr.size()) {
                if (ClipboardConstants.DEBUG) {
                    Log.secI(SemClipboardService.TAG, "ISharedClipboardDataList updateData() - index = is for regular mDataList");
                }
                return SemClipboardService.this.mClipDataMgr.updateData(index, data);
            }
            // Example: with 5 local clips, index 7 updates shared entry 2.
            int newINxed = index - SemClipboardService.this.mClipDataMgr.size();
            if (ClipboardConstants.DEBUG) {
                Log.secI(SemClipboardService.TAG, "ISharedClipboardDataList updateData() - index " + index + " was higher than mDataList " + SemClipboardService.this.mClipDataMgr.size() + " newINxed to update from shared = " + newINxed);
            }
            return SemClipboardService.this.mSharedClipDataMgr.updateData(newINxed, data);
        }

        /**
         * Looks up the id in the local list first and falls back to the shared list only when the
         * local lookup returns null.
         */
        public SemClipData getClipByID(String id) throws RemoteException {
            SemClipData temp = SemClipboardService.this.mClipDataMgr.getClipByID(id);
            if (temp == null) {
                return SemClipboardService.this.mSharedClipDataMgr.getClipByID(id);
            }
            return temp;
        }

        public IBinder asBinder() {
            return this.mBind;
        }
    }

    /**
     * Cookie stored with each remote listener; the uid is the binder caller at registration time
     * and the package name is whatever the caller passed.
     */
    private class ClipboardEventListenerInfo {
        final String mPackageName;
        final int mUid;

        ClipboardEventListenerInfo(int uid, String packageName) {
            this.mUid = uid;
            this.mPackageName = packageName;
        }
    }

    /**
     * Receives the container broadcasts registered in the constructor; without a handler argument
     * it runs on the main thread of mContext.
     */
    class KNOXReceiver extends BroadcastReceiver {
        KNOXReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(SemClipboardService.TAG, "KNOXReceiver : " + action);
            int i;
            // At boot, each container id from getKnoxIds(false) goes through doSyncForFota, which
            // applies deletion records to the local list; a null id list or a missing persona
            // manager ends the handling here.
            if (action.equals("android.intent.action.BOOT_COMPLETED")) {
                if (SemClipboardService.this.getPersonaManager()) {
                    List<Integer> activeUsers = SemClipboardService.this.mPersonaManager.getKnoxIds(false);
                    if (activeUsers == null) {
                        Log.d(SemClipboardService.TAG, "size is null");
                        return;
                    }
                    for (i = 0; i < activeUsers.size(); i++) {
                        SemClipboardService.this.doSyncForFota(activeUsers.get(i).intValue());
                    }
                    return;
                }
                Log.d(SemClipboardService.TAG, "null");
                return;
            } else if (action.equals("enterprise.container.remove.progress")) {
                return;
            } else {
                if (action.equals("enterprise.container.uninstalled")) {
                    return;
                }
                // Sync action: when isKnoxTwoEnabled() holds, both managers reload through
                // refresh(). The kiosk handling below is checked separately and may run as well.
                if (action.equals("com.samsung.knox.clipboard.sync")) {
                    if (SemClipboardService.this.isKnoxTwoEnabled()) {
                        Log.secI(SemClipboardService.TAG, "Receive intent from KNOX-clipboard : " + action);
                        if (SemClipboardService.this.mSharedClipDataMgr != null) {
                            SemClipboardService.this.mSharedClipDataMgr.refresh();
                        }
                        if (SemClipboardService.this.mClipDataMgr != null) {
                            Log.secI(SemClipboardService.TAG, " isKnoxTwoEnabled mDataList.size()  " + SemClipboardService.this.mClipDataMgr.size());
                            SemClipboardService.this.mClipDataMgr.refresh();
                        }
                    }
                    if (SemClipboardService.this.isKioskEnabled() && SemClipboardService.this.getPersonaManager()) {
                        List<Integer> activeUsers = SemClipboardService.this.mPersonaManager.getKnoxIds(true);
                        // The first kiosk container id becomes the active user through
                        // multiUserMode, which also notifies user-changed listeners.
                        if (activeUsers != null && activeUsers.size() > 0) {
                            SemClipboardService.this.multiUserMode(activeUsers.get(0).intValue(), "SWITCHED");
                            if (ClipboardConstants.DEBUG) {
                                Log.i(SemClipboardService.TAG, "kiosk container id " + activeUsers.get(0));
                            }
                        }
                        if (SemClipboardService.this.mSharedClipDataMgr != null) {
                            if (intent.getBooleanExtra("resetOnReoot", false)) {
                                // Entries are removed from the last index down, so removing one
                                // never shifts an index still to be visited. This runs only when
                                // the resetOnReoot extra is true, and refresh() follows either
                                // way.
                                for (i = SemClipboardService.this.mSharedClipDataMgr.size() - 1; i >= 0; i--) {
                                    SemClipboardService.this.mSharedClipDataMgr.removeData(i);
                                }
                            }
                            SemClipboardService.this.mSharedClipDataMgr.refresh();
                        }
                        if (SemClipboardService.this.mClipDataMgr != null) {
                            Log.secI(SemClipboardService.TAG, " isKioskEnabled mDataList.size()  " + SemClipboardService.this.mClipDataMgr.size());
                            if (intent.getBooleanExtra("resetOnReoot", false)) {
                                for (i = SemClipboardService.this.mClipDataMgr.size() - 1; i >= 0; i--) {
                                    SemClipboardService.this.mClipDataMgr.removeData(i);
                                }
                            }
                            SemClipboardService.this.mClipDataMgr.refresh();
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns a policy change seen by ClipboardPolicyObserver into an onUserChanged broadcast that
     * carries the current persona id.
     */
    private class ClipboardPolicyChangedListenerImpl implements ClipboardPolicyChangeListener {
        private ClipboardPolicyChangedListenerImpl() {
        }

        public void onChanged() {
            Log.secE(SemClipboardService.TAG, "ClipboardPolicyChangedListenerImpl.onChanged is called.");
            SemClipboardService.this.notifyUserChanged(SemClipboardService.this.getPersonaId());
        }
    }

    /**
     * Handles remove, remove-all and select requests from the clipboard UI. Indexes follow the
     * same local-then-shared layout as ISharedClipboardDataList when isKnoxTwoEnabled() holds, and
     * address only the local list otherwise.
     */
    private class ClipBoardDataUiEventImp implements IClipboardDataUiEvent {
        private final IClipboardDataUiEvent.Stub mBind;

        class DataUiEventBinder extends IClipboardDataUiEvent.Stub {
            DataUiEventBinder() {
            }

            public void removeItem(int index) throws RemoteException {
                ClipBoardDataUiEventImp.this.removeItem(index);
            }

            public boolean removeAll() throws RemoteException {
                return ClipBoardDataUiEventImp.this.removeAll();
            }

            public void selectItem(int index, IClipboardDataPasteEvent evt) throws RemoteException {
                ClipBoardDataUiEventImp.this.selectItem(index, evt);
            }
        }

        private ClipBoardDataUiEventImp() {
            this.mBind = new DataUiEventBinder();
        }

        /**
         * The clip is fetched before removal so it can be passed to listeners and, for images,
         * used to drop the provider row for its bitmap path.
         */
        public void removeItem(int index) {
            synchronized (this) {
                Log.secI(SemClipboardService.TAG, "removeItem index : " + index);
                SemClipData removedClipData = null;
                boolean result = false;
                if (SemClipboardService.this.isKnoxTwoEnabled()) {
                    int dataListSize = SemClipboardService.this.mClipDataMgr.size();
                    if (index < dataListSize) {
                        removedClipData = SemClipboardService.this.mClipDataMgr.getItem(index);
                        result = SemClipboardService.this.mClipDataMgr.removeData(index);
                    } else {
                        int sharedIndex = index - dataListSize;
                        Log.secI(SemClipboardService.TAG, "data list size : " + dataListSize + " shared index : " + sharedIndex);
                        removedClipData = SemClipboardService.this.mSharedClipDataMgr.getItem(sharedIndex);
                        result = SemClipboardService.this.mSharedClipDataMgr.removeData(sharedIndex);
                    }
                    boolean pasteFlag;
                    // In the combined mode the flag becomes true when the local list is empty
                    // after the removal; in the plain mode it becomes true when the local list
                    // still has entries.
                    if (SemClipboardService.this.mClipDataMgr.size() <= 0) {
                        pasteFlag = true;
                    } else {
                        pasteFlag = false;
                    }
                    SemClipboardService.this.KNOX_PASTE_FLAG = pasteFlag;
                } else {
                    removedClipData = SemClipboardService.this.mClipDataMgr.getItem(index);
                    result = SemClipboardService.this.mClipDataMgr.removeData(index);
                    SemClipboardService.this.KNOX_PASTE_FLAG = SemClipboardService.this.mClipDataMgr.size() > 0;
                }
                // The provider row for the image path is deleted even if removeData returned
                // false.
                if (removedClipData instanceof SemImageClipData) {
                    SemClipboardService.this.deleteImageData(((SemImageClipData) removedClipData).getBitmapPath());
                }
                // State 2 marks a removal for both UI interfaces and binder listeners; nothing is
                // sent if the manager reported failure.
                if (result) {
                    SemClipboardService.this.ListChange(2);
                    SemClipboardService.this.notifyListChange(2, removedClipData);
                }
            }
        }

        /**
         * A null paste event ends the call before any lookup.
         */
        public void selectItem(int index, IClipboardDataPasteEvent evt) throws RemoteException {
            synchronized (this) {
                if (evt == null) {
                    Log.secW(SemClipboardService.TAG, "ClipboardDataPasteEvent is null.");
                    return;
                }
                Log.secI(SemClipboardService.TAG, "selectItem index : " + index);
                try {
                    SemClipData item;
                    if (SemClipboardService.this.isKnoxTwoEnabled()) {
                        int dataListSize = SemClipboardService.this.mClipDataMgr.size();
                        if (index < dataListSize) {
                            item = SemClipboardService.this.mClipDataMgr.getItem(index);
                        } else {
                            int sharedIndex = index - dataListSize;
                            Log.secI(SemClipboardService.TAG, "data list size : " + dataListSize + " shared index : " + sharedIndex);
                            item = SemClipboardService.this.mSharedClipDataMgr.getSharedItem(sharedIndex);
                        }
                    } else {
                        item = SemClipboardService.this.mClipDataMgr.getItem(index);
                    }
                    // An image that already has a content URI is pasted directly. Otherwise
                    // getContentUri finds or inserts a SemClipboardProvider row for the bitmap
                    // path and attaches that URI; if it yields null, the clip is pasted without
                    // one.
                    if (item instanceof SemImageClipData) {
                        if (((SemImageClipData) item).getContentUri() != null) {
                            evt.onPaste(item);
                            return;
                        } else {
                            Uri contentUri = SemClipboardService.this.getContentUri(((SemImageClipData) item).getBitmapPath());
                            if (contentUri != null) {
                                ((SemImageClipData) item).setContentUri(contentUri);
                            }
                        }
                    }
                    evt.onPaste(item);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        /**
         * Provider rows are deleted for unprotected image clips before the local list is cleared;
         * protected images keep their provider row.
         */
        public boolean removeAll() {
            boolean result;
            synchronized (this) {
                Log.secI(SemClipboardService.TAG, "Remove All");
                int dataListSize = SemClipboardService.this.mClipDataMgr.size();
                for (int i = 0; i < dataListSize; i++) {
                    SemClipData data = SemClipboardService.this.mClipDataMgr.getItem(i);
                    if ((data instanceof SemImageClipData) && !data.isProtected()) {
                        SemClipboardService.this.deleteImageData(((SemImageClipData) data).getBitmapPath());
                    }
                }
                result = SemClipboardService.this.mClipDataMgr.removeAll();
                // The shared list is cleared only in the combined mode and only when it has
                // entries; the result is true if either clear reported a change.
                if (SemClipboardService.this.isKnoxTwoEnabled() && SemClipboardService.this.mSharedClipDataMgr.size() > 0) {
                    result |= SemClipboardService.this.mSharedClipDataMgr.removeAll();
                }
                if (result) {
                    SemClipboardService.this.ListChange(3);
                    SemClipboardService.this.notifyListChange(3, null);
                }
                // Reset even when nothing was removed.
                SemClipboardService.this.KNOX_PASTE_FLAG = false;
            }
            return result;
        }

        public IBinder asBinder() {
            return this.mBind;
        }
    }

    /**
     * Pushes a list-state code to every registered UI interface: callers pass 1 after an add, 2
     * after a removal and 3 after remove-all.
     */
    private void ListChange(int state) {
        int i;
        if (this.mWorkingUiInterfaceList != null) {
            IClipboardWorkingFormUiInterface tinterface = null;
            int listSize = this.mWorkingUiInterfaceList.size();
            for (i = 0; i < listSize; i++) {
                try {
                    tinterface = this.mWorkingUiInterfaceList.get(i);
                    tinterface.setClipboardDataListChange(state);
                } catch (DeadObjectException e) {
                    e.printStackTrace();
                    this.mWorkingUiInterfaceList.remove(tinterface);
                    i--;
                    listSize--;
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                } catch (IndexOutOfBoundsException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns 2 when the clip repeats the newest one, 1 when getAlternateClipData yields null, and
     * 0 once the store thread has started. A result of 0 does not mean the clip is already added,
     * since the add happens later on that thread.
     */
    private int addData(int dataType, SemClipData data) {
        final SemClipData alternateData;
        Log.secI(TAG, "addData..");
        // For callers outside a container, the list for the caller's SE container is loaded first,
        // so the duplicate check and the add both see that list.
        if (!SemPersonaManager.isKnoxId(getPersonaId())) {
            loadSEContainer();
        }
        // A repeated clip is not stored again, but its temp files in the save service are still
        // deleted, as on the normal path.
        if (checkEquals(data)) {
            Log.secI(TAG, "The data are the same.:" + data.toString());
            switch (dataType) {
                case 2:
                    SemImageClipData imageclipdata = (SemImageClipData) data;
                    String tmpBitmapFilePath = imageclipdata.getBitmapPath();
                    String tmpExtraFilePath = "";
                    if (imageclipdata.HasExtraData()) {
                        tmpExtraFilePath = imageclipdata.getExtraDataPath();
                    }
                    deleteTempFileFromClipboardSaveService(tmpBitmapFilePath, tmpExtraFilePath);
                    break;
                case 4:
                    deleteTempFileFromClipboardSaveService(((SemHtmlClipData) data).getThumbnailImagePath(), null);
                    break;
            }
            return 2;
        }
        // The stored object is getAlternateClipData(dataType) of the input, not the input itself;
        // the temp-file cleanup later uses the input's paths.
        alternateData = data.getAlternateClipData(dataType);
        if (alternateData == null) {
            Log.secI(TAG, "data is null");
            return 1;
        }
        // Copied now because mCallingId and mCurrentUserContext can be overwritten by the next
        // call before the thread runs.
        final int callingId = this.mCallingId;
        final Context userContext = this.mCurrentUserContext;
        // Thumbnail creation and storing run off the binder thread
        new Thread(new Runnable() {
            public void run() {
                String path = null;
                SemUriClipData tmpClipData;
                String createdThumbFile;
                // HTML clips (type 4) with an empty thumbnail path get a thumbnail made with the
                // user context, or with mContext if there is none; a non-empty result is written
                // back to the stored clip and kept in path.
                if (alternateData != null && alternateData.getClipType() == 4) {
                    SemHtmlClipData htmlClipData = (SemHtmlClipData) alternateData;
                    if ("".equals(htmlClipData.getThumbnailImagePath())) {
                        if (userContext != null) {
                            createdThumbFile = FileHelper.getInstance().createThumnailFromData(userContext, htmlClipData);
                            // Cleared after use, so a later HTML add without its own context falls
                            // back to mContext.
                            SemClipboardService.this.mCurrentUserContext = null;
                        } else if (SemClipboardService.this.mContext != null) {
                            createdThumbFile = FileHelper.getInstance().createThumnailFromData(SemClipboardService.this.mContext, htmlClipData);
                        } else {
                            createdThumbFile = null;
                        }
                        path = createdThumbFile;
                        if (createdThumbFile != null && createdThumbFile.length() > 0) {
                            ((SemHtmlClipData) alternateData).setThumbnailImagePath(createdThumbFile);
                        }
                    }
                } else if (alternateData != null && alternateData.getClipType() == 16) {
                    // URI clips (type 16) follow the same thumbnail rule through
                    // createThumnailFromUriData.
                    tmpClipData = (SemUriClipData) alternateData;
                    if ("".equals(tmpClipData.getThumbnailPath())) {
                        if (userContext != null) {
                            path = FileHelper.getInstance().createThumnailFromUriData(userContext, tmpClipData);
                        } else if (SemClipboardService.this.mContext != null) {
                            path = FileHelper.getInstance().createThumnailFromUriData(SemClipboardService.this.mContext, tmpClipData);
                        }
                        if (path != null && path.length() > 0) {
                            ((SemUriClipData) alternateData).setThumbnailPath(path);
                        }
                    }
                }
                // The add and the change notifications run under the service lock, the same lock
                // setClipData and setClipDataToSem hold around addData, so this block waits until
                // those calls return.
                synchronized (SemClipboardService.this) {
                    if (alternateData == null || !SemClipboardService.this.mClipDataMgr.addData(alternateData, callingId)) {
                        Log.secW(SemClipboardService.TAG, "Failed to add data.");
                    } else {
                        SemClipboardService.this.sendLoggingForCB(alternateData.getClipType(), "CBCT");
                        // The notification carries the item at index 0 of the local list after the
                        // add.
                        SemClipboardService.this.updateDataListChange(SemClipboardService.this.mClipDataMgr.getItem(0));
                        SemClipboardService.this.KNOX_PASTE_FLAG = !SemClipboardService.this.isKnoxTwoEnabled();
                        Log.secI(SemClipboardService.TAG, "add success && KNOX_PASTE_FLAG is : " + SemClipboardService.this.KNOX_PASTE_FLAG);
                    }
                }
                // Temp files the save service made for the input clip are removed after the add
                // attempt, whether or not it succeeded.
                String tmpFilePath;
                switch (dataType) {
                    case 2:
                        SemImageClipData imageclipdata = (SemImageClipData) data;
                        String tmpBitmapFilePath = imageclipdata.getBitmapPath();
                        String tmpExtraFilePath = "";
                        if (imageclipdata.HasExtraData()) {
                            tmpExtraFilePath = imageclipdata.getExtraDataPath();
                        }
                        SemClipboardService.this.deleteTempFileFromClipboardSaveService(tmpBitmapFilePath, tmpExtraFilePath);
                        break;
                    case 4:
                        tmpFilePath = ((SemHtmlClipData) data).getThumbnailImagePath();
                        SemClipboardService.this.deleteTempFileFromClipboardSaveService(tmpFilePath, null);
                        break;
                    case 16:
                        tmpFilePath = ((SemUriClipData) data).getThumbnailPath();
                        SemClipboardService.this.deleteTempFileFromClipboardSaveService(tmpFilePath, null);
                        break;
                }
                // The thumbnail file made above is deleted when it exists and the temp directory
                // under program.root is a readable, writable directory; if the file is missing, a
                // warning is logged instead.
                if (path != null) {
                    File thumbFile = new File(path);
                    File targetPath = new File(System.getProperty("program.root", "") + "/data/clipboard/temp/");
                    if (FileHelper.getInstance().checkFile(thumbFile)) {
                        if (targetPath.isDirectory() && targetPath.canRead() && targetPath.canWrite() && targetPath.exists()) {
                            Log.secI(SemClipboardService.TAG, "Temp preview file of html item will be deleted");
                            FileHelper.getInstance().delete(thumbFile);
                            return;
                        }
                        return;
                    }
                    Log.secW(SemClipboardService.TAG, "No target file...thumFullPath : " + path);
                }
            }
        }).start();
        return 0;
    }

    /**
     * Returns true unless the current user fails isEnabled and carries the
     * no_cross_profile_copy_paste restriction; a RemoteException leaves the result true.
     */
    private boolean canReadAcrossProfiles() {
        boolean result = true;
        if (!isEnabled()) {
            try {
                result = !this.mUm.getUserRestrictions(getPersonaId()).getBoolean("no_cross_profile_copy_paste");
                Log.secD(TAG, "canReadAcrossProfiles : " + result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The caller passes if its uid is 0, its app id is 1000, or its package signatures match those
     * of uid 1000.
     */
    private boolean checkCallerIsSystemOrSignature() {
        if (isCallerSystemOrSignature()) {
            return true;
        }
        Log.secD(TAG, "Disallowed call for uid " + Binder.getCallingUid());
        return false;
    }

    /**
     * A clip counts as a repeat only if it has the same type as the newest item and equals it. On
     * a repeat, the shared manager runs replaceWithTargetForUser against the local list with 0 and
     * then reAddForKnox with the new data.
     */
    private boolean checkEquals(SemClipData data) {
        SemClipData lastClipData = getLatestItemInternal(isKnoxTwoEnabled());
        if (lastClipData == null || lastClipData.getClipType() != data.getClipType()) {
            return false;
        }
        boolean result = lastClipData.equals(data);
        if (result) {
            this.mSharedClipDataMgr.replaceWithTargetForUser(this.mClipDataMgr, 0);
            this.mSharedClipDataMgr.reAddForKnox(data);
            Log.secD(TAG, "completed reAddForKnox method");
        }
        return result;
    }

    /**
     * Loads the caller's SE container list when the persona is not a container, then clears the
     * local list if one exists.
     */
    private void clearDataList() {
        if (!SemPersonaManager.isKnoxId(getPersonaId())) {
            loadSEContainer();
        }
        if (this.mClipDataMgr != null) {
            Log.secI(TAG, "clearDataList " + this.mClipDataMgr.removeAll());
            return;
        }
        Log.secI(TAG, "clearDataList");
    }

    /**
     * Asks the remote content manager to copy the given file from the user into deletedClips.xml
     * under /data/clipboard, then returns that path under program.root. A RuntimeException yields
     * null; otherwise the File is returned whether or not the copy produced it, and parseXML
     * returns whatever it could read.
     */
    private File copyFileToOwner(int userHandle, String filePath) {
        File tempfile = null;
        Log.secD(TAG, "copyFileToUserZero : " + userHandle + ", " + filePath);
        try {
            if (this.mRCPManager == null) {
                this.mRCPManager = (SemRemoteContentManager) this.mContext.getSystemService("rcp");
            }
            this.mRCPManager.copyFileInternal(userHandle, filePath, 0, "/data/clipboard/deletedClips.xml");
            tempfile = new File(System.getProperty("program.root", "") + "/data/clipboard/deletedClips.xml");
        } catch (RuntimeException re) {
            Log.d(TAG, "inside file copy exception " + re);
        }
        return tempfile;
    }

    /**
     * Finds the SemClipboardProvider row whose _data equals the path and deletes it by id; no
     * match deletes nothing, and SQLite errors are only printed.
     */
    private void deleteImageData(String path) {
        Cursor c = null;
        try {
            c = this.mContext.getContentResolver().query(SemClipboardProvider.CONTENT_URI, new String[]{"id"}, "_data=? ", new String[]{path}, null);
            if (c != null && c.moveToFirst()) {
                this.mContext.getContentResolver().delete(Uri.withAppendedPath(SemClipboardProvider.CONTENT_URI, c.getInt(c.getColumnIndex("id")) + ""), null, null);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Only paths containing TMP_FILE_SAVE_PATH trigger a request. Each path goes into the bundle
     * only if validateTmpFilePath accepts its canonical form, and the message is sent either way
     * with whatever the bundle holds.
     */
    private void deleteTempFileFromClipboardSaveService(String tmpBitmapFilePath, String tmpExtraFilePath) {
        if (this.mContext != null && tmpBitmapFilePath != null && tmpBitmapFilePath.contains(TMP_FILE_SAVE_PATH)) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            if (validateTmpFilePath(tmpBitmapFilePath)) {
                bundle.putString("path", tmpBitmapFilePath);
            }
            if (validateTmpFilePath(tmpExtraFilePath)) {
                bundle.putString("extra_path", tmpExtraFilePath);
            }
            msg.what = 5;
            msg.setData(bundle);
            this.mHandler.sendMessage(msg);
        }
    }

    /**
     * Runs only when /data/clipboard<user>/shared/ exists under program.root, for example
     * /data/clipboard10/shared/ for user 10. Deleted clip ids from that user's deletedClips.xml
     * are applied with updateFotaClips, and the shared directory is deleted afterwards whether or
     * not the xml was found.
     */
    private void doSyncForFota(int userHandle) {
        File dir = new File(System.getProperty("program.root", "") + "/data/clipboard" + userHandle + "/shared/");
        if (dir.exists()) {
            Log.secI(TAG, "doSyncForFota : " + userHandle);
            String path = "/data/user/" + userHandle + "/com.sec.knox.bridge/shared_prefs/deletedClips.xml";
            if (new File(System.getProperty("program.root", "") + path).exists()) {
                File tempfile = copyFileToOwner(userHandle, path);
                if (tempfile != null) {
                    ArrayList<String> deletedClips = parseXML(tempfile);
                    // The copied xml is removed right after parsing, before the ids are applied.
                    deleteDir(tempfile);
                    this.mClipDataMgr.updateFotaClips(userHandle, deletedClips);
                    Log.secI(TAG, "updateFotaClips : " + deletedClips);
                } else {
                    Log.secI(TAG, "tempfile is null");
                }
            }
            deleteDir(dir);
        }
    }

    /**
     * Logs each local entry between separator lines; the count is read once, before the loop.
     */
    private void dump() {
        int count = this.mClipDataMgr.size();
        Log.secI(TAG, "=====================================================");
        int i = 0;
        while (i < count) {
            Log.secI(TAG, " [ " + i + " ] " + this.mClipDataMgr.getItem(i).toString());
            i++;
        }
        Log.secI(TAG, "=====================================================");
    }

    /**
     * Runs with the service's own identity, so the provider calls are not checked against the
     * binder caller, and restores that identity before returning. An existing row for the path is
     * reused; otherwise a new row is inserted and its URI returned.
     */
    private Uri getContentUri(String path) {
        long token = Binder.clearCallingIdentity();
        Cursor c = null;
        Uri uri = null;
        try {
            c = this.mContext.getContentResolver().query(SemClipboardProvider.CONTENT_URI, new String[]{"id"}, "_data=? ", new String[]{path}, null);
            if (c == null || !c.moveToFirst()) {
                ContentValues cv = new ContentValues();
                cv.put("_data", path);
                uri = this.mContext.getContentResolver().insert(SemClipboardProvider.CONTENT_URI, cv);
            } else {
                uri = Uri.withAppendedPath(SemClipboardProvider.CONTENT_URI, c.getInt(c.getColumnIndex("id")) + "");
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        Binder.restoreCallingIdentity(token);
        return uri;
    }

    /**
     * Without includeKnox, the local top item is returned. With it, the newer of shared item 0 and
     * local item 0 wins and ties go to local; for example, shared and local both at 500 returns
     * local. When only the shared list has entries, replaceWithTargetForUser is called with 0
     * before shared item 0 is read.
     */
    private SemClipData getLatestItemInternal(boolean includeKnox) {
        int dataListSize = this.mClipDataMgr != null ? this.mClipDataMgr.size() : 0;
        int sharedListSize = this.mSharedClipDataMgr != null ? this.mSharedClipDataMgr.sharedSize() : 0;
        Log.secD(TAG, "getLatestItemInternal : " + includeKnox);
        SemClipData currentData = null;
        if (!includeKnox && this.mClipDataMgr != null) {
            currentData = this.mClipDataMgr.getTopItem(0);
        } else if (dataListSize > 0 && sharedListSize > 0) {
            currentData = this.mSharedClipDataMgr.getSharedItem(0);
            SemClipData lastestData = this.mClipDataMgr.getItem(0);
            if (currentData.getTimestamp() <= lastestData.getTimestamp()) {
                currentData = lastestData;
            }
        } else if (dataListSize > 0) {
            currentData = this.mClipDataMgr.getTopItem(0);
        } else if (sharedListSize > 0) {
            this.mSharedClipDataMgr.replaceWithTargetForUser(this.mClipDataMgr, 0);
            currentData = this.mSharedClipDataMgr.getSharedItem(0);
        }
        if (currentData != null) {
            Log.secD(TAG, "getLatestItemInternal : " + currentData.toString());
        }
        // An image result without a content URI gets one from getContentUri on the way out; a null
        // URI leaves the clip as it was.
        if (!(currentData instanceof SemImageClipData)) {
            return currentData;
        }
        if (((SemImageClipData) currentData).getContentUri() != null) {
            return currentData;
        }
        Uri uri = getContentUri(((SemImageClipData) currentData).getBitmapPath());
        if (uri == null) {
            return currentData;
        }
        ((SemImageClipData) currentData).setContentUri(uri);
        return currentData;
    }

    /**
     * Fetches the persona manager from mContext on first need and reports whether one is
     * available; a missing manager is logged.
     */
    private boolean getPersonaManager() {
        if (!(this.mContext == null || this.mPersonaManager != null || this.mContext == null)) {
            this.mPersonaManager = (SemPersonaManager) this.mContext.getSystemService("persona");
        }
        if (this.mPersonaManager != null) {
            return true;
        }
        Log.secE(TAG, "personaManager is null!");
        return false;
    }

    /**
     * Returns -1 without a context or app info, 0 when the app's space value lies outside
     * 201..500, and the space value itself inside that range. Example: space 150 gives 0 and space
     * 250 gives 250. The application info is looked up for the calling user's id.
     */
    private int getSEAMSCategory(String packageName) {
        if (this.mContext == null) {
            Log.secE(TAG, "Cannot get context for package manager");
            return -1;
        }
        int category = -1;
        IPackageManager packageManager = AppGlobals.getPackageManager();
        ApplicationInfo appInfo = null;
        if (!(null == packageManager || packageName == null)) {
            try {
                appInfo = packageManager.getApplicationInfo(packageName, 128, UserHandle.getCallingUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null == appInfo) {
            Log.secE(TAG, "appInfo is null for packageName: " + packageName);
        } else {
            String seInfo = appInfo.seInfo;
            int space = android.content.pm.SemApplicationInfo.space(appInfo);
            Log.secI(TAG, "getSEAMSCategory, before checking range, category: " + space + ", seinfo:" + seInfo);
            if (space < 201 || space > 500) {
                category = 0;
            } else {
                category = space;
            }
            Log.secI(TAG, "getSEAMSCategory, space: " + category + ", seinfo:" + seInfo);
        }
        return category;
    }

    /**
     * A failed lookup leaves sService null, and the next call looks it up again. Callers use the
     * result without a null check, so a null result raises an exception that their catch blocks
     * print.
     */
    private static IClipboard getService() {
        if (sService != null) {
            return sService;
        }
        sService = IClipboard.Stub.asInterface(ServiceManager.getService("clipboard"));
        if (sService == null) {
            Log.secE(TAG, "Original clipboard service is null!");
        }
        return sService;
    }

    /**
     * Change code passed to listeners: 256 when the timestamps differ, else 16 when the protected
     * state differs, else 4. The timestamp check wins, so a clip with both a new timestamp and new
     * protection reports 256.
     */
    private int getUpdatedType(SemClipData newData, SemClipData oldData) {
        int updateType = 4;
        newData.getClipId();
        if (oldData.getTimestamp() != newData.getTimestamp()) {
            updateType = 256;
        } else if (oldData.isProtected() != newData.isProtected()) {
            updateType = 16;
        }
        return updateType;
    }

    /**
     * Users for which isBBCContainer or isDualAppId holds are mapped to user 0; all others keep
     * the user id derived from the binder calling uid.
     */
    private int getUserId() {
        int userId = UserHandle.getUserId(Binder.getCallingUid());
        if (!SemPersonaManager.isBBCContainer(userId) && !SemDualAppManager.isDualAppId(userId)) {
            return userId;
        }
        Log.secD(TAG, "getUserId is BBC");
        return 0;
    }

    /**
     * True only for a non-zero user that is a managed profile and for which
     * SemUserInfo.isKnoxWorkspace is false. The lookups run with cleared identity, and any failure
     * yields false.
     */
    private boolean isAFWmode(int userId) {
        boolean isAFW = false;
        long token = -1;
        if (userId == 0) {
            return false;
        }
        try {
            if (this.mUm == null) {
                this.mUm = IUserManager.Stub.asInterface(ServiceManager.getService("user"));
            }
            // token stays -1 if the user manager lookup throws before this point, so the finally
            // block restores only an identity that was actually cleared.
            token = Binder.clearCallingIdentity();
            UserInfo userInfo = this.mUm.getUserInfo(userId);
            boolean isManagedUser = userInfo.isManagedProfile();
            boolean isKnoxWorkspace = android.content.pm.SemUserInfo.isKnoxWorkspace(userInfo);
            Log.secD(TAG, "isEnabled, " + userId + ", " + UserHandle.getCallingUserId() + ", " + isManagedUser + ", " + isKnoxWorkspace);
            isAFW = isManagedUser && !isKnoxWorkspace;
        } catch (RemoteException e) {
            Log.e(TAG, "isEnabled() RemoteException!");
            e.printStackTrace();
        } catch (Exception e2) {
            Log.e(TAG, "isEnabled() Exception!");
            e2.printStackTrace();
        } finally {
            if (token != -1) {
                Binder.restoreCallingIdentity(token);
            }
        }
        return isAFW;
    }

    private boolean isCallerSystemOrSignature() {
        int uid = Binder.getCallingUid();
        if (isUidSystem(uid) || isUidSignature(uid)) {
            return true;
        }
        return false;
    }

    /**
     * False only for such managed profiles that are not dual-app ids. This gates setClipData,
     * setClipDataToSem, setClipDataFromOriginal, canReadAcrossProfiles and multiUserMode.
     */
    private boolean isEnabled(int userId) {
        if (!isAFWmode(userId) || SemDualAppManager.isDualAppId(userId)) {
            return true;
        }
        return false;
    }

    private boolean isKioskEnabled() {
        boolean result = SemPersonaManager.isKioskModeEnabled(this.mContext);
        Log.secI(TAG, "isKioskEnabled: " + result);
        return result;
    }

    /**
     * Any failure, not only a missing package, is reported as not installed.
     */
    private boolean isPackageInstalled(String packageName, PackageManager pm) {
        try {
            pm.getPackageInfo(packageName, 1);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        } catch (Exception e2) {
            return false;
        }
    }

    /**
     * Queries the SeamsPolicy provider with the category: returns -1 without a context or cursor,
     * 0 when the column reads "false", and 1 otherwise. Callers clear the binder identity around
     * this call.
     */
    private int isSEContainerClipboardEnabled(int category) {
        if (this.mContext == null) {
            return -1;
        }
        Uri seamsUri = Uri.parse("content://com.sec.knox.provider/SeamsPolicy");
        String category1 = Integer.toString(category);
        Cursor c = this.mContext.getContentResolver().query(seamsUri, null, "getSEContainerClipboardMode", new String[]{category1}, null);
        if (c != null) {
            boolean disabled;
            try {
                c.moveToFirst();
                // Only the exact string "false" counts as disabled; any other value in the column
                // gives 1.
                disabled = c.getString(c.getColumnIndex("getSEContainerClipboardMode")).equals("false");
            } finally {
                c.close();
            }
            if (disabled) {
                Log.secI(TAG, "isSEContainerClipboardEnabled for secontainerid:" + category + " is 0");
                return 0;
            }
            return 1;
        } else {
            Log.secI(TAG, "isSEContainerClipboardEnabled for secontainerid:" + category + " is -1");
            return -1;
        }
    }

    /**
     * Compares the caller's user id with the owner reported by the local list; the owner lookup
     * runs under the service identity.
     */
    private boolean isServiceCallFromOther() {
        int AIdentity = UserHandle.getUserId(Binder.getCallingUid());
        long identity = Binder.clearCallingIdentity();
        int BIdentity = this.mClipDataMgr.getCurrentListOwnerUid();
        Log.secI(TAG, " isServiceCallFromOther getPersonaId " + BIdentity);
        Binder.restoreCallingIdentity(identity);
        return AIdentity != BIdentity;
    }

    /**
     * checkSignatures returns 0 on a match, so this holds when the uid's package signatures match
     * those of uid 1000.
     */
    private boolean isUidSignature(int uid) {
        return this.mContext.getPackageManager().checkSignatures(1000, uid) == 0;
    }

    /**
     * True for uid 0, or for any uid whose app id is 1000, in any user.
     */
    private boolean isUidSystem(int uid) {
        int appid = UserHandle.getAppId(uid);
        if (appid == 1000 || uid == 0) {
            return true;
        }
        return false;
    }

    /**
     * Picks the SE container database the local list loads, based on the package that owns the
     * calling pid. A positive category loads that category if its clipboard is enabled, and 0
     * otherwise. Category 0 with userId 0, a container id or a managed profile loads userId + 1000
     * when userId is 10 to 194, and 0 otherwise. Any other user loads userId + 1000; for example,
     * user 10 loads 1010.
     */
    private void loadSEContainer() {
        String callingPackage = null;
        try {
            callingPackage = android.app.ActivityManagerExt.getPackageFromAppProcesses((ActivityManager) this.mContext.getSystemService("activity"), Binder.getCallingPid());
        } catch (Exception e) {
            Log.e(TAG, "Exception in getPackageNameFromAppProcesses : " + e);
        }
        if (callingPackage != null) {
            int category = getSEAMSCategory(callingPackage);
            // A negative category (no context or app info) calls no load at all.
            if (category < 0) {
                Log.secE(TAG, "loadSEContainer, error getting SEAMS category value, cat: " + category);
            } else if (category > 0) {
                long identity = Binder.clearCallingIdentity();
                int seApkEnabled = isSEContainerClipboardEnabled(category);
                Binder.restoreCallingIdentity(identity);
                if (seApkEnabled == 1) {
                    this.mClipDataMgr.loadSEContainerDB(category);
                } else {
                    Log.secE(TAG, "loadSEContainter, cat:" + category + ", doesn't have clipboard enabled");
                    this.mClipDataMgr.loadSEContainerDB(0);
                }
            } else {
                int userId = getPersonaId();
                if (userId == 0 || SemPersonaManager.isKnoxId(userId) || this.mClipDataMgr.isManagedProfile(userId)) {
                    if (userId >= 10 && userId <= 194) {
                        Log.secE(TAG, "loadSEContainer, before loadSECOntainerDB, userId : " + userId);
                        this.mClipDataMgr.loadSEContainerDB(userId + 1000);
                    } else {
                        this.mClipDataMgr.loadSEContainerDB(category);
                    }
                } else {
                    Log.secE(TAG, "loadSEContainer, before loadSECOntainerDB, isManagedProfile should have been false, cat :  userId + 1000");
                    this.mClipDataMgr.loadSEContainerDB(userId + 1000);
                }
            }
        }
    }

    /**
     * Sends the filter code to clipboard event listeners whose app-op 29 check, for their
     * registered uid and package, returns 0. Identity is cleared so the check and the calls run as
     * the service.
     */
    private void notifyFilterUpdated(int filterType) {
        long token = Binder.clearCallingIdentity();
        int N;
        int i;
        try {
            synchronized (this.mClipboardEventListeners) {
                N = this.mClipboardEventListeners.beginBroadcast();
                for (i = 0; i < N; i++) {
                    try {
                        ClipboardEventListenerInfo cookie = (ClipboardEventListenerInfo) this.mClipboardEventListeners.getBroadcastCookie(i);
                        if (this.mAppOps.checkOpNoThrow(29, cookie.mUid, cookie.mPackageName) == 0) {
                            this.mClipboardEventListeners.getBroadcastItem(i).onUpdateFilter(filterType);
                        }
                    } catch (RemoteException e) {
                    } catch (Throwable th) {
                        this.mClipboardEventListeners.finishBroadcast();
                        Binder.restoreCallingIdentity(token);
                        throw th;
                    }
                }
                this.mClipboardEventListeners.finishBroadcast();
                Binder.restoreCallingIdentity(token);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Same broadcast pattern as notifyFilterUpdated, calling onClipboardEvent with the state code
     * and clip. A RemoteException from one listener is ignored so the rest are still called. Any
     * other throwable finishes the broadcast and restores identity before being rethrown to the
     * outer catch, which prints it.
     */
    private void notifyListChange(int state, SemClipData eventData) {
        long token = Binder.clearCallingIdentity();
        int N;
        int i;
        try {
            synchronized (this.mClipboardEventListeners) {
                N = this.mClipboardEventListeners.beginBroadcast();
                for (i = 0; i < N; i++) {
                    try {
                        ClipboardEventListenerInfo cookie = (ClipboardEventListenerInfo) this.mClipboardEventListeners.getBroadcastCookie(i);
                        if (this.mAppOps.checkOpNoThrow(29, cookie.mUid, cookie.mPackageName) == 0) {
                            this.mClipboardEventListeners.getBroadcastItem(i).onClipboardEvent(state, eventData);
                        }
                    } catch (RemoteException e) {
                    } catch (Throwable th) {
                        this.mClipboardEventListeners.finishBroadcast();
                        Binder.restoreCallingIdentity(token);
                        throw th;
                    }
                }
                this.mClipboardEventListeners.finishBroadcast();
                Binder.restoreCallingIdentity(token);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Broadcasts the user id to user-changed listeners with the same app-op 29 filter; unlike the
     * other notifiers, it does not lock the callback list.
     */
    private void notifyUserChanged(int userId) {
        long token = Binder.clearCallingIdentity();
        int N = this.mUserChangedListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                ClipboardEventListenerInfo cookie = (ClipboardEventListenerInfo) this.mUserChangedListeners.getBroadcastCookie(i);
                if (this.mAppOps.checkOpNoThrow(29, cookie.mUid, cookie.mPackageName) == 0) {
                    this.mUserChangedListeners.getBroadcastItem(i).onUserChanged(userId);
                }
            } catch (RemoteException e) {
            } catch (Throwable th) {
                this.mUserChangedListeners.finishBroadcast();
                Binder.restoreCallingIdentity(token);
                throw th;
            }
        }
        this.mUserChangedListeners.finishBroadcast();
        Binder.restoreCallingIdentity(token);
    }

    /**
     * Collects the name attribute of every boolean end tag until the end-document event (type 1);
     * on any exception, the ids read so far are returned.
     */
    private ArrayList<String> parseXML(File filepath) {
        ArrayList<String> fragmentList = new ArrayList();
        FileInputStream fis = null;
        try {
            String clipUniqueID;
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            fis = new FileInputStream(filepath);
            parser.setInput(fis, null);
            for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.END_TAG:
                        if (name.equals("boolean")) {
                            clipUniqueID = parser.getAttributeValue(null, "name");
                            fragmentList.add(clipUniqueID);
                            Log.secD(TAG, "parseXML : " + clipUniqueID);
                            break;
                        }
                        break;
                }
            }
        } catch (Exception e2) {
            Log.d(TAG, "inside exception for parsexml" + e2);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    Log.d(TAG, "inside exception for Close connection" + e);
                }
            }
        }
        return fragmentList;
    }

    /**
     * Only foreground profile switches act: any profile for which isBBCContainer is false becomes
     * the active user through multiUserMode, and the other callbacks are empty. Registration
     * failures are logged.
     */
    private void registerKnoxModeChangeObserver() {
        Log.secD(TAG, "SemClipboardService.registerKnoxModeChangeObserver() Registered...");
        try {
            ActivityManager.getService().registerUserSwitchObserver(new IUserSwitchObserver.Stub() {
                public void onBeforeUserSwitching(int newUserId) {
                }

                public void onUserSwitching(int newUserId, IRemoteCallback reply) {
                }

                public void onUserSwitchComplete(int newUserId) throws RemoteException {
                }

                public void onForegroundProfileSwitch(int newProfileId) {
                    Log.secD(SemClipboardService.TAG, "SemClipboardService.onKnoxModeChange called for  " + newProfileId);
                    if (ClipboardConstants.DEBUG) {
                        Log.secI(SemClipboardService.TAG, " onKnoxModeChange called for " + newProfileId);
                    }
                    if (!SemPersonaManager.isBBCContainer(newProfileId)) {
                        SemClipboardService.this.multiUserMode(newProfileId, "SWITCHED");
                    }
                }

                public void onLockedBootComplete(int newUserId) throws RemoteException {
                }
            }, TAG);
        } catch (Exception e) {
            Log.d(TAG, " Error during calling BMS.registerKnoxModeChangeObserver(): " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Mirrors a stored clip to the platform clipboard for the caller's user, keyed on clip type.
     * Types 1, 4, 16 and 8 send getClipData() as is, type 32 builds a ClipData from the URI list,
     * and other types are not sent. Failures are only printed.
     */
    private void sendClipDataToOriginal(SemClipData clipData, String callingPackage) {
        if (clipData.getClipType() == 1) {
            SemTextClipData textClipData = (SemTextClipData) clipData;
            try {
                getService().setPrimaryClip(clipData.getClipData(), callingPackage, null, UserHandle.getCallingUserId(), Context.DEVICE_ID_DEFAULT);
                Log.secI(TAG, "String was copied.(Format.TEXT)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (clipData.getClipType() == 4) {
            // For HTML, an empty SemTextClipData is set as the type 1 alternate before
            // getClipData() is read.
            clipData.setAlternateClipData(1, new SemTextClipData());
            try {
                getService().setPrimaryClip(clipData.getClipData(), callingPackage, null, UserHandle.getCallingUserId(), Context.DEVICE_ID_DEFAULT);
                Log.secI(TAG, "String was copied.(Format.HTML)");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } else if (clipData.getClipType() == 16) {
            SemUriClipData uriClipData = (SemUriClipData) clipData;
            try {
                getService().setPrimaryClip(clipData.getClipData(), callingPackage, null, UserHandle.getCallingUserId(), Context.DEVICE_ID_DEFAULT);
                Log.secI(TAG, "String was copied.(Format.URI)");
            } catch (Exception e22) {
                e22.printStackTrace();
            }
        } else if (clipData.getClipType() == 8) {
            SemIntentClipData intentData = (SemIntentClipData) clipData;
            try {
                getService().setPrimaryClip(clipData.getClipData(), callingPackage, null, UserHandle.getCallingUserId(), Context.DEVICE_ID_DEFAULT);
                Log.secI(TAG, "String was copied.(Format.INTENT)");
            } catch (Exception e222) {
                e222.printStackTrace();
            }
        } else if (clipData.getClipType() == 32) {
            // The first URI creates the ClipData through newUri with the content resolver, and
            // later URIs are appended as items; an empty or null list sends nothing. Example:
            // three URIs give one ClipData with three items.
            ArrayList<Uri> uriList = ((SemUriListClipData) clipData).getUriList();
            int size = 0;
            if (uriList != null) {
                size = uriList.size();
            }
            ClipData uriListClipData = null;
            for (int i = 0; i < size; i++) {
                Uri uri = uriList.get(i);
                if (uriListClipData == null) {
                    uriListClipData = ClipData.newUri(this.mContext.getContentResolver(), null, uri);
                } else {
                    uriListClipData.addItem(new Item(uri));
                }
            }
            if (uriListClipData != null) {
                try {
                    getService().setPrimaryClip(uriListClipData, callingPackage, null, UserHandle.getCallingUserId(), Context.DEVICE_ID_DEFAULT);
                    Log.secI(TAG, "String was copied.(Format.URI_LIST)");
                } catch (Exception e2222) {
                    e2222.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends a usage broadcast naming the clip format, and unknown format codes are reported as
     * TEXT. It is skipped unless mIsLogging is set and both the context and the feature are
     * present.
     */
    private void sendLoggingForCB(int format, String feature) {
        if (!this.mIsLogging || this.mContext == null || feature == null) {
            Log.secE(TAG, "no logging!");
            return;
        }
        String extra = "TEXT";
        switch (format) {
            case 2:
                extra = "BITMAP";
                break;
            case 4:
                extra = "HTML";
                break;
            case 8:
                extra = "INTENT";
                break;
            case 16:
                extra = "URI";
                break;
            case 32:
                extra = "URI_LIST";
                break;
        }
        ContentValues values = new ContentValues();
        values.put("app_id", "com.android.samsung.clipboarduiservice");
        values.put("feature", feature);
        values.put("extra", extra);
        Intent intent = new Intent("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
        intent.putExtra("data", values);
        intent.setPackage("com.samsung.android.providers.context");
        Log.secD(TAG, feature);
        this.mContext.sendBroadcast(intent);
    }

    /**
     * State 1 goes first to UI interfaces and then to binder listeners.
     */
    private void updateDataListChange(SemClipData addedData) {
        ListChange(1);
        notifyListChange(1, addedData);
    }

    /**
     * Accepts only non-empty paths whose canonical form, with links and .. segments resolved,
     * starts with program.root plus TMP_FILE_OWNER_CANONICAL_PATH, or with program.root +
     * /data/user/<persona id>/ + TMP_FILE_SAVE_PATH. Example: a path containing files/../../x
     * resolves outside both roots and is refused. Any exception returns false.
     */
    private boolean validateTmpFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            File file = new File(filePath);
            int userId = getPersonaId();
            String root = System.getProperty("program.root", "");
            String knoxCanonicalPath = root + "/data/user/" + userId + "/" + TMP_FILE_SAVE_PATH;
            Log.secI(TAG, "filePath : " + filePath + ", CanonicalPath ; " + file.getCanonicalPath());
            Log.secI(TAG, "TMP_FILE_OWNER_CANONICAL_PATH : /data/data/com.samsung.clipboardsaveservice/files/, knoxCanonicalPath ; " + knoxCanonicalPath);
            if (file.getCanonicalPath().startsWith(root + TMP_FILE_OWNER_CANONICAL_PATH) || file.getCanonicalPath().startsWith(knoxCanonicalPath)) {
                return true;
            }
            Log.secI(TAG, "Wrong file -  CanonicalPath : " + file.getCanonicalPath());
            return false;
        } catch (Exception ex) {
            Log.secE(TAG, "Exception occured : " + ex.toString());
            return false;
        }
    }

    /**
     * Builds both list managers before registering receivers and observers, because those handlers
     * reach into the managers. The policy observer is registered for five URIs and given a change
     * listener, and the user switch observer is registered last.
     */
    public SemClipboardService(Context context) {
        this.mContext = context;
        this.mIsDialogShowing = false;
        // Both managers get 20 as the first argument; the third argument marks the second manager
        // as shared.
        this.mClipDataMgr = new ClipboardDataMgr(20, this.mContext, false);
        this.mSharedClipDataMgr = new ClipboardDataMgr(20, this.mContext, true);
        this.mAppOps = (AppOpsManager) context.getSystemService("appops");
        this.mUm = IUserManager.Stub.asInterface(ServiceManager.getService("user"));
        this.mPersonaManager = (SemPersonaManager) this.mContext.getSystemService("persona");
        this.mRCPManager = (SemRemoteContentManager) this.mContext.getSystemService("rcp");
        IntentFilter filter = new IntentFilter();
        filter.addAction("enterprise.container.remove.progress");
        filter.addAction("com.samsung.knox.clipboard.sync");
        filter.addAction("enterprise.container.uninstalled");
        filter.addAction("android.intent.action.BOOT_COMPLETED");
        this.mContext.registerReceiver(new KNOXReceiver(), filter);
        filter = new IntentFilter();
        filter.addAction("android.intent.action.USER_ADDED");
        filter.addAction("android.intent.action.USER_REMOVED");
        filter.addAction("com.samsung.intent.action.SECONTAINER_REMOVED");
        filter.addAction("com.samsung.intent.action.SECONTAINER_ADDED");
        // User add and remove broadcasts go through multiUserMode, except for ids where
        // isBBCContainer holds. SE container add and remove pass the secontainerid extra, default
        // 0, to the local manager.
        this.mContext.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                int userId = intent.getIntExtra("android.intent.extra.user_handle", 0);
                if ("android.intent.action.USER_ADDED".equals(action) && !SemPersonaManager.isBBCContainer(userId)) {
                    Log.secI(SemClipboardService.TAG, "ACTION_USER_ADDED user...id :" + userId);
                    SemClipboardService.this.multiUserMode(userId, "ADDED");
                } else if ("android.intent.action.USER_REMOVED".equals(action) && !SemPersonaManager.isBBCContainer(userId)) {
                    Log.secI(SemClipboardService.TAG, "ACTION_USER_REMOVED user...id :" + userId);
                    SemClipboardService.this.multiUserMode(userId, "REMOVED");
                } else if ("com.samsung.intent.action.SECONTAINER_REMOVED".equals(action) || "com.samsung.intent.action.SECONTAINER_ADDED".equals(action)) {
                    int id = intent.getIntExtra("secontainerid", 0);
                    Log.secI(SemClipboardService.TAG, "action:" + action + " for secontainerid:" + id);
                    SemClipboardService.this.mClipDataMgr.secontainerClipboardMode(action, id);
                }
            }
        }, filter);
        // Four URIs are registered with user -1 and RCP_CONTENT_URI without a user argument; all
        // five share the single ClipboardPolicyObserver instance.
        this.mContext.getContentResolver().registerContentObserver(ClipboardConstants.CLIPBOARD_ALLOWED_URI, true, ClipboardPolicyObserver.getInstance(this.mContext), -1);
        this.mContext.getContentResolver().registerContentObserver(ClipboardConstants.CLIPBOARD_SHARED_ALLOWED_URI, true, ClipboardPolicyObserver.getInstance(this.mContext), -1);
        this.mContext.getContentResolver().registerContentObserver(ClipboardConstants.RCP_CONTENT_URI, true, ClipboardPolicyObserver.getInstance(this.mContext));
        this.mContext.getContentResolver().registerContentObserver(ClipboardConstants.CLIPBOARD_ALLOWED_BLACKLIST_APP_URI, true, ClipboardPolicyObserver.getInstance(this.mContext), -1);
        this.mContext.getContentResolver().registerContentObserver(ClipboardConstants.CLIPBOARD_ALLOWED_WHITELIST_APP_URI, true, ClipboardPolicyObserver.getInstance(this.mContext), -1);
        ClipboardPolicyObserver.getInstance(this.mContext).registerClipboardPolicyChangeListener(new ClipboardPolicyChangedListenerImpl());
        registerKnoxModeChangeObserver();
    }

    /**
     * Returns null when clipboard or package policy denies the persona. With sharing denied, only
     * the first local clip whose caller uid equals the binder caller is returned. Otherwise
     * getLatestItemInternal picks the newest clip: dataType -1 returns it as stored, and any other
     * type returns getAlternateClipData, which may be null.
     */
    public SemClipData getClipData(int dataType) {
        synchronized (this) {
            if (!isClipboardAllowed(getPersonaId()) || !isPackageAllowed(getPersonaId())) {
                Log.secD(TAG, "getClipData() - Clipboard is not allowed to use.");
                return null;
            }
            SemClipData cbData = null;
            boolean includeKnox = isKnoxTwoEnabled();
            if (this.mClipDataMgr != null) {
                int dataListSize = this.mClipDataMgr.size();
                int sharedListSize = 0;
                // The shared size counts only in the combined mode, so a persona with only shared
                // clips still reaches the lookup.
                if (includeKnox && this.mSharedClipDataMgr != null) {
                    sharedListSize = this.mSharedClipDataMgr.size();
                }
                int cdDataListSize = dataListSize + sharedListSize;
                if (cdDataListSize > 0) {
                    if (!isClipboardShareAllowed(getPersonaId())) {
                        // Without sharing, only clips copied by the caller itself are returned
                        loadSEContainer();
                        for (int i = 0; i < dataListSize; i++) {
                            if (this.mClipDataMgr.getItem(i).getCallerUid() == Binder.getCallingUid()) {
                                return this.mClipDataMgr.getItem(i);
                            }
                        }
                        return null;
                    }
                    // In the combined mode, a caller whose user id differs from the list owner
                    // gets null.
                    if (includeKnox && isServiceCallFromOther()) {
                        Log.secD(TAG, "SemClipboardService GetClipboardData() abnormal called!!!");
                        return null;
                    }
                    SemClipData latestData;
                    if (includeKnox) {
                        latestData = getLatestItemInternal(includeKnox);
                        Log.secI(TAG, "cbData in Knox");
                    } else {
                        if (dataListSize <= 0) {
                            Log.secI(TAG, "KNOX2 SYNC data has not paste item so return null ");
                            return null;
                        }
                        if (!SemPersonaManager.isKnoxId(getPersonaId())) {
                            loadSEContainer();
                        }
                        latestData = getLatestItemInternal(includeKnox);
                        Log.secI(TAG, "owner copy and paste cdData");
                    }
                    if (latestData != null) {
                        Log.secI(TAG, "getItem id : " + latestData.getClipType() + ", input id : " + dataType);
                        if (dataType != -1 && latestData.getClipType() != dataType) {
                            cbData = latestData.getAlternateClipData(dataType);
                        } else {
                            cbData = latestData;
                        }
                    }
                }
            }
            return cbData;
        }
    }

    /**
     * Return codes: 1 when checkKnoxWrapper is set and cross-profile reads are blocked, 3 for null
     * data, 4 when clipboard or package policy denies the persona, and otherwise the addData
     * result.
     */
    public int setData(int dataType, SemClipData data, boolean checkKnoxWrapper, int callingID) {
        if (!checkKnoxWrapper || canReadAcrossProfiles()) {
            if (data == null) {
                return 3;
            }
            if (isClipboardAllowed(getPersonaId())) {
                if (isPackageAllowed(getPersonaId())) {
                    isPackageAllowedCLP(true, true, false);
                    Log.secI(TAG, "setData() - Clipboard is allowed to use CLP.");
                    Log.secI(TAG, "===================================================================");
                    Log.secI(TAG, "setData : " + data.toString());
                    // Stored before addData so its worker thread picks up this caller's id.
                    this.mCallingId = callingID;
                    int result = addData(dataType, data);
                    Log.secI(TAG, "=================================================================== " + result);
                    return result;
                }
            }
            Log.secD(TAG, "setData() - Clipboard is not allowed to use.");
            return 4;
        }
        Log.secE(TAG, "disallow cross profile copy & paste!");
        return 1;
    }

    /**
     * The second argument is forwarded as setData's calling id, and setData is asked to check
     * cross-profile reads; a clip the converter cannot map is dropped.
     */
    public void addClip(ClipData clip, int type) {
        SemClipData clipData = ClipboardConverter.ClipDataToClipboardData(clip);
        if (clipData != null) {
            setData(clipData.getClipType(), clipData, true, type);
        } else {
            Log.secD(TAG, "addClip() - data is null");
        }
    }

    /**
     * The uid stored in the cookie is the binder caller's, while the package name is taken from
     * the argument as given.
     */
    public void addClipboardEventListener(IOnClipboardEventListener listener, String packageName) {
        try {
            synchronized (this.mClipboardEventListeners) {
                this.mClipboardEventListeners.register(listener, new ClipboardEventListenerInfo(Binder.getCallingUid(), packageName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addUserChangedListener(IOnUserChangedListener listener, String packageName) {
        try {
            synchronized (this.mUserChangedListeners) {
                this.mUserChangedListeners.register(listener, new ClipboardEventListenerInfo(Binder.getCallingUid(), packageName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteDir(File dir) {
        FileHelper.getInstance().delete(dir);
    }

    /**
     * Any pending dismiss is removed before a new one is posted, so repeated calls leave one
     * dismiss queued.
     */
    public void dismissDialog() throws RemoteException {
        this.mHandler.removeMessages(4);
        this.mHandler.sendEmptyMessage(4);
    }

    /**
     * Same local-then-shared lookup as ISharedClipboardDataList.getClipByID.
     */
    public SemClipData getClip(String id) throws RemoteException {
        SemClipData temp = this.mClipDataMgr.getClipByID(id);
        if (temp == null) {
            return this.mSharedClipDataMgr.getClipByID(id);
        }
        return temp;
    }

    /**
     * Returns up to maxItems non-empty strings from text clips (type 1) and HTML clips (type 4,
     * using their plain text), looking at no more than 20 entries. In the combined mode the two
     * lists are merged by timestamp, taking the newer head each round; without sharing, only the
     * caller's local clips count. Example: local heads at 300 and 100 with a shared head at 200
     * yield 300, 200, 100.
     */
    public List<String> getClipedStrings(int type, int maxItems) {
        synchronized (this) {
            List<String> list = new ArrayList();
            // Outside the combined mode this check passes for any caller; in it, a caller whose
            // user differs from the list owner gets an empty list.
            if (!isKnoxTwoEnabled() || !isServiceCallFromOther()) {
                int sharedId = 0;
                int tries = 0;
                int userId = getPersonaId();
                Log.secD(TAG, "getClipedStrings - userId : [" + userId + "]");
                Log.secD(TAG, "getClipedStrings - isClipboardShareAllowed : [" + isClipboardShareAllowed(userId) + "]");
                if (!isClipboardShareAllowed(userId)) {
                    loadSEContainer();
                    // Skip the shared list when sharing is not allowed
                    sharedId = 20;
                }
                int currentId = 0;
                // tries counts every step, skipped ones included, so at most 20 entries are
                // inspected even when maxItems is larger.
                for (; (currentId < this.mClipDataMgr.size() || sharedId < this.mSharedClipDataMgr.size()) && tries < 20; tries++) {
                    SemClipData currentData = null;
                    SemClipData sharedData = null;
                    // Clips from other uids are skipped; the variable named sharedData holds the
                    // chosen clip in every branch.
                    if (!isClipboardShareAllowed(userId)) {
                        if (this.mClipDataMgr.getItem(currentId).getCallerUid() != Binder.getCallingUid()) {
                            currentId++;
                            continue;
                        }
                        sharedData = this.mClipDataMgr.getItem(currentId);
                        currentId++;
                    } else if (isKnoxTwoEnabled()) {
                        if (sharedId < this.mSharedClipDataMgr.size()) {
                            sharedData = this.mSharedClipDataMgr.getItem(sharedId);
                        }
                        if (currentId < this.mClipDataMgr.size()) {
                            currentData = this.mClipDataMgr.getItem(currentId);
                        }
                        if (currentData == null && sharedData == null) {
                            return list;
                        } else if (currentData == null) {
                            sharedId++;
                        } else if (sharedData == null) {
                            sharedData = currentData;
                            currentId++;
                        } else if (currentData.getTimestamp() > sharedData.getTimestamp()) {
                            Log.secD(TAG, "getClipedStrings : [getCurrentData], currentId : " + currentId);
                            sharedData = currentData;
                            currentId++;
                        } else {
                            Log.secD(TAG, "getClipedStrings : [getSharedData], sharedId : " + sharedId);
                            sharedId++;
                        }
                    } else {
                        sharedData = this.mClipDataMgr.getItem(currentId);
                        currentId++;
                    }
                    if (sharedData != null) {
                        if (sharedData.getClipType() == 1) {
                            SemTextClipData textData = (SemTextClipData) sharedData;
                            if (textData.getText().toString().length() > 0) {
                                list.add(textData.getText().toString());
                                if (list.size() == maxItems) {
                                    return list;
                                }
                            }
                        } else if (sharedData.getClipType() == 4) {
                            SemHtmlClipData htmlData = (SemHtmlClipData) sharedData;
                            if (htmlData.getPlainText().length() > 0) {
                                list.add(htmlData.getPlainText());
                                if (list.size() == maxItems) {
                                    return list;
                                }
                            }
                        }
                        if (list.size() == maxItems) {
                            return list;
                        }
                    }
                }
                return list;
            }
            Log.secD(TAG, "SemClipboardService getClipedStrings() abnormal called!!!");
            return list;
        }
    }

    /**
     * Collects clips under the policy checks and returns them sorted newest first. With sharing,
     * getCount() entries are read through the local-then-shared index layout; without it, only
     * local clips whose caller uid equals the binder caller are kept. A denied persona gets an
     * empty list.
     */
    public List<SemClipData> getClips() {
        List<SemClipData> clips;
        synchronized (this) {
            clips = new ArrayList();
            if (!isClipboardAllowed(getPersonaId())) {
                Log.secD(TAG, "getClipData() - Clipboard is not allowed to use.");
            } else if (isPackageAllowed(getPersonaId())) {
                int distributedSize = getCount();
                // Holds the local list size, which marks where shared indexes start.
                int sharedSize = this.mClipDataMgr.size();
                if (isClipboardShareAllowed(getPersonaId())) {
                    for (int i = 0; i < distributedSize; i++) {
                        if (i < sharedSize) {
                            clips.add(this.mClipDataMgr.getItem(i));
                        } else {
                            clips.add(this.mSharedClipDataMgr.getSharedItem(i - sharedSize));
                        }
                    }
                } else {
                    loadSEContainer();
                    for (int i2 = 0; i2 < sharedSize; i2++) {
                        if (this.mClipDataMgr.getItem(i2).getCallerUid() == Binder.getCallingUid()) {
                            clips.add(this.mClipDataMgr.getItem(i2));
                        }
                    }
                }
                Collections.sort(clips, new ClipDataComparator());
            } else {
                Log.secD(TAG, "getClipData() - Clipboard is not allowed to use.");
            }
        }
        return clips;
    }

    /**
     * Without sharing, counts local clips whose caller uid equals the binder caller. With sharing,
     * returns the local size plus sharedSize() in the combined mode, or the local size alone
     * otherwise. Denied personas count 0.
     */
    public int getCount() {
        int userId = getPersonaId();
        int currentSize = this.mClipDataMgr.size();
        if (!isClipboardAllowed(getPersonaId())) {
            Log.secD(TAG, "getCount() - Clipboard is not allowed to use.");
            return 0;
        } else if (isPackageAllowed(getPersonaId())) {
            int i;
            if (isClipboardShareAllowed(userId)) {
                if (isKnoxTwoEnabled()) {
                    int sharedSize = this.mSharedClipDataMgr.sharedSize();
                    Log.secD(TAG, "getCount : " + currentSize + ", " + sharedSize);
                    i = currentSize + sharedSize;
                } else {
                    i = currentSize;
                }
                return i;
            }
            loadSEContainer();
            int callingUid = Binder.getCallingUid();
            int count = 0;
            for (i = 0; i < currentSize; i++) {
                if (this.mClipDataMgr.getItem(i).getCallerUid() == callingUid) {
                    count++;
                }
            }
            Log.secD(TAG, "getDataSize : " + count);
            return count;
        } else {
            Log.secD(TAG, "getCount() - Clipboard is not allowed to use.");
            return 0;
        }
    }

    public int getFilter() {
        return this.mEnableFormatId;
    }

    /**
     * Runs with cleared identity. With HAS_KNOX_FEATURE it returns the focused id from the persona
     * manager, or the current user if the manager is missing; otherwise getUserId() supplies the
     * id.
     */
    public int getPersonaId() {
        long token = Binder.clearCallingIdentity();
        int result;
        if (ClipboardConstants.HAS_KNOX_FEATURE) {
            if (getPersonaManager()) {
                result = this.mPersonaManager.getFocusedKnoxId();
            } else {
                result = ActivityManager.getCurrentUser();
            }
        } else {
            result = getUserId();
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    /**
     * Without a context the clipboard counts as not allowed; otherwise the policy observer
     * decides.
     */
    public boolean isClipboardAllowed(int userId) {
        return this.mContext == null ? false : ClipboardPolicyObserver.getInstance(this.mContext).isClipboardAllowed(userId);
    }

    /**
     * Unlike isClipboardAllowed, sharing counts as allowed when there is no context.
     */
    public boolean isClipboardShareAllowed(int userId) {
        return this.mContext == null ? true : ClipboardPolicyObserver.getInstance(this.mContext).isClipboardSharedAllowed(userId);
    }

    public boolean isEnabled() {
        return isEnabled(getPersonaId());
    }

    /**
     * True only when the persona manager exists, the persona id is a container id and its keyguard
     * is showing.
     */
    public boolean isKnoxKeyguardShowing() {
        int userId = getPersonaId();
        Log.secI(TAG, "isKnoxKeyguardShowing getPersonaId " + userId);
        if (!getPersonaManager() || !SemPersonaManager.isKnoxId(userId) || !this.mPersonaManager.getKeyguardShowState(userId)) {
            return false;
        }
        return true;
    }

    /**
     * The combined mode holds when the version string equals KNOX_VERSION, a persona manager is
     * available, the persona id exists in it, and isBBCContainer is false for that id.
     */
    boolean isKnoxTwoEnabled() {
        if (!KNOX_VERSION.equals(SemPersonaManager.getKnoxInfo().getString("version")) || !getPersonaManager()) {
            Log.secI(TAG, "'ro.build.knox.container' system property is not set to '2.0', hence return false");
            return false;
        }
        int userId = getPersonaId();
        Log.secI(TAG, "isKnoxTwoEnabled getPersonaId " + userId);
        if (!this.mPersonaManager.exists(userId)) {
            Log.secI(TAG, "Current user is a USER, hence return false");
            return false;
        } else if (SemPersonaManager.isBBCContainer(userId)) {
            Log.secI(TAG, "Current user is BBC, hence return false");
            return false;
        } else {
            Log.secI(TAG, "Current user is a persona, hence return true");
            return true;
        }
    }

    public boolean isPackageAllowed(int userId) {
        return this.mContext == null ? false : ClipboardPolicyObserver.getInstance(this.mContext).isPackageAllowed(userId);
    }

    public boolean isPackageAllowedCLP(boolean isClipboardAllowed, boolean isClipboardShareAllowed, boolean keyguardState) {
        return this.mContext == null ? false : ClipboardPolicyObserver.getInstance(this.mContext).isPackageAllowedCLP(isClipboardAllowed, isClipboardShareAllowed, keyguardState);
    }

    public boolean isShowing() throws RemoteException {
        if (this.mClipboardUIManager == null || !this.mIsDialogShowing) {
            return false;
        }
        return true;
    }

    public void loadSEClipboard() {
        if (!SemPersonaManager.isKnoxId(getPersonaId())) {
            loadSEContainer();
        }
    }

    /**
     * Skipped for users that isEnabled rejects. For a persona in the combined mode, the shared
     * manager is pointed at its profile group parent before the local manager switches; listeners
     * are told after the lock is released.
     */
    public void multiUserMode(int userId, String state) {
        if (!isEnabled(userId)) {
            Log.secD(TAG, "not enabled! multiUserMode : " + userId);
            return;
        }
        synchronized (this) {
            if (isKnoxTwoEnabled() && getPersonaManager() && this.mPersonaManager.exists(userId)) {
                int parentId = ((UserManager) this.mContext.getSystemService("user")).getUserInfo(userId).profileGroupId;
                Log.secD(TAG, "multiUserMode parentId : " + parentId);
                this.mSharedClipDataMgr.replaceWithTargetForUser(this.mClipDataMgr, parentId);
            }
            this.mClipDataMgr.multiUserMode(userId, state);
        }
        notifyUserChanged(userId);
    }

    /**
     * Pastes the clip with the given id into the paste event saved by showDialogWithType or
     * updateFilter; returns false when none is saved or no clip matches.
     */
    public boolean pasteClip(String id) throws RemoteException {
        synchronized (this) {
            if (this.mClPasteEvent != null) {
                SemClipData temp = this.mClipDataMgr.getClipByID(id);
                if (temp == null) {
                    temp = this.mSharedClipDataMgr.getClipByID(id);
                }
                if (temp == null) {
                    Log.secE(TAG, "Cannot find item whose ID is " + id);
                    return false;
                }
                this.mClPasteEvent.onPaste(temp);
                return true;
            }
            Log.secW(TAG, "ClipboardDataPasteEvent is null.");
            return false;
        }
    }

    /**
     * Only system or signature callers can register. A client gets the combined list in the
     * combined mode and the local manager otherwise, plus the shared UI event sink. It is added
     * once per binder, but the data manager and event sink are set on it even when it is already
     * present.
     */
    public void registClipboardWorkingFormUiInterfaces(IClipboardWorkingFormUiInterface tinterface) throws RemoteException {
        if (!checkCallerIsSystemOrSignature()) {
            return;
        }
        synchronized (this) {
            if (this.mWorkingUiInterfaceList != null) {
                if (isKnoxTwoEnabled()) {
                    tinterface.setClipboardDataMgr(this.clipPickerDataList);
                } else {
                    tinterface.setClipboardDataMgr(this.mClipDataMgr);
                }
                tinterface.setClipboardDataUiEvent(this.mClipBoardDataUiEventImp);
                boolean AIDLDuplicate = false;
                for (IClipboardWorkingFormUiInterface workinterface : this.mWorkingUiInterfaceList) {
                    if (workinterface.asBinder().equals(tinterface.asBinder())) {
                        AIDLDuplicate = true;
                        break;
                    }
                }
                if (!AIDLDuplicate) {
                    this.mWorkingUiInterfaceList.add(tinterface);
                } else {
                    Log.secD(TAG, "exist uiInterface!");
                }
            } else {
                Log.secW(TAG, "RegistClipboardWorkingFormUiInterface is null");
            }
        }
    }

    /**
     * System or signature callers only. Clears both lists like the UI removeAll, but without
     * deleting image provider rows, and notifies binder listeners before UI interfaces.
     */
    public boolean removeAll() {
        if (!checkCallerIsSystemOrSignature()) {
            return false;
        }
        boolean result;
        synchronized (this) {
            result = this.mClipDataMgr.removeAll();
            if (isKnoxTwoEnabled() && this.mSharedClipDataMgr.size() > 0) {
                result |= this.mSharedClipDataMgr.removeAll();
            }
            if (result) {
                notifyListChange(3, null);
                ListChange(3);
            }
            this.KNOX_PASTE_FLAG = false;
        }
        return result;
    }

    /**
     * The clip is fetched before removal so listeners receive its data; the local list is tried
     * first, then the shared one.
     */
    public boolean removeClip(String id) throws RemoteException {
        if (!checkCallerIsSystemOrSignature()) {
            return false;
        }
        boolean result;
        synchronized (this) {
            SemClipData clipData = getClip(id);
            result = this.mClipDataMgr.removeClipByID(id);
            if (!result) {
                result = this.mSharedClipDataMgr.removeClipByID(id);
            }
            if (result) {
                notifyListChange(2, clipData);
                ListChange(2);
            }
        }
        return result;
    }

    public void removeClipboardEventListener(IOnClipboardEventListener listener) {
        try {
            synchronized (this.mClipboardEventListeners) {
                this.mClipboardEventListeners.unregister(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeUserChangedListener(IOnUserChangedListener listener) {
        try {
            synchronized (this.mUserChangedListeners) {
                this.mUserChangedListeners.unregister(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Return codes: 1 when isEnabled() is false or addData did not return 0, 3 for null data, 4
     * when policy denies the persona, and 0 after a store was started. On 0 the clip is also
     * written to the platform clipboard, unless the caller's SE container has its clipboard
     * enabled (status 1).
     */
    public int setClipData(int dataType, SemClipData newData, String callingPackage, int callingId) {
        if (!isEnabled()) {
            Log.secE(TAG, "not enabled! SetClipboardData()");
            return 1;
        } else if (newData == null) {
            return 3;
        } else {
            if (isClipboardAllowed(getPersonaId())) {
                if (isPackageAllowed(getPersonaId())) {
                    isPackageAllowedCLP(true, true, false);
                    Log.secI(TAG, "setClipData() - Clipboard is allowed to use CLP.");
                    Log.secI(TAG, "===================================================================");
                    this.mCallingId = callingId;
                    int result = 1;
                    synchronized (this) {
                        if (ClipboardConstants.DEBUG) {
                            Log.secD(TAG, "in synchronized");
                        }
                        int userId = UserHandle.getUserId(Binder.getCallingUid());
                        if (this.mContext != null) {
                            try {
                                // The package context is created for the caller's user, so the
                                // worker builds the HTML thumbnail with that user's context; a
                                // missing package leaves the field as it was.
                                this.mCurrentUserContext = this.mContext.createPackageContextAsUser(callingPackage, 0, new UserHandle(userId));
                            } catch (NameNotFoundException nnfe) {
                                Log.i(TAG, "callingPackage :" + callingPackage + ", " + "NameNotFoundException :" + nnfe);
                            }
                        }
                        if (addData(dataType, newData) == 0) {
                            int category = getSEAMSCategory(callingPackage);
                            long token = Binder.clearCallingIdentity();
                            int seApkEnabled = isSEContainerClipboardEnabled(category);
                            Log.secI(TAG, "setClipboardData,callingPackage = " + callingPackage + "getSEAMSCategory result: " + category + ", status: " + seApkEnabled);
                            Binder.restoreCallingIdentity(token);
                            // Status 0 and status -1 both lead to mirroring.
                            if (1 != seApkEnabled) {
                                sendClipDataToOriginal(newData, callingPackage);
                            }
                            result = 0;
                        }
                    }
                    Log.secI(TAG, "===================================================================" + result);
                    return result;
                }
            }
            Log.secD(TAG, "setClipData() - Clipboard is not allowed to use.");
            return 4;
        }
    }

    /**
     * Goes through setData without the cross-profile check, with the persona id as the calling id;
     * unlike setClipData, it never mirrors to the platform clipboard.
     */
    public int setClipDataFromOriginal(int dataType, SemClipData newData) {
        if (isEnabled()) {
            return setData(dataType, newData, false, getPersonaId());
        }
        Log.secE(TAG, "not enabled! SetClipboardDataOriginalToEx()");
        return 1;
    }

    /**
     * Like setClipData, but it never mirrors to the platform clipboard and creates no caller
     * context, so thumbnails use whatever mCurrentUserContext holds, or mContext.
     */
    public int setClipDataToSem(int dataType, SemClipData newData, String callingPackage, int callingId) {
        if (!isEnabled()) {
            Log.secE(TAG, "not enabled! SetClipboardDataWithoutSendingOrginalClipboard()");
            return 1;
        } else if (newData == null) {
            return 3;
        } else {
            if (isClipboardAllowed(getPersonaId())) {
                if (isPackageAllowed(getPersonaId())) {
                    isPackageAllowedCLP(true, true, false);
                    Log.secI(TAG, "setClipDataToSem() - Clipboard is allowed to use CLP.");
                    this.mCallingId = callingId;
                    Log.secI(TAG, "======== SetClipboardDataWithoutSendingOrginalClipboard ==========");
                    int result;
                    synchronized (this) {
                        result = addData(dataType, newData);
                    }
                    Log.secI(TAG, "===================================================================" + result);
                    return result;
                }
            }
            Log.secD(TAG, "setClipDataToSem() - Clipboard is not allowed to use.");
            return 4;
        }
    }

    /**
     * Posts the show message once, dropping any queued show, without changing the format or the
     * paste event.
     */
    public void showDialog() throws RemoteException {
        if (this.mContext == null) {
            Log.secD(TAG, "showUIDataDialog : Context is null.");
            return;
        }
        this.mHandler.removeMessages(2);
        this.mHandler.sendEmptyMessage(2);
    }

    /**
     * Ignored while the container keyguard shows in the combined mode. Otherwise it loads the
     * caller's SE container list when outside a container, then stores the format and paste event
     * that the handler passes to the UI manager.
     */
    public void showDialogWithType(int format, IClipboardDataPasteEvent evt) throws RemoteException {
        Log.secI(TAG, "show ui clipboard dialog in service");
        if (!isKnoxTwoEnabled() || !isKnoxKeyguardShowing()) {
            if (!SemPersonaManager.isKnoxId(getPersonaId())) {
                loadSEContainer();
            }
            this.mEnableFormatId = format;
            this.mClPasteEvent = evt;
            this.mHandler.removeMessages(2);
            this.mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Removes the entry whose binder equals the given one; unknown binders are logged.
     */
    public void unRegistClipboardWorkingFormUiInterfaces(IClipboardWorkingFormUiInterface tinterface) throws RemoteException {
        synchronized (this) {
            if (this.mWorkingUiInterfaceList != null) {
                IClipboardWorkingFormUiInterface workinterface = null;
                for (IClipboardWorkingFormUiInterface tempinterface : this.mWorkingUiInterfaceList) {
                    if (tempinterface.asBinder().equals(tinterface.asBinder())) {
                        workinterface = tempinterface;
                        break;
                    }
                }
                if (workinterface != null) {
                    this.mWorkingUiInterfaceList.remove(workinterface);
                } else {
                    Log.secE(TAG, "failed to remove " + tinterface);
                }
            }
        }
    }

    /**
     * Finds the last local entry with the id, scanning all indexes, or else the last shared one.
     * It then updates that index and notifies listeners with the code from getUpdatedType.
     */
    public boolean updateClip(String id, SemClipData newData) {
        if (!checkCallerIsSystemOrSignature()) {
            return false;
        }
        SemClipData oldData = null;
        int clipID = -1;
        boolean inShared = false;
        for (int i = 0; i < this.mClipDataMgr.size(); i++) {
            if (id.equals(this.mClipDataMgr.getItem(i).getClipId())) {
                clipID = i;
                oldData = this.mClipDataMgr.getItem(i);
            }
        }
        if (clipID == -1) {
            for (int j = 0; j < this.mSharedClipDataMgr.size(); j++) {
                if (id.equals(this.mSharedClipDataMgr.getItem(j).getClipId())) {
                    clipID = j;
                    inShared = true;
                    oldData = this.mSharedClipDataMgr.getItem(j);
                }
            }
        }
        if (clipID == -1) {
            return false;
        }
        // A shared match skips the local update; if the local update returns false, the same index
        // is then tried on the shared manager.
        boolean result = !inShared && this.mClipDataMgr.updateData(clipID, newData);
        if (!result) {
            result = this.mSharedClipDataMgr.updateData(clipID, newData);
        }
        if (result) {
            notifyListChange(getUpdatedType(newData, oldData), newData);
        }
        return result;
    }

    /**
     * Set by the UI side; isShowing() reports true only while this flag is set and a UI manager
     * exists.
     */
    public void updateDialogShowingState(boolean IsDialogShowing) throws RemoteException {
        this.mIsDialogShowing = IsDialogShowing;
    }

    /**
     * Listeners get the bare format id; an update is posted only while the dialog is showing.
     */
    public void updateFilter(int enableFormatId, IClipboardDataPasteEvent evt) throws RemoteException {
        this.mEnableFormatId = enableFormatId;
        this.mClPasteEvent = evt;
        notifyFilterUpdated(enableFormatId);
        if (isShowing()) {
            this.mHandler.removeMessages(3);
            this.mHandler.sendEmptyMessage(3);
        }
    }

    public void updateFilterWithInputType(int enableFormatId, int inputType, IClipboardDataPasteEvent evt) throws RemoteException {
        this.mEnableFormatId = enableFormatId;
        this.mClPasteEvent = evt;
        // The input type occupies the bits above the low 8: inputType 1 with format 4 sends 0x104,
        // which is 260.
        notifyFilterUpdated((inputType << 8) | enableFormatId);
        if (isShowing()) {
            this.mHandler.removeMessages(3);
            this.mHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the service; all UI manager calls and temp-file broadcasts happen there.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle;
            switch (msg.what) {
                case MSG_SHOW_DIALOG:
                    break;
                // Show fetches the UI manager singleton and shows it with the current format and
                // paste event.
                case MSG_START_SERVICE:
                    SemClipboardService.this.mClipboardUIManager = ClipboardUIManager.getInstance(SemClipboardService.this.mContext);
                    SemClipboardService.this.mClipboardUIManager.show(SemClipboardService.this.mEnableFormatId, SemClipboardService.this.mClPasteEvent);
                    break;
                case MSG_UPDATE_DIALOG:
                    SemClipboardService.this.mClipboardUIManager = ClipboardUIManager.getInstance(SemClipboardService.this.mContext);
                    SemClipboardService.this.mClipboardUIManager.setPasteTargetViewInfo(SemClipboardService.this.mEnableFormatId, SemClipboardService.this.mClPasteEvent);
                    break;
                // Dismiss clears mClipboardUIManager afterwards, which makes isShowing() false.
                case MSG_DISMISS_DIALOG:
                    SemClipboardService.this.mClipboardUIManager = ClipboardUIManager.getInstance(SemClipboardService.this.mContext);
                    Log.secI(SemClipboardService.TAG, "mCBUIManager enter case. MSG_DISMISS_DIALOG");
                    SemClipboardService.this.mClipboardUIManager.dismiss();
                    SemClipboardService.this.mClipboardUIManager = null;
                    break;
                // Broadcasts a REMOVE_CLIP intent carrying path, and extra_path when it is
                // non-empty, to the current persona user.
                case MSG_DELETE_TEMP_FILE:
                    bundle = msg.getData();
                    if (bundle != null) {
                        String path = bundle.getString("path");
                        String extraPath = bundle.getString("extra_path");
                        Intent deleteTmpFileIntent = new Intent("com.samsung.android.content.clipboard.action.REMOVE_CLIP");
                        deleteTmpFileIntent.addFlags(32);
                        deleteTmpFileIntent.putExtra("path", path);
                        if (!TextUtils.isEmpty(extraPath)) {
                            deleteTmpFileIntent.putExtra("extra_path", extraPath);
                        }
                        UserHandle currentuser = new UserHandle(SemClipboardService.this.getPersonaId());
                        SemClipboardService.this.mContext.sendBroadcastAsUser(deleteTmpFileIntent, currentuser);
                        Log.secI(SemClipboardService.TAG, "CLIPBOARD_DELETE_RECEIVER : " + currentuser.toString());
                    }
                    break;
                default:
                    Log.secD(SemClipboardService.TAG, "handler msg : default");
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
