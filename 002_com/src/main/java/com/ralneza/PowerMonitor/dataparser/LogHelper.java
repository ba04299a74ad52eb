/*
 * Splits log text into nested string arrays, fills LogProfile's static app tables from them, and
 * checks whether a list of PowerCalculatorInfo records forms a usable time sequence. The
 * Txt2Array* methods split on ";", "|", "," or newlines, each in its own section layout. Each
 * init*App method runs Txt2Array on one section, normalizes every name and puts an AppInfo into
 * its LogProfile map, where a repeated key replaces the earlier entry. checkLogAvailable runs
 * checkTimeInterval, then checkNearSortedness, over consecutive records. restoreApName expands
 * shortened names, and BatteryUsageFilter holds process-wide filter flags.
 */
package com.ralneza.PowerMonitor.dataparser;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * All members are static. The init methods write into LogProfile's shared maps and never clear
 * them, so calling one twice adds both sections' entries, and a later entry replaces an earlier
 * one under the same key.
 */
public class LogHelper {
    /**
     * Orders entries by their power-killer info only. Entries without it sort after those with
     * it. Two entries without it, or a compareTo that throws, compare equal.
     */
    public static final Comparator<LogProfile.AbnormalInfo> abnormalInfoComparator = new Comparator<LogProfile.AbnormalInfo>() {
        @Override
        public int compare(LogProfile.AbnormalInfo o1, LogProfile.AbnormalInfo o2) {
            LogProfile.AdvAppInfo adv1 = o1.getPowerKiller();
            LogProfile.AdvAppInfo adv2 = o2.getPowerKiller();
            if (adv1 == null || adv2 == null) {
                // Each side that lacks power-killer info counts as 1. If o1 is missing and o2 is
                // present, the result is 1 - 0 = 1 and o1 sorts after; the reverse gives -1, and
                // both missing gives 0.
                return (adv1 == null ? 1 : 0) - (adv2 == null ? 1 : 0);
            }
            if ((adv1 != null) & (adv2 != null)) {
                try {
                    return adv1.compareTo(adv2);
                } catch (Exception ex) {
                }
            }
            return 0;
        }
    };

    /**
     * Returns true only when both checks pass. Because of &&, checkNearSortedness runs only after
     * checkTimeInterval succeeds. An empty or one-element list has no pairs to compare and passes
     * both.
     */
    public static boolean checkLogAvailable(List<PowerCalculatorInfo> PowerCalculatorInfoList) {
        boolean checkTimeInterval = checkTimeInterval(PowerCalculatorInfoList);
        return (checkTimeInterval == true && checkNearSortedness(PowerCalculatorInfoList) == true) ? true : false;
    }

    /**
     * Walks consecutive records and fails on the first pair whose time goes backwards, or whose
     * gap is over one hour while the later record is neither asleep nor newly booted. Example:
     * records at 10:00 and 11:30 fail unless the 11:30 one reports isSleep() or isBootNew(), and
     * 10:00 followed by 09:59 fails in every case.
     */
    public static boolean checkNearSortedness(List<PowerCalculatorInfo> PowerCalculatorInfoList) {
        PowerCalculatorInfo previousPowerCalculatorInfo = null;
        for (PowerCalculatorInfo currentPowerCalculatorInfo : PowerCalculatorInfoList) {
            if (previousPowerCalculatorInfo != null) {
                // Positive when the current record is later. Equal times give 0 and are allowed,
                // so repeated timestamps do not break the order check.
                long differenceTime = currentPowerCalculatorInfo.getRecordTime().getTime() - previousPowerCalculatorInfo.getRecordTime().getTime();
                if (differenceTime < 0) {
                    long tempPreTime = previousPowerCalculatorInfo.getRecordTime().getTime();
                    long tempCurTime = currentPowerCalculatorInfo.getRecordTime().getTime();
                    Debug.Log("checkNearSortedness(): times = " + LogUtils.date2String(tempPreTime) + "->" + LogUtils.date2String(tempCurTime));
                    Debug.Log("checkNearSortedness(): Sequence is not sortedness");
                    return false;
                }

                boolean checkCharger = currentPowerCalculatorInfo.isCharging() ||
                        currentPowerCalculatorInfo.isACCharging() ||
                        currentPowerCalculatorInfo.isUSBCharging() ||
                        (currentPowerCalculatorInfo.getBatteryLevel() > previousPowerCalculatorInfo.getBatteryLevel())
                        ? true : false;

                boolean checkBrightness = (currentPowerCalculatorInfo.getBrightnessConsumption() > 0) ? true : false;
                // Do not sleep
                boolean checkSleep = !currentPowerCalculatorInfo.isSleep();
                // Same Reboot
                boolean checkReboot = !currentPowerCalculatorInfo.isBootNew();

                // 3600000 is one hour in milliseconds. A gap of exactly one hour still passes
                // because the test is strictly greater.
                if (differenceTime > 3600000L) {
                    long tempPreTime = previousPowerCalculatorInfo.getRecordTime().getTime();
                    long tempCurTime = currentPowerCalculatorInfo.getRecordTime().getTime();
                    // 間隔超過一小時，且不是new、sleep造成的，即認為不連續
                    if ((checkSleep == true) & (checkReboot == true)) {
                        Debug.Log("checkNearSortedness(): times = " + LogUtils.date2String(tempPreTime) + "->" + LogUtils.date2String(tempCurTime));
                        Debug.Log("checkNearSortedness(): Sequence is not near");
                        return false;
                    }
                }
            }
            previousPowerCalculatorInfo = currentPowerCalculatorInfo;
        }
        return true;
    }

