/*
 * Declares the calls the phone window policy makes into the power-key launch manager. These are
 * setup with context, handler and policy, settings refresh and observer registration, power key
 * down and up interception, cancelling a pending action, and emergency and wallet queries.
 * OpPowerKeyLaunchInjector forwards the setup and settings calls.
 */
package com.android.server.policy;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.MutableBoolean;
import android.view.KeyEvent;
import com.android.server.GestureLauncherService;

/** The hook surface of OpPowerKeyLaunchManager, as its host calls it. */
public interface IOpPowerKeyLaunchManager {
    void init(Context context, Handler handler, PhoneWindowManager pwm);

    void updateSettings(ContentResolver resolver);

    void registerObserver(ContentResolver resolver, ContentObserver observer);

    boolean interceptPowerKeyDown(KeyEvent event);

    void interceptPowerKeyUp();

    void interceptKeyBeforeQueueing(KeyEvent event, int policyFlags);

    void cancelPendingPowerKeyAction();

    void initGestureLauncherService(GestureLauncherService service);

    /**
     * Takes whether a launch already happened and whether the camera gesture is enabled, and
     * answers with a boolean.
     */
    boolean processEmergencyTap(KeyEvent event, boolean launched, boolean cameraEnabled);

    /**
     * outLaunched is an out parameter the implementation can set, in addition to the boolean it
     * returns.
     */
    boolean handleEmergency(MutableBoolean outLaunched);

    void screenTurnedOff();

    void onKeyguardDone();

    boolean isDoubleTapPowerWalletHasNoActiveCard();
}
