/*
 * Reports how many clients are connected to the device's Wi-Fi hotspot. The constructor checks
 * once whether WifiManager has a getWifiApNumClients method. If it does, getWifiApClients calls
 * that method by reflection on every request. Otherwise a broadcast receiver follows hotspot state
 * changes, and while the hotspot is enabled a WifiTetherSoftApManager callback keeps
 * mWifiApNumClients up to date for getWifiApClients to return. In that fallback mode, release must
 * be called to drop the receiver and the callback.
 */
package com.ralneza.PowerMonitor.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.lang.reflect.Method;

public class WifiSoftAp {

    private static final String TAG = "WifiSoftAp";
    private boolean DBG = PwlConst.DEBUG.DBG;

    /**
     * Last known client count. In callback mode it is reset to 0 whenever the callback is
     * unregistered.
     */
    private int mWifiApNumClients;
    /**
     * Fixed in the constructor, it selects the reflective or the callback path for the whole life
     * of the object.
     */
    private boolean mEnableWifiApNumClientsFunction;
    private WifiTetherSoftApManager mWifiTetherSoftApManager = null;
    private WifiManager mWifiManager;
    private Context mContext;
    /**
     * Non-null only while the receiver is registered.
     */
    private WifiApStateReceiver mWifiApStateReceiver = null;


    public WifiSoftAp(Context aContext) {
        this.mContext = aContext;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        //check is support getWifiApNumClients
        mEnableWifiApNumClientsFunction = PwlUtils.hasMethod(mWifiManager.getClass(),"getWifiApNumClients");
        Log.i(TAG,"mEnableWifiApNumClientsFunction=" + mEnableWifiApNumClientsFunction);

        // In callback mode the receiver is registered first. If the hotspot is already enabled,
        // the callback is registered at once, so counting starts without waiting for the next
        // state broadcast.
        if(!mEnableWifiApNumClientsFunction){
            registerWifiApStateReceiver();
            if (DBG) {Log.i(TAG, "mWifiManager.getWifiApState() = " + getWifiApStateByName()); }

            if(mWifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED){
                registerWifiApCallback();
            }
        }
    }

    /**
     * Convenience overload that names the current live hotspot state, for logging.
     */
    private String getWifiApStateByName(){
        return getWifiApStateByName(mWifiManager.getWifiApState());
    }

    /***
     * 取得 wifi ap 目前狀態
     * @param aCurrentState 原本存在 mWifiManager.getWifiApState();
     * @return wifi ap 目前狀態名稱
     */
    private String getWifiApStateByName(int aCurrentState) {
        String lWifiApState;
        switch (aCurrentState) {
            case WifiManager.WIFI_AP_STATE_DISABLING:
                lWifiApState = "disabling";
                break;
            case WifiManager.WIFI_AP_STATE_DISABLED:
                lWifiApState = "disabled";
                break;
            case WifiManager.WIFI_AP_STATE_ENABLING:
                lWifiApState = "enabling";
                break;
            case WifiManager.WIFI_AP_STATE_ENABLED:
                lWifiApState = "enabled";
                break;
            case WifiManager.WIFI_AP_STATE_FAILED:
                lWifiApState = "failed";
                break;
            // Unknown state codes map to a placeholder name, which only appears in logs.
            default:
                lWifiApState = "[invalid state]";
                break;
        }
        return lWifiApState;
    }

    /**
     * Each call builds a new manager with its own anonymous callback, so a state seen by an
     * earlier registration never carries over.
     */
    private void initWifiTetherSoftApManager(){

        mWifiTetherSoftApManager = new WifiTetherSoftApManager(mWifiManager,
                new WifiTetherSoftApManager.WifiTetherSoftApCallback() {

                    private int mSoftApState;

                    @Override
                    public void onStateChanged(int state, int failureReason) {
                        mSoftApState = state;
                    }

                    @Override
                    public void onNumClientsChanged(int numClients) {
                        // Client counts are accepted only after the callback has reported the
                        // enabled state, so counts reported while enabling or disabling are
                        // ignored.
                        if (mSoftApState == WifiManager.WIFI_AP_STATE_ENABLED) {
                            mWifiApNumClients = numClients;
                        }
                    }
                });

    }


