/*
 * Stand-in for android.os.IvviCoreTimeSpeedSlope, a data class of the treadmill/bike board's framework (the OEM framework
 * and the board are not rebuilt). One segment of a workout: its start, duration and what the board reported.
 */
package android.os;

public class IvviCoreTimeSpeedSlope {
    private String startTime;
    private long durationTime;
    private float currDrag;
    private int currSlope;
    private int heartRate;
    private float currRpm;
    private float currSpeed;
    private boolean computeEndFlag;

    public IvviCoreTimeSpeedSlope(String startTime, long durationTime, float currDrag, int currSlope, int heartRate,
            float currRpm, float currSpeed, boolean computeEndFlag) {
        this.startTime = startTime;
        this.durationTime = durationTime;
        this.currDrag = currDrag;
        this.currSlope = currSlope;
        this.heartRate = heartRate;
        this.currRpm = currRpm;
        this.currSpeed = currSpeed;
        this.computeEndFlag = computeEndFlag;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public long getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }

    public float getCurrDrag() {
        return currDrag;
    }

    public void setCurrDrag(float currDrag) {
        this.currDrag = currDrag;
    }

    public int getCurrSlope() {
        return currSlope;
    }

    public void setCurrSlope(int currSlope) {
        this.currSlope = currSlope;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public float getCurrRpm() {
        return currRpm;
    }

    public void setCurrRpm(float currRpm) {
        this.currRpm = currRpm;
    }

    public float getCurrSpeed() {
        return currSpeed;
    }

    public void setCurrSpeed(float currSpeed) {
        this.currSpeed = currSpeed;
    }

    public boolean isComputeEndFlag() {
        return computeEndFlag;
    }

    public void setComputeEndFlag(boolean computeEndFlag) {
        this.computeEndFlag = computeEndFlag;
    }
}
