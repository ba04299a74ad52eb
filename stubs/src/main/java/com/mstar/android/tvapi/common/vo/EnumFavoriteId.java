/*
 * Stand-in for com.mstar.android.tvapi.common.vo.EnumFavoriteId, part of the TV-chip vendor's TV API
 * (the chip is not rebuilt): the favourite lists, each with the value apps pass.
 */
package com.mstar.android.tvapi.common.vo;

public enum EnumFavoriteId {
    E_FAVORITE_TYPE_1(1), E_FAVORITE_TYPE_2(2), E_FAVORITE_TYPE_3(3), E_FAVORITE_TYPE_4(4);

    private final int mValue;

    EnumFavoriteId(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
