package com.samsung.android.friends.cmdsvc;

import android.os.Bundle;

import java.util.List;

/** What the friends service sends to the command executor app; close ends the binding. */
public interface CmdSvcOperation extends AutoCloseable {
    boolean command(List<String> paramList);

    boolean mappedAccessory(byte[] data, byte[] extraData, boolean isAttached);

    boolean sysEvent(Bundle bundle);

    @Override
    void close();
}
