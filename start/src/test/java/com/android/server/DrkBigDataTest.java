package com.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Process;
import android.os.ServiceManager;

import com.samsung.android.service.DeviceRootKeyService.IDeviceRootKeyService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowBuild;

import start.Part001Core;
import start.Start;

/**
 * Device root key survey log (job 19): on a user build with the survey feature, issuing a service
 * key sends a "CERT" record to the context provider (system_server holds its write permission).
 */
@RunWith(RobolectricTestRunner.class)
public class DrkBigDataTest {
    private static final String ACTION = "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";

    private static List<Intent> surveys(Application app) {
        List<Intent> out = new ArrayList<>();
        for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) { // the boot's threads may send meanwhile
            if (ACTION.equals(i.getAction())) {
                out.add(i);
            }
        }
        return out;
    }

    @Test
    public void serviceKeyIsLoggedToTheSurveyProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.setProperty("program.root", app.getFilesDir() + "/root");
        // the device's feature file, below program.root
        File features = new File(app.getFilesDir() + "/root" + "/system/etc/floating_feature.xml");
        features.getParentFile().mkdirs();
        Files.write(features.toPath(), "<SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE>TRUE</SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE>".getBytes());
        ShadowBuild.setType("user");
        Part001Core part = new Part001Core();
        Start.boot(app, part);
        IDeviceRootKeyService drk = IDeviceRootKeyService.Stub.asInterface(ServiceManager.getService("DeviceRootKeyService"));
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo("system", Process.myPid(), null);
        proc.uid = 1000;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(proc));
        ShadowBinder.setCallingPid(Process.myPid());
        ShadowBinder.setCallingUid(1000);

        TestCerts key = new TestCerts("RSA", "CN=DEVICE-UID-77");
        String hex = TestCerts.hex(key.keyBlob());
        int block = 1;
        for (int i = 0; i < hex.length(); i += 200, block++) {
            part.atCommands.get("DEVROOTK").processCmd("2,6" + String.format(",01%03d_", block) + hex.substring(i, Math.min(hex.length(), i + 200)));
        }
        assertEquals("2,OK", part.atCommands.get("DEVROOTK").processCmd("2,6,01FFF_"));

        // system_server holds the provider's write permission
        assertNotNull(drk.createServiceKeySession("wallet", 1, null));
        drk.releaseServiceKeySession();
        List<Intent> sent = surveys(app);
        assertEquals(1, sent.size());
        assertEquals("com.samsung.android.providers.context", sent.get(0).getPackage());
        ContentValues data = sent.get(0).getParcelableExtra("data");
        assertEquals("com.android.server.devicerootkeyservice", data.getAsString("app_id"));
        assertEquals("CERT", data.getAsString("feature"));
        // "wallet:1:DEVICE-UID-77:PHN-D:<date>:1" without the last two fields, PHN-D joined to the uid
        assertEquals("wallet:1:DEVICE-UID-77PHN-D", data.getAsString("extra"));
    }
}
