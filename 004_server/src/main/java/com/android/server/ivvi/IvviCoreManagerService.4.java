package com.android.server.ivvi;

import android.os.IIvviCoreManager;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Slog;
import android.view.KeyEvent;
import com.android.server.Watchdog;

/**
 * Binder entry point that turns treadmill key values into handler messages or into direct speed,
 * slope and fan changes. It also implements Watchdog.Monitor.
 */
public final class IvviCoreManagerService extends IIvviCoreManager.Stub implements Watchdog.Monitor {
    private boolean stopPauseFlag = false;//true表示stop  false表示pause
    /**
     * Set to -6 together with the stop flag and to -20 together with the pause flag. Key 59 posts
     * the same message as a stop without touching either field.
     */
    private int stopPauseCount = 0;

    private final IvviCoreManagerHandler mHandler;

    private int currTargetSlope = 0;
    private int max_slope = 0;//跑步机的最大坡度
    private int min_slope = 0;//最小坡度
    private int currRunningState;//获取当前的运动状态
    private double[] runResultArr = null;
    private float currentSpeed;
    private int currentSlope;
    private int currentHeartRate;
    /**
     * Starts at 2, the first state of the two- and three-level fan cycles of key 46. The one-level
     * mode toggles between 0 and 1 instead.
     */
    private int currFanState = 2;//当前风扇模式

    /**
     * Speed typed on the keypad. Digit keys overwrite it and the 0 key appends only onto 0 or 1,
     * so after any key it stays within 0..10.
     */
    private long inputSpeed = 0L;//keydigit number
    private FloatingView mFloatingView;


