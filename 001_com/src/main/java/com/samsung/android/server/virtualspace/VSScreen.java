/*
 * Exposes one virtual screen to a remote client over binder: it creates a virtual display,
 * forwards injected input to it, and reports content, orientation, bounds, IME-target and top-task
 * changes to registered callbacks. Binder entry points check mValid on the calling thread, then
 * post the real work through the session's runTask, while the on...Updated hooks assert, in DEBUG
 * builds, that they run on the session's handler thread and feed the Value holders. Each Value
 * decides whether a change is sent now or held until it is unmuted or the bounds turn non-empty.
 * The constructor posts initTask, and closeTask ends the lifecycle after a failed init, close(),
 * finish() or display removal.
 */
package com.samsung.android.server.virtualspace;

import static com.samsung.android.server.virtualspace.VSManagerService.DEBUG;

import android.app.ActivityOptions;
import android.app.IInputForwarder;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.hardware.input.OemInputManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.MutableBoolean;
import android.util.Slog;
import android.view.Display;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.android.server.wm.SamsungWindowManagerService;
import com.samsung.android.virtualspace.IVSScreen;
import com.samsung.android.virtualspace.IVSScreenCallback;

import java.io.PrintWriter;

class VSScreen extends IVSScreen.Stub {
    private static final String TAG = "VSManagerService";

    // Callback message ids
    private static final int MSG_APP_ORIENTATION_CHANGED = 11;
    private static final int MSG_BOUNDS_CHANGED = 7;
    private static final int MSG_CLOSED = 10;
    private static final int MSG_HAS_CONTENT_CHANGED = 4;
    private static final int MSG_LOST = 5;
    private static final int MSG_ORIENTATION_CHANGED = 3;
    private static final int MSG_READY = 9;
    private static final int MSG_IME_TARGET_CHANGED = 12;
    private static final int MSG_TOP_TASK_UPDATED = 13;

    /**
     * Scratch pointer buffers shared by every screen and reused by rotateEvent; they only grow,
     * sPointerCount records their length, and all three are guarded by sPointerLock.
     */
    private static MotionEvent.PointerCoords[] sPointerCoords;
    private static MotionEvent.PointerProperties[] sPointerProps;
    private static final Object sPointerLock = new Object();
    private static int sPointerCount;
    /**
     * Counts created displays across all screens so each virtual display gets a numbered name.
     */
    private static int sDisplayCount;

    private final VSSession mSession;
    private final VSManagerService mManager;
    private final SamsungWindowManagerService mSWM;

    /**
     * Stays INVALID_DISPLAY until initTask obtains a display or setDisplayId replaces it; log
     * prefixes show this id.
     */
    private int mId = Display.INVALID_DISPLAY;
    private final int mFlags;

    private VirtualDisplay mVirtualDisplay;
    private Display mDisplay;
    private int mWidth;
    private int mHeight;
    private int mDensity;
    /**
     * Volatile because setRotation writes it on the task thread while getRotation reads it on
     * binder threads.
     */
    private volatile int mRotation;
    /**
     * Reported by getPriority, which returns -1 instead once the screen is invalid; changes go
     * through setPriorityTask.
     */
    private int mPriority = 100;

    /**
     * Size of the last surface given to setSurface, or -1 when that surface was null; both stay 0
     * until the first call.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    /**
     * Initial values are no content, rotation 0, app orientation -1 and top task -1 until the
     * window manager reports otherwise.
     */
    private final Value<Boolean> mHasContent = new Value<>("HasContent", MSG_HAS_CONTENT_CHANGED, false);
    private final Value<Integer> mOrientation = new Value<>("Orientation", MSG_ORIENTATION_CHANGED, 0);
    private final Value<Integer> mAppOrientation = new Value<>("AppOrientation", MSG_APP_ORIENTATION_CHANGED, -1);
    /**
     * The Rect is mutated in place by updateBounds and read under its monitor, so readers on other
     * threads copy it rather than keep the reference.
     */
    private final Value<Rect> mBounds = new Value<>("Bounds", MSG_BOUNDS_CHANGED, new Rect());
    private final Value<Boolean> mIMETarget = new Value<>("IMETarget", MSG_IME_TARGET_CHANGED, false);
    private final Value<Integer> mTopTask = new Value<>("TopTask", MSG_TOP_TASK_UPDATED, -1);

