/*
 * Runs serial-number registration against an HttpServer on loopback: the server answers the
 * registration insert and returns an app list, its URL comes from a system property, and a
 * connected Wi-Fi network is faked so the service goes online. Writing a serial number through the
 * core binder starts the work, and the test polls until the registration flag leaves "0" and the
 * installed-app map is filled.
 */
package com.android.server.ivvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.IPackageManagerOem;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IIvviCoreManager;
import android.os.ServiceManager;
import android.os.SystemProperties;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;


/** Serial-number registration and the app filter, against a registration server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class IvviCoreSnRegServiceTest {
    @Test
    public void registersTheSerialNumberAndAppliesTheAppList() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bs/snReg/doRegInsert", exchange -> {
            // Replies with code 0 and echoes the request's query string back as "sn".
            byte[] body = ("{\"code\":0,\"sn\":\"" + exchange.getRequestURI().getQuery() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/bs/thirdApp", exchange -> {
            // A fixed list adding one package with types "2", which ends up as that package's
            // value in the installed map.
            byte[] body = "{\"data\":[{\"opt\":\"add\",\"packageName\":\"com.video\",\"types\":\"2\"}]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            SystemProperties.set("persist.sys.snreg.server", "http://127.0.0.1:" + server.getAddress().getPort());
            // "0" marks the device as not yet registered, the state the loop waits to leave.
            SystemProperties.set("persist.sys.isSnReg", "0");
            Application app = RuntimeEnvironment.getApplication();
            ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            new IvviHost(app);
            IIvviCoreManager.Stub.asInterface(ServiceManager.getService("ivviCoreService")).writeBtkSnCode("SN0000000042");
            // Up to 300 checks of 20 ms, about 6 s, each also running main-looper messages.
            for (int i = 0; i < 300 && ("0".equals(SystemProperties.get("persist.sys.isSnReg", "0"))
                    || IPackageManagerOem.getInstalledMap(null).isEmpty()); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertTrue(!"0".equals(SystemProperties.get("persist.sys.isSnReg", "0")));
            Map<String, String> apps = IPackageManagerOem.getInstalledMap(null);
            assertEquals("2", apps.get("com.video"));
        } finally {
            server.stop(0);
        }
    }
}
