/*
 * Reads every trigger_time value from the motion-time content provider into a list when the object
 * is built, then joins them with newlines into one string that writeToFile stores under the app's
 * files directory. All reading happens in the constructor, so writeToFile only ever writes the
 * rows present at construction. clearDBTable deletes the rows through the same URI but leaves the
 * held text unchanged. A failed query is printed and leaves the list, and so the text, empty.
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

public class MotionTimeInfoLogGenerator {
    private static final String TAG = "MotionTime";
    private static final String DB_PATH = "content://com.ralneza.powersaving.g3.MotionTimeTableProvider/time";

    private static final String TIME = "trigger_time";
    private String mDataContent;

    private List<MotionTimeInfomation> mMotionTimeInfomations = new ArrayList<MotionTimeInfomation>();
    class MotionTimeInfomation {
        public String mTime = "";

        public MotionTimeInfomation(String mTime) {
            this.mTime = mTime;
        }

        public String getTime() {
            return mTime;
        }

    }

    public MotionTimeInfoLogGenerator(Context context) {
        mDataContent = "";
        String mTime;
        Cursor cursor =null;
        try{
            cursor = context.getContentResolver().query(Uri.parse(DB_PATH),
                    new String[] {TIME},
                    null,null, null);

            // moveToFirst is false on an empty result, so the loop is skipped and the content
            // stays "".
            if(cursor != null && cursor.moveToFirst()){
                int timeIndex = cursor.getColumnIndex(TIME);
                do{
                    mTime = cursor.getString(timeIndex);
                    // A null or empty value is stored as "" so the row still takes a place in the
                    // list.
                    if(TextUtils.isEmpty(mTime)){
                        mTime = "";
                    }
                    mMotionTimeInfomations.add(new MotionTimeInfomation(mTime));
                    Log.i(TAG, "time: " + mTime);

                }while(cursor.moveToNext());
            }
        }catch(Exception e){
            e.printStackTrace();

        }finally{
            if(cursor != null){
                try{
                    cursor.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        generateFileContent();
    }

    /**
     * Joins the times with "\n" and no trailing newline, e.g. "a", "b" gives "a\nb". Because the
     * test is on the text built so far, a leading "" adds no separator: "", "x" gives "x".
     */
    private void generateFileContent(){
        String str = "";
        for(MotionTimeInfomation item : mMotionTimeInfomations){
            if(str.equals("")){
                str = item.getTime();
            }else{
                str = str + "\n" + item.getTime();
            }

        }
        mDataContent = str;
    }

    /**
     * Null selection arguments delete every row behind the URI; the count is only logged.
     */
    public void clearDBTable(Context context){
        try {
        	int deleteCnt = context.getContentResolver().delete(
                    Uri.parse(DB_PATH),
                    null, null);
        	
        	Log.i(TAG, "deleteCnt = " + deleteCnt); 
        	
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public void writeToFile(){
        PwlUtils.writeToFile(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.MOTION_TIME_DB_FILE_NAME,
                false, mDataContent );
    }
}