    private final RemoteCallbackList<IVSScreenCallback> mCallbacks = new RemoteCallbackList<>();
    private IInputForwarder mInputForwarder;

    /**
     * Set when clear was requested while content was showing; the clear then finishes in
     * updateHasContent once content drops to false.
     */
    private boolean mClearPending;
    // True when the current bounds are non-empty
    private boolean mNonEmpty;

    /**
     * Cleared on close, display loss or failed init; every binder entry point returns early or
     * returns a default once it is false.
     */
    private boolean mValid;

    /**
     * Holds one observed state field together with the callback message sent when it changes.
     * mUpdated marks a change not yet delivered; while muted, set stores the value and leaves
     * mUpdated true, so a later notifyCallback or unmute can deliver it, or unmute(true) can
     * discard it.
     */
    private class Value<T> {
        private final String mName;
        private final int mMsg;

        private boolean mUpdated;
        private boolean mMuted;
        private T mValue;

        public Value(String name, int msg, T value) {
            mName = name;
            mMsg = msg;
            mValue = value;
        }

        public T get() {
            return mValue;
        }

        public void mute() {
            mMuted = true;
        }

        /**
         * Sends only a pending change, so calling it when nothing changed since the last delivery
         * does nothing.
         */
        public void notifyCallback() {
            if (mUpdated) {
                notifyCallbackForce();
            }
        }

        /**
         * Sends regardless of mUpdated but still respects mute; clearing mUpdated first marks the
         * change as delivered.
         */
        public void notifyCallbackForce() {
            if (!mMuted) {
                mUpdated = false;
                notifyCallbacks(mMsg);
            }
        }

        /**
         * Always stores and tries to send, even when the new value equals the old one; update is
         * the change-checking form.
         */
        public void set(T value) {
            if (DEBUG) assertRunOnHandlerThread();
            if (DEBUG) logd(mName + " value updated from: "
                            + mValue + " to " + value);
            mValue = value;
            mUpdated = true;
            notifyCallbackForce();
        }

        @Override
        public String toString() {
            return mValue.toString();
        }

        public void unmute() {
            unmute(false);
        }

        /**
         * With cleared true the pending flag is reset before notifyCallback, so a change made
         * while muted is discarded instead of sent. A notify is attempted only if the value was
         * actually muted.
         */
        public void unmute(boolean cleared) {
            boolean muted = mMuted;
            mMuted = false;
            if (cleared) {
                mUpdated = false;
            }
            if (muted) {
                notifyCallback();
            }
        }

        /**
         * @param value New value to send
         * @return True if the value changed
         */
        public boolean update(T value) {
            if (DEBUG) assertRunOnHandlerThread();
            // Compares with equals on the stored value, so the stored value must be non-null;
            // every initial value here is non-null.
            if (!mValue.equals(value)) {
                set(value);
                return true;
            }
            return false;
        }
    }

    /**
     * Only stores the parameters and marks the screen valid; the display itself is created later
     * by initTask on the task thread, so until then mId is still INVALID_DISPLAY.
     */
    VSScreen(VSSession session, int width, int height, int density, int flags) {
        mSession = session;
        mManager = session.getManager();
        mWidth = width;
        mHeight = height;
        mDensity = density;
        mRotation = Surface.ROTATION_0;
        mFlags = flags;
        mSWM = mManager.mSWM;
        mValid = true;
        runTask(this::initTask);
    }

    /**
     * Appends name when flag is set, putting " | " before every entry after the first.
     */
    private static void addFlag(StringBuffer sb, int flags, int flag, String name) {
        if ((flags & flag) != 0) {
            if (sb.length() != 0) {
                sb.append(" | ");
            }
            sb.append(name);
        }
    }

    private void assertRunOnHandlerThread() {
        mSession.assertRunOnHandlerThread();
    }

