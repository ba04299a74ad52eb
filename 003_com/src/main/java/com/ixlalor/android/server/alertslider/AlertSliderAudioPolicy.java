/*
 * Applies the audio side of each slider position: setUp sets a silent ringer, setMiddle sets
 * vibrate, and setDown sets normal and resets the ring volume range to 1..MAX. Each change runs
 * under mAlertSliderSettingsLock and writes the static fixed-ringer-mode and ring-volume fields on
 * OpAudioService around the ringer change. A settings observer keeps mMuteMediaFlag in step with
 * oem_zen_media_switch. When that flag is on, speaker music volume is muted in silent mode; it is
 * restored on the other positions. On devices reporting feature 219, the close_PA parameter is
 * switched to match.
 */
package com.ixlalor.android.server.alertslider;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.server.audio.AudioService;
import com.android.server.audio.OpAudioService;

public class AlertSliderAudioPolicy implements AlertSliderPolicy {
    private static final String TAG = "AlertSliderAudioPolicy";
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;

    private static final int MAX = 100;
    private final Object mAlertSliderSettingsLock = new Object();
    private static final String OEM_MEDIA_SILENT_MUTE = "oem_zen_media_switch";
    private Context mContext;
    private NotificationManager mNotificationManager;
    private AlertSliderManager mAlertSliderManager;
    private AudioService mAudioService;
    private AudioManager mAudioManager;
    /**
     * Mirrors oem_zen_media_switch, where 1 means mute media in silent mode. It is read once in
     * the constructor and refreshed by SettingsObserver.onChange.
     */
    private boolean mMuteMediaFlag;
    private boolean mInitFlag = false;
    /**
     * Values written to the shared fixed-ringer-mode flag: FIXING while a slider change sets the
     * ringer, then FIXED for silent and vibrate, or NOT_FIXED for normal.
     */
    private static final int NOT_FIXED_RINGER_MODE = 0;
    private static final int FIXED_RINGER_MODE = 1;
    private static final int FIXING_RINGER_MODE = 2;
    private SettingsObserver mSettingsObserver;

    public AlertSliderAudioPolicy(Context context, AudioService audioService) {
        mContext = context;
        mAudioService = audioService;
        mNotificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        mAudioManager = (AudioManager) context.getSystemService(
            Context.AUDIO_SERVICE);

        // setup observer
        mSettingsObserver = new SettingsObserver();
    	mSettingsObserver.observe();

        // init mediasound state in silent mode setting
        mMuteMediaFlag = Settings.System.getInt(mContext.getContentResolver(),
                OEM_MEDIA_SILENT_MUTE, 0) == 1;
    }
    public void setUp() {
        synchronized(mAlertSliderSettingsLock){
                if (mMuteMediaFlag) {
                    muteSpeakerMediaVolume();
                }
                // The flag reads FIXING while setRingerModeInternal runs and takes its final value
                // only afterwards.
                setOnePlusFixedRingerMode(FIXING_RINGER_MODE);
                mAudioService.setRingerModeInternal(AudioManager.RINGER_MODE_SILENT, "AlertSliderManager");
                setOnePlusFixedRingerMode(FIXED_RINGER_MODE);
                Slog.i(TAG,"setUp");
                if (OpFeatures.isSupport(
                            new int[] { 219 }) && mMuteMediaFlag) {
                    // Only switched on when media muting is on; setMiddle and setDown switch it
                    // off only if the parameter currently reads close_PA=on.
                    mAudioManager.setParameters("close_PA=on");
                }
        }
    }

    public void setMiddle() {
        synchronized(mAlertSliderSettingsLock){
            // Restored unconditionally, whether or not muting was on, so leaving the silent
            // position brings speaker music volume back.
            restoreSpeakerMediaVolume();
            setOnePlusFixedRingerMode(FIXING_RINGER_MODE);
            mAudioService.setRingerModeInternal(AudioManager.RINGER_MODE_VIBRATE, "AlertSliderManager");
            setOnePlusFixedRingerMode(FIXED_RINGER_MODE);
            Slog.i(TAG,"setMiddle");
            if (OpFeatures.isSupport(new int[] { 219 })) {
                String temp = AudioSystem.getParameters("close_PA");
                if(!temp.isEmpty() && temp.equals(new String("close_PA=on"))) {
                    mAudioManager.setParameters("close_PA=off");
                }
            }
        }
    };

