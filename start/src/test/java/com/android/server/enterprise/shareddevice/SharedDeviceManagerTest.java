/*
 * Installs the platform package and the shared-device agent with the same signature, registers the
 * agent's service for binding, and then boots the enterprise and core services. A sign-in request
 * to the shared-device policy, made as the agent's uid 10070, is forwarded to the bound agent
 * stub, and the stub's answer 7 comes back unchanged. The request runs on its own thread because
 * the policy blocks until the agent's connection arrives, and that connection is delivered only
 * when the main looper is idled.
 */
package com.android.server.enterprise.shareddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.ServiceManager;

import com.samsung.android.knox.shareddevice.IEnterpriseSharedDevicePolicy;
import com.samsung.android.knox.shareddevice.UserCredentials;
import com.sec.enterprise.knox.shareddevice.aidl.ISharedDeviceManagementService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.concurrent.FutureTask;

import start.Part001Core;
import start.Part001Enterprise;
import start.Start;

/** The shared-device agent client: the policy's sign-in calls are answered by the agent's service. */
@RunWith(RobolectricTestRunner.class)
public class SharedDeviceManagerTest {
    private static final String AGENT = "com.sec.enterprise.knox.shareddevice";
    /**
     * Credentials the agent stub last received; written on the calling thread and read after the
     * call completes.
     */
    private UserCredentials mReceived;

    @Test
    public void authenticationIsAnsweredByTheAgent() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        for (String pkg : new String[] {"android", AGENT}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.signatures = new Signature[] {new Signature("cafe")};
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        // The policy identifies the caller by its uid, so 10070 must resolve to the agent package.
        shadowOf(context.getPackageManager()).setNameForUid(10070, AGENT);
        ComponentName service = new ComponentName(AGENT, AGENT + ".SharedDeviceService");
        // Binding with the internal shared-device action and the agent's component connects to
        // this in-process stub.
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.samsung.android.knox.intent.action.SHARED_DEVICE_INTERNAL").setComponent(service), service,
                new ISharedDeviceManagementService.Stub() {
                    public void notifyUserSignedIn(UserCredentials credentials) {}
                    public boolean signOutUser(boolean notify) { return false; }
                    public int performUserAuthentication(UserCredentials credentials) { mReceived = credentials; return 7; }
                    public String getSDUserName() { return null; }
                });
        Start.boot(context, new Part001Enterprise(), new Part001Core());
        IEnterpriseSharedDevicePolicy policy = IEnterpriseSharedDevicePolicy.Stub.asInterface(ServiceManager.getService("enterprise_shared_device_policy"));

        UserCredentials alice = new UserCredentials("alice", "pw");
        ShadowBinder.setCallingUid(10070);
        // a binder thread waits for the agent, whose connection comes on the main looper
        FutureTask<Integer> call = new FutureTask<>(() -> policy.performUserAuthentication(alice));
        new Thread(call).start();
        // Up to 200 rounds of 50 ms, about ten seconds, for the connection to arrive and the call
        // to finish.
        for (int i = 0; i < 200 && !call.isDone(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(7, (int) call.get());
        // The agent must receive the very instance the test passed to the policy.
        assertSame(alice, mReceived);
    }
}
