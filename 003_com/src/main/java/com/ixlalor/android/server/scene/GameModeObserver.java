/*
 * Tracks whether game mode is active from OIMC start and stop callbacks and pushes each change to
 * the backlight manager; isGameModeOn reads the same flag, and isAnswerCallBySpeaker reads a
 * per-user setting.
 */
package com.ixlalor.android.server.scene;

import android.content.Context;
import android.os.Build;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import com.android.server.backlight.OpBacklightManager;
import com.ixlalor.core.oimc.IOIMCRemoteAction;

public class GameModeObserver extends IOIMCRemoteAction.Stub {
    private static final String TAG = "GameModeObserver";
    private static final boolean DBG = Build.IS_DEBUGGABLE;

    private static GameModeObserver sInstance = null;

    private boolean mModeOn = false;

    /**
     * Lazily creates the shared instance, so every caller reads the same mModeOn flag.
     */
    public static final GameModeObserver getInstance() {
        if (sInstance == null) {
            sInstance = new GameModeObserver();
        }
        return sInstance;
    }

    @Override
    public int onStart(String[] args) {
        if (DBG) Log.d(TAG, "game mode: start");
        mModeOn = true;
        OpBacklightManager.getInstance().updateGameStatus(mModeOn);
        return 0;
    }

    @Override
    public int onStop(String[] args) {
        if (DBG) Log.d(TAG, "game mode: stop");
        mModeOn = false;
        OpBacklightManager.getInstance().updateGameStatus(mModeOn);
        return 0;
    }

    @Override
    public int onConfig(String config) {
        return 0;
    }

    public boolean isGameModeOn() {
        return mModeOn;
    }

    private static final String GAME_MODE_ANSWER_NO_INCALLUI = "game_mode_answer_no_incallui";
    /**
     * True only when the setting holds 1 for the current user; a missing setting falls back to 0,
     * giving false, and any other value such as 2 also gives false.
     */
    public boolean isAnswerCallBySpeaker(Context mContext) {
        int result = Settings.System.getIntForUser(mContext.getContentResolver(),
                GAME_MODE_ANSWER_NO_INCALLUI, 0,UserHandle.USER_CURRENT);
        return (result == 1);
    }
}