    public void setDown() {
        synchronized(mAlertSliderSettingsLock){
            restoreSpeakerMediaVolume();
            setOnePlusFixedRingerMode(FIXING_RINGER_MODE);
            mAudioService.setRingerModeInternal(AudioManager.RINGER_MODE_NORMAL, "AlertSliderManager");
            // Only the normal position resets the ring volume range to 1..MAX and leaves the
            // ringer mode unfixed.
            setOnePlusRingVolumeRange(1, MAX);
            setOnePlusFixedRingerMode(NOT_FIXED_RINGER_MODE);
            Slog.i(TAG,"setDown");
            if (OpFeatures.isSupport(new int[] { 219 })) {
                String temp = AudioSystem.getParameters("close_PA");
                if(!temp.isEmpty() && temp.equals(new String("close_PA=on"))) {
                    mAudioManager.setParameters("close_PA=off");
                }
            }
        }
    };

    public void setInitMode(boolean isInit){
        mInitFlag = isInit;
    }

    /**
     * Mute and restore call the same OpAudioService helper for the music stream on the speaker
     * device and differ only in the -100 versus 100 argument.
     */
    private void muteSpeakerMediaVolume() {
        OpAudioService.setStreamVolumeForDevice(mAudioService, AudioManager.STREAM_MUSIC,
                0,
                -100,
                AudioSystem.DEVICE_OUT_SPEAKER,
                "AlertSliderManager");
    }

    private void restoreSpeakerMediaVolume() {
        // restore media volume
        OpAudioService.setStreamVolumeForDevice(mAudioService, AudioManager.STREAM_MUSIC,
                0,
                100,
                AudioSystem.DEVICE_OUT_SPEAKER,
                "AlertSliderManager");
    }

    private void cleanAbnormalState() {
        mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        mAudioService.adjustStreamVolume(
            AudioManager.STREAM_RING,
            AudioManager.ADJUST_UNMUTE,
            0,
            "AlertSliderManager");
    }

    /**
     * Writes static state on OpAudioService, so the value is shared process-wide rather than held
     * by this policy.
     */
    public void setOnePlusFixedRingerMode(int fixed) {
        OpAudioService.sFixedRingerMode = fixed;
    }
    public void setOnePlusRingVolumeRange(int min, int max) {
        if (DEBUG) {
            Log.d(TAG,"[setOnePlusRingVolumeRange] min volume:"+min+" max volume "+ max);
        }
        OpAudioService.sMinRingVolumeIndex = min;
        OpAudioService.sMaxRingVolumeIndex = max;
    }

    /**
     * Observer for Settings change
     */
    private final class SettingsObserver extends ContentObserver {
        private final Uri mMediaSwitchUri =
        Settings.System.getUriFor(OEM_MEDIA_SILENT_MUTE);

        public SettingsObserver() {
            // The no-argument Handler binds to the Looper of the thread constructing the policy,
            // and onChange is delivered on that thread.
            super(new Handler());
        }
        public void observe() {
            ContentResolver resolver = mContext.getContentResolver();
            resolver.registerContentObserver(mMediaSwitchUri, false, this);
        }
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (DEBUG) {
                Slog.d(TAG, "settings change selfChange=" + selfChange+ " uri=" +uri);
            }

            if (uri.equals(mMediaSwitchUri)) {
                mMuteMediaFlag = Settings.System.getInt(mContext.getContentResolver(),
                        "oem_zen_media_switch", 0) == 1;
            }
            // Runs for every change delivered: while the ringer is silent, the speaker music
            // volume is re-applied to match the current flag. For example, turning the switch off
            // in silent mode restores the volume at once.
            int oldRingerMode = mAudioService.getRingerModeInternal();
            if (oldRingerMode == AudioManager.RINGER_MODE_SILENT) {
                if (mMuteMediaFlag) {
                    muteSpeakerMediaVolume();
                } else {
                    restoreSpeakerMediaVolume();
                }
            }
        }
    }
}
