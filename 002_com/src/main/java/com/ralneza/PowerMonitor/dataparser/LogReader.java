/*
 * Collects the log files that match one name and extension and returns their contents one at a
 * time. In directory mode the constructor scans the history and now subfolders of the load path,
 * falling back to the load path itself when both yield nothing. Each file then goes through size,
 * name, version and date checks. In zip mode the archive path is the only entry, and the name and
 * extension are kept for LogUtils.readZip. position is the cursor shared by next, hasNext,
 * lastAndClear and getCurrentLogTimestamp; clear empties the list and resets it to zero.
 */
package com.ralneza.PowerMonitor.dataparser;

import java.io.File;
import java.util.ArrayList;

public class LogReader {
    private LogConfig logConfig;
    private String type;
    private String log;

    private ArrayList<File> logFiles = new LogProfile.SortedList<File>(1);
    private int position = 0;

    /**
     * If the config is in neither directory nor zip mode, the list stays empty.
     */
    public LogReader(String name, String t, LogConfig config) {
        logConfig = config;

        if (config.isDirectory) {
            addLogFiles(logConfig.loadPath + LogConst.PATHNAME.HISTORY_PATH, name, t);
            addLogFiles(logConfig.loadPath + LogConst.PATHNAME.NOW_PATH, name, t);

            if (logFiles.size() == 0) {
                addLogFiles(logConfig.loadPath, name, t);
            }
        }
        else if (config.isZip) {
            // log and type are set only here, so they stay null in directory mode.
            log = name;
            type = t;
            logFiles.add(new File(logConfig.loadPath));
        }
    }

    /**
     * A file is skipped when it is empty, larger than 3,500,000 bytes, lacks name, has the wrong
     * extension or fails the start-time check. A missing folder is only logged.
     */
    private void addLogFiles(String folder, String name, String t) {
        File dir = new File(folder);
        File file;
        String fileName;
        if (dir.exists()) {
            File files[] = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    file = files[i];
                    if (!file.isDirectory()) {
                        fileName = file.getName();
                        if (file.length() == 0) {
                            continue;
                        }
                        if (file.length() > 3500000) {
                            Debug.LogE("ReadFile", folder + LogConst.SYMBOLS.FILESPLIT + fileName + " size is big(>" + 3500000 + ")");
                            continue;
                        }
                        if (fileName.contains(name)) {
                            if (LogUtils.checkExtension(fileName, t)) {
                                // After the name is cut at '.' and then at '@', a result longer
                                // than name must end with "_" + name. For name "power",
                                // "123_power" passes but "123_mypower" does not.
                                String key = LogUtils.getBaseName(fileName, ".");
                                String key2 = LogUtils.getBaseName(key, "@");
                                if (key2.length() > name.length() && !key2.endsWith("_" + name)) {
                                    continue;
                                }
                                // A version mismatch is only logged and does not exclude the file.
                                // The version check runs before the date check, so a file later
                                // dropped by date can still fix logVersion.
                                if (!logConfig.checkLogVersion(fileName)) {
                                    Debug.LogE("ReadFile", folder + LogConst.SYMBOLS.FILESPLIT + fileName + " logs version is inconsistency!");
                                }
                                if (!logConfig.checkLogIntervalDay(fileName)) {
                                    Debug.Log("ReadFile", folder + LogConst.SYMBOLS.FILESPLIT + fileName + " is out log interval day!");
                                }
                                else {
                                    logFiles.add(file);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            Debug.Log("ReadFile", folder + " folder is not found");
        }
    }

    public void clear() {
        logFiles.clear();
        logFiles.trimToSize();
        position = 0;
    }

    /**
     * Reads the file at position, which is the one the next call to next() will return. position
     * must be below the list size or ArrayList.get throws. Returns -1 in zip mode, or when the
     * name has no numeric prefix before "_".
     */
    public long getCurrentLogTimestamp() {
        String fileName = logFiles.get(position).getName();
        int index = fileName.indexOf("_");
        long logTimeStamp = -1;
        String timeString;
        if (index < 0 || logConfig.isZip) {
            return -1;
        }
        else {
            timeString = fileName.substring(0, index);
        }

        try {
            logTimeStamp = Long.parseLong(timeString);
        } catch (NumberFormatException e) {
            return -1;
        }
        return logTimeStamp;
    }

    /**
     * Running out of files clears the list, so isFileExist returns false afterwards.
     */
    public boolean hasNext() {
        boolean flag = position < logFiles.size();
        if (!flag) {
            clear();
        }
        return flag;
    }

    public Boolean isFileExist() {
        boolean flag = true;
        if (logFiles.size() == 0) {
            flag = false;
        }
        return flag;
    }

    /**
     * In directory mode this reads the last file in the list regardless of position; in zip mode
     * it reads the entry at position. In both modes the reader is then cleared. An empty list
     * gives "".
     */
    public String lastAndClear() {
        String str = "";

        if (logFiles.size() == 0) {
            return str;
        }

        if (logConfig.isDirectory) {
            StringBuilder sb = new StringBuilder();
            LogUtils.readFile(logFiles.get(logFiles.size() - 1), sb);
            str = sb.toString();

            clear();

        } else if (logConfig.isZip) {
            str = LogUtils.readZip(logFiles.get(position++).getAbsolutePath(), log, type);

            clear();
        }
        return str;
    }

    /**
     * Returns "" once past the end but does not clear the list; hasNext does that.
     */
    public String next() {
        String str = "";

        if (position >= logFiles.size()) {
            return str;
        }

        if (logConfig.isDirectory) {
            StringBuilder sb = new StringBuilder();
            LogUtils.readFile(logFiles.get(position++), sb);
            str = sb.toString();
        } else if (logConfig.isZip) {
            str = LogUtils.readZip(logFiles.get(position++).getAbsolutePath(), log, type);
        }
        return str;
    }
}