    /**
     * Checks that each record's own interval does not begin more than one second before the
     * previous record's time; the interval starts at the record time minus getElapsedTime()
     * seconds. Example: previous at 100000 ms and current at 160000 ms with elapsed 60 give a
     * start of 100000, which passes; elapsed 62 gives 98000, below 99000, which fails. Starts
     * later than the previous record are accepted, so large gaps are left to checkNearSortedness.
     */
    public static boolean checkTimeInterval(List<PowerCalculatorInfo> PowerCalculatorInfoList) {
        PowerCalculatorInfo previousPowerCalculatorInfo = null;
        for (PowerCalculatorInfo currentPowerCalculatorInfo : PowerCalculatorInfoList) {
            if (previousPowerCalculatorInfo != null) {
                long tempPreTime = previousPowerCalculatorInfo.getRecordTime().getTime();
                long tempCurTime = currentPowerCalculatorInfo.getRecordTime().getTime();
                // getElapsedTime() is scaled by 1000L, so it is taken as seconds. The long literal
                // keeps the product in long arithmetic.
                long differenceTime = tempCurTime - (currentPowerCalculatorInfo.getElapsedTime() * 1000L);
                
                // The 1000 ms slack lets an interval start up to one second before the previous
                // record without failing.
                if (differenceTime < tempPreTime - 1000) {
                    Debug.Log("checkTimeInterval(): times = " + LogUtils.date2String(tempPreTime) + "->" + LogUtils.date2String(tempCurTime));
                    Debug.Log("checkTimeInterval(): Sequence's time interval is incorrect");
                    return false;
                }
            }
            previousPowerCalculatorInfo = currentPowerCalculatorInfo;
        }
        return true;
    }

    /**
     * Drops the first character and parses the rest as a float, so "x12.5" gives 12.5. Returns -1
     * when LogUtils.isNumber rejects the rest or parsing throws. str must be non-empty, because
     * substring(1, 0) throws on an empty string.
     */
    public static float numberOf(String str) {
        float result = -1;
        String substr = str.substring(1, str.length());
        if (LogUtils.isNumber(substr)) {
            try {
                result = Float.parseFloat(substr);
            } catch (NumberFormatException nfex) {
                // Do nothing(ignore)
            }
        }
        return result;
    }

