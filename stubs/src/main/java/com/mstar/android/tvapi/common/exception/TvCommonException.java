/*
 * Stand-in for com.mstar.android.tvapi.common.exception.TvCommonException, part of the TV-chip vendor's TV API (the chip and its
 * framework are not rebuilt). Thrown by the TV API on a device error.
 */
package com.mstar.android.tvapi.common.exception;

public class TvCommonException extends Exception {
    public TvCommonException(String message) {
        super(message);
    }
}
