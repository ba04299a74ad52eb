package android.hardware.scontext;

/**
 * Stand-in for the OEM sensor hub's event (outside the project): the context type and, for the
 * environment adaptive display, the averaged colour and lux.
 */
public class SContextEvent {
    public final SContext scontext;
    private final SContextEnvironmentAdaptiveDisplay mAdaptiveDisplay;

    public SContextEvent(SContext scontext, SContextEnvironmentAdaptiveDisplay adaptiveDisplay) {
        this.scontext = scontext;
        this.mAdaptiveDisplay = adaptiveDisplay;
    }

    public SContextEnvironmentAdaptiveDisplay getEnvironmentAdaptiveDisplayContext() {
        return mAdaptiveDisplay;
    }
}
