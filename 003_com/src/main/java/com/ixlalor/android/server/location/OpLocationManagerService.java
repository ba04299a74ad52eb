/*
 * Location-service hooks. initInstance stores the Context, creates an EmergencyCallAction and
 * initializes OpLabSettings. listenEmergencyCallStatus then registers a call-state listener, but
 * only if feature 95 is supported. During a call to an emergency number, the listener saves the
 * Wi-Fi and location settings, turns on whichever was off, and turns those back off when the call
 * leaves RINGING/OFFHOOK. initInstance must run first, because the helper's constructor reads
 * system services from mContext.
 */
package com.ixlalor.android.server.location;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.OpFeatures;

public class OpLocationManagerService implements IOpLocationManagerService {
    private static final String TAG = "OpLocMngrSrv";
    // context
    private Context mContext;
    // emergency call
    private EmergencyCallAction mEmerCallAction;

    @Override
    public void initInstance(Context context) {
        // Assigned before EmergencyCallAction is built, because that constructor calls
        // mContext.getSystemService.
        mContext = context;
        mEmerCallAction = new EmergencyCallAction();
        OpLabSettings.init();
    }

    public boolean isDisableMOLR() {
        return OpLabSettings.isDisableMOLR();
    }

    // debug
    public boolean getLogLevelStatusUpdates() {
        // True only when persist.sys.assert.panic is "true" and persist.vendor.oem.gps.debug is
        // "1". The unset defaults "false" and "0" make it return false.
        if (SystemProperties.get("persist.sys.assert.panic", "false").equals("true")) {
            if (SystemProperties.get("persist.vendor.oem.gps.debug", "0").equals("1")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    // emergency call
    @Override
    public void listenEmergencyCallStatus() {
        mEmerCallAction.startListenEmergencyCall();
    }

    class EmergencyCallAction{
        private boolean mEmwifiStatus = false;
        private WifiManager mWifiManager;
        private TelephonyManager mTelephonyManager;
        private LocationManager mLocationManager;
        private EmergencyCallStateListener mEmergencyStateListener;
        /**
         * The WIFI_ON value saved at call start. It is -1 when the setting is absent, and then
         * neither turnOnWifi nor restoreWifi does anything.
         */
        private int mWifiStatus;

        /**
         * Location state saved at call start. false makes turnOnLocation enable location and
         * restoreLocation disable it again.
         */
        private boolean mGpsStatus = false;
        private static final String PRO_LOC_SWITCH = "persist.sys.gps.lab_disable_loc_on";
        private boolean mDisLocOn = false;

        public EmergencyCallAction(){
            mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
            mTelephonyManager = (TelephonyManager)mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            mLocationManager = (LocationManager)mContext
                    .getSystemService(Context.LOCATION_SERVICE);
            mEmergencyStateListener = new EmergencyCallStateListener();
            // Read only once, here. A later change to the property takes effect only when a new
            // EmergencyCallAction is built, which happens in initInstance.
            mDisLocOn = SystemProperties.getBoolean(PRO_LOC_SWITCH, false);
        }

        class EmergencyCallStateListener extends PhoneStateListener {

            @Override
            public void onCallStateChanged(int state, String number) {
                Log.d(TAG, "emergency call, state:" + state);
                // While set, every call-state event is ignored, so nothing is saved, turned on or
                // restored.
                if (mDisLocOn) {
                    Log.d(TAG, "disable turning on location when 911");
                    return;
                }

                if (PhoneNumberUtils.isEmergencyNumber(number)) {
                    Log.d(TAG, "it is emergency call");
                    // mEmwifiStatus marks that state was changed. While it is set, RINGING or
                    // OFFHOOK events do not save again, and only other events restore.
                    // Events with other numbers never restore.
                    if (!(state == TelephonyManager.CALL_STATE_RINGING ||
                            state == TelephonyManager.CALL_STATE_OFFHOOK)) {
                        if (mEmwifiStatus) {
                            restoreWifi();
                            restoreLocation();
                            mEmwifiStatus = false;
                            Log.d(TAG, "emergency call end, restore state done");
                        }
                    } else if (!mEmwifiStatus) {
                        // Saving must come before the turn-on calls. Both the turn-on and restore
                        // methods decide from the saved values, and saving afterwards would record
                        // the already-enabled state, so nothing would ever be restored.
                        saveCurrWifiStatus();
                        saveCurrLocationStatus();
                        turnOnWifi();
                        turnOnLocation();
                        mEmwifiStatus = true;
                        Log.d(TAG, "emergency call start, modify state done");
                    }
                }
            }
        }

        public void startListenEmergencyCall(){
            // Without feature 95 the listener is never registered, so emergency calls leave Wi-Fi
            // and location untouched.
            if (OpFeatures.isSupport(new int[]{95})){
                mTelephonyManager.listen(mEmergencyStateListener,
                        PhoneStateListener.LISTEN_CALL_STATE);
            } else{
                Log.e(TAG, "OP_FEATURE_OPERATOR_GPS_E911 is not set");
            }
        }

        //wifi
        private void saveCurrWifiStatus(){
            Log.d(TAG, "save current wifi status");
            mWifiStatus = Settings.Global.getInt(mContext.getContentResolver(),
                    Settings.Global.WIFI_ON, -1);
        }

        // 0 in WIFI_ON means wifi was off before the call
        private void turnOnWifi(){
            if (mWifiStatus == 0) {
                Log.d(TAG, "turn on wifi");
                mWifiManager.setWifiEnabled(true);
            }
        }

        private void restoreWifi(){
            // Turns Wi-Fi off only if it was 0 at call start, so a user who already had Wi-Fi on
            // keeps it on after the call.
            if (mWifiStatus == 0) {
                Log.d(TAG, "restore wifi");
                mWifiManager.setWifiEnabled(false);
            }
        }

        //gps
        private void saveCurrLocationStatus(){
            Log.d(TAG, "save current gps status");
            mGpsStatus = mLocationManager.isLocationEnabled();
        }

        private void turnOnLocation(){
            if (!mGpsStatus) {
                Log.d(TAG, "turn on gps");
                // Applies to the user handle of this process, and only when location was off at
                // save time.
                mLocationManager.setLocationEnabledForUser(true, android.os.Process.myUserHandle());
            }
        }

        private void restoreLocation(){
            // Disables location only if it was off when saved, so location the user had enabled
            // before the call stays on.
            if (!mGpsStatus) {
                Log.d(TAG, "restore gps");
                mLocationManager.setLocationEnabledForUser(false, android.os.Process.myUserHandle());
            }
        }

    }
}
