/*
 * Drives an LED cover accessory. It switches the cover's power through a device node when the
 * attach state changes, and it writes framed command packets to the cover over a serial port.
 * Public entry points run on the caller's thread: they check support, attach and power state, take
 * partial wake locks and post messages. The handler on the given looper does the power write and
 * the serial I/O, then releases those locks. Many commands also schedule a self-off message that
 * clears the LED-on flag after a delay that depends on the command.
 */
package com.android.server.sepunion.cover;

import android.content.Context;
import android.hardware.SerialManager;
import android.hardware.SerialPort;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.format.DateFormat;

import com.samsung.android.sepunion.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shared state is split across threads: the caller writes the attach flag and cover color, while
 * the handler's looper writes the powered and LED-on flags.
 */
final class LedCoverController {
    /**
     * When true, extra logs and stack traces are printed; refusal logs and the send result log are
     * written regardless.
     */
    private static final boolean DEBUG = true;
    private static final boolean SAFE_DEBUG = true;
    private static final String TAG = "CoverManager_" + LedCoverController.class.getSimpleName();

    // LED COVER COMMAND CODES
    public static final int LED_COMMAND_CLOCK                      = 0x01;
    public static final int LED_COMMAND_MISSED_CALL_MSG            = 0x02;
    public static final int LED_COMMAND_VOLUME                     = 0x03;
    public static final int LED_COMMAND_INCOMING_CALL              = 0x04;
    public static final int LED_COMMAND_MUSIC                      = 0x05;
    public static final int LED_COMMAND_POWER_ON_OFF               = 0x06;
    public static final int LED_COMMAND_LOW_BATTERY_ALERT          = 0x07;
    public static final int LED_COMMAND_PEDOMETER                  = 0x08;
    public static final int LED_COMMAND_REQ_LED_STATUS             = 0x09;
    public static final int LED_COMMAND_BATTERY_CHARGING           = 0x0a;
    public static final int LED_COMMAND_BATTERY_CHARGING_END       = 0x0b;
    public static final int LED_COMMAND_CALL_END                   = 0x0c;
    public static final int LED_COMMAND_ALARM                      = 0x0d;
    public static final int LED_COMMAND_LED_ON                     = 0x0e;
    public static final int LED_COMMAND_LED_OFF                    = 0x0f;
    public static final int LED_COMMAND_COLOR                      = 0x10;
    public static final int LED_COMMAND_BRIGHTNESS                 = 0x11;
    public static final int LED_COMMAND_INDICATOR                  = 0x12;

    /**
     * Handler message codes: send a frame, apply a new attach state, and clear the LED-on flag
     * once a self-off delay ends.
     */
    private static final int MSG_SEND_LED_DATA = 0;
    private static final int MSG_UPDATE_COVER_ATTACH_STATE = 1;
    private static final int MSG_LED_OFF_BY_SELF = 2;

    /**
     * Written only on the handler thread from powerControlLedCover's result, and true only after
     * the on value was written.
     */
    private boolean mIsLedCoverPowered = false;
    private boolean mIsLedCoverAttached = false;
    /**
     * Tracks whether the last handled command lit the LED; sendPowerKeyToCover uses it to decide
     * between turning the LED off and showing the clock.
     */
    private boolean mIsLedOn = false;
    /**
     * Last color passed to updateLedCoverAttachStateLocked, sent by mRunnable as a one-byte COLOR
     * command.
     */
    private int mCoverColor = 0;

    /**
     * Both are null when neither cover variant is supported, which makes power writes and serial
     * writes return false.
     */
    private String mLedCoverUARTPath;
    private String mLedCoverPowerPath;

    private Context mContext;
    private final PowerManager mPowerManager;
    private final LedCoverControllerHandler mHandler;
    /**
     * All three locks are non-reference-counted, so one release drops a lock however many times it
     * was acquired. Each is acquired on the caller side and released on the handler or when a
     * self-off is cancelled.
     */
    private WakeLock mSendLedDataWakeLock;
    private WakeLock mUpdateAttachStateWakeLock;
    private WakeLock mLedOnOffWakeLock;

