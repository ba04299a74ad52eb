/*
 * Shows a floating game-mode message window and keeps it in step with device state. show() and
 * showDialog() build an OemSceneGameModeMessage view, add it as a system dialog window, fade it in
 * over 500 ms, and start a fade-out that begins after a 2 s delay and ends by removing the window.
 * mCurrentShowingView is the shared state: it is non-null exactly while a window is attached, and
 * every refresh or removal path checks it first. Observers registered in the constructor either
 * refresh the shown view through mHandler or hide the panel. These cover the foreground package,
 * the active A2DP device, the esport setting, phone state and user switches. mGameModeUIAcquired
 * records whether a caller still wants the UI, so configurationChanged can rebuild it for the new
 * orientation.
 */
package com.ixlalor.android.server.scene;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.UserSwitchObserver;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.IWindowManager;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.server.LocalServices;
import com.android.server.OnePlusUtil;
import com.android.server.wm.WindowManagerInternal;

import java.util.ArrayList;
import java.util.Arrays;

public class OemSceneGameModePanel implements OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {
    private static final String TAG = "OemSceneGameModePanel";

    /**
     * Runs onChange on the handler passed to super. When a message view is showing, it replays the
     * fade-in and delayed fade-out cycle, then asks the view to refresh its state for the new
     * setting value.
     */
    public class EsportStatusContentObserver extends ContentObserver {

