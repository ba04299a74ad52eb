package com.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.IDLPManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserManager;

import com.android.server.enterprise.storage.EdmDLPStorageHelper;
import com.samsung.android.knox.ContextInfo;

import com.samsung.android.knox.dlp.DlpNative;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import start.Part001Core;
import start.Part001Enterprise;
import start.Start;

/** DLP: the platform-signed system caller locks, unlocks and configures a container's DLP files. */
@RunWith(RobolectricTestRunner.class)
public class DLPManagerServiceTest {
    private Application mContext;
    private IDLPManager mDlp;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        System.setProperty("program.root", mContext.getFilesDir() + "/root");
    }

    private void boot() throws Exception {
        Start.boot(mContext, new Part001Core());
        mDlp = IDLPManager.Stub.asInterface(ServiceManager.getService("dlp"));
        Signature platform = new Signature(new TestCerts("EC", "CN=platform").cert.getEncoded());
        install("android", 1000, platform);
        install("com.android.systemui", 1000, platform);
        install("com.example.app", 10200, new Signature(new TestCerts("EC", "CN=app").cert.getEncoded()));
    }

    private void install(String name, int uid, Signature signature) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = name;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = name;
        pi.applicationInfo.uid = uid;
        pi.signatures = new Signature[] {signature};
        shadowOf(mContext.getPackageManager()).installPackage(pi);
    }

    private void callFrom(String packageName, int pid, int uid) {
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(packageName, pid,
                new String[] {packageName});
        proc.uid = uid;
        shadowOf(mContext.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(proc));
        ShadowBinder.setCallingPid(pid);
        ShadowBinder.setCallingUid(uid);
    }

    /**
     * The program's own calls, as system_server's: on a file-encrypted device its start marks file-based encryption,
     * and the boot locks each container whose DLP configuration says Lock.
     */
    @Test
    public void bootLocksTheContainersWhoseConfigurationSaysLock() throws Exception {
        SystemProperties.set("ro.crypto.type", "file");
        shadowOf(mContext.getSystemService(UserManager.class)).addUser(150, "knox", 0);
        Bundle lock = new Bundle();
        lock.putBoolean("Lock", true);
        EdmDLPStorageHelper.getInstance(mContext).setDLPConfig(new ContextInfo(10001, 150), lock);
        Start.boot(mContext, new Part001Enterprise(), new Part001Core());
        assertTrue(new File(System.getProperty("program.root"), "data/system/dlp/fbe").exists());
        for (int i = 0; i < 500 && !"true".equals(DlpNative.state(150).getProperty("lock")); i++) {
            Thread.sleep(20);
        }
        assertEquals("true", DlpNative.state(150).getProperty("lock"));
    }

    @Test
    public void systemCallerLocksAndConfiguresAContainer() throws Exception {
        boot();
        callFrom("com.android.systemui", 2100, 1000);
        assertTrue(mDlp.lockDLP(150));
        assertEquals("true", DlpNative.state(150).getProperty("lock"));
        assertTrue(mDlp.setDLPExpiry(150, 3600));
        assertTrue(mDlp.setDLPExtensions(150, "pdf,docx"));
        assertEquals("pdf,docx", DlpNative.state(150).getProperty("extensions"));
        assertTrue(mDlp.unlockDLP(150));
        assertEquals("false", DlpNative.state(150).getProperty("lock"));
        // rules: the native layer refuses bad values, and only a platform-signed uid 1000 may call
        assertFalse(mDlp.setDLPExtensions(150, ""));
        assertFalse(mDlp.lockDLP(-1));
        callFrom("com.example.app", 2200, 10200);
        assertFalse(mDlp.lockDLP(150));
        callFrom("com.example.app", 2200, 1000);
        assertFalse(mDlp.lockDLP(150));
        SystemProperties.set("ro.crypto.type", "file");
        assertTrue(mDlp.isFbeEnabled());
        SystemProperties.set("ro.crypto.type", "block");
        assertFalse(mDlp.isFbeEnabled());
    }
}
