/*
 * Turns start decisions into log lines, record-file entries and feedback to the common policy.
 * record logs every StartAppRecord. A blocked start is also written through StartAppDiagnosisUtil
 * and sent to the policy's trackRequest when its start type is known. A passed start with a type
 * makes the policy clear its request. trackReportData sends the record's fields, together with the
 * fixed extraData map, through preserveOsData.
 */
package com.android.server.am;

import android.content.Context;
import android.util.Slog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.oneplus.odm.OpDeviceManagerInjector;

public class StartAppRecorder{

    /**
     * The outcome of a start check; a new record holds None until a decision is set.
     */
    public static enum CanStart{
        None("None"),
        Pass("Pass"),
        Block("Block");

        public final  String label;
        CanStart(String label){
            this.label = label;
        }
    }

    /**
     * One start decision. Whether type is set decides if record sends feedback to the common
     * policy, and mCalleeComponent is used only in that trackRequest call.
     */
    public static class StartAppRecord{
        public CanStart canStart;
        public StartAppSpecialUidsPolicy.StartType type;
        public String details;
        public String reason;
        public String mCallerPackage;
        public String mCalleePackage;
        public String mCalleeComponent;
        public int mRecordLevel;

        public StartAppRecord(){
            canStart = CanStart.None;
        }

        /**
         * Builds six entries under fixed keys; fields that are null go in as null values.
         */
        public Map<String, String> toMDM(){
            Map<String, String> data = new HashMap<String, String>();
            data.put("canStart", canStart.label);
            data.put("caller package", mCallerPackage);
            data.put("callee package", mCalleePackage);
            data.put("details", details);
            data.put("reason", reason);
            data.put("record level", Integer.toString(mRecordLevel));
            return data;
        }

        @Override
        public String toString(){
            StringBuilder builder = new StringBuilder(81);
            builder.append("canStart:");
            builder.append(canStart.label);
            builder.append("; mCallerPackage:");
            builder.append(mCallerPackage);
            builder.append("; mCalleePackage:");
            builder.append(mCalleePackage);
            builder.append("; details:");
            builder.append(details);
            builder.append("; reason:");
            builder.append(reason);
            builder.append("; mRecordLevel:");
            builder.append(mRecordLevel);
            return builder.toString();
        }
    }

    public static final String APPID = "YOUR_APP_ID";
    private int sRecordLevel;
    private boolean sEnableMDM;

    private Context mContext;
    private StartAppCommonPolicy mCommonPolicy;
    private StartAppDiagnosisUtil mDiagnosisUtil;
    /**
     * Sent with every report; the constructor puts the appid entry in it.
     */
    Map<String, String> extraData = new HashMap<String, String>();

    private static StartAppRecorder mInstance = null;
    /**
     * The arguments count only on the first call; later calls return the existing instance
     * whatever they pass.
     */
    public static StartAppRecorder getInstance(Context context, StartAppCommonPolicy commonPolicy){
        if(mInstance == null){
            mInstance = new StartAppRecorder(context, commonPolicy);
        }
        return mInstance;
    }

    private StartAppRecorder(Context context, StartAppCommonPolicy commonPolicy){
        mContext = context;
        mCommonPolicy = commonPolicy;
        // blocked starts go to the appboot record files (the util was never set: nothing was written)
        mDiagnosisUtil = StartAppDiagnosisUtil.getInstance(context);

        extraData.put("appid", APPID);
    }

    /**
     * A None outcome is only logged, and a Pass with no type leaves the policy unchanged.
     */
    public void record(StartAppRecord mRecord){
        String details = mRecord.toString();
        OnePlusStartAppControl.log(details);
        if(mRecord.canStart == CanStart.Block){
            writeRecordFile(details);
            if(mRecord.type != null){
                mCommonPolicy.trackRequest(mRecord.type, mRecord.mCallerPackage,
                        mRecord.mCalleePackage, mRecord.mCalleeComponent);
            }
        } else if(mRecord.canStart == CanStart.Pass && mRecord.type != null){
            mCommonPolicy.clearRequest();
        }
    }

    public void trackReportData(StartAppRecord mRecord){
        Map<String, String> data = mRecord.toMDM();
        if(data == null || data.size() <= 0){
            return;
        }
        // When debug logging is on, each key-value pair is printed before the data is handed off.
        if(OnePlusStartAppControl.sDebug){
            Iterator<String > keyIt = data.keySet().iterator();
            while(keyIt.hasNext()){
                String key = keyIt.next();
                Slog.d("StartAppControl", "[" + key + ", " + data.get(key) + "]");
            }
        }
        OpDeviceManagerInjector.getInstance().preserveOsData(mContext, "StartAppControl", data, extraData);
    }

    /**
     * The list is printed through its own toString, for example [a, b], and goes to both the log
     * and the record file.
     */
    protected void trackDispatchBlockedAuthes(String callerPackage, List<String> authes){
        String details = "dispatch blocked authes to package " + callerPackage + " # authes:" + authes;

        OnePlusStartAppControl.log(details);
        writeRecordFile(details);
    }

    public void setRecordLevel(int level){
        sRecordLevel = level;
    }

    /**
     * mDiagnosisUtil is null when its creation failed; then the line is not written to any record
     * file.
     */
    private void writeRecordFile(String details){
        if(mDiagnosisUtil != null){
            mDiagnosisUtil.log(details);
        }
    }
}
