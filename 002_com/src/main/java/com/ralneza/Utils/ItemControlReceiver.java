/*
 * Receives broadcasts that control which power-logging items are recorded and whether the logging
 * service runs. A control intent carries string extras keyed by item name. onReceive parses each
 * one to an integer with parseItemValue and stores it through the item manager field. For some
 * items it then sends a per-item notification, and after all keys it sends one general change
 * broadcast. Other actions report the stored item states back in a broadcast, react to a charger
 * connecting or disconnecting, start LogService on battery-data requests and pass a log-clear
 * request on to DailyCollector. LogService.getStatusLogServiceInstance() returning null is treated
 * throughout as the service not running.
 */
package com.ralneza.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.ralneza.PowerMonitor.DailyCollector;
import com.ralneza.PowerMonitor.LogService;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own beyond the item manager reference; settings live in the
 * LoggingControl.xml list the manager loads and in shared preferences.
 */
public class ItemControlReceiver extends BroadcastReceiver {

    private final static String LOG_TAG = "ItemControlReceiver";
    /**
     * Taken from ItemloggingManager.getInstance() when each receiver object is built. Every
     * SetLoggingItemState and SetStringLoggingItemState call below goes through it, and its
     * boolean result decides whether a per-item notification is sent.
     */
    ItemloggingManager itemManager = ItemloggingManager.getInstance();

