/*
 * Declares one callback that takes a file and an exception describing a user data problem.
 */
package com.android.server.pm;

import java.io.File;

public interface IHwUserManagerService {
    void reportUserDataProblem(File file, Exception exception);
}
