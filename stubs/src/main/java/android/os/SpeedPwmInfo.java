/*
 * Stand-in for android.os.SpeedPwmInfo, a data class of the treadmill/bike board's framework (the OEM framework
 * and the board are not rebuilt). The board's PWM settings and version.
 */
package android.os;

public class SpeedPwmInfo {
    private int successFlag;
    private int start_pwm;
    private int pwm_step;
    private int pmw_protocol_version;
    private int pmw_soft_version_data12;
    private int pmw_soft_version_data13;
    private int pmw_soft_version_data14;

    public int getSuccessFlag() {
        return successFlag;
    }

    public void setSuccessFlag(int successFlag) {
        this.successFlag = successFlag;
    }

    public int getStart_pwm() {
        return start_pwm;
    }

    public void setStart_pwm(int start_pwm) {
        this.start_pwm = start_pwm;
    }

    public int getPwm_step() {
        return pwm_step;
    }

    public void setPwm_step(int pwm_step) {
        this.pwm_step = pwm_step;
    }

    public int getPmw_protocol_version() {
        return pmw_protocol_version;
    }

    public void setPmw_protocol_version(int pmw_protocol_version) {
        this.pmw_protocol_version = pmw_protocol_version;
    }

    public int getPmw_soft_version_data12() {
        return pmw_soft_version_data12;
    }

    public void setPmw_soft_version_data12(int pmw_soft_version_data12) {
        this.pmw_soft_version_data12 = pmw_soft_version_data12;
    }

    public int getPmw_soft_version_data13() {
        return pmw_soft_version_data13;
    }

    public void setPmw_soft_version_data13(int pmw_soft_version_data13) {
        this.pmw_soft_version_data13 = pmw_soft_version_data13;
    }

    public int getPmw_soft_version_data14() {
        return pmw_soft_version_data14;
    }

    public void setPmw_soft_version_data14(int pmw_soft_version_data14) {
        this.pmw_soft_version_data14 = pmw_soft_version_data14;
    }
}
