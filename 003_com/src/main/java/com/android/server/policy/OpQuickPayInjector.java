/*
 * Static entry from the phone window policy to quick pay. Each forwarder looks quick pay up in the
 * stub registry on every call and skips the call when none is registered. IS_QUICK_PAY_ENABLED is
 * a separate feature flag. None of the methods here check it, so the caller decides whether to use
 * them.
 */
package com.android.server.policy;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.OpFeatures;
import android.view.KeyEvent;

import com.android.server.policy.keyguard.KeyguardServiceDelegate;

import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;

/** The phone window policy's entry to the registered quick pay (feature 25). */
public final class OpQuickPayInjector {
    /**
     * Evaluated once, when the class loads. A later change in feature support is not seen.
     */
    public static final boolean IS_QUICK_PAY_ENABLED = OpFeatures.isSupport(new int[] {25});

    private OpQuickPayInjector() {
    }

    /**
     * Casts to the concrete OpQuickPay, so the registered object must be of that class.
     */
    private static OpQuickPay get() {
        return (OpQuickPay) OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_quickpay);
    }

    public static void initOpQuickPay(Context context, Handler handler, int currentUserId) {
        OpQuickPay quickPay = get();
        if (quickPay != null) {
            quickPay.initOpQuickPay(context, handler, currentUserId);
        }
    }

    public static void updateSettings(ContentResolver resolver) {
        OpQuickPay quickPay = get();
        if (quickPay != null) {
            quickPay.updateSettings(resolver);
        }
    }

    public static void registerObserver(ContentResolver resolver, ContentObserver observer) {
        OpQuickPay quickPay = get();
        if (quickPay != null) {
            quickPay.registerObserver(resolver, observer);
        }
    }

    /** 0 when quick pay consumed the key, else -1 (also without a registered quick pay). */
    public static int interceptKeyBeforeQueueing(KeyEvent event, boolean down, boolean interactive,
            WindowManagerPolicy.WindowState win, KeyguardServiceDelegate delegate) {
        OpQuickPay quickPay = get();
        // Passes quick pay's int through unchanged. Only the unregistered case is set here, to -1.
        return quickPay != null ? quickPay.interceptKeyBeforeQueueing(event, down, interactive, win, delegate) : -1;
    }
}
