/*
 * Samples device status (CPU temperature, battery current, cellular signal level) and records the
 * processes using the most CPU, writing both to pipe-terminated text records under the app's files
 * directory. The constructor reads the logging switches, loads the app index table and writes one
 * sample right away. registerReceiver then subscribes to the notify and CPU-loading broadcasts
 * and, when any switch is on, starts LogThread on a Handler so that it samples every 2000 ms. The
 * receiver re-reads the switches to start or stop that loop, and it runs top on a thread pool when
 * asked. Every status sample goes through setDeviceStatusLog. Top results go to a separate file,
 * with each app name replaced by a numeric index kept in a table file and mirrored in the
 * in-memory map.
 */
package com.ralneza.PowerMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralneza.Utils.BatteryCurrentCorrection;
import com.ralneza.Utils.DebugMode;
import com.ralneza.Utils.FactorStorage;
import com.ralneza.Utils.FileOperateManager;
import com.ralneza.Utils.FileOperator;
import com.ralneza.Utils.ProjectConfigManager;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * The iRecord entry points are registerReceiver and unregisterReceiver, and they must be called in
 * that order on the same Context; everything between them runs on the Handler's thread except
 * writeTop.
 */
public class DeviceStatusRecord implements iRecord{

    private String  TAG ="DeviceStatusRecord";

    /**
     * All three files (device status, top records and the app index table) live in this directory.
     * "files/" is appended directly, so APP_DIR must already end with a path separator.
     */
    private final String RECORD_FILE_DIR  = PwlConst.PATHNAME.APP_DIR + "files/";
    /**
     * Names the same file that mRecordFileOp writes; writeTop checks it directly to decide whether
     * the header is still needed.
     */
    private final String RECORD_FILE_NAME = RECORD_FILE_DIR + PwlConst.FILENAME.TOPAPP_LIST;
    private Context mContext;

    /**
     * Records in every file end with OUTSIDE_RECORD_SPLITER and fields inside a record are joined
     * with INSIDE_RECORD_SPLITER, e.g. the index table holds "1,appA|2,appB|".
     */
    private final String OUTSIDE_RECORD_SPLITER = "|";
    private final String INSIDE_RECORD_SPLITER  = ",";
    /**
     * Written once, only when writeTop finds the top record file missing, as
     * "time,percent%index|".
     */
    private final String TOP_APP_TITLE = "time"+ INSIDE_RECORD_SPLITER
            + "percent%index"+ OUTSIDE_RECORD_SPLITER;
    private final int TOP_APP_TIME_PERIOD = 10000;
    private FileOperator mRecordTableFileOp = null;
    private FileOperator mRecordFileOp = null;
    public static final String CPU_LOADING_ACTION = "com.fihtdc.Powerlog.CPULOADING";
    public static final String CPU_LOADING_ACTION_KEY = "cpu_loading_time";
    /**
     * Passed as processNum: on newer top it caps how many rows are written; on older top it
     * becomes the -m argument.
     */
    private final int SHOWN_PROCESS_NUM =7;
    /**
     * Number of entries in the index table. getHashMap recounts it from the file and addNewIndex
     * hands out count+1 as the next index; for a table "1,a|2,b|" the count is 2 and the next new
     * app gets 3.
     */
    private int app_index_count = 0;
    /**
     * App name to index. It is null when the table could not be parsed, and writeTop then writes
     * no per-app entries at all.
     */
    private HashMap<String, Integer> map = null;

    private FileOperator mDeviceStatisFileOp = null;
    private Handler                      handler;
    private LogThread UpdateRecordWhenPeriod = null;
    /**
     * The Handler delay is measured on uptime, which stops in deep sleep, while run() measures the
     * wall clock. A wall-clock gap over DETECT_SYSTEM_SLEEP (twice the period) therefore means the
     * device slept in between.
     */
    private final int DEVICES_STATUS_PERIOD = 2000;
    private final int DETECT_SYSTEM_SLEEP   = 4000;

    /**
     * setDeviceStatusLog maps these codes to the type field of a record;
     * RECORDTYPE_CPUTEMP_CURRENT has no type field.
     */
    private final int RECORDTYPE_CPUTEMP= 0;
    private final int RECORDTYPE_CURRENT= 1;
    private final int RECORDTYPE_SIGNAL = 2;
    private final int RECORDTYPE_BIG_CURRENT = 3;
    private final int RECORDTYPE_CPUTEMP_CURRENT = 4;

    /**
     * True only after registerReceiver started the loop; the receiver then won't restart it, and
     * the stop path or unregisterReceiver clears it.
     */
    private boolean HasPeriodThread = false;
    private boolean mCPUTempRecord = false;
    private boolean mCurrentRecord = false;
    private boolean mBigCurrentRecord = false;
    private boolean mFIHDebug = false;
    private int mCurrentState = -1;

    /**
     * Zero means "not loaded yet" and also "side disabled". Once loaded, the charge threshold is
     * kept negative and the discharge threshold positive.
     */
    private int bigCurrentChargeThreshold = 0;
    private int bigCurrentDischargeThreshold = 0;
    private boolean mRTCRecord = false;

    //signal strength record
    private boolean mSignalRecord = false;
    private TelephonyManager mPhone = null;

