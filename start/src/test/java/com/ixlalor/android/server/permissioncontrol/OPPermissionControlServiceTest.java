package com.ixlalor.android.server.permissioncontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Process;
import android.os.ServiceManager;

import com.android.server.LocalServices;
import com.android.server.pm.permission.PermissionManagerServiceInternal;
import com.ixlalor.permissioncontrol.IOPPermissionControl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** Job 43: "oneplus_permission_control_service" resets the user's app permissions for a caller that may revoke them. */
@RunWith(RobolectricTestRunner.class)
public class OPPermissionControlServiceTest {
    @Test
    public void onlyACallerThatMayRevokePermissionsResetsThem() throws Exception {
        List<Integer> resetUsers = new ArrayList<>();
        LocalServices.removeServiceForTest(PermissionManagerServiceInternal.class);
        LocalServices.addService(PermissionManagerServiceInternal.class, (PermissionManagerServiceInternal)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {PermissionManagerServiceInternal.class},
                        (proxy, method, args) -> {
                            if ("resetRuntimePermissionsForUser".equals(method.getName())) {
                                resetUsers.add((Integer) args[0]);
                            }
                            return null;
                        }));
        new OPPermissionControlService().publish(RuntimeEnvironment.getApplication());
        IOPPermissionControl binder = IOPPermissionControl.Stub.asInterface(
                ServiceManager.getService("oneplus_permission_control_service"));
        ShadowBinder.setCallingUid(10123);
        try {
            binder.resetApplicationPermissions();
            fail();
        } catch (SecurityException expected) {
        }
        assertEquals(List.of(), resetUsers);
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        binder.resetApplicationPermissions();
        assertEquals(List.of(0), resetUsers);
    }
}
