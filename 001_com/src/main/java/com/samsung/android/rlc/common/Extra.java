package com.samsung.android.rlc.common;

/** Constants shared by the remote lock control client. */
public final class Extra {
    private Extra() {
    }

    /** The push types the client registers with, in order of preference. */
    public static final class PushInfo {
        public static final String[] DEFAULT_PUSH_TYPE_LIST = {"SPP", "GCM"};

        private PushInfo() {
        }
    }

    /**
     * Error codes of the SPP push agent's registration result ("Error" extra). The permanent ones
     * (bad request, authentication, wrong or invalid ids) are not retried; the others are.
     */
    public enum PushErrorCode {
        UNDEFINED(-1),
        NETWORK_NOT_AVAILABLE(1),
        TIMEOUT(2),
        INTERNAL_ERROR(3),
        PUSH_SERVER_ERROR(4),
        BAD_REQUEST_FOR_PROVISION(10),
        FAIL_TO_AUTHENTICATE(11),
        INVALID_APP_ID(12),
        INVALID_REG_ID(13),
        WRONG_APP_ID(14),
        WRONG_REG_ID(15);

        private final int mValue;

        PushErrorCode(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The code of the value; UNDEFINED for a value the agent does not define. */
        public static PushErrorCode valueOf(int value) {
            for (PushErrorCode code : values()) {
                if (code.mValue == value) {
                    return code;
                }
            }
            return UNDEFINED;
        }
    }
}
