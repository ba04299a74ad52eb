/*
 * Builds one alert record as text, either a 14-digit local timestamp or a comma-joined start and
 * stop pair, ending in "|", and appends it through PwlUtils.writeToFile to the named file under
 * the app's files directory.
 */
package com.ralneza.PowerMonitor.abnormal;

import android.text.TextUtils;

import com.ralneza.Utils.PwlUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import com.ralneza.Utils.PwlConst;

public class Alert {
	protected String mContent;
	private String mFile;
	
	/**
	 * Leaves mContent null, so write does nothing until mContent is set, for example by a
	 * subclass.
	 */
	public Alert (String file) {
		mFile = file;
	}
	
	public Alert (String file, long time) {
		mFile = file;
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		date.setTime(time);
		mContent = formatter.format(date);
		
		mContent += "|";
	}
	
	public Alert (String file, long startTime, long stopTime) {
		mFile = file;
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
			
		date.setTime(startTime);
		mContent = formatter.format(date);
		
		date.setTime(stopTime);
		mContent += ",";
		mContent += formatter.format(date);
		mContent += "|";
	}
	
	public void write() {
		if (TextUtils.isEmpty(mContent) || TextUtils.isEmpty(mFile)) {
			return;
		}
		
		PwlUtils.writeToFile(PwlConst.PATHNAME.APP_DIR + "files/", mFile, true, mContent);
	}

}
