/*
 * Looks up the scene mode hook on every call and forwards the state value; when the lookup yields
 * null the update is dropped.
 */
package com.android.server.wm;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

/** Static entry to the scene modes (IOnePlusSceneManager) registered as oneplus_scenemode. */
public final class OnePlusSceneManagerInjector {
    private OnePlusSceneManagerInjector() {
    }

    public static void updateSceneScreenEffectFlag(int currentState) {
        IOnePlusSceneManager s = (IOnePlusSceneManager) OneplusContextStub.queryInterface(EStubType.oneplus_scenemode);
        // A null result means no implementation is registered.
        if (s != null) {
            s.updateSceneScreenEffectFlag(currentState);
        }
    }
}
