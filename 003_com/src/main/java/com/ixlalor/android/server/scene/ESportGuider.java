/*
 * Shows an introduction dialog for game mode as a system-dialog window added directly through
 * WindowManager. show picks one of four layouts from feature flag 282 and the current orientation,
 * fills them in initView, and adds the window. hide removes the window and tells the attached
 * panel. The guide button either saves the "don't show again" choice in Settings.System for the
 * current user and dismisses, or, on the feature-282 layout, moves from the no-disturb page (state
 * 0) to the boost page (state 1). A configuration-change broadcast rebuilds the window while it is
 * showing, so its layout follows rotation.
 */
package com.ixlalor.android.server.scene;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.OpFeatures;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ESportGuider {
    private static final String TAG = "ESportGuider";

    private static final String VALUE_ON = "1";
    private static final String VALUE_OFF = "0";

    private static final boolean DBG = Build.IS_DEBUGGABLE;

    /**
     * Holds the checkbox value loaded from settings when the view was built, so that the click
     * handler writes to settings only when the user actually changed it.
     */
    private static boolean mInitialDontShowAgainChecked = false;

    private Context mContext;

    private ContentResolver mResolver;
    private WindowManager mWindowManager;

    private LinearLayout mESportGuideLayout;
    /**
     * Created lazily without locking. Only the context passed on the first getInstance call is
     * kept.
     */
    private static ESportGuider sInstance = null;

    private int mRotation = 0;
    private boolean mEsportModeOn = false;

    private OemSceneGameModePanel mOemSceneGameModePanel = null;

    /**
     * True from the end of show until hide. configurationChanged rebuilds the window only while
     * this is set.
     */
    private boolean mAcquired = false;

    private View mGuiderBodyLayout;
    private View mGuiderBody;
    private CheckBox mDontShowAgain;
    private TextView mDontShowAgainText;
    private TextView mGuideButton;
    private LayoutInflater mInflater;
    /**
     * The page shown on the feature-282 layout: 0 is no-disturb and 1 is game boost. Only
     * updateBoostModeView changes it.
     */
    private int mState = 0;
    /**
     * Each of these two flags is true while its Settings value is still 0, meaning that intro has
     * not been turned off.
     */
    private boolean mShowNoDisturb = true;
    private boolean mShowGameBoost = true;
    private DismissListener mDismissListener;

    public static ESportGuider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ESportGuider(context);
        }
        return sInstance;
    }

    /**
     * Every construction, including a direct call to this public constructor, registers its own
     * configuration receiver on the context.
     */
    public ESportGuider(Context context) {
        mContext = context;
        mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResolver = context.getContentResolver();
        listenForConfigChanged();
    }

    public void setPanel(OemSceneGameModePanel panel) {
        mOemSceneGameModePanel = panel;
    }

    public class ESportGuiderView extends LinearLayout {
        public ESportGuiderView(Context context, int resId) {
            super(context);
            LayoutInflater.from(context).inflate(resId, this);
        }
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if ((event.getKeyCode() == KeyEvent.KEYCODE_HOME)
                || (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                || (event.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH)
                || (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    ESportGuider.this.hide();
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }

    public boolean isAcquired() {
        return mAcquired;
    }

    /**
     * Calls hide first, so a repeated call or a rebuild after a configuration change replaces the
     * window and never stacks a second one.
     */
    protected synchronized void show() {

        hide();

        if (OpFeatures.isSupport(new int[] {282})) {
            mESportGuideLayout = new ESportGuiderView(mContext,
                        com.ixlalor.internal.R.layout.game_mode_guide_fnatic);
        } else {
            mESportGuideLayout = new ESportGuiderView(mContext,
                        com.ixlalor.internal.R.layout.game_mode_guide);
        }


        WindowManager.LayoutParams mESportGuidegParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        int orientation = mContext.getResources().getConfiguration().orientation;

        // In landscape, the portrait view inflated above is thrown away and replaced. The height
        // also becomes MATCH_PARENT, so the dialog fills the screen height.
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            if (OpFeatures.isSupport(new int[] {282})) {
                mESportGuideLayout = new ESportGuiderView(mContext,
                        com.ixlalor.internal.R.layout.game_mode_guide_land_fnatic);
            } else {
                mESportGuideLayout = new ESportGuiderView(mContext,
                        com.ixlalor.internal.R.layout.game_mode_guide_land);
            }

            mESportGuidegParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        // Views are wired and filled before addView, so the window already has its final content
        // when it first appears.
        initView(mESportGuideLayout);
        mESportGuidegParams.gravity = Gravity.CENTER;
        mESportGuidegParams.privateFlags |= 0x12;
        mESportGuidegParams.setTitle("ESportGuider");

        mWindowManager.addView(mESportGuideLayout, mESportGuidegParams);

        mESportGuideLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Set only after addView has succeeded; if addView throws, the flag keeps the false value
        // that hide set.
        mAcquired = true;
    }

    /**
     * Looks up child views by id in the inflated layout without any null checks, so every layout
     * variant must contain the button, checkbox and checkbox-text ids.
     */
    private void initView(final ViewGroup viewGroup) {
        mGuiderBodyLayout = viewGroup
                .findViewById(com.ixlalor.internal.R.id.game_mode_guide_body_layout);
        mGuiderBody = viewGroup.findViewById(com.ixlalor.internal.R.id.game_mode_guide_body);
        mGuideButton = (TextView)viewGroup
                .findViewById(com.ixlalor.internal.R.id.oneplus_contents_text_button);
        // Traced on the feature-282 layout with both intros pending and the box unchecked: the
        // first click saves nothing and falls through to show the boost page. The second click,
        // with mState now 1, dismisses. On the other layouts the first click always dismisses.
        mGuideButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mDontShowAgain != null) {
                    if (OpFeatures.isSupport(new int[] {282})) {
                        if (mDontShowAgain.isChecked()) {
                            // Saves 1 under the key for the current page, so the next initView
                            // skips that page.
                            String reference = mState == 0 ? "boost_mode_no_disturb_intro" :
                                "boost_mode_game_boost_intro";
                            Settings.System.putIntForUser(mContext.getContentResolver(), reference,
                                1, UserHandle.USER_CURRENT);
                        }
                    } else {
                        boolean dontShowAgainChecked = mDontShowAgain.isChecked();
                        //save "Dont show again" checkbox changes to database
                        if (mInitialDontShowAgainChecked != dontShowAgainChecked) {
                            Settings.System.putIntForUser(mContext.getContentResolver(),
                                "game_mode_show_fnatic_intr",
                                dontShowAgainChecked ? 1 : 0, UserHandle.USER_CURRENT);
                        }
                        if (mDismissListener != null) {
                            mDismissListener.onDialogDismissed();
                        }
                        hide();
                        return;
                    }
                }
                // Dismisses in every case except the feature-282 layout still on page 0 with the
                // boost intro pending. In that one case it advances to the boost page.
                if (!OpFeatures.isSupport(new int[] {282}) || mState != 0 || !mShowGameBoost) {
                    if (mDismissListener != null) {
                        mDismissListener.onDialogDismissed();
                    }
                    hide();
                    return;
                }

                updateBoostModeView(viewGroup, 1);
                mGuideButton.setText(com.ixlalor.internal.R.string.game_dnd_btn_text);
            }
        });
        // Order matters here: the boost page is drawn first and the no-disturb page then
        // overwrites it. If both are pending, page 0 shows with a "next" label. If only boost is
        // pending, mState ends at 1, so the first click dismisses. If neither is pending, mState
        // keeps its previous value.
        if (OpFeatures.isSupport(new int[] {282})) {
            mShowNoDisturb = Settings.System.getIntForUser(mContext.getContentResolver(),
                "boost_mode_no_disturb_intro", 0, UserHandle.USER_CURRENT) == 0;
            mShowGameBoost = Settings.System.getIntForUser(mContext.getContentResolver(),
                "boost_mode_game_boost_intro", 0, UserHandle.USER_CURRENT) == 0;
            if (mShowGameBoost) {
                updateBoostModeView(viewGroup, 1);
            }
            if (mShowNoDisturb) {
                updateBoostModeView(viewGroup, 0);
            }
            if (mShowNoDisturb && mShowGameBoost) {
                mGuideButton.setText(com.ixlalor.internal.R.string.boost_btn_next);
            }
        } else {
            updateIntroEntryView(viewGroup);
        }
        mDontShowAgain = (CheckBox)viewGroup
                .findViewById(com.ixlalor.internal.R.id.oneplus_contents_dont_show_again);
        // The checkbox starts checked only when the shared settings key holds 1. A missing key
        // reads as 0, so the box starts unchecked.
        boolean dontShowAgain = Settings.System.getIntForUser(mContext.getContentResolver(),
                "game_mode_show_fnatic_intr", 0, UserHandle.USER_CURRENT) == 1;
        mDontShowAgain.setChecked(dontShowAgain);
        mInitialDontShowAgainChecked = mDontShowAgain.isChecked();
        mDontShowAgainText = (TextView)viewGroup
                .findViewById(com.ixlalor.internal.R.id.oneplus_contents_dont_show_again_text);
        mDontShowAgainText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDontShowAgain.setChecked(!mDontShowAgain.isChecked());
            }
        });
        // The button and checkbox are tinted red only when the wallpaper provider's metadata
        // version is exactly 1.
        if (isFnaticVersion1(mContext)) {
            mGuideButton.setTextColor(mContext.getColor(com.ixlalor.internal.R.color.red_dot_color));
            mDontShowAgain.setButtonTintList(
                    ColorStateList.valueOf(mContext.getColor(com.ixlalor.internal.R.color.red_dot_color)));
        }
    }

    /**
     * All pages share one image, title and description view. Any state other than 0 or 1 changes
     * nothing, including mState.
     */
    void updateBoostModeView(final ViewGroup viewGroup, int state) {
        ImageView functionImg = (ImageView)viewGroup
                .findViewById(com.ixlalor.internal.R.id.oneplus_contents_function_img);
        TextView functionTitle = (TextView)viewGroup
                .findViewById(com.ixlalor.internal.R.id.oneplus_contents_function_title);
        TextView functionDesc = (TextView)viewGroup
                .findViewById(com.ixlalor.internal.R.id.oneplus_contents_function_desc);
        switch (state) {
            case 0:
                functionImg.setImageResource(com.ixlalor.internal.R.drawable.oem_dialog_dnd);
                functionTitle.setText(com.ixlalor.internal.R.string.boost_mode_no_disturb_intro_title);
                functionDesc.setText(com.ixlalor.internal.R.string.boost_mode_no_disturb_intro_message);
                mState = 0;
                break;
            case 1:
                functionImg.setImageResource(com.ixlalor.internal.R.drawable.oem_dialog_boost);
                functionTitle.setText(com.ixlalor.internal.R.string.boost_mode_game_boost_intro_title);
                functionDesc.setText(com.ixlalor.internal.R.string.boost_mode_game_boost_intro_message);
                mState = 1;
                break;
        }
    }

    /**
     * Builds three fixed entries. The third, network-related entry is shown only on two-SIM
     * devices, with the dual-LTE text when the config flag is set.
     */
    void updateIntroEntryView(final ViewGroup v) {
        View intro1 = v.findViewById(com.ixlalor.internal.R.id.game_mode_guide_item1);
        View intro2 = v.findViewById(com.ixlalor.internal.R.id.game_mode_guide_item2);
        View intro3 = v.findViewById(com.ixlalor.internal.R.id.game_mode_guide_item3);
        ImageView myicon1 = (ImageView)intro1.findViewById(com.ixlalor.internal.R.id.oneplus_contents_function_img);
        ImageView myicon2 = (ImageView)intro2.findViewById(com.ixlalor.internal.R.id.oneplus_contents_function_img);
        ImageView myicon3 = (ImageView)intro3.findViewById(com.ixlalor.internal.R.id.oneplus_contents_function_img);
        TextView mymaintext1 = (TextView)intro1.findViewById(com.ixlalor.internal.R.id.oneplus_contents_function_text);
        TextView mymaintext2 = (TextView)intro2.findViewById(com.ixlalor.internal.R.id.oneplus_contents_function_text);
        TextView mymaintext3 = (TextView)intro3.findViewById(com.ixlalor.internal.R.id.oneplus_contents_function_text);
        myicon1.setImageResource(com.ixlalor.internal.R.drawable.oem_dialog_setting);
        myicon2.setImageResource(com.ixlalor.internal.R.drawable.oem_dialog_bike);
        myicon3.setImageResource(com.ixlalor.internal.R.drawable.oem_dialog_phone);
        mymaintext1.setText(com.ixlalor.internal.R.string.game_mode_guider_setting);
        mymaintext2.setText(com.ixlalor.internal.R.string.game_mode_guider_nodisturb);
        if (isDualSimCard(mContext)) {
            intro3.setVisibility(View.VISIBLE);
            if (isSupportDualLTEProject(mContext)) {
                mymaintext3.setText(com.ixlalor.internal.R.string.game_mode_guider_nonetwork_dual);
            } else {
                mymaintext3.setText(com.ixlalor.internal.R.string.game_mode_guider_nonetwork);
            }
        } else {
            intro3.setVisibility(View.GONE);
        }
    }

    private boolean isSupportDualLTEProject(Context context) {
        return context.getResources().getBoolean(com.ixlalor.internal.R.bool.config_dual_lte_mode);
    }

    private boolean isDualSimCard(Context context) {
        // Reads mContext rather than the context parameter. A phone count of exactly 2 counts as
        // dual SIM, so 1 or 3 give false.
        TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneCount = tm.getPhoneCount();
        if (phoneCount == 2) {
            return true;
        }
        return false;
    }

    /**
     * With no window showing, this only clears mAcquired. The panel is told before the view is
     * removed. An exception from either step is logged and swallowed, and the field is still
     * cleared, so a failed removal is never retried.
     */
    protected void hide() {
        if (mESportGuideLayout != null) {
            try {
                if (mOemSceneGameModePanel != null)
                    mOemSceneGameModePanel.doneEsportModeGuiderHide();

                mWindowManager.removeView(mESportGuideLayout);
            } catch (Exception e) {
                Log.e(TAG, "removeView() exception: " + e);
                e.printStackTrace();
            }
            mESportGuideLayout = null;
        }

        mAcquired = false;
    }

    private void listenForConfigChanged() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                    configurationChanged();
                }
            }
        }, filter);
    }

    /**
     * Rebuilding through show reads the orientation and settings again. A page advance that was
     * not saved is lost, so the dialog starts again from the page that settings select.
     */
    public void configurationChanged() {
        if (mAcquired) {
            show();

        }
    }

    public interface DismissListener {
        public void onDialogDismissed();
    }

    public void setDismissListener(DismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    public static boolean isFnaticVersion1(Context context) {
        return getFnaticWallPapersVersion(context) == 1;
    }

    /**
     * Reads the version from the metadata of the content provider whose authority is given as the
     * first argument.
     */
    public static int getFnaticWallPapersVersion(Context context) {
        return getMetaData(context, "net.oneplus.wallpaperresources",
                "oneplusFnaticWalllpaperVersion");
    }

    /**
     * Returns 0 when the provider cannot be resolved, when it has no metadata, when the key is
     * absent (Bundle.getInt defaults to 0) or when any exception is thrown.
     */
    private static int getMetaData(Context context, String uriString, String key) {
        int metaDataValue = 0;
        try {
            PackageManager pm = context.getPackageManager();
            ProviderInfo providerInfo = pm.resolveContentProvider(uriString,
                    PackageManager.GET_META_DATA);
            if (providerInfo == null) {
                Log.d(TAG, "providerInfo is null!");
                return metaDataValue;
            }
            Bundle metaData = providerInfo.metaData;
            if (metaData == null) {
                Log.d(TAG, "metaData is null!");
                return metaDataValue;
            }
            metaDataValue = metaData.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaDataValue;
    }
}
