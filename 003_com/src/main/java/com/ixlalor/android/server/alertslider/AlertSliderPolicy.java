/*
 * Position callbacks and init-mode flag that AlertSlider passes to every registered policy.
 */
package com.ixlalor.android.server.alertslider;

interface AlertSliderPolicy {
    void setUp();

    void setMiddle();

    void setDown();

    void setInitMode(boolean isInit);
}
