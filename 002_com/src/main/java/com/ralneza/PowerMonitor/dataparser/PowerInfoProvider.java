package com.ralneza.PowerMonitor.dataparser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Answers range queries over the power logs: it reads the power calculator table and the
 * abnormal notices (PowerCalculator's abnormalNotify file, one "time,type,S|E,lock,audio" line a
 * notice) from the log folders that LogConfig names, into LogProfile's lists. Times are epoch
 * milliseconds, compared by the second as the logs keep them; a range includes both ends.
 */
public class PowerInfoProvider {
    private static boolean sInit = false;
    private static boolean sAbnormalRead = false;

    public static synchronized void clear() {
        LogProfile.clear();
        LogConfig.getInstance().reset();
        sInit = false;
        sAbnormalRead = false;
    }

    public static synchronized void setLogStartTime(long time) {
        LogConfig.getInstance().logStartTime = time;
    }

    public static synchronized boolean isInit() {
        return sInit;
    }

    /** Reads the power calculator table rows, in time order; a row that doesn't parse is skipped. */
    public static synchronized void initPcInfo() {
        if (sInit) return;
        ArrayList<PowerCalculatorInfo> pcList = LogProfile.getPcInfoList();
        LogReader reader = new LogReader(LogConst.FILENAME.POWER_CALCULATOR, LogConst.FILENAME.TYPE_LOG,
                LogConfig.getInstance());
        while (reader.hasNext()) {
            for (String[] row : LogHelper.Txt2ArrayPC(reader.next())) {
                if (row.length < 12) continue;
                try {
                    pcList.add(new PowerCalculatorInfo(row));
                } catch (RuntimeException e) {
                    Debug.LogE(LogConst.TITLE.POWER_CALCULATOR, "bad row " + String.join(",", row));
                }
            }
        }
        pcList.sort(null);
        sInit = true;
    }

    /** The throughput of each span is in the table rows that initPcInfo reads. */
    public static void initNetworkInfo() {
        initPcInfo();
    }

    /** The power of each span is in the table rows that initPcInfo reads. */
    public static void initBatteryUsage2() {
        initPcInfo();
    }

    /** Pairs each abnormal notice's start with its end into one span; a battery drop is one instant. */
    public static synchronized void initAbnormalInfo() {
        if (sAbnormalRead) return;
        initPcInfo();
        HashMap<String, String[]> open = new HashMap<>();
        LogReader reader = new LogReader(LogConst.FILENAME.ABNORMAL_NOTIFY, LogConst.FILENAME.TYPE_LOG,
                LogConfig.getInstance());
        while (reader.hasNext()) {
            for (String line : reader.next().split("\n")) {
                String[] cols = line.trim().split(",", -1);
                if (cols.length < 5) continue;
                String type = cols[1];
                if (type.equals("battery")) {
                    addAbnormal(cols, cols);
                } else if (cols[2].equals("S")) {
                    open.put(type, cols);
                } else if (open.containsKey(type)) {
                    addAbnormal(open.remove(type), cols);
                }
            }
        }
        sAbnormalRead = true;
    }

    private static void addAbnormal(String[] start, String[] end) {
        PowerCalculatorInfo startPc = nearestPc(LogUtils.timeFormat(start[0]).getTime());
        PowerCalculatorInfo endPc = nearestPc(LogUtils.timeFormat(end[0]).getTime());
        LogProfile.AbnormalLog log = new LogProfile.AbnormalLog();
        log.setCaseType(start[1]);
        log.setStartTime(LogUtils.timeFormat(start[0]));
        log.setEndTime(LogUtils.timeFormat(end[0]));
        log.setStartPc(startPc);
        log.setEndPc(endPc);
        log.setAudioFocus("1".equals(start[4]) || "1".equals(end[4]));
        if (!start[3].isEmpty()) {
            LogProfile.WakelockInfo wakelock = new LogProfile.WakelockInfo();
            wakelock.setName(start[3]);
            wakelock.setType("User_Wakelock_Time");
            wakelock.setValue(log.getEndTime().getTime() - log.getStartTime().getTime());
            log.putWakelockInfo(wakelock);
        }
        log.setTempStatus(getTempInfo(log.getStartTime().getTime(), log.getEndTime().getTime()));
        LogProfile.getAbnormalInfoList().add(new LogProfile.AbnormalInfo(log));
    }

    private static PowerCalculatorInfo nearestPc(long time) {
        PowerCalculatorInfo best = null;
        for (PowerCalculatorInfo pc : LogProfile.getPcInfoList()) {
            if (best == null || Math.abs(pc.getRecordTime().getTime() - time)
                    < Math.abs(best.getRecordTime().getTime() - time)) {
                best = pc;
            }
        }
        return best;
    }

    private static List<PowerCalculatorInfo> pcIn(long start, long end) {
        initPcInfo();
        List<PowerCalculatorInfo> list = new ArrayList<>();
        for (PowerCalculatorInfo pc : LogProfile.getPcInfoList()) {
            long t = pc.getRecordTime().getTime() / 1000;
            if (t >= start / 1000 && t <= end / 1000) list.add(pc);
        }
        return list;
    }

    private static List<LogProfile.AbnormalInfo> abnormalIn(long start, long end, String caseType) {
        initAbnormalInfo();
        List<LogProfile.AbnormalInfo> list = new ArrayList<>();
        for (LogProfile.AbnormalInfo info : LogProfile.getAbnormalInfoList()) {
            if (info.getError() == LogConst.ERROR.ERROR) continue;
            if (caseType != null && !caseType.equals(info.getCaseType())) continue;
            if (info.getStartTime().getTime() / 1000 <= end / 1000
                    && info.getEndTime().getTime() / 1000 >= start / 1000) list.add(info);
        }
        return list;
    }

