/*
 * Declares twenty methods with no bodies, so behavior and any shared state belong to the
 * implementing class. Most evaluation calls take a previous and a new ActivityRecord as a pair,
 * and two init methods hand over a task with its supervisor and the network policy service.
 */
package com.android.server.wm;

import android.content.Context;
import com.android.server.am.ActivityManagerService;
import com.android.server.net.NetworkPolicyManagerService;

/**
 * The scene mode hooks (game, e-sport, read and gamut modes) as the activity task manager calls them
 * on resumes and user switches; OnePlusSceneManager implements it.
 */
public interface IOnePlusSceneManager {
    void initOemSceneModeActivityStack(Task stack, ActivityTaskSupervisor supervisor);
    void handleShowOrOccludedChanged(KeyguardController keyguardController, boolean showing, boolean occluded, ActivityTaskSupervisor stackSupervisor);
    boolean shouldIgnoreSceneEvaluation(ActivityTaskManagerService service, ActivityRecord record);
    void disableSceneButtonLockFeature(Context context, boolean toDisable);
    void startUserSwitching();
    void endUserSwitching(ActivityManagerService service);
    /**
     * Overloaded: this form is given the activity manager and the top activity record, while the
     * next is given only an int state.
     */
    void updateSceneScreenEffectFlag(ActivityManagerService am, ActivityRecord top);
    void updateSceneScreenEffectFlag(int currentState);
    /**
     * These four share the (prev, activityRecord) parameter pair, with the previous record first.
     */
    void stopEvaluateSceneModes(ActivityRecord prev, ActivityRecord activityRecord);
    void startEvaluateGameMode(ActivityRecord prev, ActivityRecord activityRecord);
    void startEvaluateReadingMode(ActivityRecord prev, ActivityRecord activityRecord);
    void startEvaluateSceneModes(ActivityRecord prev, ActivityRecord activityRecord);
    void handleEvaluateReadMode(int type);
    void handleEvaluateGameMode(boolean switchToTopForegroundGame, boolean forceToScreenEffectOff);
    void updateDisableSceneScreenEffectFlag(int disableSceneScreenEffectFlag);
    void putSceneMode(ActivityRecord r, ActivityRecord top);
    void initNetworkPolicy(NetworkPolicyManagerService networkPolicy);
    void sendReadModeNotification(ActivityRecord r);
    void packageChanged(String packageName, int userId);
    /**
     * The only method that takes raw x and y values and answers with a boolean.
     */
    boolean gameModeShowToolBox(int x, int y);
}
