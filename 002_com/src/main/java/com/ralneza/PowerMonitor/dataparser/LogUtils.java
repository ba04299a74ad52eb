/*
 * Static helpers for a log parser. They load log text from a folder tree or from a zip archive,
 * parse numbers and timestamps leniently, format dates and append error reports to a
 * parserError.log file. Most of them read state from the shared LogConfig singleton: loadPath,
 * isDirectory, isZip, isAprMode, year and logVersion. The load path and mode must therefore be set
 * through setLoadPath or setAPRMode before read or writeErrorLog are called. read picks the folder
 * path or the zip path from that mode, and both paths filter entries by name substring, extension,
 * size and log version.
 */
package com.ralneza.PowerMonitor.dataparser;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Every member is static, so all callers share the same config reference, formatters and date
 * parser.
 */
public class LogUtils {
    /**
     * Read on every call rather than cached, so changes made through setLoadPath, setAPRMode or
     * setLogIntervalDay show up in later reads and error writes.
     */
    private static LogConfig logConfig = LogConfig.getInstance();
    private static final DecimalFormat decimalFormatter;
    private static final SimpleDateFormat sdfYMD;
    public static final SimpleDateFormat sdfSTD;
    private static final FastDateParser fastDateParser;

    public LogUtils() {
    }

    /**
     * Returns a copy of the array, or null for null, so joinedArray never hands back an array the
     * caller passed in.
     */
    private static String[] cloneStringArray(String[] array) {
        return array == null ? null : array.clone();
    }

    public static String date2String(long date) {
        return sdfSTD.format(date);
    }

    public static String date2String(long date, String format) {
        // Builds a new formatter on each call, so any pattern may be used without touching the
        // shared sdfSTD.
        return (new SimpleDateFormat(format)).format(date);
    }

    public static String date2String(Date date) {
        return sdfSTD.format(date.getTime());
    }

    public static String date2String(Date date, String format) {
        return (new SimpleDateFormat(format)).format(date.getTime());
    }

    public static String decimalFormat(double number) {
        return decimalFormatter.format(number);
    }

    /**
     * Works in two passes. The first rejects any character that is not a digit, '-' or '.', but
     * ignores where they sit. The second reads an optional leading minus, integer digits up to the
     * first non-digit, then fraction digits after a '.'. Trace for "-12.5": dec=12, x=-12, frac=5,
     * mag=10, x=-12.5. Anything after the first non-digit that follows is ignored, so "3.4.5"
     * gives 3.4, and "-" gives 0.
     */
    public static float fastParseFloat(String value) {
        if (value == null) {
            throw new NumberFormatException("Null string");
        } else if (value.length() != 0) {
            int len = value.length();
            boolean neg = false;

            for(int i = 0; i < len; ++i) {
                char c = value.charAt(i);
                if (c < '0' || c > '9') {
                    if (c != '-' && c != '.') {
                        throw new NumberFormatException("Not a number:  " + value);
                    }
                }
            }

            int dec = 0;
            int i = 0;
            if (value.charAt(0) == '-') {
                neg = true;
                ++i;
            }

            while(i < len) {
                char c = value.charAt(i);
                if (c < '0' || c > '9') {
                    break;
                }

                // Subtracting 48, the code of '0', turns the character into its digit value. Past
                // int range the accumulator wraps silently.
                dec = dec * 10 + (value.charAt(i) - 48);
                ++i;
            }

            float x;
            if (neg) {
                x = (float)(dec * -1);
            } else {
                x = (float)dec;
            }

            if (i < len && value.charAt(i) == '.') {
                int frac = 0;
                int mag = 1;

                for(int j = i + 1; j < len; ++j) {
                    char c = value.charAt(j);
                    if (c < '0' || c > '9') {
                        break;
                    }

                    frac = frac * 10 + (value.charAt(j) - 48);
                    mag *= 10;
                }

                // The fraction is subtracted for negatives, because x already carries the sign.
                if (neg) {
                    x -= (float)frac / (float)mag;
                } else {
                    x += (float)frac / (float)mag;
                }
            }

            return x;
        } else {
            throw new NumberFormatException("Empty string");
        }
    }

