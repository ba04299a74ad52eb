/*
 * Holder for extension registration; registerAllExtensions adds nothing to the registry.
 */
package com.android.os;

import com.google.protobuf.ExtensionRegistryLite;

public final class FihAtomsProto {
    private FihAtomsProto() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }
}