        public EsportStatusContentObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            if(mCurrentShowingView != null) {
                if (mCurrentShowingView instanceof OemSceneGameModeMessage) {
                    animateSimple();
                }

                mCurrentShowingView.updateViewState();
            }
        }

    }

    private static final String UID_NO_3RD_CALLING = "-1";
    private static final String ACTION_PHONE_STATE = "android.intent.action.PHONE_STATE";
    private static final String VALUE_ON = "1";

    /**
     * Used for both the fade-in and the fade-out, so a full cycle is 500 ms in, a 2000 ms wait,
     * then 500 ms out.
     */
    private static final long MESSAGE_ANIMATION_DURATION = 500;
    private static final long SHORT_DURATION_TIMEOUT = 1500;

    /**
     * Verbose logs are written only on debuggable builds.
     */
    private static final boolean DBG = Build.IS_DEBUGGABLE;

    private Context mContext;
    private WindowManager mWManager = null;
    private WindowManager.LayoutParams layoutParams;
    private ValueAnimator mShowAnimator;
    private ValueAnimator mHideAnimator;
    /**
     * Set by showSimple and cleared only by the hide animator's end listener or by hide(false),
     * each time after the view is removed from the window manager.
     */
    private OemSceneGameModeView mCurrentShowingView = null;
    private IWindowManager mWindowManagerService;
    private WindowManagerInternal mWindowManagerInternal;
    private static OemSceneGameModeView sCurrentShowingViewDialogPort = null;
    private static OemSceneGameModeView sCurrentShowingViewDialogLand = null;

    private String mFgPkg = "";

    private Handler mHandler;

    private ESportGuider mESportGuider = null;
    private static final Uri URI_ESPORT_STATUS = Settings.System
            .getUriFor("esport_mode_enabled");

    private EsportStatusContentObserver mEsportStatusContentObserver;
    private boolean mBtA2dpOn = false;

    /**
     * Set by show() and showDialog() and cleared by the public hide(); configurationChanged
     * re-creates the window only while this is true.
     */
    private boolean mGameModeUIAcquired = false;

    /**
     * Read by getDialogHeight and reset to null on every hide.
     */
    private static View sDialogView;

    /**
     * Filled once in the constructor from a string array resource and later only read.
     */
    private ArrayList<String> mHapticFeedbackSupportedApp = new ArrayList<String>();

    /**
     * Registers the receivers and observers, links the esport guider to this panel and loads the
     * haptic list. Its callbacks use mHandler, so the handler must be ready before this runs.
     */
    public OemSceneGameModePanel(Context context, Handler handler) {
        super();

        mContext = context;
        mHandler = handler;

        mWManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowManagerService = WindowManagerGlobal.getWindowManagerService();
        mWindowManagerInternal = LocalServices.getService(WindowManagerInternal.class);

        // The two animators are created once and reused, so each start path first strips the
        // listeners left over from the previous run.
        mShowAnimator = ValueAnimator.ofFloat(new float[] { 0.0F, 1.0F });
        mHideAnimator = ValueAnimator.ofFloat(new float[] { 1.0F, 0.0F });

        listenForCallState();
        listenFor3rdCallState();

        listenForA2dpConnection();
        try {
            ActivityManager.getService().registerUserSwitchObserver(new UserSwitchObserver() {
                @Override
                public void onUserSwitchComplete(int newUserId) throws RemoteException {
                    // The window is hidden on mHandler so that the view removal runs on the
                    // handler's thread, not on the thread that delivers the user-switch callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hide();
                        }
                    });
                }
            }, OemSceneGameModePanel.class.getName());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        mESportGuider = ESportGuider.getInstance(context);
        mESportGuider.setPanel(this);

        mEsportStatusContentObserver = new EsportStatusContentObserver(context,
                mHandler);
        // USER_ALL makes a change to the setting for any user trigger onChange.
        mContext.getContentResolver().registerContentObserver(URI_ESPORT_STATUS,
                false, mEsportStatusContentObserver, UserHandle.USER_ALL);

        OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(this);

        initHapticFeedbackAppList();
    }

    /**
     * Records the new foreground package and, if a window is showing and the package really
     * changed, posts one options refresh. For example, going from package A to B while showing
     * posts a refresh, but a repeat report of B does nothing. The null check is repeated inside
     * the runnable because the window may be removed before it runs.
     */
    @Override
    public void frontPackageChanged(String packageName, int uid,
            int pid, String lpackageName, int luid, int lpid) {
        if (DBG) {
            Log.v(TAG, "Current fg pgk: " + packageName);
        }

        String oldPkg = mFgPkg;

        mFgPkg = packageName;

        if(mCurrentShowingView != null){
            if (oldPkg != null && !oldPkg.equals(mFgPkg)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mCurrentShowingView != null) {
                                mCurrentShowingView.updateViewOptions();
                            }
                        } catch (NullPointerException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
            }
        }
    }

    public String getFgPkg() {
        return mFgPkg;
    }

    public boolean isGameModeUIShowing() {
        return mCurrentShowingView != null;
    }

    /**
     * Only writes the trigger setting, and only when recoverCachedFuncs is true. No window is
     * created here.
     */
    public void silentShow(boolean recoverCachedFuncs) {
        if (recoverCachedFuncs) {
            Settings.System.putStringForUser(mContext.getContentResolver(),
                    "esport_mode_enable_trigger", VALUE_ON, UserHandle.USER_CURRENT);
        }
    }

    /**
     * Marks the UI as wanted even when it returns early because a window already exists.
     */
    public void show() {
        mGameModeUIAcquired = true;
        if (mCurrentShowingView != null) {
            Log.w(TAG, "There is gaming mode UI shown. Ignore.");
            return;
        }
        show(true);
    }

    /**
     * Unlike show(), this replaces any existing window. The old view is removed at once without a
     * fade, then a new one is built.
     */
    public void showDialog(boolean anim) {
        mGameModeUIAcquired = true;
        hide(false);
        showSimple();
    }

    private void show(boolean animateView) {
        if (mCurrentShowingView != null) {
            Log.w(TAG, "There is gaming mode UI shown. Ignore.");
            return;
        }

        // Stops both shared animators before a new view appears, so a pending fade cannot act on
        // it.
        mShowAnimator.cancel();
        mHideAnimator.cancel();
        mShowAnimator.end();
        mHideAnimator.end();

        showSimple();
    }

    public WindowManager getWindowManager() {
        return mWManager;
    }

    /**
     * Builds the portrait message view first. In landscape it replaces it with the landscape
     * layout, falling back to portrait if that resource is missing. It then attaches the view as a
     * wrap-content window and starts the fade cycle.
     */
    private void showSimple() {
        mCurrentShowingView = new OemSceneGameModeMessage(mContext, 84607104, this, true);
        TextView gameModeTitle = (TextView)mCurrentShowingView.findViewById(84410478);
        ImageView gameModeOptionBtn = (ImageView)mCurrentShowingView.findViewById(84410480);
        int maxTextLength = 25;
        // A title whose byte length differs from its character count counts as full-width and gets
        // the 15 limit instead of 25.
        if(checkIfFullWidthFontType(gameModeTitle.getText().toString())){
                    maxTextLength = 15;
                }
        if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                mCurrentShowingView = new OemSceneGameModeMessage(mContext, 84607105, this, true);
            } catch (Resources.NotFoundException e) {
                // Fall back to the portrait layout
                mCurrentShowingView = new OemSceneGameModeMessage(mContext, 84607104, this, true);
                Log.e(TAG, "ResourceNotFoundException:" +e.getMessage());
            }
        }
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG, 8, 0xFFFFFFFE);
        layoutParams.gravity = 49;

        layoutParams.privateFlags |= 0x10;

        layoutParams.setTitle("GameModeMsg");
        mWManager.addView(mCurrentShowingView, layoutParams);

        // The content lays out as if the status bar were not there.
        mCurrentShowingView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        animateSimple();
    }

    /**
     * Compares the character count with the length of getBytes() in the platform default charset.
     * For example, "Game" gives 4 and 4, so false, while "é" gives 1 and 2 in UTF-8, so true. Null
     * returns false.
     */
    private boolean checkIfFullWidthFontType(String source){
    		if(null == source){
    			return false;
    		}
    		if((source.length() == source.getBytes().length)){
    			return false;
    		}
    		return true;
    }

    /**
     * Starts both animators together. The fade-out waits 2000 ms, so the view fades in over 0–500
     * ms, fades out over 2000–2500 ms, and is then removed.
     */
    protected void animateSimple() {
        startShownAnimator();
        startHideAnimator(true);
    }

    public void toShowDetail(boolean animateView) {
        showSimple();
    }

    /**
     * Returns 0 when no dialog view is recorded, which includes any time after hide has run.
     */
    public static int getDialogHeight() {
        if (sDialogView == null) {
            return 0;
        }

        return sDialogView.getHeight();
    }

    /**
     * The drawing rect is in the view's own coordinates, so it is shifted by the on-screen
     * location before the test. For example, a rect of 0,0,100,50 at screen position 20,30 becomes
     * 20,30,120,80, which contains the point (50,40).
     */
    private boolean inViewInBounds(View view, int x, int y) {
        Rect outRect = new Rect();
        int[] location = new int[2];
        view.getDrawingRect(outRect);
        view.getLocationOnScreen(location);
        outRect.offset(location[0], location[1]);
        return outRect.contains(x, y);
    }

    /**
     * Makes the view visible when the fade-in starts and asks it to play GAMEMODE_ANIMATION when
     * the fade-in ends, each time only if a view is still attached.
     */
    private void startShownAnimator() {
        mShowAnimator.removeAllUpdateListeners();
        mShowAnimator.removeAllListeners();
        mShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
           @Override
           public void onAnimationUpdate(ValueAnimator animation) {
               float alpha = (Float) animation.getAnimatedValue();
               if (mCurrentShowingView != null) {
                 mCurrentShowingView.setAlpha(alpha);
               }
           }
        });

        mShowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mCurrentShowingView != null) {
                    mCurrentShowingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCurrentShowingView != null) {
                    mCurrentShowingView.doSomething(OemSceneGameModeView.GAMEMODE_ANIMATION);
                }
            }
        });

        mShowAnimator.setDuration(MESSAGE_ANIMATION_DURATION);
        mShowAnimator.start();
    }

    /**
     * Clearing the flag first stops a later configuration change from re-creating the window.
     */
    public void hide() {
        mGameModeUIAcquired = false;
        hide(true);
    }

    /**
     * With animate, the view is removed only when the 500 ms fade-out ends. Without it, the view
     * is removed at once. In both cases the esport guider is hidden and the dialog view reference
     * is dropped.
     */
    private void hide(boolean animate) {
        mShowAnimator.cancel();
        mHideAnimator.cancel();
        mShowAnimator.end();
        mHideAnimator.end();

        if (animate) {
            startHideAnimator();
        } else if (mCurrentShowingView != null) {
            mWManager.removeView(mCurrentShowingView);
            mCurrentShowingView = null;
        }
        mESportGuider.hide(); //To make sure the guide view is removed.

        sDialogView = null;
    }

    /**
     * Posted to mHandler. It plays the esport animation only when the current user's setting is
     * "1". Any exception, including the one thrown when no view is showing, is caught and dropped.
     */
    public void doneEsportModeGuiderHide() {
        mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean modeOn = VALUE_ON.equals(Settings.System.getStringForUser(
                                    mContext.getContentResolver(),
                                    "esport_mode_enabled", UserHandle.USER_CURRENT));

                            if (modeOn) {
                                mCurrentShowingView.doSomething(OemSceneGameModeView.ESPORTMODE_ANIMATION);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
    }

    private void startHideAnimator() {
        startHideAnimator(false);
    }

    /**
     * The start delay must be set on every call because the animator is reused and keeps its last
     * delay. A delayed run would otherwise turn an immediate hide into a 2 s wait. When the fade
     * ends, the view is made invisible, removed and cleared.
     */
    private void startHideAnimator(boolean delayed) {
        mHideAnimator.removeAllUpdateListeners();
        mHideAnimator.removeAllListeners();
        mHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                if (mCurrentShowingView != null) {
                    mCurrentShowingView.setAlpha(alpha);
                }
            }
        });

        mHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCurrentShowingView != null) {
                    mCurrentShowingView.setVisibility(View.INVISIBLE);
                    mWManager.removeView(mCurrentShowingView);
                    mCurrentShowingView = null;
                }
            }
        });

        mHideAnimator.setDuration(MESSAGE_ANIMATION_DURATION);
        if (delayed) {
            mHideAnimator.setStartDelay(2000L);
        } else {
            mHideAnimator.setStartDelay(0L);
        }
        mHideAnimator.start();
    }

    /**
     * Removes the window at once and copies the new orientation into the context's configuration
     * so showSimple picks the matching layout. It re-shows the window only if the UI is still
     * wanted.
     */
    public void configurationChanged(Configuration newConfig) {
        hide(false);
        mContext.getResources().getConfiguration().orientation = newConfig.orientation;
        if (mGameModeUIAcquired)
            show(false);
    }

    /**
     * Hides with a fade when a call starts ringing or goes off-hook. Other states, such as idle,
     * leave the window alone.
     */
    private void listenForCallState() {
        IntentFilter callStateFilter = new IntentFilter();
        callStateFilter.addAction(ACTION_PHONE_STATE);
        mContext.registerReceiver(new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
              String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
              Log.d(TAG, "new call status: " + state);
            if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)
                    || state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
              hide(true);
            }
          }
        }, callStateFilter);
    }
    private void listenFor3rdCallState() {
    }

    /**
     * Matches only exact package names.
     */
    public boolean isSupportHapticFeedbackApp(String pkg) {
        if(mHapticFeedbackSupportedApp.contains(pkg)) {
            return true;
        }
        return false;
    }

    /**
     * Each entry keeps its text before the first ';' as the package name. For example,
     * "com.x.game;extra" gives "com.x.game", and an entry without ';' is kept whole.
     */
    private void initHapticFeedbackAppList() {
        ArrayList<String> tmpList = new ArrayList<String>(Arrays.asList(mContext.getResources().getStringArray(
                84017172)));
        for (int i = 0; i < tmpList.size(); i++) {
            String pkg = tmpList.get(i).split(";")[0];
            mHapticFeedbackSupportedApp.add(pkg);
        }
        Log.v(TAG, "Support haptic feedback app list:" + mHapticFeedbackSupportedApp.toString());
    }

    /**
     * Treats A2DP as on whenever the broadcast carries an active device and off when the device
     * extra is null. The view is refreshed only when that value flips while a window is showing.
     */
    private void listenForA2dpConnection() {
        IntentFilter btFilter = new IntentFilter();
        btFilter.addAction(BluetoothA2dp.ACTION_ACTIVE_DEVICE_CHANGED);
        mContext.registerReceiver(new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
              boolean oldBtA2dpOn = mBtA2dpOn;
              BluetoothDevice btDevice = (BluetoothDevice) intent
                      .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
              mBtA2dpOn = (btDevice != null);
              if (DBG)Log.v(TAG, "oldBtA2dpOn: "+oldBtA2dpOn +"/ mBtA2dpOn: " + mBtA2dpOn);

              if (oldBtA2dpOn != mBtA2dpOn
                      && mCurrentShowingView != null) {
                  mHandler.post(new Runnable() {
                      @Override
                      public void run() {
                          try {
                              mCurrentShowingView.updateViewOptions();
                          } catch (NullPointerException e) {
                              Log.e(TAG, e.getMessage());
                          }
                      }
                  });
              }
          }
        }, btFilter);
    }

    public boolean isBtA2dpOn() {
        return mBtA2dpOn;
    }

}