    /**
     * Unregisters any previous callback first, so at most one manager is live. As a side effect
     * this resets the count to 0. Exceptions are printed and swallowed.
     */
    private void registerWifiApCallback(){
        try {
            unRegisterWifiApCallback();

            initWifiTetherSoftApManager();

            if(mWifiTetherSoftApManager != null) {
                mWifiTetherSoftApManager.registerSoftApCallback();
                if (DBG) {Log.i(TAG, "registerWifiApCallback");}
            }

        }  catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void registerWifiApStateReceiver(){

        try {
            // Removes any earlier receiver first, so repeated calls never leave two receivers
            // registered.
            unRegisterWifiApStateReceiver();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.WIFI_AP_STATE_CHANGED_ACTION);
            mWifiApStateReceiver = new WifiApStateReceiver();
            mContext.registerReceiver(mWifiApStateReceiver, intentFilter);
            if (DBG) {Log.i(TAG, "registerWifiApStateReceiver");}

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void unRegisterWifiApCallback(){
        try {
            if (mWifiTetherSoftApManager != null) {
                mWifiTetherSoftApManager.unRegisterSoftApCallback();
                mWifiTetherSoftApManager = null;
                // Zeroing here makes getWifiApClients report 0 once the hotspot has been turned
                // off.
                mWifiApNumClients = 0;
                if (DBG) {Log.i(TAG, "unRegisterWifiApCallback");}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unRegisterWifiApStateReceiver(){
        try {
            if (mWifiApStateReceiver != null) {
                mContext.unregisterReceiver(mWifiApStateReceiver);
                mWifiApStateReceiver = null;
                if (DBG) {Log.i(TAG, "unRegisterWifiApStateReceiver");}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * In reflective mode the count is read fresh, and the local WifiManager shadows the field. If
     * the call fails, the previous cached value is returned. In callback mode the value last set
     * by the callback is returned, or 0.
     */
    public int getWifiApClients(){
        if(mEnableWifiApNumClientsFunction) {
            WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            try {
                Method method = mWifiManager.getClass().getDeclaredMethod("getWifiApNumClients");
                // A null result would throw on unboxing and be caught below, leaving the old
                // count.
                mWifiApNumClients = (Integer) method.invoke(mWifiManager);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }

        if (DBG) {Log.i(TAG, "mWifiApNumClients = " + mWifiApNumClients);}
        return mWifiApNumClients;
    }

    public void release(){
        // Only the fallback mode registers anything. The receiver is removed before the callback,
        // so a late broadcast cannot register the callback again after it has been dropped.
        if(!mEnableWifiApNumClientsFunction){
            unRegisterWifiApStateReceiver();
            unRegisterWifiApCallback();
        }
    }


    /**
     * Inner, non-static class, so it can reach the outer manager and the registration methods.
     */
    public class WifiApStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (DBG) {Log.i(TAG, "intent = " + intent.getAction());}

            if (intent.getAction().equals(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)) {
                // Falls back to disabled when the extra is missing. This value is only logged.
                int currentState = intent.getIntExtra(WifiManager.EXTRA_WIFI_AP_STATE, WifiManager.WIFI_AP_STATE_DISABLED);
                if (DBG) {Log.i(TAG, "wifi ap getWifiApStateByName(currentState) = " + getWifiApStateByName(currentState));}
                // The decision uses the live state from WifiManager rather than the intent extra.
                // Enabling, disabling and failed states leave the callback as it is.
                if (mWifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED) {
                    registerWifiApCallback();
                }else if (mWifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_DISABLED){
                    unRegisterWifiApCallback();
                }
            }

        }
    }

}
