/*
 * Builds a system-alert dialog that shows two apps: the one about to be launched (next) and the
 * one currently running (cur), each with its icon and a formatted label. All setup happens in the
 * constructor. The window is fully populated once it is constructed, and showing it is left to the
 * caller.
 */
package com.android.server.am;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public final class LaunchWarningWindow extends Dialog {
    public LaunchWarningWindow(Context context, ActivityRecord cur, ActivityRecord next) {
        super(context, 16974972);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // With both flags set, the warning neither takes focus nor receives touches, so input
        // keeps going to whatever is on screen beneath it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        setContentView(17367161);
        setTitle(context.getText(17040259));

        // Resolves a theme attribute to the drawable used as the left title icon; resolveRefs true
        // follows attribute references so resourceId names the final resource.
        TypedValue out = new TypedValue();
        getContext().getTheme().resolveAttribute(16843605,
                out, true);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                out.resourceId);
        ImageView icon;
        TextView text;

        // The "replace" views describe the next activity's app and the "original" views describe
        // cur's app; each label is inserted into a format string.
        icon = (ImageView)findViewById(com.android.internal.R.id.replace_app_icon);
        icon.setImageDrawable(next.info.applicationInfo.loadIcon(context.getPackageManager()));
        text = (TextView)findViewById(R.id.replace_app_text);
        text.setText(context.getResources().getString(17040260,
                next.info.applicationInfo.loadLabel(context.getPackageManager()).toString()));

        icon = (ImageView)findViewById(com.android.internal.R.id.original_app_icon);
        icon.setImageDrawable(cur.info.applicationInfo.loadIcon(context.getPackageManager()));
        text = (TextView)findViewById(R.id.original_app_text);
        text.setText(context.getResources().getString(17040261,
                cur.info.applicationInfo.loadLabel(context.getPackageManager()).toString()));
    }
}
