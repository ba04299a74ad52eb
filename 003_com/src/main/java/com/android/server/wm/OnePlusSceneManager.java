/*
 * Forwards scene-mode events from the window and activity managers to a scene-mode activity stack
 * and to static helpers. initOemSceneModeActivityStack fetches the stack from OemSceneModeAmHelper
 * and initializes it with the task and supervisor. Every method that goes through the stack
 * returns early, or returns false, while the stack is still null, so calls made before that init
 * are dropped. Keyguard, scene-evaluation, button-lock and user-switching calls go straight to
 * static helper methods and work without init. The network policy is handed to a controller
 * singleton.
 */
package com.android.server.wm;

import android.content.Context;

import com.android.server.am.ActivityManagerService;
import com.android.server.net.NetworkPolicyManagerService;
import com.android.server.scene.OnePlusEsportApisController;

public class OnePlusSceneManager implements IOnePlusSceneManager {

    /**
     * Null until initOemSceneModeActivityStack runs; the stack-backed methods below read it
     * without locking and treat null as not ready.
     */
    public OemSceneModeAmHelper.OemSceneModeActivityStack mSceneModeActivityStack;

    @Override
    public void initOemSceneModeActivityStack(Task stack, ActivityTaskSupervisor supervisor) {
        // Each call fetches the stack again and re-inits it, so a second init replaces the stored
        // stack with whatever the helper returns at that time.
        mSceneModeActivityStack = OemSceneModeAmHelper.getSceneModeActivityStack();
        mSceneModeActivityStack.init(stack, supervisor);
    }

    @Override
    public void handleShowOrOccludedChanged(KeyguardController keyguardController, boolean showing, boolean occluded, ActivityTaskSupervisor stackSupervisor) {
        OemSceneModeAmHelper.handleShowOrOccludedChanged(keyguardController, showing, occluded, stackSupervisor);
    }

    @Override
    public boolean shouldIgnoreSceneEvaluation(ActivityTaskManagerService service, ActivityRecord record) {
        // Answers straight from the static helper, so this works even before the stack exists.
        return OemSceneModeAmHelper.shouldIgnoreSceneEvaluation(service, record);
    }

    @Override
    public void disableSceneButtonLockFeature(Context context, boolean toDisable) {
        OemSceneModeAmHelper.disableSceneButtonLockFeature(context, toDisable);
    }

    @Override
    public void startUserSwitching() {
        OemSceneModeAmHelper.startUserSwitching();
    }

    @Override
    public void endUserSwitching(ActivityManagerService service) {
        OemSceneModeAmHelper.endUserSwitching(service);
    }

    @Override
    public void updateSceneScreenEffectFlag(ActivityManagerService am, ActivityRecord top) {
        // Dropping the call rather than failing keeps events that arrive before init from
        // throwing.
        if (mSceneModeActivityStack == null) {
            return;
        }

        mSceneModeActivityStack.updateSceneScreenEffectFlag(am, top);
    }

    @Override
    public void updateSceneScreenEffectFlag(int currentState) {
        if (mSceneModeActivityStack == null) {
            return;
        }

        mSceneModeActivityStack.updateSceneScreenEffectFlag(currentState);
    }

    @Override
    public void stopEvaluateSceneModes(ActivityRecord prev, ActivityRecord activityRecord) {
        if (mSceneModeActivityStack == null) {
            return;
        }

        mSceneModeActivityStack.stopEvaluateSceneModes(prev, activityRecord);
    }

    @Override
    public void startEvaluateGameMode(ActivityRecord prev, ActivityRecord activityRecord) {
        if (mSceneModeActivityStack == null) {
            return;
        }

        mSceneModeActivityStack.startEvaluateGameMode(prev, activityRecord);
    }

    @Override
    public void startEvaluateReadingMode(ActivityRecord prev, ActivityRecord activityRecord) {
        if (mSceneModeActivityStack == null) {
            return;
        }

        mSceneModeActivityStack.startEvaluateReadingMode(prev, activityRecord);
    }

    @Override
    public void startEvaluateSceneModes(ActivityRecord prev, ActivityRecord activityRecord) {
        if (mSceneModeActivityStack == null) {
            return;
        }

        mSceneModeActivityStack.startEvaluateSceneModes(prev, activityRecord);
    }

    @Override
    public void handleEvaluateReadMode(int type) {
        if (mSceneModeActivityStack == null) {
            return;
        }

        mSceneModeActivityStack.handleEvaluateReadMode(type);
    }

    @Override
    public void handleEvaluateGameMode(boolean switchToTopForegroundGame, boolean forceToScreenEffectOff) {
        if (mSceneModeActivityStack == null) {
            return;
        }

        mSceneModeActivityStack.handleEvaluateGameMode(switchToTopForegroundGame, forceToScreenEffectOff);
    }

    @Override
    public void updateDisableSceneScreenEffectFlag(int disableSceneScreenEffectFlag) {
        if (mSceneModeActivityStack == null) {
            return;
        }

        mSceneModeActivityStack.updateDisableSceneScreenEffectFlag(disableSceneScreenEffectFlag);
    }

    @Override
    public void putSceneMode(ActivityRecord r, ActivityRecord top) {
        if (mSceneModeActivityStack == null) {
            return;
        }

        mSceneModeActivityStack.putSceneMode(r, top);
    }

    @Override
    public void initNetworkPolicy(NetworkPolicyManagerService networkPolicy) {
        // Does not depend on the scene-mode stack, so it needs no init guard.
        OnePlusEsportApisController.getInstance().initNetworkPolicy(networkPolicy);
    }

    @Override
    public void sendReadModeNotification(ActivityRecord r) {
        if (mSceneModeActivityStack == null) {
            return;
        }

        mSceneModeActivityStack.sendReadModeNotification(r);
    }

    @Override
    public void packageChanged(final String packageName, final int userId) {
        if (mSceneModeActivityStack == null) {
            return;
        }

        mSceneModeActivityStack.packageChanged(packageName, userId);
    }

    @Override
    public boolean gameModeShowToolBox(int x, int y) {
        // Before init no toolbox can be shown, so the answer is false for any coordinates.
        if (mSceneModeActivityStack == null) {
            return false;
        }

        return mSceneModeActivityStack.gameModeShowToolBox(x, y);
    }
}