    /**
     * Wall-clock milliseconds of the previous and latest LogThread run, used only to compute the
     * sleep gap.
     */
    private long mPrvRecordTime = 0;
    private long mNowRecordTime = 0;

    /**
     * Points at the same file as mDeviceStatisFileOp; used only to create that file when it is
     * missing before a write.
     */
    private File DeviceStatusfile = null;

    private BatteryCurrentCorrection BCC = null;

    DeviceStatusRecord(Context context){
        mContext = context;

        mRecordTableFileOp = FileOperateManager.getFileOperateManager()
                .getFileOperator(RECORD_FILE_DIR
                        ,PwlConst.FILENAME.TOPAPP_LIST_TABLE,true);

        mRecordFileOp = FileOperateManager.getFileOperateManager()
                .getFileOperator(RECORD_FILE_DIR
                        , PwlConst.FILENAME.TOPAPP_LIST,true);

        // Must run before any writeTop call, since it builds map and sets app_index_count from the
        // existing table.
        map = getHashMap(mRecordTableFileOp);

        mDeviceStatisFileOp = FileOperateManager.getFileOperateManager()
                .getFileOperator(RECORD_FILE_DIR, PwlConst.FILENAME.DEVICE_STATUS_NAME,true);
        DeviceStatusfile = new File(RECORD_FILE_DIR, PwlConst.FILENAME.DEVICE_STATUS_NAME);

        mPhone = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Handler binds to the looper of the thread that runs the constructor, so LogThread and
        // the receiver's rescheduling run there; a thread without a Looper makes this throw.
        handler = new Handler();
        UpdateRecordWhenPeriod = null;

        // These switches are read again on every notify broadcast, so changes take effect without
        // rebuilding the object.
        mCPUTempRecord = PwlUtils.getLoggingItem("CPUtemp");
        mCurrentRecord = PwlUtils.getLoggingItem("Current");
        mBigCurrentRecord = PwlUtils.getLoggingItem("BigCurrent");
        mRTCRecord = PwlUtils.getLoggingItem("PwrRTCal");
        // True only when the debug mode value is exactly 1; it enables big-current logging even
        // when the BigCurrent switch is off.
        mFIHDebug = (1 == (new DebugMode()).getDebugMode() )?true:false;
        BCC = new BatteryCurrentCorrection();

        mSignalRecord = PwlUtils.getLoggingItem("SignalStrength");

        // This first sample repeats the LogThread sampling so that a record exists before the
        // first 2000 ms tick.
        String timer = DeviceFiles.getTimeString();
        int mCPUTemp = DeviceFiles.getIntValueByFile(ProjectConfigManager.getInstance()
                .GetItemValueByConfigList(1));
        String mSubCPUTempPath = ProjectConfigManager.getInstance()
                .GetItemValueByConfigList(14);
        int mSubCPUTemp = DeviceFiles.getIntValueByFile(mSubCPUTempPath);
        String mCPUTemp2String = null;
        // With a sub-temperature path (config item 14) the string holds both readings, e.g. 45 and
        // 40 give "45:40"; without one it is just "45".
        if( mSubCPUTempPath != null ) {
            mCPUTemp2String = CPUTempProcess(mCPUTemp,mSubCPUTemp, true);
        } else {
            mCPUTemp2String = CPUTempProcess(mCPUTemp,mSubCPUTemp, false);
        }
        int mCurrent = GetCurrentStatus();
        boolean isBigCurrent = false;
        boolean isBigCurrentCharging = false;
        boolean isBigCurrentDischarging = false;

        // Thresholds are loaded lazily and only while both are still zero. Example: config item 12
        // returns 1500, which becomes -1500; config item 13 returning -3000 becomes 3000.
        if((mBigCurrentRecord || mFIHDebug)
                && bigCurrentChargeThreshold == 0 && bigCurrentDischargeThreshold == 0) {
            bigCurrentChargeThreshold = ProjectConfigManager.getInstance()
                    .GetItemValueByConfigListInt(12);
            if(bigCurrentChargeThreshold > 0)
                bigCurrentChargeThreshold = bigCurrentChargeThreshold*(-1);

            bigCurrentDischargeThreshold = ProjectConfigManager.getInstance()
                    .GetItemValueByConfigListInt(13);
            if(bigCurrentDischargeThreshold < 0)
                bigCurrentDischargeThreshold = bigCurrentDischargeThreshold*(-1);
        }

        // A zero threshold disables its side. With the example thresholds, a current of -2000 is
        // big charging (below -1500) and 3500 is big discharging (above 3000).
        if(bigCurrentChargeThreshold != 0 && mCurrent < bigCurrentChargeThreshold)
            isBigCurrentCharging = true;
        if(bigCurrentDischargeThreshold != 0 && mCurrent > bigCurrentDischargeThreshold)
            isBigCurrentDischarging = true;
        if( isBigCurrentCharging || isBigCurrentDischarging)
            isBigCurrent = true;

        if((mBigCurrentRecord || mFIHDebug) && isBigCurrent)
            WriteBigCurrentToLogFile(mCurrent, timer);
        // When both switches are on, the combined record is written only in debug mode; otherwise
        // this branch writes nothing.
        if(mCPUTempRecord && mCurrentRecord) {
            //Debug mode to record CPUTEMP and current,and Normal mode just for BigCurrent.
            if((new DebugMode()).getDebugMode() == 1)
                WriteCPUTempCurrentToLogFile(mCPUTemp2String, mCurrent, timer);
        } else {
            if(mCPUTempRecord && !mCurrentRecord)
                WriteCPUTempToLogFile(mCPUTemp2String,timer);
            else if(!mCPUTempRecord && mCurrentRecord)
                WriteCurrentToLogFile(mCurrent,timer);
        }

        if(PwlConst.DEBUG.DBG)
            Log.i(TAG, "DeviceStatusRecord() mCPUTemp = "+mCPUTemp+" mCurrent = "+mCurrent);
    }

