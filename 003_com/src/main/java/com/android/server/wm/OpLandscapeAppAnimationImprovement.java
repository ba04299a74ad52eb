package com.android.server.wm;

import android.content.Context;

/**
 * The screen rotation animation used when the front app switches between landscape and portrait
 * (or recents in landscape goes back to the launcher): the screenshot rotation of the default
 * animation, kept with the app transition that caused it.
 */
class OpLandscapeAppAnimationImprovement extends ScreenRotationAnimation {
    final Context mContext;
    final boolean mFixedToUserRotation;
    final boolean mHasSecureWindow;
    final WindowManagerService mService;
    final int mTransit;

    OpLandscapeAppAnimationImprovement(Context context, DisplayContent displayContent,
            boolean fixedToUserRotation, boolean hasSecureWindow, WindowManagerService service, int transit) {
        super(displayContent, displayContent.getRotation());
        mContext = context;
        mFixedToUserRotation = fixedToUserRotation;
        mHasSecureWindow = hasSecureWindow;
        mService = service;
        mTransit = transit;
    }
}
