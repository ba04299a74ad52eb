/*
 * Forwards block-alarm and black-alarm settings to whatever IOpAlarmAlignment is registered as
 * oneplus_alarm_alignment, and does nothing when none is.
 */
package com.android.server;

import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;

import java.util.List;

/** The background controls' entry to the registered alarm alignment. */
public final class OpAlarmAlignmentInjector {
    private OpAlarmAlignmentInjector() {
    }

    /**
     * Looked up on every call rather than cached, so a registration made after class load is still
     * found; the result may be null.
     */
    private static IOpAlarmAlignment get() {
        return (IOpAlarmAlignment)
                OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_alarm_alignment);
    }

    /**
     * The block flag is passed through as isAdd.
     */
    public static void setBlockAlarmUid(String packageName, boolean block, int setting) {
        IOpAlarmAlignment alignment = get();
        if (alignment != null) {
            alignment.setBlockAlarmUid(packageName, block, setting);
        }
    }

    public static void setBlackAlarm(List<String> blackAlarm) {
        IOpAlarmAlignment alignment = get();
        if (alignment != null) {
            alignment.setBlackAlarm(blackAlarm);
        }
    }
}
