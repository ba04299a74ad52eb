package android.app;

import android.view.InputEvent;

/**
 * Stand-in for Android 9's IInputForwarder (removed in Android 15): forwards input events to one
 * display. OemInputManager.createInputForwarder makes one on Android 15's input injection.
 */
public interface IInputForwarder {
    boolean forwardEvent(InputEvent event) throws android.os.RemoteException;
}
