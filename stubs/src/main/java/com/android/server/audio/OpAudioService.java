/*
 * Stand-in for the OEM members of AudioService that the alert slider uses: the fixed-ringer state and
 * ring volume range it sets (there is one AudioService), and the volume of a stream on one output
 * device: index -100 mutes it there, 100 restores the index it had before.
 */
package com.android.server.audio;

import android.media.AudioSystem;
import java.util.HashMap;
import java.util.Map;

public final class OpAudioService {
    public static int sFixedRingerMode;
    public static int sMinRingVolumeIndex;
    public static int sMaxRingVolumeIndex;
    private static final Map<String, Integer> sMutedIndex = new HashMap<>();

    private OpAudioService() {
    }

    public static void setStreamVolumeForDevice(AudioService service, int streamType, int flags,
            int index, int device, String caller) {
        String key = streamType + ":" + device;
        if (index < 0) {
            sMutedIndex.putIfAbsent(key, AudioSystem.getStreamVolumeIndex(streamType, device));
            AudioSystem.setStreamVolumeIndexAS(streamType, 0, device);
        } else if (sMutedIndex.containsKey(key)) {
            AudioSystem.setStreamVolumeIndexAS(streamType, sMutedIndex.remove(key), device);
        }
    }
}
