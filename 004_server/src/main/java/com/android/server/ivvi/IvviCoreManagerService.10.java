package com.android.server.ivvi;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.hardware.input.InputManager;
import android.os.IIvviCoreManager;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import com.android.server.Watchdog;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public final class IvviCoreManagerService extends IIvviCoreManager.Stub implements Watchdog.Monitor{
    private final Context mContext;
    private final IvviCoreManagerHandler mHandler;
	private ActivityManager activityManager;
	private Timer clearTimer;
	public float getCurrentRpm(){
		int getCurrRpmRel = getRev_native();
		parseDCErrCode(getCurrRpmRel);
		if((-getCurrRpmRel & 1048575) == 0){
			return ivviGetRelRpm_native();
		}else{
			return -1;
		}
	}
	public float getCurrentDrag(){
		int getResistRe = getResistance_native();
		parseDCErrCode(getResistRe);
		if((-getResistRe & 1048575) == 0){
			return ivviGetRelDrag_native();
		}else{
			return -1;
		}
	}
	public float getCurrentWatt(){
		float watt = ivviGetRelWatt_native();
		if(watt > 0){
			return watt;
		}else{
			return -1;
		}
	}
	private int checkFlag = 0;
	private int checkSecRegFlag = 0;
	public String readBtkParamInitFlag(){
		String paramInitFlag = ivviMmiReadBtk_native(1024, 16);
		Log.e("IvviCoreManagerService","paramInitFlag is " + paramInitFlag);
		if(paramInitFlag != null && (paramInitFlag == null || paramInitFlag.indexOf("-") <= 0)){
			return paramInitFlag;
		}else{
			return "err";
		}
	}
	public String readBtkLcdCode(){
		String lcdCode = ivviMmiReadBtk_native(1040,16);
		Log.e("IvviCoreManagerService","lcdCode is " + lcdCode);
		if(lcdCode != null && (lcdCode == null || lcdCode.indexOf("-") <= 0)){
			return lcdCode;
		}else{
			return "err";
		}
	}
	public boolean writeBtkLcdCode(String writeBuf){
		if(writeBuf == null){
			return false;
		}else{
			int ret = ivviMmiWriteBtk_native(writeBuf,1040,16);
			Log.e("IvviCoreManagerService","ret is " + ret);
			if(ret >= 0){
				return true;
			}else{
				parseErrCode(ret);
				return false;
			}
		}
	}
	public String readBtkFastMmiFlag(){
		String fastMmiFlag = ivviMmiReadBtk_native(1056,16);
		if(fastMmiFlag != null && (fastMmiFlag == null || fastMmiFlag.indexOf("-") <= 0)){
			return fastMmiFlag;
		}else{
			return "err";
		}
	}
	public boolean writeBtkMmiFlag(String writeBuf){
		if(writeBuf == null){
			return false;
		}else{
			int ret = ivviMmiWriteBtk_native(writeBuf,1056,16);
			Log.e("IvviCoreManagerService","ret is " + ret);
			if(ret >= 0){
				return true;
			}else{
				parseErrCode(ret);
				return false;
			}
		}
	}
	public String readBtkSnCode(){
		String snCode = ivviMmiReadBtk_native(1072,13);
		if(snCode != null && (snCode == null || snCode.indexOf("-") <= 0)){
			return snCode;
		}else{
			return "err";
		}
	}
	public boolean writeBtkSnCode(String writeBuf){
		if(writeBuf == null){
			return false;
		}else{
			int ret = ivviMmiWriteBtk_native(writeBuf,1072,13);
			Log.e("IvviCoreManagerService","ret is " + ret);
			if(ret >= 0){
				return true;
			}else{
				parseErrCode(ret);
				return false;
			}
		}
	}
	public String ivviMmiReadBtk(int pos, int count){
		String readInfo = ivviMmiReadBtk_native(pos,count);
		if(readInfo != null && (readInfo == null || readInfo.indexOf("-") <= 0)){
			return readInfo;
		}else{
			return "err";
		}
	}
	public boolean ivviMmiWriteBtk(String writeBuf, int pos, int count){
		if(writeBuf == null){
			return false;
		}else{
			int ret = ivviMmiWriteBtk_native(writeBuf,pos,count);
			Log.e("IvviCoreManagerService","ret is " + ret);
			if(ret >= 0){
				return true;
			}else{
				parseErrCode(ret);
				return false;
			}
		}
	}
	public void confirmRFID(int checkFlags){
		checkFlag = checkFlags;
		Log.e("IvviCoreManagerService","1111111checkFlag is " + checkFlag);
	}
	public String[] getDcErrCode(){
		return new String[]{readDcErrCode1(),readDcErrCode2(),readDcErrCode3()};
	}
	private boolean checkTotalToReg(){
		if(checkSecRegFlag >= 300){
			checkSecRegFlag = 0;
		}
		String oldKm = readTotalKmFromBtk();
		int oldKms = 0;
		try{
			oldKms = Integer.valueOf(oldKm.replace("x", ""));
		}catch(Exception e){
			oldKms = 0;
		}
		long setKm = 87654321;
		String setkmStr = readKmRegFromBtk();
		try{
			setKm = Integer.valueOf(setkmStr.replace("x", ""));
		}catch(Exception e){
			setKm = 87654321;
		}
		Log.e("kmtrace","111111readSceondRegFromBtk" + readSceondRegFromBtk() + "oldKms is " + oldKms + ",setKm is " + setKm);
		if("1".equals(readSceondRegFromBtk()) || !(oldKms > setKm)){
			if(!"1".equals(readSceondRegFromBtk()) && !(oldKms >= setKm)){
				return false;
			}else{
				return false;
			}
		}else{
			return true;
		}
	}
	private String readTotalKmFromBtk(){
		return ivviMmiReadBtk(1085,7);
	}
	private boolean writeNewKmToBtk(String newKm){
		if(newKm == null){
			return true;
		}else if("".equals(newKm)){
			return true;
		}else{
			String oldKm = readTotalKmFromBtk();
			int oldKms = 0;
			Double newKms = (double) 0;
			if("err".endsWith(oldKm)){
				oldKm = "0";
			}
			try{
				Log.e("kmtrace","oldKm is " + oldKm);
				oldKms = Integer.valueOf(oldKm.replace("x", ""));
				Log.e("kmtrace","oldKms is " + oldKms);
			}catch(Exception e){
				oldKms = 0;
			}
			try{
				newKms = Double.valueOf(newKm);
			}catch(Exception e){
				newKms = (double) 0;
			}
			newKm = String.valueOf((int)(oldKms + newKms));
			switch(newKm.length()){
			case 1:newKm = "xxxxxx" + newKm;break;
			case 2:newKm = "xxxxx" + newKm;break;
			case 3:newKm = "xxxx" + newKm;break;
			case 4:newKm = "xxx" + newKm;break;
			case 5:newKm = "xx" + newKm;break;
			case 6:newKm = "x" + newKm;break;
			default:newKm = "9999999";
			}
			return ivviMmiWriteBtk(newKm,1085,7);
		}
	}
	private String readSceondRegFromBtk(){
		return ivviMmiReadBtk(1092,1);
	}
	private boolean writeSceondRegToBtk(){
		return ivviMmiWriteBtk("1",1092,1);
	}
	private boolean writeKmRegToBtk(String setKm){
		return ivviMmiWriteBtk(setKm,1093,7);
	}
	private String readKmRegFromBtk(){
		return ivviMmiReadBtk(1093,7);
	}
	private boolean writeByCodeToBtk(String byCode){
		return ivviMmiWriteBtk(byCode,1100,8);
	}
	private String readByCodeToBtk(){
		return ivviMmiReadBtk(1100,8);
	}
	private boolean writeUnitToBtk(String byCode){
		return ivviMmiWriteBtk(byCode,1108,2);
	}
	private String readUnitCodeToBtk(){
		return ivviMmiReadBtk(1108,2);
	}
	private boolean writeTotalRunTimeToBtk(String timeSec){
		if(timeSec == null){
			return true;
		}else if("".equals(timeSec)){
			return true;
		}else{
			String oldTime = readTotalRunTimeFromBtk();
			long oldTimeInBtk = 0;
			long newTime = 0;
			if("err".endsWith(oldTime)){
				oldTime = "0";
			}
			try{
				Log.e("kmtrace","oldKm is " + oldTime);
				oldTimeInBtk = Long.valueOf(oldTime.replace("x", ""));
				Log.e("kmtrace","oldKms is " + oldTimeInBtk);
			}catch(Exception e){
				oldTimeInBtk = 0;
			}
			try{
				newTime = Long.valueOf(timeSec);
			}catch(Exception e){
				newTime = 0;
			}
			String newTimeStr = String.valueOf(oldTimeInBtk + newTime);
			switch(newTimeStr.length()){
			case 1:newTimeStr = "xxxxxxxx" + newTimeStr;break;
			case 2:newTimeStr = "xxxxxxx" + newTimeStr;break;
			case 3:newTimeStr = "xxxxxx" + newTimeStr;break;
			case 4:newTimeStr = "xxxxx" + newTimeStr;break;
			case 5:newTimeStr = "xxxx" + newTimeStr;break;
			case 6:newTimeStr = "xxx" + newTimeStr;break;
			case 7:newTimeStr = "xx" + newTimeStr;break;
			case 8:newTimeStr = "x" + newTimeStr;break;
			default:newTimeStr = "9999999";
			}
			return ivviMmiWriteBtk(newTimeStr,1110,9);
		}
	}
	private String readTotalRunTimeFromBtk(){
		return ivviMmiReadBtk(1110,9);
	}
	private boolean writeDcErrCode1(int errDCCode){
		String timeNow = getCurrentTime();
		String eCode = timeNow + "E" + errDCCode;
		int eCodeLen = eCode.length();
		if(eCode.length() < 18){
			for(int i = 0; i < 18 - eCodeLen; i++){
				eCode = eCode + "e";
			}
		}
		return ivviMmiWriteBtk(eCode,1119,18);
	}
	private String readDcErrCode1(){
		String dcErrCode = ivviMmiReadBtk(1119,18);
		if("err".equals(dcErrCode)){
			return "";
		}else{
			return dcErrCode.replace("e", "");
		}
	}
	private boolean writeDcErrCode2(int errDCCode){
		String timeNow = getCurrentTime();
		String eCode = timeNow + "E" + errDCCode;
		int eCodeLen = eCode.length();
		Log.e("eCode","===============eCode=" + eCode);
		if(eCode.length() < 18){
			for(int i = 0; i < 18 - eCodeLen; i++){
				eCode = eCode + "e";
			}
		}
		Log.e("eCode","eCode=" + eCode);
		return ivviMmiWriteBtk(eCode,1137,18);
	}
	private String readDcErrCode2(){
		String dcErrCode = ivviMmiReadBtk(1137,18);
		if("err".equals(dcErrCode)){
			return "";
		}else{
			return dcErrCode.replace("e", "");
		}
	}
	private boolean writeDcErrCode3(int errDCCode){
		String timeNow = getCurrentTime();
		String eCode = timeNow + "E" + errDCCode;
		int eCodeLen = eCode.length();
		if(eCode.length() < 18){
			for(int i = 0; i < 18 - eCodeLen; i++){
				eCode = eCode + "e";
			}
		}
		return ivviMmiWriteBtk(eCode,1155,18);
	}
	private String readDcErrCode3(){
		String dcErrCode = ivviMmiReadBtk(1155,18);
		if("err".equals(dcErrCode)){
			return "";
		}else{
			return dcErrCode.replace("e", "");
		}
	}
	private int readZuliMax(){
		String zuliCode = ivviMmiReadBtk(1173,2);
		if("err".equals(zuliCode)){
			return 0;
		}else{
			int zuliMax = 0;
			try{
				zuliMax = Integer.parseInt(zuliCode);
			}catch(Exception e){
				zuliMax = 0;
			}
			return zuliMax;
		}
	}
	private void checkAndRegSecond(String regcode){
		if(regcode == null || "".equals(regcode)){
			sendRegIntent(false);
		}else{
			String snCode = readBtkSnCode();
			if(!"err".equals(snCode) && !"".equals(snCode) && snCode.length() > 12){
				if(
    				relSecondRegCodeNew(snCode.substring(0, snCode.length())).equals(regcode)
    				|| regcode.equals(readByCodeToBtk())){
    				writeSceondRegToBtk();
    				sendRegIntent(true);
    			}else{
    				sendRegIntent(false);
    			}
			}
		}
	}
	private void setKmReg(String setCode, String byCode){
		String maxStr = "xxxxxxx";
		if(setCode == null || "".equals(setCode)){
			
		}else{
			try{
				Long.parseLong(setCode);
			}catch(NumberFormatException e){
				setCode = "xxxx100";
			}
			if(setCode.length()>7){
				setCode = "9999999";
			}
			switch(setCode.length()){
			case 1:maxStr = "xxxxxx" + setCode;break;
			case 2:maxStr = "xxxxx" + setCode;break;
			case 3:maxStr = "xxxx" + setCode;break;
			case 4:maxStr = "xxx" + setCode;break;
			case 5:maxStr = "xx" + setCode;break;
			case 6:maxStr = "x" + setCode;break;
			default:;
			}
			writeKmRegToBtk(maxStr);
			writeByCodeToBtk(byCode);
		}
	}
	private void sendRegIntent(boolean regOk){
		if(regOk){
			Message msg = mHandler.obtainMessage(97979711);
			msg.setAsynchronous(true);
			mHandler.sendMessageAtTime(msg, 0);
			checkSecRegFlag = 0;
		}else{
			Message msg = mHandler.obtainMessage(97979700);
			msg.setAsynchronous(true);
			mHandler.sendMessageAtTime(msg, 0);
			checkSecRegFlag = 0;
		}
	}
    // Derives the second registration code from the first 12 characters of the serial number.
    private String relSecondRegCodeNew(String sncode){
    	if(sncode == null || sncode.length() < 12){
    		return "123";
    	}
    	sncode = sncode.substring(0, 12);
    	StringBuffer sbf = new StringBuffer();
        sbf.append(sncode.charAt(0))
                .append(sncode.charAt(2))
                .append(8)
                .append(sncode.charAt(3))
                .append(sncode.charAt(4))
                .append(sncode.charAt(6))
                .append(sncode.charAt(8))
                .append(sncode.charAt(10))
                .append(sncode.charAt(5))
                .append(sncode.charAt(7))
                .append(sncode.charAt(9))
                .append(sncode.charAt(11));
        long relSn = 0;
        long snCode = 0;
        try{
        	relSn = Long.parseLong(sbf.toString()) * 3;
        	snCode = Long.parseLong(sncode) / 3;
    	}catch(NumberFormatException e){
    		return "123err";
    	}
        long regCode = Math.abs(relSn-snCode) + 123411111000l;
        String regCodeStr = String.valueOf(regCode / 5 + regCode % 3);
        if (regCodeStr.length() >= 8) {
            regCodeStr = regCodeStr.substring(regCodeStr.length() - 8, regCodeStr.length());
        }
        return regCodeStr;
    }
    private void sendKeyEvent(int keyCode,boolean longpress) {
    	final long now = SystemClock.uptimeMillis();
    	if(longpress){
    		final KeyEvent longpressEvent = new KeyEvent(now, now,
    				KeyEvent.ACTION_DOWN, keyCode, 1, 0, -1, 0,
					KeyEvent.FLAG_LONG_PRESS, InputDevice.SOURCE_KEYBOARD);
    		injectKeyEvent(longpressEvent);
    	}
    	final KeyEvent event = new KeyEvent(now, now,
				KeyEvent.ACTION_UP, keyCode, 0, 0, 0, 0,
				0, InputDevice.SOURCE_KEYBOARD);
		injectKeyEvent(event);
	}
	private void injectKeyEvent(KeyEvent event) {
		Log.i("IvviCoreManagerService", "injectKeyEvent: " + event);
        InputManager.getInstance().injectInputEvent(event, InputManager.INJECT_INPUT_EVENT_MODE_WAIT_FOR_FINISH);
	}
	void sendEvent(int keyCode) {
        long now = SystemClock.uptimeMillis();
        final KeyEvent event = new KeyEvent(now,now,KeyEvent.ACTION_DOWN,
		keyCode, 1, 0, -1, 0,KeyEvent.FLAG_FROM_SYSTEM | KeyEvent.FLAG_VIRTUAL_HARD_KEY,InputDevice.SOURCE_KEYBOARD);
        InputManager.getInstance().injectInputEvent(event,InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
    }
	private boolean clearFlag = true;
	private int clearCount = 0;
	private void forceCleanAppData(){
		try{
			if(clearTimer != null){
				clearTimer.cancel();
				clearTimer = null;
			}
			clearTimer = new Timer();
			clearTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					ClearUserDataObserver mClearDataObserver = new ClearUserDataObserver();
					PackageManager mPm = mContext.getPackageManager();
					if(activityManager != null){
						if(clearCount == 0){
							activityManager.forceStopPackage("com.qiyi.video.pad");
							mPm.clearApplicationUserData("com.qiyi.video.pad", mClearDataObserver);
						}
						if(clearCount == 1){
							activityManager.forceStopPackage("com.cibn.tv");
							mPm.clearApplicationUserData("com.cibn.tv", mClearDataObserver);
						}
						if(clearCount == 2){
							activityManager.forceStopPackage("cn.cntvhd");
							mPm.clearApplicationUserData("cn.cntvhd", mClearDataObserver);
						}
						if(clearCount == 3){
							activityManager.forceStopPackage("com.pplive.androidpad");
							mPm.clearApplicationUserData("com.pplive.androidpad", mClearDataObserver);
						}
						if(clearCount == 4){
							activityManager.forceStopPackage("com.funshion.video.pad");
							mPm.clearApplicationUserData("com.funshion.video.pad", mClearDataObserver);
						}
						if(clearCount == 5){
							activityManager.forceStopPackage("com.elinkway.tvlive2");
							mPm.clearApplicationUserData("com.elinkway.tvlive2", mClearDataObserver);
						}
						if(clearCount == 6){
							activityManager.forceStopPackage("com.baidu.music.pad");
							mPm.clearApplicationUserData("com.baidu.music.pad", mClearDataObserver);
						}
						if(clearCount == 7){
							activityManager.forceStopPackage("com.tencent.qqmusicpad");
							mPm.clearApplicationUserData("com.tencent.qqmusicpad", mClearDataObserver);
						}
					}
				}
			}, 0, 1000);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	class ClearUserDataObserver extends IPackageDataObserver.Stub {
        @Override
        public void onRemoveCompleted(final String packageName, final boolean succeeded) {
        	clearCount++;
        	Log.e("clear","packageName=" + packageName + "ccccc====" + succeeded + ",clearCount=" + clearCount);
        }
    }
    public static String getCurrentTime() {
	    SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
	    Date curDate = new Date(System.currentTimeMillis());
	    return sdf.format(curDate);
    }
}
