/*
 * Relative layout that can grow its own height by a fixed amount with an animation; the four
 * constructors chain down to the platform one.
 */
package com.ixlalor.android.server.scene;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class IconExpandableRelativeLayout extends RelativeLayout {
    public IconExpandableRelativeLayout(Context context) {
        this(context, null);
    }

    public IconExpandableRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconExpandableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public IconExpandableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Animates from the current height to 600 pixels more over 350 ms; a 200 px layout ends at 800
     * px. Calling it again mid-animation starts a second animator from the height reported then.
     */
    public void startExpandHeightAnimation() {
        float fromHeight = (float) this.getHeight();
        float toHeight = fromHeight + (float)600.0;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromHeight, toHeight);
        valueAnimator.setDuration(350);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue =  (float) animation.getAnimatedValue();
                // Each frame writes the value into the layout params and reassigns them so a new
                // layout pass is requested; the params must be MarginLayoutParams or the cast
                // throws.
                MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                layoutParams.height = (int)animatedValue;
                Log.e("IconExpandable","animatedValue ="+animatedValue);
                IconExpandableRelativeLayout.this.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();
    }

    }
