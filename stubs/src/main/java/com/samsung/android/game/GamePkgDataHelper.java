package com.samsung.android.game;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the OEM game package table of the system server: the game optimizing service
 * reports installed games (put/remove), the window manager asks by package name.
 */
public class GamePkgDataHelper {
    private static final GamePkgDataHelper sInstance = new GamePkgDataHelper();
    private final Map<String, GamePkgData> mGames = new ConcurrentHashMap<>();

    public static GamePkgDataHelper getInstance() {
        return sInstance;
    }

    /** The game's record, or null when the package is no known game. */
    public GamePkgData getGamePkgData(String packageName) {
        return packageName == null ? null : mGames.get(packageName);
    }

    public void putGamePkgData(GamePkgData data) {
        mGames.put(data.getPackageName(), data);
    }

    public void removeGamePkgData(String packageName) {
        mGames.remove(packageName);
    }
}
