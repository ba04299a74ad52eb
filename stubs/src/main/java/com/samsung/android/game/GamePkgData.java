package com.samsung.android.game;

/**
 * Stand-in for the OEM game package record (what the game optimizing service knows of an
 * installed game): the aspect ratio the game is shown with and whether it needs a black surface
 * behind it.
 */
public class GamePkgData {
    private final String mPackageName;
    private final float mAspectRatio;
    private final boolean mBlackSurfaceNeeded;

    public GamePkgData(String packageName, float aspectRatio, boolean blackSurfaceNeeded) {
        mPackageName = packageName;
        mAspectRatio = aspectRatio;
        mBlackSurfaceNeeded = blackSurfaceNeeded;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    public boolean isBlackSurfaceNeeded() {
        return mBlackSurfaceNeeded;
    }
}
