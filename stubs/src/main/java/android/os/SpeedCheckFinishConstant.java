/*
 * Stand-in for android.os.SpeedCheckFinishConstant, a data class of the treadmill/bike board's framework (the OEM framework
 * and the board are not rebuilt). The calibration the board settled on.
 */
package android.os;

public class SpeedCheckFinishConstant {
    private int successFlag;
    private double act_speed_min;
    private double act_speed_max;
    private double map_speed_min;
    private double map_speed_max;
    private double incline_max;
    private double torque;
    private double step_count_1;
    private double step_count_2;
    private double wheel_size;

    public int getSuccessFlag() {
        return successFlag;
    }

    public void setSuccessFlag(int successFlag) {
        this.successFlag = successFlag;
    }

    public double getAct_speed_min() {
        return act_speed_min;
    }

    public void setAct_speed_min(double act_speed_min) {
        this.act_speed_min = act_speed_min;
    }

    public double getAct_speed_max() {
        return act_speed_max;
    }

    public void setAct_speed_max(double act_speed_max) {
        this.act_speed_max = act_speed_max;
    }

    public double getMap_speed_min() {
        return map_speed_min;
    }

    public void setMap_speed_min(double map_speed_min) {
        this.map_speed_min = map_speed_min;
    }

    public double getMap_speed_max() {
        return map_speed_max;
    }

    public void setMap_speed_max(double map_speed_max) {
        this.map_speed_max = map_speed_max;
    }

    public double getIncline_max() {
        return incline_max;
    }

    public void setIncline_max(double incline_max) {
        this.incline_max = incline_max;
    }

    public double getTorque() {
        return torque;
    }

    public void setTorque(double torque) {
        this.torque = torque;
    }

    public double getStep_count_1() {
        return step_count_1;
    }

    public void setStep_count_1(double step_count_1) {
        this.step_count_1 = step_count_1;
    }

    public double getStep_count_2() {
        return step_count_2;
    }

    public void setStep_count_2(double step_count_2) {
        this.step_count_2 = step_count_2;
    }

    public double getWheel_size() {
        return wheel_size;
    }

    public void setWheel_size(double wheel_size) {
        this.wheel_size = wheel_size;
    }
}
