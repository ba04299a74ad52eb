/*
 * Force-stops apps that the audio system reports as holding silent audio, five minutes after the
 * screen turns off. initEnv must run first: it stores the activity, alarm and audio managers,
 * builds the check broadcast, and registers one receiver for screen-off, screen-on and that check
 * action. Screen-off arms an exact alarm, screen-on cancels it, and the alarm's broadcast runs
 * handleAudioUid. handleAudioUid splits the audio parameter reply into uids and filters each
 * through the device-idle whitelists and the frozen whitelist before stopping its package. The
 * alarm objects are static fields shared with the receiver.
 */
package com.ixlalor.server;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.IDeviceIdleController;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.Slog;

import com.android.server.am.ActivityManagerService;
import com.android.server.am.AppRecordManager;
import com.android.server.am.OnePlusBackgroundFrozen;

import java.util.Arrays;

public class OnePlusDeviceIdleController {
    public static final String TAG = "DozeManager";
    public static final boolean IN_USING = true;
    public static final boolean DEBUG = Build.IS_DEBUGGABLE;
    private static final String DEVICE_IDLE_SERVICE = "deviceidle";
    private IDeviceIdleController mDeviceIdleService = null;
    /**
     * Delay in milliseconds between screen-off and the silent-audio check; 300000 ms is five
     * minutes.
     */
    private static long screenOffCheckDelayTime = 300000L;
    private static AlarmManager mAlarmManager;
    private static PendingIntent mScreenOffCheckIntent;
    private static Intent mScreenOffIntent;
    private static OnePlusDeviceIdleController mInstance;
    private static final String SCREEN_OFF_INTENT  = "com.ixlalor.android.screenOffCheckProcessState";
    private ActivityManagerService mActivityManager;
    private AudioManager mAudioManager;

    /**
     * Creates the single instance on first call.
     */
    public static OnePlusDeviceIdleController getInstance() {
        if (mInstance == null) {
            mInstance = new OnePlusDeviceIdleController();
        }
        return mInstance;
    }
    /**
     * The device idle binder is looked up only here; if the lookup yields null, checkWhiteUid
     * treats every uid as not whitelisted.
     */
    private OnePlusDeviceIdleController() {
        mDeviceIdleService = IDeviceIdleController.Stub.asInterface(ServiceManager.getService(DEVICE_IDLE_SERVICE));
    }

    public static void initEnv(Context context, ActivityManagerService ams) {
        getInstance().initEnvInternal(context, ams);
    }

    /**
     * Must run before any broadcast arrives, since the receiver uses mAlarmManager and
     * mScreenOffCheckIntent, which are only set here.
     */
    private void initEnvInternal(Context context, ActivityManagerService ams) {
        mActivityManager = ams;
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        IntentFilter screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOffFilter.addAction(Intent.ACTION_SCREEN_ON);
        mScreenOffIntent = new Intent(SCREEN_OFF_INTENT);
        // The same request code and intent are used on every path, so a later setExact replaces a
        // pending alarm and cancel on screen-on matches it.
        mScreenOffCheckIntent = PendingIntent.getBroadcast(context, 0, mScreenOffIntent, PendingIntent.FLAG_IMMUTABLE);
        screenOffFilter.addAction(SCREEN_OFF_INTENT);
        // Requiring DEVICE_POWER limits which senders can deliver any of the three actions,
        // including the custom check action.
        context.registerReceiver(mScreenStateReceiver, screenOffFilter,
                android.Manifest.permission.DEVICE_POWER, null);
    }

