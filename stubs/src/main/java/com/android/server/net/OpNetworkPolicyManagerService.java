/*
 * Stand-in for the OEM members of NetworkPolicyManagerService that the OEM foreground-restriction
 * policy calls: re-running the power restriction rules for all uids or one uid, and the uids' process
 * states. Android 15 keeps these private, so they are reached by reflection here, as the OEM's own
 * accessors exposed them.
 */
package com.android.server.net;

import android.net.NetworkPolicyManager;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class OpNetworkPolicyManagerService {
    private OpNetworkPolicyManagerService() {
    }

    public static void opUpdateRulesForRestrictPowerUL(NetworkPolicyManagerService service) {
        invoke(service, "updateRulesForRestrictPowerUL", new Class<?>[0]);
    }

    public static void opUpdateRestrictionRulesForUidUL(NetworkPolicyManagerService service, int uid) {
        invoke(service, "updateRestrictionRulesForUidUL", new Class<?>[] {int.class}, uid);
    }

    /** The process state of each uid that the service follows. */
    @SuppressWarnings("unchecked")
    public static SparseIntArray getUidProcStates(NetworkPolicyManagerService service) {
        SparseIntArray states = new SparseIntArray();
        try {
            Field field = NetworkPolicyManagerService.class.getDeclaredField("mUidState");
            field.setAccessible(true);
            SparseArray<NetworkPolicyManager.UidState> uidState =
                    (SparseArray<NetworkPolicyManager.UidState>) field.get(service);
            for (int i = 0; i < uidState.size(); i++) {
                states.put(uidState.keyAt(i), uidState.valueAt(i).procState);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return states;
    }

    private static void invoke(NetworkPolicyManagerService service, String name, Class<?>[] types, Object... args) {
        try {
            Method method = NetworkPolicyManagerService.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(service, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
