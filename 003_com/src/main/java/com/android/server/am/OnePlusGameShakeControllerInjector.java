/*
 * Static wrappers that look the controller up on every call and, when none is registered, answer
 * null for a shake config or a new empty list.
 */
package com.android.server.am;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import java.util.ArrayList;
import java.util.List;

/** Static entry to the game shake settings registered as oneplus_game_shake. */
public final class OnePlusGameShakeControllerInjector {
    private OnePlusGameShakeControllerInjector() {
    }

    private static OnePlusGameShakeController get() {
        return (OnePlusGameShakeController) OneplusContextStub.queryInterface(EStubType.oneplus_game_shake);
    }

    public static String getGameShakeConfig(String pkg) {
        OnePlusGameShakeController c = get();
        return c == null ? null : c.getGameShakeConfig(pkg);
    }

    public static List<String> getGameMultiTouchList() {
        OnePlusGameShakeController c = get();
        // Both branches give a fresh ArrayList that the caller owns.
        return c == null ? new ArrayList<>() : c.getGameMultiTouchList();
    }
}
