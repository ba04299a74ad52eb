/*
 * Holds a resource list of file names, each mapped through getRealFileName. It answers whether a
 * file is one of them and deletes files, but only while the ReduceInfo logging item is on and the
 * list is not empty.
 */
package com.ralneza.PowerMonitor.control.item;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.ralneza.PowerMonitor.R;
import com.ralneza.PowerMonitor.dataparser.utils.ArrayUtils;
import com.ralneza.Utils.FileUtilsEx;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.io.File;

public class ReduceInfo {
	private static final String TAG = "ReduceInfo";
    private boolean DBG = PwlConst.DEBUG.DBG;
	
    private boolean mEnable;
    
    private String[] mReduceInfoFiles;
    
    public ReduceInfo(Context context) {
    	Resources res = context.getResources();
    	mReduceInfoFiles = res.getStringArray(R.array.reduce_info_files);
    	for (int i = 0; i < mReduceInfoFiles.length; i ++) {
    		mReduceInfoFiles[i] = PwlUtils.getRealFileName(mReduceInfoFiles[i]);
    		if (DBG) {
    			Log.i(TAG, "mReduceInfoFiles[" + i + "]=" + mReduceInfoFiles[i]);
    		}
    	}
    	
    	mEnable = PwlUtils.getLoggingItem("ReduceInfo");
    	if (DBG) {
    		Log.i(TAG, "mEnable=" + mEnable);
    	}
    }
    
    /**
     * Reports whether the ReduceInfo item is configured at all, which is separate from whether it
     * is switched on.
     */
    public static boolean itemExist() {
    	int ret = PwlUtils.getLoggingItemInt("ReduceInfo");
    	return (ret == -1 ? false : true);
    }
    
    /**
     * Matches on the bare file name only, so files with the same name in any directory count as
     * listed.
     */
    public boolean contain(File file) {
    	if (!enable()) {
    		return false;
    	}
    	if (DBG) {
    		Log.i(TAG, "file.getName()=" + file.getName() + ",contain=" + ArrayUtils.contains(mReduceInfoFiles, file.getName()));
    	}

    	return ArrayUtils.contains(mReduceInfoFiles, file.getName());
    }
    
    /**
     * Deletes whatever file it is given when enabled, without checking contain first; the caller
     * decides which files qualify.
     */
    public boolean deleteFile(File file) {
    	if (!enable()) {
    		return false;
    	}
    	return FileUtilsEx.deleteFile(file);
    }
    
    public boolean enable() {
    	return mEnable && !ArrayUtils.isEmpty(mReduceInfoFiles);
    }
}
