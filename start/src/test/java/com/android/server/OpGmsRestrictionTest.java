package com.android.server;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static com.ixlalor.android.server.Hosts003Rest.set;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.INetworkManagementService;
import android.os.Looper;
import android.os.ServiceManager;
import android.provider.Settings;

import com.android.internal.os.BackgroundThread;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import start.Part003Rest;
import start.Start;

/** Job 80: GMS restricted by firewall rules while the public domain probe fails, relieved once it answers 204. */
@RunWith(RobolectricTestRunner.class)
public class OpGmsRestrictionTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    private void install(String pkg, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        shadowOf(mContext.getPackageManager()).installPackage(info);
    }

    /** A connectivity change, as the host broadcasts it; then runs the handler until done (the probe runs on threads). */
    private void connectivityChanged(BooleanSupplier done) throws InterruptedException {
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 334 && !done.getAsBoolean(); i++) {
            shadowOf(BackgroundThread.get().getLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(30);
        }
    }

    @Test
    public void unreachablePublicDomainRestrictsGmsUntilTheProbeAnswers() throws Exception {
        freshRoot();
        int[] answer = {404};
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0); // the public domain
        server.createContext("/", e -> {
            e.sendResponseHeaders(answer[0], -1);
            e.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/generate_204";
            Settings.Global.putString(mContext.getContentResolver(), "op_online_config_PowerControl",
                    "[{\"program\":\"network_restrict\",\"public_http\":\"" + url + "\",\"public_https\":\"" + url + "\"}]");
            install("com.google.android.gms", 10010);
            install("com.android.vending", 10011);
            File db = new File(System.getProperty("program.root") + Environment.getDataSystemDirectory(), "opfirewall.db");
            db.getParentFile().mkdirs();
            SQLiteDatabase.deleteDatabase(db);
            try (SQLiteDatabase rules = SQLiteDatabase.openOrCreateDatabase(db, null)) { // the user's own rule
                rules.execSQL("CREATE TABLE firewall_rules (pkg TEXT PRIMARY KEY, wlan INTEGER, mobile INTEGER)");
                ContentValues v = new ContentValues();
                v.put("pkg", "com.android.vending");
                v.put("wlan", 1);
                v.put("mobile", 1);
                rules.insert("firewall_rules", null, v);
            }
            // the connectivity service's part Robolectric lacks: the default networks' capabilities (none validated)
            ConnectivityManager cm = mContext.getSystemService(ConnectivityManager.class);
            Object service = get(cm, "mService");
            set(cm, "mService", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IConnectivityManager.class},
                    (p, m, a) -> m.getName().equals("getDefaultNetworkCapabilitiesForUser") ? new NetworkCapabilities[0]
                            : m.invoke(service, a)));
            Start.boot(new android.content.res.OemFrameworkResources.Device(mContext), new Part003Rest());

            // netd's firewall (the boot's stand-in), chain 0
            NetworkManagementService netd = (NetworkManagementService) INetworkManagementService.Stub.asInterface(
                    ServiceManager.getService("network_management"));
            connectivityChanged(() -> netd.getFirewallUidRule(0, 99910010) == 2); // probe fails: GMS denied
            assertEquals(2, netd.getFirewallUidRule(0, 10010)); // its uid, and its dual-app uid
            assertEquals(0, netd.getFirewallUidRule(0, 10011)); // vending keeps the user's rule
            answer[0] = 204;
            connectivityChanged(() -> Settings.System.getLong(mContext.getContentResolver(),
                    "latest_public_domain_reachable", 0) > 0); // the probe answers: reachable
            assertEquals(1, netd.getFirewallUidRule(0, 10010)); // relief of what was set
            assertEquals(1, netd.getFirewallUidRule(0, 99910010));
        } finally {
            server.stop(0);
        }
    }
}
