/*
 * Base view for the game-mode overlays: it inflates a layout into itself, keeps the owning panel,
 * and provides empty hooks that the panel calls and subclasses override. It forwards configuration
 * changes to the panel and turns Home, Back, App Switch and Menu key releases into a panel hide.
 */
package com.ixlalor.android.server.scene;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class OemSceneGameModeView extends RelativeLayout {

    protected Context mContext;

    protected RelativeLayout mViewRoot;

    protected OemSceneGameModePanel mPanel;

    protected boolean mIsViewAdded = false;

    protected boolean mAnimate = false;

    /**
     * Codes passed to doSomething: the panel sends GAMEMODE_ANIMATION when its fade-in ends and
     * ESPORTMODE_ANIMATION after the esport guider hides.
     */
    public static final int GAMEMODE_ANIMATION = 0;
    public static final int ESPORTMODE_ANIMATION = 1;

    public static final int DONTSHOWAGAIN_DEFAULT = -1;
    public static final int DONTSHOWAGAIN_ON = 1;
    public static final int DONTSHOWAGAIN_OFF = 0;

    public static int sDontShowAgainValue = -1;


    /**
     * Inflating with this as the root attaches the layout's children here and returns this view,
     * so mViewRoot is this same object. updateView runs from the base constructor, before a
     * subclass's own field initializers.
     */
    public OemSceneGameModeView(Context context, int resID, OemSceneGameModePanel panel, boolean animate) {
        super(context);
        mContext = context;
        mPanel = panel;
        mAnimate = animate;

        mViewRoot = (RelativeLayout) LayoutInflater.from(mContext).inflate(resID, this);
        updateView();
    }

    /**
     * The panel responds by removing this view and, if the UI is still acquired, creating a new
     * one.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPanel.configurationChanged(newConfig);
        Log.v("OemSceneGameModeView", "OemSceneGameModeView onConfigurationChanged, orientation:" + newConfig.orientation);
        Log.v("OemSceneGameModeView", "OemSceneGameModeView mContext, orientation:" + mContext.getResources().getConfiguration().orientation);
    }

    public void updateView() {

    }

    public void updateViewState() {

    }

    public void doSomething(int anim) {

    }

    public void updateViewOptions() {

    }

    /**
     * Both the down and up events of these four keys are consumed, and hide fires only on the up
     * event, so one press hides the UI once.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME
                || event.getKeyCode() == KeyEvent.KEYCODE_BACK
                || event.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH
                || event.getKeyCode() == KeyEvent.KEYCODE_MENU) {

            if (event.getAction() == KeyEvent.ACTION_UP) {
                mPanel.hide();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Setting a measured dimension first keeps a size in place even if the parent measure throws
     * IllegalStateException; that exception is logged.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IllegalStateException e) {
            Log.e("OemSceneGameModeView", e.getMessage());
        }
    }

}
