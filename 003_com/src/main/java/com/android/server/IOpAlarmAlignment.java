package com.android.server;

import java.util.List;

/** The hook surface of OpAlarmAlignment, as its callers use it. */
public interface IOpAlarmAlignment {
    void setBlockAlarmUid(String pkgName, boolean isAdd, int setting);

    void setBlackAlarm(List<String> blackAlarm);
}
