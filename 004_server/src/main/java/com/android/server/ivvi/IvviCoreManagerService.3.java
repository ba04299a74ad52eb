package com.android.server.ivvi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.IIvviCoreManager;
import android.os.IvviCoreParam;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Slog;
import android.view.WindowManager;
import com.android.server.Watchdog;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public final class IvviCoreManagerService extends IIvviCoreManager.Stub implements Watchdog.Monitor {
    private int initFlag = -1;
    private float currTargetDrag = 0.0F;
    private float currentDrag = 0.0F;
    private int max_drag = 32;
    private int min_drag = 1;
    private boolean showDialog = true;    //false not to show dialog ;
    private int errCodeWriteFlag = 0;     //write three times;
    private boolean bootComplete = false;
    
    public void parseDCErrCode(int errDCCode) {
        // Negate the code, then keep bits 16 to 23. For example, -0x320000 becomes 0x320000, which
        // gives 50. The result is always 0 to 255.
        errDCCode = (-errDCCode & 0xFF0000) >> 16;   //only need from 17-24
        if (10 == errDCCode) {     //ignore charge complete tag , do not need to record
        } else if (50 == errDCCode) {  
            Message msg = mHandler.obtainMessage(5050505);
            msg.arg1 = errDCCode;
            msg.setAsynchronous(true);
            // An uptime of 0 puts the message at the head of the queue, ahead of messages already
            // waiting.
            mHandler.sendMessageAtTime(msg, 0);
        } else if (0 != errDCCode) {
            // The counter persists across calls, so successive codes go to slots 1, 2 and 3 in
            // turn, whatever the code value.
            errCodeWriteFlag++;
            if (1 == errCodeWriteFlag) {
                writeDcErrCode1(errDCCode);
            } else if (2 == errCodeWriteFlag) {
                writeDcErrCode2(errDCCode);      //if err code has been recode once ,we need recode two times anyway
            } else if (3 == errCodeWriteFlag) {
                writeDcErrCode3(errDCCode);      //if err code has been recode two times ,we need recode three times anyway
                errCodeWriteFlag = 0;          //after writing three times ,we need to clear the write flag
            }
        }
    }
    private int errorJiaYouShowFlag = 0;
    public void checkJiaYou(final int errDCCode) {
        Slog.w("IvviCoreManagerService", "filling errDCCode error errDCCode is " + errDCCode + ",bootComplete is "
                + bootComplete + ",showDialog is " + showDialog + ",errorJiaYouShowFlag is "+errorJiaYouShowFlag);
             // This counts every call, even when the code is not 50.
             errorJiaYouShowFlag++ ;
        if (50 == errDCCode) {
           if (bootComplete) {
                 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                 builder.setTitle(mContext.getResources().getString(
                            com.android.internal.R.string.dialog_tittle_fuelling_error));
                    builder.setMessage("        Error Code:" + errDCCode + ","
                                 + mContext.getResources().getString(
                                 com.android.internal.R.string.dialog_msg_fuelling_error));
                    // The dialog cannot be cancelled, so only the button dismisses it and resets
                    // the counter.
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            mContext.getResources().getString(
                                    com.android.internal.R.string.dialog_btn_fuelling_error),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ivviFillingFuel_native(1);
                                    errorJiaYouShowFlag=0;
                                     Message msg = mHandler.obtainMessage(5959595);
                                     msg.setAsynchronous(true);
                                    mHandler.sendMessageAtTime(msg, 0);
                                }
                            });
                    final Dialog dialog = builder.create();
                    // A system alert window lets the dialog appear from a service context with no
                    // activity.
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    // The dialog is shown once, after at least ten calls. It appears again only
                    // after the filling timer sets showDialog back to true.
                    if (showDialog && errorJiaYouShowFlag>=10) {
                        showDialog = false;
                        dialog.show();
                    }
           }
        }
    }

    public void jiayouIng() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(
                com.android.internal.R.string.dialog_tittle_jiayouing));
       builder.setMessage("        "+mContext.getResources().getString(
                com.android.internal.R.string.dialog_msg_jiayouing));
        builder.setCancelable(false);

        final Dialog fillingDialog = builder.create();
        fillingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        fillingDialog.show();
        
        // after 65 seconds close the dialog and stop
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Re-enable the fuelling error dialog once the 65 second filling period ends.
                showDialog = true; 
                fillingDialog.dismiss();
           
                if(initFlag!=0) {
                     Message msg = mHandler.obtainMessage(-1234);
                     msg.setAsynchronous(true);
                     mHandler.sendMessageAtTime(msg, 0);
                 }       
                try{
                    ivviStop();
                }catch (android.os.RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        }, 65000);
    }
    
    private final Context mContext;
    private IvviCoreParam ivviCoreParam;
    private final IvviCoreManagerHandler mHandler;
    private float currentSpeed;
    private int currentSlope;
    private float currTargetSpeed = 0.0F;
    private int currTargetSlope = 0;
    private float max_speed = 0.0F;
    private float min_speed = 1.0F;
    private int max_slope = 0;
    private int min_slope = 0;

    private final Object mLock = new Object();

    /**
     * ivviCoreParam must be set before this runs. A persist.sys.sub value that is not numeric
     * throws NumberFormatException.
     */
    private void setDefaultValueFromLocal() {
        currTargetSpeed = 1.0F;
        currentSpeed = 1.0F;
        currentDrag = 1.0F;
        currTargetDrag = 1.0F;
        if ("1".equals(SystemProperties.get("persist.sys.multiply")) && !"".equals(SystemProperties.get("persist.sys.sub"))) {
            // Slope is one above the stored value. For example, sub "3" gives slope 4.
            currTargetSlope = 1+Integer.valueOf(SystemProperties.get("persist.sys.sub"));
            currentSlope = 1+Integer.valueOf(SystemProperties.get("persist.sys.sub"));
        }else {
            currTargetSlope = 1;
            currentSlope = 1;
        }
        max_speed = readZuliMax();
        if (readZuliMax() == 0) {
            // A reported maximum of 0 falls back to 32.
            max_speed = 32.0F;
        }
        min_speed = 1.0F;
        // Both branches give the same slope range, 1 to 10.
        if ("1".equals(SystemProperties.get("persist.sys.multiply")) && !"".equals(SystemProperties.get("persist.sys.sub"))) {
            min_slope = 1;
            max_slope = 10;
        } else {
            min_slope = 1;
            max_slope = 10;
        }
        max_drag = readZuliMax();
        if (readZuliMax() == 0) {
            max_drag = 32;
        }
        min_drag = 1;
        max_speed = readZuliMax();
        if (readZuliMax() == 0) {
            max_speed = 32.0F;
        }
        min_speed = 1.0F;
        parseErrCode(ivviCoreParam.getIfErrorCode());
    }
       
    @Override
    public void monitor() {
        // The empty block returns only if mLock can be taken, so Watchdog flags a thread stuck
        // holding it.
        synchronized (mLock) {
        }
    }

    public boolean isRebootTime() {

        Calendar cld = Calendar.getInstance();
        int HH = cld.get(Calendar.HOUR_OF_DAY);
        int mm = cld.get(Calendar.MINUTE);
        int ss = cld.get(Calendar.SECOND);

        // This is true for only one second a day in local time, so a check less often than once a
        // second can miss it.
        if (HH == 3 && mm == 3 && ss == 3) {         //every day at 3:03:03
            return true;
        }
        return false;
    }

}