    private SerialManager mSerialManager;

    @SuppressWarnings("unused")
    private final class LedCoverControllerHandler extends Handler {
        public LedCoverControllerHandler(Looper looper) {
            // The third argument marks this handler's messages as asynchronous.
            super(looper, null, true);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_LED_DATA:
                    // LED_OFF clears the flag, REQ_LED_STATUS leaves it unchanged, and every other
                    // command counts as lighting the LED. The flag is set before the frame is
                    // written, so it changes even if the write fails.
                    if (msg.arg1 == LedCoverController.LED_COMMAND_LED_OFF)
                        mIsLedOn = false;
                    else
                        if (msg.arg1 != LedCoverController.LED_COMMAND_REQ_LED_STATUS)
                            mIsLedOn = true;
                    handleSendDataToLedCover(msg.arg1, (byte[])msg.obj);
                    break;
                case MSG_UPDATE_COVER_ATTACH_STATE:
                    handleUpdateLedCoverAttachState((msg.arg1 == 1) ? true : false);
                    break;
                case MSG_LED_OFF_BY_SELF:
                    // The self-off delay has passed: the LED is treated as dark, and the on/off
                    // wake lock taken when it was lit is dropped.
                    mIsLedOn = false;
                    try {
                        if (mLedOnOffWakeLock.isHeld()) {
                            mLedOnOffWakeLock.release();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Creates the three wake locks and resolves the cover's power and UART paths once, at
     * construction.
     */
    LedCoverController(Looper looper, Context context) {
        this.mContext = context;
        this.mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        this.mHandler = new LedCoverControllerHandler(looper);
        mSendLedDataWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "send leddata");
        mSendLedDataWakeLock.setReferenceCounted(false);
        mUpdateAttachStateWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "powercontrol ledcover");
        mUpdateAttachStateWakeLock.setReferenceCounted(false);
        mLedOnOffWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "onoff ledcover");
        mLedOnOffWakeLock.setReferenceCounted(false);
        initializeCoverControlPath(mContext);
    }

    /**
     * Looks up the serial service lazily under this object's lock. If the service is unavailable,
     * the field stays null and the lookup is retried on the next call.
     */
    private SerialManager getSerialManager(Context context) {
        synchronized (this) {
            if (mSerialManager == null) {
                mSerialManager = (SerialManager) context.getSystemService(Context.SERIAL_SERVICE);
                if (mSerialManager == null) {
                    Log.w(TAG, "warning: no Serial Manager");
                }
            }
            return mSerialManager;
        }
    }