    /**
     * Finishes a clear once the screen has no content: the app orientation is reset to unspecified
     * and, like the display orientation, muted so nothing is reported until new content unmutes
     * them in updateHasContent. The window manager then recomputes orientation for this display,
     * and a portrait-sized screen, width below height, is asked to rotate by 90 degrees.
     */
    private void clearComplete() {
        mClearPending = false;
        mAppOrientation.mute();
        mAppOrientation.update(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        mOrientation.mute();
        mSWM.updateOrientation(mId);
        if (mWidth < mHeight) {
            // Default to landscape when empty
            setRotation(Surface.ROTATION_90);
        }
    }

    /**
     * Ignored while a clear is already pending. With no content the clear completes now; otherwise
     * completion waits for updateHasContent(false). In both cases the activity manager is asked to
     * clear this display.
     */
    private void clearTask() {
        if (DEBUG) assertRunOnHandlerThread();
        if (mClearPending) {
            return;
        }
        if (!mHasContent.get()) {
            clearComplete();
        } else {
            mClearPending = true;
        }
        mManager.mSAM.clearVSDisplay(mId);
    }

    /**
     * Marks the screen invalid before clearing so binder calls made later return early, then
     * detaches from the session, releases the display and sends MSG_CLOSED before killing the
     * callback list, since after kill no callback can be reached.
     */
    private void closeTask() {
        mValid = false;
        clearTask();
        mSession.removeScreen(this);
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
        if (mInputForwarder != null) {
            mInputForwarder = null;
        }
        notifyCallbacks(MSG_CLOSED);
        mCallbacks.kill();
    }

    /**
     * Turns the three known creation flags into readable names for dump; flags 16 | 64 yield
     * "FLAG_REDIRECT_MAIN_DISPLAY | FLAG_ENABLE_HW_COMPOSITION", and 0 yields an empty string.
     */
    private static String flagsToString(int flags) {
        StringBuffer sb =  new StringBuffer();
        addFlag(sb, flags, 16,
                "FLAG_REDIRECT_MAIN_DISPLAY");
        addFlag(sb, flags, 32,
                "FLAG_CLEAR_MAIN_DISPLAY");
        addFlag(sb, flags, 64,
                "FLAG_ENABLE_HW_COMPOSITION");
        return sb.toString();
    }

    /**
     * Bounds are reset and the screen is added to the session before the display exists. Success
     * returns from inside the try after setting up the input forwarder, initial rotation, id
     * mapping, MSG_READY and the first orientation read; each failure, a null virtual display, a
     * null Display or any Throwable, falls through to closeTask.
     */
    private void initTask() {
        try {
            if (DEBUG) logd("initTask");
            mBounds.set(new Rect());
            mSession.addScreen(this);
            DisplayManager dm = mManager.mDm;
            // Base flags for createVirtualDisplay; the extra bit is added only when the creation
            // flag that dump names FLAG_ENABLE_HW_COMPOSITION is set.
            int flags = 0x4009;
            if ((mFlags & 64) != 0) {
                flags |= 0x200000;
            }
            // Pre-increment means the first display is named VSScreen#1.
            mVirtualDisplay = dm.createVirtualDisplay("VSScreen#" + ++sDisplayCount,
                    mWidth, mHeight, mDensity, null, flags);
            if (mVirtualDisplay == null) {
                loge("Failed to create virtual display");
            } else {
                mDisplay = mVirtualDisplay.getDisplay();
                if (mDisplay != null) {
                    mId = mDisplay.getDisplayId();
                    mInputForwarder = OemInputManager.createInputForwarder(mId);
                    // The stored rotation is applied before callbacks receive MSG_READY, so
                    // clients first see the display in its starting rotation.
                    mSWM.setDisplayRotation(mId, mRotation, true);
                    mSession.setScreen(mId, this);
                    notifyCallbacks(MSG_READY);
                    onDisplayChanged();
                    return;
                }
                mVirtualDisplay = null;
                loge("Display not created");
            }
        } catch (Throwable e) {
            loge("Couldn't create activity container: ", e);
        }
        closeTask();
    }

    /**
     * Runs on the task thread while launchActivity waits on cv. A launch display is set only for a
     * non-default id; otherwise no options bundle is passed. cv is opened on every path, including
     * a missing display or a failed start, so the waiter is released, and result stays false
     * unless startActivity returns normally.
     */
    private void launchActivityTask(Intent intent, ConditionVariable cv, MutableBoolean result) {
        if (mVirtualDisplay != null) {
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                Bundle options = null;
                if (mId != Display.DEFAULT_DISPLAY) {
                    ActivityOptions activityOptions = ActivityOptions.makeBasic();
                    activityOptions.setLaunchDisplayId(mId);
                    options = activityOptions.toBundle();
                }
                mManager.getContext().startActivity(intent, options);
                result.value = true;
            } catch (ActivityNotFoundException e) {
                logw("Activity not found", e);
            } catch (Exception e) {
                logw("Unexpected exception", e);
            }
        }
        cv.open();
    }

