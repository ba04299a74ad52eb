/*
 * Places a magnifier window that shows a region of the default display enlarged by a scale factor.
 * updateSettings sets the window's pixel size and scale. checkUpdateDisplayInfo reads the default
 * display from the display manager, turns the window size into an unscaled crop size aligned to
 * whole pixels, and tells registered listeners when the display changes. updateSettings also
 * notifies listeners in most cases. getDisplayInfo then maps a magnification center to the crop
 * rect, the window's absolute position and the offset of the scaled surface, clamping them at the
 * display edges, and writes the result into one DisplayInfo instance that every call reuses.
 */
package com.android.server.display;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.IDisplayManager;
import android.hardware.display.IDisplayManager.Stub;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings.System;
import android.view.Display;
import android.view.MagnificationSpec;
import android.view.WindowManager;

import com.android.internal.util.DumpUtils.Dump;
import com.android.server.LocalServices;
import com.android.server.wm.WindowManagerInternal;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The MagnifierDisplayPolicy computes the surface offset, the absolute offset
 * and the crop rect of the zoom window, aligned to display pixels.
 */
final class MagnifierDisplayPolicy implements Dump {
    /**
     * Result holder for getDisplayInfo. The getters hand out the live Point and Rect objects, so a
     * later getDisplayInfo call changes values a caller is still holding.
     */
    public class DisplayInfo {
        private Point mAbsOffset = new Point();
        private Rect mSurfaceCropRect;
        private Point mSurfaceOffset = new Point();

        public DisplayInfo() {
            mSurfaceCropRect = new Rect();
        }

        public Point getAbsOffset() {
            return mAbsOffset;
        }

        public Rect getSurfaceCropRect() {
            return mSurfaceCropRect;
        }

        public Point getSurfaceOffset() {
            return mSurfaceOffset;
        }

        public String toString() {
            return super.toString();
        }
    }

    /**
     * Called with true after checkUpdateDisplayInfo sees a new display size, and with false from
     * updateSettings.
     */
    public interface OnSizeChangeListener {
        public void onSizeChanged(boolean checkRotation);
    }

    private static final boolean DEBUG = false;
    private static final String SIP_CANDIDATE_VIEW_HEIGHT = "com.sec.android.inputmethod.candidate_height";
    private static final String TAG = "MagnifierDisplayPolicy";
    private final int CANDIDATE_VIEW_MARGIN = 15;
    private float mBorderPadding;
    /**
     * Extra height taken by the IME candidate view, read from system settings and 0 when the key
     * is absent. It is re-read on display changes and whenever following is switched on.
     */
    private int mCandidateHeight = 0;
    private Context mContext;
    private float mCropHeight;
    private float mCropWidth;
    private boolean mCurrentFollowingStatus;
    private Display mDefaultDisplay;
    private android.view.DisplayInfo mDefaultDisplayInfo;
    /**
     * The working height used for vertical clamping, which may be reduced while following input;
     * mDefaultHeightRestore keeps the full logical height it is reset from.
     */
    private int mDefaultHeight = 0;
    private int mDefaultHeightRestore = 0;
    private int mDefaultRotation = 0;
    private int mDefaultWidth = 0;
    IDisplayManager mDm;
    private int mFixedHeight;
    private int mFixedWidth;
    private boolean mIsPeekViewMode;
    private DisplayInfo mLastDisplayInfo = new DisplayInfo();
    private ArrayList<OnSizeChangeListener> mOnSizeChangeListener = new ArrayList<>();
    /**
     * Vertical shift of the window relative to the magnification center. setPointMargin sets it to
     * minus half the window height, which centres the window on the point.
     */
    private float mPointerMargin = 0.0f;
    private float mScale = 2.0f;
    private WindowManager mWindowManager;

    public MagnifierDisplayPolicy(Context context) {
        this.mCropWidth = 0.0f;
        this.mCropHeight = 0.0f;
        this.mCurrentFollowingStatus = false;
        this.mContext = context;
        this.mCandidateHeight = System.getInt(this.mContext.getContentResolver(), SIP_CANDIDATE_VIEW_HEIGHT, 0);
    }

    private void setPointMargin() {
        // Example: crop height 100 at scale 2 gives -(int) 100.05 = -100; the 0.05 keeps a product
        // such as 199.99998 from truncating one pixel short.
        this.mPointerMargin = -(int) ((this.mCropHeight * this.mScale) / 2.0f + 0.05f);
    }

