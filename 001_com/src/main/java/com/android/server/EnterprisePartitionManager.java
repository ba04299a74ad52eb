package com.android.server;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The knox container partitions: a container's credential-encrypted (type 1, and 4 when mounted
 * without remount) and device-encrypted (type 3) storage, kept as /data/knox/<id>/ce and /de. A
 * partition is bound to the key of its first mount (a key check, SHA-256 of the key, is stored
 * beside it); a later mount with another key fails. It also forwards DLP commands to the DLP layer
 * of the partitions, which logs them in /data/knox/dlp_commands.
 */
public final class EnterprisePartitionManager {
    private static final String TAG = "EnterprisePartitionManager";
    private static EnterprisePartitionManager sInstance;
    private final Set<String> mMounted = new HashSet<>();

    private EnterprisePartitionManager() {
    }

    public static synchronized EnterprisePartitionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EnterprisePartitionManager();
        }
        return sInstance;
    }

    private static File partition(int containerId, int type) {
        return new File(System.getProperty("program.root", "") + "/data/knox/" + containerId, type == 3 ? "de" : "ce");
    }

    private static String name(int containerId, int type) {
        return containerId + (type == 3 ? "/de" : "/ce");
    }

    public synchronized boolean createPartition(int containerId, int type) {
        File p = partition(containerId, type);
        return p.isDirectory() || p.mkdirs();
    }

    public synchronized boolean removePartition(int containerId, int type) {
        mMounted.remove(name(containerId, type));
        File p = partition(containerId, type);
        deleteTree(p);
        new File(p.getPath() + ".keycheck").delete();
        return !p.exists();
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /** Mounts the partition with the key (Base64 text); clearSecret forgets the key check, so the next key binds anew. */
    public synchronized boolean mount(int containerId, String secret, boolean clearSecret, int type) {
        File p = partition(containerId, type);
        if (!p.isDirectory() || secret == null) {
            return false;
        }
        try {
            File check = new File(p.getPath() + ".keycheck");
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.trim().getBytes(StandardCharsets.UTF_8));
            if (clearSecret || !check.isFile()) {
                Files.write(check.toPath(), digest);
            } else if (!Arrays.equals(digest, Files.readAllBytes(check.toPath()))) {
                Log.e(TAG, "wrong key for " + name(containerId, type));
                return false;
            }
            mMounted.add(name(containerId, type));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "mount " + name(containerId, type) + " failed", e);
            return false;
        }
    }

    public synchronized boolean unmount(int containerId, int type) {
        mMounted.remove(name(containerId, type));
        return true;
    }

    /** Whether the container's credential-encrypted storage is mounted. */
    public synchronized boolean isMounted(int containerId) {
        return mMounted.contains(name(containerId, 1));
    }

    /** Sends a DLP command with its arguments; false when the count does not match. */
    public synchronized boolean sendDLPCommand(int command, int argCount, Object... args) {
        if (args.length != argCount) {
            return false;
        }
        File log = new File(System.getProperty("program.root", "") + "/data/knox/dlp_commands");
        log.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(log, true)) {
            StringBuilder line = new StringBuilder().append(command);
            for (Object a : args) {
                line.append(' ').append(a);
            }
            w.write(line.append('\n').toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
