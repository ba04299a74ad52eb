package com.android.server.ivvi;
import android.os.IIvviCoreManager;
import android.os.IvviCoreParam;
import android.os.IvviCoreTimeSpeedSlope;
import android.os.Message;
import android.os.RemoteException;
import android.os.SpeedCheckFinishConstant;
import android.os.SpeedCheckGetConstant;
import android.os.SpeedPwmInfo;
import android.os.SystemProperties;
import android.util.LongSparseArray;
import android.util.Slog;
import com.android.server.Watchdog;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class IvviCoreManagerService extends IIvviCoreManager.Stub implements Watchdog.Monitor {
	private double currPersonWeight = 70,currPersonHeight = 175;
	private int currPersonAge = 0;
	private final IvviCoreManagerHandler mHandler;
	private IvviCoreParam ivviCoreParam;
	private Timer runningComputeTimer;
	private Timer paogramTimer;
	
	private int currRunningState;
	private double[] runResultArr = null;

	private int currFanState = 2;
	
	private LongSparseArray<IvviCoreTimeSpeedSlope> timePoint_speed_slope_map = new LongSparseArray<IvviCoreTimeSpeedSlope>();

	private double[] lastSpeedArr = null,lastDragArr = null;
	private int[] lastSlopeArr = null;
	private long[] lastTimeArrToSet = null;
	private int lastMinuteTotal = 0;
	private long lastSecondTotal = 0;

	private int programHasSetCount = 0;
	private long programLastIndexResudeTime = 0;
	private boolean isProgramResume = false;

    @Override
    public boolean setLoginInfo(double weight, double height,int age) throws RemoteException{
        currPersonWeight = weight;
        currPersonHeight = height;
        currPersonAge = age;
        return true;
    }

    @Override
	public boolean setProgramMode(double[] speedArr,int[] slopeArr,int minuteTotal) throws RemoteException{
        Slog.e("pppp"," 000 speedArr is " + speedArr + ",slopeArr is " + slopeArr+",minuteTotal is " + minuteTotal);
        if(minuteTotal<=0) return false;
        int speedArrLen = 0,slopeArrLen = 0;
        if(speedArr!=null)speedArrLen = speedArr.length;
        if(slopeArr!=null)slopeArrLen = slopeArr.length;
        int changeSpeedTimes = speedArrLen<=slopeArrLen?speedArrLen:slopeArrLen;
        if(changeSpeedTimes<=0) return false;
        double[] speedArrToSet = speedArr;
        lastSpeedArr = speedArr;
        lastDragArr = speedArr;
        int[] slopeArrToSet = slopeArr;
        lastSlopeArr = slopeArr;
        long secondTotal = minuteTotal * 60;
        lastSecondTotal = secondTotal;
        lastMinuteTotal = minuteTotal;
        long changeSpeedMs = 1000 * (secondTotal)/changeSpeedTimes;
        long[] timeArrToSet = new long[changeSpeedTimes];
        final long perTime = secondTotal/changeSpeedTimes;
        for(int i = 0 ;i<changeSpeedTimes;i++){
            timeArrToSet[i] = perTime;
        }
        lastTimeArrToSet = timeArrToSet;
        if(paogramTimer==null){
            paogramTimer = new Timer();
        }
        // 0: stopped, 5: running a program
        if(currRunningState==0){
            currRunningState = 5;
            ivviStart();
            Slog.e("IvviCoreManagerService","111 currRunningState is " + currRunningState);
        }else if(isPauseState()){
            currRunningState = 5;
            ivviResume();
            Slog.e("IvviCoreManagerService","222 currRunningState is " + currRunningState);
        }else if(isRunningState()){
            currRunningState = 5;
            Slog.e("IvviCoreManagerService","333 currRunningState is " + currRunningState);
        }
        if(paogramTimer==null){
            paogramTimer = new Timer();
        }
        paogramTimer.schedule(new TimerTask(){
            long speedSlopSetFlag = 0;
            @Override
            public void run() {
                Slog.e("IvviCoreManagerService","programHasSetCount is " + programHasSetCount +",speedSlopSetFlag is "+speedSlopSetFlag+",changeSpeedTimes is " + changeSpeedTimes + ",perTime is"+ perTime + ",currRunningState is" + currRunningState + ",isProgramResume is " + isProgramResume);
                // index 15: remaining time, index 6: elapsed time
                if(speedSlopSetFlag ==0&& programHasSetCount ==0){
                    IvviCoreManagerService.this.setSpeed((float)speedArrToSet[programHasSetCount]);
                    IvviCoreManagerService.this.setSlope(slopeArrToSet[programHasSetCount]);
                    if(runResultArr!=null)runResultArr[15] = secondTotal - runResultArr[6];
                }else if(runResultArr!=null)runResultArr[15] = (secondTotal - runResultArr[6]) >= 0? (secondTotal - runResultArr[6]) : 0;
                if(isProgramResume){
                    speedSlopSetFlag = programLastIndexResudeTime;
                    if(programHasSetCount < speedArrToSet.length)IvviCoreManagerService.this.setSpeed((float)speedArrToSet[programHasSetCount]);
                    if(programHasSetCount < slopeArrToSet.length)IvviCoreManagerService.this.setSlope(slopeArrToSet[programHasSetCount]);
                    isProgramResume = false;
                }
                Slog.e("IvviCoreManagerService","abs is " + Math.abs(secondTotal-runResultArr[6]) + ",residue_time is "+ runResultArr[15]);
                if(programHasSetCount >= timeArrToSet.length || ((programHasSetCount >= timeArrToSet.length - 1 || programHasSetCount == timeArrToSet.length) && speedSlopSetFlag >= timeArrToSet[programHasSetCount]) ){
                    Message msg = mHandler.obtainMessage(999);
                    msg.setAsynchronous(true);
                    mHandler.sendMessageAtTime(msg,0);
                    programHasSetCount = 0;
                    speedSlopSetFlag = 0;
                    Slog.e("IvviCoreManagerService","=============================================================");
                }else{
                    if(programHasSetCount < timeArrToSet.length && speedSlopSetFlag >= timeArrToSet[programHasSetCount]){
                        programHasSetCount++;
                        if(programHasSetCount < speedArrToSet.length)IvviCoreManagerService.this.setSpeed((float)speedArrToSet[programHasSetCount]);
                        if(programHasSetCount < slopeArrToSet.length)IvviCoreManagerService.this.setSlope(slopeArrToSet[programHasSetCount]);
                        speedSlopSetFlag = 0;
                    }
                    speedSlopSetFlag++;
                    programLastIndexResudeTime = speedSlopSetFlag;
                }
             }
        },4500,1000);
        Message msg = mHandler.obtainMessage(888);
        msg.setAsynchronous(true);
        mHandler.sendMessageAtTime(msg,0);
        return true;
    }

    @Override
    public List<IvviCoreTimeSpeedSlope> getAllProcessData() throws RemoteException {
        List<IvviCoreTimeSpeedSlope> list = new ArrayList<IvviCoreTimeSpeedSlope>();
        int i=0,j=0;
        List<IvviCoreTimeSpeedSlope> listToReturn = new ArrayList<IvviCoreTimeSpeedSlope>();
        int processMapSize = timePoint_speed_slope_map.size();
        if(timePoint_speed_slope_map!=null){
            for (i=processMapSize-1;i >= 0 ;i--) {
                if(j<20){
                    list.add(j,timePoint_speed_slope_map.get(i));
                    j++;
                }
            }
        }
        if(list!=null){
            for (int k=0;k<list.size();k++) {
                if(list.size()-1-k>0){
                    listToReturn.add(k,list.get(list.size()-1-k));
                }
            }
        }
        return listToReturn;
    }

    @Override
	public boolean speedPrepareCheck(String nouse){
		Slog.e("IvviCoreManagerService","--------speedPrepareCheck--------start------");
		int ret = speedPrepareCheck_Native(nouse);
		parseDCErrCode(ret);
		ret = -((-ret) & 0xfffff);
		if(ret == 0) return true;
		parseErrCode(ret);
		return false;
	}

    @Override
	public boolean speedCheckDataSet(float act_speed_min,float act_speed_max,float map_speed_min,float map_speed_max,int incline_max,int torque,int step_count_1,int step_count_2,int wheel_size){
		if(runningComputeTimer!=null){
            runningComputeTimer.cancel();
            runningComputeTimer = null;
		}
		Slog.e("IvviCoreManagerService","--------speedCheckDataSet--------start---act_speed_min is "+act_speed_min+",act_speed_max is "+act_speed_max+",map_speed_min is "+map_speed_min+",map_speed_max is "+map_speed_max+",incline_max is "+incline_max+",torque is "+torque+",step_count_1 is "+step_count_1+",step_count_2 is "+step_count_2+",wheel_size is "+wheel_size);
		int ret = speedCheckDataSet_Native(act_speed_min,act_speed_max,map_speed_min,map_speed_max,incline_max,torque,step_count_1,step_count_2,wheel_size);
		parseDCErrCode(ret);
		ret = -((-ret) & 0xfffff);
		if(ret == 0) return true;
		parseErrCode(ret);
		return false;
	}

    @Override
	public long[] speedCheckDataGet(){
		if(runningComputeTimer!=null){
            runningComputeTimer.cancel();
            runningComputeTimer = null;
		}
		SpeedCheckGetConstant data = new SpeedCheckGetConstant();
		data = speedCheckDataGet_Native(data);
		parseDCErrCode(data.getSuccessFlag());
		if(data != null && ((-data.getSuccessFlag()) & 0xfffff) == 0){
			if(data.getSpeed_check_finish() == 1 && data.getIncline_check_finish() == 1){
				init();
			}
			return new long[]{data.getSpeed_check_finish(),data.getIncline_check_finish(),data.getStart_pwm(),data.getNf_param(),data.getIncline_low_point(),data.getIncline_high_point(),data.getIncline_ad(),data.getCurr_speed(),data.getCurr_current(),data.getCurr_voltage()};
		}
		if(data != null){
			parseDCErrCode(data.getSuccessFlag());
			parseErrCode(-((-data.getSuccessFlag()) & 0xfffff));
		}
		return new long[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	}

    @Override
	public double[] speedCheckFinish(){
		SpeedCheckFinishConstant data =  new SpeedCheckFinishConstant();
		data = speedCheckFinish_Native(data);
		double[] returnData = {-1,-1,-1,-1,-1,-1,-1,-1,-1};
		if(data != null){
			parseDCErrCode(data.getSuccessFlag());
			if(((-data.getSuccessFlag()) & 0xfffff) != 0){
				Slog.e("IvviCoreManagerService","----------speedCheckFinish----error1---");
				parseErrCode(-((-data.getSuccessFlag()) & 0xfffff));
			}else{
				returnData[0] = data.getAct_speed_min();
				returnData[1] = data.getAct_speed_max();
				returnData[2] = data.getMap_speed_min();
				returnData[3] = data.getMap_speed_max();
				returnData[4] = data.getIncline_max();
				returnData[5] = data.getTorque();
				returnData[6] = data.getStep_count_1();
				returnData[7] = data.getStep_count_2();
				returnData[8] = data.getWheel_size();
				Slog.e("IvviCoreManagerService","----------speedCheckFinish-------");
				Slog.e("IvviCoreManagerService",data.toString());
				Slog.e("IvviCoreManagerService","----------speedCheckFinish----end---");
			}

		}else{
			Slog.e("IvviCoreManagerService","----------speedCheckFinish----error2---");
		}
		ivviCoreParam = ivviCoreParam_native(new IvviCoreParam());
		ivviCoreParam = parseParam(ivviCoreParam);
		Slog.d("IvviCoreManagerService","---ivviCoreParam state is " + ivviCoreParam.toString());
		return returnData;
	}
    
    @Override
	public boolean changeUnitState(int setState){
		if(setState != 10 && setState != 11) return false;
		int unitFlag = ivviGetFanState_native(setState,0);
		if((-unitFlag&0xfffff)==0){
			writeUnitToBtk(String.valueOf(setState));
			return true;
		}
		return false;
	}

    @Override
	public int changeFanState(int setState){
		Slog.d("dhzb","1111ivviCoreParam setState is " + setState + "currFanState is " + currFanState +",level is " + SystemProperties.get("persist.sys.fanlevel", "1"));
		int resultReturn = 0;
		switch(setState){
			case 0:{
				break;
				}
			case 1:{
				if("1".equals(SystemProperties.get("persist.sys.fanlevel", "1"))||"".equals(SystemProperties.get("persist.sys.fanlevel", "1"))){
					if(currFanState == 1) {
						resultReturn = ivviGetFanState_native(2,currFanState);
						if((-resultReturn &0xfffff) == 0)currFanState = 0;
					}else{
						resultReturn = ivviGetFanState_native(1,currFanState);
						if((-resultReturn &0xfffff) == 0)currFanState = 1;
					}
					break;
				}
				if(currFanState == 1) {
					resultReturn = ivviGetFanState_native(2,currFanState);
					if((-resultReturn &0xfffff) == 0)currFanState = 2;
				}else{
					resultReturn = ivviGetFanState_native(1,currFanState);
					if((-resultReturn &0xfffff) == 0)currFanState = 1;
				}
				break;
				}
			case 2:{
				if(("1".equals(SystemProperties.get("persist.sys.fanlevel", "1")))||"".equals(SystemProperties.get("persist.sys.fanlevel", "1"))){
					if(currFanState == 1) {
						resultReturn = ivviGetFanState_native(2,currFanState);
						if((-resultReturn &0xfffff) == 0)currFanState = 0;
					}else currFanState = 0;
					break;
				}
				if(currFanState == 2){

				}
				resultReturn = ivviGetFanState_native(2,currFanState);
				if((-resultReturn &0xfffff) == 0)currFanState = 2;
				break;
				}
			case 3:{
				if(currFanState == 3) {
					resultReturn = ivviGetFanState_native(2,currFanState);
					if((-resultReturn &0xfffff) == 0)currFanState = 2;
				}else{
					resultReturn = ivviGetFanState_native(1,currFanState);
					if((-resultReturn &0xfffff) == 0)currFanState = 3;
				}
				break;
				}
			case 4:{
				if(currFanState == 4) {
					resultReturn = ivviGetFanState_native(2,currFanState);
					if((-resultReturn &0xfffff) == 0)currFanState = 2;
				}else{
					resultReturn = ivviGetFanState_native(4,currFanState);
					if((-resultReturn &0xfffff) == 0)currFanState = 4;
				}
				break;
				}
			case 5:{
				if(currFanState == 5) {
					resultReturn = ivviGetFanState_native(2,currFanState);
					if((-resultReturn &0xfffff) == 0)currFanState = 2;
				}else{
					resultReturn = ivviGetFanState_native(5,currFanState);
					if((-resultReturn &0xfffff) == 0)currFanState = 5;
				}
				break;
				}
			case 9:{
				goToWakeOn();
				break;
				}
			default:{
				ivviGetFanState_native(setState,currFanState);
				break;
				}
		}
		parseDCErrCode(resultReturn);
		return currFanState;
	}

	@Override
	public int[] getCommonInfoForPwm(){
		Slog.d("IvviCoreManagerService","getCommonInfoForPwm--");
		int comPwmRe = speedPwmGetCommonInfo_native();
		parseDCErrCode(comPwmRe);
		if((-comPwmRe & 0xfffff)==0){
			SpeedPwmInfo speedPwmInfo = new SpeedPwmInfo();
			speedPwmInfo = speedPwmget_native(speedPwmInfo);
			if(speedPwmInfo!=null && (-speedPwmInfo.getSuccessFlag() & 0xfffff)==0)return new int[]{speedPwmInfo.getPmw_protocol_version(),speedPwmInfo.getPmw_soft_version_data12(),speedPwmInfo.getPmw_soft_version_data13(),speedPwmInfo.getPmw_soft_version_data14()};
			return new int[]{-1,-1,-1,-1};
		}
		return new int[]{-1,-1,-1,-1};
	}
	
	@Override
	public boolean setPwm(int start_pwm,int pwm_step){
		Slog.d("IvviCoreManagerService","setPwm---");
		int spPwmSetRe = speedPwmSet_native(start_pwm,pwm_step);
		parseDCErrCode(spPwmSetRe);
		if((-spPwmSetRe & 0xfffff)==0)return true;
		return false;
	}
	
	@Override
	public int[] getPwm(){
		Slog.d("IvviCoreManagerService","getPwm---");
		SpeedPwmInfo speedPwmInfo = new SpeedPwmInfo();
		speedPwmInfo = speedPwmget_native(speedPwmInfo);
		parseDCErrCode(speedPwmInfo.getSuccessFlag());
		if(speedPwmInfo != null && (-speedPwmInfo.getSuccessFlag() & 0xfffff)==0) return new int[]{speedPwmInfo.getStart_pwm(),speedPwmInfo.getPwm_step()};
		return new int[]{-1,-1};
	}
	
	@Override
	public boolean resetConvertBoard(){
		Slog.d("IvviCoreManagerService","resetConvertBoard---");
		int resetConvertRe = resetConvertBoard_native();
		parseDCErrCode(resetConvertRe);
		if((-resetConvertRe & 0xfffff)==0)return true;
		return false;
	}

	@Override
	public boolean ivviDragSet(float drag){
		int setResistRe = setResistance_native(drag);
		parseDCErrCode(setResistRe);
		if((-setResistRe & 0xfffff)==0)return true;
		return false;
	}
	
}