    /**
     * Returns true and recomputes the crop size only when the logical width or height differs from
     * the cached values, so an unchanged display leaves everything as is; a null info counts as no
     * change.
     */
    private boolean updateDisplayInfo(android.view.DisplayInfo info) {
        if (info != null && (this.mDefaultWidth != info.logicalWidth || this.mDefaultHeightRestore != info.logicalHeight)) {
            this.mDefaultWidth = info.logicalWidth;
            this.mDefaultHeight = info.logicalHeight;
            this.mDefaultRotation = info.rotation;
            this.mDefaultHeightRestore = info.logicalHeight;
            this.mCandidateHeight = System.getInt(this.mContext.getContentResolver(), SIP_CANDIDATE_VIEW_HEIGHT, 0);
            // Truncating division: a fixed width of 301 at scale 2 gives 150 before setPrecision
            // adjusts it.
            this.mCropWidth = (float) ((int) (((float) this.mFixedWidth) / this.mScale));
            this.mCropHeight = (float) ((int) (((float) this.mFixedHeight) / this.mScale));
            setPrecision();
            return true;
        }
        return false;
    }

    public void addOnSizeChanageListener(OnSizeChangeListener l) {
        this.mOnSizeChangeListener.add(l);
    }

    /**
     * Fetches the services on first use. If the remote call fails, the previous info is kept, and
     * if there was none, updateDisplayInfo sees null and no listener is called. The result is
     * false on every path, so changes are reported only through the listeners.
     */
    public boolean checkUpdateDisplayInfo() {
        if (this.mDefaultDisplayInfo == null) {
            this.mWindowManager = (WindowManager) this.mContext.getSystemService("window");
            this.mDefaultDisplay = this.mWindowManager.getDefaultDisplay();
            this.mDm = Stub.asInterface(ServiceManager.getService("display"));
        }
        try {
            this.mDefaultDisplayInfo = this.mDm.getDisplayInfo(0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (updateDisplayInfo(this.mDefaultDisplayInfo)) {
            for (OnSizeChangeListener listener : this.mOnSizeChangeListener) {
                listener.onSizeChanged(true);
            }
            if (this.mDefaultRotation != this.mDefaultDisplayInfo.rotation) {
                this.mDefaultRotation = this.mDefaultDisplayInfo.rotation;
            }
        }
        return false;
    }

    /**
     * The prefix is not used.
     */
    public void dump(PrintWriter pw, String prefix) {
        pw.println(toString());
    }

    public Display getDefaultDisplay() {
        if (this.mDefaultDisplay == null) {
            checkUpdateDisplayInfo();
        }
        return this.mDefaultDisplay;
    }

    public android.view.DisplayInfo getDefaultDisplayInfo() {
        if (this.mDefaultDisplayInfo == null) {
            checkUpdateDisplayInfo();
        }
        return this.mDefaultDisplayInfo;
    }

    /**
     * Takes spec.offsetX and offsetY, truncated to int, as the magnification center in display
     * pixels. Horizontally, and vertically away from the bottom edge, the surface offset equals
     * the absolute offset minus the crop origin times the scale, so the crop origin lands on the
     * window's top-left corner.
     */
    public DisplayInfo getDisplayInfo(MagnificationSpec spec) {
        int leftOffset = (int) spec.offsetX;
        int topOffset = (int) spec.offsetY;
        float scale = this.mScale;
        float crop_left = ((float) leftOffset) - (this.mCropWidth / 2.0f);
        float crop_top = ((float) topOffset) - (this.mCropHeight / 2.0f);
        float surface_left;
        float surface_top;
        float abs_left;
        float abs_top;
        if (this.mCurrentFollowingStatus) {
            // While following the input, the usable height excludes the IME and, in portrait, its candidate view
            WindowManagerInternal wmInternal = LocalServices.getService(WindowManagerInternal.class);
            int candidateMargin = 0;
            if (this.mDefaultRotation == 0 || this.mDefaultRotation == 2) {
                candidateMargin = this.mCandidateHeight + CANDIDATE_VIEW_MARGIN;
            }
            // Recomputed from the full height on every call, so the IME reduction never
            // accumulates.
            this.mDefaultHeight = (this.mDefaultHeightRestore - wmInternal.getInputMethodWindowVisibleHeight(Display.DEFAULT_DISPLAY)) - candidateMargin;
        } else {
            this.mDefaultHeight = this.mDefaultHeightRestore;
        }
        // Left edge: the window would cross x = 0, so it is pinned there, and the crop is pinned
        // too once its own half-width no longer fits. Example with crop width 100, scale 2, center
        // x 80: crop_left 30, surface_left (50 - 80) * 2 = -60, abs_left 0.
        if (((float) leftOffset) < (this.mCropWidth * scale) / 2.0f) {
            if (crop_left < 0.0f) {
                surface_left = 0.0f;
                crop_left = 0.0f;
            } else {
                surface_left = ((this.mCropWidth / 2.0f) - ((float) leftOffset)) * scale;
            }
            abs_left = 0.0f;
        } else if (((float) leftOffset) > ((float) this.mDefaultWidth) - ((this.mCropWidth * scale) / 2.0f)) {
            if (crop_left > ((float) this.mDefaultWidth) - this.mCropWidth) {
                surface_left = ((float) this.mDefaultWidth) * (1.0f - scale);
                crop_left = ((float) this.mDefaultWidth) - this.mCropWidth;
            } else {
                surface_left = ((float) this.mDefaultWidth) - (((this.mCropWidth / 2.0f) + ((float) leftOffset)) * scale);
            }
            abs_left = ((float) this.mDefaultWidth) - (this.mCropWidth * scale);
        } else {
            // Window centred on the point. Example with display width 1080, crop width 100, scale
            // 2, center x 540: crop_left 490, abs_left 440, surface_left -540, and 490 * 2 - 540 =
            // 440.
            surface_left = -((float) leftOffset) * (scale - 1.0f);
            abs_left = ((float) leftOffset) - ((this.mCropWidth * scale) / 2.0f);
        }
        // Center within half a crop height of the top: crop, window and surface all sit at 0.
        if (((float) topOffset) < this.mCropHeight / 2.0f) {
            crop_top = 0.0f;
            surface_top = 0.0f;
            abs_top = 0.0f;
        } else if (((float) topOffset) < (this.mCropHeight * scale) + this.mPointerMargin) {
            surface_top = (-((float) topOffset) * scale) + ((this.mCropHeight * scale) / 2.0f);
            abs_top = 0.0f;
        } else if (((float) topOffset) > ((float) this.mDefaultHeight) - ((this.mCropHeight * scale) / 2.0)) {
            if (((float) topOffset) > ((float) this.mDefaultHeight) - (this.mCropHeight / 2.0f)) {
                if (this.mPointerMargin > 0.0f) {
                    surface_top = (((float) topOffset) - (((float) this.mDefaultHeight) * scale)) - this.mPointerMargin;
                } else {
                    surface_top = -(((((float) this.mDefaultHeight) * (scale - 1.0f)) + ((this.mCropHeight * scale) / 2.0f)) + this.mPointerMargin);
                }
                crop_top = ((float) this.mDefaultHeight) - this.mCropHeight;
            } else if (this.mPointerMargin > 0.0f) {
                surface_top = -(((scale - 1.0f) * ((float) topOffset)) + ((this.mCropHeight * scale) / 2.0f)) - this.mPointerMargin;
            } else {
                surface_top = ((float) this.mDefaultHeight) - (((this.mCropHeight / 2.0f) + ((float) topOffset)) * scale);
            }
            if (this.mPointerMargin > 0.0f) {
                abs_top = ((float) ((int) (((float) topOffset) - (this.mCropHeight * scale)))) - this.mPointerMargin;
            } else {
                abs_top = ((float) this.mDefaultHeight) - (this.mCropHeight * scale);
            }
        } else {
            // Example with crop height 100, scale 2, margin -100, center y 500: abs_top (500 -
            // 200) + 100 = 400, so the 200-pixel window spans 400 to 600 around the point.
            surface_top = -(((scale - 1.0f) * ((float) topOffset)) + ((this.mCropHeight * scale) / 2.0f)) - this.mPointerMargin;
            abs_top = ((float) ((int) (((float) topOffset) - (this.mCropHeight * scale)))) - this.mPointerMargin;
        }
        this.mLastDisplayInfo.mSurfaceOffset.x = (int) surface_left;
        this.mLastDisplayInfo.mSurfaceOffset.y = (int) surface_top;
        this.mLastDisplayInfo.mAbsOffset.x = (int) abs_left;
        this.mLastDisplayInfo.mAbsOffset.y = (int) abs_top;
        // The crop rect is inset by the border padding on every side. The 0.05 on right and bottom
        // keeps a whole value that lands just below an integer from truncating one pixel short.
        float left = this.mBorderPadding + crop_left;
        float top = this.mBorderPadding + crop_top;
        float right = ((this.mCropWidth + crop_left) - this.mBorderPadding) + 0.05f;
        float bottom = ((this.mCropHeight + crop_top) - this.mBorderPadding) + 0.05f;
        this.mLastDisplayInfo.mSurfaceCropRect.set((int) left, (int) top, (int) right, (int) bottom);
        // Compensate the sub-pixel part of the crop origin on the scaled surface
        this.mLastDisplayInfo.mSurfaceOffset.x += (int) ((left - ((float) ((int) left))) * scale);
        this.mLastDisplayInfo.mSurfaceOffset.y += (int) ((top - ((float) ((int) top))) * scale);
        return this.mLastDisplayInfo;
    }

    /**
     * Window height in pixels, for example crop height 150.5 at scale 2 gives 301.
     */
    public int getHeight() {
        return (int) ((this.mCropHeight * this.mScale) + 0.05f);
    }

    /**
     * Returns the amount to add to value so that the result minus twice the padding is a whole
     * number. Example with padding 1.5 and value 100: (int) 99.0 is 99, minus 1 gives 98, result 3
     * + 98 - 100 = 1, so 100 becomes 101 and 101 - 3 = 98.
     */
    public float getPrecision(float value) {
        float fixedValue = (float) (((int) ((value - this.mBorderPadding) + 0.5f)) - ((int) this.mBorderPadding));
        return ((this.mBorderPadding * 2.0f) + fixedValue) - value;
    }

    public int getRotation() {
        return this.mDefaultRotation;
    }

    public float getScale() {
        return this.mScale;
    }

    public int getWidth() {
        return (int) ((this.mCropWidth * this.mScale) + 0.05f);
    }

    public DisplayInfo getmLastDisplayInfo() {
        return this.mLastDisplayInfo;
    }

    public void removeOnSizeChanageListener(OnSizeChangeListener l) {
        this.mOnSizeChangeListener.remove(l);
    }

    public void setCurrentFollowingStatus(boolean isFollowing) {
        this.mCurrentFollowingStatus = isFollowing;
        if (this.mCurrentFollowingStatus) {
            this.mCandidateHeight = System.getInt(this.mContext.getContentResolver(), SIP_CANDIDATE_VIEW_HEIGHT, 0);
        }
    }

    /**
     * Only the left inset is used, divided by the scale to express it in unscaled display pixels,
     * e.g. 3 at scale 2 gives 1.5. getDisplayInfo uses it directly, and crop sizes pick it up at
     * the next setPrecision.
     */
    public void setPadding(Rect padding) {
        this.mBorderPadding = ((float) padding.left) / this.mScale;
    }

    /**
     * Aligns both crop sizes, then resets the pointer margin from the new height. If the window
     * would be wider than the display, the fixed width is lowered by one pixel and the crop width
     * recomputed; this check runs once per call.
     */
    public void setPrecision() {
        this.mCropWidth += getPrecision(this.mCropWidth);
        this.mCropHeight += getPrecision(this.mCropHeight);
        setPointMargin();
        if (this.mCropWidth * this.mScale > ((float) this.mDefaultWidth)) {
            this.mFixedWidth--;
            this.mCropWidth = (float) ((int) (((float) this.mFixedWidth) / this.mScale));
            this.mCropWidth += getPrecision(this.mCropWidth);
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // DisplayInfo's toString defers to Object's, so this prints the holder's class name and
        // hash rather than its values.
        sb.append("Last:").append(this.mLastDisplayInfo);
        return sb.toString();
    }

    /**
     * Crop sizes are recomputed by truncating division, but setPrecision is not called here.
     * Listeners get false unless the scale changed while both fixed sizes stayed the same.
     */
    public void updateSettings(int fixedWidth, int fixedHeight, float scale) {
        boolean sizeChanged = true;
        boolean scaleChanged = this.mScale != scale;
        if (this.mFixedWidth == fixedWidth) {
            if (this.mFixedHeight == fixedHeight) {
                sizeChanged = false;
            }
        }
        this.mFixedWidth = fixedWidth;
        this.mFixedHeight = fixedHeight;
        this.mScale = scale;
        this.mCropWidth = (float) ((int) (((float) this.mFixedWidth) / this.mScale));
        this.mCropHeight = (float) ((int) (((float) this.mFixedHeight) / this.mScale));
        if (!scaleChanged || sizeChanged) {
            for (OnSizeChangeListener listener : this.mOnSizeChangeListener) {
                listener.onSizeChanged(false);
            }
        }
    }
}
