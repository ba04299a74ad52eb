/*
 * Tracks a three-position hardware slider through the Linux extcon sysfs interface. Each position
 * is published as a global setting and forwarded to an AlertSlider. When the object is built, its
 * UEventInfo scans extcon0 to extcon5 for the node named soc:tri_state_key, and every path used
 * later is built from that index. init() must run once after construction: it starts the uevent
 * observer, reads the current position, then copies six hall calibration values from the vendor
 * persist file into the driver node. After that, each kernel uevent on the node's DEVPATH re-reads
 * the position under a partial wake lock.
 */
package com.ixlalor.android.server.alertslider;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.os.UEventObserver;
import android.provider.Settings;
import android.util.Slog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public class AlertSliderHw {

    /**
     * Positions 1 to 3 are the only values ever stored in the setting or passed on; -1 means the
     * position could not be read.
     */
    private static final String TAG = "AlertSliderHw";
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;

    public static final int SWITCH_STATE_ON = 1;
    public static final int SWITCH_STATE_MIDDLE = 2;
    public static final int SWITCH_STATE_DOWN = 3;
    public static final int SWITCH_STATE_UNINIT = -1;

    /**
     * Driver node that receives the six comma-joined calibration values in init().
     */
    private static final String BLOCK_CALIBRATION_PATH = "/sys/bus/platform/devices/soc:tri_state_key/hall_data_calib";

    /**
     * Source of the calibration values; only its first line is read, split on commas or
     * semicolons.
     */
    private static final String VENDOR_PERSIST_CALIBRATION_PATH = "/mnt/vendor/persist/engineermode/tri_state_hall_data";

    /**
     * Name that getDevIndex compares against the trimmed content of each extcon name file.
     */
    private static final String UDEV_NAME_THREEKEY_SOC = "soc:tri_state_key";

    private static final int BIT_MUTE = 1 << 0;
    private static final int BIT_DO_NOT_DISTURB = 1 << 1;
    private static final int BIT_NORMAL = 1 << 2;
    private static final String THREE_KEY_MODE = "three_Key_mode";

    private Context mContext;

    private AlertSlider mAlertSlider;
    /**
     * Built with the object, so the extcon scan runs before the constructor body and before
     * init().
     */
    private UEventInfo mAlertSliderUEventInfo = new UEventInfo();
    /**
     * Partial wake lock held for the whole of each uevent callback, so the CPU stays awake until
     * the new position is stored.
     */
    private PowerManager.WakeLock mAlertSliderHwEventWakeLock;
    private OemUEventObserver mOemUEventObserver = new OemUEventObserver();

    /**
     * Thrown by getState when no extcon node matched or its directory is absent; init() catches it
     * and drops the AlertSlider reference.
     */
    public static class AlertSliderUnsupportException extends Exception {
    }

    /* Read string value from file
     *
     * @param logTag log tag
     *        fname path of file name to be read
     *
     * @return readed value
     */
    private static String readStringFromFile(String logTag, String fname) {
        // A null or empty path returns null without touching the file system; so do a missing file
        // and an IOException, so callers only need to check for null.
        if (fname == null || fname.isEmpty()) {
            Slog.d(logTag, "readStringFromFile invalid file path");
            return null;
        }
        if (logTag == null) {
            logTag = TAG;
        }
        File mfile = new File(onDevice(fname));
        BufferedReader reader = null;
        String tempString = null;

        if(!new File(onDevice(fname)).exists()){
           Slog.d(logTag, "readStringFromFile file not exists : " + fname);
           return null;
        }

        try {
            reader = new BufferedReader(new FileReader(mfile));
            // Only the first line is returned, without its line terminator; null if the file is
            // empty.
            tempString = reader.readLine();
        } catch (IOException e) {
            tempString = null;
            Slog.e(logTag, "readStringFromFile io exception:" + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    Slog.e(logTag, "readStringFromFile io close exception :" + e1.getMessage());
                }
            }
        }
        Slog.d(logTag, "readStringFromFile path:" + fname + ", result:" + tempString);

        return tempString;
    }

    /**
     * Truncates the file and writes str with no newline; returns true only once flush succeeds,
     * and a failure while closing does not change that result.
     */
    private static boolean writeStringToFile(String logtag, String fname, String str) {
        BufferedWriter winfo = null;
        boolean success = false;
        try {
            File filename=new File(onDevice(fname));
            winfo = new BufferedWriter(new FileWriter(filename));
            winfo.write(String.valueOf(str));
            winfo.flush();
            success = true;
        } catch (IOException e) {
            Slog.e(logtag, "writeStringToFile sorry write wrong:" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (winfo != null) {
                try {
                    winfo.close();
                    Slog.d(logtag, "writeStringToFile Write" + str + "to" + fname);

                } catch (IOException e) {
                    Slog.e(logtag, "close wrong" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        return success;
    }

    class OemUEventObserver extends UEventObserver {
        void startMonitor() {
            // UEventObserver matches this DEVPATH key against incoming events, so only events from
            // the slider's extcon device reach onUEvent.
            startObserving("DEVPATH=" + mAlertSliderUEventInfo.getDevPath());
        }

        @Override
        public void onUEvent(UEventObserver.UEvent event) {
            mAlertSliderHwEventWakeLock.acquire();

            if(DEBUG) Slog.d(TAG, "OEM UEVENT: " + event.toString());

            try {
                char[] buffer = new char[1024];
                int len;
                int state = 0;
                int curState = -1;
                int cable = 0;
                try {
                    // Reads cable.0, cable.1 and cable.2 in order and stops at the first whose
                    // state is 0; state stays 0 if none is, which is rejected below.
                    for (cable = 0; cable < 3; cable++) {
                        FileReader file = new FileReader(onDevice(
                                mAlertSliderUEventInfo.getSwitchStatePath()
                                        + "cable." + cable +"/state"));
                        len = file.read(buffer, 0, 1024);
                        file.close();
                        curState = Integer.valueOf((new String(buffer, 0, len)).trim());
                        if(curState == 0) {
                            // For example, if cable.0 and cable.1 read 1 and cable.2 reads 0,
                            // state becomes 3 here and is then swapped to SWITCH_STATE_ON.
                            state = cable + 1;
                            break;
                        }
                    }
                    // cable order is reversed relative to switch state
                    if(1 == state)
                        state = 3;
                    else if(3 == state)
                        state = 1;
                    if(DEBUG) Slog.v(TAG,"path:" + mAlertSliderUEventInfo.getSwitchStatePath() + "cable." + cable + "/state" +
                            "\nstate:" + state);
                } catch (FileNotFoundException e) {
                    if(DEBUG) {
                        Slog.w(TAG, mAlertSliderUEventInfo.getSwitchStatePath()
                                + " not found while attempting to determine initial switch state");
                    }
                } catch (Exception e) {
                    if(DEBUG) {
                        Slog.e(TAG, "", e);
                    }
                }

                // Only a valid position is stored; otherwise the setting and the AlertSlider keep
                // their previous value.
                if (state == SWITCH_STATE_ON ||
                        state == SWITCH_STATE_MIDDLE ||
                        state == SWITCH_STATE_DOWN) {
                    setThreeKeyModeForChanged(state);
                } else {
                    Slog.e(TAG, "Could not get hw UEvent!");
                }
            } catch (NumberFormatException e) {
                Slog.e(TAG, "Could not parse switch state from event " + event);
            }
            mAlertSliderHwEventWakeLock.release();
        }
    };

    /**
     * Finds the extcon index once and derives the sysfs and uevent paths from it; with index -1
     * the paths name extcon-1.
     */
    private final class UEventInfo {
        private final String mDevName;
        private final int mState1Bits = 1;
        private final int mState2Bits = 2;
        private final int mStateNbits = 4;
        private int mDevIndex = -1;

        /**
         * dev_name = tri-state key
         */
        public UEventInfo() {
            mDevName = UDEV_NAME_THREEKEY_SOC;
            getDevIndex();
        }

        /**
         * get dev id
         */
        private void getDevIndex() {
            char[] buffer = new char[1024];
            // Checks extcon0..extcon5. If no name matches, mDevIndex keeps its default -1.
            for (int i=0; i<6;i++ ) {
                int len = 0;
                String devPath = String.format(Locale.US, "/sys/class/extcon/extcon%d/name", i);
                try{
                    FileReader file = new FileReader(onDevice(devPath));
                    len = file.read(buffer, 0, 1024);
                    file.close();
                } catch (FileNotFoundException e) {
                    Slog.e(TAG, "", e);
                } catch (Exception e) {
                    Slog.e(TAG, "", e);
                }
                // The buffer is shared across iterations and len resets to 0, so an unreadable
                // name file gives an empty name that cannot match.
                String devName = new String(buffer, 0, len).trim();
                if (devName.equals(mDevName)) {
                    mDevIndex = i;
                    Slog.d(TAG, "get alerslider path: /sys/class/extcon/extcon"+mDevIndex);
                    break;
                } else {
                    if (DEBUG) {
                        Slog.d(TAG, "/sys/class/extcon/extcon"+ i + "/name != " + UDEV_NAME_THREEKEY_SOC);
                    }
                }
            }
        }

        // dev name
        public String getDevName() {
            return mDevName;
        }

        public String getDevPath() {
            // With index 2 this yields /devices/platform/soc/soc:tri_state_key/extcon/extcon2, the
            // DEVPATH value reported in the device's uevents.
            return String.format(Locale.US, "/devices/platform/soc/%s/extcon/extcon%d",
                    mDevName, mDevIndex);
        }

        public String getSwitchStatePath() {
            // Trailing slash lets callers append cable.N/state directly.
            return String.format(Locale.US, "/sys/class/extcon/extcon%d/", mDevIndex);
        }

        public boolean checkSwitchExists() {
            // Only the directory is checked. When no name matched, the switch is reported missing.
            if (mDevIndex < 0) {
                return false;
            }
            File f = new File(onDevice(getSwitchStatePath()));
            return f.exists();
        }
    }

    /**
     * Always writes the global setting, even when the slider was found unsupported and
     * mAlertSlider is null; only the forward is skipped then.
     */
    private void setThreeKeyModeForChanged(int state) {
        Settings.Global.putInt(mContext.getContentResolver(), THREE_KEY_MODE, state);
        if (mAlertSlider != null) {
            mAlertSlider.setAlertSliderMode(state);
        }
    }

    public AlertSliderHw(Context context, AlertSlider alertslider) {
        mContext = context;
        mAlertSlider = alertslider;
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // One lock per instance, acquired and released in pairs by onUEvent.
        mAlertSliderHwEventWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    }

    /**
     * for init get state
     */
    public int getState() throws AlertSliderUnsupportException {
        // Stays -1 when no cable reads 0 or a read fails, since both exceptions are only logged
        // here.
        int state = -1;

        if (!mAlertSliderUEventInfo.checkSwitchExists())
            throw new AlertSliderUnsupportException();

        char[] buffer = new char[1024];
        int len;
        int curState = -1;
        int cable = 0;
        try {
            for (cable = 0; cable < 3; cable++) {
                FileReader file = new FileReader(onDevice(
                        mAlertSliderUEventInfo.getSwitchStatePath()
                                + "cable." + cable +"/state"));
                len = file.read(buffer, 0, 1024);
                file.close();
                // The state file holds a number with trailing whitespace, so the text is trimmed
                // before parsing.
                curState = Integer.valueOf((new String(buffer, 0, len)).trim());
                if(curState == 0) {
                    state = cable + 1;
                    break;
                }
            }
            // cable order is reversed relative to switch state
            if(1 == state)
                state = 3;
            else if(3 == state)
                state = 1;
            if(DEBUG) Slog.v(TAG,"path:" + mAlertSliderUEventInfo.getSwitchStatePath() + "cable." + cable + "/state" +
                    "\nstate:" + state);
        } catch (FileNotFoundException e) {
            Slog.w(TAG, mAlertSliderUEventInfo.getSwitchStatePath() +
                  " not found while attempting to determine initial switch state");
        } catch (Exception e) {
            Slog.e(TAG, "", e);
        }
        return state;
    }

    /**
     * for init
     * @return
     */
    public boolean init() {
        // Monitoring starts before support is checked, so it uses whatever index the scan found.
        mOemUEventObserver.startMonitor();

        int curState = -1;

        try {
            // If this throws, mAlertSlider.init is skipped and curState stays -1, so no setting is
            // written below.
            curState = getState();
            // set init state
            mAlertSlider.init(curState);
        } catch (AlertSliderUnsupportException e) {
            Slog.e(TAG, "device is not support AlertSlider");
            // Later uevents still update the setting, but nothing is forwarded once this reference
            // is null.
            mAlertSlider = null;
        }

        if (curState == SWITCH_STATE_ON ||
            curState == SWITCH_STATE_MIDDLE ||
            curState == SWITCH_STATE_DOWN) {
            setThreeKeyModeForChanged(curState);
        }
        // set calibration data
        String hallData = readStringFromFile(TAG, VENDOR_PERSIST_CALIBRATION_PATH);
        // A missing or unreadable persist file makes init() return false, although the slider
        // itself may already be set up.
        if (hallData == null) {
            return false;
        }

        // For example, "10,20;30,40;50,60" splits into six fields and is rewritten as
        // "10,20,30,40,50,60".
        String calibData[] = hallData.split(",|;");

        // Any other field count, such as five values or a seventh empty field between two
        // separators, is rejected without writing.
        if (calibData != null && calibData.length == 6) {
            String newCalibrationData = String.format(Locale.US, "%s,%s,%s,%s,%s,%s",
                     calibData[0],
                     calibData[1],
                     calibData[2],
                     calibData[3],
                     calibData[4],
                     calibData[5]);

            if (newCalibrationData != null) {
                if (!writeStringToFile(TAG, BLOCK_CALIBRATION_PATH, newCalibrationData)) {
                    return false;
                }
            }

        } else {
            Slog.e(TAG, "invalid hall data need to be saved");
            return false;
        }

        // True only when a position-independent calibration write succeeded; the result does not
        // reflect whether the slider was supported.
        return true;
    }
}
