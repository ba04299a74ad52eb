package com.samsung.android.knox.custom;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;

/**
 * Changes the desktop mode launcher's screen through its configuration provider, as
 * LauncherConfigurationInternal does for the home screen: "result" 0 done, -1 not allowed,
 * -2/-5 failed, -3/-6 position taken, -4 bad argument; RESULT_FAILED when no launcher answers.
 */
public class DeXLauncherConfigurationInternal {
    static final String AUTHORITY = "com.sec.android.app.desktoplauncher.configuration";

    private final Context mContext;

    public DeXLauncherConfigurationInternal(Context context) {
        this.mContext = context;
    }

    private int result(String method, Bundle extras) {
        Bundle reply = LauncherConfigurationInternal.call(mContext, AUTHORITY, method, extras);
        return reply == null ? LauncherConfigurationInternal.RESULT_FAILED
                : reply.getInt("result", LauncherConfigurationInternal.RESULT_FAILED);
    }

    private static Bundle position(Point position) {
        Bundle extras = new Bundle();
        extras.putParcelable("position", position);
        return extras;
    }

    public int makeEmptyPosition(Point position) {
        return result("makeEmptyPosition", position(position));
    }

    public int addShortcut(Point position, ComponentName activity) {
        Bundle extras = position(position);
        extras.putParcelable("component", activity);
        return result("addShortcut", extras);
    }

    public int addURLShortcut(Point position, String name, String url, String imagePath, ComponentName component) {
        Bundle extras = position(position);
        extras.putString("name", name);
        extras.putString("url", url);
        extras.putString("imagePath", imagePath);
        extras.putParcelable("component", component);
        return result("addURLShortcut", extras);
    }

    public int removeShortcut(ComponentName activity) {
        Bundle extras = new Bundle();
        extras.putParcelable("component", activity);
        return result("removeShortcut", extras);
    }

    public int removeURLShortcut(String url, ComponentName component) {
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putParcelable("component", component);
        return result("removeURLShortcut", extras);
    }

    /** The order in which the desktop launcher sorts its icons. */
    public int getOrder() {
        return result("getOrder", null);
    }

    public int changeOrder(String order) {
        Bundle extras = new Bundle();
        extras.putString("order", order);
        return result("changeOrder", extras);
    }
}
