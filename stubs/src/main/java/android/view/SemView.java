/*
 * Stand-in for the Android 9 system-UI visibility flags of View that Android 15 dropped (the bars'
 * transient, unhide, translucent and transparent states), with their Android 9 values.
 */
package android.view;

public final class SemView {
    public static final int STATUS_BAR_TRANSIENT = 0x04000000;
    public static final int NAVIGATION_BAR_TRANSIENT = 0x08000000;
    public static final int STATUS_BAR_UNHIDE = 0x10000000;
    public static final int NAVIGATION_BAR_UNHIDE = 0x20000000;
    public static final int STATUS_BAR_TRANSLUCENT = 0x40000000;
    public static final int NAVIGATION_BAR_TRANSLUCENT = 0x80000000;
    public static final int NAVIGATION_BAR_TRANSPARENT = 0x00008000;
    public static final int STATUS_BAR_TRANSPARENT = 0x00000008;

    private SemView() {
    }
}
