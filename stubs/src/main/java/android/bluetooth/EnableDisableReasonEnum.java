package android.bluetooth;

import com.google.protobuf.Internal;

/**
 * Stand-in for the host's Bluetooth enable/disable reason enum (generated from its bluetooth
 * enums proto), which Android 15's jar does not hold. Wire numbers as in that proto.
 */
public enum EnableDisableReasonEnum implements Internal.EnumLite {
    ENABLE_DISABLE_REASON_UNSPECIFIED(0),
    ENABLE_DISABLE_REASON_APPLICATION_REQUEST(1),
    ENABLE_DISABLE_REASON_AIRPLANE_MODE(2),
    ENABLE_DISABLE_REASON_DISALLOWED(3),
    ENABLE_DISABLE_REASON_RESTARTED(4),
    ENABLE_DISABLE_REASON_START_ERROR(5),
    ENABLE_DISABLE_REASON_SYSTEM_BOOT(6),
    ENABLE_DISABLE_REASON_CRASH(7),
    ENABLE_DISABLE_REASON_USER_SWITCH(8),
    ENABLE_DISABLE_REASON_RESTORE_USER_SETTING(9);

    private final int value;

    EnableDisableReasonEnum(int value) {
        this.value = value;
    }

    @Override
    public int getNumber() {
        return value;
    }

    /** Null for a number this enum does not know. */
    public static EnableDisableReasonEnum forNumber(int value) {
        for (EnableDisableReasonEnum e : values()) {
            if (e.value == value) return e;
        }
        return null;
    }
}
