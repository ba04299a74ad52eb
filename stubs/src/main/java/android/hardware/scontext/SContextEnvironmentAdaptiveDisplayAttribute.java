package android.hardware.scontext;

/** Stand-in for the sensor hub's environment adaptive display settings: RGB change threshold and duration. */
public class SContextEnvironmentAdaptiveDisplayAttribute {
    private final float mColorThreshold;
    private final int mDuration;

    public SContextEnvironmentAdaptiveDisplayAttribute(float colorThreshold, int duration) {
        this.mColorThreshold = colorThreshold;
        this.mDuration = duration;
    }

    public float getColorThreshold() {
        return mColorThreshold;
    }

    public int getDuration() {
        return mDuration;
    }
}
