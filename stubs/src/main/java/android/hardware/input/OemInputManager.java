package android.hardware.input;

import android.app.IInputForwarder;

/**
 * Stand-in for Android 9's InputManager.createInputForwarder(displayId) (removed in Android 15):
 * the forwarder moves each event to the display and injects it through Android 15's input
 * injection, without waiting.
 */
public final class OemInputManager {
    private OemInputManager() {
    }

    public static IInputForwarder createInputForwarder(int displayId) {
        return event -> {
            event.setDisplayId(displayId);
            return InputManagerGlobal.getInstance().injectInputEvent(event, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
        };
    }
}
