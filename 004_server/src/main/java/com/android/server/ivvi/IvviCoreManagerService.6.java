package com.android.server.ivvi;

import android.content.Context;
import android.os.Handler;
import android.os.IIvviCoreManager;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.view.KeyEvent;
import com.android.server.Watchdog;
import java.util.Timer;

/**
 * Binder service for IIvviCoreManager that also registers as a Watchdog monitor. Incoming codes
 * are turned into handler messages and processed in order on one thread.
 */
public final class IvviCoreManagerService extends IIvviCoreManager.Stub implements Watchdog.Monitor {
    private final Context mContext;
    /**
     * Each timer is null when it is not running. Case 110 cancels the three target timers, and
     * cases 999 and 97979797 cancel paogramTimer.
     */
    private Timer targetKcalTimer;
    private Timer targetTimeTimer;
    private Timer targetDistanceTimer;
    private Timer paogramTimer;
    private boolean showDialog = true;
    private int checkSecRegFlag = 0;
    /**
     * -1 until a 989898 message first shows the floating view, and 1 after that.
     */
    private int FloatViewByPressBtn = -1;
    private boolean isFloatingViewShow = false;
    private boolean isFloatingBtnShow = false;

    /**
     * Built with the no-argument Handler constructor, this handler is bound to the Looper of the
     * thread that creates it, and every case runs on that thread. The timer and floating-window
     * fields are changed from here.
     */
    private final class IvviCoreManagerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // There is no default branch, so any other msg.what value is dropped without action.
            switch (msg.what) {
                case -1234:
                    IvviCoreUtils.showDialog(-1234, 0, mContext);
                    // Setting sys.powerctl to "reboot,<reason>" asks init to restart the device,
                    // so the dialog shown just before gets little or no time on screen, and
                    // nothing placed after this line can be relied on to run.
                    SystemProperties.set("sys.powerctl", "reboot,time come!");
                    break;
                case -5:
                    IvviCoreUtils.sendErrNo(-5, mContext);
                    break;
                case -4:
                    IvviCoreUtils.sendErrNo(-4, mContext);
                    break;
                case -3:
                    IvviCoreUtils.sendErrNo(-3, mContext);
                    break;
                case -2:
                    IvviCoreUtils.sendErrNo(-2, mContext);
                    break;
                case -1:
                    IvviCoreUtils.sendErrNo(-1, mContext);
                    break;
                case 0:
                    IvviCoreUtils.sendErrNo(0, mContext);
                    break;
                case 1:
                    IvviCoreUtils.sendErrNo(1, mContext);
                    break;
                case 2:
                    // Home is pressed before the error number is sent.
                    sendKeyEvent(KeyEvent.KEYCODE_HOME, false); // 返回主页
                    IvviCoreUtils.sendErrNo(2, mContext);
                    break;
                case 4:
                    IvviCoreUtils.sendErrNo(4, mContext);
                    break;
                case 8:
                    IvviCoreUtils.sendErrNo(8, mContext);
                    break;
                case 16:
                    IvviCoreUtils.sendErrNo(16, mContext);
                    break;
                case 110:
                    // Cancels only the timer that arg1 selects: 3 is the kcal timer, 4 the
                    // distance timer and 6 the time timer. Any other arg1, or a timer that is
                    // already null, cancels nothing here.
                    if (msg.arg1 == 3 && null != targetKcalTimer) {
                        // Setting the field to null after cancel() keeps the null checks meaning
                        // "not running" and lets a new Timer be created later.
                        targetKcalTimer.cancel();
                        targetKcalTimer = null;
                    } else if (msg.arg1 == 4 && null != targetDistanceTimer) {
                        targetDistanceTimer.cancel();
                        targetDistanceTimer = null;
                    } else if (msg.arg1 == 6 && null != targetTimeTimer) {
                        targetTimeTimer.cancel();
                        targetTimeTimer = null;
                    }
                    // The error number is sent before ivviStop(), so it goes out even if the stop
                    // call throws.
                    IvviCoreUtils.sendErrNo(110, mContext);
                    try {
                        ivviStop();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } finally {
                        // This else-if chain clears at most one remaining timer, checking kcal,
                        // then distance, then time. For example, with arg1 = 3 and both the
                        // distance and time timers set, only the distance timer is cancelled here.
                        if (null != targetKcalTimer) {
                            targetKcalTimer.cancel();
                            targetKcalTimer = null;
                        } else if (null != targetDistanceTimer) {
                            targetDistanceTimer.cancel();
                            targetDistanceTimer = null;
                        } else if (null != targetTimeTimer) {
                            targetTimeTimer.cancel();
                            targetTimeTimer = null;
                        }
                    }
                    break;
                case 121:
                    IvviCoreUtils.sendErrNo(121, mContext);
                    break;
                case 1111:
                    IvviCoreUtils.sendErrNo(1111, mContext);
                    break;
                case 1122:
                    IvviCoreUtils.sendErrNo(1122, mContext);
                    break;
                case 1133:
                    IvviCoreUtils.sendErrNo(1133, mContext);
                    break;
                case 2222:
                    IvviCoreUtils.sendErrNo(2222, mContext);
                    break;
                case 999:
                    if (null != paogramTimer) {
                        paogramTimer.cancel();
                        paogramTimer = null;
                    }
                    IvviCoreUtils.sendErrNo(999, mContext);
                    try {
                        ivviStop();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }finally {
                        // This runs even when ivviStop() throws and clears paogramTimer if it is
                        // non-null again by then.
                        if (null != paogramTimer) {
                            paogramTimer.cancel();
                            paogramTimer = null;
                        }
                    }
                    break;
                case 4141:
                    IvviCoreUtils.sendErrNo(4141, mContext);
                    break;
                case 4242:
                    IvviCoreUtils.sendErrNo(4242, mContext);
                    break;
                case 4343:
                    IvviCoreUtils.sendErrNo(4343, mContext);
                    break;
                case 4444:
                    IvviCoreUtils.sendErrNo(4444, mContext);
                    break;
                case 4545:
                    IvviCoreUtils.sendErrNo(4545, mContext);
                    break;
                case 5555:
                    IvviCoreUtils.sendErrNo(5555, mContext);
                    break;
                case 6666:
                    IvviCoreUtils.sendErrNo(6666, mContext);
                    break;
                case 7777:
                    IvviCoreUtils.sendErrNo(7777, mContext);
                    break;
                case 8888:
                    IvviCoreUtils.sendErrNo(8888, mContext);
                    break;
                case 888:
                    IvviCoreUtils.sendErrNo(888, mContext);
                    break;
                case 9999:
                    IvviCoreUtils.sendErrNo(9999, mContext);
                    break;
                case 101010:
                    IvviCoreUtils.sendErrNo(101010, mContext);
                    break;
                case 339010:
                    IvviCoreUtils.sendErrNo(339010, mContext);
                    break;
                case 464646:
                    IvviCoreUtils.sendErrNo(464646, mContext);
                    break;
                case 999999:
                    // Only this case and -1234 pass msg.arg1 or 0 to showDialog instead of sending
                    // an error number.
                    IvviCoreUtils.showDialog(999999, msg.arg1, mContext);
                    break;
                // Labels 33902 to 33909 send a different number than the label, inserting a 0
                // after "3390". For example, 33905 sends 339005.
                case 33902:
                    IvviCoreUtils.sendErrNo(339002, mContext);
                    break;
                case 33903:
                    IvviCoreUtils.sendErrNo(339003, mContext);
                    break;
                case 33904:
                    IvviCoreUtils.sendErrNo(339004, mContext);
                    break;
                case 33905:
                    IvviCoreUtils.sendErrNo(339005, mContext);
                    break;
                case 33906:
                    IvviCoreUtils.sendErrNo(339006, mContext);
                    break;
                case 33907:
                    IvviCoreUtils.sendErrNo(339007, mContext);
                    break;
                case 33908:
                    IvviCoreUtils.sendErrNo(339008, mContext);
                    break;
                case 33909:
                    IvviCoreUtils.sendErrNo(339009, mContext);
                    break;
                case 44344:
                    IvviCoreUtils.sendErrNo(44344, mContext);
                    break;

                case 474747:
                    IvviCoreUtils.sendErrNo(474747, mContext);
                    break;
                case 91159:
                    IvviCoreUtils.sendErrNo(91159, mContext);
                    break;
                case 91160:
                    IvviCoreUtils.sendErrNo(91160, mContext);
                    break;
                case 91161:
                    IvviCoreUtils.sendErrNo(91161, mContext);
                    break;
                case 91162:
                    IvviCoreUtils.sendErrNo(91162, mContext);
                    break;
                case 91163:
                    IvviCoreUtils.sendErrNo(91163, mContext);
                    break;
                case 91164:
                    IvviCoreUtils.sendErrNo(91164, mContext);
                    break;
                case 91165:
                    IvviCoreUtils.sendErrNo(91165, mContext);
                    break;
                case 91166:
                    IvviCoreUtils.sendErrNo(91166, mContext);
                    break;
                case 91167:
                    IvviCoreUtils.sendErrNo(91167, mContext);
                    break;
                case 91168:
                    IvviCoreUtils.sendErrNo(91168, mContext);
                    break;
                case 91169:
                    IvviCoreUtils.sendErrNo(91169, mContext);
                    break;
                case 91170:
                    IvviCoreUtils.sendErrNo(91170, mContext);
                    break;
                case 91171:
                    IvviCoreUtils.sendErrNo(91171, mContext);
                    break;
                case 91172:
                    IvviCoreUtils.sendErrNo(91172, mContext);
                    break;
                case 91173:
                    IvviCoreUtils.sendErrNo(91173, mContext);
                    break;
                case 91174:
                    IvviCoreUtils.sendErrNo(91174, mContext);
                    break;
                case 91175:
                    IvviCoreUtils.sendErrNo(91175, mContext);
                    break;
                case 91176:
                    IvviCoreUtils.sendErrNo(91176, mContext);
                    break;
                case 91177:
                    IvviCoreUtils.sendErrNo(91177, mContext);
                    break;
                case 91178:
                    IvviCoreUtils.sendErrNo(91178, mContext);
                    break;
                case 91179:
                    IvviCoreUtils.sendErrNo(91179, mContext);
                    break;
                case 91180:
                    IvviCoreUtils.sendErrNo(91180, mContext);
                    break;
                case 91181:
                    IvviCoreUtils.sendErrNo(91181, mContext);
                    break;
                case 91182:
                    IvviCoreUtils.sendErrNo(91182, mContext);
                    break;
                case 91183:
                    IvviCoreUtils.sendErrNo(91183, mContext);
                    break;
                case 91184:
                    IvviCoreUtils.sendErrNo(91184, mContext);
                    break;
                case 91185:
                    IvviCoreUtils.sendErrNo(91185, mContext);
                    break;
                case 91186:
                    IvviCoreUtils.sendErrNo(91186, mContext);
                    break;
                case 91187:
                    IvviCoreUtils.sendErrNo(91187, mContext);
                    break;
                case 91188:
                    IvviCoreUtils.sendErrNo(91188, mContext);
                    break;
                case 91189:
                    IvviCoreUtils.sendErrNo(91189, mContext);
                    break;
                case 91190:
                    IvviCoreUtils.sendErrNo(91190, mContext);
                    break;
                case 91191:
                    IvviCoreUtils.sendErrNo(91191, mContext);
                    break;

                case 91192:
                    IvviCoreUtils.sendErrNo(91192, mContext);
                    break;
                case 97979797:
                    sendKeyEvent(KeyEvent.KEYCODE_HOME, false); // 返回主页
                    // Unlike case 999, the stop and timer cleanup run first here, and the error
                    // number is sent last.
                    try {
                        ivviStop();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }finally {
                        if (null != paogramTimer) {
                            paogramTimer.cancel();
                            paogramTimer = null;
                        }
                    }
                    IvviCoreUtils.sendErrNo(97979797, mContext);
                    break;
                case 98989800://隐藏悬浮窗
                    dismissFloatingView(mContext);
                    break;
                case 98989811://显示悬浮窗
                    // Skips the call while the view is marked as shown, so a repeated message does
                    // not add a second view.
                    if (!isFloatingViewShow)
                        showFloatingView(mContext);
                    break;
                case 98989899:
                    IvviCoreUtils.sendErrNo(98989899, mContext);
                    break;
                case 979797:
                    // Removes both the view and the button, unlike 98989800, which removes only
                    // the view.
                    dismissFloatingView(mContext);
                    dismissFloatingBtn(mContext);
                    break;
                case 989898:
                    // The view is shown here only while FloatViewByPressBtn is still -1. Setting
                    // it to 1 stops later 989898 messages from showing it again, even after it has
                    // been dismissed.
                    if (!isFloatingViewShow && FloatViewByPressBtn == -1) {
                        showFloatingView(mContext);
                        FloatViewByPressBtn = 1;
                    }

                    // The button is checked separately from the view, so it can be shown even when
                    // the view branch above is skipped.
                    if (!isFloatingBtnShow) {
                        showFloatingButton(mContext);
                    }
                    break;
                case 5050505:
                    checkJiaYou(50);
                    break;
                case 5959595:
                    jiayouIng();
                    break;
                case 97979700:
                    IvviCoreUtils.sendErrNo(97979700, mContext);
                    // checkSecRegFlag returns to 0 after either 97979700 or 97979711 is reported.
                    checkSecRegFlag = 0;
                    break;
                case 97979711:
                    IvviCoreUtils.sendErrNo(97979711, mContext);
                    checkSecRegFlag = 0;
                    break;
                case 696969:
                    // msg.obj is forwarded as is to the sendErrNo overload that takes an extra
                    // argument.
                    IvviCoreUtils.sendErrNo(696969, msg.obj, mContext);
                    break;
            }
        }
    }

}