    /**
     * Runs writeTop on the shared AsyncTask pool so that waiting for the top process doesn't block
     * the receiver's thread. writeTop updates map and app_index_count from that pool thread.
     */
    private void performWriteTop(final FileOperator inputRecordFileOp, final FileOperator inputRecordTableFileOp, final int processNum, final String time) {
        //AsyncTask call WriteTop function in a different thread
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                writeTop(inputRecordFileOp, inputRecordTableFileOp, processNum, time);
                return null;
            }

            protected void onPostExecute(Void result) {
                if (PwlConst.DEBUG.DBG) Log.d(TAG, "Async write top done");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Appends "index,name|" to the table and records the same pair in map. Example: with
     * app_index_count 2, "appC" is written as "3,appC|" and the count becomes 3. On an exception
     * the count and map stay unchanged.
     */
    private void addNewIndex(FileOperator RecordTableFileOp, String AppName){
        if(RecordTableFileOp == null){
            Log.e(TAG, "addNewIndex FileOperator is null, err");
            return;
        }
        try {
            String tmpstr = "";
            // The index is taken from the in-memory count, so it stays correct only while the
            // count matches the number of rows in the table file.
            int app_index = app_index_count+1;
            tmpstr = app_index + INSIDE_RECORD_SPLITER + AppName
                    + OUTSIDE_RECORD_SPLITER;
            RecordTableFileOp.writeFile(tmpstr);
            RecordTableFileOp.flushWriteBuffer();
            RecordTableFileOp.finishWriteFile();
            app_index_count = app_index + 0;
            if(map != null)
                map.put(AppName, app_index_count);
        }catch(Exception e){
            e.printStackTrace();
            Log.e(TAG, "addNewIndex err");
        }
    }

    /**
     * Rebuilds the name-to-index map by reading the table chunk by chunk until readFile returns
     * null. Each "|"-separated token must split into exactly two comma fields (index, name). Any
     * other token, or a non-numeric index, yields null and a count of 0. A missing file yields an
     * empty map and a count of 0.
     */
    private HashMap<String, Integer> getHashMap(FileOperator inputRecordTableFileOp){
        FileOperator RecordTableFileOp = inputRecordTableFileOp;
        String tmpstr = "";
        String[] tmp_array = null;
        HashMap<String, Integer> tmp_map = null;
        tmp_map = new HashMap<String, Integer>();
        app_index_count = 0;
        try {
            if( RecordTableFileOp.isFileExist()) {
                tmpstr = RecordTableFileOp.readFile();
                while (tmpstr != null) {
                    StringTokenizer token = new StringTokenizer(tmpstr, OUTSIDE_RECORD_SPLITER);
                    while(token.hasMoreTokens() == true) {
                        tmp_array = token.nextToken().split(INSIDE_RECORD_SPLITER);
                        if(tmp_array.length != 2) {
                            Log.e(TAG, "app index table parsing error");
                            tmp_map = null;
                            tmp_array = null;
                            app_index_count = 0;
                            // This only leaves the token loop; the null check below ends the outer
                            // read loop.
                            break;
                        }
                        tmp_map.put(tmp_array[1], Integer.parseInt(tmp_array[0]));
                        app_index_count++;
                    }
                    if(PwlConst.DEBUG.DBG)
                        Log.i(TAG,"app_index_count: "+ app_index_count);

                    // stop reading once the table turned out to be malformed
                    if(tmp_map == null)
                        break;

                    tmpstr = RecordTableFileOp.readFile();
                }
                RecordTableFileOp.finishReadFile();
            }
        }catch(Exception e){
            Log.e(TAG, "parse fail");
            e.printStackTrace();
            tmp_map = null;
            app_index_count = 0;
        }
        return tmp_map;
    }

    /**
     * Runs top once, waits for it to exit, and then appends one record such as "time,12%3,5%1|":
     * the time from the broadcast, then one ",percent%index" per process, then the closing
     * separator. Above API 25 it asks top to sort by %CPU and print only CPU and name; older
     * releases use -m to limit the rows.
     */
    private void writeTop(FileOperator inputRecordFileOp, FileOperator inputRecordTableFileOp, int processNum, String time) {
        FileOperator recordFileOp = inputRecordFileOp;
        FileOperator recordTableFileOp = inputRecordTableFileOp;
        String tmpResult = "";
        Process proc = null;
        String exe;

        if((recordFileOp == null) || (recordTableFileOp == null)){
            Log.e(TAG, "writeTop err, FileOp is null ");
            return;
        }

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            exe = "top -o %CPU -o Name -s 1 -n 1";
        else
            exe = "top -m " + processNum  + " -n 1";

        int cpuindex = -1, nameindex = -1;
        if (PwlConst.DEBUG.DBG)
            Log.i(TAG, "writeTop: "+RECORD_FILE_NAME);
        try {
            proc = Runtime.getRuntime().exec(exe);
            int app_index = 0;
            String retStr = "Load" +  OUTSIDE_RECORD_SPLITER;
            if (PwlConst.DEBUG.DBG)
                Log.i(TAG, "exe: "+exe);
            proc.waitFor();
            InputStream is = proc.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String line = "";

            // The directory and file are created before writing so that the first-time check at
            // 293 can decide whether the header is needed.
            File dirFile = new File(RECORD_FILE_DIR);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }

            File RecordFile = new File(RECORD_FILE_NAME);
            boolean is_record_file_exist = RecordFile.exists();
            if (is_record_file_exist == false) {
                Log.i(TAG, "writeTop: "+RECORD_FILE_NAME+" not exist, create new one");

                RecordFile.createNewFile();
            }
            if(is_record_file_exist==false)
                recordFileOp.writeFile(TOP_APP_TITLE);
            // finishWriteFile after the time field commits the record's start before the
            // per-process fields are streamed.
            recordFileOp.writeFile(time);
            recordFileOp.finishWriteFile();

            while ((line=in.readLine()) != null) {

                if(PwlConst.DEBUG.DBG)
                    Log.i(TAG, "line = " + line);
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    // header line of the newer top output: %CPU first, NAME second
                    if(line.contains("%CPU]NAME"))
                    {
                        cpuindex = 0;
                        nameindex = 1;
                        continue;
                    }
                    if (cpuindex != -1 && nameindex != -1) {
                        // Whitespace runs become commas and a leading comma is dropped so that the
                        // fields start at index 0: "  12.5 appA" becomes ",12.5,appA", then
                        // "12.5,appA", giving ["12.5","appA"].
                        String[] tmp_array = line.replaceAll("\\s+", INSIDE_RECORD_SPLITER).
                                startsWith(INSIDE_RECORD_SPLITER) ? (line.replaceAll("\\s+", INSIDE_RECORD_SPLITER)).
                                substring(1).split(INSIDE_RECORD_SPLITER) : line.replaceAll("\\s+", INSIDE_RECORD_SPLITER).
                                split(INSIDE_RECORD_SPLITER);
                        String percentage = tmp_array[cpuindex];
                            // The fractional part is dropped, so "12.5" is recorded as "12".
                            int index = percentage.indexOf(".");
                            if (index != -1) {
                                percentage = percentage.substring(0, index);
                            }
                            String app = tmp_array[nameindex];
                            // Skips top's own process so that it does not take one of the
                            // processNum slots.
                            if (app.equals("top"))
                                    continue;

                            {
                                // With no map, rows are neither written nor counted toward
                                // processNum.
                                if(map != null) {
                                if(map.get(app) == null)
                                    addNewIndex(recordTableFileOp, app);
                                // addNewIndex has already put the new name in map, so map.get
                                // returns the freshly assigned index here.
                                tmpResult = INSIDE_RECORD_SPLITER + percentage + "%" + map.get(app);
                                recordFileOp.writeFile(tmpResult);
                                if(PwlConst.DEBUG.DBG){
                                    tmpResult = INSIDE_RECORD_SPLITER + percentage + "%" + app;
                                    Log.i(TAG, "tmpResult = " + tmpResult);
                                }
                                app_index ++;
                                // Stops after processNum written rows, 7 for broadcast-driven
                                // calls.
                                if (app_index >= processNum) {
                                    break;
                                }
                                }
                            }
                    }
                }
                else {
                    // The older top output is split the same way. The header row is found by
                    // scanning for the "CPU%" and "Name" column titles, and their positions are
                    // then used for every later row.
                    String[] columns = line.replaceAll("\\s+", INSIDE_RECORD_SPLITER).
                            startsWith(INSIDE_RECORD_SPLITER) ? (line.replaceAll("\\s+", INSIDE_RECORD_SPLITER)).
                            substring(1).split(INSIDE_RECORD_SPLITER) : line.replaceAll("\\s+", INSIDE_RECORD_SPLITER).
                            split(INSIDE_RECORD_SPLITER);
                    if (cpuindex == -1 || nameindex == -1) {
                        if (columns == null)
                            continue;
                        for (int i = 0; i < columns.length; i++) {
                            String indexstr = columns[i];
                            if (indexstr.equals("CPU%")) {
                                cpuindex = i;
                            } else if (indexstr.equals("Name")) {
                                nameindex = i;
                            }
                        }
                    } else {
                        // No row cap applies in this branch; the row count comes from the -m
                        // argument given to top.
                        String percentage = columns[cpuindex];

                            int index = percentage.indexOf(".");
                            if (index != -1)
                                percentage = percentage.substring(0, index);
                            String app = columns[nameindex];
                            if (app.equals("top"))
                                continue;

                                if(map != null) {
                                if(map.get(app) == null)
                                    addNewIndex(recordTableFileOp, app);
                                tmpResult = INSIDE_RECORD_SPLITER + percentage + map.get(app);
                                recordFileOp.writeFile(tmpResult);
                                if(PwlConst.DEBUG.DBG){
                                    tmpResult = INSIDE_RECORD_SPLITER + percentage + app;
                                    Log.i(TAG, "tmpResult = " + tmpResult);
                                }
                                }
                    }
                }
            }
            // Closes the record even when no process rows were written, giving "time|".
            recordFileOp.writeFile(OUTSIDE_RECORD_SPLITER);
            recordFileOp.finishWriteFile();
            if(PwlConst.DEBUG.DBG)
                Log.i(TAG, "read end");
        } catch(IOException e){
            e.printStackTrace();
            if(PwlConst.DEBUG.DBG)
                Log.i(TAG, "read/write io exception");
        } catch (InterruptedException e) {
            e.printStackTrace();
            if(PwlConst.DEBUG.DBG)
                Log.i(TAG, "read/write InterruptedException");
        } catch (Exception e) {
            e.printStackTrace();
            if(PwlConst.DEBUG.DBG)
                Log.i(TAG, "read/write Exception");
        } finally {
            // Runs on every exit path, so the top process is always released.
            if(proc != null)
                proc.destroy();
        }
    }
    /**
     * All broadcast handling runs on the thread of the Context that registered it, which is the
     * same thread that posts to and removes from the Handler.
     */
    private final BroadcastReceiver mDeviceStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!= null) {
                if (intent.getAction() !=null && intent.getAction().equals(CPU_LOADING_ACTION)) {
                    if(PwlConst.DEBUG.DBG)
                        Log.i(TAG,"onReceive CPU_LOADING_ACTION");

                    // Without the time extra no top record is written, since the time opens the
                    // record.
                    String time = intent.getStringExtra(CPU_LOADING_ACTION_KEY);
                    if(time != null)
                        performWriteTop(mRecordFileOp,mRecordTableFileOp,SHOWN_PROCESS_NUM, time);
                } else if (((intent.getAction() !=null &&
                           intent.getAction().equals("fihtdc.intent.action.powerlog.CPUTEMPNOTIFY"))) ||
                        ((intent.getAction() !=null &&
                           intent.getAction().equals("fihtdc.intent.action.powerlog.CURRENTNOTIFY"))) ||
                        ((intent.getAction() !=null &&
                           intent.getAction().equals("fihtdc.intent.action.powerlog.BIGCURRENTNOTIFY"))) ||
                        ((intent.getAction() !=null &&
                           intent.getAction().equals("fihtdc.intent.action.powerlog.POWERCALCULATORNOTIFY")))){
                    // Any of the four notify actions re-reads all four switches; the loop runs
                    // while at least one is on.
                    mCPUTempRecord = PwlUtils.getLoggingItem("CPUtemp");
                    mCurrentRecord = PwlUtils.getLoggingItem("Current");
                    mBigCurrentRecord = PwlUtils.getLoggingItem("BigCurrent");
                    mRTCRecord = PwlUtils.getLoggingItem("PwrRTCal");
                    if(mCPUTempRecord || mCurrentRecord || mBigCurrentRecord || mRTCRecord) {
                        // Only a loop started by registerReceiver sets this flag, so a loop
                        // started here does not block a later restart; removeCallbacks below
                        // prevents duplicates in that case.
                        if(HasPeriodThread) {
                            if(PwlConst.DEBUG.DBG)
                                Log.i(TAG, "onReceive()-CPU_TEMP_NOTIFY or CURRENT_NOTIFY : now is Logging, so not restart");
                        } else {
                            if (PwlConst.DEBUG.DBG)
                                Log.i(TAG, "onReceive()-CPU_TEMP_NOTIFY or CURRENT_NOTIFY : Start Logging");
                            // Resets the reference time so that the first tick's gap is measured
                            // from now and an idle stretch isn't reported as a wake-up.
                            mNowRecordTime = Calendar.getInstance().getTimeInMillis();
                            if(UpdateRecordWhenPeriod == null) {
                                UpdateRecordWhenPeriod = new LogThread(handler, DEVICES_STATUS_PERIOD, context);
                            }
                            // Removing before posting keeps at most one pending copy of the
                            // runnable, however many broadcasts arrive.
                            handler.removeCallbacks(UpdateRecordWhenPeriod);
                            handler.postDelayed(
                                    UpdateRecordWhenPeriod,
                                    DEVICES_STATUS_PERIOD);
                        }
                    } else {
                        if(PwlConst.DEBUG.DBG)
                            Log.i(TAG, "onReceive()-CPU_TEMP_NOTIFY or CURRENT_NOTIFY : Stop Logging");
                        // Only the pending tick is removed; a run in progress still completes, and
                        // it reposts itself only if it runs after this removal.
                        if(UpdateRecordWhenPeriod != null)
                            handler.removeCallbacks(UpdateRecordWhenPeriod);
                        HasPeriodThread = false;
                    }
                } else if ((intent.getAction() !=null &&
                        intent.getAction().equals("fihtdc.intent.action.powerlog.SIGNALSTRENGTHNOTIFY"))) {
                    // Only 1 turns the listener on; any other value, including the missing-extra
                    // default -1, turns it off.
                    int onOff = intent.getIntExtra("Onoff", -1);
                    if(onOff == 1) { //on
                        if(PwlConst.DEBUG.DBG)
                            Log.i(TAG, "onReceive() --SIGNAL_STRENGTH_NOTIFY : ON");
                        registerPhoneStateListener();
                    } else { //off
                        if(PwlConst.DEBUG.DBG)
                            Log.i(TAG, "onReceive() --SIGNAL_STRENGTH_NOTIFY : OFF");
                        unregisterPhoneStateListener();
                    }
                }
            }
        }
    };

    /**
     * Self-rescheduling sampler: each run detects sleep gaps, samples temperature and current,
     * logs them according to the switches, publishes the values when the PwrRTCal switch is on and
     * posts itself again after period.
     */
    public class LogThread implements Runnable {
        int period;
        Handler handler;
        Context ctx;

        public LogThread(Handler handler, int period, Context context) {
            this.period = period;
            this.handler = handler;
            this.ctx = context;
        }

        @Override
        public void run() {

            // Example: previous run at 10000 ms and this one at 17000 ms give a gap of 7000, which
            // exceeds 4000, so a wake-up message is sent. A gap of 0 or less (clock moved back)
            // never is.
            mPrvRecordTime = mNowRecordTime;
            mNowRecordTime = Calendar.getInstance().getTimeInMillis();
            long mTimeGap = mNowRecordTime - mPrvRecordTime;
            if (PwlConst.DEBUG.DBG)
                Log.i(TAG, "UpdateRecordWhenPeriod() mPrvRecordTime = " + mPrvRecordTime);
            if (PwlConst.DEBUG.DBG)
                Log.i(TAG, "UpdateRecordWhenPeriod() mNowRecordTime = " + mNowRecordTime);
            if (mTimeGap > 0 && mTimeGap > DETECT_SYSTEM_SLEEP) {
                if (PwlConst.DEBUG.DBG)
                    Log.i(TAG, "UpdateRecordWhenPeriod() SEND ACTION_SYSTEM_WAKEUP");

                Message msgWakeup = new Message();
                msgWakeup.obj = mTimeGap + "";
                // The gap travels as a decimal string in Message.obj, e.g. "7000".
                PowerCalculator.getInstance(ctx).getWakeupHandler().sendMessage(msgWakeup);

            }

            int mCPUTemp = DeviceFiles.getIntValueByFile(ProjectConfigManager.getInstance()
                    .GetItemValueByConfigList(1));
            String mSubCPUTempPath = ProjectConfigManager.getInstance()
                    .GetItemValueByConfigList(14);
            int mSubCPUTemp = DeviceFiles.getIntValueByFile(mSubCPUTempPath);
            String mCPUTemp2String = null;
            if( mSubCPUTempPath != null ) {
                mCPUTemp2String = CPUTempProcess(mCPUTemp,mSubCPUTemp, true);
            } else {
                mCPUTemp2String = CPUTempProcess(mCPUTemp,mSubCPUTemp, false);
            }

            int mCurrent = GetCurrentStatus();

            boolean isBigCurrent = false;
            boolean isBigCurrentCharging = false;
            boolean isBigCurrentDischarging = false;

            // Same lazy threshold loading as the constructor; it does nothing once either
            // threshold is nonzero.
            if((mBigCurrentRecord || mFIHDebug)
                    && bigCurrentChargeThreshold == 0 && bigCurrentDischargeThreshold == 0) {
                bigCurrentChargeThreshold = ProjectConfigManager.getInstance()
                        .GetItemValueByConfigListInt(12);
                if(bigCurrentChargeThreshold > 0)
                    bigCurrentChargeThreshold = bigCurrentChargeThreshold*(-1);

                bigCurrentDischargeThreshold = ProjectConfigManager.getInstance()
                        .GetItemValueByConfigListInt(13);
                if(bigCurrentDischargeThreshold < 0)
                    bigCurrentDischargeThreshold = bigCurrentDischargeThreshold*(-1);
            }

            if(bigCurrentChargeThreshold != 0 && mCurrent < bigCurrentChargeThreshold)
                isBigCurrentCharging = true;
            if(bigCurrentDischargeThreshold != 0 && mCurrent > bigCurrentDischargeThreshold)
                isBigCurrentDischarging = true;

            if( isBigCurrentCharging || isBigCurrentDischarging)
                isBigCurrent = true;

            String timer = DeviceFiles.getTimeString();
            if((mBigCurrentRecord || mFIHDebug) && isBigCurrent)
                WriteBigCurrentToLogFile(mCurrent, timer);

            // Unlike the constructor, big current is also logged here when only the temperature or
            // current switch is on.
            if(mCPUTempRecord || mCurrentRecord) {
                if(mCPUTempRecord && mCurrentRecord) {
                    //Debug mode to record CPUTEMP and current,and Normal mode just for BigCurrent.
                    if((new DebugMode()).getDebugMode() == 1)
                        WriteCPUTempCurrentToLogFile(mCPUTemp2String, mCurrent, timer);
                } else {
                    if(mCPUTempRecord && !mCurrentRecord)
                        WriteCPUTempToLogFile(mCPUTemp2String, timer);
                    else if(!mCPUTempRecord && mCurrentRecord)
                        WriteCurrentToLogFile(mCurrent, timer);
                }
                // Excludes the case already written at 542, so each big-current sample is logged
                // at most once per tick.
                if(isBigCurrent && !(mBigCurrentRecord || mFIHDebug))
                    WriteBigCurrentToLogFile(mCurrent, timer);
            }

            // Hands the raw, unscaled readings to FactorStorage for the power calculation.
            if(mRTCRecord) {
                FactorStorage.getInstance().setMainCpuTemperature(mCPUTemp);
                FactorStorage.getInstance().setSubCpuTemperature(mSubCPUTemp);
                FactorStorage.getInstance().setBatteryCurrent(mCurrent);
            }

            if(PwlConst.DEBUG.DBG)
                Log.i(TAG, "UpdateRecordWhenPeriod() mCPUTemp = "+mCPUTemp+" mCurrent = "+mCurrent);

            // The only rescheduling point: the loop continues until someone removes this runnable
            // from the Handler.
            handler.postDelayed(this, period);
        }
    }

    /**
     * Joins main and sub temperature with ":" when is2CPUs is set, e.g. 45 and 40 give "45:40";
     * otherwise it returns only the main value.
     */
    private String CPUTempProcess(int CPUTemperature1,int CPUTemperature2, boolean is2CPUs ) {
        String mCPUTemp2String = null;
        if(is2CPUs)
            mCPUTemp2String = (Integer.toString(CPUTemperature1)+":"+Integer.toString(CPUTemperature2));
        else
            mCPUTemp2String = (Integer.toString(CPUTemperature1));

        return mCPUTemp2String;
    }

    /**
     * Reads the current from the file named by config item 2 and passes it through
     * BatteryCurrentCorrection. A missing file, an unreadable value or any exception gives 0, and
     * 0 can never cross a nonzero threshold, so failures are never logged as big current.
     */
    private int GetCurrentStatus() {
        String mCurrentStatusPath = ProjectConfigManager.getInstance()
                .GetItemValueByConfigList(2);
        String mCurrentStatusValue = DeviceFiles.getStringValueByFile(mCurrentStatusPath);

        if (mCurrentStatusValue == null) {
            return 0;
        }

        try {
            int mCurrentStatus = Integer.parseInt(mCurrentStatusValue);

            return BCC.getValue(mCurrentStatus);
        } catch (NumberFormatException e){
            Log.e(TAG, "NumberFormatException occurs , parse fail");
            return 0;
        }
        catch (Exception e){
            Log.e(TAG, "parse fail");
            e.printStackTrace();
            return 0;
        }
    }

    private void WriteCPUTempCurrentToLogFile(String   CPUTemperature,
                                              int      Current,
                                              String   timer) {
        // Integer division truncates toward zero: 1234 becomes 12 and -1250 becomes -12.
        int mDivCurrent = Current / 100;  //scale current down by 100
        // Produces e.g. "45:40,12", written without a type field.
        String tmpPath = CPUTemperature+","+Integer.toString(mDivCurrent);
        setDeviceStatusLog(RECORDTYPE_CPUTEMP_CURRENT, tmpPath, timer);
    }

    private void WriteCPUTempToLogFile(String CPUTemperature,String timer){
        setDeviceStatusLog(RECORDTYPE_CPUTEMP, CPUTemperature, timer);
    }

    private void WriteCurrentToLogFile(int Current, String timer){
        int mDivCurrent = Current / 100;  //scale current down by 100
        setDeviceStatusLog(RECORDTYPE_CURRENT, Integer.toString(mDivCurrent), timer);
    }

    /**
     * Big-current records keep the full unscaled value, unlike the R records.
     */
    public void WriteBigCurrentToLogFile(int Current, String timer){
        setDeviceStatusLog(RECORDTYPE_BIG_CURRENT, Integer.toString(Current), timer);
    }

    //signal strength
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            String timer = DeviceFiles.getTimeString();
            int sl = signalStrength.getLevel();   //0~4
            if(mSignalRecord)
                setDeviceStatusLog(RECORDTYPE_SIGNAL, Integer.toString(sl), timer);
        }
    };

    private void registerPhoneStateListener() {
        // Several events are requested, but only the signal-strength callback is overridden, so
        // only that event is recorded.
        mPhone.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE
                | PhoneStateListener.LISTEN_CALL_STATE
                | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                | PhoneStateListener.LISTEN_DATA_ACTIVITY
                | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    private void unregisterPhoneStateListener() {
        mPhone.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    /**
     * Example: type CPUTEMP with status "45" gives "timer,T,45|"; CPUTEMP_CURRENT with "45:40,12"
     * gives "timer,45:40,12|".
     */
    private void setDeviceStatusLog(int RecordType, String status, String timer) {
        /*
         * Appends "timer,type,status|" to the device status file,
         * type being T (cpu temperature), R (current), S (signal strength) or BigR (big current).
         * The combined cpu temperature and current record is written as "timer,status|".
         */
        String LogString = null;
        String typeString = null;

        switch (RecordType) {
            case RECORDTYPE_CPUTEMP:
                typeString= "T";
                break;
            case RECORDTYPE_CURRENT:
                typeString= "R";
                break;
            case RECORDTYPE_SIGNAL:
                typeString= "S";
                break;
            case RECORDTYPE_BIG_CURRENT:
                typeString= "BigR";
                break;
        }

        if(RecordType == RECORDTYPE_CPUTEMP_CURRENT)
            LogString = timer + "," + status + OUTSIDE_RECORD_SPLITER;
        else
            LogString = timer + "," + typeString + "," + status + OUTSIDE_RECORD_SPLITER;

        if(PwlConst.DEBUG.DBG)
            Log.i(TAG," setDeviceStatusLog() LogString="+LogString);

        // Creates the file if it is missing, so a deleted log file is recreated on the next
        // sample; creation failures are only logged and the write is still attempted.
        if(DeviceStatusfile != null) {
            try{
                if (!DeviceStatusfile.exists()) {
                    Log.i(TAG, "setDeviceStatusLog: "+PwlConst.FILENAME.DEVICE_STATUS_NAME+" not exist, create new one");
                    DeviceStatusfile.createNewFile();
                }
            }catch(Exception ex){
                Log.e(TAG, "createNewFile exception");
                ex.printStackTrace();
            }
        } else {
            DeviceStatusfile = new File(RECORD_FILE_DIR, PwlConst.FILENAME.DEVICE_STATUS_NAME);
            try {
                if (!DeviceStatusfile.exists()) {
                    Log.i(TAG, "setDeviceStatusLog: "+PwlConst.FILENAME.DEVICE_STATUS_NAME+" not exist, create new one");

                    DeviceStatusfile.createNewFile();
                }
            } catch (Exception ex) {
                Log.e(TAG, "createNewFile exception");
                ex.printStackTrace();
            }
        }

        // Each record is written, flushed and finished on its own, so the file holds only complete
        // records between calls.
        if (mDeviceStatisFileOp != null) {
            try{
                mDeviceStatisFileOp.writeFile(LogString);
                mDeviceStatisFileOp.flushWriteBuffer();
                mDeviceStatisFileOp.finishWriteFile();
            }catch(Exception e){
                e.printStackTrace();
            }
        } else {
            mDeviceStatisFileOp = FileOperateManager.getFileOperateManager()
                    .getFileOperator(RECORD_FILE_DIR, PwlConst.FILENAME.DEVICE_STATUS_NAME,true);
            try{
                mDeviceStatisFileOp.writeFile(LogString);
                mDeviceStatisFileOp.flushWriteBuffer();
                mDeviceStatisFileOp.finishWriteFile();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers for every action the receiver handles, and also starts the listener and the loop
     * according to the switches read in the constructor.
     */
    @Override
    public void registerReceiver(Context context) {
        Log.i(TAG, "registerReceiver");
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(CPU_LOADING_ACTION);
        intentFilter.addAction("fihtdc.intent.action.powerlog.CPUTEMPNOTIFY");
        intentFilter.addAction("fihtdc.intent.action.powerlog.CURRENTNOTIFY");
        intentFilter.addAction("fihtdc.intent.action.powerlog.BIGCURRENTNOTIFY");
        intentFilter.addAction("fihtdc.intent.action.powerlog.SIGNALSTRENGTHNOTIFY");
        intentFilter.addAction("fihtdc.intent.action.powerlog.POWERCALCULATORNOTIFY");
        intentFilter.addAction("R2P_THRESHOLD_ASSIGNMENT");
        intentFilter.addAction("R2P_STOP_MONITOR");
        context.registerReceiver(mDeviceStatusReceiver,intentFilter);

        if(mSignalRecord)
            registerPhoneStateListener();

        // Sets the reference time so that the first tick's gap is about one period and doesn't
        // trigger a wake-up message.
        mNowRecordTime = Calendar.getInstance().getTimeInMillis();  //record the current time
        if(mCPUTempRecord || mCurrentRecord || mBigCurrentRecord || mRTCRecord) {
            if(UpdateRecordWhenPeriod == null) {
                UpdateRecordWhenPeriod = new LogThread(handler, DEVICES_STATUS_PERIOD, context);
            }
            // Clears any pending tick so that a repeated registration doesn't leave two copies
            // queued.
            handler.removeCallbacks(UpdateRecordWhenPeriod);
            handler.postDelayed(UpdateRecordWhenPeriod, DEVICES_STATUS_PERIOD);
            HasPeriodThread = true;
        }
    }

    @Override
    public void unregisterReceiver(Context context) {
        if(PwlConst.DEBUG.DBG)
            Log.i(TAG, "unregister DeviceStatusReceiver");
        context.unregisterReceiver(mDeviceStatusReceiver);

        // Stops signal updates even when they were never started; listening with LISTEN_NONE
        // simply clears the registration.
        unregisterPhoneStateListener();

        if(UpdateRecordWhenPeriod != null)
            handler.removeCallbacks(UpdateRecordWhenPeriod);
        HasPeriodThread = false;
    }
}
