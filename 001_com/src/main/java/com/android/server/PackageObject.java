package com.android.server;

import java.util.Objects;

/**
 * One package that a Service Keeper entry grants: its name and, when the entry gives one, the
 * signing certificate (Signature.toCharsString()) that the caller must carry.
 */
class PackageObject {
    final String packageName;
    final String signature;

    PackageObject(String packageName, String signature) {
        this.packageName = packageName;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PackageObject && Objects.equals(packageName, ((PackageObject) o).packageName)
                && Objects.equals(signature, ((PackageObject) o).signature);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, signature);
    }
}
