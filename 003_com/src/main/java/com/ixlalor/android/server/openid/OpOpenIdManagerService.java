/*
 * Serves open-ID get and clear requests as a Binder service registered under the name "openid",
 * passing the real work to an OpenId object. Reads are gated on a feature flag that an
 * OpenIdWhitelistManager keeps current through a listener. Construction only wires the parts
 * together. onBootComplete must then initialize OpenId, start the online config listener, start
 * watching the settings toggle, and publish the binder only when
 * mOpenId.isDefaultOrHydrogenOrIndiaBuild() or the OpFeatures check passes. Each get or clear that
 * reaches the permission check fails unless the caller is system or root.
 */
package com.ixlalor.android.server.openid;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.internal.util.DumpUtils;
import com.ixlalor.android.openid.IOpOpenIdManager;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class OpOpenIdManagerService implements IOpOpenIdManagerService {
    protected static final boolean DEBUG = Build.IS_DEBUGGABLE;
    protected static final String TAG = "OpenIdManager";
    private static final String PKG_NAME_OPENID = "com.heytap.openid";
    private static final String KEY_OUID_TOGGLE = "oneplus_openid_toggle";
    /**
     * Content URI of the same system setting read through KEY_OUID_TOGGLE; update() compares
     * changed URIs against it.
     */
    private static final Uri OUID_TOGGLE_URI = Settings.System.getUriFor("oneplus_openid_toggle");
    private static final int OUID_ENABLED = 1;
    /**
     * Starts true and is overwritten by the whitelist manager's listener; while it is false the
     * binder's getOpenId returns null before any permission check.
     */
    private boolean mFeatureEnabled = true;
    private Context mContext;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this service, and settings callbacks run there.
     */
    private Handler mMainHandler;
    private SettingsObserver mSettingsObserver;
    private OpenId mOpenId;
    private OpenIdWhitelistManager mWhitelistManager;

    private class SettingsObserver extends ContentObserver {
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        /**
         * Registers for the toggle URI for all users (user handle -1), then applies the current
         * value once so the toggle holds even if it never changes; each step logs and swallows its
         * own failure so one cannot stop the other.
         */
        void observe() {
            ContentResolver resolver = OpOpenIdManagerService.this.mContext.getContentResolver();
            try {
                resolver.registerContentObserver(OpOpenIdManagerService.OUID_TOGGLE_URI, false, this, -1);
            } catch (Exception e) {
                Slog.e(OpOpenIdManagerService.TAG, "registerContentObserver on settings got exception...", e);
            }
            try {
                update(null);
            } catch (Exception e2) {
                Slog.e(OpOpenIdManagerService.TAG, "update for all uris got exception...", e2);
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            update(uri);
        }

        /**
         * A null URI comes from the initial sync in observe() and counts as a match. The setting
         * defaults to 1 when absent, so the toggle is on unless the setting holds another value,
         * e.g. 0 gives false.
         */
        public void update(Uri uri) {
            Slog.d(OpOpenIdManagerService.TAG, "SettingsObserver onChange uri:" + uri);
            ContentResolver resolver = OpOpenIdManagerService.this.mContext.getContentResolver();
            if (uri == null || OpOpenIdManagerService.OUID_TOGGLE_URI.equals(uri)) {
                if (OpOpenIdManagerService.this.mOpenId != null) {
                    OpOpenIdManagerService.this.mOpenId.setOUIDToggle(Settings.System.getInt(resolver, OpOpenIdManagerService.KEY_OUID_TOGGLE, 1) == 1);
                }
            }
        }
    }

    /**
     * Field initializers, including mBinder and mFeatureEnabled = true, run before this body, so a
     * state the whitelist manager reports while being constructed is not overwritten afterwards.
     */
    public OpOpenIdManagerService(Context context) {
        this.mContext = context;
        this.mMainHandler = new Handler();
        this.mOpenId = new OpenId(this.mContext);
        // The whitelist manager loads its stored file in its constructor and may call this
        // listener at once; later calls come from online config updates.
        this.mWhitelistManager = new OpenIdWhitelistManager(this.mContext, newState -> {
            Slog.w(TAG, "Feature state changed to " + (newState ? "enabled" : "disabled"));
            mFeatureEnabled = newState;
        });
        this.mSettingsObserver = new SettingsObserver(this.mMainHandler);
    }

    public void onSystemReady() {
    }

    /**
     * OpenId is initialized before the observer pushes its first toggle value, and the binder is
     * published last, so binder callers only arrive once the OpenId and whitelist state are in
     * place.
     */
    public void onBootComplete() {
        this.mOpenId.init();
        this.mWhitelistManager.initOpenIdOnlineConfig();
        this.mSettingsObserver.observe();
        if (this.mOpenId.isDefaultOrHydrogenOrIndiaBuild() || OpFeatures.isSupport(new int[]{309})) {
            try {
                if (DEBUG) {
                    Slog.i(TAG, "Start openid service");
                }
                // A failed registration is logged and not rethrown, so boot goes on without the
                // service.
                ServiceManager.addService("openid", this.mBinder);
            } catch (Throwable th) {
                Slog.e(TAG, "Failed to start openid service!", th);
            }
        }
    }

    private String getOpenId(String pkgName, int level, String type) {
        Slog.d(TAG, "Get openid: package=" + pkgName + ", uid=" + Binder.getCallingUid() + ", type=" + type);
        // A SecurityException from this check is thrown back to the Binder caller before OpenId is
        // touched.
        enforceSystemOrRoot("Only the system can request to get openid");
        return this.mOpenId.getOpenId(pkgName, level, type);
    }

    private void clearOpenId(String pkgName, int level, String type) {
        Slog.d(TAG, "Clearing openid: package=" + pkgName + ", uid=" + Binder.getCallingUid() + ", type=" + type);
        enforceSystemOrRoot("Only the system can request to clear openid");
        this.mOpenId.clearOpenId(pkgName, level, type);
    }

    /**
     * Compares the app id, so system or root callers pass under any user: app id 1000 (system) or
     * 0 (root); any other caller gets a SecurityException carrying the given message.
     */
    private static void enforceSystemOrRoot(String message) {
        int uid = UserHandle.getCallingAppId();
        if (uid != 1000 && uid != 0) {
            throw new SecurityException(message);
        }
    }

    /**
     * True only for the exact package string PKG_NAME_OPENID; null gives false.
     */
    public boolean isOpenIdProvider(String packageName) {
        return PKG_NAME_OPENID.equals(packageName);
    }

    private IBinder mBinder = new IOpOpenIdManager.Stub() {
        public String getOpenId(String pkgName, int level, String type) {
            if (!mFeatureEnabled) return null;
            return OpOpenIdManagerService.this.getOpenId(pkgName, level, type);
        }

        // Unlike getOpenId, this does not check mFeatureEnabled, so clearing goes ahead while the
        // feature is off, still subject to the permission check.
        public void clearOpenId(String pkgName, int level, String type) {
            OpOpenIdManagerService.this.clearOpenId(pkgName, level, type);
        }

        // Requires dump permission. No arguments or "-a" print both the OpenId info and the
        // whitelist, a single known command prints one part, an unknown single command prints a
        // hint, and two or more arguments print nothing.
        public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
            if (!DumpUtils.checkDumpPermission(mContext, TAG, writer)) return;

            if (args.length == 0) {
                //dump all info when without any params
                mOpenId.dumpOpenIdInfo(writer, args);
                writer.println();
                mWhitelistManager.dumpOpenIdWhitelist(writer, args);

            } else if (args.length == 1) {
                //dump info by cmd
                String cmd = args[0];
                if ("-a".equals(cmd)) {
                    mOpenId.dumpOpenIdInfo(writer, args);
                    writer.println();
                    mWhitelistManager.dumpOpenIdWhitelist(writer, args);

                } else if ("-h".equals(cmd)) {
                    writer.println("Open id manager dump options:");
                    writer.println("  [-h] [cmd] ...");
                    writer.println("    -h: print this help");
                    writer.println("  cmd may be one of:");
                    writer.println("    id: dump openid info");
                    writer.println("    wl(or whitelist): print access whitelist for openid");

                } else if ("id".equals(cmd)) {
                    mOpenId.dumpOpenIdInfo(writer, args);

                } else if ("wl".equals(cmd) || "whitelist".equals(cmd)) {
                    mWhitelistManager.dumpOpenIdWhitelist(writer, args);

                } else {
                    writer.println("Unknown cmd: " + cmd
                            + "; use -h for help");
                }
            }
        }
    };
}
