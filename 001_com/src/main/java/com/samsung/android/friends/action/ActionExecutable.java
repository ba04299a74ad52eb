/*
 * Contract for one action handler. By default, every action passes preExecute and runs on the
 * caller's thread.
 */
package com.samsung.android.friends.action;

import android.os.Bundle;

public interface ActionExecutable {
    Bundle execute(Bundle args, int flag, int action);

    default boolean executeOnSameThread(int action) {
        return true;
    }

    default boolean preExecute(Bundle bundle, int flag, int action) {
        return true;
    }
}
