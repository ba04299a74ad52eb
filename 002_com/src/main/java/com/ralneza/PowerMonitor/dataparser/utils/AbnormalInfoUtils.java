/*
 * Keeps the abnormal-info entries whose audio-focus flag equals the requested value, in their
 * original order, in a new list.
 */
package com.ralneza.PowerMonitor.dataparser.utils;

import com.ralneza.PowerMonitor.dataparser.LogProfile;

import java.util.ArrayList;
import java.util.List;

public class AbnormalInfoUtils {

    public static List<LogProfile.AbnormalInfo> filterAudioFocus(List<LogProfile.AbnormalInfo> abnormalInfoList, boolean hasAudioFocus) {
        List<LogProfile.AbnormalInfo> mDeepSleepBlockModeAbnormalInfos = new ArrayList<>();
        // Any exception in the loop, such as from a null list or a null entry, is printed and the
        // entries gathered so far are returned instead of being thrown.
        try{
            for(LogProfile.AbnormalInfo abnormalInfo : abnormalInfoList) {
                if(abnormalInfo.getAudioFocus() == hasAudioFocus) {
                    mDeepSleepBlockModeAbnormalInfos.add(abnormalInfo);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return mDeepSleepBlockModeAbnormalInfos;
    }
}
