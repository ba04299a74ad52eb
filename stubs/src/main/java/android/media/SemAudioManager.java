/*
 * Stand-in for the OEM members of AudioManager: whether FM radio plays (held; the FM chip is not
 * here), whether a voice call is on (from the audio mode) and the stream that volume keys act on now.
 */
package android.media;

public final class SemAudioManager {
    private static volatile boolean sFmRadioActive;

    private SemAudioManager() {
    }

    public static boolean semIsFmRadioActive(AudioManager am) {
        return sFmRadioActive;
    }

    public static void setFmRadioActive(boolean active) {
        sFmRadioActive = active;
    }

    public static boolean semIsVoiceCallActive(AudioManager am) {
        int mode = am.getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }

    /** The voice call stream during a call, music while it plays, else the ring stream. */
    public static int semGetActiveStreamType() {
        if (AudioSystem.isStreamActive(AudioSystem.STREAM_VOICE_CALL, 0)) {
            return AudioSystem.STREAM_VOICE_CALL;
        }
        if (AudioSystem.isStreamActive(AudioSystem.STREAM_MUSIC, 0)) {
            return AudioSystem.STREAM_MUSIC;
        }
        return AudioSystem.STREAM_RING;
    }
}