    private void logd(String msg) {
        Slog.d(TAG, makeMsg(msg));
    }

    private void loge(String msg) {
        Slog.e(TAG, makeMsg(msg));
    }

    private void loge(String msg, Throwable t) {
        Slog.e(TAG, makeMsg(msg), t);
    }

    private void logi(String msg) {
        Slog.i(TAG, makeMsg(msg));
    }

    private void logw(String msg) {
        Slog.w(TAG, makeMsg(msg));
    }

    private void logw(String msg, Throwable t) {
        Slog.w(TAG, makeMsg(msg), t);
    }

    /**
     * Prefixes each log line with the display id; id 5 and "clear()" give "VSScreen(5): clear()",
     * and before init the id shows as -1.
     */
    private String makeMsg(String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append("VSScreen(");
        sb.append(mId);
        sb.append("): ");
        sb.append(msg);
        return sb.toString();
    }

    /**
     * Delivers one message id to every registered callback, walking the broadcast from last to
     * first. Each message reads the Value at send time, so a callback sees the latest state rather
     * than the state when the change was made. A RemoteException from one callback is logged and
     * the loop goes on; ids not in the switch send nothing. finishBroadcast closes the
     * beginBroadcast after the loop.
     */
    private void notifyCallbacks(int what) {
        if (DEBUG) {
            assertRunOnHandlerThread();
        }

        for (int i = mCallbacks.beginBroadcast(); i > 0; i--) {
            try {
                IVSScreenCallback cb = mCallbacks.getBroadcastItem(i - 1);
                switch (what) {
                    case MSG_LOST: {
                        if (DEBUG) logd("sending callback MSG_LOST");
                        cb.onLost(this);
                        break;
                    }
                    case MSG_READY: {
                        if (DEBUG) logd("sending callback MSG_READY");
                        cb.onReady(this);
                        break;
                    }
                    case MSG_CLOSED: {
                        if (DEBUG) logd("sending callback MSG_CLOSED");
                        cb.onClosed(this);
                        break;
                    }
                    case MSG_HAS_CONTENT_CHANGED: {
                        if (DEBUG) logd("sending callback MSG_HAS_CONTENT_CHANGED " + mHasContent);
                        cb.onContentChanged(this, mHasContent.get());
                        break;
                    }
                    case MSG_ORIENTATION_CHANGED: {
                        if (DEBUG) logd("sending callback MSG_ORIENTATION_CHANGED " + mOrientation);
                        cb.onOrientationChanged(this, mOrientation.get());
                        break;
                    }
                    case MSG_APP_ORIENTATION_CHANGED: {
                        if (DEBUG) logd("sending callback MSG_APP_ORIENTATION_CHANGED " + mAppOrientation);
                        cb.onAppOrientationChanged(this, mAppOrientation.get());
                        break;
                    }
                    case MSG_BOUNDS_CHANGED: {
                        if (DEBUG) logd("sending callback MSG_BOUNDS_CHANGED " + mBounds);
                        cb.onBoundsChanged(this, mBounds.get());
                        break;
                    }
                    case MSG_IME_TARGET_CHANGED: {
                        if (DEBUG) logd("sending callback MSG_IME_TARGET_CHANGED " + mIMETarget);
                        cb.onIMETargetChanged(this, mIMETarget.get());
                        break;
                    }
                    case MSG_TOP_TASK_UPDATED: {
                        if (DEBUG) logd("sending callback MSG_TOP_TASK_UPDATED " + mTopTask);
                        cb.onTopTaskUpdated(this, mTopTask.get());
                        break;
                    }
                }
            } catch (RemoteException e) {
                loge("Exception while notifying callbacks:", e);
            }
        }
        mCallbacks.finishBroadcast();
    }