    /**
     * Dispatches one key value. Unknown values fall to default and do nothing. Every message is
     * posted with uptime 0, so MessageQueue puts it at the head, ahead of anything already
     * pending. Marking it asynchronous keeps it from being held back by a sync barrier.
     */
    public void sendKeyValMsg(int keyVal) {
        // Value 0 is not logged and matches no case.
        if (keyVal != 0) {
            Slog.d("IvviCoreManagerService", "--------ivvi keyVal is " + keyVal);
        }
        switch (keyVal) {
            case 1:
                if (isRunningState()) {
                    // The flag and count are written before the message is posted, so the handler
                    // sees the new values when it runs.
                    stopPauseFlag = true;
                    stopPauseCount = -6;

                    Message msg = mHandler.obtainMessage(1122);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg, 0);
                } else if (isPauseState()) {
                    stopPauseFlag = false;
                    stopPauseCount = -20;

                    Message msg = mHandler.obtainMessage(1133);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg, 0);
                } else {
                    stopPauseFlag = false;
                    stopPauseCount = -20;

                    Message msg = mHandler.obtainMessage(1111);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg, 0);
                }
                break;
            // Unlike keys 1 and 3, this key sets the stop flag and count even when the treadmill
            // is neither running nor paused. In that state it posts nothing.
            case 2:
                stopPauseFlag = true;
                stopPauseCount = -6;
                if (isRunningState()) {
                    Message msg = mHandler.obtainMessage(1122);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg, 0);
                } else if (isPauseState()) {
                    Message msg = mHandler.obtainMessage(2222);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg, 0);
                }
                break;

            // Same as key 1, except that while running it posts 2222 rather than 1122.
            case 3:
                if (isRunningState()) {
                    stopPauseFlag = true;
                    stopPauseCount = -6;

                    Message msg = mHandler.obtainMessage(2222);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg, 0);
                } else if (isPauseState()) {
                    stopPauseFlag = false;
                    stopPauseCount = -20;

                    Message msg = mHandler.obtainMessage(1133);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg, 0);
                } else {
                    stopPauseFlag = false;
                    stopPauseCount = -20;

                    Message msg = mHandler.obtainMessage(1111);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg, 0);
                }
                break;
            // speed up
            case 4:
            case 97:
                if (isRunningState()) {
                    // The handler path is taken only when isTreadMillRun() holds and
                    // persist.sys.relldrun is not "1". Otherwise the change goes to the floating
                    // view or to the direct call.
                    if (isTreadMillRun()&&!"1".equals(SystemProperties.get("persist.sys.relldrun","0"))) {
                        Message msg = mHandler.obtainMessage(4444);
                        msg.setAsynchronous(true);
                        mHandler.sendMessageAtTime(msg, 0);
                    } else {
                        // The floating view is used only while it is attached to a window. A null
                        // or detached view falls through to the direct call.
                        if(mFloatingView!=null&&mFloatingView.isAttachedToWindow()){
                            mFloatingView.speedUpOrDown(true);
                        }else{
                            try {
                                ivviSpeedUp();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
                break;

            // speed down
            case 5:
            case 98:
                if (isRunningState()) {
                    if (isTreadMillRun()&&!"1".equals(SystemProperties.get("persist.sys.relldrun","0"))) {
                        Message msg = mHandler.obtainMessage(5555);
                        msg.setAsynchronous(true);
                        mHandler.sendMessageAtTime(msg, 0);
                    } else {
                        if(mFloatingView!=null&&mFloatingView.isAttachedToWindow()){
                            mFloatingView.speedUpOrDown(false);
                        }else{
                            try {
                                ivviSpeedDown();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;

            // slope up
            case 6:
                if (isRunningState()) {
                    // This returns from the whole method, not just the switch. With the target
                    // slope outside min/max, neither the message nor the direct change happens.
                    if (!IvviCoreUtils.isValidSlope(currTargetSlope, max_slope, min_slope))
                        return;
                    if (isTreadMillRun()&&!"1".equals(SystemProperties.get("persist.sys.relldrun","0"))) {
                        Message msg = mHandler.obtainMessage(6666);
                        msg.setAsynchronous(true);
                        mHandler.sendMessageAtTime(msg, 0);
                    } else {
                        if(mFloatingView!=null&&mFloatingView.isAttachedToWindow()){
                            mFloatingView.slopeUpOrDown(true);
                        }else{
                            try {
                                ivviSlopeUp();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            // slope down
            case 7:
                if (isRunningState()) {
                    if (!IvviCoreUtils.isValidSlope(currTargetSlope, max_slope, min_slope))
                        return;
                    if (isTreadMillRun()&&!"1".equals(SystemProperties.get("persist.sys.relldrun","0"))) {
                        Message msg = mHandler.obtainMessage(7777);
                        msg.setAsynchronous(true);
                        mHandler.sendMessageAtTime(msg, 0);
                    } else {

                        if(mFloatingView!=null&&mFloatingView.isAttachedToWindow()){
                            mFloatingView.slopeUpOrDown(false);
                        }else{
                            try {
                                ivviSlopeDown();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case 8:
                Message msg5 = mHandler.obtainMessage(8888);
                msg5.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg5, 0);
                break;
            case 9:
                Message msg6 = mHandler.obtainMessage(9999);
                msg6.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg6, 0);
                break;
            case 10:
                Message msg7 = mHandler.obtainMessage(101010);
                msg7.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg7, 0);
                break;
            case 11:
                Message msg3911 = mHandler.obtainMessage(33906);
                msg3911.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg3911, 0);
                break;
            case 12:
                Message msg3912 = mHandler.obtainMessage(33907);
                msg3912.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg3912, 0);
                break;
            case 13:
                Message msg3913 = mHandler.obtainMessage(33908);
                msg3913.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg3913, 0);
                break;
            case 14:
                Message msg3914 = mHandler.obtainMessage(33909);
                msg3914.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg3914, 0);
                break;
            // Keys 15, 20, 25 and 52 sit among the fixed-speed keys but post a handler message
            // instead of calling setSpeed.
            case 15:
                Message msg3915 = mHandler.obtainMessage(33902);
                msg3915.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg3915, 0);
                break;
            case 16:
                setSpeed(6);
                break;
            case 17:
                setSpeed(7);
                break;
            case 18:
                setSpeed(8);
                break;
            case 19:
                setSpeed(9);
                break;
            case 20:
                Message msg3920 = mHandler.obtainMessage(33903);
                msg3920.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg3920, 0);
                break;
            case 21:
                setSpeed(11);
                break;
            case 22:
                setSpeed(12);
                break;
            case 23:
                setSpeed(13);
                break;
            case 24:
                setSpeed(14);
                break;
            case 25:
                Message msg3925 = mHandler.obtainMessage(33904);
                msg3925.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg3925, 0);
                break;
            case 26:
                setSlope(1);
                break;
            case 27:
                setSlope(2);
                break;
            case 28:
                // SystemProperties.get returns "" for an unset key, so without persist.sys.sub the
                // plain slope is used. When multiply is "1" and sub is "2", this key sets slope 5.
                // A non-numeric sub makes Integer.valueOf throw NumberFormatException out of this
                // method.
                if ("1".equals(SystemProperties.get("persist.sys.multiply")) && !"".equals(SystemProperties.get("persist.sys.sub"))) {
                    setSlope(3 + (Integer.valueOf(SystemProperties.get("persist.sys.sub")).intValue()));
                } else {
                    setSlope(3);
                }
                break;
            case 29:
                setSlope(4);
                break;
            case 30:
                setSlope(5);
                break;
            case 31:
                if ("1".equals(SystemProperties.get("persist.sys.multiply")) && !"".equals(SystemProperties.get("persist.sys.sub"))) {
                    setSlope(6 + (Integer.valueOf(SystemProperties.get("persist.sys.sub")).intValue()));
                } else {
                    setSlope(6);
                }
                break;
            case 32:
                setSlope(7);
                break;
            case 33:
                setSlope(8);
                break;
            case 34:
                if ("1".equals(SystemProperties.get("persist.sys.multiply")) && !"".equals(SystemProperties.get("persist.sys.sub"))) {
                    setSlope(9 + (Integer.valueOf(SystemProperties.get("persist.sys.sub")).intValue()));
                } else {
                    setSlope(9);
                }
                break;
            case 35:
                setSlope(10);
                break;
            case 36:
                setSlope(11);
                break;
            case 37:
                if ("1".equals(SystemProperties.get("persist.sys.multiply")) && !"".equals(SystemProperties.get("persist.sys.sub"))) {
                    setSlope(12 + (Integer.valueOf(SystemProperties.get("persist.sys.sub")).intValue()));
                } else {
                    setSlope(12);
                }
                break;
            case 38:
                setSlope(13);
                break;
            case 39:
                setSlope(14);
                break;
            case 40:
                setSlope(15);
                break;
            case 41:
                Message msg10 = mHandler.obtainMessage(4141);
                msg10.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg10, 0);
                break;
            case 42:
                Message msg11 = mHandler.obtainMessage(4242);
                msg11.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg11, 0);
                break;
            case 43:
                Message msg12 = mHandler.obtainMessage(4343);
                msg12.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg12, 0);
                break;
            case 44:
                Message msg13 = mHandler.obtainMessage(44344);
                msg13.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg13, 0);
                break;
            case 45:
                Message msg14 = mHandler.obtainMessage(4545);
                msg14.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg14, 0);
                break;
            // cycles the fan state according to the configured number of fan levels
            case 46:
                // Unset persist.sys.fanlevel counts as "1": the state toggles 0/1 directly,
                // without changeFanState. Level "2" cycles 2→3→5→2 and level "3" cycles 2→3→4→5→2.
                // A state that is not in the active cycle, such as 0 under level 2, stays
                // unchanged.
                if ("1".equals(SystemProperties.get("persist.sys.fanlevel", "1"))) {
                    if (currFanState == 0) {
                        currFanState = 1;
                    } else {
                        currFanState = 0;
                    }
                } else if ("2".equals(SystemProperties.get("persist.sys.fanlevel", "1"))) {
                    if (currFanState == 2) {
                        changeFanState(3);
                    } else if (currFanState == 3) {
                        changeFanState(5);
                    } else if (currFanState == 5) {
                        changeFanState(2);
                    }
                } else if ("3".equals(SystemProperties.get("persist.sys.fanlevel", "1"))) {
                    if (currFanState == 2) {
                        changeFanState(3);
                    } else if (currFanState == 3) {
                        changeFanState(4);
                    } else if (currFanState == 4) {
                        changeFanState(5);
                    } else if (currFanState == 5){
                        changeFanState(2);
                    }
                }
                // Posted on every press, even when the fan state did not change.
                Message msg = mHandler.obtainMessage(464646);
                msg.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg, 0);
                break;
            case 47:
                Message msg_fan_mode = mHandler.obtainMessage(474747);
                msg_fan_mode.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg_fan_mode, 0);
                break;
            case 48:
                setSpeed(16);
                break;
            case 49:
                setSpeed(17);
                break;
            case 50:
                setSpeed(18);
                break;
            case 51:
                setSpeed(19);
                break;
            case 52:
                Message msg3952 = mHandler.obtainMessage(33905);
                msg3952.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg3952, 0);
                break;
            case 53:
                setSlope(0);
                break;
            case 54:
                setSlope(16);
                break;
            case 55:
                setSlope(17);
                break;
            case 56:
                setSlope(18);
                break;
            case 57:
                setSlope(19);
                break;
            case 58:
                setSlope(20);
                break;
            case 59:
                // Same message as stop-while-running, but the running state is not checked and
                // stopPauseFlag and stopPauseCount are left as they are.
                Message dhzMsg = mHandler.obtainMessage(1122);
                dhzMsg.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMsg, 0);
                break;
            // removes the last entered digit
            case 60:
                // A delete key event goes out as well as the handler message.
                sendKeyEvent(KeyEvent.KEYCODE_DEL, false);

                Message dhzMsg0 = mHandler.obtainMessage(91160);
                dhzMsg0.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMsg0, 0);

                // Drops the last digit: 10 becomes 1 and 7 becomes 0.
                inputSpeed = inputSpeed / 10;
                break;
            // applies the entered speed when it lies between 1 and 10
            case 61:
                Message dhzMsg1 = mHandler.obtainMessage(91161);
                dhzMsg1.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMsg1, 0);

                // Only 1..10 is applied. Either way the entry is cleared, so the next digit starts
                // a new number.
                if (inputSpeed >= 1 && inputSpeed <= 10) {
                    Log.e("dhzboard", "inputSpeed is " + inputSpeed);
                    setSpeed(inputSpeed);
                    inputSpeed = 0;
                    Log.e("dhzboard", "inputSpeed is " + inputSpeed);
                } else {
                    inputSpeed = 0;
                }

                break;

            case 62:
                try {
                    // Appends a zero only onto 0 or 1, giving 0 or 10. From any other value the
                    // entry resets to 0, so 10 is the only two-digit value that can be reached.
                    if (inputSpeed <= 1) {
                        inputSpeed = inputSpeed * 10 + 0;
                        Log.e("dhzboard", "inputSpeed is " + inputSpeed);
                    } else {
                        inputSpeed = 0;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message dhzNOMsg0 = mHandler.obtainMessage(91162);
                dhzNOMsg0.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzNOMsg0, 0);

                break;

            case 63:
                Message dhzNOMsg1 = mHandler.obtainMessage(91163);
                dhzNOMsg1.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzNOMsg1, 0);

                try {
                    // Digit keys replace the entry rather than append, so pressing 1 then 5 leaves
                    // 5.
                    inputSpeed = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 64:
                Message dhzNOMsg2 = mHandler.obtainMessage(91164);
                dhzNOMsg2.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzNOMsg2, 0);

                try {
                    inputSpeed = 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 65:
                Message dhzNOMsg3 = mHandler.obtainMessage(91165);
                dhzNOMsg3.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzNOMsg3, 0);

                try {
                    inputSpeed = 3;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 66:
                try {
                    inputSpeed = 4;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message dhzNOMsg4 = mHandler.obtainMessage(91166);
                dhzNOMsg4.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzNOMsg4, 0);

                break;
            case 67:
                try {
                    inputSpeed = 5;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message dhzNOMsg5 = mHandler.obtainMessage(91167);
                dhzNOMsg5.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzNOMsg5, 0);

                break;
            case 68:
                try {
                    inputSpeed = 6;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message dhzNOMsg6 = mHandler.obtainMessage(91168);
                dhzNOMsg6.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzNOMsg6, 0);

                break;
            case 69:
                try {
                    inputSpeed = 7;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message dhzNOMsg7 = mHandler.obtainMessage(91169);
                dhzNOMsg7.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzNOMsg7, 0);

                break;
            case 70:
                try {
                    inputSpeed = 8;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message dhzNOMsg8 = mHandler.obtainMessage(91170);
                dhzNOMsg8.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzNOMsg8, 0);
                break;
            case 71:
                try {
                    inputSpeed = 9;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message dhzNOMsg9 = mHandler.obtainMessage(91171);
                dhzNOMsg9.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzNOMsg9, 0);

                break;
            case 72:
                Message dhzMODMsg1 = mHandler.obtainMessage(91172);
                dhzMODMsg1.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg1, 0);
                break;
            case 73:
                Message dhzMODMsg2 = mHandler.obtainMessage(91173);
                dhzMODMsg2.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg2, 0);
                break;
            case 74:
                Message dhzMODMsg3 = mHandler.obtainMessage(91174);
                dhzMODMsg3.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg3, 0);
                break;
            case 75:
                Message dhzMODMsg4 = mHandler.obtainMessage(91175);
                dhzMODMsg4.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg4, 0);
                break;
            case 76:
                Message dhzMODMsg5 = mHandler.obtainMessage(91176);
                dhzMODMsg5.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg5, 0);
                break;
            case 77:
                Message dhzMODMsg6 = mHandler.obtainMessage(91177);
                dhzMODMsg6.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg6, 0);
                break;
            case 78:
                Message dhzMODMsg7 = mHandler.obtainMessage(91178);
                dhzMODMsg7.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg7, 0);
                break;
            case 79:
                Message dhzMODMsg8 = mHandler.obtainMessage(91179);
                dhzMODMsg8.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg8, 0);
                break;
            case 80:
                Message dhzMODMsg9 = mHandler.obtainMessage(91180);
                dhzMODMsg9.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg9, 0);
                break;

            case 81:
                Message dhzMODMsg10 = mHandler.obtainMessage(91181);
                dhzMODMsg10.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg10, 0);
                break;
            case 82:
                Message dhzMODMsg11 = mHandler.obtainMessage(91182);
                dhzMODMsg11.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg11, 0);
                break;
            case 83:
                Message dhzMODMsg12 = mHandler.obtainMessage(91183);
                dhzMODMsg12.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzMODMsg12, 0);
                break;
            case 84:
                // Keys 84-86 set the fan state directly, whatever persist.sys.fanlevel says.
                changeFanState(3);
                Message msg1 = mHandler.obtainMessage(464646);
                msg1.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg1, 0);
                break;
            case 85:
                changeFanState(4);
                Message msg2 = mHandler.obtainMessage(464646);
                msg2.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg2, 0);
                break;
            case 86:
                changeFanState(5);
                Message msg3 = mHandler.obtainMessage(464646);
                msg3.setAsynchronous(true);
                mHandler.sendMessageAtTime(msg3, 0);
                break;
            case 87:
                Message dhzup = mHandler.obtainMessage(91187);
                dhzup.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzup, 0);
                break;
            case 88:
                Message dhzdown = mHandler.obtainMessage(91188);
                dhzdown.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzdown, 0);
                break;
            case 89:
                Message dhzleft = mHandler.obtainMessage(91189);
                dhzleft.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzleft, 0);
                break;
            case 90:
                Message dhzright = mHandler.obtainMessage(91190);
                dhzright.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzright, 0);
                break;
            case 91:
                Message dhzdisplay = mHandler.obtainMessage(91191);
                dhzdisplay.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzdisplay, 0);
                break;
            case 92:
                Message dhzbt = mHandler.obtainMessage(91192);
                dhzbt.setAsynchronous(true);
                mHandler.sendMessageAtTime(dhzbt, 0);
                break;
            // when stopped, forwards a message; when running, resets the run statistics
            case 96:
                // Acts only in states 0 and 1. In state 0 it posts the same message as key 9. In
                // state 1 it resets the run figures in place, and other states do nothing.
                if (currRunningState == 0) {
                    Message msg666 = mHandler.obtainMessage(9999);
                    msg666.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg666, 0);
                } else if (currRunningState == 1) {
                    // With a null array nothing is reset. A non-null array must hold at least 27
                    // entries, or index 26 throws ArrayIndexOutOfBoundsException.
                    if (null != runResultArr) {
                        runResultArr[17] = 0;
                        runResultArr[6] = 0;
                        runResultArr[7] = 0;

                        runResultArr[3] = 0;
                        runResultArr[4] = 0;
                        runResultArr[5] = 0;

                        // These entries are seeded with the live speed, slope and heart rate
                        // rather than zero, so they restart from the current readings.
                        runResultArr[1] = currentSpeed;
                        runResultArr[2] = currentSpeed;
                        runResultArr[8] = currentSlope;
                        runResultArr[18] = 0;

                        runResultArr[9] = currentSlope;
                        runResultArr[19] = 0;
                        runResultArr[26] = 0;

                        runResultArr[13] = currentHeartRate;
                        runResultArr[11] = currentHeartRate;
                    }
                }
                break;
            default:
                break;
        }
    }

}