    /**
     * Frames the payload as header, total length, command, payload, then two 0xff end bytes, so a
     * frame is five bytes longer than its payload. For the 5-byte payload "12:30" with CLOCK, size
     * is 10: bytes 0-2 are 0x10, 10 and 0x01, bytes 3-7 hold the text, and bytes 8-9 are 0xff.
     */
    private void handleSendDataToLedCover(int command, byte[] data) {
        int size = data.length+5;
        byte[] leddata = new byte[size];
        if (DEBUG) Log.d(TAG, "handleSendDataToLedCover : command : " + command + " size = " + size);
        //add LED COVER header
        leddata[0] = 0x10;

        //add leddata length
        leddata[1] = (byte)size;

        //add command code
        leddata[2] = (byte)command;

        //add payload data
        System.arraycopy(data, 0, leddata, 3, size-5);

        //add for end bytes
        leddata[size-2] = (byte)0xff;
        leddata[size-1] = (byte)0xff;

        try {
            //write leddata via UART from host to slave
            boolean isSendSuccess = writeDataViaSerial(mLedCoverUARTPath, leddata);
            if (isSendSuccess)
                Log.d(TAG, "sendData success");
            else
                Log.d(TAG, "sendData fail");
        } catch (FileNotFoundException e) {
            if (DEBUG) e.printStackTrace();
        }
        // Released whether or not the write succeeded; this ends the hold taken in
        // sendDataToLedCover.
        try {
            if (mSendLedDataWakeLock.isHeld()) {
                mSendLedDataWakeLock.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the handler after updateLedCoverAttachStateLocked has already stored the new attach
     * flag.
     */
    private void handleUpdateLedCoverAttachState(boolean isLedCoverAttached) {
        // control power according to attach state
        mIsLedCoverPowered = powerControlLedCover(isLedCoverAttached);
        // if LED cover is attached, turn on leds
        if (mIsLedCoverAttached) {
            if (DEBUG) Log.d(TAG, "handleUpdateLedCoverAttachState : cover color : " + mCoverColor);
            // turn on leds with cover color
            if (mHandler.hasCallbacks(mRunnable)) {
                mHandler.removeCallbacks(mRunnable);
            }
            mHandler.postDelayed(mRunnable, 100);
        } else {
            // On detach, a color send that has not yet run is dropped.
            if (mHandler.hasCallbacks(mRunnable)) {
                mHandler.removeCallbacks(mRunnable);
            }
        }
        try {
            if (mUpdateAttachStateWakeLock.isHeld()) {
                mUpdateAttachStateWakeLock.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one of two node pairs by the cover variant that Feature reports; if both are reported,
     * the first check wins.
     */
    private void initializeCoverControlPath(Context context) {
        if (Feature.getInstance(mContext).isSupportLEDCoverQCOM()) {
            mLedCoverPowerPath = "/sys/class/sec/expander/expgpio";
            mLedCoverUARTPath = "/dev/ttyHSL1";
        } else if (Feature.getInstance(mContext).isSupportLEDCoverLSI()) {
            mLedCoverPowerPath = "/sys/class/sec/ledcover/cover_pwr";
            mLedCoverUARTPath = "/dev/ttySAC2";
        } else {
            mLedCoverPowerPath = null;
            mLedCoverUARTPath = null;
        }
    }

    /**
     * Returns true only when attaching and the write to the power node completed. Detaching, a
     * null path or an I/O error gives false, so a failed write never marks the cover powered.
     */
    private boolean powerControlLedCover(boolean isLedCoverAttached) {
        if (DEBUG) Log.d(TAG, "powerControlLedCover : attached=" + isLedCoverAttached);
        if (this.mLedCoverPowerPath == null) {
            Log.d(TAG, "There is no node for power control");
            return false;
        }
        FileOutputStream fos = null;
        if (mLedCoverPowerPath != null) {
            try {
                // The node path is prefixed with the program.root system property, which defaults
                // to empty, so by default the absolute path is used as it stands.
                fos = new FileOutputStream(new File(System.getProperty("program.root", "") + mLedCoverPowerPath));
                if (isLedCoverAttached) {
                    // The expander node takes the text "o 2 1" or "o 2 0"; the other node takes
                    // val_on or val_off.
                    if (mLedCoverPowerPath == "/sys/class/sec/expander/expgpio") {
                        fos.write("o 2 1".getBytes());
                    } else {
                        fos.write("val_on".getBytes());
                    }
                } else {
                    if (mLedCoverPowerPath == "/sys/class/sec/expander/expgpio") {
                        fos.write("o 2 0".getBytes());
                    } else {
                        fos.write("val_off".getBytes());
                    }
                }
                // the cover counts as powered only after writing the on value
                return isLedCoverAttached;
            } catch (FileNotFoundException e) {
                if (DEBUG) e.printStackTrace();
            } catch (IOException e) {
                if (DEBUG) e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        if (DEBUG) e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Opens the named port at 115200 baud on every call, writes the whole frame and closes the
     * port. Returns false when the serial service or port name is missing, the port cannot be
     * opened, or the write fails.
     */
    private boolean writeDataViaSerial(String port, byte[] value) throws FileNotFoundException {
        SerialManager serialManager = this.getSerialManager(mContext);
        SerialPort serialPort= null;
        ByteBuffer buffer = ByteBuffer.allocate(value.length);
        if (serialManager != null && port != null) {
            try {
                String[] ports = serialManager.getSerialPorts();
                // Listing the available ports only feeds the log; it does not change which port is
                // opened.
                if (DEBUG) {
                    if (ports != null && ports.length > 0) {
                        for(int i = 0; i < ports.length; i++) {
                            Log.d(TAG, "port["+i+"] : "+ports[i]);
                        }
                    } else {
                        Log.d(TAG, "ports is null");
                    }
                }
                serialPort = serialManager.openSerialPort(port, 115200);
            } catch (IOException e) {
                if (DEBUG) e.printStackTrace();
                return false;
            }
        }
        if (serialPort != null) {
            try {
                if (DEBUG) Log.d(TAG, "serialPort.getName() : " + serialPort.getName());
                serialPort.write(buffer.wrap(value), value.length);
                serialPort.close();
                return true;
            } catch (IOException e) {
                if (DEBUG) e.printStackTrace();
                // The port is also closed on the failure path, so a failed write does not leave it
                // open.
                try {
                    serialPort.close();
                } catch (IOException closeException) {
                    if (DEBUG) closeException.printStackTrace();
                }
                return false;
            }
        } else {
            if (DEBUG) Log.d(TAG, "serialPort isn't available");
            return false;
        }
    }

    /**
     * Reports only the powered and attached flags.
     */
    void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        pw.println(" Current LedCoverController state:");
        pw.print("  mIsLEDCoverPowered="); pw.print(mIsLedCoverPowered);
        pw.print("  mIsLEDCoverAttached="); pw.println(mIsLedCoverAttached);

        pw.println("  ");
    }

    boolean isCoverAttached() {
        return mIsLedCoverAttached;
    }

    boolean isCoverPowered() {
        return mIsLedCoverPowered;
    }


    /**
     * Returns false unless the feature is supported and the cover is both attached and powered. A
     * true result only means the frame was queued; it does not mean the serial write succeeded.
     */
    boolean sendDataToLedCover(int command, byte[] data) {
        if (!Feature.getInstance(mContext).isSupportLEDCover()) {
            Log.d(TAG, "sendDataToLedCover : Not support LED Cover");
            return false;
        }
        if (!mIsLedCoverAttached) {
            Log.d(TAG, "sendDataToLedCover : Not attached LED Cover");
            return false;
        }
        if (!mIsLedCoverPowered) {
            Log.d(TAG, "sendDataToLedCover : Not Powered LED Cover");
            return false;
        }

        // Held until the handler has written the frame.
        try {
            if (!mSendLedDataWakeLock.isHeld()) {
                mSendLedDataWakeLock.acquire();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        Message led_msg = Message.obtain();
        led_msg.what = MSG_SEND_LED_DATA;
        led_msg.arg1 = command;
        led_msg.obj = data;
        mHandler.sendMessage(led_msg);
        //If LED off is requested and a message is posted for LED off, remove it.
        if ((command == LED_COMMAND_LED_OFF) && mHandler.hasMessages(MSG_LED_OFF_BY_SELF)) {
            mHandler.removeMessages(MSG_LED_OFF_BY_SELF);
            try {
                if (mLedOnOffWakeLock.isHeld()) {
                    mLedOnOffWakeLock.release();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else if (command != LED_COMMAND_REQ_LED_STATUS
                && command != LED_COMMAND_INCOMING_CALL
                && command != LED_COMMAND_INDICATOR) {
            // Hold the wake lock until the LED is turned off
            try {
                if (!mLedOnOffWakeLock.isHeld()) {
                    mLedOnOffWakeLock.acquire();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // LED_ON starts no timer, so the on/off wake lock stays held until a later LED_OFF
            // cancels it or another command's self-off fires.
            if (command != LED_COMMAND_LED_ON) {
                // There is already a message on handler for the request to turn off LED
                if (mHandler.hasMessages(MSG_LED_OFF_BY_SELF)) {
                    mHandler.removeMessages(MSG_LED_OFF_BY_SELF);
                }
                Message led_off_msg = Message.obtain();
                led_off_msg = Message.obtain();
                led_off_msg.what = MSG_LED_OFF_BY_SELF;
                // A CLOCK sent at time t clears the LED-on flag at t+3500 ms unless another
                // command replaces the timer first.
                switch (command) {
                    case LED_COMMAND_VOLUME:
                        mHandler.sendMessageDelayed(led_off_msg, 5000);
                        break;
                    case LED_COMMAND_CLOCK:
                        mHandler.sendMessageDelayed(led_off_msg, 3500);
                        break;
                    case LED_COMMAND_MUSIC:
                        mHandler.sendMessageDelayed(led_off_msg, 9000);
                        break;
                    case LED_COMMAND_ALARM:
                        mHandler.sendMessageDelayed(led_off_msg, 60000);
                        break;
                    default:
                        mHandler.sendMessageDelayed(led_off_msg, 5000);
                        break;
                }
            }
        }
        return true;
    }

    /**
     * If the last handled command lit the LED, this sends LED_OFF; otherwise it sends the current
     * time and then LED_ON. mIsLedOn is updated on the handler thread, so a second call made
     * before the first frames are handled still sees the old value.
     */
    public void sendPowerKeyToCover() {
        byte[] led_value = new byte[1];
        led_value[0] = 0x00;
        if (mIsLedOn) {
            Log.d(TAG, "mIsLedOn : " + mIsLedOn + ". should be off");
            sendDataToLedCover(LED_COMMAND_LED_OFF, led_value);
        } else {
            Log.d(TAG, "mIsLedOn : " + mIsLedOn + ". should be on");
            String timeString = null;
            boolean format24Hour = DateFormat.is24HourFormat(mContext);
            long now = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(now);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minutes = calendar.get(Calendar.MINUTE);
            // 24-hour time gives zero-padded hours; 12-hour time maps hour 0 to 12 and pads with a
            // space. At 13:05 the 12-hour text is " 1:05", and at 00:07 it is "12:07". Both are
            // five bytes, giving a 10-byte frame.
            if (format24Hour) {
                timeString = String.format((Locale) null, "%02d:%02d", hour, minutes);
            } else {
                int hour12 = hour % 12;
                timeString = String.format((Locale) null, "%2d:%02d", hour12 == 0 ? 12 : hour12, minutes);
            }
            Log.d(TAG, "sendPowerKeyToCover : " + timeString);
            // CLOCK starts a 3500 ms self-off. The LED_ON that follows is not LED_OFF, so it
            // leaves that pending message in place.
            sendDataToLedCover(LED_COMMAND_CLOCK, timeString.getBytes());
            sendDataToLedCover(LED_COMMAND_LED_ON, led_value);
        }
    }

    /**
     * Only attached with power-cover mode 7 or 14 counts as an LED cover; any other combination is
     * treated as detached.
     */
    void updateLedCoverAttachStateLocked(boolean attached, int powerCoverMode, int coverColor) {
        if (!Feature.getInstance(mContext).isSupportLEDCover()) {
            Log.d(TAG, "updateLedCoverAttachStateLocked : Not support LED Cover");
            return;
        }

        boolean isLedCoverAttached = false;
        if (attached && ((powerCoverMode == 7)
                || (powerCoverMode == 14))) {
            isLedCoverAttached = true;
        }

        // The color is stored on every call, but a message is posted only when the attach state
        // changes. So a repeated attach neither re-powers the cover nor resends the color.
        mCoverColor = coverColor;
        if (mIsLedCoverAttached != isLedCoverAttached) {
            try {
                if (!mUpdateAttachStateWakeLock.isHeld()) {
                    mUpdateAttachStateWakeLock.acquire();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Set on the caller's thread before the handler powers the cover. On attach, sends are
            // still refused until mIsLedCoverPowered is set; on detach, they are refused at once.
            mIsLedCoverAttached = isLedCoverAttached;
            Message powercontrol_msg = Message.obtain();
            powercontrol_msg.what = MSG_UPDATE_COVER_ATTACH_STATE;
            powercontrol_msg.arg1 = (mIsLedCoverAttached)? 1 : 0;
            mHandler.sendMessage(powercontrol_msg);
        }
    }

    /**
     * Posted 100 ms after an attach is handled, and reads mCoverColor only when it runs, so a
     * color stored during the delay is the one sent.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            // turn on leds with cover color
            byte[] value = new byte[1];
            value[0] = (byte) mCoverColor;
            sendDataToLedCover(LED_COMMAND_COLOR, value);
        }
    };
}