    BroadcastReceiver mScreenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DEBUG) Slog.i(TAG, "mScreenStateReceiver: action=" + action);
            if(Intent.ACTION_SCREEN_OFF.equals(action)) {
                // An RTC alarm does not wake the device, so the check runs at the deadline only if
                // the device is awake, otherwise when it next wakes.
                mAlarmManager.setExact(AlarmManager.RTC,
                        System.currentTimeMillis() + screenOffCheckDelayTime, mScreenOffCheckIntent);
            } else if(Intent.ACTION_SCREEN_ON.equals(action)) {
                mAlarmManager.cancel(mScreenOffCheckIntent);
            } else if(SCREEN_OFF_INTENT.equals(action)) {
                handleAudioUid();
            }
        }
    };

    /**
     * True when the app id is in the user or temporary device-idle whitelist. binarySearch relies
     * on the returned arrays being sorted. A missing service or a RemoteException yields false.
     */
    private boolean checkWhiteUid(int uid) {
        try {
            if(mDeviceIdleService == null) return false;
            // The whitelists hold app ids, so uid 1010123 (user 10) is looked up as 10123.
            final int appId = UserHandle.getAppId(uid);
            if (Arrays.binarySearch(mDeviceIdleService.getAppIdUserWhitelist(), appId) >= 0) {
                Slog.d(TAG, "checkWhiteUid uid=" + uid + " is in whiteList!");
                return true;
            }
            if (Arrays.binarySearch(mDeviceIdleService.getAppIdTempWhitelist(), appId) >= 0) {
                Slog.d(TAG, "checkWhiteUid uid=" + uid + " is in tempWhiteList!");
                return true;
            }
        } catch (RemoteException e) {
            Slog.e(TAG, e.getMessage());
        }
        return false;
    }

    private void handleAudioUid() {
        String[] silentUids = getSilentAudioUids();
        if (DEBUG) Slog.i(TAG, "handleAudioUid getMode=" + mAudioManager.getMode());
        // Nothing is stopped while in a call or in communication mode, where silent audio streams
        // are expected.
        if(silentUids != null && mAudioManager != null && mAudioManager.getMode() != AudioManager.MODE_IN_CALL
                 && mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION){
            for(int i = 0; i < silentUids.length; i++){
                if(silentUids[i] != null && !silentUids[i].isEmpty()){
                    // Each non-empty piece must be a decimal uid; a non-numeric piece makes
                    // Integer.valueOf throw NumberFormatException out of the receiver.
                    final int silentUid = Integer.valueOf(silentUids[i]);
                    // Uids below 10000 are system uids and are never stopped. The check uses the
                    // full uid, so apps of other users are also candidates.
                    if(silentUid >= 10000 && !checkWhiteUid(silentUid)
                        && !OnePlusBackgroundFrozen.isUidInFrozenWhiteList(silentUid)){
                        forceStopApplication(silentUid);
                    }
                }
            }
        }
    }

    /**
     * True only when the music stream is active and its volume is non-zero; music active at volume
     * 0 gives false.
     */
    private boolean isMusicPlaying() {
        final int  currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        boolean isMusicActive = mAudioManager.isMusicActive();
         if (DEBUG) Slog.d(TAG, "currentVolume: " + currentVolume);
         if (DEBUG) Slog.d(TAG, "isMusicActive: " + isMusicActive);
        return (isMusicActive && currentVolume != 0);
    }

    private String[] getActiveAudioUids() {
        String uids = "";
        if(mAudioManager != null){
            uids = mAudioManager.getParameters("get_uid");
        } else {
            // Parses to "" and "0", and neither passes the later checks, so no app is stopped.
            uids = ":0";
        }
        return parseAudioUidsStr(uids);
    }

    private String[] getSilentAudioUids() {
        String uids = "";
        if(mAudioManager != null){
            uids = mAudioManager.getParameters("get_silent_uid");
        } else {
            uids = ":0";
        }
        return parseAudioUidsStr(uids);
    }

    /**
     * Only a reply containing a colon is used: "10123:10456" gives ["10123", "10456"], while a
     * lone "10123", an empty string or null gives null. split keeps a leading empty piece but
     * drops trailing ones.
     */
    private String[] parseAudioUidsStr(String uids) {
        if (DEBUG) Slog.d(TAG, "parseAudioUidsStr():uids=" + uids);
        if(uids == null || uids.length() == 0) return null;
        if(uids.contains(":")){
            String[] retUids = uids.split(":");
            return retUids;
        }
        return null;
    }

    /**
     * Stops the package in the uid's own user, so uid 1010123 is stopped in user 10. The call is
     * made under the activity manager's lock.
     */
    private void forceStopApplication(int uid) {
        if (mActivityManager == null){
            return;
        }
        final String pkgName = AppRecordManager.getPackageNameFromUid(uid);
        synchronized (mActivityManager) {
             Slog.i(TAG, "forceStopApplication: silent="+uid+ ", " +pkgName);
            mActivityManager.forceStopPackage(pkgName, UserHandle.getUserId(uid));
        }
    }
}
