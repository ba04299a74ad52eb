/*
 * Reads file-name and success rows from a content provider when constructed and joins them into
 * one pipe-delimited string. writeToFile then writes that string to the app files directory.
 * clearDBTable deletes the rows at the same URI, so calling it after construction keeps the
 * content already read while emptying the source.
 */
package com.ralneza.PowerMonitor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.util.ArrayList;
import java.util.List;

public class MLInfoLogGenerator {
    private static final String TAG = "MLInfo";
    private static final String DB_PATH = "content://com.ralneza.deviceml.PowerLogTableProvider/filename";
    private static final String FILE_NAME = "file_name";
    private static final String SUCCESS = "success";
    private String mDataContent;
    /**
     * Filled only by the constructor, so the content reflects just the rows present at
     * construction.
     */
    private List<MLInfomation> mMLInfomations = new ArrayList<>();

    class MLInfomation{
        public String mFileName = "";
        public String mSuccess = "";

        public MLInfomation(String fileName, String success) {
            mFileName = fileName;
            mSuccess=success;
        }

        /**
         * Formats one row as name, comma, success, pipe; "a.log" with success 1 gives "a.log,1|".
         */
        public String getFormateString(){
            return String.format("%s%s%s%s", mFileName, ",", mSuccess, "|");
        }
    }

    public MLInfoLogGenerator(Context context) {
        mDataContent = "";
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(
                    Uri.parse(DB_PATH),
                    new String[] { FILE_NAME, SUCCESS },
                    null, null, null);

            // moveToFirst fails on an empty result, which leaves the list empty and mDataContent
            // an empty string.
            if(cursor != null &&
                    cursor.moveToFirst()){
                int fileNameColum = cursor.getColumnIndex(FILE_NAME);
                int successColum = cursor.getColumnIndex(SUCCESS);
                do{
                    String fileName = cursor.getString(fileNameColum);
                    // A null column value counts as empty here, so it becomes the empty string.
                    fileName = TextUtils.isEmpty(fileName) ? "" : fileName;
                    // Integer.toString never returns an empty string, so the check after it leaves
                    // the value unchanged.
                    String success = Integer.toString(cursor.getInt(successColum));
                    success = TextUtils.isEmpty(success) ? "" : success;
                    mMLInfomations.add(new MLInfomation(fileName, success));
                    Log.i(TAG, "fileName: " + fileName + ", success: " + success);
                }while(cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            if(cursor != null){
                try{
                    cursor.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        generateFileContent();
    }

    /**
     * Joins the rows in cursor order, each ending in its pipe; two rows give "a,1|b,0|".
     */
    private void generateFileContent(){
        String result = "";
        for(MLInfomation mlInfomation : mMLInfomations){
            result += mlInfomation.getFormateString();
        }
        mDataContent = result;
    }

    public void clearDBTable(Context context){
        try{
            // With no selection, every row at this URI is deleted; the returned count is only
            // logged.
            int deleteCnt = context.getContentResolver().delete(Uri.parse(DB_PATH), null, null);
            Log.i(TAG, "deleteCnt = " + deleteCnt);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void writeToFile(){
        // Writes whatever the constructor built, including an empty string when no rows were read.
        PwlUtils.writeToFile(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.ML_DB_FILE_NAME, false, mDataContent);
    }
}
