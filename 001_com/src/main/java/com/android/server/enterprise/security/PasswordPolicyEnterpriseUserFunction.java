/*
 * Adapts a static lambda body on PasswordPolicy to a raw java.util.function.Function, with the int
 * fixed at construction. apply casts its argument to SdpManagerService, so passing any other type
 * throws ClassCastException.
 */
package com.android.server.enterprise.security;

import com.android.server.SdpManagerService;

import java.util.function.Function;

// Applies PasswordPolicy's isEnterpriseUser lambda with a captured int argument.
public final class PasswordPolicyEnterpriseUserFunction implements Function {
    private final int value;

    public PasswordPolicyEnterpriseUserFunction(int i) {
        this.value = i;
    }

    @Override
    public final Object apply(final Object sdpManagerService) {
        Object isEnterpriseUser;
        isEnterpriseUser = PasswordPolicy._lambda$isEnterpriseUser$0(this.value, (SdpManagerService)sdpManagerService);
        return isEnterpriseUser;
    }
}
