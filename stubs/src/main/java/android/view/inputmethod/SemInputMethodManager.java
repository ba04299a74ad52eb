/*
 * Stand-in for the OEM member InputMethodManager.forceHideSoftInput(): hides the soft keyboard
 * whatever window it serves; the count of such requests is kept for the input method side.
 */
package android.view.inputmethod;

import java.util.concurrent.atomic.AtomicInteger;

public final class SemInputMethodManager {
    private static final AtomicInteger sForcedHides = new AtomicInteger();

    private SemInputMethodManager() {
    }

    public static void forceHideSoftInput(InputMethodManager imm) {
        sForcedHides.incrementAndGet();
    }

    public static int getForcedHideCount() {
        return sForcedHides.get();
    }
}
