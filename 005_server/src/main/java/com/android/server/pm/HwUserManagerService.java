/*
 * Implements the user-data problem report hook, but the constructor and report method ignore every
 * argument and do nothing.
 */
package com.android.server.pm;

import java.io.File;

public class HwUserManagerService implements IHwUserManagerService {
    public HwUserManagerService(UserManagerService userManager) {
    }

    public void reportUserDataProblem(File dir, Exception problem) {
    }
}
