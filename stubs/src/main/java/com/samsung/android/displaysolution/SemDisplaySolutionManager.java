package com.samsung.android.displaysolution;

import android.os.SystemProperties;

/**
 * Stand-in for the OEM display solution manager (context.getSystemService("DisplaySolution"),
 * outside the project): whether its mDNIe scenario control service, which then owns the content
 * scenario, is on (property sys.displaysolution.scenario_control, "1" on).
 */
public class SemDisplaySolutionManager {
    public boolean isMdnieScenarioControlServiceEnabled() {
        return "1".equals(SystemProperties.get("sys.displaysolution.scenario_control", "0"));
    }
}
