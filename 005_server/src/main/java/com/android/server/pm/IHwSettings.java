/*
 * A single check on whether a uid is the last application uid.
 */
package com.android.server.pm;

import java.util.ArrayList;

public interface IHwSettings {
    boolean isLastApplicationUid(int firstAvailableUid, ArrayList<Object> userIds, int sum);
}
