package com.ixlalor.android.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** What 003rest's tests share: device files under program.root, fields, and shell commands through binders. */
public final class Hosts003Rest {
    private Hosts003Rest() {
    }

    /** Gives the test its own empty program.root (call in @Before), so no device file of another test is seen. */
    public static File freshRoot() throws IOException {
        File root = Files.createTempDirectory("003rest-root").toFile();
        System.setProperty("program.root", root.getPath());
        return root;
    }

    /** The device file path under program.root. */
    public static File device(String path) {
        return new File(System.getProperty("program.root", "") + path);
    }

    /** Writes a device file under program.root. */
    public static File deviceFile(String path, String text) throws IOException {
        File f = device(path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        return f;
    }

    /** The text of a device file, null when there is none. */
    public static String readDevice(String path) throws IOException {
        File f = device(path);
        return f.exists() ? Files.readString(f.toPath()) : null;
    }

    /** Gets a field (private or inherited) of an object, or of a class when target is a Class. */
    public static Object get(Object target, String name) throws ReflectiveOperationException {
        Field f = field(target, name);
        return f.get(target instanceof Class ? null : target);
    }

    /** As get, with reflection failures as unchecked exceptions (for lambdas and expressions). */
    public static Object getQuietly(Object target, String name) {
        try {
            return get(target, name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a field (private, final or inherited) of an object, or of a class when target is a Class. */
    public static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field f = field(target, name);
        f.set(target instanceof Class ? null : target, value);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    /**
     * Publishes a host service named name that implements the AIDL interface iface with handler
     * (asBinder answers the binder; methods the handler returns null for answer 0/false/null).
     */
    @SuppressWarnings("unchecked")
    public static <T extends android.os.IInterface> T fakeService(String name, Class<T> iface,
            java.lang.reflect.InvocationHandler handler) throws ReflectiveOperationException {
        Binder binder = new Binder();
        T proxy = (T) java.lang.reflect.Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface},
                (p, m, args) -> {
                    if (m.getName().equals("asBinder")) {
                        return binder;
                    }
                    Object r = handler.invoke(p, m, args);
                    if (r == null && m.getReturnType().isPrimitive()) {
                        Class<?> t = m.getReturnType();
                        if (t == boolean.class) {
                            return false;
                        }
                        if (t == void.class) {
                            return null;
                        }
                        if (t == long.class) {
                            return 0L;
                        }
                        if (t == float.class) {
                            return 0f;
                        }
                        if (t == double.class) {
                            return 0d;
                        }
                        return t == int.class ? (Object) 0 : t == short.class ? (Object) (short) 0
                                : t == byte.class ? (Object) (byte) 0 : (Object) (char) 0;
                    }
                    return r;
                });
        binder.attachInterface(proxy, descriptor(iface));
        if (name != null) {
            android.os.ServiceManager.addService(name, binder);
        }
        return proxy;
    }

    private static String descriptor(Class<?> iface) throws ReflectiveOperationException {
        try {
            return (String) iface.getField("DESCRIPTOR").get(null);
        } catch (NoSuchFieldException e) {
            Field f = Class.forName(iface.getName() + "$Stub", true, iface.getClassLoader()).getDeclaredField("DESCRIPTOR");
            f.setAccessible(true);
            return (String) f.get(null);
        }
    }

    /** Runs a shell command on a binder as "adb shell cmd" would; returns what it printed (out and err). */
    public static String shell(IBinder binder, String... args) throws Exception {
        ParcelFileDescriptor[] out = ParcelFileDescriptor.createPipe();
        ParcelFileDescriptor[] err = ParcelFileDescriptor.createPipe();
        ParcelFileDescriptor[] in = ParcelFileDescriptor.createPipe();
        in[1].close();
        ((Binder) binder).shellCommand(in[0].getFileDescriptor(), out[1].getFileDescriptor(),
                err[1].getFileDescriptor(), args, null, new android.os.ResultReceiver(null));
        out[1].close();
        err[1].close();
        return read(out[0]) + read(err[0]);
    }

    private static String read(ParcelFileDescriptor fd) throws IOException {
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }
}
