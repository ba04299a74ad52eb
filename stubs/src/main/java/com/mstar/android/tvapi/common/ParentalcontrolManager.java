/*
 * Stand-in for com.mstar.android.tvapi.common.ParentalcontrolManager, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The chip's parental control: rating, password and system lock.
 */
package com.mstar.android.tvapi.common;

public class ParentalcontrolManager {
    private final com.mstar.android.tvapi.common.TvState mState = new com.mstar.android.tvapi.common.TvState();

    public int GetParentalControlRating() {
        return mState.get("ParentalControlRating", 0);
    }

    public void setParentalControlRating(int rating) {
        mState.set("ParentalControlRating", rating);
    }

    public int GetParentalPassword() {
        return mState.get("ParentalPassword", 0);
    }

    public void setParentalPassword(int password) {
        mState.set("ParentalPassword", password);
    }

    public boolean isSystemLock() {
        return mState.get("SystemLock", false);
    }

    public void setSystemLock(boolean locked) {
        mState.set("SystemLock", locked);
    }
}
