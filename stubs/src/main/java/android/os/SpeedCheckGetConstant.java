/*
 * Stand-in for android.os.SpeedCheckGetConstant, a data class of the treadmill/bike board's framework (the OEM framework
 * and the board are not rebuilt). The speed calibration values the board reports.
 */
package android.os;

public class SpeedCheckGetConstant {
    private int successFlag;
    private long speed_check_finish;
    private long incline_check_finish;
    private long start_pwm;
    private long nf_param;
    private long curr_speed;
    private long curr_current;
    private long curr_voltage;
    private long incline_ad;
    private long incline_high_point;
    private long incline_low_point;

    public int getSuccessFlag() {
        return successFlag;
    }

    public void setSuccessFlag(int successFlag) {
        this.successFlag = successFlag;
    }

    public long getSpeed_check_finish() {
        return speed_check_finish;
    }

    public void setSpeed_check_finish(long speed_check_finish) {
        this.speed_check_finish = speed_check_finish;
    }

    public long getIncline_check_finish() {
        return incline_check_finish;
    }

    public void setIncline_check_finish(long incline_check_finish) {
        this.incline_check_finish = incline_check_finish;
    }

    public long getStart_pwm() {
        return start_pwm;
    }

    public void setStart_pwm(long start_pwm) {
        this.start_pwm = start_pwm;
    }

    public long getNf_param() {
        return nf_param;
    }

    public void setNf_param(long nf_param) {
        this.nf_param = nf_param;
    }

    public long getCurr_speed() {
        return curr_speed;
    }

    public void setCurr_speed(long curr_speed) {
        this.curr_speed = curr_speed;
    }

    public long getCurr_current() {
        return curr_current;
    }

    public void setCurr_current(long curr_current) {
        this.curr_current = curr_current;
    }

    public long getCurr_voltage() {
        return curr_voltage;
    }

    public void setCurr_voltage(long curr_voltage) {
        this.curr_voltage = curr_voltage;
    }

    public long getIncline_ad() {
        return incline_ad;
    }

    public void setIncline_ad(long incline_ad) {
        this.incline_ad = incline_ad;
    }

    public long getIncline_high_point() {
        return incline_high_point;
    }

    public void setIncline_high_point(long incline_high_point) {
        this.incline_high_point = incline_high_point;
    }

    public long getIncline_low_point() {
        return incline_low_point;
    }

    public void setIncline_low_point(long incline_low_point) {
        this.incline_low_point = incline_low_point;
    }
}
