/*
 * Runs a floating overlay that shows notification counters from FactorStorage and a QXDM status
 * note, depending on two saved preferences. onStartCommand creates the FloatViewGroup window once,
 * composes the initial text and registers mNotifyReceiver; later broadcasts rebuild one section
 * and redraw both. The composed sections live in the static strings count and qxdm, so a broadcast
 * that refreshes one keeps the last text of the other. onDestroy removes the window and
 * unregisters the receiver.
 */
package com.ralneza.PowerMonitor;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.ralneza.Utils.FactorStorage;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

public class FloatViewService extends Service {

    public static final int STANDBY_NONE = -1;
    public static final int STANDBY_OFF = 0;
    public static final int STANDBY_ON = 1;

    /**
     * Set in onStartCommand and cleared in onDestroy, so getInstance returns null before the first
     * start and after destruction.
     */
    private static FloatViewService mFloatViewServiceInstance = null;

    private WindowManager wm = null;
    private WindowManager.LayoutParams wmParams = null;
    private FloatViewGroup mFloatViewGroup = null;
    private SharedPreferences mPreference = null;
    private boolean isShowCount;
    private boolean isShowQXDM;
    private boolean bQXDM;
    public final String LOG_TAG = "FloatViewService";

    private static String count = "";
    private static String qxdm = "";
    private final String KEY_STANDBY_START_TIME = "KEY_STANDBY_START_TIME";
    private final String KEY_STANDBY_BATTERY_LEVEL = "KEY_STANDBY_BATTERY_LEVEL";

    public FloatViewService() {
        super();
    }

    @Override
    public void onCreate() {
    }

    public static FloatViewService getInstance() {
        return mFloatViewServiceInstance;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Must run after mFloatViewGroup is set, because the same params object is handed to the view
     * so that drags can update it. Portrait takes 40% of the display width and 30% of its height,
     * so 1080x2400 gives 432x720; landscape takes 25% and 35%, so 2400x1080 gives 600x378.
     */
    private void createView(int x_pos, int y_pos) {
        if (PwlConst.DEBUG.DBG) {
            Log.d(LOG_TAG, "createView");
        }
        wm = (WindowManager) getSystemService("window");
        wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        wmParams.format = 1;
        // Not focusable leaves key input to other windows, and not touch modal lets touches
        // outside the panel reach the windows beneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = x_pos;
        wmParams.y = y_pos;
        if (wm.getDefaultDisplay().getWidth() < wm.getDefaultDisplay().getHeight()) {
            // portrait mode
            if (PwlConst.DEBUG.DBG) {
                Log.d(LOG_TAG, "createView: portrait");
            }
            wmParams.width = (int) (wm.getDefaultDisplay().getWidth() * 0.4);
            wmParams.height = (int) (wm.getDefaultDisplay().getHeight() * 0.3);
        } else {
            // landscape mode
            if (PwlConst.DEBUG.DBG) {
                Log.d(LOG_TAG, "createView: landscape");
            }
            wmParams.width = (int) (wm.getDefaultDisplay().getWidth() * 0.25);
            wmParams.height = (int) (wm.getDefaultDisplay().getHeight() * 0.35);
        }
        mFloatViewGroup.setParams(wmParams);
        wm.addView(mFloatViewGroup, wmParams);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        mFloatViewServiceInstance = this;
        if (PwlConst.DEBUG.DBG) {
            Log.d(LOG_TAG, "onStartCommand");
        }

        // The view is created only on the first start command, at the static position
        // FloatViewGroup last recorded. If creation throws, the service stops itself and returns
        // START_NOT_STICKY so it is not restarted.
        if (mFloatViewGroup == null) {
            mFloatViewGroup = new FloatViewGroup(this);
            try {
                this.createView((int) mFloatViewGroup.getCurrentX(),
                        (int) mFloatViewGroup.getCurrentY());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "create float view fail, stop FloatViewService");
                stopSelf();
                return Service.START_NOT_STICKY;
            }
        }

        if (mPreference == null) {
            mPreference = getSharedPreferences("POWER_LOG_PREFERENCE", MODE_PRIVATE);
        }
        // Counts are hidden unless the preference enables them, while the QXDM note is shown by
        // default; the note also needs PwlUtils.isQXDMEnabled to return true.
        isShowCount = mPreference.getBoolean("FLOAT_VIEW_SHOW_CONST", false);
        isShowQXDM = mPreference.getBoolean("FLOAT_VIEW_SHOW_QXDM", true);
        bQXDM = PwlUtils.isQXDMEnabled();
        if (isShowCount) {
            count = "";
            count += updateCount(FactorStorage.getInstance().getNotifyCount("warning"),
                    FactorStorage.getInstance().getNotifyCount("thermal"),
                    FactorStorage.getInstance().getNotifyCount("battery"),
                    FactorStorage.getInstance().getNotifyCount("abnormal"));
            count += "\n";
        }
        if ((isShowQXDM) && bQXDM) {
            qxdm = "";
            qxdm += "QXDM";
            qxdm += ":";
            qxdm += "On";
            qxdm += "\n";
            qxdm += getResources().getString(R.string.qxdm_ui_message);
        }
        // Counts come first, then the QXDM note; a section whose flag is off is left out even
        // though its static string still holds older text.
        String msg = "";
        msg += (isShowCount) ? count : "";
        msg += (isShowQXDM && bQXDM) ? qxdm : "";
        updateText(msg);

        IntentFilter filter = new IntentFilter();
        filter.addAction("fihtdc.intent.action.powerlog.ENG_VIEW_COUNT");
        filter.addAction("fihtdc.intent.action.powerlog.ENG_VIEW_QXDM");
        // The receiver is registered on every start command, and START_STICKY asks the system to
        // restart the service if it is killed.
        this.registerReceiver(mNotifyReceiver, filter);
        return Service.START_STICKY;
    }

