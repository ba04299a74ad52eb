/*
 * Decides whether enough days have passed since the last pack to pack again. The last pack time, a
 * PERIOD_ID countdown and a server-set flag are kept in shared preferences. canPack reads all
 * three, and callers then store the time with updatePackTimeToCurrent, or clear it with
 * removePackTime so that the next canPack returns true.
 */
package com.ralneza.PowerMonitor.control.item;

import android.content.Context;
import android.util.Log;

import com.ralneza.Utils.DateUtilsEx;
import com.ralneza.Utils.FileUtilsEx;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;
import com.ralneza.Utils.SharedPrefsUtils;

import java.io.File;

public class PackFreq {
	private static final String TAG = "PackFreq";
    private boolean DBG = PwlConst.DEBUG.DBG;
	
    private Context mContext;
    
    private static final String PREF_KEY_LAST_PACK_TIME = "key_last_pack_time";
    
    public PackFreq(Context context) {
    	mContext = context;
    }
    
    /**
     * True when the Packfreq logging item is present, which getLoggingItemInt reports with any
     * value other than -1.
     */
    public static boolean itemExist() {
    	int freqMin = PwlUtils.getLoggingItemInt("Packfreq");
    	return freqMin != -1;
    }
    
    public boolean canPack() {
    	long lastPackTime = 
    			SharedPrefsUtils.getLongPreference(mContext, PREF_KEY_LAST_PACK_TIME, -1);
    	int periodID = 
    			SharedPrefsUtils.getIntegerPreference(mContext, "PERIOD_ID", 0);

		boolean packFreqByServer =
				SharedPrefsUtils.getBooleanPreference(mContext, "PACKFREQ_SET_BY_SERVER", false);

		Log.i(TAG, "periodID = " + periodID);
		Log.i(TAG, "packFreqByServer = " + packFreqByServer);
    	if (DBG) {
    		Log.i(TAG, "lastPackTime=" + lastPackTime);
    	}
    	
    	// With no stored pack time the answer is yes, and a positive PERIOD_ID is counted down by
    	// one whatever the server flag says.
    	if (lastPackTime == -1) {
    		if (periodID > 0) {
				Log.i(TAG, "lastPackTime = -1, periodID - 1");
    			SharedPrefsUtils.setIntegerPreference(mContext, "PERIOD_ID", periodID - 1);
    		}
    		return true;
    	}

    	long currentTime = System.currentTimeMillis();
    	if (DBG) {
    		Log.i(TAG, "lastPackTime Relative Day=" 
    				+ DateUtilsEx.getRelativeDayString(lastPackTime, currentTime));
    	}
    	
    	int packFreq = PwlUtils.getLoggingItemInt("Packfreq");
    	if (DBG)
    		Log.i(TAG, "packFreq=" + packFreq);
    	if (packFreq <= 0) {
    		if (DBG)
    			Log.i(TAG, "force packFreq to 1 from " + packFreq);
    		
    		packFreq = 1;//at least 1 day
    	}

		// Unless the server set the frequency, a PERIOD_ID countdown that has reached zero or
		// below replaces the configured value with a fixed three days.
		if (!packFreqByServer && periodID <= 0) {
			Log.i(TAG, "packFreq = 3");
			packFreq = 3;
		}

    	// packFreq days minus 10 minutes
    	long validPackPeriod = packFreq * 86400000L - 600000L;
    	// The window is packFreq days less ten minutes: for 3 days that is 259,200,000 - 600,000 =
    	// 258,600,000 ms, so a pack due slightly early still passes. PERIOD_ID drops by one on a
    	// granted pack here only while the server has not set the frequency.
    	if (currentTime - lastPackTime >= validPackPeriod) {
			if (!packFreqByServer && periodID > 0) {
				Log.i(TAG, "periodID - 1");
				SharedPrefsUtils.setIntegerPreference(mContext, "PERIOD_ID", periodID - 1);
			}
    		return true;
    	}
    	
    	return false;
    }
    
    public boolean deletePackFile(File file) {
    	return FileUtilsEx.deleteFile(file);
    }
    
    public void removePackTime() {
    	if (DBG)Log.i(TAG, "removePackTime.");
    	
    	SharedPrefsUtils.removePreference(mContext, PREF_KEY_LAST_PACK_TIME);
    }
    
    public void updatePackTimeToCurrent() {
    	if (DBG)
    		Log.i(TAG, "updatePackTimeToCurrent.");
    	
    	long currentTime = System.currentTimeMillis();
    	SharedPrefsUtils.setLongPreference(mContext, PREF_KEY_LAST_PACK_TIME, currentTime);
    }
	
}
