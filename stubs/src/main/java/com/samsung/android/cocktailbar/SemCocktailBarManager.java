/*
 * Stand-in for the OEM framework's com.samsung.android.cocktailbar.SemCocktailBarManager (the edge
 * screen "cocktail bar" service client; the service is not rebuilt here). It reports the window type
 * of the edge bar that the service last set (0 none).
 */
package com.samsung.android.cocktailbar;

public class SemCocktailBarManager {
    private volatile int mWindowType;

    public int getCocktailBarWindowType() {
        return mWindowType;
    }

    public void setCocktailBarWindowType(int type) {
        mWindowType = type;
    }
}
