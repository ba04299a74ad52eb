/*
 * Stand-in for the OEM game-haptics engine (touch zones of a game that vibrate): the supported games
 * and the switch come from the properties "persist.sys.gamevibrate.games" (comma list) and
 * "persist.sys.gamevibrate.enable"; a game's zone layout is kept in "persist.sys.gamevibrate.zone.<pkg>".
 * The vibration engine itself is not rebuilt.
 */
package com.ixlalor.core.gamevibrate;

import android.os.SystemProperties;

public class GameVibrateManager {
    private String mGame;
    private String mZoneInfo;

    public String[] getSupportedGame() {
        String games = SystemProperties.get("persist.sys.gamevibrate.games", "");
        return games.isEmpty() ? null : games.split(",");
    }

    public boolean isOnlineConfigEnable() {
        return SystemProperties.getBoolean("persist.sys.gamevibrate.enable", false);
    }

    /** Starts the engine for game pkg. */
    public void init(String pkg) {
        mGame = pkg;
    }

    public boolean getGameStartFlag() {
        return mGame != null;
    }

    /** The zone layout saved for the running game ("" when none). */
    public String getZoneInfo() {
        return mGame == null ? "" : SystemProperties.get("persist.sys.gamevibrate.zone." + mGame, "");
    }

    public void setZoneInfo(String zoneInfo) {
        mZoneInfo = zoneInfo;
    }

    /** Saves the zone layout of the running game when save is set. */
    public void saveZoneInfo(boolean save, boolean stop) {
        if (save && mGame != null && mZoneInfo != null) {
            SystemProperties.set("persist.sys.gamevibrate.zone." + mGame, mZoneInfo);
        }
    }

    /** Stops the engine. */
    public void release() {
        mGame = null;
        mZoneInfo = null;
    }
}
