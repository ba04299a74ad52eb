package com.samsung.android.knox.custom;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Changes the home screen through the launcher app's configuration provider
 * (content://AUTHORITY, ContentResolver.call with one method a change). The launcher answers with
 * "result": 2 done, 1 not allowed, -1 no such item, -3 position taken, -4 bad argument; when no
 * launcher answers the result is RESULT_FAILED.
 */
public class LauncherConfigurationInternal {
    private static final String TAG = "LauncherConfiguration";
    static final String AUTHORITY = "com.sec.android.app.launcher.configuration";
    /**
     * -2 lies outside the launcher's own codes (2, 1, -1, -3, -4), so a caller can tell "no
     * answer" apart from a refusal.
     */
    static final int RESULT_FAILED = -2;

    private final Context mContext;

    public LauncherConfigurationInternal(Context context) {
        this.mContext = context;
    }

    /**
     * Static and package-visible, so the context and authority are passed in. A RuntimeException
     * from the resolver, such as an IllegalArgumentException when no provider has the authority,
     * is logged and becomes null, and every caller treats null as failure.
     */
    static Bundle call(Context context, String authority, String method, Bundle extras) {
        try {
            return context.getContentResolver().call(Uri.parse("content://" + authority), method, null, extras);
        } catch (RuntimeException e) {
            Log.w(TAG, method + " failed: " + e);
            return null;
        }
    }

    /**
     * Two cases fold into RESULT_FAILED: no reply at all, or a reply that holds no int under
     * "result".
     */
    private int result(String method, Bundle extras) {
        Bundle reply = call(mContext, AUTHORITY, method, extras);
        return reply == null ? RESULT_FAILED : reply.getInt("result", RESULT_FAILED);
    }

    /**
     * Spans are put in only when non-null, so a call without spans (as from addShortcut) sends no
     * "spans" key at all rather than a null one.
     */
    private static Bundle cell(int screen, Point position, Point spans) {
        Bundle extras = new Bundle();
        extras.putInt("screen", screen);
        extras.putParcelable("position", position);
        if (spans != null) {
            extras.putParcelable("spans", spans);
        }
        return extras;
    }

    public int makeEmptyPosition(int screen, Point position, Point spans) {
        return result("makeEmptyPosition", cell(screen, position, spans));
    }

    public int addShortcut(int screen, Point position, ComponentName component) {
        // A shortcut takes one cell, so no spans are passed and the key is left out.
        Bundle extras = cell(screen, position, null);
        extras.putParcelable("component", component);
        return result("addShortcut", extras);
    }

    public int addWidget(int screen, Point position, Point spans, ComponentName provider) {
        Bundle extras = cell(screen, position, spans);
        extras.putParcelable("component", provider);
        return result("addWidget", extras);
    }

    public int removeShortcut(ComponentName component) {
        Bundle extras = new Bundle();
        extras.putParcelable("component", component);
        return result("removeShortcut", extras);
    }

    public int removeWidget(ComponentName provider) {
        Bundle extras = new Bundle();
        extras.putParcelable("component", provider);
        return result("removeWidget", extras);
    }

    public int removePageFromHome(int index) {
        Bundle extras = new Bundle();
        extras.putInt("screen", index);
        return result("removePageFromHome", extras);
    }

    /** The app in hotseat slot index, null when it is empty or no launcher answers. */
    public ComponentName getHotseatItem(int index) {
        Bundle extras = new Bundle();
        extras.putInt("index", index);
        Bundle reply = call(mContext, AUTHORITY, "getHotseatItem", extras);
        // Null both when no launcher answers and when the reply has no "component", so the two
        // cases can't be told apart here.
        return reply == null ? null : reply.getParcelable("component", ComponentName.class);
    }

    public int setHotseatItem(int index, ComponentName component) {
        Bundle extras = new Bundle();
        extras.putInt("index", index);
        extras.putParcelable("component", component);
        return result("setHotseatItem", extras);
    }

    public int removeHotseatItem(int index) {
        Bundle extras = new Bundle();
        extras.putInt("index", index);
        return result("removeHotseatItem", extras);
    }

    public int getHotseatMaxItemCount() {
        Bundle reply = call(mContext, AUTHORITY, "getHotseatMaxItemCount", null);
        // 0 stands both for "no answer" and for a missing "value", so 0 alone doesn't prove the
        // hotseat has no slots.
        return reply == null ? 0 : reply.getInt("value", 0);
    }

    /** Switches between the home screen modes (2 home and apps screens, 3 home only). */
    public int switchHomeMode(int mode) {
        Bundle extras = new Bundle();
        extras.putInt("mode", mode);
        return result("switchHomeMode", extras);
    }

    public int getHomeMode() {
        // The mode comes back under "result", so a reply of RESULT_FAILED (-2) means no answer
        // rather than a mode.
        return result("getHomeMode", null);
    }

    public boolean getAppsButtonVisibility() {
        Bundle reply = call(mContext, AUTHORITY, "getAppsButtonVisibility", null);
        // False when there is no reply, so false may also mean the launcher didn't answer.
        return reply != null && reply.getBoolean("value", false);
    }

    public int setAppsButtonVisibility(boolean visible) {
        Bundle extras = new Bundle();
        extras.putBoolean("value", visible);
        return result("setAppsButtonVisibility", extras);
    }

    public boolean getSupplementServicePageVisibility() {
        Bundle reply = call(mContext, AUTHORITY, "getSupplementServicePageVisibility", null);
        return reply != null && reply.getBoolean("value", false);
    }

    public int setSupplementServicePageVisibility(boolean visible) {
        Bundle extras = new Bundle();
        extras.putBoolean("value", visible);
        return result("setSupplementServicePageVisibility", extras);
    }
}