    /**
     * Truncates at the first '.', so "12.9" gives 12 and "-12.9" gives -12, with no rounding. The
     * rest must hold only digits and '-'. A leading '+' is rejected with NumberFormatException.
     */
    public static int fastParseInt(String value) {
        if (value == null) {
            throw new NumberFormatException("Null string");
        } else if (value.length() != 0) {
            // 46 is the code of '.'.
            int loc = value.indexOf(46);
            if (loc != -1) {
                value = value.substring(0, loc);
            }

            int len = value.length();
            boolean neg = false;

            for(int i = 0; i < len; ++i) {
                char c = value.charAt(i);
                if ((c < '0' || c > '9') && c != '-') {
                    throw new NumberFormatException("Not a number:  " + value);
                }
            }

            int dec = 0;
            int ix = 0;
            if (value.charAt(0) == '-') {
                neg = true;
                ++ix;
            }

            while(ix < len) {
                char c = value.charAt(ix);
                if (c < '0' || c > '9') {
                    break;
                }

                dec = dec * 10 + (value.charAt(ix) - 48);
                ++ix;
            }

            if (neg) {
                dec *= -1;
            }

            return dec;
        } else {
            throw new NumberFormatException("Empty string");
        }
    }

    /**
     * Both calls go to the single shared fastDateParser, and the Date is built from the value that
     * parse returns.
     */
    public static Date fastTimeFormat(String date) {
        fastDateParser.fastDate(date);
        return new Date(fastDateParser.parse(date));
    }

    public static String getBaseName(String file, String separator) {
        if (TextUtils.isEmpty(file)) {
            return "N/A";
        } else {
            int sep = file.lastIndexOf(separator);
            return sep == -1 ? file : file.substring(0, sep);
        }
    }

    public static String getLoadPath() {
        return logConfig.loadPath;
    }

    public static String getNowTime() {
        Date date = new Date();
        String time = sdfSTD.format(date.getTime());
        return time;
    }

