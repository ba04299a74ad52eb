package com.android.server.policy;

import android.content.Context;
import android.os.Bundle;
import android.util.Slog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Tells the touch screen panel (TSP) how the screen is held and used, through its command node, so
 * that it can ignore grip touches at the edges: the orientation, whether the input method shows,
 * and the dead-zone hole a window asked for ("set_grip_data,<portrait>,<ime>,<hole>").
 */
final class TspStateManager {
    private static final String TAG = "TspStateManager";
    private Context mContext;
    private boolean mPortrait = true;
    private boolean mImeShown;
    private String mHole = "0";
    private String mLastCommand;

    void init(Context context) {
        mContext = context;
    }

    void setInitialDisplaySize(int initWidth, int initHeight, int width, int height) {
        send();
    }

    void setPortrait(boolean portrait) {
        mPortrait = portrait;
        send();
    }

    /** The rectangle ("left","top","right","bottom") in which edge touches count, or none. */
    void setDeadzoneHole(Bundle args) {
        mHole = args == null ? "0" : args.getInt("left") + "," + args.getInt("top") + ","
                + args.getInt("right") + "," + args.getInt("bottom");
        send();
    }

    void updateInputMethodPolicy(SemWindowState inputMethod) {
        mImeShown = inputMethod != null && inputMethod.isVisibleLw();
        send();
    }

    /** A newly focused window clears the hole that the previous one asked for. */
    void updateWindowPolicy(SemWindowState focused, Bundle args) {
        mHole = "0";
        send();
    }

    private void send() {
        String cmd = "set_grip_data," + (mPortrait ? 1 : 0) + "," + (mImeShown ? 1 : 0) + "," + mHole;
        if (cmd.equals(mLastCommand)) {
            return;
        }
        try (FileOutputStream fos = new FileOutputStream(System.getProperty("program.root", "") + "/sys/class/sec/tsp/cmd")) {
            fos.write(cmd.getBytes(StandardCharsets.UTF_8));
            mLastCommand = cmd;
        } catch (IOException e) {
            Slog.e(TAG, "cannot write " + cmd + ": " + e);
        }
    }
}
