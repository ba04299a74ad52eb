/*
 * Computes running workout totals from a time-ordered list of speed, slope, heart-rate and rpm
 * segments, and also holds timestamp parsing, range checks, error dialogs and broadcasts, and
 * BigDecimal arithmetic. runResultComputeArr walks the segments newest first and adds the time not
 * yet counted to cumulative slots of a caller-owned double array. It uses saveCurrentData to
 * append a new segment whenever the readings change. Timestamps are 17-digit yyyyMMddHHmmssSSS
 * strings from getCurrentTime, which msBetween turns into elapsed milliseconds. Static state links
 * the methods: msBetween sets timeUptooBig for the segment walk to read, isBoot_complete gates
 * every dialog and broadcast, and dialog with showDialog lets only one alert exist at a time.
 */
package com.android.server.ivvi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IvviCoreTimeSpeedSlope;
import android.os.UserHandle;
import android.util.LongSparseArray;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IvviCoreUtils {

    private static final String TAG = "IvviCoreUtils";
    private static final boolean DEBUG = false;

    private static final int DEF_DIV_SCALE = 10;
    private static final int DEF_MULTIPLY_SCALE = 10;
    /**
     * Stays false until setBoot_complete(true), so showDialog and both sendErrNo overloads do
     * nothing before then.
     */
    private static boolean isBoot_complete = false;
    /**
     * Reset at the start of every msBetween call and set only by its day-change shortcut;
     * runResultComputeArr reads it after its loop, so it reflects the last msBetween call made in
     * that loop.
     */
    private static boolean timeUptooBig = false;
    /**
     * True while no alert is showing; it is cleared when one is shown and restored by Cancel or by
     * a 999999 dismissal.
     */
    private static boolean showDialog = true;
    private static Dialog dialog = null;
    public static void setBoot_complete(boolean isBoot_complete) {
        IvviCoreUtils.isBoot_complete = isBoot_complete;
    }

    private  IvviCoreUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }


    public static double[] runResultComputeArr(String currSysTiem, double weight,float currentDrag, int currSlope, int currHeartRate, LongSparseArray<IvviCoreTimeSpeedSlope> allProcessData, double[] resultArr, float currentRpm, float currentspeedDanche) {
        // resultArr is updated in place and returned, and it needs at least 28 slots because index
        // 27 is written; with null the method returns null and touches nothing.
        if(resultArr == null){
            return null;
        }
        long allDataSize = allProcessData == null ? 0 : allProcessData.size();
        if(allProcessData!=null && allDataSize >0){
            double depleteTotalKcal = 0.0; //3
            double runTotalKm = 0.0; //4
            double totalTimeMs = 0.0;
            long totalHeartRate = 0;
            long totalHeartRateCounts = 0;
            long totalSlope = 0;
            double totalRpm = 0.0;
            double totalDrag = 0.0;//25
            String previousTimeStr = "";  //上一条数据时间
            String currTime = currSysTiem; //当前数据时间
            // Walks from the newest key down, with keys running 0 to size-1 as saveCurrentData
            // appends them; the loop stops after the first record whose end flag is set, so
            // records older than that one are not visited.
            for(long i =allDataSize-1;i >= 0;i--){
                IvviCoreTimeSpeedSlope everyObj = allProcessData.get(i);
                if(everyObj != null){
                    long durationTime = everyObj.getDurationTime();

                    double durSpeed = (double) everyObj.getCurrDrag();
                    int durSlope = everyObj.getCurrSlope();
                    int durHeartRate = everyObj.getHeartRate();
                    float durRpm = everyObj.getCurrRpm();
                    float durDrag = everyObj.getCurrSpeed();
                    boolean isComputeEndFlag = everyObj.isComputeEndFlag();
                    // A closed segment, with a known duration and a positive durDrag, contributes
                    // its whole duration: 90 000 ms gives hour = 0.025, and a durSpeed of 8 adds
                    // 0.2 to runTotalKm.
                    if(durationTime >0 && durDrag >0){
                        totalTimeMs += durationTime;
                        double hour = IvviCoreUtils.div(Double.parseDouble(String.valueOf(durationTime)),1000*60*60);
                        runTotalKm += hour * durSpeed;
                        // Calories scale with rpm, durDrag and time: rpm 60, drag 5 and 60 000 ms
                        // give 60*5*205/11.18*60000/1000/100000 ≈ 3.30.
                        double tmpKcalDeplete = durRpm * durDrag*205/11.18*durationTime/1000/100000;
                        depleteTotalKcal += tmpKcalDeplete;
                        if(isValidHeartRate(durHeartRate)){
                            totalHeartRateCounts ++;
                            totalHeartRate += durHeartRate;
                        }
                        // Rpm, drag and slope are summed weighted by milliseconds, so dividing by
                        // total time later gives time-weighted averages; a valid heart rate
                        // instead counts once per segment.
                        totalRpm += (durRpm*durationTime);
                        totalDrag += (durDrag*durationTime);
                        totalSlope += durSlope*durationTime;
                    }else if(durationTime == 0 && durDrag >0){
                        previousTimeStr = everyObj.getStartTime();
                        long msBetweenLast = IvviCoreUtils.msBetween(previousTimeStr,currTime);
                        totalTimeMs += msBetweenLast;
                        double hourLast = IvviCoreUtils.div(Double.parseDouble(String.valueOf(msBetweenLast)),1000*60*60);
                        runTotalKm += hourLast * durSpeed;
                        double tmpKcalDepleteLast = currentRpm * currentDrag*205/11.18*msBetweenLast/1000/100000;
                        depleteTotalKcal += tmpKcalDepleteLast;
                        if(isValidHeartRate(durHeartRate)){
                            totalHeartRateCounts ++;
                            totalHeartRate += durHeartRate;
                        }
                        totalSlope += durSlope*msBetweenLast;
                        totalRpm += (durRpm*msBetweenLast);
                        totalDrag += (durDrag*msBetweenLast);
                        // For a flagged open segment, moving its start to now makes the next call
                        // count only time after this one; the previous record gains 200 ms of
                        // duration, and the loop stops here.
                        if(isComputeEndFlag){
                            everyObj.setStartTime(currSysTiem);
                            saveCurrentData(everyObj,allProcessData,i);
                            if(i>0){
                                IvviCoreTimeSpeedSlope previousObj = allProcessData.get(i-1);
                                if(previousObj != null){
                                    previousObj.setDurationTime(previousObj.getDurationTime() + 200);
                                    saveCurrentData(previousObj,allProcessData,i-1);
                                }
                            }
                            break;
                        }
                    }
                    if(isComputeEndFlag){
                        break;
                    }
                }
            }
            // 当前状态与最后一条记录不一致时追加新记录
            IvviCoreTimeSpeedSlope theLastObj = allProcessData.get(allDataSize -1);
            // A new open segment is appended when the last msBetween took the day-change shortcut,
            // when the newest record's end flag is clear, or when any stored reading differs from
            // the current one; saveCurrentData then closes the old newest record.
            if(theLastObj !=null && (timeUptooBig || !theLastObj.isComputeEndFlag() || theLastObj.getCurrSpeed() != currentDrag || theLastObj.getCurrSlope() != currSlope || theLastObj.getHeartRate() != currHeartRate || theLastObj.getCurrRpm() != currentRpm)){
                //i 如果是-1则为默认  和最后一条不一致 先更新原来最后一条的 当前改为下一条
                allProcessData = saveCurrentData(new IvviCoreTimeSpeedSlope(currSysTiem,0,currentDrag,currSlope,currHeartRate,currentRpm,currentspeedDanche,true), allProcessData, -1);
            }
            //过程计算数据汇总到最终结果（全局参数统计）
            resultArr[17] +=  totalTimeMs;
            resultArr[6] = IvviCoreUtils.div(resultArr[17],1000);
            resultArr[7] = IvviCoreUtils.div(resultArr[17],1000*60*60);
            // Slots 3, 4 and 5 accumulate calories, distance, and distance times 1000; slots 0, 8,
            // 11, 20 and 22 take the current readings, and slots 2, 9 and 12 keep the maxima seen.
            resultArr[3] +=  depleteTotalKcal;
            resultArr[4] +=  runTotalKm;
            resultArr[5] +=  runTotalKm*1000;
            resultArr[0] =  currentDrag;
            if( resultArr[2] < currentDrag){
                resultArr[2] = currentDrag;
            }
            resultArr[8] = currSlope;
            resultArr[18] +=  totalSlope;
            // Slot 18 is the running sum of slope times ms, so this is a time-weighted mean: 60
            // 000 ms at slope 2 plus 30 000 ms at slope 5 gives 270 000 / 90 000 = 3.
            resultArr[10] = resultArr[18]/resultArr[17];
            if( resultArr[9] < currSlope){
                resultArr[9] = currSlope;
            }
            resultArr[19] += totalHeartRate;

            resultArr[26] += totalHeartRateCounts;
            // Slot 19 sums valid heart rates and slot 26 counts them, so three readings totalling
            // 300 give 100; with no readings it is 0.
            resultArr[13] = resultArr[26] > 0 ? resultArr[19]/resultArr[26] : 0.0;  //26 为心率个数
            resultArr[11] = currHeartRate;
            if( resultArr[12] < currHeartRate){
                resultArr[12]= currHeartRate;
            }
            resultArr[20] = currentRpm;
            resultArr[22] = currentspeedDanche;
            resultArr[27] = 0.0;
            resultArr[24] += totalRpm;
            // Slots 24 and 25 hold the ms-weighted rpm and drag sums, which give the average rpm
            // in slot 21 and the average drag in slot 1.
            resultArr[21] = resultArr[24]/resultArr[17];
            resultArr[25] += totalDrag;
            resultArr[1] = resultArr[25]/resultArr[17];
            // Slot 23 is distance over hours; when no hours have accumulated, slot 1 takes the
            // current drag instead.
            if(resultArr[7] !=0){
                resultArr[23] = IvviCoreUtils.div(resultArr[4],resultArr[7]);
            }else{
                resultArr[1] = currentDrag;
            }

            return  resultArr;
        }else{
            //无过程数据 则 均按照当前计算
            resultArr[1] = currentDrag;
            resultArr[3] +=  0.0;
            resultArr[4] +=  0.0;
            resultArr[5] +=  0.0;
            resultArr[0] =  currentDrag;
            resultArr[7] +=  0.0;
            resultArr[6] +=  0.0;
            resultArr[8] =  currSlope;
            if( resultArr[2] < currentDrag){
                resultArr[2] = currentDrag;
            }
            if( resultArr[9] < currSlope){
                resultArr[9] = currSlope;
            }

            resultArr[18] =  0.0;
            resultArr[10] = currSlope;
            resultArr[19] =  0.0;
            resultArr[11] = currHeartRate;
            if( resultArr[12] < currHeartRate){
                resultArr[12]= currHeartRate;
            }
            resultArr[13] = currHeartRate;
            resultArr[20] = currentRpm;
            resultArr[22] = currentspeedDanche;
            resultArr[27] = 0.0;
            resultArr[21] = 0.0;
            resultArr[23] = 0.0;

            return  resultArr;
        }
    }


    public static String getCurrentTime (){
        // Local time to the millisecond as 17 digits, the format msBetween parses.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return sdf.format(curDate);
    }

    //milliseconds
    public static long msBetween(String startTimeStr, String endTimeStr) {
        // Cleared on every call, so the flag describes only this call's result.
        timeUptooBig = false;
        if (startTimeStr == "" || endTimeStr == "" || endTimeStr == null || startTimeStr == null) {
            return 0;
        } else {
            // When the end's yyyyMMdd is numerically later than the start's, the gap is not
            // measured: it returns 200 ms and sets timeUptooBig, unless the start's MMdd is 1231
            // or the end's is 0101, in which case the real gap is parsed. Strings under 8
            // characters skip this test, and non-digits in the first 8 characters throw
            // NumberFormatException.
            if(startTimeStr.length() >= 8 && endTimeStr.length() >= 8 && Integer.valueOf(endTimeStr.substring(0,8)) - Integer.valueOf(startTimeStr.substring(0,8)) > 0  && !"1231".equals(startTimeStr.substring(4,8)) && !"0101".equals(endTimeStr.substring(4,8))){
                timeUptooBig = true;
                return 200;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            Calendar mcal = Calendar.getInstance();

            // A parse failure is only printed and the calendar keeps its previous time, so a bad
            // start measures from the current time and a bad end yields 0.
            try {
                mcal.setTime(sdf.parse(startTimeStr));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long mstarTimeMills = mcal.getTimeInMillis();
            try {
                mcal.setTime(sdf.parse(endTimeStr));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long mendTimeMills = mcal.getTimeInMillis();
            long betweenMs = mendTimeMills - mstarTimeMills;
            // A start later than the end is clamped to 0, so durations never go negative.
            if(betweenMs <0){
                betweenMs = 0;
            }
            return betweenMs;
        }
    }

    public static boolean isValidHeartRate (long durHeartRate){
        // Both bounds are exclusive: 10 and 180 are rejected, 11 to 179 accepted.
        if(durHeartRate > 10 && durHeartRate < 180){
            return  true;
        }
        return  false;
    }

    public static boolean isValidSpeed (float speed,float maxsp,float minsp){
        // The upper bound is raised to at least 15, and a lower bound above 2 becomes 0 rather
        // than 2: with maxsp 12 and minsp 3, speeds from 0 to 15 pass.
        if(maxsp < 15){
            maxsp = 15;
        }
        if(minsp > 2){
            minsp = 0;
        }
        if(speed > maxsp || speed < minsp){
            return  false;
        }
        return  true;
    }

    public static boolean isValidSlope (int slope,int maxslp,int minslp){
        // Same scheme with a floor of 10 for the upper bound: maxslp 6 and minslp 4 become 10 and
        // 0.
        if(maxslp < 10){
            maxslp = 10;
        }
        if(minslp > 2){
            minslp = 0;
        }
        if (slope > maxslp || slope <  minslp){
            return  false;
        }
        return  true;
    }

    /**
     * Synchronized on the class, so appends and replacements made through this method never
     * interleave.
     */
    public synchronized static LongSparseArray<IvviCoreTimeSpeedSlope> saveCurrentData (IvviCoreTimeSpeedSlope mIvviCoreTimeSpeedSlope,LongSparseArray<IvviCoreTimeSpeedSlope> currData,long indexUpdate){
        long currDataSize = currData.size();
        String previousTimeStr = "";  //上一条数据时间
        String nextTimeStr = mIvviCoreTimeSpeedSlope.getStartTime(); //当前数据时间
        // A negative index appends at key size, keeping keys contiguous from 0; before that, a
        // previous newest record with positive speed gets its duration set to the gap up to the
        // new record's start, which closes it.
        if(indexUpdate < 0){
            if(currDataSize == 0){
                currData.append(currDataSize,mIvviCoreTimeSpeedSlope);
            }else if(currDataSize > 0){
                IvviCoreTimeSpeedSlope previousObj = currData.get(currDataSize-1);
                if(previousObj != null && previousObj.getCurrSpeed() >0){
                    previousTimeStr = previousObj.getStartTime();
                    long msBetween = IvviCoreUtils.msBetween(previousTimeStr,nextTimeStr);
                    previousObj.setDurationTime(msBetween);
                    currData.put(currDataSize-1,previousObj);
                }
                currData.append(currDataSize,mIvviCoreTimeSpeedSlope);
            }
        }else if(indexUpdate >=0){
            // A non-negative index replaces that key as given, without touching any durations.
            currData.put(indexUpdate,mIvviCoreTimeSpeedSlope);
        }
        return  currData;
    }

    public static void showDialog(int msgCode, int dcErrCode,Context mContext ){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Error");
        // Only msgCode -1234 and 999999 set a message; any other code leaves the dialog with just
        // its title.
        switch (msgCode){
            case -1234:
                builder.setMessage("System Will ReBoot For Better Performance! !");
                break;
            case 999999:
                builder.setMessage("Error Code:" + dcErrCode);
                break;
        }
        if(isBoot_complete){
            builder.setCancelable(false);
            builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    showDialog = true;
                    dialog = null;
                }
            });
            // A dialog is built only when none exists and dcErrCode is neither 999999 nor 0;
            // TYPE_SYSTEM_ALERT lets it appear above other windows from a non-activity context.
            if(dialog == null && !(dcErrCode == 999999 || dcErrCode == 0)){
                dialog = builder.create();
                dialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
                if(showDialog){
                    dialog.show();
                    showDialog = false;
                }
            }
            // dcErrCode 999999 acts as a clear signal: it dismisses the current alert and lets the
            // next one be shown.
            if(dialog != null && dcErrCode == 999999){
                dialog.dismiss();
                dialog = null;
                showDialog = true;

            }
        }
    }



    public static void sendErrNo(int msgCode, Context mContext){
        // Sent to the current user, with the code in the ivviErrCode extra.
        if(isBoot_complete ){
            Intent ivviCoreErrNoIntent = new Intent("android.intent.ivvicore.ERROR_NO");
            ivviCoreErrNoIntent.putExtra("ivviErrCode", msgCode);
            mContext.sendBroadcastAsUser(ivviCoreErrNoIntent, UserHandle.CURRENT);
        }
    }

    public static void sendErrNo(int msgCode, Object obj, Context mContext){
        // This overload ignores any other msgCode; obj must then be a byte[], or the cast throws
        // ClassCastException.
        if(isBoot_complete && msgCode ==696969){
            byte[] objBYte = (byte[]) obj;
            byte[] nfcBYte = null;
            // The first byte is a length prefix: {3, a, b, c} passes because 3 is positive and
            // below the array length 4, and nfcBYte becomes a, b, c. A prefix of 0, a negative
            // byte, or one not below the length leaves nfcBYte null, and the broadcast is still
            // sent with a null extra.
            if(objBYte != null && objBYte.length >0 && objBYte[0] >0 && objBYte[0] < objBYte.length){
                nfcBYte = new byte[objBYte[0]];
                for(int i = 0 ;i < objBYte[0];i++){
                    nfcBYte[i] = objBYte[i+1];

                }
            }
            Intent ivviCoreErrNoIntent = new Intent("android.intent.ivvicore.NFC_ID");
            ivviCoreErrNoIntent.putExtra("nfcid", nfcBYte);
            // Limiting the intent to one package means only that package's receivers get the id.
            ivviCoreErrNoIntent.setPackage("com.yuedong.apps.treadmill");//the card logs in to the treadmill app alone
            mContext.sendBroadcastAsUser(ivviCoreErrNoIntent, UserHandle.CURRENT);

            if(nfcBYte != null && nfcBYte.length >0){
                for(int i = 0 ;i < nfcBYte.length;i++){
                }
            }
        }
    }

    /**
     * 提供精确的加法运算。
     *
     * @param v1
     *            被加数
     * @param v2
     *            加数
     * @return 两个参数的和
     */
    public static double add(double v1, double v2) {
        // Going through Double.toString keeps the short decimal form, so add(0.1, 0.2) returns
        // 0.3, while plain double addition gives 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    /**
     * 提供精确的加法运算。
     *
     * @param v1
     *            被加数
     * @param v2
     *            加数
     * @param addScale
     *            addScale 保留几位小数
     * @return 两个参数的和
     */
    public static double add(double v1, double v2, int addScale) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));

        // Rounds the exact sum half up: add(1.005, 0, 2) gives 1.01, because 1.005 is taken from
        // its decimal text.
        return b1.add(b2).setScale(addScale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 提供精确的减法运算。
     *
     * @param v1
     *            被减数
     * @param v2
     *            减数
     * @return 两个参数的差
     */
    public static double subtract(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Exact difference: subtract(1.0, 0.9) gives 0.1, where double subtraction gives
        // 0.09999999999999998.
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 提供精确的减法运算。
     *
     * @param v1
     *            被减数
     * @param v2 减数
     * @param subScale 保留几位小数
     * @return 两个参数的差
     */
    public static double subtract(double v1, double v2, int subScale) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));

        return b1.subtract(b2).setScale(subScale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    /**
     * 提供精确的乘法运算。
     *
     * @param v1
     *            被乘数
     * @param v2
     *            乘数
     * @return 两个参数的积
     */
    public static double multiply(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));

        // Unlike add and subtract, the default product is rounded half up to DEF_MULTIPLY_SCALE,
        // 10 places.
        return b1.multiply(b2).setScale(DEF_MULTIPLY_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 提供精确的乘法运算。
     *
     * @param v1
     *            被乘数
     * @param v2
     *            乘数
     * @param mulScale 保留几位小数
     * @return 两个参数的积
     */
    public static double multiply(double v1, double v2, int mulScale) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));

        return b1.multiply(b2).setScale(mulScale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 提供（相对）精确的除法运算，当发生除不尽的情况时，由 DEF_DIV_SCALE 指定精度，以后的数字四舍五入。
     *
     * @param v1
     *            被除数
     * @param v2
     *            除数
     * @return 两个参数的商
     */
    public static double div(double v1, double v2) {
        // Uses DEF_DIV_SCALE, 10 places: div(1, 3) gives 0.3333333333, and the ms-to-hours
        // conversion 90 000 / 3 600 000 gives exactly 0.025.
        return div(v1, v2, DEF_DIV_SCALE);
    }


    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指 定精度，以后的数字四舍五入。
     *
     * @param v1
     *            被除数
     * @param v2
     *            除数
     * @param scale
     *            表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double div(double v1, double v2, int scale) {
        // A zero divisor makes BigDecimal.divide throw ArithmeticException; this check rejects
        // only negative scales.
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // NaN or infinite inputs throw NumberFormatException here, because their Double.toString
        // text is not a valid BigDecimal.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }



}
