package com.android.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

import start.Part006;
import start.Start;

/** The board of part 006's tests: device files in a fresh root, the part booted, binders as a remote client reaches them. */
public final class Board {
    private Board() {
    }

    /** Points program.root at a fresh directory; make the files that the boot reads after this. */
    public static File root() throws IOException {
        File root = Files.createTempDirectory("board").toFile();
        System.setProperty(HardwareUtils.ROOT_PROPERTY, root.getPath());
        return root;
    }

    /**
     * Boots part 006 as the start does, then gives the services the moment they have on a device to
     * start their worker threads, whose handlers they create asynchronously.
     */
    public static void boot() throws InterruptedException {
        Start.boot(RuntimeEnvironment.getApplication(), new Part006());
        Thread.sleep(100);
    }

    /** Writes a device file (a path under the root). */
    public static File file(String path, String content) throws IOException {
        return file(path, content.getBytes(StandardCharsets.UTF_8));
    }

    public static File file(String path, byte[] content) throws IOException {
        File f = new File(HardwareUtils.path(path));
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        return f;
    }

    public static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(HardwareUtils.path(path)).toPath()), StandardCharsets.UTF_8);
    }

    /** Grants the permissions to the binder caller's uid (the client the test plays, if any). */
    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Binder.getCallingPid(), Binder.getCallingUid(),
                permissions);
    }

    /** The service registered under {@code name} as another process reaches it: through its proxy and a parcel. */
    public static IBinder binder(String name) {
        IBinder service = ServiceManager.getService(name);
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
    }
}
