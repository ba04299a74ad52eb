/*
 * BiConsumer that takes String and Boolean pairs and passes each pair, with the captured
 * PackageManagerShellCommand, to PackageManagerShellCommand._lambda$runGetOemPermissions$0.
 */
package com.android.server.pm;

import java.util.function.BiConsumer;

public final class PackageManagerShellCommandPermissionConsumer implements BiConsumer {
    private final PackageManagerShellCommand command;

    public PackageManagerShellCommandPermissionConsumer(PackageManagerShellCommand command) {
        this.command = command;
    }

    @Override
    public final void accept(Object permission, Object value) {
        // A null Boolean passes the cast without error and reaches the helper as null.
        PackageManagerShellCommand._lambda$runGetOemPermissions$0(this.command, (String) permission, (Boolean) value);
    }
}