    public static List<LogProfile.AbnormalInfo> getAllCount(long start, long end) {
        return abnormalIn(start, end, null);
    }

    public static List<LogProfile.AbnormalInfo> getAbnormalCount(long start, long end) {
        return abnormalIn(start, end, "abnormal");
    }

    public static List<LogProfile.AbnormalInfo> getThermalCount(long start, long end) {
        return abnormalIn(start, end, "thermal");
    }

    public static List<LogProfile.AbnormalInfo> getWarningCount(long start, long end) {
        return abnormalIn(start, end, "warning");
    }

    public static List<LogProfile.AbnormalInfo> getBatterydropCount(long start, long end) {
        return abnormalIn(start, end, "battery");
    }

    public static List<LogProfile.AbnormalInfo> getWakeUpFrequentlyCount(long start, long end) {
        return abnormalIn(start, end, "wakeup_freq");
    }

    /** Alarm wake-ups per name in the range, most first. */
    public static HashMap<String, LogProfile.WakeUpInfo> getAlarmInfo(long start, long end) {
        HashMap<String, Integer> counts = new HashMap<>();
        for (PowerCalculatorInfo pc : pcIn(start, end)) {
            String[] wakeups = pc.getWakeupList();
            if (wakeups == null) continue;
            for (String wakeup : wakeups) {
                String[] nameCount = wakeup.split(":");
                if (nameCount.length < 2 || nameCount[0].isEmpty()) continue;
                try {
                    counts.merge(nameCount[0], Integer.parseInt(nameCount[1].trim()), Integer::sum);
                } catch (NumberFormatException e) {
                    // not a count
                }
            }
        }
        List<String> names = new ArrayList<>(counts.keySet());
        names.sort((a, b) -> counts.get(b) - counts.get(a));
        LinkedHashMap<String, LogProfile.WakeUpInfo> result = new LinkedHashMap<>();
        for (String name : names) {
            result.put(name, new LogProfile.WakeUpInfo(name, counts.get(name), 0));
        }
        return result;
    }

    /** Battery and CPU temperatures of the range; -1s when it holds no row. */
    public static LogProfile.TempStatus getTempInfo(long start, long end) {
        List<PowerCalculatorInfo> list = pcIn(start, end);
        if (list.isEmpty()) return new LogProfile.TempStatus();
        float batSum = 0, batMin = Float.MAX_VALUE, batMax = -Float.MAX_VALUE;
        float cpuSum = 0, cpuMin = Float.MAX_VALUE, cpuMax = -Float.MAX_VALUE;
        for (PowerCalculatorInfo pc : list) {
            float bat = pc.getBatteryTemperature();
            float cpu = pc.getCpuTemperature();
            batSum += bat;
            batMin = Math.min(batMin, bat);
            batMax = Math.max(batMax, bat);
            cpuSum += cpu;
            cpuMin = Math.min(cpuMin, cpu);
            cpuMax = Math.max(cpuMax, cpu);
        }
        return new LogProfile.TempStatus(batSum / list.size(), batMin, batMax, cpuSum / list.size(), cpuMin,
                cpuMax, -1, -1, -1);
    }

    /** Seconds of the range's rows that had a call going. */
    public static Long getCallTime(long start, long end) {
        long time = 0;
        for (PowerCalculatorInfo pc : pcIn(start, end)) {
            if (pc.isCallState() && pc.isCallActive()) time += pc.getElapsedTime();
        }
        return time;
    }

    /** Seconds of GPS use in the range. */
    public static Long getGpsTime(long start, long end) {
        long time = 0;
        for (PowerCalculatorInfo pc : pcIn(start, end)) {
            time += pc.getGpsTime();
        }
        return time;
    }

    /** Seconds of the range's rows with Wi-Fi traffic. */
    public static Long getWifiTime(long start, long end) {
        long time = 0;
        for (PowerCalculatorInfo pc : pcIn(start, end)) {
            if (pc.getWifiDataThroughput() > 0) time += pc.getElapsedTime();
        }
        return time;
    }

    /** Seconds of the range's rows with mobile traffic. */
    public static Long getMobileTime(long start, long end) {
        long time = 0;
        for (PowerCalculatorInfo pc : pcIn(start, end)) {
            if (pc.getMobileDataThroughput() > 0) time += pc.getElapsedTime();
        }
        return time;
    }

    /** The power saver state of each row of the range. */
    public static List<LogProfile.PowerSaverLog> getPowerSaverAllInfo(long start, long end) {
        List<LogProfile.PowerSaverLog> list = new ArrayList<>();
        for (PowerCalculatorInfo pc : pcIn(start, end)) {
            String state = pc.getPowerSavingState();
            if (state != null) list.add(new LogProfile.PowerSaverLog(pc.getRecordTime(), state));
        }
        return list;
    }

    /** Each run of rows of the range with the screen off (no brightness power), first to last row. */
    public static List<LogProfile.ScreenOffDuration> getScreenOffTDuration(long start, long end) {
        ArrayList<PowerCalculatorInfo> rows = new ArrayList<>(pcIn(start, end));
        List<LogProfile.ScreenOffDuration> list = new ArrayList<>();
        int runStart = -1;
        for (int i = 0; i <= rows.size(); i++) {
            boolean off = i < rows.size() && rows.get(i).getBrightnessConsumption() <= 0 && !rows.get(i).isCharging();
            if (off && runStart < 0) {
                runStart = i;
            } else if (!off && runStart >= 0) {
                if (i - 1 > runStart) list.add(new LogProfile.ScreenOffDuration(runStart, i - 1, rows));
                runStart = -1;
            }
        }
        return list;
    }
}
