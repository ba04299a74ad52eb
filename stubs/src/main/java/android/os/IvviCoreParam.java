/*
 * Stand-in for android.os.IvviCoreParam, a data class of the treadmill/bike board's framework (the OEM framework
 * and the board are not rebuilt). The board's parameters: speed and slope ranges, what it supports, its serial number.
 */
package android.os;

public class IvviCoreParam {
    private int ifErrorCode;
    private int isSupportHeartRate;
    private int isSupportSlope;
    private int slope_default;
    private int slope_max;
    private int slope_min;
    private int slope_step;
    private float speed_default;
    private float speed_max;
    private float speed_min;
    private String serialno;
    private String power_mode;

    public int getIfErrorCode() {
        return ifErrorCode;
    }

    public void setIfErrorCode(int ifErrorCode) {
        this.ifErrorCode = ifErrorCode;
    }

    public int getIsSupportHeartRate() {
        return isSupportHeartRate;
    }

    public void setIsSupportHeartRate(int isSupportHeartRate) {
        this.isSupportHeartRate = isSupportHeartRate;
    }

    public int getIsSupportSlope() {
        return isSupportSlope;
    }

    public void setIsSupportSlope(int isSupportSlope) {
        this.isSupportSlope = isSupportSlope;
    }

    public int getSlope_default() {
        return slope_default;
    }

    public void setSlope_default(int slope_default) {
        this.slope_default = slope_default;
    }

    public int getSlope_max() {
        return slope_max;
    }

    public void setSlope_max(int slope_max) {
        this.slope_max = slope_max;
    }

    public int getSlope_min() {
        return slope_min;
    }

    public void setSlope_min(int slope_min) {
        this.slope_min = slope_min;
    }

    public int getSlope_step() {
        return slope_step;
    }

    public void setSlope_step(int slope_step) {
        this.slope_step = slope_step;
    }

    public float getSpeed_default() {
        return speed_default;
    }

    public void setSpeed_default(float speed_default) {
        this.speed_default = speed_default;
    }

    public float getSpeed_max() {
        return speed_max;
    }

    public void setSpeed_max(float speed_max) {
        this.speed_max = speed_max;
    }

    public float getSpeed_min() {
        return speed_min;
    }

    public void setSpeed_min(float speed_min) {
        this.speed_min = speed_min;
    }

    public String getSerialno() {
        return serialno;
    }

    public void setSerialno(String serialno) {
        this.serialno = serialno;
    }

    public String getPower_mode() {
        return power_mode;
    }

    public void setPower_mode(String power_mode) {
        this.power_mode = power_mode;
    }
}
