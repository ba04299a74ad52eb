/*
 * Decides when to turn off the display's proximity-sensor reactions for a front app from a fixed
 * package list that is using audio while the sensor is held by its uid or by uid 1000. App events
 * from AppRecordManager and the front-package monitor fill the mProximitySet and mAudioSet uid
 * sets; check() combines them with the list and starts or stops tracking. While tracking,
 * accelerometer, motion and proximity listeners set three static flags, and updateEnable() on
 * sHandler turns them into one restrict state passed to mDisplayPowerController. Delayed messages,
 * keyed by uid through composeMsg, put off release of sensor and audio entries and the end of
 * motion, so short gaps do not end tracking. Config fetched one minute after init, and debug
 * broadcasts, can change the switch, angle, delay and list.
 */
package com.android.server.display;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Slog;

import com.android.internal.os.BackgroundThread;
import com.android.server.OnePlusUtil;
import com.android.server.am.AppRecordListener;
import com.android.server.am.AppRecordManager;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpProximityController implements IOpProximityDisplayPowerController,
        OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {
    private static final String TAG = "OpProximityController";
    private static final String ACTION_DEBUG = "com.OPPC.action.debug";
    private static final String DES_EMPTY = "";
    private static final String CONFIG_NAME = "OpProximityController";
    private static final String ENABLE = "persist.sys.oppc.enable";
    private static final String DEBUG = "persist.sys.oppc.debug";
    private static final String DAILER = "com.ixlalor.dialer";

    /**
     * Master switch; check() does nothing while false. Read once from a persisted property
     * (default true) and rewritten when online config changes it.
     */
    private static boolean sEnable = SystemProperties.getBoolean(ENABLE, true);
    private static boolean sDBG = SystemProperties.getBoolean(DEBUG, false);
    /**
     * Set by the build's debuggable flag; gates only the track, untrack and restrict-change logs,
     * not the sDBG event logs.
     */
    private static boolean sONEPLUSDBG = Build.IS_DEBUGGABLE;

    private UidStateListener mAppStateListener = new UidStateListener();
    /**
     * Front app's uid and package, written under the mSpecialPkgSet lock in frontPackageChanged
     * and read by check() and the release paths.
     */
    private int mFrontUid = 0;
    private String mFrontPkg = DES_EMPTY;

    private Context mContext = null;
    private ConfigObserver mObserver = null;
    private static OpProximityController sInstance = null;
    private static Handler sHandler = null;

    private IOpProximityController mDisplayPowerController;

    /**
     * Inclination limit in degrees (default 60) and motion hold time in ms (default 2000); set by
     * online config and debug broadcasts.
     */
    private static int sAngle = 60;
    private static int sDelay = 2000;
    /**
     * Front packages that can start tracking; it is also the lock for any change to the set or the
     * front fields.
     */
    private HashSet<String> mSpecialPkgSet = new HashSet<>();

    /**
     * Uids with a proximity-sensor registration. An entry can outlive the registration while the
     * uid holds audio, until a delayed release removes it.
     */
    private HashSet<Integer> mProximitySet = new HashSet<>();
    /**
     * Uids that are using audio, as reported through noteAudioChanged or a delayed audio release.
     */
    private HashSet<Integer> mAudioSet = new HashSet<>();

    private SensorManager mSensorManager;
    private Sensor mASensor = null;
    private Sensor mMSensor = null;
    private Sensor mPSensor = null;
    /**
     * Sensor-derived flags, static and not reset on untrack, so a new session starts from the last
     * values: accel true when the device tilts at most sAngle, motion false for sDelay ms after a
     * motion event, proximity true after a near reading taken while moving or tilted.
     */
    private static boolean mAccelRestrict = false;
    private static boolean mMotionRestrict = true;
    private static boolean mProximityAffect = false;

    /**
     * mRestrictState mirrors what was last sent to the display controller (true means proximity
     * events disabled); mTrackState, guarded by mTrackStateLock, is true while the sensor
     * listeners are registered.
     */
    private static boolean mRestrictState = false;
    private static boolean mTrackState = false;
    private Object mTrackStateLock = new Object();

    public void init(Context context) {
        Slog.d(TAG, "init");
        mContext = context;
        // The handler must exist first, because the receiver, the config observer and every
        // delayed message below post to it.
        sHandler = new MyHandler(BackgroundThread.getHandler().getLooper());
        IntentFilter debugFilter = new IntentFilter();
        debugFilter.addAction(ACTION_DEBUG);
        // Senders of the debug broadcast need the DUMP permission, and onReceive runs on the
        // handler's thread.
        mContext.registerReceiver(mDebugReceiver, debugFilter, android.Manifest.permission.DUMP, sHandler);

        mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
        AppRecordManager.registerListener(AppRecordManager.ListenerType.PSENSOR, mAppStateListener);
        AppRecordManager.registerListener(AppRecordManager.ListenerType.UIDSTATE, mAppStateListener);
        AppRecordManager.registerListener(AppRecordManager.ListenerType.AUDIO, mAppStateListener);
        OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(this);

        mASensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // vendor motion sensor type
        mMSensor = mSensorManager.getDefaultSensor(33171028);
        mPSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // The built-in package list is filled before any online config, so a fetched list replaces
        // it rather than the reverse.
        initLists();
        initOnlineConfig();

        dumpInfo();
        // Published last: the debug receiver ignores broadcasts until sInstance is set, so it
        // never acts on a half-built object.
        sInstance = this;
    }

    public OpProximityController() {
        Slog.d(TAG, "OpProximityController construct");
    }

    private void initLists() {
        Slog.d(TAG, "initLists");
        initSpecialGameList();
    }

    private void initSpecialGameList() {
        synchronized (mSpecialPkgSet) {// social
            mSpecialPkgSet.add("com.whatsapp");
            mSpecialPkgSet.add("com.facebook.katana");
            mSpecialPkgSet.add("com.instagram.android");
            mSpecialPkgSet.add("com.facebook.orca");
            mSpecialPkgSet.add("com.snapchat.android");
            mSpecialPkgSet.add("com.linkedin.android");
            mSpecialPkgSet.add("org.telegram.messenger");
            mSpecialPkgSet.add("com.pinterest");
            mSpecialPkgSet.add("com.viber.voip");
            mSpecialPkgSet.add("com.discord");
            mSpecialPkgSet.add("com.skype.raider");
            mSpecialPkgSet.add("com.tencent.mm");
            mSpecialPkgSet.add("com.bsb.hike");
            mSpecialPkgSet.add("com.imo.android.imoim");
            mSpecialPkgSet.add("com.tencent.mobileqq");
            mSpecialPkgSet.add("com.yiyou.ga");
            mSpecialPkgSet.add("com.soft.blued");
            mSpecialPkgSet.add("com.zenmen.palmchat");
            mSpecialPkgSet.add("im.yixin");
            mSpecialPkgSet.add("im.chaoxin");
            mSpecialPkgSet.add("com.cootek.smartdialer");
            mSpecialPkgSet.add("com.xiaomi.channel");
            mSpecialPkgSet.add("my.maya.android");
        }
    }

    private void initOnlineConfig() {
        Slog.d(TAG, "initOnlineConfig");
        mObserver = new ConfigObserver(mContext, sHandler, new OPBFUpdater(), CONFIG_NAME);
        // The first fetch waits 60000 ms; MSG_ONLINECONFIG then reads the stored config, applies
        // it and only then registers the observer for later updates.
        sHandler.sendMessageDelayed(sHandler.obtainMessage(composeMsg(UID_DEFAULT, MSG_ONLINECONFIG)), 60000);// 1 min
    }

    class OPBFUpdater implements ConfigObserver.ConfigUpdater {
        public void updateConfig(JSONArray configJSONArray) {
            resolveConfigFromJSON(configJSONArray);
        }
    }

    /**
     * Each array entry is an object with a "name" and a "value" array, and only the first element
     * of value is used, except for the package list. Unknown names are ignored, and a bad entry
     * throws, so the entries after it are skipped.
     */
    private void resolveConfigFromJSON(JSONArray jsonArray) {
        if (jsonArray == null) {
            Slog.e(TAG, "resolveConfigFromJSON jsonArray is null, return");
            return;
        }
        try {
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject json = jsonArray.getJSONObject(index);
                if (json.getString("name").equals("enable")) {
                    JSONArray jArray = json.getJSONArray("value");
                    boolean enable = jArray.getBoolean(0);
                    // Any change of the switch, on or off, ends an active tracking session; the
                    // next app event calls check() again to decide whether tracking resumes.
                    if (enable != sEnable) {
                        sEnable = enable;
                        SystemProperties.set(ENABLE, sEnable ? "true" : "false");
                        boolean trackState = false;
                        synchronized (mTrackStateLock) {
                            trackState = mTrackState;
                        }
                        if (trackState) {
                            toUnTrackPhoneState();
                        }
                    }
                }
                // The key is spelled "angel" here, so a config entry named "angle" is ignored.
                if (json.getString("name").equals("angel")) {
                    JSONArray jArray = json.getJSONArray("value");
                    sAngle = jArray.getInt(0);
                }
                if (json.getString("name").equals("delay")) {
                    JSONArray jArray = json.getJSONArray("value");
                    sDelay = jArray.getInt(0);
                }

                if (json.getString("name").equals("specialPkgSet")) {
                    JSONArray jArray = json.getJSONArray("value");
                    String pkgName = DES_EMPTY;
                    synchronized (mSpecialPkgSet) {
                        // The list is replaced, not merged, and clear and add take separate locks,
                        // so another thread can briefly see an empty or partly filled set.
                        mSpecialPkgSet.clear();
                    }
                    for (int i = 0; i < jArray.length(); i++) {
                        pkgName = jArray.getString(i);
                        synchronized (mSpecialPkgSet) {
                            mSpecialPkgSet.add(pkgName);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Slog.e(TAG, "[OnlineConfig] JSONException:" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Slog.e(TAG, "[OnlineConfig] Exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            Slog.d(TAG, "[OnlineConfig] resolveConfigFromJSON sEnable:" + sEnable);
            Slog.d(TAG, "[OnlineConfig] resolveConfigFromJSON sAngle:" + sAngle);
            Slog.d(TAG, "[OnlineConfig] resolveConfigFromJSON sDelay:" + sDelay);
            Slog.d(TAG, "[OnlineConfig] resolveConfigFromJSON mSpecialPkgSet:" + mSpecialPkgSet);
        }
    }

    /**
     * Handles the codes dump, addPkg, removePkg, angle, delay, debugOn and debugOff from the
     * "code" extra; other codes are ignored.
     */
    private BroadcastReceiver mDebugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sInstance == null) {
                Slog.e(TAG, "# mDebugReceiver # onReceive # sInstance is null, return");
                return;
            }
            if (intent == null) {
                Slog.e(TAG, "# mDebugReceiver # onReceive # intent is null, return");
                return;
            }
            String action = intent.getAction();
            Slog.d(TAG, "# mDebugReceiver # onReceive # action=" + action);
            String code = DES_EMPTY;
            try {
                if (ACTION_DEBUG.equals(action)) {
                    code = intent.getStringExtra("code");
                    Slog.d(TAG, "# mGeneralReceiver # onReceive # code = " + code);
                    if ("dump".equals(code)) {
                        dumpInfo();
                    } else if ("addPkg".equals(code)) {
                        String pkg = intent.getStringExtra("pkg");
                        // Changing the list does not call check(), so it only takes effect at the
                        // next front, sensor-registration, uid-state or audio event.
                        changePkgForList(pkg, true);
                    } else if ("removePkg".equals(code)) {
                        String pkg = intent.getStringExtra("pkg");
                        changePkgForList(pkg, false);
                    } else if ("angle".equals(code)) {
                        // A missing "value" extra resets the angle to 60 and the delay to 2000.
                        sAngle = intent.getIntExtra("value", 60);
                    } else if ("delay".equals(code)) {
                        sDelay = intent.getIntExtra("value", 2000);
                    } else if ("debugOn".equals(code)) {
                        sDBG = true;
                        SystemProperties.set(DEBUG, "true");
                    } else if ("debugOff".equals(code)) {
                        sDBG = false;
                        SystemProperties.set(DEBUG, "false");
                    }
                }
            } catch (Exception e) {
                Slog.e(TAG, "mDebugReceiver code:" + code + " Exception e:" + e);
                e.printStackTrace();
            }
        }
    };

    @Override
    public void frontPackageChanged(String pkg, int uid, int pid, String lpkg, int luid, int lpid) {
        Slog.d(TAG, "noteFrontPackageChanged pkg:" + pkg + " uid:" + uid + " lpkg:" + lpkg + " luid:" + luid);
        synchronized (mSpecialPkgSet) {
            mFrontPkg = pkg;
            mFrontUid = uid;

            // The three clauses reduce to "pkg or lpkg is in the list": a switch into, out of or
            // between listed apps calls check(), and a switch between two unlisted apps does not.
            if ((mSpecialPkgSet.contains(pkg) && !mSpecialPkgSet.contains(lpkg)) || (!mSpecialPkgSet.contains(pkg) && mSpecialPkgSet.contains(lpkg))
                    || (mSpecialPkgSet.contains(pkg) && mSpecialPkgSet.contains(lpkg))) {
                check("frontPkg " + pkg);
            }
        }
    }

    /**
     * Receives the PSENSOR, UIDSTATE and AUDIO callbacks registered in init and keeps the uid sets
     * current before calling check() when the uid matters.
     */
    private class UidStateListener extends AppRecordListener {
        @Override
        public void noteRegPSensorChanged(int uid, boolean reg) {
            if (sDBG) {
                Slog.d(TAG, "noteRegPSensorChanged uid:" + uid + " reg:" + reg);
            }
            boolean isHoldAudio = false;
            synchronized (mAudioSet) {
                isHoldAudio = mAudioSet.contains(uid);
            }
            synchronized (mProximitySet) {
                if (reg) {
                    mProximitySet.add(uid);
                } else if (!reg && !isHoldAudio) {
                    if (sHandler.hasMessages(composeMsg(uid, MSG_PSENSOR_RELEASE))) {
                        sHandler.removeMessages(composeMsg(uid, MSG_PSENSOR_RELEASE));
                    }
                    mProximitySet.remove(uid);
                }
            }

            // Only the front uid, or uid 1000 while the dialer package is in front, can change
            // check()'s result, so other uids skip it.
            if ((uid == mFrontUid) || ((uid == 1000) && (mFrontPkg.equals(DAILER)))) {
                check("regPsensor " + reg);
            }
        }

        @Override
        public void noteUidStateChanged(int uid, int state) {
            if (sDBG) {
                Slog.d(TAG, "noteUidStateChanged uid:" + uid + " state:" + state);
            }
            boolean ret = false;
            synchronized (mProximitySet) {
                // State 0 drops the uid from both sets at once, with no delayed release, and
                // check() runs only if something was removed.
                if ((0 == state) && mProximitySet.contains(uid)) {
                    mProximitySet.remove(uid);
                    ret = true;
                }
            }

            synchronized (mAudioSet) {
                if ((0 == state) && mAudioSet.contains(uid)) {
                    mAudioSet.remove(uid);
                    ret = true;
                }
            }

            if (ret && (uid == mFrontUid)) {
                check("uidState " + state);
            }
        }

        @Override
        public void noteAudioChanged(int uid, boolean using) {
            if (sDBG) {
                Slog.d(TAG, "noteAudioChanged uid:" + uid + " using:" + using);
            }

            // A new audio report cancels a pending delayed stop for the same uid, so a stop
            // followed by a restart within 10 s has no effect.
            if (sHandler.hasMessages(composeMsg(uid, MSG_AUDIO_RELEASE))) {
                sHandler.removeMessages(composeMsg(uid, MSG_AUDIO_RELEASE));
            }
            synchronized (mTrackStateLock) {
                // While tracking, a stop is put off 10000 ms and then replayed through
                // MSG_AUDIO_RELEASE as audioEvent(uid, false); outside tracking it is applied at
                // once.
                if (!using && mTrackState) {
                    Message msg = sHandler.obtainMessage(composeMsg(uid, MSG_AUDIO_RELEASE), 0, 0, null);
                    sHandler.sendMessageDelayed(msg, 10000);// 10s
                    return;
                }
            }
            audioEvent(uid, using);
        }
    }

    /**
     * Records the audio change and, when audio stops for a uid that still holds the proximity
     * sensor, schedules its sensor entry to drop 5000 ms later. A start cancels any such pending
     * drop.
     */
    private void audioEvent(int uid, boolean using) {
        synchronized (mAudioSet) {
            if (using) {
                mAudioSet.add(uid);
            } else {
                mAudioSet.remove(uid);
            }
        }
        boolean isHoldPSensor = false;
        synchronized (mProximitySet) {
            isHoldPSensor = mProximitySet.contains(uid);
        }
        if (sHandler.hasMessages(composeMsg(uid, MSG_PSENSOR_RELEASE))) {
            sHandler.removeMessages(composeMsg(uid, MSG_PSENSOR_RELEASE));
        }
        if (!using && isHoldPSensor) {
            Message msg = sHandler.obtainMessage(composeMsg(uid, MSG_PSENSOR_RELEASE), 0, 0, null);
            sHandler.sendMessageDelayed(msg, 5000);// 5s
        }
        if ((uid == mFrontUid) || ((uid == 1000) && (mFrontPkg.equals(DAILER)))) {
            check("audio " + using);
        }
    }

    /**
     * Tracking starts only when all three hold: the proximity set contains the checked uid or
     * 1000, the front package is listed, and the checked uid uses audio. Calls that would not
     * change the tracking state do nothing.
     */
    private void check(String from) {
        if (!sEnable) {
            return;
        }
        boolean ret = true;
        int toCheckUid = 0;
        // With the dialer in front the checked uid is 1000; e.g. front uid 10123 with another
        // package gives 10123.
        if (mFrontPkg.equals(DAILER)) {// dialer runs as system uid
            toCheckUid = 1000;
        } else {
            toCheckUid = mFrontUid;
        }
        if (sDBG) {
            Slog.d(TAG, "check toCheckUid:" + toCheckUid + " mFrontPkg:" + mFrontPkg + " 1:" + mProximitySet.contains(toCheckUid) + " 2:"
                    + mSpecialPkgSet.contains(mFrontPkg) + " 3:" + mAudioSet.contains(toCheckUid) + " mASensor:" + mASensor);
        }

        synchronized (mProximitySet) {
            // Uid 1000 holding the sensor counts for any front app, so a listed app using audio
            // passes this step even if it never registered the sensor itself.
            if (!mProximitySet.contains(toCheckUid) && !mProximitySet.contains(1000)) {
                ret = false;
            }
        }

        synchronized (mSpecialPkgSet) {
            if (!mSpecialPkgSet.contains(mFrontPkg)) {
                ret = false;
            }
        }

        synchronized (mAudioSet) {
            if (!mAudioSet.contains(toCheckUid)) {
                ret = false;
            }
        }
        boolean trackState = false;
        synchronized (mTrackStateLock) {
            trackState = mTrackState;
        }
        // Only transitions act: start when off and the rules pass, stop when on and they fail, so
        // repeated checks do not re-register listeners.
        if (!trackState) {// not track
            if (ret) {
                toTrackPhoneState();
            }
        } else {
            if (!ret) {
                toUnTrackPhoneState();
            }
        }
    }

    /**
     * hookDisplayPowerController must have been called before this, since the display controller
     * is called directly here.
     */
    private void toTrackPhoneState() {
        if (sONEPLUSDBG) {
            Slog.d(TAG, "toTrackPhoneState mFrontPkg:" + mFrontPkg);
        }
        synchronized (mTrackStateLock) {
            mTrackState = true;
        }
        // register acc sensor
        mSensorManager.registerListener(listener, mASensor, SensorManager.SENSOR_DELAY_NORMAL);
        // register motion sensor
        mSensorManager.registerListener(listener2, mMSensor, SensorManager.SENSOR_DELAY_NORMAL);
        // register psensor
        mSensorManager.registerListener(listener3, mPSensor, SensorManager.SENSOR_DELAY_NORMAL);
        // affect display
        mRestrictState = true;
        // Restriction is applied at once, before any sensor reading, so proximity events stay off
        // until updateEnable sees a reason to turn them back on.
        mDisplayPowerController.setProximityEventEnable(!mRestrictState);
    }

    private void toUnTrackPhoneState() {
        if (sONEPLUSDBG) {
            Slog.d(TAG, "toUnTrackPhoneState mFrontPkg:" + mFrontPkg);
        }
        synchronized (mTrackStateLock) {
            mTrackState = false;
        }
        // unregister acc sensor
        mSensorManager.unregisterListener(listener);
        // unregister motion sensor
        mSensorManager.unregisterListener(listener2);
        // unregister psensor
        mSensorManager.unregisterListener(listener3);
        // recover
        mRestrictState = false;
        // Clearing restriction re-enables proximity events whatever the sensor flags were; a
        // pending MSG_RECOVER may still fire but updateEnable returns early while untracked.
        mDisplayPowerController.setProximityEventEnable(!mRestrictState);
    }

    private int sensorSkipTimes = 0;
    private SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] g = new float[3];
            g = event.values.clone();
            // Inclination is the angle between gravity and the screen's z axis: readings (0, 0,
            // 9.81) give acos(1) = 0 degrees, and (0, 9.81, 0) give acos(0) = 90 degrees.
            double normOfG = Math.sqrt(g[0] * g[0] + g[1] * g[1] + g[2] * g[2]);
            g[2] = (float)(g[2] / normOfG);
            int inclination = (int)Math.round(Math.toDegrees(Math.acos(g[2])));
            if (sDBG) {
                Slog.d(TAG, "inclination:" + inclination);
            }
            boolean restrict = false;
            // With sAngle 60, a 45 degree tilt sets restrict and a 75 degree tilt clears it.
            if (inclination <= sAngle) {
                restrict = true;
            } else {
                restrict = false;
            }
            // The flag changes and updateEnable is queued only when the tilt crosses the limit,
            // not on every reading.
            if (restrict != mAccelRestrict) {
                if (sensorSkipTimes > 0) {
                    sensorSkipTimes--;
                    return;
                }
                sensorSkipTimes = 0;
                mAccelRestrict = restrict;
                sendMessageForUpdateEnable(MSG_ACCEL);
            } else {
                sensorSkipTimes = 0;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private SensorEventListener listener2 = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (sDBG) {
                Slog.d(TAG, "motion:" + event.values[0]);
            }
            // Each positive motion reading clears the motion flag and moves the MSG_RECOVER
            // deadline to sDelay ms later, so constant motion keeps it false until motion stops
            // for that long.
            if (event.values[0] > 0) {
                if (sHandler.hasMessages(composeMsg(UID_DEFAULT, MSG_RECOVER))) {
                    sHandler.removeMessages(composeMsg(UID_DEFAULT, MSG_RECOVER));
                }
                mMotionRestrict = false;
                Message msg = sHandler.obtainMessage(composeMsg(UID_DEFAULT, MSG_RECOVER), 0, 0, null);
                sHandler.sendMessageDelayed(msg, sDelay);
                sendMessageForUpdateEnable(MSG_MOTION);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private SensorEventListener listener3 = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (sDBG) {
                Slog.d(TAG, "proximity:" + event.values[0]);
            }
            // A positive distance reading is taken as far and clears the flag.
            if (event.values[0] > 0) {// far away from screen
                mProximityAffect = false;
            } else {
                // A near reading counts only while moving or tilted beyond sAngle; when still and
                // tilted within sAngle, the flag keeps its old value.
                if (!mMotionRestrict || !mAccelRestrict) {
                    mProximityAffect = true;
                }
            }
            sendMessageForUpdateEnable(MSG_PROXI);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * The what codes below 6 share one numbering, while MSG_ACCEL, MSG_MOTION and MSG_PROXI are
     * only the source tags put in msg.obj for MSG_UPDATE_ENABLE, so their overlap with what codes
     * is harmless.
     */
    private static final int MSG_ONLINECONFIG = 1;
    private static final int MSG_RECOVER = 2;
    private static final int MSG_PSENSOR_RELEASE = 3;
    private static final int MSG_UPDATE_ENABLE = 4;
    private static final int MSG_AUDIO_RELEASE = 5;
    private static final int MSG_ACCEL = 2;
    private static final int MSG_MOTION = 3;
    private static final int MSG_PROXI = 4;
    private static final int UID_DEFAULT = 0;
    private static final int DUALAPP_MSG_MIN = 90000000;
    private static final int DUALAPP_MSG_MAX = 100000000;

    /**
     * Sensor callbacks post here so the restrict decision always runs on sHandler's thread; the
     * source tag is boxed as an Integer in obj.
     */
    private void sendMessageForUpdateEnable(int from) {
        Message msg = sHandler.obtainMessage(composeMsg(UID_DEFAULT, MSG_UPDATE_ENABLE), 0, 0, from);
        sHandler.sendMessage(msg);
    }

    /**
     * Does nothing unless tracking. With all flags at their initial values (accel false, proximity
     * false, motion true) the result is unrestricted.
     */
    private void updateEnable(int from) {
        if (sDBG) {
            Slog.d(TAG, "updateEnable mRestrictState:" + mRestrictState + " mAccelRestrict:" + mAccelRestrict + " mMotionRestrict:" + mMotionRestrict
                    + " mProximityAffect:" + mProximityAffect + " from:" + from);
        }
        synchronized (mTrackStateLock) {
            if (!mTrackState) {
                return;
            }
        }
        boolean toRestrict = false;
        // Restrict only when tilted within sAngle, not moving and with no counted near reading;
        // e.g. a motion event clears mMotionRestrict and lifts restriction until MSG_RECOVER after
        // sDelay ms.
        if (mAccelRestrict && !mProximityAffect && mMotionRestrict) {
            toRestrict = true;
        }

        // The display controller is called only on a change, with the inverse of the restrict
        // state.
        if (toRestrict != mRestrictState) {
            mRestrictState = toRestrict;
            mDisplayPowerController.setProximityEventEnable(!mRestrictState);
            if (sONEPLUSDBG) {
                Slog.d(TAG, "updateEnable mRestrictState:" + mRestrictState);
            }
        }
    }

    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.what carries both a uid and a code, decoded by computeUid and computeWhat.
            int uid = computeUid(msg.what);
            int what = computeWhat(msg.what);
            getReason(msg.obj);
            switch (what) {
                case MSG_ONLINECONFIG: {
                        ConfigGrabber configGrabber = new ConfigGrabber(mContext, CONFIG_NAME);
                        resolveConfigFromJSON(configGrabber.grabConfig());
                        mObserver.register();
                    }
                    break;
                case MSG_RECOVER: {
                        mMotionRestrict = true;
                        updateEnable(1);
                    }
                    break;
                case MSG_PSENSOR_RELEASE: {
                        synchronized (mProximitySet) {
                            mProximitySet.remove(uid);
                        }
                        if ((uid == mFrontUid) || ((uid == 1000) && (mFrontPkg.equals(DAILER)))) {
                            check("regPsensor false");
                        }
                    }
                    break;
                case MSG_UPDATE_ENABLE: {
                        // The obj is the Integer tag boxed in sendMessageForUpdateEnable.
                        int from = (Integer)msg.obj;
                        updateEnable(from);
                    }
                    break;
                case MSG_AUDIO_RELEASE:
                    audioEvent(uid, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Logs the settings, the front app, its membership in each set and the sensor flags; for the
     * dialer it reports uid 1000's entries.
     */
    private void dumpInfo() {
        Slog.d(TAG, "# dump # sEnable:" + sEnable);
        Slog.d(TAG, "# dump # sAngle:" + sAngle);
        Slog.d(TAG, "# dump # sDelay:" + sDelay);
        Slog.d(TAG, "# dump # mFrontPkg:" + mFrontPkg);
        Slog.d(TAG, "# dump # mFrontUid:" + mFrontUid);
        Slog.e(TAG, "# dump # mSpecialPkgSet.contains(mFrontPkg):" + mSpecialPkgSet.contains(mFrontPkg));
        if (mFrontPkg.equals(DAILER)) {
            Slog.e(TAG, "# dump # mAudioSet.contains(1000):" + mAudioSet.contains(1000));
            Slog.e(TAG, "# dump # mProximitySet.contains(1000):" + mProximitySet.contains(1000));
        } else {
            Slog.e(TAG, "# dump # mAudioSet.contains(mFrontUid):" + mAudioSet.contains(mFrontUid));
            Slog.e(TAG, "# dump # mProximitySet.contains(mFrontUid):" + mProximitySet.contains(mFrontUid));
        }
        Slog.d(TAG, "# dump # mAccelRestrict:" + mAccelRestrict);
        Slog.d(TAG, "# dump # mMotionRestrict:" + mMotionRestrict);
        Slog.d(TAG, "# dump # mProximityAffect:" + mProximityAffect);
        Slog.d(TAG, "# dump # mSpecialPkgSet:" + mSpecialPkgSet);
        Slog.d(TAG, "# dump # mAudioSet:" + mAudioSet);
        Slog.d(TAG, "# dump # mProximitySet:" + mProximitySet);
    }

    /**
     * Edits the package list for the addPkg and removePkg debug codes; a duplicate add or an
     * absent remove leaves the set as is.
     */
    private void changePkgForList(String pkg, Boolean add) {
        Slog.d(TAG, "# changePkgForGameList # pkg:" + pkg + " add:" + add);
        synchronized (mSpecialPkgSet) {
            if (add) {
                mSpecialPkgSet.add(pkg);
            } else {
                mSpecialPkgSet.remove(pkg);
            }
            Slog.d(TAG, "# changePkgForGameList # mSpecialPkgSet:" + mSpecialPkgSet);
        }
    }

    /**
     * Supplies the display controller that tracking calls; it must be set before check() can start
     * or stop tracking.
     */
    public void hookDisplayPowerController(IOpProximityController displayPowerController) {
        mDisplayPowerController = displayPowerController;
    }

    /**
     * Packs a uid and a code into one what, so removeMessages can cancel one uid's pending
     * release. A uid of 10123 with code 3 gives 1012303; a uid of 99910123 with code 3 gives
     * 99910123 - 300000 = 99610123.
     */
    private static int composeMsg(int uid, int what) {
        if (uid > DUALAPP_MSG_MIN) {
            return (uid - what * 100000);
        } else {
            return (uid * 100 + what);
        }
    }

    /**
     * Reverses composeMsg: 1012303 / 100 = 10123, and 99610123 % 100000 + 99900000 = 99910123.
     */
    private int computeUid(int msg) {
        if (msg > DUALAPP_MSG_MIN && msg < DUALAPP_MSG_MAX) {
            return ((msg % 100000) + 99900000);
        } else {
            return (msg / 100);
        }
    }

    /**
     * 1012303 % 100 = 3, and 999 - 99610123 / 100000 = 999 - 996 = 3.
     */
    private int computeWhat(int msg) {
        if (msg > DUALAPP_MSG_MIN && msg < DUALAPP_MSG_MAX) {
            return (999 - msg / 100000);
        } else {
            return (msg % 100);
        }
    }

    /**
     * Returns obj when it is a String and the empty string otherwise.
     */
    private String getReason(Object obj) {
        String reason = DES_EMPTY;
        if (obj != null && obj instanceof String) {
            reason = (String)obj;
        }
        return reason;
    }
}
