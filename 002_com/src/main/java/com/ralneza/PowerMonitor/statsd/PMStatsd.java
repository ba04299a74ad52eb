/*
 * Builds a statsd configuration from sections added by PMConfig, registers it with the system
 * StatsManager under IDManager.CONFIG_ID, and later pulls the report bytes back, parses them into
 * StatsdLog entries and joins them into one string. The methods that reach statsd do nothing
 * without a StatsManager, returning false or null. Parsed entries build up in mStatsdLogMap, which
 * this class empties only in clearStatsdLogList.
 */
package com.ralneza.PowerMonitor.statsd;

import android.app.StatsManager;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.android.internal.os.StatsdConfigProto.StatsdConfig;
import com.android.os.StatsLog.ConfigMetricsReportList;
import com.ralneza.PowerMonitor.statsd.log.StatsdLog;
import com.ralneza.Utils.PwlConst;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PMStatsd {
    private static final String LOG_TAG = "PMStatsd";

    /**
     * Stays null when the constructor gets a null context; the null checks in the statsd-facing
     * methods rely on this.
     */
    StatsManager mStatsManager;
    private Context mContext;

    /**
     * Filled by ParseProtoUtils.getReportListInfo; this class itself removes entries only in
     * clearStatsdLogList, so a later dump can render entries kept from earlier ones.
     */
    private Map<String , ArrayList<StatsdLog>> mStatsdLogMap = new HashMap<>();

    public PMStatsd(Context context) {
        mContext = context;
        if(mContext != null){
            mStatsManager = (StatsManager)mContext.getSystemService(Context.STATS_MANAGER);
        }
    }

    private StatsdConfig createConfig(){
        return createConfig(false);
    }

    /**
     * With isFactoryTest true the plug-out condition is added before the other sections; with
     * false it is left out. The flag is also passed to each section.
     */
    private StatsdConfig createConfig(boolean isFactoryTest){
        StatsdConfig.Builder configBuilder = createConfigBuilder();
        if(isFactoryTest){
            PMConfig.addPlugOutCondition(configBuilder);
        }
        PMConfig.addWifiScanConfig(configBuilder , isFactoryTest);
        PMConfig.addBleScanConfig(configBuilder , isFactoryTest);
        PMConfig.addMobileRadioPowerConfig(configBuilder , isFactoryTest);
        PMConfig.addWifiRadioPowerConfig(configBuilder , isFactoryTest);
        PMConfig.addPhoneSignalStrengthConfig(configBuilder , isFactoryTest);
        PMConfig.addWifiSignalStrengthConfig(configBuilder , isFactoryTest);
        PMConfig.addAudioStateConfig(configBuilder , isFactoryTest);
        PMConfig.addBluetoothConnectionStateConfig(configBuilder , isFactoryTest);
        PMConfig.addMobileConnectionStateConfig(configBuilder , isFactoryTest);

        return configBuilder.build();
    }

    /**
     * Reports carry strings as text rather than hashes; the allowed log sources list the system
     * UIDs whose atoms this config accepts.
     */
    private StatsdConfig.Builder createConfigBuilder() {
        return StatsdConfig.newBuilder()
                .setId(IDManager.CONFIG_ID)
                .setHashStringsInMetricReport(false)
                .addAllowedLogSource("AID_SYSTEM")
                .addAllowedLogSource("AID_STATSD")
                .addAllowedLogSource("AID_BLUETOOTH")
                .addAllowedLogSource("AID_RADIO");
    }

    /**
     * Returns an empty string when data is null or fails to parse, because good stays false and
     * nothing is appended; otherwise new reports merge into the map and every entry in it is
     * rendered.
     */
    private String getParseStatsdLog(byte[] data){
        if(PwlConst.DEBUG.DBG)Log.d(LOG_TAG , "getParseStatsdLog");
        ConfigMetricsReportList reportList = null;
        boolean good = false;
        if (data != null) {
            try {
                reportList = ConfigMetricsReportList.parseFrom(data);
                good = true;
            } catch (InvalidProtocolBufferException e) {
                good = false;
                Log.e(LOG_TAG, "InvalidProtocolBufferException " + e.toString());
            }catch (Exception e){
                good = false;
                Log.e(LOG_TAG, "Exception " + e.toString());
            }
        }
        StringBuilder sb = new StringBuilder();
        if (good && reportList != null) {
            ParseProtoUtils.getReportListInfo(reportList , mStatsdLogMap);
            if(PwlConst.DEBUG.DBG) Log.d(LOG_TAG , "mStatsdLogMap size = " + mStatsdLogMap.size());
            // HashMap iteration order is unspecified, so groups come out in no fixed order;
            // entries within a list keep their order.
            for(Object key : mStatsdLogMap.keySet()){
                ArrayList<StatsdLog> tempList = mStatsdLogMap.get(key);
                for(StatsdLog log : tempList){
                    sb.append(log.getInfoString());
                }
            }
        }
        if(PwlConst.DEBUG.DBG)Log.d(LOG_TAG , "sb.toString() = " + sb.toString());
        return sb.toString();
    }

    private void storeConfig(StatsdConfig config){
        try{
            File sdCard = Environment.getExternalStorageDirectory();
            String configFolder = sdCard.getAbsolutePath() + "/StatsdConfig/";
            File folder = new File(configFolder);
            folder.mkdir();

            File configFile = new File(folder , "config_1");
            FileOutputStream fos = new FileOutputStream(configFile);
            fos.write(config.toString().getBytes());
            fos.close();
        }catch (Exception e){
            Log.d(LOG_TAG , "Exception " + e.toString());
        }
    }

    public void clearStatsdLogList(){
        mStatsdLogMap.clear();
    }

    /**
     * Returns false when there is no StatsManager or addConfiguration reports failure; the failure
     * is logged only in debug builds.
     */
    public boolean pushConfig(boolean isFactoryTest) {
        Log.d(LOG_TAG, "pushConfig with condition");
        boolean configPushed = false;
        if (mStatsManager != null) {
            StatsdConfig config = createConfig(isFactoryTest);
            if (mStatsManager.addConfiguration(IDManager.CONFIG_ID, config.toByteArray())) {
                if (PwlConst.DEBUG.DBG)
                    Log.d(LOG_TAG, "Config pushed");
                configPushed = true;
            } else {
                if (PwlConst.DEBUG.DBG)
                    Log.d(LOG_TAG, "Config push FAILED!");
            }
        }
        return configPushed;
    }

    /**
     * Behaves as pushConfig(false), since createConfig() passes false; only the log text differs.
     */
    public boolean pushConfig() {
        Log.d(LOG_TAG, "pushConfig");
        boolean configPushed = false;
        if (mStatsManager != null) {
            StatsdConfig config = createConfig();
            if (mStatsManager.addConfiguration(IDManager.CONFIG_ID, config.toByteArray())) {
                if (PwlConst.DEBUG.DBG)
                    Log.d(LOG_TAG, "Config pushed");
                configPushed = true;
            } else {
                if (PwlConst.DEBUG.DBG)
                    Log.d(LOG_TAG, "Config push FAILED!");
            }
        }
        return configPushed;
    }

    public boolean removeConfig() {
        boolean configRemoved = false;
        if (mStatsManager != null) {
            if (mStatsManager.removeConfiguration(IDManager.CONFIG_ID)) {
                if (PwlConst.DEBUG.DBG)
                    Log.d(LOG_TAG, "Config removed");
                configRemoved = true;
            } else {
                if (PwlConst.DEBUG.DBG)
                    Log.d(LOG_TAG, "Config remove FAILED!");
            }
        }
        return configRemoved;
    }

    public void dropRemainingLog(){
        if(PwlConst.DEBUG.DBG)Log.d(LOG_TAG, "dropRemainingLog()");
        if (mStatsManager != null) {
            // Fetching the data consumes it; the result is discarded.
            mStatsManager.getData(IDManager.CONFIG_ID);
        }
    }

    /**
     * Returns null when there is no StatsManager or statsd gives no bytes, and an empty string
     * when the bytes do not parse.
     */
    public String getDumpLog(){
        if(PwlConst.DEBUG.DBG)Log.d(LOG_TAG, "getDumpLog()");
        String data = null;
        if (mStatsManager != null) {
            byte[] dumpReportBytes = mStatsManager.getData(IDManager.CONFIG_ID);
            if(dumpReportBytes != null){
                data = getParseStatsdLog(dumpReportBytes);
            }else{
                if(PwlConst.DEBUG.DBG)Log.d(LOG_TAG , "no statsd log data");
            }
        }
        return data;
    }

}
