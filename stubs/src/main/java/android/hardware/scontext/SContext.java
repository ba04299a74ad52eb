package android.hardware.scontext;

/**
 * Stand-in for the OEM sensor hub's context type descriptor (outside the project), as an
 * SContextEvent names it.
 */
public class SContext {
    public static final int TYPE_ENVIRONMENT_ADAPTIVE_DISPLAY = 44;

    private final int mType;

    public SContext(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }
}