    /**
     * Reads a boolean from the named private preferences file and returns false when the key is
     * absent, so an unset SERVICE_LOCKED flag counts as unlocked in logServiceStart and
     * logServiceStop.
     */
    public boolean getBoolSharedPreference(Context context,String pref_name, String key) {
        SharedPreferences sp = context.getSharedPreferences(pref_name, context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * Integer counterpart of getBoolSharedPreference; it returns 0 when the key is absent.
     */
    public int getIntSharedPreference(
            Context context, String pref_name, String key) {
        SharedPreferences sp = context.getSharedPreferences(pref_name, context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    /**
     * Converts a string extra to an int for the item handlers below. A null value or non-numeric
     * text makes Integer.valueOf throw NumberFormatException, which is logged and turned into -1.
     * Example: "1" gives 1 and "abc" gives -1, but a literal "-1" also gives -1, so callers cannot
     * tell it from a parse failure and reject both.
     */
    private int parseItemValue(Bundle extras, String key) {
        try {
            return Integer.valueOf(extras.getString(key));
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG, "onReceive(), value error : " + key);
            return -1;
        }
    }

    /**
     * Starts LogService only when no instance is reported and SERVICE_LOCKED is not set. If the
     * service already runs nothing happens, so repeated calls do not start it a second time.
     * Called from the PWRCHARGINGRECNOTIFY branch of onReceive.
     */
    public void logServiceStart(Context context){
        Intent intent = new Intent(context, LogService.class);
        //SwitchOnOff is on and service is off
        if (LogService.getStatusLogServiceInstance() == null) {
            if(PwlConst.DEBUG.DBG)
            Log.d(LOG_TAG,"logServiceStart");
            if (!getBoolSharedPreference(context,
                    "POWER_LOG_PREFERENCE",
                    "SERVICE_LOCKED")) {
                context.startService(intent);
            }
        }
    }

    /**
     * Mirror of logServiceStart: it calls stopService only when an instance is reported and
     * SERVICE_LOCKED is false, so a set lock leaves a running service running.
     */
    public void logServiceStop(Context context){
        Intent intent = new Intent(context, LogService.class);
        //SwitchOnOff is off and service is on
        if (LogService.getStatusLogServiceInstance() != null) {
            if(PwlConst.DEBUG.DBG)
            Log.d(LOG_TAG,"logServiceStop");
            if (!getBoolSharedPreference(context,
                    "POWER_LOG_PREFERENCE",
                    "SERVICE_LOCKED")) {
                context.stopService(intent);
            }
        }
    }
    /**
     * The body is empty; the only setup is the itemManager field initializer, which runs before
     * it.
     */
    public ItemControlReceiver(){
    }
    /**
     * Compares the action string against each case in turn, so one broadcast runs at most one
     * branch. Actions not listed match nothing and do nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(LOG_TAG,"intent.getAction(): "+ intent.getAction());
        // Registration retry action: runs PwlUtils.Register again for this context.
        if(intent.getAction().equals("com.fihtdc.C2DMProxy.intent.RETRY")){
            PwlUtils.Register(context);
        } else if(intent.getAction().equals("com.fihtdc.C2DMProxy.intent.REGISTRATION")){
            // Registration result action: the whole extras bundle, which may be null, is handed to
            // PwlUtils.Registration.
            Bundle extras = intent.getExtras();
            PwlUtils.Registration(context, extras);
        } else if(intent.getAction().equals("com.fihtdc.C2DMProxy.intent.POWER_LOG.LOGCONTROL")||intent.getAction().equals("com.fihtdc.action.DMC.NewValueSet")){
            // Logging-control action, accepted under either of two action strings. Keys are
            // checked in the fixed order below, not in bundle order, and every handler returns
            // from onReceive on an invalid value. Items earlier in this sequence are then already
            // saved, while later keys, the general change broadcast and the final status logs are
            // skipped.
            Bundle extras = intent.getExtras();
            String szVal = "";
            // bRet is overwritten by each handled key, so the failure check at the end reflects
            // only the last key processed; it stays false when no key is recognised.
            boolean bRet = false;
            Log.i(LOG_TAG,"Before:Logging size is "+itemManager.GetLoggingItemSize());
            if(PwlConst.DEBUG.DBG)
                PwlUtils.dumpIntent("ItemControlReceiver", intent);

            // A null bundle skips all item handling and leaves bRet false, so the save-failure
            // error below is still logged.
            if (extras != null) {
                // PowerLog is parsed inline rather than with parseItemValue. An empty string is
                // rejected explicitly, and catching Exception also covers a null value, whose
                // equals call throws before any parsing.
                if (extras.containsKey("PowerLog")) {
                    int ivalue = -1;
                    try {
                        szVal = extras.getString("PowerLog");
                        if (szVal.equals("")) {
                            Log.e(LOG_TAG,"onReceive(), szVal value error : " + szVal );
                            return;
                        }
                        ivalue = Integer.valueOf(szVal);
                    }
                    catch (Exception e) {
                        Log.e(LOG_TAG, "onReceive(), ivalue error : " + szVal);
                        return;
                    }

                    Log.i(LOG_TAG,"onReceive(), ivalue:" + ivalue);

                    // -1 is the invalid marker here too. Any value other than 1, such as 0 or 2,
                    // takes the stop branch.
                    if (ivalue == -1) {
                        return;
                    } else if (ivalue == 1) {
                        // Turning logging on reloads the item list from LoggingControl.xml before
                        // starting LogService, so the service starts with the stored items. If
                        // loading fails, onReceive returns without starting the service or
                        // recording PowerLog. This only happens when no instance is reported, so a
                        // running service is neither restarted nor reloaded.
                        if (LogService.getStatusLogServiceInstance() == null) {
                            bRet = itemManager.InitLoggingList(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml");
                            if(!bRet){
                                return ;
                            }
                            Intent it_start = new Intent(context, LogService.class);
                            context.startService(it_start);
                        }
                    } else {
                        // Turning logging off asks a running service to stop through the stopPwl
                        // broadcast instead of stopService; nothing is sent when no instance is
                        // reported.
                        if (LogService.getStatusLogServiceInstance() != null) {
                            Intent i = new Intent("fihtdc.intent.action.stopPwl");
                            context.sendBroadcast(i);
                        }
                    }

                    // The PowerLog value is stored whichever service branch ran, unless the list
                    // load above failed and returned.
                    bRet = itemManager.SetLoggingItemState("PowerLog", ivalue);

                }
                // NetData is stored here first and handled again near the end of this block, where
                // a successful store also sends NETDATANOTIFY.
                if (extras.containsKey("NetData")) {
                    int netvalue = parseItemValue(extras, "NetData");
                    if (netvalue == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("NetData", netvalue);
                }
                if (extras.containsKey("BatteryUsage")) {
                    int value = parseItemValue(extras, "BatteryUsage");
                    if (value == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("BatteryUsage", value);
                }
                // Items such as CPUtemp get their own notify broadcast carrying the new value
                // under "Onoff", sent only when the manager reports a successful store. Items
                // without one rely on the general LOGGINGITEMCHANGED broadcast sent at the end.
                if (extras.containsKey("CPUtemp")) {
                    int value = parseItemValue(extras, "CPUtemp");
                    if (value == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("CPUtemp", value);
                    if(bRet){
                        /* notify service that logging item changed*/
                        Intent i = new Intent("fihtdc.intent.action.powerlog.CPUTEMPNOTIFY");
                        Bundle bundle = new Bundle();
                        bundle.putInt("Onoff", value);
                        i.putExtras(bundle);
                        context.sendBroadcast(i);
                    }
                }
                if (extras.containsKey("Current")) {
                    int value = parseItemValue(extras, "Current");
                    if (value == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("Current", value);
                    if(bRet){
                        /* notify service that logging item changed*/
                        Intent i = new Intent("fihtdc.intent.action.powerlog.CURRENTNOTIFY");
                        Bundle bundle = new Bundle();
                        bundle.putInt("Onoff", value);
                        i.putExtras(bundle);
                        context.sendBroadcast(i);
                    }
                }
                if (extras.containsKey("BigCurrent")) {
                    int value = parseItemValue(extras, "BigCurrent");
                    if (value == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("BigCurrent", value);
                    if(bRet){
                        /* notify service that logging item changed*/
                        Intent i = new Intent("fihtdc.intent.action.powerlog.BIGCURRENTNOTIFY");
                        Bundle bundle = new Bundle();
                        bundle.putInt("Onoff", value);
                        i.putExtras(bundle);
                        context.sendBroadcast(i);
                    }
                }
                if (extras.containsKey("ScreenState")) {
                    int value = parseItemValue(extras, "ScreenState");
                    if (value == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("ScreenState", value);
                }
                if (extras.containsKey("SignalStrength")) {
                    int value = parseItemValue(extras, "SignalStrength");
                    if (value == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("SignalStrength", value);
                    if(bRet){
                        /* notify service that logging item changed*/
                        Intent i = new Intent("fihtdc.intent.action.powerlog.SIGNALSTRENGTHNOTIFY");
                        Bundle bundle = new Bundle();
                        bundle.putInt("Onoff", value);
                        i.putExtras(bundle);
                        context.sendBroadcast(i);
                    }
                }
                if (extras.containsKey("Brightness")) {
                    int value = parseItemValue(extras, "Brightness");
                    if (value == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("Brightness", value);
                    if(bRet){
                        /* notify service that logging item changed*/
                        Intent i = new Intent("fihtdc.intent.action.powerlog.BRIGHTNESSNOTIFY");
                        Bundle bundle = new Bundle();
                        bundle.putInt("Onoff", value);
                        i.putExtras(bundle);
                        context.sendBroadcast(i);
                    }
                }
                if (extras.containsKey("BrightnessNP")) {
                    int value = parseItemValue(extras, "BrightnessNP");
                    if (value == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("BrightnessNP", value);  
                    if(bRet){
                        /* notify service that logging item changed*/
                        Intent i = new Intent("fihtdc.intent.action.powerlog.BRIGHTNESSNPNOTIFY");
                        Bundle bundle = new Bundle();
                        bundle.putInt("Onoff", value);
                        i.putExtras(bundle);
                        context.sendBroadcast(i);
                    }
                }
                // Batterytemp and the battery and state keys after it are stored without a
                // per-item broadcast.
                if (extras.containsKey("Batterytemp")) {
                    int ivalue = parseItemValue(extras, "Batterytemp");
                    if (ivalue == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("Batterytemp", ivalue);
                }
                if (extras.containsKey("BatteryLife")) {
                    int value = parseItemValue(extras, "BatteryLife");
                    if (value == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("BatteryLife", value);
                }
                if (extras.containsKey("BatteryCurrent")) {
                    int value = parseItemValue(extras, "BatteryCurrent");
                    if (value == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("BatteryCurrent", value);
                }
                if (extras.containsKey("BatteryHealth")) {
                    int value = parseItemValue(extras, "BatteryHealth");
                    if (value == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("BatteryHealth", value);
                }
                if (extras.containsKey("Plugged")) {
                    int value = parseItemValue(extras, "Plugged");
                    if (value == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("Plugged", value);
                }
                if (extras.containsKey("Voltage")) {
                    int value = parseItemValue(extras, "Voltage");
                    if (value == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("Voltage", value);
                }
                if (extras.containsKey("Charging")) {
                    int value = parseItemValue(extras, "Charging");
                    if (value == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("Charging", value);
                }
                if (extras.containsKey("CPUFreqUsage")) {
                    int value = parseItemValue(extras, "CPUFreqUsage");
                    if (value == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("CPUFreqUsage", value);
                    if(bRet){
                        /* notify service that logging item changed*/
                        Intent i = new Intent("fihtdc.intent.action.powerlog.CPUFREQUSAGENOTIFY");
                        Bundle bundle = new Bundle();
                        bundle.putInt("Onoff", value);
                        i.putExtras(bundle);
                        context.sendBroadcast(i);
                    }
                }
                // WIFI STATE
                if (extras.containsKey("WifiState")) {
                    int ivalue = parseItemValue(extras, "WifiState");
                    if (ivalue == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("WifiState", ivalue);
                }
                if (extras.containsKey("GPSState")) {
                    int ivalue = parseItemValue(extras, "GPSState");
                    if (ivalue == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("GPSState", ivalue);
                }
                if (extras.containsKey("BTState")) {
                    int ivalue = parseItemValue(extras, "BTState");
                    if (ivalue == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("BTState", ivalue);
                }
                if (extras.containsKey("NFCState")) {
                    int ivalue = parseItemValue(extras, "NFCState");
                    if (ivalue == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("NFCState", ivalue);
                }
                if (extras.containsKey("VoiceCallState")) {
                    int ivalue = parseItemValue(extras, "VoiceCallState");
                    if (ivalue == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("VoiceCallState", ivalue);
                }

                if (extras.containsKey("SoftApState")) {
                    int ivalue = parseItemValue(extras, "SoftApState");
                    if (ivalue == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("SoftApState", ivalue);
                }

                if (extras.containsKey("BTTethering")) {
                    int ivalue = parseItemValue(extras, "BTTethering");
                    if (ivalue == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("BTTethering", ivalue);
                }

                if (extras.containsKey("TopAP")) {
                    int ivalue = parseItemValue(extras, "TopAP");
                    if (ivalue == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("TopAP", ivalue);
                }

                // The brand item holds text rather than a number, so it goes through
                // SetStringLoggingItemState and only a null value is rejected; an empty string is
                // accepted.
                if (extras.containsKey(PwlConst.LOGGINGITEMS.BRAND)) {
                    String szString = extras.getString(PwlConst.LOGGINGITEMS.BRAND);
                    if(szString==null){
                        return;
                    }
                    bRet = itemManager.SetStringLoggingItemState(PwlConst.LOGGINGITEMS.BRAND, szString);
                }

                if (extras.containsKey("SystemLogging")) {
                    int ivalue = parseItemValue(extras, "SystemLogging");
                    if (ivalue == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("SystemLogging", ivalue);
                    if(bRet){
                        /* notify service that logging item changed*/
                        Intent i = new Intent("fihtdc.intent.action.powerlog.SYSTEMLOGGINGNOTIFY");
                        Bundle bundle = new Bundle();
                        bundle.putInt("Onoff", ivalue);
                        i.putExtras(bundle);
                        context.sendBroadcast(i);
                    }
                }

                if (extras.containsKey("PwrRTCal")) {
                    int ivalue = parseItemValue(extras, "PwrRTCal");
                    if (ivalue == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("PwrRTCal", ivalue);
                    if(bRet){
                        /* notify service that logging item changed*/
                        Intent i = new Intent("fihtdc.intent.action.powerlog.POWERCALCULATORNOTIFY");
                        Bundle bundle = new Bundle();
                        bundle.putInt("Onoff", ivalue);
                        i.putExtras(bundle);
                        context.sendBroadcast(i);
                    }
                }

                // PWRCHARGINGRECNOTIFY is also one of the actions this onReceive handles, where
                // the Onoff value starts or stops LogService through logServiceStart or
                // logServiceStop.
                if (extras.containsKey("PwrChargingRec")) {
                    int ivalue = parseItemValue(extras, "PwrChargingRec");
                    if (ivalue == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("PwrChargingRec", ivalue);
                    if(bRet){
                        /* notify service that logging item changed*/
                        Intent i = new Intent("fihtdc.intent.action.powerlog.PWRCHARGINGRECNOTIFY");
                        Bundle bundle = new Bundle();
                        bundle.putInt("Onoff", ivalue);
                        i.putExtras(bundle);
                        context.sendBroadcast(i);
                    }
                }

                // Stores NetData a second time and, on a successful store, sends NETDATANOTIFY
                // with the value.
                if (extras.containsKey("NetData")) {
                    int value = parseItemValue(extras, "NetData");
                    if (value == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("NetData", value);
                    if(bRet){
                        /* notify service that logging item changed*/
                        Intent i = new Intent("fihtdc.intent.action.powerlog.NETDATANOTIFY");
                        Bundle bundle = new Bundle();
                        bundle.putInt("Onoff", value);
                        i.putExtras(bundle);
                        context.sendBroadcast(i);
                    }
                }

                // Calls DailyCollector.packForUpload with the app version code as a string and -1
                // only when the value is 1. An unparsable value does not return early, nothing is
                // written to the item list, and bRet becomes true for every value, including ones
                // that upload nothing.
                if(extras.containsKey("EmergencyUpload"))
                {
                    if(PwlConst.DEBUG.DBG)
                    Log.d(LOG_TAG,"EMERGENCY_UPLOAD");
                    if(parseItemValue(extras, "EmergencyUpload") == 1)  
                    DailyCollector.packForUpload(
                            context,
                            String.valueOf(PwlUtils.getPMVersionCode(context)),
                            -1);
                    bRet = true; 
                }

                // UploadTime is parsed as an integer to set the collection alarm, but the original
                // string is what gets stored, so the report branch sends the same text back.
                if(extras.containsKey("UploadTime"))
                {
                    if(PwlConst.DEBUG.DBG)
                    Log.d(LOG_TAG,"UPLOAD_TIME");
                    String szval = extras.getString("UploadTime");
                    // Example: "0915" parses to 915; 915 / 100 = 9 and 915 % 100 = 15, so the
                    // alarm is set for 9:15, while "0915" itself is stored.
                    int ivalue = parseItemValue(extras, "UploadTime");
                    if (ivalue == -1) {
                        return;
                    }
                    // value is encoded as HHMM
                    PwlUtils.setCollectAlarm(context, ivalue / 100, ivalue % 100, true, true);
                    bRet = itemManager.SetStringLoggingItemState("UploadTime", szval);
                }

                if (extras.containsKey("CPUInterrupt")) {
                    int ivalue = parseItemValue(extras, "CPUInterrupt");
                    if (ivalue == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("CPUInterrupt", ivalue);
                }

                // Packfreq is only checked to be an integer; the raw string is stored. A
                // successful store also sets the PACKFREQ_SET_BY_SERVER boolean preference through
                // SharedPrefsUtils.
                if(extras.containsKey("Packfreq"))
                {
                    String szString = extras.getString("Packfreq");
                    if(parseItemValue(extras, "Packfreq")==-1){
                        return;
                    }
                    bRet = itemManager.SetStringLoggingItemState("Packfreq", szString);   
                    if (bRet) {
                        SharedPrefsUtils.setBooleanPreference(context, 
                                "PACKFREQ_SET_BY_SERVER", 
                                true);
                    }
                }
                if (extras.containsKey("ReduceInfo")) {
                    int ivalue = parseItemValue(extras, "ReduceInfo");
                    if (ivalue == -1) {
                        return;
                    }
                    bRet = itemManager.SetLoggingItemState("ReduceInfo", ivalue);
                }

                // Sent once after all keys, and only when no handler returned early, so one
                // control intent produces at most one general change broadcast however many keys
                // it carried.
                Intent i = new Intent("fihtdc.intent.action.powerlog.LOGGINGITEMCHANGED");
                context.sendBroadcast(i);
            } else {
                if(PwlConst.DEBUG.DBG)
                Log.d(LOG_TAG, " Nothing matched!! ");
            }

            // Because bRet holds only the last key's result, an earlier failed store followed by a
            // successful one is not reported here.
            if(bRet == false){
                Log.e(LOG_TAG,"log item saved fail ");
            }
            // Paired with the size logged before processing, so the two lines show whether the
            // item count changed.
            Log.e(LOG_TAG,"After:Logging size is "+itemManager.GetLoggingItemSize());
        }else if(intent.getAction().equals("com.fihtdc.action.DMC.Request.ReportValue")){
            // Report request: replies with a ReportValue broadcast holding this package's name and
            // the items read from LoggingControl.xml.
            Intent it = new Intent ("com.fihtdc.action.AP.intent.DMC.ReportValue");
            Bundle bundle = new Bundle();
            bundle.putString("PackageName", context.getPackageName());
            String xml_file = PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml";
            HashMap<String,String> loggingitemMap1 = itemManager.GetLoggingList(xml_file);
            // A null or empty map leaves a reply that carries only PackageName.
            if(loggingitemMap1!=null && !loggingitemMap1.isEmpty())
            {
            for(Map.Entry<String, String> entry : loggingitemMap1.entrySet())
            {
            String szState = entry.getValue();
            // "on" and "off" become "1" and "0", the same integer form the control branch accepts.
            // The brand and UploadTime keep their stored text, and any other value is left out of
            // the reply.
            if(szState.equals("on"))   
            bundle.putString(entry.getKey(),Integer.toString(1));
            else if(szState.equals("off"))
            bundle.putString(entry.getKey(),Integer.toString(0));
            else if(entry.getKey().equals(PwlConst.LOGGINGITEMS.BRAND) || entry.getKey().equals("UploadTime"))  
            bundle.putString(entry.getKey(),szState); 
     
            }
            }
            it.putExtras(bundle);
            context.sendBroadcast(it);
        } else if(intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")){
            // When a charger connects and the PwrChargingRec item is off,
            // PwlUtils.setItemOnCharging is applied to LoggingControl.xml; when it is on, nothing
            // changes here.
            boolean bRecPowerLogOn =PwlUtils.getLoggingItem("PwrChargingRec");
            if(!bRecPowerLogOn){
                PwlUtils.setItemOnCharging(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml");
            }
        } else if(intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")){
            // On disconnect the manager reloads its item list from LoggingControl.xml; a failed
            // load is only logged before returning.
            boolean bret = itemManager.InitLoggingList(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml");
            if(PwlConst.DEBUG.DBG)
            Log.d(LOG_TAG,"ACTION_POWER_DISCONNECTED InitLoggingList");
            if(!bret){
                Log.e(LOG_TAG, "ACTION_POWER_DISCONNECTED Logging list does not exist");
                return ;
            }
        } else if(intent.getAction().equals("fihtdc.intent.action.powerlog.PWRCHARGINGRECNOTIFY")){
            // A missing Onoff extra defaults to -1 and, like 0, stops the service; only 1 starts
            // it.
            int ivalue = intent.getIntExtra("Onoff", -1);
            if(ivalue==1){
                logServiceStart(context);
            }else{
                logServiceStop(context);
            }
        }else if(intent.getAction().equals("com.fihtdc.action.request.Battery.data")){

            // The three battery request actions behave the same: start LogService when no instance
            // is reported and the PowerLog item is on. Unlike logServiceStart, they do not consult
            // SERVICE_LOCKED.
            if ((LogService.getStatusLogServiceInstance() == null) && PwlUtils.getLoggingItem("PowerLog")) {
                Intent it_start = new Intent(context, LogService.class);
                context.startService(it_start);
            }
        }else if(intent.getAction().equals("com.fihtdc.action.request.Battery.fix")){

            if ((LogService.getStatusLogServiceInstance() == null) && PwlUtils.getLoggingItem("PowerLog")) {
                Intent it_start = new Intent(context, LogService.class);
                context.startService(it_start);
            }
        }else if(intent.getAction().equals("com.fihtdc.action.request.Battery.unfix")){

            if ((LogService.getStatusLogServiceInstance() == null) && PwlUtils.getLoggingItem("PowerLog")) {
                Intent it_start = new Intent(context, LogService.class);
                context.startService(it_start);
            }
        }else if(intent.getAction().equals("com.fihtdc.power.pd.log_clear")){
            Log.e("Morgan", "com.fihtdc.power.pd.log_clear");
            // Forwards the clear request as a broadcast aimed at the DailyCollector class, with
            // the COLLECTORNOTIFY action and PD_CLEAR_LOG set to true.
            Intent it = new Intent (context, DailyCollector.class);
            it.setAction("fihtdc.intent.action.powerlog.COLLECTORNOTIFY");
            Bundle bundle = new Bundle ();
            bundle.putBoolean("PD_CLEAR_LOG", true);
            it.putExtras(bundle);
            context.sendBroadcast(it);
        }
    }
}
