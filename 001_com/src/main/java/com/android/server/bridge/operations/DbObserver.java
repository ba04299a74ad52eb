/*
 * Watches a user's contacts and calendar providers and asks the remote content manager to sync
 * that provider once changes settle. Callers turn observers on or off by provider name. Each
 * observer's onChange posts a sync runnable to a private handler thread with a one-second delay,
 * cancelling any pending post first, so a burst of changes produces one sync. Calendar events and
 * calendar tasks share one runnable, so both feed the same calendar sync.
 */
package com.android.server.bridge.operations;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.util.Slog;

import com.android.server.bridge.util.BridgeConstants;
import com.samsung.android.knox.SemRemoteContentManager;

public class DbObserver {


    private final static Uri CALENDAR_EVENT_URI = CalendarContract.Events.CONTENT_URI;
    private final static Uri CALENDAR_TASK_URI = Uri.parse("content://com.android.calendar/syncTasks");
    private static final Uri CON_RAW_CONTACTS_URI = ContactsContract.RawContacts.CONTENT_URI;
    /**
     * Quiet period before a sync runs; each new change restarts it.
     */
    private final long DELAY_IN_MILLISECONDS = 1000;
    private int mUserId = -1;
    private Handler mHandler = null;
    private HandlerThread mHandlerThread = null;
    private String TAG = null;
    private Context mContext = null;
    private SemRemoteContentManager mRCPManager = null;

    public DbObserver(Context context,int userId){
        mContext = context;
        mUserId = userId;
        // Sync runnables run on this dedicated thread, not on the thread that delivers change
        // callbacks; the thread must be started before its looper is handed to the Handler below.
        mHandlerThread = new HandlerThread("DbObserver");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        // Suffixing the user id keeps the logs of observers for different users apart.
        TAG = DbObserver.class.getSimpleName() + "_" + userId;
        mRCPManager = (SemRemoteContentManager)context.getSystemService("rcp");
    }

    private void registerCalendarObserver() {
        Slog.d(TAG,"registerCalendarObserver");
        mContext.getContentResolver().registerContentObserver(
                CALENDAR_EVENT_URI, true, calendarEventObserver, mUserId);
        mContext.getContentResolver().registerContentObserver(
                CALENDAR_TASK_URI, true, calendarTaskObserver, mUserId);
    }

    private void unRegisterCalendarObserver() {
        Slog.d(TAG,"unregisterCalendarObserver");
        mContext.getContentResolver().unregisterContentObserver(calendarEventObserver);
        mContext.getContentResolver().unregisterContentObserver(calendarTaskObserver);
    }

    private void registerContactObserver() {
        Slog.d(TAG,"registerContactObserver");
        mContext.getContentResolver().registerContentObserver(
                CON_RAW_CONTACTS_URI, true, rawContactObserver, mUserId);
    }

    private void unRegisterContactObserver() {
        Slog.d(TAG,"unregisterContactObserver");
        mContext.getContentResolver().unregisterContentObserver(rawContactObserver);
    }


    public void registerObserver(String whichProvider){
        // Any other provider name registers nothing.
        if (BridgeConstants.CONTACTS_STR.equals(whichProvider)) {
            registerContactObserver();
        } else if (BridgeConstants.CALENDAR_STR.equals(whichProvider)) {
            registerCalendarObserver();
        }
    }

    public void unRegisterObserver(String whichProvider){
        if (BridgeConstants.CONTACTS_STR.equals(whichProvider)) {
            unRegisterContactObserver();
        } else if (BridgeConstants.CALENDAR_STR.equals(whichProvider)) {
            unRegisterCalendarObserver();
        }else{
            unRegisterContactObserver();
            unRegisterCalendarObserver();
        }
    }

    /**
     * new Handler() binds the callbacks to the looper of the thread constructing this DbObserver,
     * since field initializers run during construction, so that thread needs a looper.
     */
    ContentObserver rawContactObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Slog.d(TAG,"Conatcts onChange");
            // Coalesce bursts of changes into a single delayed sync
            synchronized (mContactRunnable) {
                // Removing before posting restarts the delay: changes at 0, 400 and 900 ms give
                // one sync at about 1900 ms.
                mHandler.removeCallbacks(mContactRunnable);
                mHandler.postDelayed(mContactRunnable, DELAY_IN_MILLISECONDS);
            }
        }
    };

    ContentObserver calendarEventObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            startCalendarSync();
        }
    };

    ContentObserver calendarTaskObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            startCalendarSync();
        }
    };

    /**
     * Same debounce as contacts; an event change and a task change within one second collapse into
     * a single calendar sync.
     */
    private void startCalendarSync() {
        Slog.d(TAG,"Calendar onChange");
        // Coalesce bursts of changes into a single delayed sync
        synchronized (mCalendarRunnable) {
            mHandler.removeCallbacks(mCalendarRunnable);
            mHandler.postDelayed(mCalendarRunnable, DELAY_IN_MILLISECONDS);
        }
    }

    Runnable mContactRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on mHandlerThread once the delay elapses, for the user id given at
            // construction.
            mRCPManager.doSyncForSyncer(BridgeConstants.CONTACTS_STR,mUserId);
        }
    };

    Runnable mCalendarRunnable = new Runnable() {
        @Override
        public void run() {
            mRCPManager.doSyncForSyncer(BridgeConstants.CALENDAR_STR,mUserId);
        }
    };
}
