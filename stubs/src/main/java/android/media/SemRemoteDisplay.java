/*
 * Stand-in for the OEM's UIBC natives on android.media.RemoteDisplay (nativeStartUIBC/nativeStopUIBC):
 * the Wi-Fi Display sink's user-input back channel. The network side is a device not rebuilt here;
 * this holds the dispatcher that the native side hands the sink's input events to (its addTouchEvent,
 * addKeyEvent, addScrollEvent, addRotateEvent and sendRCAEvent) while the channel is open.
 */
package android.media;

public final class SemRemoteDisplay {
    private static volatile Object sDispatcher;

    private SemRemoteDisplay() {
    }

    public static void nativeStartUIBC(Object dispatcher) {
        sDispatcher = dispatcher;
    }

    public static void nativeStopUIBC() {
        sDispatcher = null;
    }

    /** The dispatcher that receives the sink's events, null while the channel is closed. */
    public static Object getUIBCDispatcher() {
        return sDispatcher;
    }
}
