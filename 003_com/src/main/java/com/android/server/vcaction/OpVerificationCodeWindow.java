/*
 * Shows a small floating bubble with a verification code in its own PhoneWindow, which is added
 * directly through WindowManager as an input-method dialog window placed just above the IME or
 * near the screen bottom. show() creates and attaches the window on a fresh attach, and on an
 * attached window only refreshes the text, the position and the enter animation. dismiss() and
 * hide() run an exit animation whose end listener detaches the window unless a new show()
 * cancelled it. A touch listener on the content view turns taps into paste events and horizontal
 * or upward drags into close events, both reported through UserEventListener, while short drags
 * snap back. Window position is recomputed from the last IME bounds and the content height, which
 * the pre-draw listener and reInitWMParams share.
 */
package com.android.server.vcaction;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.NonNull;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Slog;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.InternalInsetsInfo;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.policy.PhoneWindow;

import com.ixlalor.internal.R;

/**
 * 验证码接管小气泡窗体
 */
public class OpVerificationCodeWindow {
    private static final String TAG = "OpVCWindow";
    /**
     * Debug logging through logd is on for debuggable builds or when the injector's debug switch
     * is set; logi logs regardless.
     */
    private static final boolean DEBUG = Build.IS_DEBUGGABLE || OpVerificationCodeInjector.FUNC_DEBUG;

    private WindowManager mWindowManager;
    /**
     * The PhoneWindow whose decor view is added to and removed from mWindowManager; it is built
     * once in the constructor and reused for every show.
     */
    private Window mWindow;

    private Context mContext;

    /**
     * Set by dispatchOnCreate so onCreate runs at most once for the life of this object, even
     * across several attach and detach cycles.
     */
    private boolean mCreated = false;

    /**
     * True from the addView in show until detachWindow; show uses it to choose between refreshing
     * an attached bubble and attaching it again.
     */
    private boolean mIsDecorAttachedToWM = false;

    /**
     * Non-null only while attached, because detachWindow clears it; isShowing, dismiss and hide
     * treat null as already gone.
     */
    private View mDecor;

    /**
     * Bubble height in pixels used to place the window above the IME. reInitWMParams writes an
     * estimate and the first pre-draw replaces it with the measured decor height.
     */
    private volatile int mContentHeight = 0;

    /**
     * Copy of the IME bounds from the latest show. A bottom of 0 or less means no IME, which
     * selects bottom anchoring in updateParams.
     */
    private final Rect mLatestImeBounds = new Rect();

    private UserEventListener mUserEventListener;

    private AnimatorSet mEnterAnimSet;
    private AnimatorSet mExitAnimSet;
    private ValueAnimator mMoveCenterAnimator;
    /**
     * Set just before a running animation is cancelled, so the end callback, which cancel also
     * triggers, can tell a cancel from a normal finish; only the dismiss flag changes behaviour,
     * by skipping detachWindow.
     */
    private boolean mIsShowAnimInterrupted = false;
    private boolean mIsDismissAnimInterrupted = false;

    /**
     * Configuration the window was last attached with; needReCreateBubble diffs the current one
     * against it.
     */
    private Configuration mDisplayingCfg;

    private int mDefContentHeightDp = 58;

    /**
     * Raw pixels, not dp, added to the 58dp default to form the fallback content height; at
     * density 3 the sum is 325 + 174 = 499 px.
     */
    private int mDefContentFlingAnimHeight = 325;

    // 当前window相对于输入法window的预留空间，小一点容易看到验证码
    private int mWindowMarginInputTopDp = 14;

    // 纯接管窗口显示位置偏下，能看清验证码即可
    private int mWindowMarginBottomDp = 24;

