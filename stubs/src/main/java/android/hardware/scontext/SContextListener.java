package android.hardware.scontext;

/** Stand-in for the OEM sensor hub's listener (outside the project). */
public interface SContextListener {
    void onSContextChanged(SContextEvent event);
}
