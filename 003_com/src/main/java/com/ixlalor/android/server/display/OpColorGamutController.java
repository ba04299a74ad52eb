/*
 * Abstract base for display color-gamut controllers that holds their shared state: a three-way
 * activation flag, an optional ValueAnimator, and the start and target levels of an animation.
 * Subclasses supply setup, the current level and availability.
 */
package com.ixlalor.android.server.display;

import android.animation.ValueAnimator;
import android.content.Context;

import java.io.PrintWriter;

abstract class OpColorGamutController {

    /**
     * Null means the state was never set: isActivated reads it as false, and
     * isActivatedStateNotSet tells that case apart.
     */
    private Boolean mIsActivated;
    private ValueAnimator mAnimator;
    private int mFrom;
    private int mTo;

    public OpColorGamutController(Context context) {
    }


    public abstract void setUp(Context context, boolean setFlag);

    public abstract int getLevel();

    public abstract boolean isAvailable(Context context);

    public ValueAnimator getAnimator() {
        return this.mAnimator;
    }

    public void setAnimator(ValueAnimator animator) {
        this.mAnimator = animator;
    }

    public boolean isAnimatorRunning() {
        return this.mAnimator != null && this.mAnimator.isRunning();
    }

    public void setActivated(Boolean isActivated) {
        this.mIsActivated = isActivated;
    }

    public boolean isActivated() {
        return this.mIsActivated != null && this.mIsActivated.booleanValue();
    }

    public boolean isActivatedStateNotSet() {
        return this.mIsActivated == null;
    }

    /**
     * Cancelling keeps the reference, so getAnimator still returns it. endAnimator instead jumps
     * to the end and drops it, after which isAnimatorRunning is false.
     */
    public void cancelAnimator() {
        if (this.mAnimator != null) {
            this.mAnimator.cancel();
        }
    }

    public void setAnimFrom(int iFrom) {
        this.mFrom = iFrom;
    }

    public void setAnimTarget(int iTartget) {
        this.mTo = iTartget;
    }

    public int getAnimFrom() {
        return this.mFrom;
    }

    public int getAnimTarget() {
        return this.mTo;
    }

    public void endAnimator() {
        if (this.mAnimator != null) {
            this.mAnimator.end();
            this.mAnimator = null;
        }
    }

    public void dump(PrintWriter writer) {
    }
}
