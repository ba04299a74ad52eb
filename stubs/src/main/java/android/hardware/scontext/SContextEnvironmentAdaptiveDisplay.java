package android.hardware.scontext;

/** Stand-in for the sensor hub's environment adaptive display reading: averaged RGB and lux. */
public class SContextEnvironmentAdaptiveDisplay {
    private final float mRed;
    private final float mGreen;
    private final float mBlue;
    private final long mLux;

    public SContextEnvironmentAdaptiveDisplay(float red, float green, float blue, long lux) {
        this.mRed = red;
        this.mGreen = green;
        this.mBlue = blue;
        this.mLux = lux;
    }

    public float getRed() {
        return mRed;
    }

    public float getGreen() {
        return mGreen;
    }

    public float getBlue() {
        return mBlue;
    }

    public long getLux() {
        return mLux;
    }
}