    /**
     * Starting at index start, removes entries whose record time lies strictly between
     * tempCurrentTime and tempPreviousTime. It stops at the first entry at or past
     * tempPreviousTime, so the list is expected in ascending time order. Example: times 5, 10, 15,
     * 20 with tempCurrentTime 8, tempPreviousTime 18 and start 0 leave 5 and 20. A null list
     * throws NullPointerException.
     */
    public static void removeRangeList(List<? extends LogProfile.BaseLog> list, long tempCurrentTime, long tempPreviousTime, int start) {
        if (list != null) {
            int end = list.size();
            for (int i = start; i < end; i++) {
                long value = list.get(i).getRecordTime().getTime();
                if (value >= tempPreviousTime) {
                    break;
                } else if (value <= tempCurrentTime) {
                } else {
                    // Removes the element found by lastIndexOf, which relies on the element's
                    // equals. Decrementing i and end then keeps the scan on the element that
                    // shifted into slot i and within the shrunken list.
                    list.remove(list.lastIndexOf(list.get(i)));
                    i--;
                    end--;
                }
            }
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Copies the entries into a list, sorts them by value in descending order, and rebuilds a
     * LinkedHashMap so iteration follows that order; {a=1, b=3} becomes {b=3, a=1}.
     * Collections.sort is stable, so equal values keep the input map's iteration order. The input
     * map itself is left unchanged.
     */
    public static <K extends Comparable<K>, V extends Comparable<V>> Map<K, V> sortByValues(Map<K, V> map) {
        List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return (o2.getValue()).compareTo(o1.getValue());
            }
        });
        Map<K, V> sortedMap = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    /**
     * Same rebuild as sortByValues but ascending by key, so {b=2, a=1} becomes {a=1, b=2}.
     */
    public static <K extends Comparable<K>, V extends Comparable<V>> Map<K, V> sortByKeys(Map<K, V> map) {
        List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return (o1.getKey()).compareTo(o2.getKey());
            }
        });
        Map<K, V> sortedMap = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    // 用Txt轉Array的方式，只取最後一段
    public static String[][] Txt2Array(String text) {
        // Newlines are removed first, so a record may span lines. Only the last ';' record is
        // used, and each '|' field becomes one row split on ','. Example: "a,1|b,2;c,3|d,4;"
        // yields [[c,3],[d,4]], because split drops the trailing empty piece after the final ';'.
        // Text of length 0 or 1 yields an empty array.
        text = text.replace("\n", "");
        if (text.length() <= 1) {
            return new String[0][];
        }
        String[] rows = text.split(";");
        // split returns no pieces only when the text is made entirely of ';' characters, such as
        // ";;".
        if (rows.length == 0) {
            return new String[0][];
        } else {
            String[] cols = rows[rows.length - 1].split("\\|");
            if (cols.length == 0) {
                return new String[0][];
            } else {
                // Rows are jagged: each holds its field's comma-separated values, and split drops
                // trailing empty values, so "a,," becomes [a].
                String[][] data = new String[cols.length][];
                for (int j = 0; j < cols.length; j++) {
                    String[] coloums = cols[j].split(",");
                    data[j] = new String[coloums.length];
                    for (int k = 0; k < coloums.length; k++) {
                        data[j][k] = coloums[k];
                    }
                }
                return data;
            }
        }
    }

    /**
     * Removes the two known header lines and every "NEW;" marker, then strips newlines. Every ';'
     * record is kept, as data[record][field][value]. Example: "W,1,2|M,3;W,4;" yields
     * [[[W,1,2],[M,3]],[[W,4]]].
     */
    public static String[][][] Txt2ArrayData(String text) {
        // 排除第一行描述
        text = text.replace("Mobile/WiFi,Time,AppIndex,tx,rx,DA_Change_count;", "");
        text = text.replace("Mobile/WiFi,Time,AppIndex,tx,rx,;", "");
        // Removing "NEW;" drops those markers entirely, so the records on either side of one
        // become adjacent entries in the result.
        text = text.replace("NEW;", "");
        text = text.replace("\n", "");
        if (text.length() <= 1) {
            return new String[0][][];
        } else {
            String[] rows = text.split(";");
            if (rows.length == 0) {
                return new String[0][][];
            } else {
                String[][][] data = new String[rows.length][][];
                for (int i = 0; i < rows.length; i++) {
                    String[] cols = rows[i].split("\\|");
                    data[i] = new String[cols.length][];
                    for (int j = 0; j < cols.length; j++) {
                        String[] coloums = cols[j].split(",");
                        data[i][j] = new String[coloums.length];
                        for (int k = 0; k < coloums.length; k++) {
                            data[i][j][k] = coloums[k];
                        }
                    }
                }
                return data;
            }
        }
    }

    /**
     * Returns null, not an empty array, for empty text, so callers must check for null. Groups are
     * separated by a blank line and rows by single newlines, giving data[group][row][column].
     */
    public static String[][][] Txt2ArrayAbnormal(String text) {
        if (text.equals("")) {
            return null;
        }
        // 將連續三個換行轉成兩個換行
        text = text.replace("\n\n\n", "\n\n");
        if (text.contains("|")) {
            // 若資料存在 | ，則用“|”取代“,”
            text = text.replaceAll("(\n\\[[iku]{1}[rwct]{0,1}[^\\[\\]]{0,1}\\])", "$1|");
        } else {
            // 在 \n[X] 後面插入 ","，讓後續 [X], 的 X 判別方便
            text = text.replaceAll("(\n\\[[iku]{1}[rwct]{0,1}[^\\[\\]]{0,1}\\])", "$1,");
        }
        String[] group = text.split("\n\n");
        String[][][] data = new String[group.length][][];
        for (int i = 0; i < group.length; i++) {
            String[] rows = group[i].split("\n");
            data[i] = new String[rows.length][];
            for (int j = 0; j < rows.length; j++) {
                String[] cols;
                // In these rows, values contain commas inside parentheses or brackets. Only a
                // comma right after ')' or ']' separates columns. Example: "[irc],a(1,2),b"
                // becomes "[irc]!a(1,2)!b" and splits into three columns, while "[irc],x,y" gives
                // [irc] and "x,y". A '!' already in the row also splits.
                if (rows[j].startsWith("[irc],")) {
                    // 只用“)”或“]”後面的逗號做分割，將其換成“!”，再用!去做分割
                    rows[j] = rows[j].replace("),", ")!");
                    rows[j] = rows[j].replace("],", "]!");
                    cols = rows[j].split("!");
                } else {
                    // The separator is chosen per row, so rows of one group may be split on
                    // different characters.
                    if (rows[j].contains("|")) {
                        cols = rows[j].split("\\|");
                    } else {
                        cols = rows[j].split(",");
                    }
                }
                data[i][j] = new String[cols.length];
                for (int k = 0; k < cols.length; k++) {
                    data[i][j][k] = cols[k];
                }
            }
        }
        return data;
    }

    /**
     * Parses "key:value" lines into a map. Only the text between the first and second ':' becomes
     * the value, so "a:b:c" maps a to b. Lines with no ':' or nothing after it are skipped, and a
     * repeated key keeps the last value. tags is empty only when the text is nothing but newlines.
     */
    public static HashMap<String, String> Txt2ArrayByTag(String text) {
        HashMap<String, String> data = new HashMap<String, String>(0);
        String[] tags = text.split("\n");
        if (tags.length == 0) {
            return new HashMap<String, String>(0);
        } else {
            for (String tag : tags) {
                // Key/Value 以“:”分隔
                String[] uniqueTag = tag.split(":");
                if (uniqueTag.length > 1) {
                    data.put(uniqueTag[0], uniqueTag[1]);
                }
            }
            return data;
        }
    }

    /**
     * Removes the "time,percent%index|" header and newlines, then treats each '|' piece as a row
     * of trimmed ',' values, so "1,20|2,35" gives [[1,20],[2,35]]. The length check runs before
     * the header is removed, so text holding only the header yields one row with a single empty
     * value.
     */
    public static String[][] Txt2ArrayCpu(String text) {
        if (text.length() <= 1) {
            return new String[0][];
        }
        text = text.replace("time,percent%index|", "");
        text = text.replace("\n", "");
        String[] rows = text.split("\\|");
        if (rows.length == 0) {
            return new String[0][];
        } else {
            String[][] data = new String[rows.length][];
            for (int i = 0; i < rows.length; i++) {
                String[] cols = rows[i].split(",");
                data[i] = new String[cols.length];
                for (int j = 0; j < cols.length; j++) {
                    data[i][j] = cols[j].trim();
                }
            }
            return data;
        }
    }

    /**
     * Parses the same way as Txt2Array: newlines are removed, only the last ';' record is kept,
     * and its '|' fields are split on ','. replaceAll reads "\n" as a regex matching the same
     * newline character.
     */
    public static String[][] Txt2ArrayEV(String text) {
        text = text.replaceAll("\n", "");
        if (text.length() <= 1) {
            return new String[0][];
        }
        String[] rows = text.split(";");
        if (rows.length == 0) {
            return new String[0][];
        } else {
            String[] cols = rows[rows.length - 1].split("\\|");
            if (cols.length == 0) {
                return new String[0][];
            } else {
                String[][] data = new String[cols.length][];
                for (int j = 0; j < cols.length; j++) {
                    String[] coloums = cols[j].split(",");
                    data[j] = new String[coloums.length];
                    for (int k = 0; k < coloums.length; k++) {
                        data[j][k] = coloums[k];
                    }
                }
                return data;
            }
        }
    }

    /**
     * Splits text into lines and each line into trimmed ',' values. Commas inside parentheses are
     * first turned into ';' so a value like b(1,2) stays whole: "a,b(1,2),c" yields [a, b(1;2),
     * c]. Text of length 0 or 1 yields an empty array.
     */
    public static String[][] Txt2ArrayPC(String text) {
        if (text.length() <= 1) {
            return new String[0][];
        }
        String[] rows = text.split("\n");
        if (rows.length == 0) {
            return new String[0][];
        } else {
            String[][] data = new String[rows.length][];
            for (int i = 0; i < rows.length; i++) {
                // 將"("到")"中間的","換成";"，再用","去做分割
                int endIndex = -1;
                // Each pass pairs the next '(' with the next ')' after the previous ')'. Swapping
                // ',' for ';' keeps the row length the same, so the indexes stay valid for the
                // next search. The loop stops when either is missing or a ')' comes before its
                // '(', so "x),(y" ends at once.
                while (true) {
                    int startIndex = rows[i].indexOf("(", endIndex + 1);
                    endIndex = rows[i].indexOf(")", endIndex + 1);
                    if (startIndex == -1 || endIndex == -1 || endIndex <= startIndex) {
                        break;
                    }
                    String SubString = rows[i].substring(startIndex, endIndex + 1);
                    String newSubString = SubString.replace(',', ';');
                    // replace changes every occurrence of the same parenthesized text in the row,
                    // not only the one just found.
                    rows[i] = rows[i].replace(SubString, newSubString);
                }
                String[] cols = rows[i].split(",");
                data[i] = new String[cols.length];
                for (int j = 0; j < cols.length; j++) {
                    data[i][j] = cols[j].trim();
                }
            }
            return data;
        }
    }

    // 名字結尾為“#”表示Wifi，“*”表示Mobile
    public static LogProfile.AppInfo apNameParser(LogProfile.AppInfo tempApp, String text) {
        // Empty text returns tempApp unchanged. A trailing '#' or '*' sets the throughput kind,
        // marks the app as Throughput and is cut off. The rest splits on '@' into name and
        // version, and the name is expanded by restoreApName. Example: "2settings@5#" sets Wifi
        // and Throughput, name com.android.settings and version 5. tempApp is updated in place and
        // returned.
        if (text.length() == 0) {
            return tempApp;
        }
        int length = text.length();
        int postFix = -1;
        char lastChar = text.charAt(length - 1);
        if (lastChar == '#') {
            tempApp.setThroughputType("Wifi");
            postFix = length - 1;
        } else if (lastChar == '*') {
            tempApp.setThroughputType("Mobile");
            postFix = length - 1;
        }
        String AppName = text;
        if (postFix >= 0) {
            tempApp.setType("Throughput");
            AppName = text.substring(0, postFix);
        }
        String[] name_version = AppName.split("@");
        // Only the first two '@' pieces are used. An empty name or version piece leaves that field
        // as it was.
        if (name_version.length >= 2) {
            if (name_version[0].length() > 0) {
                tempApp.setName(restoreApName(name_version[0]));
            }
            if (name_version[1].length() > 0) {
                tempApp.setVersion(name_version[1]);
            }
        } else if (name_version.length >= 1) {
            tempApp.setName(restoreApName(name_version[0]));
        } else {
            tempApp.setName(AppName);
        }
        return tempApp;
    }

    /**
     * Only the exact string "0" gives false. Every other value, including "" or "00", gives true.
     */
    public static boolean isScreenOn(String val) {
        if (val.equals("0")) {
            return false;
        } else if (val.equals("0") && val.equals("")) {
            int isOn = 0;
            try {
                isOn = Integer.parseInt(val);
            } catch (NumberFormatException nfex) {
            }
            if (isOn > 0) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads [name, index] pairs from the last record of text and stores a classified AppInfo under
     * the trimmed index in LogProfile's battery map; rows without exactly two values are skipped.
     * The version after the first '@' is split off. The text before the last '-' picks the type:
     * HW and uid give Com, anything else or no '-' gives Bat. The name keeps what follows the last
     * '-' and precedes the first ':'. Example: "HW-wifi,3" stores name wifi, type Com, under key
     * 3.
     */
    public static void initBatApp(String text) {
        String[][] cols = Txt2Array(text);
        String AppName;
        String AppIndex;
        String type;
        for (int i = 0; i < cols.length; i++) {
            if (cols[i].length == 2) {
                LogProfile.AppInfo tempApp = new LogProfile.AppInfo();
                AppName = cols[i][0];
                // [][]中括弧前面是初始id，後面是list index，填入Battery每個欄對應的AppInfo
                boolean versionFlag = false;
                int versionIndex = AppName.indexOf("@");
                if (versionIndex >= 0) {
                    tempApp.setVersion(AppName.substring(versionIndex + 1, AppName.length()));
                    AppName = AppName.substring(0, versionIndex);
                }
                int postFix = AppName.lastIndexOf("-");
                if (postFix < 0) {
                    type = "Bat";
                } else {
                    String postFixStr = AppName.substring(0, postFix);
                    if (postFixStr == null) {
                        type = "Bat";
                    } else if (postFixStr.length() > 0) {
                        if (postFixStr.equals("HW")) {
                            type = "Com"; // 硬體類別
                            versionFlag = true;
                        } else if (postFixStr.equals("uid")) {
                            type = "Com";
                        } else {
                            type = "Bat";
                        }
                    } else {
                        type = "Bat";
                    }
                    AppName = AppName.substring(postFix + 1);
                }
                // For splitting "superid:1234:cpu" and “superid-1234:cpu”
                int index = AppName.indexOf(":");
                if (index >= 0) {
                    AppName = AppName.substring(0, index);
                }
                // versionFlag is set only for the HW prefix, so hardware entries keep their type
                // and name unchanged. For all other entries the lookups run in order and a later
                // match overrides an earlier one. A name in both BATTERY_SYSTEM and
                // BATTERY_COMPONENT ends as Com, and root is renamed Android OS with type Sys
                // before the display-name conversion.
                if (!versionFlag) {
                    if (LogConst.BATTERY_SYSTEM.contains(AppName)) {
                        type = "Sys"; // 系統類別
                    }
                    if (LogConst.BATTERY_COMPONENT.contains(AppName)) {
                        type = "Com"; // 硬體類別
                    }
                    if (AppName.equals("root")) {
                        AppName = "Android OS";
                        type = "Sys";
                    }
                    // 轉換成顯示用的名稱
                    if (LogConst.BATTERY_STRING_CONVERT.get(AppName) != null) {
                        AppName = LogConst.BATTERY_STRING_CONVERT.get(AppName);
                    }
                }
                AppIndex = cols[i][1].trim();
                tempApp.setName(AppName);
                tempApp.setType(type);
                tempApp.setAppIndex(AppIndex);
                LogProfile.getBatApp().put(AppIndex, tempApp);
            }
        }
    }

    /**
     * CPU rows are ordered [index, value], the reverse of the battery section. The second value
     * goes to the AppInfo constructor, and the trimmed first value is the key in LogProfile's CPU
     * map. No name normalization is applied.
     */
    public static void initCpuApp(String text) {
        String[][] cols = Txt2Array(text);
        String AppIndex;
        for (int i = 0; i < cols.length; i++) {
            if (cols[i].length == 2) {
                LogProfile.AppInfo tempApp = new LogProfile.AppInfo(cols[i][1]);
                tempApp.setType("Cpu");
                AppIndex = cols[i][0].trim();
                LogProfile.getCpuApp().put(AppIndex, tempApp);
            }
        }
    }

    /**
     * Like initBatApp, but without type classification or display-name conversion. The version
     * after the first '@' is split off, and the name keeps the part after the last '-' and before
     * the first ':'. root becomes Android OS, and every entry gets type Data. Example:
     * "u0a12-com.x:sync@2,4" stores name com.x and version 2 under key 4.
     */
    public static void initDataApp(String text) {
        String[][] cols = Txt2Array(text);
        String AppName;
        String AppIndex;
        for (int i = 0; i < cols.length; i++) {
            if (cols[i].length == 2) {
                LogProfile.AppInfo tempApp = new LogProfile.AppInfo();
                AppName = cols[i][0];
                int versionIndex = AppName.indexOf("@");
                if (versionIndex >= 0) {
                    tempApp.setVersion(AppName.substring(versionIndex + 1, AppName.length()));
                    AppName = AppName.substring(0, versionIndex);
                }
                int postFix = AppName.lastIndexOf("-");
                if (postFix >= 0) {
                    AppName = AppName.substring(postFix + 1);
                }
                // For splitting "superid:1234:cpu" and “superid-1234:cpu”
                int index = AppName.indexOf(":");
                if (index >= 0) {
                    AppName = AppName.substring(0, index);
                }
                if (AppName.equals("root")) {
                    AppName = "Android OS";
                }
                AppIndex = cols[i][1].trim();
                tempApp.setName(AppName);
                tempApp.setType("Data");
                tempApp.setAppIndex(AppIndex);
                LogProfile.getDataApp().put(AppIndex, tempApp);
            }
        }
    }

    /**
     * Reads [name, index] pairs. The name is cut at its first ':' and stored with type Pid under
     * the trimmed index, so "com.x:remote,12" stores com.x under key 12.
     */
    public static void initPidApp(String text) {
        String[][] cols = Txt2Array(text);
        String AppName;
        String AppIndex;
        for (int i = 0; i < cols.length; i++) {
            if (cols[i].length == 2) {
                LogProfile.AppInfo tempApp = new LogProfile.AppInfo();
                AppName = cols[i][0];
                int index = AppName.indexOf(":");
                if (index >= 0) {
                    // 強制刪除":%s"的字眼，含冒號
                    AppName = AppName.substring(0, index);
                }
                AppIndex = cols[i][1].trim();
                tempApp.setName(AppName);
                tempApp.setType("Pid");
                tempApp.setAppIndex(AppIndex);
                LogProfile.getPidApp().put(AppIndex, tempApp);
            }
        }
    }

    // @提出Ver，不顯示
    public static void initTopApp(String text) {
        // Rows are [key, name@version]. The name is the part before the first '@' and the version
        // is the part after the last one. So "com.a:ui@1@2" gives version 2 and, after the ':' cut
        // below, name com.a. The trimmed first value is the key in LogProfile's top-app map.
        String[][] cols = Txt2Array(text);
        String AppName;
        for (int i = 0; i < cols.length; i++) {
            if (cols[i].length == 2) {
                LogProfile.AppInfo tempApp = new LogProfile.AppInfo();
                String[] name_version = cols[i][1].split("@");
                if (name_version.length >= 2) {
                    tempApp.setName(name_version[0]);
                    tempApp.setVersion(name_version[name_version.length - 1]);
                } else {
                    tempApp.setName(name_version[0]);
                }
                // 強制刪除":%s"的字眼，含冒號，檢查是否有冒號
                int index = tempApp.getName().indexOf(":");
                if (index >= 0) {
                    AppName = tempApp.getName().substring(0, index);
                    tempApp.setName(AppName);
                }
                tempApp.setType("Top");
                LogProfile.getTopApp().put(cols[i][0].trim(), tempApp);
            }
        }
    }

    // @提出Ver，不顯示
    public static void initWakeUpApp(String text) {
        // Rows are [name@version, key], the reverse of initTopApp. The version is set only when
        // the name holds exactly one '@', and the trimmed second value is the key. No ':' cut is
        // applied here.
        String[][] cols = Txt2Array(text);
        for (int i = 0; i < cols.length; i++) {
            if (cols[i].length == 2) {
                LogProfile.AppInfo tempApp = new LogProfile.AppInfo();
                String index[] = cols[i][0].split("@");
                tempApp.setName(index[0]);
                if (index.length == 2) {
                    tempApp.setVersion(index[1]);
                }
                tempApp.setType("WakeUp");
                LogProfile.getWakeUpApp().put(cols[i][1].trim(), tempApp);
            }
        }
    }

    /**
     * @brief 功能說明：還原被縮短的名子(ApName)
     */
    public static String restoreApName(String name) {
        if (name == null) return name;
        // A name that starts with a digit and contains a space is returned untouched, skipping
        // both the expansion and the suffix cuts below.
        if ( name.contains(" ") && name.charAt(0)>='0' && name.charAt(0)<='9') return name;
        int index, length = name.length();
        // An empty name returns here, before charAt(0) is reached.
        if (length == 0) return name;
        // A leading digit 0 to 3 is replaced by a fixed package prefix, so "2settings" becomes
        // com.android.settings. Any other first character, including the digits 4 to 9, is kept.
        switch (name.charAt(0)) {
            case '0':
                name = "com.fihtdc." + name.substring(1, length);
                break;
            case '1':
                name = "com.google.android." + name.substring(1, length);
                break;
            case '2':
                name = "com.android." + name.substring(1, length);
                break;
            case '3':
                name = "com.ralneza." + name.substring(1, length);
                break;
        }

        // Remove # suffix
        index = name.indexOf('#');
        if (index >= 0) {
            name = name.substring(0, index);
        }
        // Remove * suffix
        index = name.indexOf('*');
        if (index >= 0) {
            name = name.substring(0, index);
        }
        // Remove version
        index = name.indexOf("@");
        if (index >= 0) {
            name = name.substring(0, index);
        }
        return name;
    }

    /**
     * Unlike the other init methods, every value of every row in the last record is a name, with
     * no index. The restored name is both the stored name and the key, so duplicates collapse into
     * one WhiteList entry.
     */
    public static void initWhiteListApp(String text) {
        String[][] cols = Txt2Array(text);
        for (int i = 0; i < cols.length; i++) {
            for (int j = 0; j < cols[i].length; j++) {
                LogProfile.AppInfo tempApp = new LogProfile.AppInfo();
                // 1xxx.xxx -> com.google.android.xxx.xxx
                String name = restoreApName(cols[i][j]);
                tempApp.setName(name);
                tempApp.setType("WhiteList");
                LogProfile.getWhiteListApp().put(name, tempApp);
            }
        }
    }

    // 排序AbnormalInfo
    public static void sortAbnormalInfo(List<LogProfile.AbnormalInfo> AbnormalInfoList) {
        // Sorts the list in place. Collections.sort is stable, so entries the comparator ties keep
        // their relative order, and entries without power-killer info end up after the rest.
        Collections.sort(AbnormalInfoList, abnormalInfoComparator);
    }

    // 解析 name(value) 格式，Wakelock另有 name==lockName
    public static LogProfile.UsageInfo<?> parseCustomNameFormat(LogProfile.UsageInfo<?> usage, String text) {
        // For a WakelockInfo, text of the form name==lock also sets the lock name; unless
        // splitting on "==" yields exactly two pieces, the text stays whole. Next, the last
        // "(...)" in the name, if it closes after it opens, supplies the value text and is cut
        // off. For example, "a(b)(3)" gives name a(b) and value 3. The name is then expanded by
        // restoreApName.
        String name = text;
        if (usage instanceof LogProfile.WakelockInfo) {
            if (text.lastIndexOf("==") >= 0) {
                String[] name_lock = text.split("==");
                if (name_lock.length == 2) {
                    name = name_lock[0];
                    ((LogProfile.WakelockInfo) usage).setLockName(name_lock[1]);
                }
            }
        }
        String valueStr = "";
        double value = -1.0;
        int startIndex = name.lastIndexOf("(");
        int endIndex = name.lastIndexOf(")");
        if (startIndex != -1 && endIndex != -1 && endIndex > startIndex) {
            valueStr = name.substring(startIndex + 1, endIndex);
            name = name.substring(0, startIndex);
        }
        usage.setName(restoreApName(name));
        // usage has a wildcard type, so setValue cannot take a value through it. The raw reference
        // and raw Class.cast let the converted number through.
        LogProfile.UsageInfo rawUsage = usage;
        Class classType = usage.getClassType();
        // A value is stored only for a Number value class with non-empty value text, and then only
        // for Integer, Long, Float or Double. If parsing fails, value stays -1.0, so -1 is stored,
        // or -60000 for the two wakelock-time types.
        if (Number.class.isAssignableFrom(classType) && !valueStr.isEmpty()) {
            try {
                value = Double.parseDouble(valueStr);
            } catch (NumberFormatException nfex) {
            }
            if (!usage.getType().equals("User_Wakelock_Time") && !usage.getType().equals("Kernel_Wakelock_Time")) {
                if (classType.equals(Integer.class)) {
                    // The (int) and (long) casts truncate toward zero, so "2.9" stores 2.
                    rawUsage.setValue(classType.cast((int) value));
                } else if (classType.equals(Long.class)) {
                    rawUsage.setValue(classType.cast((long) value));
                } else if (classType.equals(Float.class)) {
                    rawUsage.setValue(classType.cast((float) value));
                } else if (classType.equals(Double.class)) {
                    rawUsage.setValue(classType.cast(value));
                }
            } else {
                // Wakelock時間由分鐘轉成毫秒
                if (classType.equals(Integer.class)) {
                    // Example: 1.5 becomes 60.0 * 1.5 * 1000.0 = 90000. The int and long casts
                    // drop any fraction.
                    rawUsage.setValue(classType.cast((int) (60.0 * value * 1000.0)));
                } else if (classType.equals(Long.class)) {
                    rawUsage.setValue(classType.cast((long) (60.0 * value * 1000.0)));
                } else if (classType.equals(Float.class)) {
                    rawUsage.setValue(classType.cast((float) (60.0 * value * 1000.0)));
                } else if (classType.equals(Double.class)) {
                    rawUsage.setValue(classType.cast(60.0 * value * 1000.0));
                }
            }
        }
        return usage;
    }

    /**
     * Logs each entry as "key: value" through Debug.LogI, and does nothing unless Debug.DBG is
     * set. Entries come out in the HashMap's own iteration order.
     */
    public static <K, V> void printMapData(HashMap<K, V> map) {
        if (!Debug.DBG) {
            return;
        }
        for (Map.Entry<K, V> entry : map.entrySet()) {
            Debug.LogI(entry.getKey().toString() + ": " + entry.getValue().toString());
        }
    }

    // 過濾器
    public static class BatteryUsageFilter {
        /**
         * These flags are static, so one setting applies to every user of the class, and all
         * accessors synchronize on the class. isEnable acts as a master switch: isComponent() and
         * isSystem() return false while it is off. The stored component and system choices are
         * kept and apply again once it is turned back on.
         */
        private static boolean isEnable = true;
        private static boolean isComponent = false;
        private static boolean isSystem = false;

        synchronized public static boolean isComponent() {
            return (isComponent && isEnable) ? true : false;
        }

        synchronized public static boolean isEnable() {
            return isEnable;
        }

        synchronized public static boolean isSystem() {
            return isSystem & isEnable;
        }

        synchronized public static void setComponent(boolean filter) {
            isComponent = filter;
        }

        synchronized public static void setEnable(boolean filter) {
            isEnable = filter;
        }

        synchronized public static void setSystem(boolean filter) {
            isSystem = filter;
        }
    }
}
