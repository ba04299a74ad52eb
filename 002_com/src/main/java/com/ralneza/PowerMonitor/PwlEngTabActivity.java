/*
 * Hosts a two-tab screen (settings and info) and an action-bar switch that starts or stops
 * LogService. Turning the switch on makes sure a non-empty LoggingControl.xml sits in the files
 * directory, loads it into the ItemloggingManager singleton, sets the "PowerLog" item to 1, writes
 * SERVICE_LOCKED as false, then starts the service and the float view check. Turning it off sets
 * the item to 0, writes SERVICE_LOCKED as true and stops the service. Each resume sets the switch
 * to match whether a LogService instance exists. The listener is detached during these
 * programmatic changes so they do not trigger a start or stop.
 */
package com.ralneza.PowerMonitor;

import android.app.ActionBar;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralneza.Utils.ItemloggingManager;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.io.File;

public class PwlEngTabActivity extends TabActivity {
    private static final String TAG = "PwlEngTabActivity";
    private TabHost tabHost;

    /**
     * Created lazily by either onCreate or SetPowerLogEnable, whichever runs first, and shared by
     * both.
     */
    private SharedPreferences mPreference = null;
    private static final String SERVICE_LOCKED = "SERVICE_LOCKED";

    /**
     * Stores the given value under SERVICE_LOCKED; commit writes synchronously. StartLogService
     * passes false and StopLogService passes true.
     */
    private void SetPowerLogEnable(boolean enable){
        Log.d(TAG, "SetPowerLogEnable : " + enable);
        if(mPreference == null)
            mPreference = getSharedPreferences("POWER_LOG_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreference.edit();
        mEditor.putBoolean(SERVICE_LOCKED, enable);
        mEditor.commit();
    }

    private void StartLogService() {
        // A live instance means the service is already running, so a repeated check does not start
        // it twice or rewrite its state.
        if (LogService.getStatusLogServiceInstance() != null) {
            return;
        }

        try {
            Log.d(TAG, "StartLogService - Going to call service");

            File newLoggingFile = new File(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml");
            File curLoggingFile = new File(PwlConst.PATHNAME.APP_DIR + "temp/LoggingControl.xml");
            // Restore the logging config from the temp copy, else from the system default
            if(!newLoggingFile.exists() || newLoggingFile.length() == 0){
                // Reached when the files copy is missing or has zero length. The temp copy is used
                // only when it exists and is non-empty; otherwise the config comes from
                // LOGGING_XML_PATH.
                PwlUtils.deletePwlFiles(false);
                if(curLoggingFile.exists() && curLoggingFile.length() != 0)
                    PwlUtils.copyFileFromSystem("LoggingControl.xml", PwlConst.PATHNAME.APP_DIR + "temp/", PwlConst.PATHNAME.APP_DIR + "files/");
                else
                    PwlUtils.copyFileFromSystem("LoggingControl.xml", PwlConst.PATHNAME.LOGGING_XML_PATH, PwlConst.PATHNAME.APP_DIR + "files/");
            }

            ItemloggingManager mManager = ItemloggingManager.getInstance();
            // The list is loaded only when empty, so an already loaded list is kept. If loading
            // fails, the switch is turned back off and the service is not started.
            if(0 == mManager.GetLoggingItemSize()){
                if(!mManager.InitLoggingList(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml")){
                    Log.d(TAG, "Logging list is not exist!");
                    resetSwitchOff();
                    return;
                }
            }
            // The item state and the preference are written before startService.
            mManager.SetLoggingItemState("PowerLog",1);
            SetPowerLogEnable(false);
            startService(new Intent(PwlEngTabActivity.this, LogService.class));
            Log.d(TAG, "StartLogService - Service called successfully");
            // Runs only after startService returned without throwing.
            PwlUtils.checkFloatViewService(PwlEngTabActivity.this);
        }
        catch (Exception e)
        {
            // Any exception in the steps above turns the switch back off, so the switch never
            // shows on for a service that failed to start.
            Log.d(TAG, "FAILED to call service");
            e.printStackTrace();
            resetSwitchOff();
        }
    }

    /**
     * Detaching the listener first keeps setChecked(false) from firing onCheckedChanged and
     * calling StopLogService. The listener is attached again afterwards.
     */
    private void resetSwitchOff() {
        toggleSwitchListener(false);
        if (mPowerMonitorSwitch != null)
            mPowerMonitorSwitch.setChecked(false);
        toggleSwitchListener(true);
    }

    /**
     * The float view is stopped even when no service instance exists. Unlike the start path, a
     * failure here leaves the switch as it is.
     */
    public void StopLogService() {
        PwlUtils.stopFloatViewService(PwlEngTabActivity.this);
        if (LogService.getStatusLogServiceInstance() == null) {
            return;
        }

        try {
            Log.d(TAG, "StopLogService - Going to stop service");

            ItemloggingManager mManager = ItemloggingManager.getInstance();
            if(0 == mManager.GetLoggingItemSize()){
                if(!mManager.InitLoggingList(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml")){
                    Log.d(TAG, "Logging list is not exist!");
                    return;
                }
            }
            mManager.SetLoggingItemState("PowerLog",0);
            SetPowerLogEnable(true);
            stopService(new Intent(PwlEngTabActivity.this, LogService.class));
            Log.d(TAG, "StopLogService - Service called successfully");
        }

        catch (Exception e)
        {
            Log.d(TAG, "FAILED to call service");
            e.printStackTrace();
        }
    }

    /**
     * Builds a tab from the custom indicator layout. labelId serves both as the tab tag and as its
     * visible title, and cls is launched as the tab content.
     */
    private void addTab(String labelId, int drawableId, Class<?> cls) {  
        TabHost tabHost = getTabHost();

        Intent intent = new Intent(this, cls);

        TabHost.TabSpec spec = tabHost.newTabSpec(labelId);

        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);

        TextView title = (TextView) tabIndicator.findViewById(R.id.title);

        title.setText(labelId);

        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);

        icon.setImageResource(drawableId);

        spec.setIndicator(tabIndicator);
        spec.setContent(intent);
        tabHost.addTab(spec);
    }

    /**
     * On check, it passes the switch's state as read after StartLogService. If the start failed,
     * resetSwitchOff has already unchecked the switch without a nested callback, so the settings
     * checkbox is disabled.
     */
    public final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(buttonView == mPowerMonitorSwitch){
                if(isChecked){
                    StartLogService();
                    PwlEngTabSettings.setCheckBoxEnable(PwlEngTabActivity.this, mPowerMonitorSwitch.isChecked());
                } else {
                    StopLogService();
                    PwlEngTabSettings.setCheckBoxEnable(PwlEngTabActivity.this, false);
                }
            }
        }
    };

