/*
 * Draws an overlay magnifier on the default display as three surface layers on its layer stack. A
 * full-display main surface is handed to a Listener to render into, a Border drawable layer sits
 * above it, and a Control button bar sits above that when the finger-magnifier setting is on.
 * create builds all three and moves mState from IDLE to CREATED. updateMagnificationSpec then
 * either positions, crops and scales the main layer and border from a MagnificationSpec through
 * MagnifierDisplayPolicy, or hides everything. Every surface edit is queued into the shared static
 * sTransaction and sent by whichever apply runs next, so a queued change can be flushed by a
 * later, unrelated call. mBorder and mControl are static, so all instances share and replace the
 * same two overlays.
 */
package com.android.server.display;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.Slog;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.MagnificationSpec;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.SurfaceSession;

import com.android.internal.util.DumpUtils;

import java.io.PrintWriter;

final class MagnifierSurfaceControl implements DumpUtils.Dump, DisplayManager.DisplayListener {
    /**
     * State values: IDLE before create and after dismiss, CREATED after create, SHOWN while
     * visible, HIDDEN after hide or a size-change rebuild; the methods below assign the literals
     * 1, 2 and 3 instead of these names.
     */
    private static final int CREATED = 1;
    private static final boolean DEBUG = true;
    private static final String FEATURE_OVERLAYMAGNIFIER = "com.sec.feature.overlaymagnifier";
    private static final int HIDDEN = 3;
    private static final int IDLE = 0;
    private static final int SHOWN = 2;
    private static final int STABILIZER = 4;
    private static final String TAG = "MagnifierSurfaceControl";
    /**
     * Static, so the border and control overlays belong to the class; create, the size-change
     * callback and dismiss on any instance replace or clear them.
     */
    private static Border mBorder;
    private static Control mControl;
    /**
     * Static; passed to Listener.onCreateSurface by create.
     */
    private static int mCurrentDisplayId;
    /**
     * Static; written by setCurrentFollowingStatus and read by the size-change callback to decide
     * whether a rotation needs a rebuild.
     */
    private static boolean mCurrentFollowingStatus;
    private static boolean mEnableMagnifierWindowController;
    /**
     * Starts as "dummy" so that the first non-null active theme package read by Control differs
     * from it and loads the two cached colors below, which every Control instance then reuses
     * until the package changes.
     */
    private static String mThemePackage = "dummy";
    private static int mTwPrimaryTextColorLight;
    private static int mTwScreenBackgroundColorLight;
    private Context mContext;
    private DisplayManager mDisplayManager;
    /**
     * Stays 0 unless the device declares FEATURE_OVERLAYMAGNIFIER; a Control bar is only built
     * while it is above 0.
     */
    private int mEnableMagnifierState;
    private SurfaceSession mFxSession;
    private Handler mHandler;
    /**
     * Offsets of the last spec passed to show, reset to -1 by the constructor and hide;
     * enableMagnifierWindowController uses it to place the control bar.
     */
    private MagnificationSpec mLastOffsetSpec;
    private Listener mListener;
    /**
     * Guards mState and the main surface fields against the size-change callback and the public
     * entry points.
     */
    private final Object mLock;
    private MagnifierDisplayPolicy mPolicy;
    private MagnifierDisplayPolicy.OnSizeChangeListener mSizeChangeListener;
    private int mState;
    private Surface mSurface;
    /** Collects the surface changes between openTransaction and closeTransaction, as the global transaction did. */
    static final SurfaceControl.Transaction sTransaction = new SurfaceControl.Transaction();
    private SurfaceControl mSurfaceControl;

    public interface Listener {
        void onChangeSurface(Surface surface);

        void onCreateSurface(Surface surface, int modeId, int displayId);
    }

    /**
     * One translucent layer that fills the magnifier window with a drawable; it is created with
     * alpha 0 and only becomes visible through show.
     */
    private static class Border {
        private static final String TAG = "Magnifier.Border";
        private final boolean DEBUG;
        private Context mContext;
        private Surface mBorderSurface;
        private SurfaceSession mBorderFxSession;
        private SurfaceControl mBorderSurfaceControl;
        private Drawable mDrawableBorder;
        final Object mBorderLock;
        private Rect mPadding;
        private boolean mShowing;