    /**
     * Resends only MSG_READY, and only once a virtual display exists; it goes to every registered
     * callback, not just a new one.
     */
    private void resendStateTask() {
        if (mVirtualDisplay != null) {
            notifyCallbacks(MSG_READY);
        }
    }

    /**
     * Builds a new event with pointer coordinates mapped for the given rotation and recycles ev,
     * so the caller must use only the returned event. For a 1920x1080 screen and a pointer at
     * (100, 50): ROTATION_90 gives (50, 1820), ROTATION_180 gives (1820, 1030) and ROTATION_270
     * gives (1030, 100); any other value leaves the point unchanged after the double swap.
     */
    private static MotionEvent rotateEvent(MotionEvent ev,
            int rotation, int width, int height) {
        final int n = ev.getPointerCount();
        synchronized (sPointerLock) {
            // Buffers only grow: a 3-pointer event after a 5-pointer one reuses the first three
            // entries.
            if (n > sPointerCount) {
                sPointerCount = n;
                sPointerCoords = new MotionEvent.PointerCoords[n];
                sPointerProps = new MotionEvent.PointerProperties[n];
                for (int i = 0; i < n; i++) {
                    sPointerCoords[i] = new MotionEvent.PointerCoords();
                    sPointerProps[i] = new MotionEvent.PointerProperties();
                }
            }
            for (int i = 0; i < n; i++) {
                final MotionEvent.PointerCoords coords = sPointerCoords[i];
                ev.getPointerCoords(i, coords);
                float x = coords.getAxisValue(MotionEvent.AXIS_X);
                float y = coords.getAxisValue(MotionEvent.AXIS_Y);
                // x and y are swapped here and swapped back when written below
                switch (rotation) {
                    case Surface.ROTATION_90: {
                        x = width - x;
                        break;
                    }
                    case Surface.ROTATION_180: {
                        final float tmp = width - x;
                        x = height - y;
                        y = tmp;
                        break;
                    }
                    case Surface.ROTATION_270: {
                        y = height - y;
                        break;
                    }
                    default: {
                        final float tmp = x;
                        x = y;
                        y = tmp;
                        break;
                    }
                }
                coords.setAxisValue(MotionEvent.AXIS_X, y);
                coords.setAxisValue(MotionEvent.AXIS_Y, x);
                // Pointer ids and tool types are copied unchanged so the rebuilt event keeps the
                // original's pointers.
                ev.getPointerProperties(i, sPointerProps[i]);
            }
            // All other fields come from the source event; the build stays inside the lock because
            // the shared arrays are passed in.
            MotionEvent rev = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(),
                    ev.getAction(), n, sPointerProps, sPointerCoords,
                    ev.getMetaState(), ev.getButtonState(),
                    ev.getXPrecision(), ev.getYPrecision(), ev.getDeviceId(),
                    ev.getEdgeFlags(), ev.getSource(), ev.getDisplayId(), ev.getFlags());
            ev.recycle();
            return rev;
        }
    }

    /**
     * Every state change in this class goes through here; the DEBUG checks in the task methods
     * assert they run on the session's handler thread.
     */
    private void runTask(Runnable task) {
        mSession.runTask(task);
    }

    /**
     * Written under the Rect's monitor because getBounds and dump read it from binder threads.
     */
    private void updateBounds(int left, int top, int right, int bottom) {
        synchronized (mBounds) {
            mBounds.get().set(left, top, right, bottom);
        }
    }

    /**
     * Acts only on an actual change. Losing content completes a pending clear; gaining content
     * lifts the orientation mutes that clearComplete set.
     */
    private void updateHasContent(boolean hasContent) {
        if (DEBUG) assertRunOnHandlerThread();
        if (mHasContent.update(hasContent)) {
            if (!hasContent) {
                if (mClearPending) {
                    clearComplete();
                }
            } else {
                // Allow apps to control orientation only after there's content
                mAppOrientation.unmute();
                // Drop any pending orientation update
                mOrientation.unmute(true);
            }
        }
    }

    /**
     * Surface size is read before setSurface; when the surface is already released the method
     * returns without touching the display. If a valid surface differs from the display size the
     * manager is asked to scale, e.g. a 1920x1080 display with a 960x540 surface gives
     * setScaledDisplaySize(id, 960, 540); a null surface leaves sizes at -1 and skips scaling.
     */
    private void updateSurfaceTask(Surface surface) {
        if (mVirtualDisplay == null) {
            return;
        }

        mSurfaceWidth = mSurfaceHeight = -1;
        if (surface != null) {
            try {
                // Android 15's form of the OEM Surface.getWidth/getHeight
                Point size = surface.getDefaultSize();
                mSurfaceWidth = size.x;
                mSurfaceHeight = size.y;
            } catch (IllegalStateException e) {
                loge("Surface has already been released");
                return;
            }
        }

        mVirtualDisplay.setSurface(surface);
        if (mSurfaceWidth > 0 && mSurfaceHeight > 0 && (
                mSurfaceWidth != mWidth || mSurfaceHeight != mHeight)) {
            mManager.setScaledDisplaySize(mId, mSurfaceWidth, mSurfaceHeight);
        }
    }

    /**
     * Validity is checked on the binder thread and the clear runs later as a task, so this returns
     * before the display is cleared.
     */
    @Override
    public void clear() {
        if (!mValid) return;
        if (DEBUG) logd("clear()");
        runTask(this::clearTask);
    }

    /**
     * mValid is set false on the caller's thread, so later calls return early even before
     * closeTask runs.
     */
    @Override
    public void close() {
        if (!mValid) return;
        if (DEBUG) logd("close()");
        mValid = false;
        runTask(this::closeTask);
    }

    /**
     * Calling identity is cleared so the window-manager and forwarder calls run as this service,
     * and restored in finally on every return. Key events need this display to take focus first;
     * motion events are refused on a non-default display while bounds are empty, are retargeted to
     * this display, and an ACTION_DOWN with content moves focus here. Returns the forwarder's
     * result, or false on any refusal or RemoteException.
     */
    @Override
    public boolean dispatchInputEvent(InputEvent ev) {
        boolean valid = mValid;
        if (!valid || mInputForwarder == null) {
            return false;
        }

        long token = Binder.clearCallingIdentity();
        try {
            if (ev instanceof KeyEvent) {
                if (!mSWM.setFocusedDisplay(mId, true)) {
                    return false;
                }
            } else if (ev instanceof MotionEvent) {
                if (mId != Display.DEFAULT_DISPLAY && !mNonEmpty) {
                    return false;
                }
                final MotionEvent mev = (MotionEvent) ev;
                mev.setDisplayId(mId);
                if (mev.getAction() == MotionEvent.ACTION_DOWN
                        && mHasContent.get()) {
                    mSWM.ensureFocusedDisplay(mId);
                }
                // Only non-zero orientations are remapped; rotateEvent recycles mev, so from here
                // ev refers to the new event.
                if (mOrientation.get() != Surface.ROTATION_0) {
                    // Map the pointer coordinates to the display orientation
                    ev = rotateEvent(mev, mOrientation.get(), mWidth, mHeight);
                }
            }

            try {
                return mInputForwarder.forwardEvent(ev);
            } catch (RemoteException e) {
                loge("", e);
            }
        } finally {
            Binder.restoreCallingIdentity(token);
        }

        return false;
    }

    /**
     * Reads fields without posting a task; only the bounds are read under a lock.
     */
    void dump(PrintWriter w) {
        w.println("  id: " + mId);
        w.println("  flags: " + flagsToString(mFlags));
        w.println("  size: " + mWidth + "x" + mHeight + ", " + mDensity + "dpi");
        w.println("  surface size: " + mSurfaceWidth + "x" + mSurfaceHeight);
        w.println("  priority: " + mPriority);
        w.println("  rotation: " + mRotation);
        w.println("  orientation: " + mOrientation.get());
        w.println("  appOrientation: " +
                ActivityInfo.screenOrientationToString(mAppOrientation.get()));
        w.println("  hasContent: " + mHasContent.get());

        synchronized (mBounds) {
            w.println("  bounds: " + mBounds.get());
        }

        // Log a newline to differentiate the VSScreen items
        w.println("");
    }

    /**
     * Closes directly on the calling thread, unlike close(), which posts the same work as a task.
     */
    void finish() {
        closeTask();
    }

    @Override
    public int getAppOrientation() {
        return mValid ? mAppOrientation.get() : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * An invalid screen yields an empty rect; otherwise a copy is taken under the lock so the
     * caller never shares mBounds.
     */
    @Override
    public void getBounds(Rect outBounds) {
        if (!mValid) {
            outBounds.setEmpty();
            return;
        }

        synchronized (mBounds) {
            outBounds.set(mBounds.get());
        }
    }

    int getDisplayId() {
        return mId;
    }

    @Override
    public int getOrientation() {
        if (!mValid) return Surface.ROTATION_0;
        if (DEBUG) logd("getOrientation()");
        return mOrientation.get();
    }

    @Override
    public int getPriority() {
        return mValid ? mPriority : -1;
    }

    @Override
    public int getRotation() {
        if (!mValid) return Surface.ROTATION_0;
        if (DEBUG) logd("getRotation()");
        return mRotation;
    }

    /**
     * Leaves outSize untouched when invalid, unlike getBounds, which clears its output.
     */
    @Override
    public void getSize(Point outSize) {
        if (!mValid) return;
        outSize.x = mWidth;
        outSize.y = mHeight;
    }

    boolean isValid() {
        return mValid;
    }

    /**
     * Blocks the binder caller for up to 5000 ms while the task thread starts the activity. On
     * timeout the error is logged and the current result is returned, normally false. A null
     * intent or an invalid screen returns false at once.
     */
    @Override
    public boolean launchActivity(Intent intent) {
        if (DEBUG) logd("launchActivity(" + intent + ")");
        if (!mValid || intent == null) {
            return false;
        }
        ConditionVariable cv = new ConditionVariable();
        MutableBoolean result = new MutableBoolean(false);
        runTask(() -> launchActivityTask(intent, cv, result));
        if (!cv.block(5000)) {
            loge("Timed out launching activity");
        }
        return result.value;
    }

    void onAppOrientationUpdated(int appOrientation) {
        if (DEBUG) assertRunOnHandlerThread();
        mAppOrientation.update(appOrientation);
    }

    /**
     * lastBounds is the same Rect that updateBounds mutates, so lastEmpty must be taken before the
     * update, and mNonEmpty, read after it, reflects the new bounds. Moving from (0,0,0,0) to
     * (0,0,800,600) makes both true, which resends a content or orientation change held while the
     * screen was empty; notifyCallback sends only if one is pending.
     */
    void onBoundsUpdated(int left, int top, int right, int bottom) {
        if (DEBUG) assertRunOnHandlerThread();
        final Rect lastBounds = mBounds.get();
        if (lastBounds.right == right && lastBounds.bottom == bottom
                && lastBounds.left == left && lastBounds.top == top) {
            // No change
            return;
        }
        boolean lastEmpty = lastBounds.isEmpty();
        updateBounds(left, top, right, bottom);
        // Notify listeners of the resize right away, even when the bounds are empty
        mBounds.notifyCallbackForce();
        mNonEmpty = !lastBounds.isEmpty();
        if (lastEmpty && mNonEmpty) {
            // Resend pending content and orientation updates once the bounds become non-empty
            mHasContent.notifyCallback();
            mOrientation.notifyCallback();
        }
    }

    /**
     * Reads the display's current rotation into mOrientation; a callback goes out only when it
     * changed and the value is not muted.
     */
    void onDisplayChanged() {
        if (DEBUG) assertRunOnHandlerThread();
        if (mDisplay == null) return;
        mOrientation.update(mDisplay.getRotation());
    }

    /**
     * MSG_LOST is sent only while the screen is still valid, so at most once; closeTask then runs
     * and sends MSG_CLOSED.
     */
    void onDisplayRemoved() {
        if (DEBUG) assertRunOnHandlerThread();
        if (mValid) {
            notifyCallbacks(MSG_LOST);
            mValid = false;
        }
        closeTask();
    }

    void onIMETargetChanged(boolean isImeTarget) {
        if (DEBUG) assertRunOnHandlerThread();
        mIMETarget.update(isImeTarget);
    }

    /**
     * A top task of -1 means no task, so content is reported as gone; content is updated before
     * the task id so a pending clear completes first.
     */
    void onTopTaskUpdated(int taskId) {
        if (DEBUG) assertRunOnHandlerThread();
        updateHasContent(taskId != -1);
        mTopTask.update(taskId);
    }

    @Override
    public void redirectSystemWindows(int windowTypeMask, boolean redirect) {
        if (!mValid) {
            return;
        }
        runTask(() -> mSession.redirectSystemWindows(windowTypeMask, this, redirect));
    }

    /**
     * A callback on an invalid screen gets onClosed right away on the caller's thread, and the
     * registration is still posted. On the task thread registration is followed by
     * resendStateTask, which repeats MSG_READY to every registered callback.
     */
    @Override
    public void registerCallback(IVSScreenCallback cb) {
        if (cb == null) return;
        if (!mValid) {
            try {
                cb.onClosed(this);
            } catch (RemoteException e) {
                // Ignored
            }
        }
        if (DEBUG) logd("registerCallback(" + cb + ")");
        runTask(() -> {
            mCallbacks.register(cb);
            resendStateTask();
        });
    }

    /**
     * Focus goes back to the default display, not to whichever display held it before.
     */
    @Override
    public void releaseFocus() {
        if (!mValid) return;
        if (DEBUG) logd("releaseFocus()");
        runTask(() -> {
            mSWM.setFocusedDisplay(Display.DEFAULT_DISPLAY, true);
        });
    }

    @Override
    public void resendState() {
        if (!mValid) return;
        if (DEBUG) logd("resendState()");
        runTask(this::resendStateTask);
    }

    /**
     * Points this screen at another display id: the session mapping is updated, the Display is
     * fetched from the manager, and orientation is read from it again.
     */
    void setDisplayId(int displayId) {
        mId = displayId;
        mSession.setScreen(mId, this);
        mDisplay = mManager.getDisplay(mId);
        onDisplayChanged();
    }

    @Override
    public void setPriority(int priority) {
        if (!mValid) {
            return;
        }
        runTask(() -> setPriorityTask(priority));
    }

    /**
     * Only a real change is stored, and only then is mSAM.updateOomAdj called.
     */
    void setPriorityTask(int priority) {
        if (DEBUG) assertRunOnHandlerThread();
        if (mPriority == priority) {
            return;
        }
        if (DEBUG) logd("setPriority(" + priority + ")");
        mPriority = priority;
        mManager.mSAM.updateOomAdj();
    }

    /**
     * The rotation is stored and applied to the window manager on the task thread, so getRotation
     * can return the old value until that task runs.
     */
    @Override
    public void setRotation(int rotation) {
        if (!mValid) return;
        if (DEBUG) logd("setRotation(" + rotation + ")");
        runTask(() -> {
            mRotation = rotation;
            mSWM.setDisplayRotation(mId, mRotation, true);
        });
    }

    /**
     * A null surface is passed through too, which detaches the virtual display from any surface.
     */
    @Override
    public void setSurface(Surface surface) {
        if (!mValid) return;
        if (DEBUG) logd("setSurface(" + surface + ")");
        runTask(() -> updateSurfaceTask(surface));
    }

    @Override
    public void takeFocus() {
        if (!mValid) return;
        if (DEBUG) logd("takeFocus()");
        runTask(() -> {
            mSWM.setFocusedDisplay(mId, true);
        });
    }

    /**
     * Ignored for null callbacks and once the screen is invalid; removal is posted to the task
     * thread like registration.
     */
    @Override
    public void unregisterCallback(IVSScreenCallback cb) {
        if (!mValid || cb == null) return;
        if (DEBUG) logd("unregisterCallback(" + cb + ")");
        runTask(() -> mCallbacks.unregister(cb));
    }
}
