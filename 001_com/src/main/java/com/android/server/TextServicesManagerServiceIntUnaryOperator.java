/*
 * IntUnaryOperator that maps a userId to the int returned by
 * TextServicesManagerService._lambda$new$0, called with the service captured at construction.
 */
package com.android.server;

import java.util.function.IntUnaryOperator;

public final class TextServicesManagerServiceIntUnaryOperator implements IntUnaryOperator {
    private final TextServicesManagerService service;

    public TextServicesManagerServiceIntUnaryOperator(TextServicesManagerService service) {
        this.service = service;
    }

    @Override
    public final int applyAsInt(int userId) {
        return TextServicesManagerService._lambda$new$0(this.service, userId);
    }
}
