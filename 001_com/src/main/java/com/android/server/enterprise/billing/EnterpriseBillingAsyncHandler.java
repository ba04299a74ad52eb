/*
 * Once started, this thread prepares a looper and binds APN, broadcast and service-state listeners
 * to one handler on it. Every event therefore reaches EnterpriseBillingPolicyInternal serially, on
 * this thread. Nothing is registered until start() runs run(). getInstance keeps one thread per
 * internal object.
 */
package com.android.server.enterprise.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

/**
 * The billing policy's event thread: APN, boot, package, container, data SIM and service state
 * events are handed, on this thread, to EnterpriseBillingPolicyInternal.
 */
public class EnterpriseBillingAsyncHandler extends Thread {
    /**
     * Replaced when getInstance is given a different internal object. An older thread that was
     * already started keeps its registrations and keeps running.
     */
    private static EnterpriseBillingAsyncHandler sInstance;
    private final Context mContext;
    private final EnterpriseBillingPolicyInternal mInternal;

    private EnterpriseBillingAsyncHandler(Context context, EnterpriseBillingPolicyInternal internal) {
        super("EnterpriseBillingAsyncHandler");
        mContext = context;
        mInternal = internal;
    }

    public static synchronized EnterpriseBillingAsyncHandler getInstance(Context context, EnterpriseBillingPolicyInternal internal) {
        if (sInstance == null || sInstance.mInternal != internal) {
            sInstance = new EnterpriseBillingAsyncHandler(context, internal);
        }
        return sInstance;
    }

    @Override
    public void run() {
        // The looper must be prepared before the Handler is built on it, or the handler has no
        // looper on this thread.
        Looper.prepare();
        Handler handler = new Handler(Looper.myLooper());
        // With descendants observed, a change to any carrier row URI fires. selfChange is ignored,
        // so changes made through EnterpriseBillingTelephonyInterface also reach onAPNChanged.
        mContext.getContentResolver().registerContentObserver(Telephony.Carriers.CONTENT_URI, true, new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                mInternal.onAPNChanged();
            }
        });
        register(handler, new IntentFilter(Intent.ACTION_LOCKED_BOOT_COMPLETED), intent -> mInternal.onBootCompleted(intent));
        register(handler, new IntentFilter("enterprise.container.admin.changed"), intent -> mInternal.onContainerAdminChanged(intent));
        // Removal of a user, container users included, is handed on as a container modification.
        register(handler, new IntentFilter(Intent.ACTION_USER_REMOVED), intent -> mInternal.onContainerModification(intent));
        register(handler, new IntentFilter(TelephonyManager.ACTION_DEFAULT_DATA_SUBSCRIPTION_CHANGED), intent -> mInternal.onDataSimChange());
        IntentFilter packages = new IntentFilter();
        packages.addAction(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packages.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        // Package broadcasts carry a package: URI, and without this scheme the filter would match
        // none of them.
        packages.addDataScheme("package");
        register(handler, packages, intent -> mInternal.onPackageModified(intent));
        TelephonyManager telephony = mContext.getSystemService(TelephonyManager.class);
        if (telephony != null) {
            // handler::post serves as the listener's executor, so service-state callbacks run on
            // this thread like the broadcasts.
            telephony.listen(new PhoneStateListener(handler::post) {
                @Override
                public void onServiceStateChanged(ServiceState serviceState) {
                    mInternal.onServiceStateChanged(serviceState);
                }
            }, PhoneStateListener.LISTEN_SERVICE_STATE);
        }
        // Blocks for the thread's life; the receivers and observers dispatch to this loop.
        Looper.loop();
    }

    private interface Event {
        void on(Intent intent);
    }

    /**
     * Receives from every user and accepts exported broadcasts with no sender permission, which
     * covers the custom container-admin action sent by other apps.
     */
    private void register(Handler handler, IntentFilter filter, Event event) {
        mContext.registerReceiverAsUser(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                event.on(intent);
            }
        }, UserHandle.ALL, filter, null, handler, Context.RECEIVER_EXPORTED);
    }
}
