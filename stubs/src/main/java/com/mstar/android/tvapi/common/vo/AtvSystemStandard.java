/*
 * Stand-in for com.mstar.android.tvapi.common.vo.AtvSystemStandard, part of the TV-chip vendor's TV API
 * (the chip is not rebuilt): the ATV sound systems, each with the value the chip reports.
 */
package com.mstar.android.tvapi.common.vo;

public class AtvSystemStandard {
    public enum EnumAtvSystemStandard {
        E_BG(0), E_DK(1), E_I(2), E_L(3), E_M(4);

        private final int mValue;

        EnumAtvSystemStandard(int value) {
            mValue = value;
        }

        /** The ordinal of the standard the chip reports as value, or -1 for an unknown value. */
        public static int getOrdinalThroughValue(int value) {
            for (EnumAtvSystemStandard standard : values()) {
                if (standard.mValue == value) {
                    return standard.ordinal();
                }
            }
            return -1;
        }
    }
}