    /**
     * Created in onCreate and placed into the action bar on every onResume.
     */
    public Switch mPowerMonitorSwitch;

    /**
     * true attaches mOnCheckedChangeListener and false removes it. Nothing happens while the
     * switch is null.
     */
    private void toggleSwitchListener(boolean isAdd){
        if(mPowerMonitorSwitch != null){
            if(isAdd)
                mPowerMonitorSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
            else
                mPowerMonitorSwitch.setOnCheckedChangeListener(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pwl_eng_tab_main);

        tabHost = getTabHost();

        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);

        addTab("SETTINGS", R.drawable.tab_setting_icon,
                PwlEngTabSettings.class);
        addTab("INFO", R.drawable.tab_info_icon,
                PwlEngTabInfo.class);

        // Selects the first added tab, SETTINGS.
        tabHost.getTabWidget().setCurrentTab(0);

        mPowerMonitorSwitch = new Switch(this);
        mPowerMonitorSwitch.setPadding(0, 0, 16, 0);
        mPowerMonitorSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
        if(mPreference == null)
            mPreference = getSharedPreferences("POWER_LOG_PREFERENCE", MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the logging list if it is empty; a failed load is ignored here.
        ItemloggingManager mManager = ItemloggingManager.getInstance();
        if(0 == mManager.GetLoggingItemSize()){
            mManager.InitLoggingList(PwlConst.PATHNAME.APP_DIR + "files/LoggingControl.xml");
        }
        // Sets the switch as the action bar's custom view, right-aligned and vertically centred.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(mPowerMonitorSwitch, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        // With the listener detached, the switch and the settings checkbox follow whether a
        // LogService instance exists, without starting or stopping anything.
        toggleSwitchListener(false);
        if(LogService.getStatusLogServiceInstance() == null) {
            Log.d(TAG, "set switch false");
            mPowerMonitorSwitch.setChecked(false);
            PwlEngTabSettings.setCheckBoxEnable(this, false);
        } else {
            Log.d(TAG, "set switch true");
            mPowerMonitorSwitch.setChecked(true);
            PwlEngTabSettings.setCheckBoxEnable(this, true);
        }
        toggleSwitchListener(true);
    }
}
