package com.android.server.wm;

import com.android.server.OnePlusUtil;

import java.util.ArrayList;
import java.util.List;

/** What the window manager tells the power code about windows. */
public final class OpWmInjector {
    private OpWmInjector() {
    }

    /** The uids that show system alert (floating touch) windows, as the window manager reported them. */
    public static List<Integer> getSysAlertWindowUids() {
        return new ArrayList<>(OnePlusUtil.OnePlusTouchWinJudge.getInstance().getTouchWindow().keySet());
    }
}