    /**
     * Decodes the file as UTF-8 in 8192-char chunks and appends each chunk to the caller's
     * builder. A read error is printed and swallowed, so any chunks already appended stay in the
     * builder.
     */
    private static void getStringFromFile(File file, StringBuilder sbContent) throws IOException {
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            is = new FileInputStream(file);
            isr = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(isr);
            char[] buf = new char[8192];

            while(true) {
                int len = br.read(buf);
                if (len == -1) {
                    return;
                }

                String content = new String(buf, 0, len);
                sbContent.append(content);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                is.close();
            }

            if (isr != null) {
                isr.close();
            }

            if (br != null) {
                br.close();
            }

        }

    }

    public static String getYMD(Date date) {
        return sdfYMD.format(date);
    }

    public static boolean isDirectory(String path) {
        return (new File(path)).isDirectory();
    }

    /**
     * Accepts an optional sign, then digits with at most one '.'. The inputs "0" and "1" are
     * accepted at once. A sign alone is rejected. A lone '.' after the optional sign is also
     * rejected, because the length equals i+1 and decimal is false, so "." and "-." fail while
     * "5." and ".5" pass.
     */
    public static boolean isNumber(String str) {
        if (str != null && !str.trim().equals("")) {
            str = str.trim();
            if (!str.equals("0") && !str.equals("1")) {
                boolean decimal = true;
                int i = 0;
                if (str.startsWith("+") || str.startsWith("-")) {
                    if (str.length() == 1) {
                        return false;
                    }

                    i = 1;
                }

                for(int k = i; k < str.length(); ++k) {
                    if (!Character.isDigit(str.charAt(k))) {
                        if (str.charAt(k) != '.' || !decimal) {
                            return false;
                        }

                        decimal = false;
                    }
                }

                if (str.length() == i + 1 && !decimal) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Puts a's elements first, then b's. If either array is null, the result is a copy of the
     * other.
     */
    public static String[] joinedArray(String[] a, String[] b) {
        if (a == null) {
            return cloneStringArray(b);
        } else if (b == null) {
            return cloneStringArray(a);
        } else {
            String[] newArray = new String[a.length + b.length];
            System.arraycopy(a, 0, newArray, 0, a.length);
            System.arraycopy(b, 0, newArray, a.length, b.length);
            return newArray;
        }
    }

    public static int parseLogVersion(String fileName) {
        String version = null;
        int h = fileName.indexOf("@");
        int t = fileName.indexOf(".", h);
        if (h != -1 && t != -1) {
            version = fileName.substring(h + 1, t);
        }

        if (version != null && isNumber(version)) {
            try {
                return fastParseInt(version);
            } catch (NumberFormatException e) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Folder mode wins over zip mode. If neither mode is set, the result is null.
     */
    public static String read(String name, String extension) {
        String result = null;
        if (logConfig.isDirectory) {
            result = readAllFile(logConfig.loadPath, name, extension);
        } else if (logConfig.isZip) {
            result = readZip(logConfig.loadPath, name, extension);
        }

        return result;
    }

    /**
     * Joins the history subfolder, then the now subfolder, then the load path itself, in that
     * fixed order. Inside each folder, files follow the order of File.listFiles.
     */
    private static String readAllFile(String path, String name, String extension) {
        long sTime = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append(readFiles(path + LogConst.PATHNAME.HISTORY_PATH, name, extension));
        sb.append(readFiles(path + LogConst.PATHNAME.NOW_PATH, name, extension));
        sb.append(readFiles(path, name, extension));
        String Result = sb.toString();
        Debug.Log("ReadFile", "" + path + " " + name + "(" + sb.length() + ")");
        long eTime = System.currentTimeMillis();
        Debug.Log("LogProcessTime", "---Read File " + name + " Process Time: " + (eTime - sTime) + "ms---");
        return Result;
    }

    /**
     * Any failure is printed and not rethrown, so the caller gets whatever text was appended
     * before it.
     */
    public static void readFile(File file, StringBuilder str) {
        try {
            getStringFromFile(file, str);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads only regular, non-empty files of at most 3,500,000 bytes whose name contains name and
     * whose extension matches exactly. A log version mismatch is only logged and the file is still
     * read. Files outside the log interval are skipped. A missing folder is logged and gives an
     * empty builder.
     */
    private static StringBuilder readFiles(String path, String name, String extension) {
        StringBuilder sb = new StringBuilder();
        File file = new File(path);
        if (file.exists()) {
            // listFiles may return null, for example for a path that is not a directory, and the
            // check guards against that.
            File[] tempList = file.listFiles();
            if (tempList != null) {
                for (File file_n : tempList) {
                    if (!file_n.isDirectory()) {
                        String fileName = file_n.getName();
                        if (file_n.length() != 0L) {
                            if (file_n.length() > 3500000L) {
                                Debug.LogE("ReadFile", "" + path + LogConst.SYMBOLS.FILESPLIT + fileName + " size is big(>" + 3500000 + ")");
                            } else if (fileName.contains(name) && checkExtension(fileName, extension)) {
                                if (!logConfig.checkLogVersion(fileName)) {
                                    Debug.LogE("ReadFile", "" + path + LogConst.SYMBOLS.FILESPLIT + fileName + " logs version is inconsistency!");
                                }

                                if (!logConfig.checkLogIntervalDay(fileName)) {
                                    Debug.Log("ReadFile", "" + path + LogConst.SYMBOLS.FILESPLIT + fileName + " is out log interval day!");
                                } else {
                                    readFile(file_n, sb);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            Debug.LogE("ReadFile", "Folder(" + path + ") is not exist !");
        }

        return sb;
    }

    /**
     * Makes two passes over the archive. The first pass uses the ZipFile index to note entries
     * whose uncompressed size exceeds 3,500,000. The second pass walks entries in stream order
     * through ZipInputStream. Content is read through zipfile.getInputStream, and zis.read is used
     * only to confirm that the entry has at least one byte. Read errors are printed, and whatever
     * has been gathered so far is returned.
     */
    public static String readZip(String path, String name, String extension) {
        ZipFile zipfile = null;
        ZipInputStream zis = null;
        StringBuilder strBil = new StringBuilder();
        byte[] buf = new byte[1024];
        List<String> skipEntry = new ArrayList<>(0);

        try {
            zipfile = new ZipFile(path);
            Enumeration<? extends ZipEntry> en = zipfile.entries();

            // Entries that are too big are remembered and skipped while reading
            while(en.hasMoreElements()) {
                ZipEntry entry = en.nextElement();
                // getSize returns -1 when the size is unknown, so such entries are never placed on
                // the skip list.
                if (!entry.isDirectory() && entry.getSize() > 3500000L) {
                    System.out.println("ReadFile " + entry.getName() + " size<" + entry.getSize() + "> is big >" + 3500000);
                    Debug.LogE("ReadFile", " " + entry.getName() + " size<" + entry.getSize() + "> is big >" + 3500000);
                    skipEntry.add(entry.getName());
                }
            }

            zis = new ZipInputStream(new FileInputStream(path));
            long latestTime = 0L;
            ZipEntry ze;
            // For "tbl", matching entries are joined in stream order with a time filter. Other
            // extensions are collected into a map sorted by entry name.
            if (extension.equals("tbl")) {
                while((ze = zis.getNextEntry()) != null) {
                    if (ze.isDirectory()) {
                        continue;
                    }

                    String fileName = ze.getName();
                    if (skipEntry.contains(fileName)) {
                        System.out.println("ReadFile skip file = " + fileName);
                        Debug.LogE("ReadFile", " skip file = " + fileName);
                        continue;
                    }

                    if (!logConfig.checkLogVersion(fileName)) {
                        Debug.LogE("ReadFile", "" + path + " logs version is inconsistency!");
                    }

                    if (!fileName.contains(name) || !checkExtension(fileName, extension)) {
                        continue;
                    }

                    // n marks the end of the time prefix: the last '_', or the last '(' when that
                    // comes earlier.
                    int n = fileName.lastIndexOf("_");
                    int m = fileName.lastIndexOf("(");
                    if (m != -1 && m < n) {
                        n = m;
                    }

                    // Entries with a time prefix older than the newest one read so far are skipped
                    try {
                        if (n >= 0) {
                            String time;
                            // When the marker sits past position 14, the time is taken from after
                            // the last '/' up to m. A failure there, such as m being -1 or
                            // non-numeric text, lands in the catch below, and the entry is still
                            // read.
                            if (n > 14) {
                                time = "";
                                int s = fileName.lastIndexOf("/");
                                if (s != -1) {
                                    time = fileName.substring(s + 1, m);
                                }
                            } else {
                                // For example, "123_cpu.tbl" gives n=3 and time "123". It is kept
                                // only if 123 is not below the largest time accepted so far, which
                                // then becomes 123.
                                time = fileName.substring(0, n);
                            }

                            if (!time.equals("")) {
                                long l = Long.parseLong(time);
                                if (l < latestTime) {
                                    continue;
                                }

                                latestTime = l;
                            }
                        }
                    } catch (Exception e) {
                        Debug.LogE("Parsing Zip fail !!!");
                        e.getStackTrace();
                    }

                    // The content is read only when the entry yields at least one byte. An entry
                    // with no '_' or '(' (n<0) clears what was gathered, becomes the whole result
                    // and ends the scan.
                    if (zis.read(buf, 0, 1024) > 0L) {
                        if (n < 0) {
                            strBil.setLength(0);
                        }

                        BufferedReader br = new BufferedReader(new InputStreamReader(zipfile.getInputStream(ze)));
                        String line = null;
                        boolean first = true;

                        // Lines within one entry are joined with '\n'. first resets for each
                        // entry, so one entry's text follows the previous entry's with no
                        // separator.
                        while((line = br.readLine()) != null) {
                            if (first) {
                                strBil.append(line);
                                first = false;
                            } else {
                                strBil.append("\n" + line);
                            }
                        }

                        br.close();
                        if (n < 0) {
                            break;
                        }
                    }
                }
            } else {
                Map<String, String> sortMap = new TreeMap<>();

                while((ze = zis.getNextEntry()) != null) {
                    if (ze.isDirectory()) {
                        continue;
                    }

                    String fileName = ze.getName();
                    if (skipEntry.contains(fileName)) {
                        System.out.println("ReadFile skip file = " + fileName);
                        Debug.LogE("ReadFile", " skip file = " + fileName);
                        continue;
                    }

                    if (!logConfig.checkLogVersion(fileName)) {
                        Debug.LogE("ReadFile", "" + path + " logs version is inconsistency!");
                    }

                    String baseName = getBaseName(getBaseName(fileName, "."), "@");
                    if (baseName.length() > name.length() && (!baseName.contains("_") || !baseName.endsWith("_" + name))) {
                        continue;
                    }

                    if (fileName.contains(name) && checkExtension(fileName, extension) && zis.read(buf, 0, 1024) > 0L) {
                        BufferedReader br = null;

                        try {
                            br = new BufferedReader(new InputStreamReader(zipfile.getInputStream(ze), "UTF-8"));
                            // strBil is reused as a scratch buffer for one entry. Each line ends
                            // with '\n' before the text is stored under its entry name.
                            strBil.setLength(0);

                            String line;
                            while((line = br.readLine()) != null) {
                                strBil.append(line + "\n");
                            }

                            // A repeated entry name replaces the earlier text.
                            sortMap.put(fileName, strBil.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (br != null) {
                                br.close();
                            }

                        }
                    }
                }

                // Rebuilds the result from the TreeMap, so entries come out in String order of
                // their names, not in zip order.
                strBil.setLength(0);
                Iterator<String> it = sortMap.values().iterator();

                while(it.hasNext()) {
                    String str = it.next();
                    strBil.append(str);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipfile != null) {
                    zipfile.close();
                }
            } catch (IOException e) {
            }

            try {
                if (zis != null) {
                    zis.closeEntry();
                }
            } catch (IOException e) {
            }

            try {
                if (zis != null) {
                    zis.close();
                }
            } catch (IOException e) {
            }

        }

        return strBil.toString();
    }

    /**
     * Copies the outer array into a list and removes one slot, leaving the input array untouched.
     * An out-of-range index throws IndexOutOfBoundsException. The inner arrays are shared, not
     * copied.
     */
    public static String[][][] removeArray(String[][][] array, int index) {
        List<String[][]> list = new ArrayList<>(Arrays.asList(array));
        list.remove(index);
        return list.toArray(new String[0][][]);
    }

    public static void setAPRMode(String logPath) {
        logConfig.setAPRMode(logPath);
    }

    public static void setLoadPath(String path) {
        logConfig.setLoadPath(path);
    }

    public static void setLogIntervalDay(int day) {
        logConfig.setLogIntervalDay(day);
    }

    /**
     * Values shorter than 14 characters are padded, and values of 14 or more are left alone. A
     * value under 10 characters gains one leading '0', then logConfig.year is prepended. So
     * "912000000" becomes "0912000000" before the year is added.
     */
    public static Date timeFormat(String date) {
        if (date.length() < 14) {
            if (date.length() < 10) {
                date = "0" + date;
            }

            date = logConfig.year + date;
        }

        return fastTimeFormat(date);
    }

    /**
     * Applies the same padding as timeFormat but returns the string instead of parsing it.
     */
    public static String timeFormatString(String date) {
        if (date.length() < 14) {
            if (date.length() < 10) {
                date = "0" + date;
            }

            date = logConfig.year + date;
        }

        return date;
    }

    /**
     * Writes the report with an empty message. Every failure is printed, so error logging never
     * throws to the caller.
     */
    public static void writeErrorLog(String file_name, Exception ex) {
        try {
            writeErrorLogLocked(file_name, "", ex);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void writeErrorLog(String file_name, String message, Exception ex) {
        try {
            writeErrorLogLocked(file_name, message, ex);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds the LogUtils.class lock for the whole write, so reports from concurrent threads do not
     * interleave. In APR mode the target is errorLogPath, and the load path is added to the name.
     * In folder mode it is parserError.log under the now subfolder, or in the load path itself
     * when that folder's parent does not exist. In zip mode it sits next to the archive. With no
     * mode set, write_file stays null and the writer fails inside the catch.
     */
    private static void writeErrorLogLocked(String file_name, String message, Exception ex) {
        File write_file = null;
        FileWriter fw = null;
        String log_name = file_name;
        synchronized(LogUtils.class) {
            if (logConfig.isAprMode) {
                write_file = new File(logConfig.errorLogPath);
                log_name = file_name + "(" + logConfig.loadPath + ")";
            } else if (logConfig.isDirectory) {
                String file_name_path = logConfig.loadPath + LogConst.PATHNAME.NOW_PATH + "parserError.log";
                write_file = new File(file_name_path);
                log_name = file_name;
                if (!new File(file_name_path).getParentFile().exists()) {
                    write_file = new File(logConfig.loadPath + LogConst.PATHNAME.SEPARATOR + "parserError.log");
                    log_name = file_name;
                }
            } else if (logConfig.isZip) {
                File load_file = new File(logConfig.loadPath);
                write_file = new File(load_file.getParent() + LogConst.PATHNAME.SEPARATOR + "parserError.log");
                log_name = file_name;
            }

            if (write_file != null && !write_file.exists()) {
                try {
                    write_file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                fw = new FileWriter(write_file, true);
                System.out.println("parser Error path : " + write_file.getAbsolutePath());
                // Each report is the current time, the message, "logVersion,log_name", the stack
                // trace, then a blank line.
                fw.write(getNowTime() + "\n" + message + "\n" + logConfig.logVersion + "," + log_name + "\n");
                // The PrintWriter wraps fw, so the stack trace lands between the header and the
                // trailing newline that is written next.
                PrintWriter pw = new PrintWriter(fw);
                ex.printStackTrace(pw);
                fw.write("\n");
                fw.flush();
                fw.close();
                // Clearing fw after a successful close keeps the finally block from closing it a
                // second time.
                fw = null;
                pw.flush();
                pw.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        ex.printStackTrace();
                    }
                }

            }

        }
    }

    static {
        // The pattern keeps at most three fraction digits and drops trailing zeros, so 2.5 gives
        // "2.5" and 1.23456 gives "1.235".
        decimalFormatter = new DecimalFormat("#.###");
        fastDateParser = new FastDateParser();
        sdfYMD = new SimpleDateFormat("yyyyMMdd");
        sdfSTD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Compares the text after the last '.' exactly and with case, so "a.b.tbl" matches "tbl". A
     * name without a dot is compared whole.
     */
    public static boolean checkExtension(String fileName, String extension) {
        if (fileName.contains(".")) {
            fileName = fileName.substring(fileName.lastIndexOf(46) + 1);
        }

        return fileName.equals(extension);
    }

    /**
     * A latestTime of -1 accepts everything. Otherwise a file must not be newer than latestTime
     * and must lie strictly less than 172,800,000 ms (two days) before it. With latestTime
     * 1,000,000,000, fileTime 827,200,001 passes and 827,200,000 fails.
     */
    public static boolean checkLogIntervalDay(long fileTime, long latestTime) {
        if (latestTime == -1L) {
            return true;
        } else if (fileTime > latestTime) {
            return false;
        } else {
            return fileTime > latestTime - 172800000L;
        }
    }
}
