package com.android.server.pm;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageParser;
import android.os.SystemProperties;

import com.android.internal.pm.parsing.PackageParser2;
import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import start.Part003Rest;
import start.Start;

/** Job 95: the carrier's COTA apps as the package manager collects them (priv-app, app, then reserve apps). */
@RunWith(RobolectricTestRunner.class)
public class OpCotaAppManagerTest {
    private File mRoot;

    @Before
    public void setUp() throws Exception {
        mRoot = freshRoot();
    }

    @Test
    public void cotaDirectoriesScannedAsSystemAndReserve() throws Exception {
        Start.boot(new android.content.res.OemFrameworkResources.Device(RuntimeEnvironment.getApplication()), new Part003Rest());
        OpCotaAppManager cota = (OpCotaAppManager) OneplusContextStub.queryInterface(EStubType.oneplus_cota_app);
        OpReserveAppManager reserve = (OpReserveAppManager) OneplusContextStub.queryInterface(EStubType.oneplus_reserve_app);
        List<String> scans = new ArrayList<>(); // the package manager's directory scans
        cota.init(new PmsInner() {
            @Override
            public void scanDirLI(File dir, int parseFlags, int scanFlags, long time, PackageParser2 parser,
                    ExecutorService executor) {
                scans.add(dir.getName() + " " + parseFlags + " " + scanFlags);
            }
        }, null, null);
        for (String dir : new String[] {"priv-app/Carrier", "app/CarrierHelp", "reserve/CarrierGame"}) {
            new File(mRoot, "my_carrier/" + dir).mkdirs();
        }
        cota.collectCotaSystemApps(0, 0);
        assertTrue(scans.isEmpty()); // COTA off
        SystemProperties.set("persist.sys.cota.enabled", "true");
        cota.collectCotaSystemApps(0, 0);
        int system = PackageManagerService.SCAN_AS_SYSTEM;
        assertEquals(List.of("priv-app " + PackageParser.PARSE_IS_SYSTEM_DIR + " " + (system | PackageManagerService.SCAN_AS_PRIVILEGED),
                "app " + PackageParser.PARSE_IS_SYSTEM_DIR + " " + system), scans);
        String game = new File(mRoot, "my_carrier/reserve/CarrierGame").getCanonicalPath();
        assertTrue(reserve.isReserveApp(game));
        assertFalse(reserve.isReserveApp(new File(mRoot, "my_carrier/app/CarrierHelp").getCanonicalPath()));
        reserve.collectReserveApps(16);
        assertEquals("reserve 0 16", scans.get(2));
        SystemProperties.set("persist.sys.cota.enabled", "false");
    }
}
