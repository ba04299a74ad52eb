package com.android.server.wm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The project's shell-command hook. A plain JVM test: under Robolectric the host's own
 * com.android.server.wm.WindowManagerShellCommand (same full name) is the one loaded, so the host's
 * `cmd window` is not replaced there.
 */
public class WindowManagerShellCommandTest {
    @Test
    public void handlesNoCommand() {
        assertEquals(-1, new WindowManagerShellCommand(null).onCommand("size"));
    }
}