    /**
     * Durations are in milliseconds; the ANIM_* values are the animType codes accepted by dismiss
     * and passed to UserEventListener.onEventClose.
     */
    private static final int DURATION_ANIM_ENTER = 325;
    private static final int DURATION_ANIM_FLING_OUT = 225;
    static final int DURATION_ANIM_FADE_OUT = 150;
    /**
     * Distance in pixels that the content view travels during a fling-out exit.
     */
    private static final int FLING_ANIM_DISTANCE_PX = 300;
    static final int ANIM_FADING_OUT = 0;
    static final int ANIM_FLING_LEFT = 1;
    static final int ANIM_FLING_TOP = 2;
    static final int ANIM_FLING_RIGHT = 3;

    public OpVerificationCodeWindow(Context context) {
        logi("OpVCWindow Construct Thread @ " + Thread.currentThread().getId());
        // The window has no title bar and a fully transparent background, so only the layout's own
        // drawable shows; the configuration snapshot starts as the one at construction time.
        mContext = context;

        mWindow = new PhoneWindow(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawable(new ColorDrawable(0));
        ((PhoneWindow) mWindow).setContentView(R.layout.op_verification_code_v2);
        mDisplayingCfg = new Configuration(mContext.getResources().getConfiguration());
    }

    /**
     * 为气泡添加用户交互事件的监听
     *
     * @param listener 用户交互事件的监听对象
     */
    public void setUserEventListener(UserEventListener listener) {
        mUserEventListener = listener;
    }

    /**
     * 配置变化（密度、字体缩放、UI模式）时需要重建Window。
     * @return 是否需要重建
     */
    public boolean needReCreateBubble() {
        // Only density, font-scale and UI-mode changes count; window-configuration and screen-size
        // changes are computed for the log line alone, so a change in screen size by itself
        // returns false. An exception is logged and treated as no change.
        try {
            final int diff = mDisplayingCfg.diff(mContext.getResources().getConfiguration());
            final boolean density = (diff & ActivityInfo.CONFIG_DENSITY) != 0,
                    winCfg = (diff & ActivityInfo.CONFIG_WINDOW_CONFIGURATION) != 0,
                    screenSize = (diff & ActivityInfo.CONFIG_SCREEN_SIZE) != 0,
                    fontScale = (diff & ActivityInfo.CONFIG_FONT_SCALE) != 0,
                    uiMode = (diff & ActivityInfo.CONFIG_UI_MODE) != 0;

            boolean handleChange = density || fontScale || uiMode;
            logd(String.format("Handle Change? %b \n Density %b | WinCfg %b| fontScale %b | uiMode %b | screenSize %b",
                    handleChange, density, winCfg, fontScale, uiMode, screenSize));
            return handleChange;
        } catch (Exception e) {
            logd("needReCreateBubble Exception " + e.getMessage());
            return false;
        }
    }

    /**
     * 将气泡显示在当前的顶层窗口上。
     *
     * @param imeBounds 当前的输入法窗口bounds。
     *                  气泡的显示进行定位，便于显示在输入法顶部
     * @param displayCodeStr 气泡显示该验证码字符
     */
    public void show(String displayCodeStr, @NonNull Rect imeBounds) {
        logd("Show W " + mWindow);
        // Copied before either branch, so the refresh path and the first-attach path both position
        // against these bounds.
        mLatestImeBounds.set(imeBounds);
        if (mIsDecorAttachedToWM) {
            // 已经attach到WM时，仅更新内容与位置并重新显示
            if (mDecor != null) {
                // A running exit animation would detach the window when it finishes; cancelling it
                // with the interrupted flag set keeps the refreshed bubble attached.
                cancelDismissAnimIfNeeded();
                updateDisplayingCodeText(displayCodeStr);
                forceReLayoutWindow();
                mDecor.setVisibility(View.VISIBLE);
                startAnim();
            }
            return;
        }
        // onCreate runs only on the first attach; on later attaches the decor view is told the
        // current configuration instead, since it may have changed while detached.
        if (!mCreated) {
            dispatchOnCreate(null);
        } else {
            Configuration config = mContext.getResources().getConfiguration();
            mWindow.getDecorView().dispatchConfigurationChanged(config);
        }

        onStart();

        mDecor = mWindow.getDecorView();
        if (mDecor == null) {
            return;
        }

        updateDisplayingCodeText(displayCodeStr);
        // Listeners are registered on every attach, before addView, so the first pre-draw after
        // attaching measures the real height.
        initViewListeners(mDecor);

        final WindowManager.LayoutParams layoutParams = mWindow.getAttributes();
        // Sets window type, flags and an estimated height before addView; the pre-draw listener
        // corrects the position once the layout is measured.
        reInitWMParams(layoutParams);

        mWindowManager.addView(mDecor, layoutParams);
        mIsDecorAttachedToWM = true;
        // Snapshot refreshed after attaching, so needReCreateBubble compares against the
        // configuration this window was attached with.
        mDisplayingCfg = new Configuration(mContext.getResources().getConfiguration());
        startAnim();
    }

    // 只把气泡内容区设为可触摸区域，其余区域的触摸事件传递给下层窗口。
    private void initViewListeners(final View decorView) {
        if (decorView == null) {
            return;
        }
        final ViewTreeObserver observer = decorView.getViewTreeObserver();
        // Runs once: it removes itself, stores the measured decor height, falls back to the
        // default estimate when the height is 0, and then re-positions the window with that
        // height.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // 移除listener引用，防止内存泄露
                decorView.getViewTreeObserver().removeOnPreDrawListener(this);
                mContentHeight = decorView.getHeight();
                if (DEBUG) {
                    logd("OpVCWindow onPreDraw. ContentH = " + mContentHeight);
                }
                if (mContentHeight == 0) {
                    mContentHeight = mDefContentFlingAnimHeight
                            + dpTopx(mContext, mDefContentHeightDp);
                }
                forceReLayoutWindow();
                return true;
            }
        });

        // The region is re-read each time insets are computed, so it follows layout changes of the
        // content view; if mDecor or the content view is missing, inoutInfo is left unchanged.
        final ViewTreeObserver.OnComputeInternalInsetsListener mInsetsComputer = new ViewTreeObserver.OnComputeInternalInsetsListener() {
            public void onComputeInternalInsets(InternalInsetsInfo inoutInfo) {
                View decorView = mDecor;
                if (decorView != null) {
                    View contentView = decorView.findViewById(R.id.vc_content_custom);
                    if (contentView != null) {
                        inoutInfo.setTouchableInsets(InternalInsetsInfo.TOUCHABLE_INSETS_REGION);
                        inoutInfo.touchableRegion.set(contentView.getLeft(), contentView.getTop(),
                            contentView.getRight(), contentView.getBottom());
                    }
                }
            }
        };
        observer.addOnComputeInternalInsetsListener(mInsetsComputer);

        //观察气泡内容区，一但检测到触摸事件，便记录触摸屏事件的处理方式
        View containerLayout = decorView.findViewById(R.id.vc_content_custom);
        if (containerLayout != null) {
            containerLayout.setOnTouchListener(new View.OnTouchListener() {
                // Pixel thresholds: a drag must pass 40 px before a direction locks, a swipe
                // beyond 150 px closes the bubble, and alpha falls linearly to 0 at 300 px.
                final static int SWIPE_DIRECTION_THRESHOLD = 40;
                final static int SWIPE_EXIT_THRESHOLD = 150;
                final static float SWIPE_ALPHA_THRESHOLD = 300F;

                final static int SWIPE_DEFAULT = 0;
                final static int SWIPE_TOP = 1;
                final static int SWIPE_LEFT = 2;
                final static int SWIPE_RIGHT = 3;
                final static int SWIPE_DOWN = 4;

                // Locked drag direction for the current gesture; it stays SWIPE_DEFAULT until a
                // move passes the direction threshold and is reset on every ACTION_DOWN.
                int swipeDirection = SWIPE_DEFAULT;

                // Window offsets and raw screen touch position captured on ACTION_DOWN; each move
                // is measured from these.
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    final WindowManager.LayoutParams params = mWindow.getAttributes();
                    int diffX;
                    int diffY;
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // A new touch stops a running snap-back so it does not keep writing
                            // the window offset while the finger drags.
                            if (mMoveCenterAnimator != null && mMoveCenterAnimator.isRunning()) {
                                mMoveCenterAnimator.cancel();
                            }
                            // Resets the window to its anchored position and full alpha before
                            // recording start offsets, so every drag begins from the same place.
                            updateParams(params);
                            initialX = params.x;
                            initialY = params.y;
                            initialTouchX = motionEvent.getRawX();
                            initialTouchY = motionEvent.getRawY();
                            swipeDirection = SWIPE_DEFAULT;
                            mWindowManager.updateViewLayout(mDecor, params);
                            return true;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        // Up, cancel and a second finger all end the gesture. With no locked
                        // direction, the finger having stayed within 40 px on each axis, it counts
                        // as a tap and reports paste. A SWIPE_DOWN gesture neither closes nor
                        // snaps back; it only pushes the current params.
                        case MotionEvent.ACTION_POINTER_DOWN: {
                            //未滑动时，验证码自动粘贴到输入区
                            if (swipeDirection != SWIPE_DEFAULT) {
                                diffX = (int) (motionEvent.getRawX() - initialTouchX);
                                diffY = (int) (motionEvent.getRawY() - initialTouchY);
                                boolean isMoveCenter = false;
                                // Downward travel is clamped to 0 so only upward distance counts.
                                // Example: diffY = -120 is within 150, so the bubble snaps back;
                                // diffY = -200 reports a top close.
                                if (swipeDirection == SWIPE_TOP) {
                                    if (diffY > 0) {
                                        diffY = 0;
                                    }
                                    if (Math.abs(diffY) <= SWIPE_EXIT_THRESHOLD) {
                                        isMoveCenter = true;
                                    } else {
                                        if (mUserEventListener != null) {
                                            mUserEventListener.onEventClose(ANIM_FLING_TOP);
                                        }
                                    }
                                } else if (swipeDirection == SWIPE_LEFT || swipeDirection == SWIPE_RIGHT) {
                                    // The close side follows the sign of the final diffX, not the
                                    // locked direction: a drag locked RIGHT that ends at diffX =
                                    // -200 reports ANIM_FLING_LEFT.
                                    if (Math.abs(diffX) <= SWIPE_EXIT_THRESHOLD) {
                                        isMoveCenter = true;
                                    } else {
                                        if (mUserEventListener != null) {
                                            mUserEventListener.onEventClose(diffX > 0 ? ANIM_FLING_RIGHT : ANIM_FLING_LEFT);
                                        }
                                    }
                                }
                                // Snap-back restores the other axis at once and animates the
                                // dragged axis from its current offset back to the start value
                                // over 225 ms; alpha returns to 1 immediately.
                                if (isMoveCenter) {
                                    if (swipeDirection == SWIPE_TOP) {
                                        params.x = initialX;
                                        mMoveCenterAnimator = ValueAnimator.ofInt(params.y, initialY);
                                    } else {
                                        params.y = initialY;
                                        mMoveCenterAnimator = ValueAnimator.ofInt(params.x, initialX);
                                    }
                                    params.alpha = 1.0F;
                                    //闭包记录，比记字段更优
                                    final int direction = swipeDirection;
                                    mMoveCenterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            if (direction == SWIPE_TOP) {
                                                params.y = (int) animation.getAnimatedValue();
                                            } else {
                                                params.x = (int) animation.getAnimatedValue();
                                            }
                                            mWindowManager.updateViewLayout(mDecor, params);
                                        }
                                    });
                                    mMoveCenterAnimator.setDuration(DURATION_ANIM_FLING_OUT);
                                    mMoveCenterAnimator.start();
                                }
                                // Applied in every swipe case, including a close, where the window
                                // keeps its dragged offset and alpha.
                                mWindowManager.updateViewLayout(mDecor, params);
                            } else {
                                if (mUserEventListener != null) {
                                    mUserEventListener.onEventPaste(0);
                                }
                            }

                            return true;
                        }
                        case MotionEvent.ACTION_MOVE:
                            // Moves change nothing visible until a direction locks. Horizontal is
                            // tested first, so a diagonal move of (50, -60) locks RIGHT.
                            diffX = (int) (motionEvent.getRawX() - initialTouchX);
                            diffY = (int) (motionEvent.getRawY() - initialTouchY);
                            if (swipeDirection == SWIPE_DEFAULT) {
                                // 优先判断是否可以水平，如果在阈值内则考虑左右，再次则考虑上下区间，或者将它可认为不再touch事件
                                if (diffX > SWIPE_DIRECTION_THRESHOLD) {
                                    swipeDirection = SWIPE_RIGHT;
                                } else if (diffX < -SWIPE_DIRECTION_THRESHOLD) {
                                    swipeDirection = SWIPE_LEFT;
                                } else {
                                    if (diffY < -SWIPE_DIRECTION_THRESHOLD) {
                                        swipeDirection = SWIPE_TOP;
                                    } else if (diffY > SWIPE_DIRECTION_THRESHOLD) {
                                        swipeDirection = SWIPE_DOWN;
                                    }
                                }
                            } else {
                                // 跟随手指移动气泡，并扣除判定方向时的阈值
                                if (swipeDirection == SWIPE_TOP) {
                                    // Upward drags short of the threshold are ignored and the
                                    // threshold is taken off, so the bubble moves from where the
                                    // lock happened. Example: diffY = -100 gives y = initialY -
                                    // 60, while alpha uses the full distance, 1 - 100/300 ≈ 0.67.
                                    if (diffY > -SWIPE_DIRECTION_THRESHOLD) {
                                        diffY = 0;
                                    }
                                    params.y = initialY + diffY + (diffY < 0 ? SWIPE_DIRECTION_THRESHOLD : 0);
                                    params.alpha = 1.0F - Math.abs(diffY) / SWIPE_ALPHA_THRESHOLD;
                                } else if (swipeDirection == SWIPE_LEFT || swipeDirection == SWIPE_RIGHT) {
                                    // The 40 px threshold is taken back toward the start: diffX =
                                    // 100 locked RIGHT gives x = initialX + 60 and alpha ≈ 0.67. A
                                    // SWIPE_DOWN drag changes neither value, though the layout is
                                    // still pushed.
                                    params.x = initialX + diffX + (swipeDirection == SWIPE_LEFT ? SWIPE_DIRECTION_THRESHOLD : -SWIPE_DIRECTION_THRESHOLD);
                                    params.alpha = 1.0F - Math.abs(diffX) / SWIPE_ALPHA_THRESHOLD;
                                }
                                mWindowManager.updateViewLayout(mDecor, params);
                            }
                            return true;
                    }
                    // 没有任何需要消费的事件在下，需让事件继续传递。
                    return false;
                }
            });
        }
    }
    /**
     * Refuses to start while an enter animation runs, so repeated show calls during the 325 ms
     * entry do not restart it.
     */
    private void startAnim() {
        logd("Show Anim");
        if (mDecor == null) {
            return;
        }

        if (mEnterAnimSet != null && mEnterAnimSet.isRunning()) {
            logi("Single Start Animation Limited");
            return;
        }

        try {
            ImageView mmsIconView = mDecor.findViewById(R.id.logo);
            View container = mDecor.findViewById(R.id.vc_content_custom);
            // An exit fling leaves the content view translated by up to 300 px; resetting here
            // makes a reshown bubble start in place.
            if (container != null) {
                container.setTranslationX(0f);
                container.setTranslationY(0f);
            }
            Interpolator interpolatorEnter = new PathInterpolator(0.4f, 0.0f, 0.4f, 1.0f);

            // The logo slides in from 92 px to the right and fades in, while the content view
            // widens from half scale and fades in, all together over 325 ms.
            ObjectAnimator mmsTranslationX = ObjectAnimator.ofFloat(mmsIconView, "translationX", 92f, 0f);
            ObjectAnimator mmsAlpha = ObjectAnimator.ofFloat(mmsIconView, "alpha", 0f, 1f);


            ObjectAnimator translationScaleX = ObjectAnimator.ofFloat(container, "scaleX", 0.5f, 1f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(container, "alpha", 0f, 1f);


            alpha.setInterpolator(interpolatorEnter);
            mmsTranslationX.setInterpolator(interpolatorEnter);
            mmsAlpha.setInterpolator(interpolatorEnter);

            translationScaleX.setInterpolator(interpolatorEnter);
            alpha.setInterpolator(interpolatorEnter);

            mEnterAnimSet = new AnimatorSet();
            mEnterAnimSet.playTogether(mmsTranslationX, translationScaleX, mmsAlpha, alpha);
            mEnterAnimSet.setDuration(DURATION_ANIM_ENTER);
            mEnterAnimSet.addListener(mEnterAnimationListener);
            // Cleared before start; only cancelShowAnimIfNeeded sets it.
            mIsShowAnimInterrupted = false;
            mEnterAnimSet.start();
        } catch (Exception ex) {
            logi("startAnim Exception " + ex.getMessage());
        }
    }

    public void dismiss(int animType) {
        // Returning early when the decor is gone or an exit is already running means repeated
        // close events run one exit animation.
        if (mDecor == null) {
            // already dismiss, skip this request
            logd("dismiss abort-1. w = " + mWindow);
            return;
        }

        if (mExitAnimSet != null && mExitAnimSet.isRunning()) {
            logd("dismiss abort-2. w = " + mWindow);
            return;
        }

        try {
            View container = mDecor.findViewById(R.id.vc_content_custom);
            int duration;
            ObjectAnimator container_trans = null;
            Interpolator interpolator = new PathInterpolator(0.4f, 0.0f, 0.3f, 1.0f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(container, "alpha", 1.0f, 0.0f);

            alpha.setInterpolator(interpolator);

            // Fling types move the content view 300 px that way over 225 ms; ANIM_FADING_OUT and
            // any unknown value only fade over 150 ms with a steeper curve, using a zero-length
            // translation so the set still pairs two animators.
            switch (animType) {
                case ANIM_FLING_TOP:
                    container_trans = ObjectAnimator.ofFloat(container, "translationY", 0.0f, -FLING_ANIM_DISTANCE_PX);
                    duration = DURATION_ANIM_FLING_OUT;
                    break;
                case ANIM_FLING_LEFT:
                    container_trans = ObjectAnimator.ofFloat(container, "translationX", 0.0f, -FLING_ANIM_DISTANCE_PX);
                    duration = DURATION_ANIM_FLING_OUT;
                    break;
                case ANIM_FLING_RIGHT:
                    container_trans = ObjectAnimator.ofFloat(container, "translationX", 0.0f, FLING_ANIM_DISTANCE_PX);
                    duration = DURATION_ANIM_FLING_OUT;
                    break;
                case ANIM_FADING_OUT:
                default:
                    container_trans = ObjectAnimator.ofFloat(container, "translationY", 0.0f, 0.0f);
                    interpolator = new PathInterpolator(0.7f, 0.0f, 0.6f, 1.0f);
                    duration = DURATION_ANIM_FADE_OUT;
                    alpha.setInterpolator(interpolator);
                    break;

            }
            container_trans.setInterpolator(interpolator);

            mExitAnimSet = new AnimatorSet();
            mExitAnimSet.play(container_trans).with(alpha);
            mExitAnimSet.setDuration(duration);
            // When the set ends without a cancel, this listener detaches the window.
            mExitAnimSet.addListener(mExitAnimationListener);
            mIsDismissAnimInterrupted = false;
            mExitAnimSet.start();
        } catch (Exception ex) {
            logi("Fling Anim Exception " + ex.getMessage());
        }

    }

    private void updateDisplayingCodeText(String newCodeStr) {
        // Skipped unless the decor exists and is visible; on the first-attach path this depends on
        // the decor view's visibility at that moment.
        if (!isShowing()) {
            return;
        }
        TextView codeTextView = mDecor.findViewById(R.id.vc_box);
        if (codeTextView != null) {
            codeTextView.setText(newCodeStr);
        }

        View container = mDecor.findViewById(R.id.vc_content_custom);
        if (container != null) {
            // 先清空再重新设置背景，强制重新加载背景资源
            container.setBackgroundResource(0);
            container.setBackgroundResource(R.drawable.vc_pop_mm_bg);
        }
    }

    public void hide() {
        // Stops a running entry animation so it does not keep animating alongside the 150 ms
        // fade-out; with no decor nothing happens beyond a log.
        if (mDecor != null) {
            cancelShowAnimIfNeeded();
            dismiss(ANIM_FADING_OUT);
        } else {
            logd("hide with null Decor");
        }
    }

    private void forceReLayoutWindow() {
        // Recomputes the anchored position from the latest IME bounds and content height and
        // applies it; does nothing while the bubble is not showing.
        if (!isShowing()) {
            return;
        }
        logd("Force ReLayout, IME startY = " + mLatestImeBounds.bottom + ", ContentH = " + mContentHeight);
        final WindowManager.LayoutParams params = mWindow.getAttributes();
        updateParams(params);
        mWindowManager.updateViewLayout(mDecor, params);
    }

    void updateParams(WindowManager.LayoutParams params) {
        // Any drag offset and drag alpha are discarded here, because x becomes 0 and alpha becomes
        // 1 in both branches.
        params.alpha = 1.0F;
        if (mLatestImeBounds != null && mLatestImeBounds.bottom > 0) {
            // 有输入法时，气泡显示在输入法窗口上方
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.x = 0;
            // With an IME present the window is anchored from the top. mLatestImeBounds is the
            // content frame that the IME leaves, so y is its height minus the bubble height minus
            // the margin. Example: frame top 0 and bottom 1600 (the IME top), content height 499,
            // and 14dp at density 3 (42 px) give y = 1600 - 499 - 42 = 1059.
            params.y = mLatestImeBounds.bottom - mLatestImeBounds.top - mContentHeight - dpTopx(mContext, mWindowMarginInputTopDp);
        } else {
            // Without an IME the window is anchored to the screen bottom with a 24dp offset, which
            // is 72 px at density 3.
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.x = 0;
            params.y = dpTopx(mContext, mWindowMarginBottomDp);
        }
    }

    private void detachWindow() {
        // Guarded so that a second call, or a call after the window was destroyed, does nothing.
        if (mDecor == null || !mIsDecorAttachedToWM || mWindow.isDestroyed()) {
            logd("detachWindow abort");
            return;
        }
        try {
            mWindowManager.removeViewImmediate(mDecor);
            logd("detachWindow success");
        }
        finally {
            // Runs even if removal throws: the decor reference and listener are cleared and the
            // attached flag drops, which sends the next show down the full attach path. The
            // listener must be set again before that show if events are still wanted.
            mDecor = null;
            mWindow.closeAllPanels();
            onStop();
            mIsDecorAttachedToWM = false;
            mUserEventListener = null;
        }
    }

    public boolean isShowing() {
        // A decor that is present but INVISIBLE or GONE counts as not showing.
        return mDecor != null && mDecor.getVisibility() == View.VISIBLE;
    }

    void dispatchOnCreate(Bundle savedInstanceState) {
        if (!mCreated) {
            onCreate(savedInstanceState);
            mCreated = true;
        }
    }

    /**
     * Hooks for subclasses: onCreate once before the first attach, onStart before every attach,
     * onStop after every detach.
     */
    protected void onCreate(Bundle savedInstanceState) {

    }

    protected void onStart() {

    }

    protected void onStop() {

    }

    private void reInitWMParams(WindowManager.LayoutParams params) {
        // An input-method dialog window that never takes focus, passes touches outside it to other
        // windows, may extend beyond screen limits and is shown for all users.
        params.type = WindowManager.LayoutParams.TYPE_INPUT_METHOD_DIALOG;
        params.format = PixelFormat.TRANSPARENT;
        params.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        params.privateFlags = (WindowManager.LayoutParams.PRIVATE_FLAG_NO_MOVE_ANIMATION  | WindowManager.LayoutParams.SYSTEM_FLAG_SHOW_FOR_ALL_USERS);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.setTitle("OpVerificationCodeWindow");

        // Estimated until the first pre-draw: 325 px plus 58dp, e.g. 325 + 174 = 499 px at density
        // 3.
        mContentHeight = mDefContentFlingAnimHeight
                + dpTopx(mContext, mDefContentHeightDp);
        updateParams(params);
    }

    private int dpTopx(Context context, int dp) {
        // The float result is truncated: 14dp at density 2.75 is 38.5 px and becomes 38 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    private void cancelDismissAnimIfNeeded() {
        if (mExitAnimSet != null && mExitAnimSet.isRunning()) {
            logd("Cancel Dismiss Anim");
            // The flag must be set before cancel, because cancel calls onAnimationEnd
            // synchronously and that callback reads the flag to skip detachWindow.
            mIsDismissAnimInterrupted = true;
            mExitAnimSet.cancel();
        }
    }

    private void cancelShowAnimIfNeeded() {
        if (mEnterAnimSet != null && mEnterAnimSet.isRunning()) {
            logd("Cancel Show Anim");
            // Same pattern for the entry animation; here the end callback only logs the flag.
            mIsShowAnimInterrupted = true;
            mEnterAnimSet.cancel();
        }
    }

    Animator.AnimatorListener mExitAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            logd("---Exit Anim Start");
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Detaches only after an exit that ran to completion; clearing mExitAnimSet lets the
            // running check in dismiss pass for the next exit.
            logd("---Exit Anim End. Force Cancel? " + mIsDismissAnimInterrupted);
            if (!mIsDismissAnimInterrupted) {
                detachWindow();
            }
            mIsDismissAnimInterrupted = false;
            mExitAnimSet = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            logd("---Exit Animation Cancel");
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    Animator.AnimatorListener mEnterAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            logd("+++Enter Anim Start");
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Entry ending only clears the flag and the reference; window state is untouched.
            logd("+++Enter Anim End. Force Cancel? " + mIsShowAnimInterrupted);
            mIsShowAnimInterrupted = false;
            mEnterAnimSet = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            logd("+++Enter Anim Cancel");
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Paste from the touch listener passes 0, the same value as ANIM_FADING_OUT, and close passes
     * the fling direction; the bubble itself does not dismiss on either event.
     */
    public interface UserEventListener {
        void onEventPaste(int animType);
        void onEventClose(int animType);
    }

    /**
     * Maps a fling to a close type by its dominant velocity axis: horizontal picks left for
     * velocityX <= 0 and right otherwise, vertical picks top for zero or upward velocityY and a
     * plain fade for downward. A single tap reports paste. Both return the default result of
     * SimpleOnGestureListener.
     */
    class DismissGestureListener extends GestureDetector.SimpleOnGestureListener{
        public DismissGestureListener() {
            super();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            logd(String.format("onFling Event_1 = %s, \n Event_2 = %s, \nvelocityX = %s, \nvelocityY = %s",
                    e1, e2, (velocityX +""), (velocityY + "")));
            if (mUserEventListener != null) {
                int flingAnimType;
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    flingAnimType = velocityX <= 0 ? ANIM_FLING_LEFT : ANIM_FLING_RIGHT;
                } else {
                    flingAnimType = velocityY <= 0  ? ANIM_FLING_TOP : ANIM_FADING_OUT;
                }
                mUserEventListener.onEventClose(flingAnimType);
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mUserEventListener != null) {
                mUserEventListener.onEventPaste(ANIM_FADING_OUT);
            }
            return super.onSingleTapUp(e);
        }
    }

    public static void logi(String content) {
        Slog.i(TAG, content);
    }

    public static void logd(String content) {
        // Debug messages are dropped unless DEBUG is true.
        if (DEBUG) {
            Slog.d(TAG, content);
        }
    }
}