    /**
     * Joins four name:value lines with no trailing newline, so 2, 0, 1, 0 give
     * "warning:2\nthermal:0\nbattery:1\nabnormal:0"; callers add the newline that separates it
     * from the QXDM note.
     */
    private String updateCount(int warningCount, int thermalCount, int batteryCount,
            int abnormalCount) {
        String msg = "";
        String menuName = "warning";
        msg += menuName;
        msg += ":";
        msg += warningCount;
        msg += "\n";
        menuName = "thermal";
        msg += menuName;
        msg += ":";
        msg += thermalCount;
        msg += "\n";
        menuName = "battery";
        msg += menuName;
        msg += ":";
        msg += batteryCount;
        msg += "\n";
        menuName = "abnormal";
        msg += menuName;
        msg += ":";
        msg += abnormalCount;

        return msg;
    }

    private void updateText(String text) {
        mFloatViewGroup.setTextViewText(text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception here is only printed; the instance reference is cleared first, so it is
        // reset even if removing the view fails.
        try {
            mFloatViewServiceInstance = null;
            wm.removeView(mFloatViewGroup);
            wm = null;
            this.unregisterReceiver(mNotifyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver mNotifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PwlConst.DEBUG.DBG) {
                Log.d(LOG_TAG, "onReceive");
            }
            if (intent == null)
                return;

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // Ignores broadcasts until the view exists; mPreference is assigned before the
            // receiver is registered, so the preference reads below have an object to use.
            if (mFloatViewGroup == null) {
                return;
            }

            // Flags are re-read on every broadcast, so a changed preference takes effect on the
            // next broadcast of either action.
            isShowCount = mPreference.getBoolean("FLOAT_VIEW_SHOW_CONST", false);
            isShowQXDM = mPreference.getBoolean("FLOAT_VIEW_SHOW_QXDM", true);
            bQXDM = PwlUtils.isQXDMEnabled();
            if (action
                    .equals("fihtdc.intent.action.powerlog.ENG_VIEW_COUNT")
                    && isShowCount) {
                boolean initCount = true;
                int warningCount, thermalCount, batteryCount, abnormalCount;
                try {
                    // A missing init_value counts as true, so a broadcast without extras reloads
                    // the counters from FactorStorage.
                    initCount = intent.getBooleanExtra("init_value", true);
                } catch (Exception e) {
                }

                if (initCount) {
                    warningCount = FactorStorage.getInstance().getNotifyCount("warning");
                    thermalCount = FactorStorage.getInstance().getNotifyCount("thermal");
                    batteryCount = FactorStorage.getInstance().getNotifyCount("battery");
                    abnormalCount = FactorStorage.getInstance().getNotifyCount("abnormal");
                } else {
                    // Counters absent from the extras show as -1: extras carrying only warning=3
                    // give "warning:3\nthermal:-1\nbattery:-1\nabnormal:-1".
                    warningCount = intent.getIntExtra("warning", -1);
                    thermalCount = intent.getIntExtra("thermal", -1);
                    batteryCount = intent.getIntExtra("battery", -1);
                    abnormalCount = intent.getIntExtra("abnormal", -1);
                }
                count = "";
                count += updateCount(warningCount, thermalCount, batteryCount, abnormalCount);
                count += "\n";
            } else if (action.equals("fihtdc.intent.action.powerlog.ENG_VIEW_QXDM") && isShowQXDM
                    && bQXDM) {
                qxdm = "";
                qxdm += "QXDM";
                qxdm += ":";
                qxdm += "On";
                qxdm += "\n";
                qxdm += getResources().getString(R.string.qxdm_ui_message);
            }

            // Both sections are recomposed whichever action arrived, so a QXDM broadcast also
            // redraws the last counts.
            String msg = "";
            msg += (isShowCount) ? count : "";
            msg += (isShowQXDM && bQXDM) ? qxdm : "";
            updateText(msg);
        }
    };
}
