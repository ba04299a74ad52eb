/*
 * Stand-in for the OEM framework's VaultKeeperManager: small protected records of a named vault,
 * kept as files /efs/vaultkeeper/<name>_<index> below the program root. write returns 0 on success.
 */
package com.samsung.android.service.vaultkeeper;

import java.io.File;
import java.nio.file.Files;

public class VaultKeeperManager {
    private final String mName;

    private VaultKeeperManager(String name) {
        mName = name;
    }

    public static VaultKeeperManager getInstance(String name) {
        return new VaultKeeperManager(name);
    }

    public int write(int index, byte[] data) {
        File dir = new File(System.getProperty("program.root", "") + "/efs/vaultkeeper");
        try {
            dir.mkdirs();
            Files.write(new File(dir, mName + "_" + index).toPath(), data);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