        public Border(Context context, int displayId, int width, int height) {
            this.DEBUG = true;
            this.mShowing = false;
            this.mPadding = new Rect();
            this.mBorderLock = new Object();
            this.mBorderSurface = new Surface();
            this.mBorderFxSession = new SurfaceSession();
            // Global transaction opened so the layer-stack, alpha and layer settings below are
            // sent as one batch by the apply in finally.
            SurfaceControl.openTransaction();
            int w = width;
            int h = height;
            this.mContext = context;
            try {
                // Clamp an invalid size to at least 1x1
                if (w < 1 || h < 1) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("invalid width=");
                    stringBuilder.append(w);
                    stringBuilder.append(" height=");
                    stringBuilder.append(h);
                    Slog.w(TAG, stringBuilder.toString());
                    if (w < 1) {
                        w = 1;
                    }
                    if (h < 1) {
                        h = 1;
                    }
                }
                // The buffer uses the clamped w and h, so an invalid size from the policy still
                // yields a 1x1 layer instead of a build failure.
                this.mBorderSurfaceControl = new SurfaceControl.Builder(this.mBorderFxSession).setName("OverlayMagnifierBorder").setBufferSize(w, h).setFormat(-2).setFlags(-2147483644).build();
                sTransaction.setLayerStack(this.mBorderSurfaceControl, displayId);
                sTransaction.setAlpha(this.mBorderSurfaceControl, 0.0f);
                this.mBorderSurface.copyFrom(this.mBorderSurfaceControl);
                // Layer 1999999 puts the border above the main magnifier layer (1999998) and below
                // the control bar (2000000).
                sTransaction.setLayer(this.mBorderSurfaceControl, 1999999);
            } catch (Surface.OutOfResourcesException e) {
                e.printStackTrace();
            } finally {
                // Runs even when the build throws, and flushes anything else already queued in the
                // shared sTransaction, such as the main surface settings from
                // createDefaultSurface.
                sTransaction.apply();
                SurfaceControl.closeTransaction();
            }
            // Bounds use the clamped size, so the drawable covers the whole buffer.
            this.mDrawableBorder = context.getResources().getDrawable(17303089);
            this.mDrawableBorder.setBounds(0, 0, w, h);
        }

        /**
         * Takes the size from the policy, so a rebuild after a size change picks up the new window
         * dimensions.
         */
        public Border(Context context, int displayId, MagnifierDisplayPolicy policy) {
            this(context, displayId, policy.getWidth(), policy.getHeight());
        }

