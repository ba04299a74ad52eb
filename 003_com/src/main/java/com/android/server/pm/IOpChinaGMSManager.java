package com.android.server.pm;

import android.os.UserHandle;

/** The hook surface of OpChinaGMSManager, as its host (OpPackageManagerHelper) calls it. */
public interface IOpChinaGMSManager {
    void initInstance(PmsChinaGmsInner pmsInner);

    void setGMSState(boolean state);

    boolean getGMSState();

    void setGMSEnabledSetting(UserHandle user, int state);
}
