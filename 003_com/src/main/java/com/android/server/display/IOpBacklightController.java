package com.android.server.display;

/** What the app-based backlight reduction asks of the display power controller that hooks it. */
public interface IOpBacklightController {
    /** Animates the brightness by percent, between minNits and maxNitPercent, in interval steps. */
    void animateScreenBrightness(double percent, float minNits, float maxNitPercent, float interval);

    void frontPackageChanged(String packageName);
}
