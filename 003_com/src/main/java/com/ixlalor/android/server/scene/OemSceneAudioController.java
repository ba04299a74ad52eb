/*
 * Provides an OIMC remote action that, when started, kills app processes whose uids the audio
 * system reports as active. getAudioProcessesController lazily creates the inner action. Its
 * onStart reads the "get_uid" parameter from AudioManager, splits it on colons, and calls killUid
 * for each application uid. onStop and onConfig only log and return 0.
 */
package com.ixlalor.android.server.scene;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Slog;

import com.ixlalor.core.oimc.IOIMCRemoteAction;

public class OemSceneAudioController {

    public final static String TAG = "OemSceneAudioController";

    public final static boolean DEBUG = Build.IS_DEBUGGABLE;
    /**
     * Set by the first getInstance call; the constructor is also public, so other instances can be
     * created directly.
     */
    private static OemSceneAudioController sInstance;
    private Context mContext;
    private AudioManager mAudioManager;
    private AudioProcessesController mAudioProcessesController;

    public static OemSceneAudioController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OemSceneAudioController(context);
        }
        return sInstance;
    }

    public OemSceneAudioController(Context context) {
        this.mContext = context;
    }

    /**
     * Creates the inner action on first use and returns the same object after that.
     */
    public AudioProcessesController getAudioProcessesController() {
        if (mAudioProcessesController == null) {
            mAudioProcessesController = new AudioProcessesController();
        }
        return mAudioProcessesController;
    }


    public class AudioProcessesController extends IOIMCRemoteAction.Stub {

        @Override
        public int onStart(String[] args) {
            if (DEBUG) {
                Slog.d(TAG, "[scene] AudioProcessesController: start");
            }
            startAudioProcessesController();
            return 0;
        }

        @Override
        public int onStop(String[] args) {
            if (DEBUG) {
                Slog.d(TAG, "[scene] AudioProcessesController: stop");
            }
            return 0;
        }

        @Override
        public int onConfig(String config) {
            if (DEBUG) {
                Slog.d(TAG, "[scene] AudioProcessesController: config");
            }
            return 0;
        }
    }

    private void startAudioProcessesController() {
        killProcesses(getActiveAudioUids());
    }

    /**
     * A null array does nothing, and empty pieces are skipped: ":10123" splits into "" and
     * "10123". Uids below FIRST_APPLICATION_UID are left alone. A RemoteException ends the loop,
     * so later uids are not killed.
     */
    private void killProcesses(String[] waitForMute) {
        if (waitForMute == null) {
            return;
        }
        try {
            for (String audioUid : waitForMute) {
                if (audioUid.isEmpty()) {
                    continue;
                }

                int uid = Integer.parseInt(audioUid);
                if (uid >= Process.FIRST_APPLICATION_UID) {
                    // Splits a multi-user uid; for example, 1010123 gives userId 10 and appId
                    // 10123.
                    int userId = UserHandle.getUserId(uid);
                    int appId = UserHandle.getAppId(uid);

                    ActivityManager.getService().killUid(appId, userId, "killUidByZenMode");
                    Slog.d(TAG, " mute uid=" + uid + " by zen mode.");
                }
            }
        } catch (RemoteException e) {
            Slog.w(TAG, "Error calling killUid", e);
        }
    }

    private String[] getActiveAudioUids() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        // Without an AudioManager the empty string is parsed, which yields null and kills nothing.
        String audioUids = "";
        if (null != mAudioManager) {
            audioUids = mAudioManager.getParameters("get_uid");
        }
        return parseActiveAudioUidsStr(audioUids);
    }

    private String[] parseActiveAudioUidsStr(String str) {
        if (DEBUG) {
            Slog.d(TAG, "parseActiveAudioUidsStr():uids=" + str);
        }
        // A result must contain ':' to be split. A single uid such as "10123" returns null, while
        // "10123:10200" yields two entries.
        if (str != null && str.contains(":")) {
            return str.split(":");
        }
        return null;
    }

}