        /**
         * Redraws the drawable into the buffer on every call before making the layer opaque, so
         * the content is fresh after each hide and show cycle.
         */
        public void show() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("show");
            stringBuilder.append("");
            Slog.d(TAG, stringBuilder.toString());
            synchronized (this.mBorderLock) {
                this.mShowing = true;
                Canvas c = this.mBorderSurface.lockCanvas(null);
                this.mDrawableBorder.draw(c);
                this.mBorderSurface.unlockCanvasAndPost(c);
                SurfaceControl.openTransaction();
                try {
                    sTransaction.setAlpha(this.mBorderSurfaceControl, 1.0f);
                    sTransaction.show(this.mBorderSurfaceControl);
                } finally {
                    sTransaction.apply();
                    SurfaceControl.closeTransaction();
                }
            }
        }

        /**
         * Only hides the layer and keeps the buffer; show redraws it anyway.
         */
        public void hide() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("hide");
            stringBuilder.append("");
            Slog.d(TAG, stringBuilder.toString());
            synchronized (this.mBorderLock) {
                this.mShowing = false;
                SurfaceControl.openTransaction();
                try {
                    sTransaction.setAlpha(this.mBorderSurfaceControl, 0.0f);
                    sTransaction.hide(this.mBorderSurfaceControl);
                } finally {
                    sTransaction.apply();
                    SurfaceControl.closeTransaction();
                }
            }
        }

        /**
         * Releases the Surface, the SurfaceControl and the session; the null checks and nulling
         * make a second call do nothing.
         */
        public void dismiss() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("dismiss");
            stringBuilder.append("");
            Slog.d(TAG, stringBuilder.toString());
            synchronized (this.mBorderLock) {
                SurfaceControl.openTransaction();
                try {
                    if (this.mBorderSurface != null) {
                        this.mBorderSurface.destroy();
                        this.mBorderSurface = null;
                    }
                    if (this.mBorderSurfaceControl != null) {
                        this.mBorderSurfaceControl.release();
                        this.mBorderSurfaceControl = null;
                    }
                    if (this.mBorderFxSession != null) {
                        this.mBorderFxSession.kill();
                        this.mBorderFxSession = null;
                    }
                } finally {
                    sTransaction.apply();
                    SurfaceControl.closeTransaction();
                }
            }
        }

        /**
         * Only queues the move; it takes effect at the next sTransaction.apply, which in the outer
         * show happens in the same transaction block.
         */
        public void setPosition(Point point) {
            synchronized (this.mBorderLock) {
                sTransaction.setPosition(this.mBorderSurfaceControl, point.x, point.y);
            }
        }

        /**
         * Returns the same Rect object each time; create and the size-change callback hand it to
         * the policy.
         */
        public Rect getPadding() {
            return this.mPadding;
        }
    }

    /**
     * Button bar layer with three icons (close, window size, horizontal lock) over a background
     * drawable; icon choice and tint come from system settings and the active theme at
     * construction time.
     */
    private static class Control {
        private static final String TAG = "Magnifier.Control";
        private final boolean DEBUG;
        private int mButtonBgHeight;
        private int mButtonBgLeftRightWidth;
        private int mButtonBgWidth;
        private int mButtonBottomMargin;
        private int mButtonHeight;
        private int mButtonIconSize;
        private int mButtonTopMargin;
        private int mButtonWidth;
        private Context mContext;
        private SurfaceSession mControlFxSession;
        final Object mControlLock;
        private Surface mControlSurface;
        private SurfaceControl mControlSurfaceControl;
        private Drawable mDrawableClose;
        private Drawable mDrawableHorizontalLock;
        private Drawable mDrawableWindowSize;
        private Drawable mDrawableWindowSizeBG;
        private boolean mShowing;

        public Control(Context context, int displayId, int width, int height) {
            int w = width;
            int h = height;
            this.DEBUG = true;
            this.mShowing = false;
            this.mControlLock = new Object();
            this.mButtonBgLeftRightWidth = 0;
            this.mButtonBgWidth = 0;
            this.mButtonBgHeight = 0;
            this.mButtonWidth = 0;
            this.mButtonHeight = 0;
            this.mButtonBottomMargin = 0;
            this.mButtonTopMargin = 0;
            this.mButtonIconSize = 0;
            this.mControlSurface = new Surface();
            this.mControlFxSession = new SurfaceSession();
            SurfaceControl.openTransaction();
            // Dimensions are read before the size check, so the layout math below uses these pixel
            // values with the clamped width.
            this.mButtonBgLeftRightWidth = context.getResources().getDimensionPixelSize(17105235);
            this.mButtonBgWidth = context.getResources().getDimensionPixelSize(17105236);
            this.mButtonBgHeight = context.getResources().getDimensionPixelSize(17105234);
            this.mButtonWidth = context.getResources().getDimensionPixelSize(17105241);
            this.mButtonHeight = context.getResources().getDimensionPixelSize(17105238);
            this.mButtonBottomMargin = context.getResources().getDimensionPixelSize(17105237);
            this.mButtonTopMargin = context.getResources().getDimensionPixelSize(17105240);
            this.mButtonIconSize = context.getResources().getDimensionPixelSize(17105239);
            try {
                // Clamp an invalid size to at least 1x1
                if (w < 1 || h < 1) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("invalid width=");
                    stringBuilder.append(w);
                    stringBuilder.append(" height=");
                    stringBuilder.append(h);
                    // The RuntimeException is only logged so the warning carries the caller's
                    // stack trace.
                    Slog.w(TAG, stringBuilder.toString(), new RuntimeException());
                    if (w < 1) {
                        w = 1;
                    }
                    if (h < 1) {
                        h = 1;
                    }
                }
                this.mControlSurfaceControl = new SurfaceControl.Builder(this.mControlFxSession).setName("OverlayMagnifierControl").setBufferSize(w, h).setFormat(-2).setFlags(-2147483644).build();
                sTransaction.setLayerStack(this.mControlSurfaceControl, displayId);
                sTransaction.setAlpha(this.mControlSurfaceControl, 0.0f);
                this.mControlSurface.copyFrom(this.mControlSurfaceControl);
                // Topmost of the three magnifier layers, one above the border.
                sTransaction.setLayer(this.mControlSurfaceControl, 2000000);
            } catch (Surface.OutOfResourcesException e) {
                e.printStackTrace();
            } finally {
                sTransaction.apply();
                SurfaceControl.closeTransaction();
            }
            this.mContext = context;
            this.mDrawableClose = context.getResources().getDrawable(17301708);
            // Read for the current user; values 0 and 1 pick their own icons and any other value
            // falls to the third.
            int windowSize = Settings.System.getIntForUser(this.mContext.getContentResolver(), "hover_zoom_magnifier_size", 0, -2);
            if (windowSize == 0) {
                this.mDrawableWindowSize = context.getResources().getDrawable(17301711);
            } else if (windowSize == 1) {
                this.mDrawableWindowSize = context.getResources().getDrawable(17301710);
            } else {
                this.mDrawableWindowSize = context.getResources().getDrawable(17301709);
            }
            // Only a stored value of exactly 1 selects the first lock icon; a missing setting
            // defaults to 0.
            if (Settings.System.getIntForUser(this.mContext.getContentResolver(), "magnifier_window_horizontal_focus_lock", 0, -2) == 1) {
                this.mDrawableHorizontalLock = context.getResources().getDrawable(17301705);
            } else {
                this.mDrawableHorizontalLock = context.getResources().getDrawable(17301706);
            }
            // Icons are centered horizontally, with the two side icons one button width left and
            // right of the middle lock icon, and centered vertically in the button height. For
            // w=300, icon=24, button 48x48: lock spans x 138..162, the side icons 90..114 and
            // 186..210, all at y 12..36. The RTL branch only swaps which side the close and
            // window-size icons take.
            if (isRTL(this.mContext)) {
                this.mDrawableWindowSize.setBounds((w / 2 - this.mButtonIconSize / 2) + this.mButtonWidth, (this.mButtonHeight - this.mButtonIconSize) / 2, ((w / 2 - this.mButtonIconSize / 2) + this.mButtonWidth) + this.mButtonIconSize, ((this.mButtonHeight - this.mButtonIconSize) / 2) + this.mButtonIconSize);
                this.mDrawableClose.setBounds((w / 2 - this.mButtonIconSize / 2) - this.mButtonWidth, (this.mButtonHeight - this.mButtonIconSize) / 2, ((w / 2 - this.mButtonIconSize / 2) - this.mButtonWidth) + this.mButtonIconSize, ((this.mButtonHeight - this.mButtonIconSize) / 2) + this.mButtonIconSize);
                this.mDrawableHorizontalLock.setBounds(w / 2 - this.mButtonIconSize / 2, (this.mButtonHeight - this.mButtonIconSize) / 2, (w / 2 - this.mButtonIconSize / 2) + this.mButtonIconSize, ((this.mButtonHeight - this.mButtonIconSize) / 2) + this.mButtonIconSize);
            } else {
                this.mDrawableClose.setBounds((w / 2 - this.mButtonIconSize / 2) + this.mButtonWidth, (this.mButtonHeight - this.mButtonIconSize) / 2, ((w / 2 - this.mButtonIconSize / 2) + this.mButtonWidth) + this.mButtonIconSize, ((this.mButtonHeight - this.mButtonIconSize) / 2) + this.mButtonIconSize);
                this.mDrawableWindowSize.setBounds((w / 2 - this.mButtonIconSize / 2) - this.mButtonWidth, (this.mButtonHeight - this.mButtonIconSize) / 2, ((w / 2 - this.mButtonIconSize / 2) - this.mButtonWidth) + this.mButtonIconSize, ((this.mButtonHeight - this.mButtonIconSize) / 2) + this.mButtonIconSize);
                this.mDrawableHorizontalLock.setBounds(w / 2 - this.mButtonIconSize / 2, (this.mButtonHeight - this.mButtonIconSize) / 2, (w / 2 - this.mButtonIconSize / 2) + this.mButtonIconSize, ((this.mButtonHeight - this.mButtonIconSize) / 2) + this.mButtonIconSize);
            }
            this.mDrawableWindowSizeBG = context.getResources().getDrawable(17301707);
            // Background left edge is w/2 minus half a button, one full button and the side
            // padding; with w=300, button 48 and padding 8 that is 150-24-48-8=70, then it extends
            // by the background width and height.
            this.mDrawableWindowSizeBG.setBounds(((w / 2 - this.mButtonWidth / 2) - this.mButtonWidth) - this.mButtonBgLeftRightWidth, 0, (((w / 2 - this.mButtonWidth / 2) - this.mButtonWidth) - this.mButtonBgLeftRightWidth) + this.mButtonBgWidth, this.mButtonBgHeight);
            String activePackage = Settings.System.getString(this.mContext.getContentResolver(), "current_sec_active_themepackage");
            // Colors are re-resolved only when the active theme package is non-null and differs
            // from the static cache, so later instances reuse the cached colors without a package
            // lookup.
            if (!(activePackage == null || activePackage.equals(MagnifierSurfaceControl.mThemePackage))) {
                MagnifierSurfaceControl.mThemePackage = activePackage;
                MagnifierSurfaceControl.mTwPrimaryTextColorLight = getColor(context, activePackage, "sem_btn_default_text_color_light", 17170790);
                MagnifierSurfaceControl.mTwScreenBackgroundColorLight = getColor(context, activePackage, "sem_btn_background_color_light", 17170786);
            }
            // Every drawable is tinted while the cached package is non-null; SRC_ATOP keeps each
            // icon's alpha shape and replaces its color.
            if (MagnifierSurfaceControl.mThemePackage != null) {
                this.mDrawableWindowSize.setColorFilter(MagnifierSurfaceControl.mTwPrimaryTextColorLight, PorterDuff.Mode.SRC_ATOP);
                this.mDrawableHorizontalLock.setColorFilter(MagnifierSurfaceControl.mTwPrimaryTextColorLight, PorterDuff.Mode.SRC_ATOP);
                this.mDrawableClose.setColorFilter(MagnifierSurfaceControl.mTwPrimaryTextColorLight, PorterDuff.Mode.SRC_ATOP);
                this.mDrawableWindowSizeBG.setColorFilter(MagnifierSurfaceControl.mTwScreenBackgroundColorLight, PorterDuff.Mode.SRC_ATOP);
            }
        }

        public Control(Context context, int displayId, MagnifierDisplayPolicy policy) {
            this(context, displayId, policy.getWidth(), policy.getHeight());
        }

        /**
         * Looks up colorName of type color in the resources of "<themePackage>.common" and returns
         * it; a null package or any lookup failure returns defaultColor from this context's own
         * resources.
         */
        private int getColor(Context context, String themePackage, String colorName, int defaultColor) {
            if (themePackage != null) {
                try {
                    PackageManager pManager = context.getPackageManager();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(themePackage);
                    stringBuilder.append(".common");
                    Resources r = pManager.getResourcesForApplication(stringBuilder.toString());
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(themePackage);
                    stringBuilder2.append(".common");
                    // getIdentifier returns 0 when the name is absent, and getColor(0) then throws
                    // Resources.NotFoundException, which lands in the fallback below.
                    int id = r.getIdentifier(colorName, "color", stringBuilder2.toString());
                    PackageManager pManager2 = context.getPackageManager();
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append(themePackage);
                    stringBuilder3.append(".common");
                    int color = pManager2.getResourcesForApplication(stringBuilder3.toString()).getColor(id);
                    StringBuilder stringBuilder4 = new StringBuilder();
                    stringBuilder4.append("getColor, color  : ");
                    stringBuilder4.append(color);
                    Slog.d(TAG, stringBuilder4.toString());
                    return color;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    Slog.d(TAG, "getColor, PackageManager.NameNotFoundException");
                } catch (Resources.NotFoundException e2) {
                    e2.printStackTrace();
                    Slog.d(TAG, "getColor, Resources.NotFoundException");
                }
            }
            return context.getResources().getColor(defaultColor);
        }

        public boolean isShowing() {
            return this.mShowing;
        }

        /**
         * Background is drawn first so the three icons end up on top of it in the posted buffer.
         */
        public void show() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("show");
            stringBuilder.append("");
            Slog.d(TAG, stringBuilder.toString());
            synchronized (this.mControlLock) {
                this.mShowing = true;
                Canvas c = this.mControlSurface.lockCanvas(null);
                this.mDrawableWindowSizeBG.draw(c);
                this.mDrawableClose.draw(c);
                this.mDrawableWindowSize.draw(c);
                this.mDrawableHorizontalLock.draw(c);
                this.mControlSurface.unlockCanvasAndPost(c);
                SurfaceControl.openTransaction();
                try {
                    sTransaction.setAlpha(this.mControlSurfaceControl, 1.0f);
                    sTransaction.show(this.mControlSurfaceControl);
                } finally {
                    sTransaction.apply();
                    SurfaceControl.closeTransaction();
                }
            }
        }

        public void hide() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("hide");
            stringBuilder.append("");
            Slog.d(TAG, stringBuilder.toString());
            synchronized (this.mControlLock) {
                this.mShowing = false;
                SurfaceControl.openTransaction();
                try {
                    sTransaction.setAlpha(this.mControlSurfaceControl, 0.0f);
                    sTransaction.hide(this.mControlSurfaceControl);
                } finally {
                    sTransaction.apply();
                    SurfaceControl.closeTransaction();
                }
            }
        }

        /**
         * Same teardown as Border.dismiss; the null checks make repeated calls harmless.
         */
        public void dismiss() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("dismiss");
            stringBuilder.append("");
            Slog.d(TAG, stringBuilder.toString());
            synchronized (this.mControlLock) {
                SurfaceControl.openTransaction();
                try {
                    if (this.mControlSurface != null) {
                        this.mControlSurface.destroy();
                        this.mControlSurface = null;
                    }
                    if (this.mControlSurfaceControl != null) {
                        this.mControlSurfaceControl.release();
                        this.mControlSurfaceControl = null;
                    }
                    if (this.mControlFxSession != null) {
                        this.mControlFxSession.kill();
                        this.mControlFxSession = null;
                    }
                } finally {
                    sTransaction.apply();
                    SurfaceControl.closeTransaction();
                }
            }
        }

        public void setPosition(Point point) {
            synchronized (this.mControlLock) {
                // Keeps the bar on screen near the top edge: the two terms cancel, so y is 0
                // (margin 40, y 10: (10-40)+(40-10)=0). Otherwise the bar sits one bottom margin
                // above the point, e.g. y 200 becomes 160.
                if (point.y < this.mButtonBottomMargin) {
                    sTransaction.setPosition(this.mControlSurfaceControl, point.x, (point.y - this.mButtonBottomMargin) + (this.mButtonBottomMargin - point.y));
                } else {
                    sTransaction.setPosition(this.mControlSurfaceControl, point.x, point.y - this.mButtonBottomMargin);
                }
            }
        }

        /**
         * Returns true only when the screenLayout bits under mask 192 equal 128.
         */
        public static boolean isRTL(Context context) {
            boolean rtl = true;
            if ((context.getResources().getConfiguration().screenLayout & 192) != 128) {
                rtl = false;
            }
            return rtl;
        }
    }

    /**
     * Only records its inputs and registers the size listener; no surfaces exist until create is
     * called.
     */
    public MagnifierSurfaceControl(Context context, Listener listener, Handler handler, MagnifierDisplayPolicy policy, int displayId) {
        this.mState = IDLE;
        this.mEnableMagnifierState = 0;
        this.mLock = new Object();
        this.mContext = context;
        this.mPolicy = policy;
        this.mListener = listener;
        this.mHandler = handler;
        mCurrentDisplayId = displayId;
        this.mLastOffsetSpec = new MagnificationSpec();
        // -1 offsets mark that no spec has been shown yet.
        this.mLastOffsetSpec.offsetX = -1.0f;
        this.mLastOffsetSpec.offsetY = -1.0f;
        this.mDisplayManager = (DisplayManager) this.mContext.getSystemService("display");
        // Without the feature the setting is never read, so mEnableMagnifierState stays 0 and no
        // Control bar is ever built.
        if (context.getPackageManager().hasSystemFeature(FEATURE_OVERLAYMAGNIFIER)) {
            this.mEnableMagnifierState = Settings.System.getInt(context.getContentResolver(), "finger_magnifier", 0);
        }
        // Rebuilds the overlays when the policy reports a new window size; it runs under mLock so
        // it cannot interleave with show, hide or dismiss.
        this.mSizeChangeListener = new MagnifierDisplayPolicy.OnSizeChangeListener() {
            @Override
            public void onSizeChanged(boolean rotation) {
                synchronized (MagnifierSurfaceControl.this.mLock) {
                    DisplayInfo info = MagnifierSurfaceControl.this.mPolicy.getDefaultDisplayInfo();
                    // The block is skipped only for a rotation event while following is on and the
                    // policy rotation already matches the display's; any non-rotation size change
                    // always rebuilds.
                    if (!rotation || !MagnifierSurfaceControl.mCurrentFollowingStatus
                            || MagnifierSurfaceControl.this.mPolicy.getRotation() != info.rotation) {
                        // On rotation the main surface is recreated with the new logical display
                        // size, and the listener receives the new Surface to render into.
                        if (rotation && MagnifierSurfaceControl.this.mSurfaceControl != null) {
                            MagnifierSurfaceControl.this.hide();
                            MagnifierSurfaceControl.this.destroyMainSurface();
                            MagnifierSurfaceControl.this.createDefaultSurface();
                            if (MagnifierSurfaceControl.this.mListener != null) {
                                MagnifierSurfaceControl.this.mListener.onChangeSurface(MagnifierSurfaceControl.this.mSurface);
                            }
                        }
                        if (MagnifierSurfaceControl.mControl != null) {
                            MagnifierSurfaceControl.mControl.dismiss();
                        }
                        if (MagnifierSurfaceControl.mBorder != null) {
                            // The old border's padding goes to the policy before that border is
                            // dismissed.
                            MagnifierSurfaceControl.this.mPolicy.setPadding(MagnifierSurfaceControl.mBorder.getPadding());
                            MagnifierSurfaceControl.this.mPolicy.setPrecision();
                            MagnifierSurfaceControl.mBorder.dismiss();
                        }
                        Display display = MagnifierSurfaceControl.this.mPolicy.getDefaultDisplay();
                        // The control bar is rebuilt only when the feature setting is on; the new
                        // one starts hidden.
                        if (MagnifierSurfaceControl.this.mEnableMagnifierState > 0) {
                            MagnifierSurfaceControl.mControl = new Control(MagnifierSurfaceControl.this.mContext, display.getLayerStack(), MagnifierSurfaceControl.this.mPolicy);
                        }
                        // New overlays are created transparent and hidden, so a SHOWN state is
                        // moved to HIDDEN so that the next show makes them visible again.
                        MagnifierSurfaceControl.mBorder = new Border(MagnifierSurfaceControl.this.mContext, display.getLayerStack(), MagnifierSurfaceControl.this.mPolicy);
                        if (MagnifierSurfaceControl.this.mState == 2) {
                            MagnifierSurfaceControl.this.mState = 3;
                        }
                        return;
                    }
                    return;
                }
            }
        };
        this.mPolicy.addOnSizeChanageListener(this.mSizeChangeListener);
        this.mPolicy.checkUpdateDisplayInfo();
    }

    /**
     * Stored statically for the size-change callback and also forwarded to the policy.
     */
    public void setCurrentFollowingStatus(boolean cur) {
        mCurrentFollowingStatus = cur;
        this.mPolicy.setCurrentFollowingStatus(cur);
    }

    /**
     * A null spec means the magnification ended and hides all layers; any other spec shows or
     * moves them.
     */
    public void updateMagnificationSpec(MagnificationSpec spec) {
        if (spec != null) {
            show(spec);
        } else {
            hide();
        }
    }

    /**
     * Requires create first: in IDLE it only logs, and without a main surface it returns. dismiss
     * resets the state to IDLE, so this instance does not reach mBorder after dismissing it.
     */
    private void show(MagnificationSpec spec) {
        MagnifierDisplayPolicy.DisplayInfo info;
        synchronized (this.mLock) {
            if (this.mState == 0) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("show: mState is wrong. ");
                stringBuilder.append(spec);
                Slog.e(TAG, stringBuilder.toString());
            } else if (this.mSurfaceControl == null) {
                Slog.d(TAG, "show: SurfaceControl is null, return");
            } else {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("show: mState ");
                stringBuilder2.append(this.mState);
                stringBuilder2.append(", spec ");
                stringBuilder2.append(spec);
                Slog.d(TAG, stringBuilder2.toString());
                // Saved so the control bar can later be placed at the same window position.
                this.mLastOffsetSpec.offsetX = spec.offsetX;
                this.mLastOffsetSpec.offsetY = spec.offsetY;
                info = this.mPolicy.getDisplayInfo(spec);
                Point offset = info.getSurfaceOffset();
                Rect rect = info.getSurfaceCropRect();
                SurfaceControl.openTransaction();
                try {
                    // The policy turns the spec into a surface offset and crop, and the matrix
                    // applies spec.scale to both axes, so only the cropped part of the rendered
                    // display shows, enlarged.
                    sTransaction.setPosition(this.mSurfaceControl, offset.x, offset.y);
                    sTransaction.setWindowCrop(this.mSurfaceControl, rect);
                    sTransaction.setMatrix(this.mSurfaceControl, spec.scale, 0.0f, 0.0f, spec.scale);
                    mBorder.setPosition(info.getAbsOffset());
                    // Alpha and visibility change only on the transition into SHOWN; repeated
                    // specs while shown only move, crop and scale the layers.
                    if (this.mState != 2) {
                        this.mState = 2;
                        sTransaction.setAlpha(this.mSurfaceControl, 1.0f);
                        sTransaction.show(this.mSurfaceControl);
                        // Border.show applies sTransaction itself, so the main surface changes
                        // queued above are sent together with the border here.
                        mBorder.show();
                    }
                } finally {
                    sTransaction.apply();
                    SurfaceControl.closeTransaction();
                }
            }
        }
    }

    /**
     * Does nothing without a Control bar. Otherwise it shows the bar only when hidden and enabled,
     * and hides it only when showing and disabled, so repeated calls with the same flag are
     * no-ops.
     */
    public void enableMagnifierWindowController(boolean enable) {
        if (mControl != null) {
            mEnableMagnifierWindowController = enable;
            synchronized (this.mLock) {
                if (!mControl.isShowing() && enable) {
                    // After hide the saved offsets are -1, so the position comes from the policy's
                    // handling of that spec.
                    MagnifierDisplayPolicy.DisplayInfo info = this.mPolicy.getDisplayInfo(this.mLastOffsetSpec);
                    mControl.setPosition(info.getAbsOffset());
                    mControl.show();
                } else if (mControl.isShowing() && !enable) {
                    mControl.hide();
                }
            }
        }
    }

    /**
     * Order matters: the main surface is built first so that the Border constructor's apply
     * flushes its queued settings. The state becomes CREATED only after every layer exists, and
     * the listener is called last with a ready Surface.
     */
    public void create() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("create");
        stringBuilder.append("");
        Slog.d(TAG, stringBuilder.toString());
        createDefaultSurface();
        // Display callbacks run on mHandler; dismiss unregisters them.
        this.mDisplayManager.registerDisplayListener(this, this.mHandler);
        Display display = this.mPolicy.getDefaultDisplay();
        DisplayInfo defaultDisplayInfo = this.mPolicy.getDefaultDisplayInfo();
        if (this.mEnableMagnifierState > 0) {
            mControl = new Control(this.mContext, display.getLayerStack(), this.mPolicy);
        }
        mBorder = new Border(this.mContext, display.getLayerStack(), this.mPolicy);
        if (mBorder != null) {
            this.mPolicy.setPadding(mBorder.getPadding());
        }
        this.mState = 1;
        if (this.mListener != null) {
            // Reports the display's default mode id and the display id given to the constructor.
            this.mListener.onCreateSurface(this.mSurface, defaultDisplayInfo.defaultModeId, mCurrentDisplayId);
        }
    }

    /**
     * Unregisters the listener, releases all three layers, clears the shared statics, detaches
     * from the policy and returns to IDLE.
     */
    public void dismiss() {
        synchronized (this.mLock) {
            this.mDisplayManager.unregisterDisplayListener(this);
            // destroyMainSurface needs the main surface objects to exist, so this must follow
            // create.
            destroyMainSurface();
            this.mState = IDLE;
            if (mBorder != null) {
                mBorder.dismiss();
                mBorder = null;
            }
            if (mControl != null) {
                mControl.dismiss();
                mControl = null;
            }
            this.mPolicy.removeOnSizeChanageListener(this.mSizeChangeListener);
            this.mSizeChangeListener = null;
            // With the spec nulled, a later hide on this instance takes the null-SurfaceControl
            // branch and does not touch it.
            this.mLastOffsetSpec = null;
        }
    }

    /**
     * Display changes are handled through the policy's size listener, not here.
     */
    public void onDisplayChanged(int displayId) {
    }

    /**
     * Only the policy's state is dumped.
     */
    public void dump(PrintWriter pw, String prefix) {
        this.mPolicy.dump(pw, prefix);
    }

    /**
     * Only logs, and only for the policy's default display.
     */
    public void onDisplayAdded(int displayId) {
        if (displayId == this.mPolicy.getDefaultDisplay().getDisplayId()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("onDisplayAdded:");
            stringBuilder.append(displayId);
            Slog.d(TAG, stringBuilder.toString());
        }
    }

    /**
     * Removing the default display tears down every magnifier layer; other displays are ignored.
     */
    public void onDisplayRemoved(int displayId) {
        if (displayId == this.mPolicy.getDefaultDisplay().getDisplayId()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("onDisplayRemoved:");
            stringBuilder.append(displayId);
            Slog.d(TAG, stringBuilder.toString());
            dismiss();
        }
    }

    /**
     * Sets up the main magnifier layer but never applies sTransaction; its settings are sent by
     * the next apply, which in create and the size-change callback is the Border constructor's.
     */
    private void createDefaultSurface() {
        synchronized (this.mLock) {
            try {
                this.mSurface = new Surface();
                this.mFxSession = new SurfaceSession();
                // Built as 1x1 and then resized below through the transaction to the display's
                // logical size.
                this.mSurfaceControl = new SurfaceControl.Builder(this.mFxSession).setName("OverlayMagnifier").setBufferSize(1, 1).setFormat(-1).setFlags(-2147482620).build();
                Display display = this.mPolicy.getDefaultDisplay();
                DisplayInfo defaultDisplayInfo = this.mPolicy.getDefaultDisplayInfo();
                sTransaction.setBufferSize(this.mSurfaceControl, defaultDisplayInfo.logicalWidth, defaultDisplayInfo.logicalHeight);
                sTransaction.setLayerStack(this.mSurfaceControl, display.getLayerStack());
                // Starts transparent, so nothing shows until show sets alpha 1.
                sTransaction.setAlpha(this.mSurfaceControl, 0.0f);
                this.mSurface.copyFrom(this.mSurfaceControl);
                this.mSurface.allocateBuffers();
                // Layer 1999998 keeps the magnified content below the border and control layers.
                sTransaction.setLayer(this.mSurfaceControl, 1999998);
            } catch (Surface.OutOfResourcesException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Assumes all three main surface objects are non-null, as left by createDefaultSurface;
     * afterwards show and hide see a null SurfaceControl and return early.
     */
    private void destroyMainSurface() {
        synchronized (this.mLock) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("destroyMainSurface");
            stringBuilder.append("");
            Slog.d(TAG, stringBuilder.toString());
            this.mSurface.destroy();
            this.mSurfaceControl.release();
            this.mFxSession.kill();
            this.mSurface = null;
            this.mSurfaceControl = null;
            this.mFxSession = null;
        }
    }

    /**
     * Hides the main layer, the border and a showing control bar in one global transaction and
     * resets the saved offsets to -1.
     */
    private void hide() {
        synchronized (this.mLock) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("hide");
            stringBuilder.append("");
            Slog.d(TAG, stringBuilder.toString());
            if (this.mSurfaceControl != null) {
                this.mLastOffsetSpec.offsetX = -1.0f;
                this.mLastOffsetSpec.offsetY = -1.0f;
                SurfaceControl.openTransaction();
                sTransaction.setAlpha(this.mSurfaceControl, 0.0f);
                sTransaction.hide(this.mSurfaceControl);
                // Border.hide applies sTransaction itself, so the main layer's alpha and hide
                // queued above go out with it.
                if (mBorder != null) {
                    mBorder.hide();
                }
                if (mControl != null && mControl.isShowing()) {
                    mControl.hide();
                }
                sTransaction.apply();
                SurfaceControl.closeTransaction();
                // HIDDEN lets the next show treat the layers as not shown and make them visible
                // again.
                this.mState = 3;
            } else {
                stringBuilder = new StringBuilder();
                stringBuilder.append("SurfaceControl is null, return");
                stringBuilder.append("");
                Slog.d(TAG, stringBuilder.toString());
            }
        }
    }
}
