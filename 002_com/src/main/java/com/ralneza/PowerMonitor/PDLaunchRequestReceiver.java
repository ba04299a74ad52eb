/*
 * Handles a launch broadcast by marking the launch in the shared preference file, stopping
 * LogService if an instance is reported, and pausing one second. It then makes sure
 * files/LoggingControl.xml exists, preferring a non-empty temp copy and falling back to the system
 * logging path. Next it loads the logging list if none is loaded. LogService is started again only
 * when the "PowerLog" item state is nonzero; otherwise the service stays stopped.
 */
package com.ralneza.PowerMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralneza.Utils.ItemloggingManager;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.io.File;

public class PDLaunchRequestReceiver extends BroadcastReceiver {

    private final String  LOG_TAG = "PowerLog";
	@Override
	public void onReceive(Context context, Intent intent) {
        Log.i(LOG_TAG, "PDLaunchRequestReceiver received!!");
        SharedPreferences spref =
                context.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = spref.edit();
        editor.putBoolean("is_cmcc_pm_launched", true);
        editor.commit();

        Intent serviceIntent = new Intent(context, LogService.class);

        // Stops the service only when LogService reports a live instance.
        if(LogService.getStatusLogServiceInstance() != null){
            context.stopService(serviceIntent);
        }
        try {
            // Pauses one second between the stop and the file work and restart below; this blocks
            // the thread running onReceive.
            Thread.sleep(1000);
        }catch (Exception e){
            e.printStackTrace();
        }
        File fileXml = new File(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml");
        File tmpFileXml = new File(PwlConst.PATHNAME.APP_DIR + "temp/LoggingControl.xml");
        // A missing or zero-length file counts as absent. Existing files are deleted before the
        // copy.
        if(!fileXml.exists() || fileXml.length() == 0){
            PwlUtils.deletePwlFiles(false);
            if(tmpFileXml.exists() && tmpFileXml.length() != 0){
                PwlUtils.copyFileFromSystem("LoggingControl.xml", PwlConst.PATHNAME.APP_DIR + "temp/",
                        PwlConst.PATHNAME.APP_DIR + "files/");
            }else {
                PwlUtils.copyFileFromSystem("LoggingControl.xml", PwlConst.PATHNAME.LOGGING_XML_PATH,
                        PwlConst.PATHNAME.APP_DIR + "files/");
            }
        }
        ItemloggingManager itemLog = ItemloggingManager.getInstance();
        // The list is loaded only when empty, so later broadcasts reuse it. A failed load returns
        // with the service still stopped.
        if(itemLog.GetLoggingItemSize() == 0){
            if(!itemLog.InitLoggingList(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml")){
                Log.d(LOG_TAG, "Logging list is not exist!");
                return;
            }
        }
        // LOG_TAG doubles as the item key looked up in the logging list.
        int isPowerLog = itemLog.GetLoggingItemState(LOG_TAG);
        if(isPowerLog == 0){
            if(PwlConst.DEBUG.DBG)
                Log.d(LOG_TAG, "PDLaunchRequestReceiver isPowerLog == 0, returned!!");
            return;
        }else{
            context.startService(serviceIntent);
            SharedPreferences.Editor spEditor = spref.edit();
            // SERVICE_LOCKED is cleared only on this path, after the start request.
            spEditor.putBoolean("SERVICE_LOCKED", false);
            spEditor.commit();
        }
    }
}
