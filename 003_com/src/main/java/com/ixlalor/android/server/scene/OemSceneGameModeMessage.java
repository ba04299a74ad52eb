/*
 * Game-mode message view inside a panel that shows whether e-sport mode is on and opens the game
 * space settings. updateView looks up the child views from mViewRoot, moves the background below
 * the status bar and wires the settings button, then calls updateViewState. updateViewState reads
 * the "esport_mode_enabled" system setting for the current user and swaps the icon, tint, title
 * and background between the on and off looks. It uses the fields that updateView assigns, so it
 * must not run before updateView.
 */
package com.ixlalor.android.server.scene;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.oneplus.odm.OpDeviceManagerInjector;

import com.ixlalor.internal.R;

public class OemSceneGameModeMessage extends OemSceneGameModeView {

    private View mBackground;
    private ImageView mIcon;
    private TextView mTitle;
    private ImageView mMoreSettingsBtn;
    private OpDeviceManagerInjector mOpDeviceManagerInjector;
    private WindowManager.LayoutParams layoutParams;
    private Handler mHandler = new Handler();
    private static final int RELAUNCH_MSG_DELAYED = 1000;// 1s

    private static final String MSG_GAME_MODE_ON_TACKER_APPID = "YOUR_TRACKER_APP_ID";
    /**
     * The setting counts as on only when it is exactly "1"; a missing setting (null) or any other
     * value means off.
     */
    private static final String VALUE_ON = "1";
    private static final boolean DBG = Build.IS_DEBUGGABLE;
    private static final String TAG = "OemSceneGameModeMessage";
    public OemSceneGameModeMessage(Context context, int layoutId, OemSceneGameModePanel panel,
            boolean verbose) {
        super(context, layoutId, panel, verbose);
    }

    @Override
    public void updateViewState() {
        Resources res = mContext.getResources();
        String eSportMode = Settings.System.getStringForUser(mContext.getContentResolver(),
                "esport_mode_enabled", UserHandle.USER_CURRENT);
        boolean eSportModeEnabled = VALUE_ON.equals(eSportMode);
        if (eSportModeEnabled) {
            // The Fnatic version gets its own icon and tint; the title and background are the same
            // as in the normal on state.
            if (ESportGuider.isFnaticVersion1(mContext)) {
                mIcon.setImageResource(R.drawable.oneplus_contorl_game_message_on_fnatic);
                mIcon.setColorFilter(mContext.getColor(R.color.one_plus_esport_yellow1));
            } else {
                mIcon.setImageResource(R.drawable.oneplus_contorl_game_message_on);
                mIcon.setColorFilter(mContext.getColor(R.color.one_plus_esport_yellow));
            }
            mTitle.setText(R.string.one_plus_control_game_message_on);
            mBackground.setBackgroundDrawable(res.getDrawable(R.drawable.onep_game_mode_switch_on));
        } else {
            mIcon.setImageResource(R.drawable.oneplus_contorl_game_message_off);
            mIcon.setColorFilter(Color.WHITE);
            mTitle.setText(R.string.one_plus_control_game_message_off);
            mBackground.setBackgroundDrawable(res.getDrawable(R.drawable.onep_game_mode_switch_off));
        }
    }

    @Override
    public void updateView() {
        Resources res = mContext.getResources();
        int statusBarHeight=res.getDimensionPixelSize(com.android.internal.R.dimen.status_bar_height);
        mBackground = mViewRoot.findViewById(R.id.background);
        RelativeLayout.LayoutParams backgroundLayoutParams = ((RelativeLayout.LayoutParams)mBackground.getLayoutParams());
        // The status-bar height is added to the existing top margin; for example, a 16px margin
        // with a 72px status bar becomes 88px.
        backgroundLayoutParams.setMargins(backgroundLayoutParams.leftMargin, backgroundLayoutParams.topMargin
            + statusBarHeight, backgroundLayoutParams.rightMargin, backgroundLayoutParams.bottomMargin);
        mBackground.setLayoutParams(backgroundLayoutParams);
        mIcon = mViewRoot.findViewById(R.id.message_icon);
        mTitle = mViewRoot.findViewById(R.id.message_title);
        mMoreSettingsBtn = mViewRoot.findViewById(R.id.more_settings);
        // The panel is hidden first, then the setting is read again at click time, so the extra is
        // "true" or "false" as of the click.
        mMoreSettingsBtn.setOnClickListener(v -> {
            mPanel.hide();
            Intent intent = new Intent("oneplus.intent.action.GAME_SPACE_SETTINGS");
            String eSportMode = Settings.System.getStringForUser(mContext.getContentResolver(), "esport_mode_enabled", UserHandle.USER_CURRENT);
            boolean eSportModeEnabled = VALUE_ON.equals(eSportMode);
            intent.putExtra("esport_mode_enabled", String.valueOf(eSportModeEnabled));
            // The activity is started from a Context, not an Activity, which needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivityAsUser(intent, UserHandle.CURRENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        updateViewState();
    }

    @Override
    public void doSomething(int modeOn) {
    }
}
