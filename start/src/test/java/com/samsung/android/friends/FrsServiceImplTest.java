package com.samsung.android.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.ServiceManager;

import com.android.server.SystemService;
import com.android.server.SystemServiceManager;
import com.samsung.android.friends.action.ActionBase;
import com.samsung.android.friends.common.BundleFrs;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import start.Part001Enterprise;
import start.Part001Vendor;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class FrsServiceImplTest {
    private static final int AGENT_UID = 10050;
    private static final int OTHER_UID = 10051;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        install("android", 1000);
        install("com.samsung.android.mateagent", AGENT_UID);
        install("com.example.other", OTHER_UID);
        File root = Files.createTempDirectory("frs").toFile();
        System.setProperty("program.root", root.getPath());
        new File(root, "data/system/friends").mkdirs();
    }

    private void install(String pkg, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        // the platform key signs "android" and the agent, not the other package
        info.signatures = new Signature[] {new Signature(pkg.equals("com.example.other") ? "abcd" : "1234")};
        shadowOf(mContext.getPackageManager()).installPackage(info);
        shadowOf(mContext.getPackageManager()).setPackagesForUid(uid, pkg);
    }

    private IFrsService boot() {
        Start.boot(mContext, new Part001Enterprise(), new Part001Vendor());
        return IFrsService.Stub.asInterface(ServiceManager.getService(FrsServiceImpl.SERVICE_NAME));
    }

    @Test
    public void privilegedAgentRunsActionsAfterBoot() throws Exception {
        IFrsService service = boot();
        ShadowBinder.setCallingUid(AGENT_UID);
        Bundle version = service.execute(ActionBase.ACTION_GET_VERSION, new Bundle());
        assertEquals(4, version.getInt("paramInt0"));

        String path = System.getProperty("program.root") + "/data/system/friends/state.txt";
        Bundle write = BundleFrs.Builder.create().put("paramStr0", path).put("paramStr1", "hello").build();
        assertTrue(BundleFrs.getResultBoolean(service.execute(ActionBase.ACTION_WRITE_STRING_TO_FILE, write)));
        Bundle read = service.execute(ActionBase.ACTION_READ_STRING_FROM_FILE, BundleFrs.Builder.create().put("paramStr0", path).build());
        assertEquals("hello", read.getString("paramStr0"));
    }

    @Test
    public void accessRulesFollowTheActionBits() throws Exception {
        IFrsService service = boot();
        ShadowBinder.setCallingUid(OTHER_UID);
        try {
            service.execute(ActionBase.ACTION_GET_VERSION, new Bundle());
            fail("an unprivileged package ran a privileged action");
        } catch (SecurityException expected) {
        }
        // system-uid-only action from the agent
        ShadowBinder.setCallingUid(AGENT_UID);
        try {
            service.execute(ActionBase.ACTION_DELIVER_SYS_EVENT, new Bundle());
            fail("a package ran a system-uid action");
        } catch (SecurityException expected) {
        }
        // the platform package registry keeps at most ten; re-adding a kept one still succeeds
        for (int i = 0; i < 10; i++) {
            assertTrue(BundleFrs.getResultBoolean(service.execute(ActionBase.ACTION_ADD_PLATFORM_PKG,
                    BundleFrs.Builder.create().put("paramStr0", "p" + i).build())));
        }
        assertFalse(BundleFrs.getResultBoolean(service.execute(ActionBase.ACTION_ADD_PLATFORM_PKG,
                BundleFrs.Builder.create().put("paramStr0", "p10").build())));
        assertTrue(BundleFrs.getResultBoolean(service.execute(ActionBase.ACTION_ADD_PLATFORM_PKG,
                BundleFrs.Builder.create().put("paramStr0", "p3").build())));
        List<String> pkgs = service.execute(ActionBase.ACTION_GET_PLATFORM_PKGS, new Bundle()).getStringArrayList("paramList0");
        assertEquals(10, pkgs.size());
    }

    @Test
    public void deleteFilesOnlyBelowTheFriendsDir() throws Exception {
        IFrsService service = boot();
        ShadowBinder.setCallingUid(AGENT_UID);
        String root = System.getProperty("program.root");
        File inside = new File(root, "data/system/friends/a.txt");
        File outside = new File(root, "data/system/b.txt");
        Files.writeString(inside.toPath(), "x");
        Files.writeString(outside.toPath(), "y");
        Bundle args = BundleFrs.Builder.create().put("paramStrA0", new String[] {inside.getPath(), outside.getPath()}).build();
        assertFalse(BundleFrs.getResultBoolean(service.execute(ActionBase.ACTION_DELETE_FILES, args)));
        assertFalse(inside.exists());
        assertTrue(outside.exists());
    }

    @Test
    public void deleteSubDirsRemovesALinkButNotWhatItNames() throws Exception {
        IFrsService service = boot();
        ShadowBinder.setCallingUid(AGENT_UID);
        String root = System.getProperty("program.root");
        File outside = new File(root, "data/system/other");
        outside.mkdirs();
        Files.writeString(new File(outside, "c.txt").toPath(), "z");
        File link = new File(root, "data/system/friends/link");
        Files.createSymbolicLink(link.toPath(), outside.toPath());
        Bundle args = BundleFrs.Builder.create().put("paramStr0", root + "/data/system/friends").put("paramStr1", "keep").build();
        assertTrue(BundleFrs.getResultBoolean(service.execute(ActionBase.ACTION_DELETE_SUB_DIRS, args)));
        assertFalse(Files.exists(link.toPath(), LinkOption.NOFOLLOW_LINKS));
        assertTrue(new File(outside, "c.txt").exists());
    }

    @Test
    public void madeDirsAndWrittenFilesAreNotWorldWritable() throws Exception {
        IFrsService service = boot();
        ShadowBinder.setCallingUid(AGENT_UID);
        String dir = System.getProperty("program.root") + "/data/system/friends/sub";
        assertTrue(BundleFrs.getResultBoolean(service.execute(ActionBase.ACTION_MAKE_DIR,
                BundleFrs.Builder.create().put("paramStr0", dir).build())));
        Bundle write = BundleFrs.Builder.create().put("paramStr0", dir + "/state.txt").put("paramStr1", "hello").build();
        assertTrue(BundleFrs.getResultBoolean(service.execute(ActionBase.ACTION_WRITE_STRING_TO_FILE, write)));
        Set<PosixFilePermission> dirPerms = Files.getPosixFilePermissions(new File(dir).toPath());
        Set<PosixFilePermission> filePerms = Files.getPosixFilePermissions(new File(dir, "state.txt").toPath());
        assertTrue(dirPerms.toString(), dirPerms.contains(PosixFilePermission.OTHERS_READ)
                && dirPerms.contains(PosixFilePermission.OTHERS_EXECUTE) && !dirPerms.contains(PosixFilePermission.OTHERS_WRITE));
        assertTrue(filePerms.toString(), filePerms.contains(PosixFilePermission.OTHERS_READ)
                && !filePerms.contains(PosixFilePermission.OTHERS_EXECUTE) && !filePerms.contains(PosixFilePermission.OTHERS_WRITE));
    }

    /** The service's own system events (the boot's completion) pass its system-uid-only rule, as system_server's. */
    @Test
    public void ownSystemEventsAreAccepted() throws Exception {
        boot();
        StringWriter dump = new StringWriter();
        ((FrsServiceImpl) ServiceManager.getService(FrsServiceImpl.SERVICE_NAME)).dump(null, new PrintWriter(dump), new String[0]);
        assertTrue(dump.toString(), dump.toString().contains("boot completed"));
        assertFalse(dump.toString(), dump.toString().contains("failed"));
    }

    @Test
    public void nothingRunsBeforeBootCompletes() throws Exception {
        SystemServiceManager ssm = new SystemServiceManager(mContext);
        ssm.startService(FrsServiceImpl.Lifecycle.class);
        IFrsService service = IFrsService.Stub.asInterface(ServiceManager.getService(FrsServiceImpl.SERVICE_NAME));
        ShadowBinder.setCallingUid(AGENT_UID);
        assertNull(service.execute(ActionBase.ACTION_GET_VERSION, new Bundle()));
    }
}
