/*
 * Stand-in for android.os.ValuesFromPro, a data class of the treadmill/bike board's framework (the OEM framework
 * and the board are not rebuilt). One reading of the board: speed, slope, heart rate, cadence, drag, watts, key and NFC id.
 */
package android.os;

public class ValuesFromPro {
    private static final ValuesFromPro sInstance = new ValuesFromPro();

    public static ValuesFromPro getInstance() {
        return sInstance;
    }

    private int successFlag;
    private int currentSlope;
    private int currentHeartRate;
    private int keyVal;
    private float currentSpeed;
    private float currRpm;
    private float currDrag;
    private float mark2;
    private byte[] nfcID;

    public int getSuccessFlag() {
        return successFlag;
    }

    public void setSuccessFlag(int successFlag) {
        this.successFlag = successFlag;
    }

    public int getCurrentSlope() {
        return currentSlope;
    }

    public void setCurrentSlope(int currentSlope) {
        this.currentSlope = currentSlope;
    }

    public int getCurrentHeartRate() {
        return currentHeartRate;
    }

    public void setCurrentHeartRate(int currentHeartRate) {
        this.currentHeartRate = currentHeartRate;
    }

    public int getKeyVal() {
        return keyVal;
    }

    public void setKeyVal(int keyVal) {
        this.keyVal = keyVal;
    }

    public float getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(float currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    public float getCurrRpm() {
        return currRpm;
    }

    public void setCurrRpm(float currRpm) {
        this.currRpm = currRpm;
    }

    public float getCurrDrag() {
        return currDrag;
    }

    public void setCurrDrag(float currDrag) {
        this.currDrag = currDrag;
    }

    public float getMark2() {
        return mark2;
    }

    public void setMark2(float mark2) {
        this.mark2 = mark2;
    }

    public byte[] getNfcID() {
        return nfcID;
    }

    public void setNfcID(byte[] nfcID) {
        this.nfcID = nfcID;
    }
}
