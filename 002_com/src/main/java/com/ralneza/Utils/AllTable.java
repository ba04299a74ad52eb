/*
 * Keeps a process-wide map from string keys to integer serial numbers, backed by the all.tbl file
 * of "key,number" lines. The single instance loads the file when built; get answers known keys
 * from memory and, on a miss, locks the file, reloads it to pick up entries written by others, and
 * appends a new number one above the highest seen. A bad, empty, non-digit or duplicate-number
 * line sets a flag that makes the reload rewrite the file from the good entries only.
 */
package com.ralneza.Utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;

/**
 * all.tbl 存取資料
 * deviceKey , deviceKey 序號
 */

public class AllTable {

    private static final String TAG = "AllTable";
    /**
     * LinkedHashMap keeps file order, so a rewrite writes entries back in the order they were
     * read.
     */
    private Map<String, String> mTable;
    /**
     * Highest number parsed or issued so far; after reading "a,3" and "b,7" it is 7 and the next
     * new key gets "8".
     */
    private int mIndex;
    private File mFile;

    private static volatile AllTable mInstance = null;
    /**
     * Set by processLine or processByDelimiter, then consumed and cleared by parserTable once the
     * whole file has been read.
     */
    private boolean mRecreateIndexFile = false;
    /**
     * While true, get issues no new number, because unread entries could already own it.
     */
    private boolean mParseFailed = false;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static AllTable getInstance() {
        if (mInstance == null) {
            synchronized (AllTable.class) {
                if (mInstance == null) {
                    mInstance = new AllTable();
                }
            }
        }
        return mInstance;
    }

    private AllTable() {
        mIndex = 0;
        mFile = FileUtils.getFile(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.ALL_TBL);
        mTable = new LinkedHashMap<>();
        parserTable(mTable);
    }

    private void parserTable(final Map<String, String> table) {
        mParseFailed = false;
        if (mFile.exists()) {
            try {

                // start parser table
                this.mIndex = 0;
                // The map is cleared so that after a reload it holds only what the file now
                // contains.
                table.clear();

                List<String> lines = PwlUtils.readLines(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.ALL_TBL, true);
                // readLines gives no lines when reading fails
                mParseFailed = lines.isEmpty() && mFile.length() > 0;
                for (String line : lines) {
                    processLine(line , table);
                }

                if(mRecreateIndexFile) {
                    mRecreateIndexFile = false;
                    recreateIndexFile(table);
                }

            } catch (Exception e) {
                mParseFailed = true;
                e.printStackTrace();
            }
        }
    }

    private void processLine(String line ,Map<String, String> table){

        try {

            int lPosition;
            // lastIndexOf lets keys contain commas, so "x,y,5" gives key "x,y" and value "5".
            if((lPosition = line.lastIndexOf(",")) ==-1){
                Log.i(TAG,"not found \",\", error line = " + line);
                mRecreateIndexFile = true;
                return;
            }

            String key = line.substring(0,lPosition);
            String value = line.substring(lPosition + ",".length(), line.length());

            if(TextUtils.isEmpty(value)){
                Log.i(TAG,"value is empty, error line = " + line);
                mRecreateIndexFile = true;
                return;
            }

            if(!TextUtils.isDigitsOnly(value)){
                Log.i(TAG,"value is not digital, error line = " + line);
                mRecreateIndexFile = true;
                return;
            }

            if (PwlConst.DEBUG.DBG) {Log.i(TAG , "key = " + key + "," + "value = " + value);}

            // With two lines carrying the same number, the first keeps it and the later one is
            // dropped from the map and from the rewritten file.
            if(table.containsValue(value)){
                mRecreateIndexFile = true;
                Log.i(TAG , "duplicate value, key = " + key + "," + "value = " + value);
            }else{
                // Integer.valueOf throws for digit strings beyond int range; the catch below then
                // marks the line bad.
                mIndex = Math.max(mIndex, Integer.valueOf(value));
                table.put(key, value);
            }

        } catch (Exception e){
            mRecreateIndexFile = true;
            Log.i(TAG,"error line = " + line);
            e.printStackTrace();
        }

    }

    private void recreateIndexFile(Map<String, String> table){

        Log.i(TAG,"recreateIndexFile");

        FileLock fileLock = null;
        FileOutputStream out = null;

        try {

            //重新建立 index file
            out = new FileOutputStream(mFile, true);
            try {
                // When called from get, this process already holds the lock, so the overlap
                // exception is expected and the rewrite goes on.
                fileLock = out.getChannel().lock();
            } catch (OverlappingFileLockException e) {
                // The lock is already held by get() in this process.
            }
            // Creating and closing a PrintWriter on the file empties it before the valid entries
            // are written back.
            PrintWriter printWriter = new PrintWriter(mFile);
            printWriter.close();

            String insertString = "";
            for (Map.Entry<String, String> entry : table.entrySet()) {
                insertString += entry.getKey() + "," + entry.getValue() + "\n";
            }

            // An empty map leaves the file empty.
            if (!TextUtils.isEmpty(insertString)) {
                PwlUtils.writeToFile(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.ALL_TBL, true, insertString);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            PwlUtils.closeSilently(fileLock);
            PwlUtils.closeSilently(out);
        }

    }

    public String get(String key) {
        synchronized (this) {

            // Line breaks are stripped because they would split a file line; a null key is stored
            // as "null".
            key = key != null ? key.replaceAll("\\r|\\n", "") : "null";

            String value = mTable.get(key);

            if (value == null) {
                FileLock fileLock = null;
                FileOutputStream out = null;

                try {

                    out = new FileOutputStream(mFile, true);
                    // The exclusive lock spans reload, lookup and append, so two processes cannot
                    // both give out the same next number.
                    fileLock = out.getChannel().lock();

                    parserTable(mTable);
                    value = mTable.get(key);

                    if (value == null && !mParseFailed) {
                        // Pre-increment makes the new number one above the current maximum.
                        value = String.valueOf(++mIndex);
                        mTable.put(key, value);

                        String insertString = new StringBuilder().append(key).append(",").append(value).append("\n").toString();
                        if (!TextUtils.isEmpty(insertString)) {
                            PwlUtils.writeToFile(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.ALL_TBL, true, insertString);
                        }
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    PwlUtils.closeSilently(fileLock);
                    PwlUtils.closeSilently(out);
                }
            }

            if (PwlConst.DEBUG.DBG) {Log.i("AllTable" , "key = " + key + "," + "value = " + value);}
            // Returns null when the read failed or an exception interrupted the miss path.
            return value;
        }
    }

    /**
     * Splits text into tokens on a regex delimiter; any failure flags the file for rewrite and
     * returns the tokens gathered so far.
     */
    protected List<String> processByDelimiter(String text ,String delimiter) {
        Scanner s = null;
        List<String> myUniqueArray = new ArrayList<>();
        try {
            s = new Scanner(text).useDelimiter(delimiter);
            while (s.hasNext()) {
                myUniqueArray.add(s.next());
            }
        }catch (Exception e) {
            mRecreateIndexFile= true;
            Log.i(TAG,"error txt = " + text);
            e.printStackTrace();
        }finally {
            if(s != null){
                s.close();
            }
        }

        return myUniqueArray;
    }
}
