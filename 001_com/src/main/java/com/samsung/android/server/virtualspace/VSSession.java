/*
 * Manages one client's set of virtual screens as a binder session, routing display events,
 * window-type redirects and input-method placement to them. Binder and display callbacks are
 * passed through runTask onto a per-session handler thread, where screens are looked up and
 * updated. The lookup tables mScreensMap and mRedirects each have their own lock because binder
 * threads also read them directly. Construction starts the thread, links to the client's death and
 * registers for display events; close() notifies the manager, queues closeTask to tear everything
 * down, then marks the session invalid so later work is dropped.
 */
package com.samsung.android.server.virtualspace;

import android.graphics.Rect;
import android.hardware.display.DisplayManager.DisplayListener;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IBinder.DeathRecipient;
import android.os.Message;
import android.os.RemoteException;
import android.util.Slog;
import android.util.SparseArray;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.KeyEvent;

import com.samsung.android.virtualspace.IVSScreen;
import com.samsung.android.virtualspace.IVSSession;

import java.io.PrintWriter;
import java.util.ArrayList;

public class VSSession extends IVSSession.Stub implements DisplayListener {
    /**
     * Binder given to the constructor, handed back unchanged by getClientActivity.
     */
    private IBinder mActivityToken;
    /**
     * Application token obtained from the manager for the client; holds the death link and is set
     * to null once close() unlinks it.
     */
    private IBinder mClientToken;
    private final DeathRecipient mDeathRecipient;
    private final Handler mHandler;
    private final HandlerThread mHandlerThread;
    /**
     * Display that input-method windows are currently redirected to; 0 means the main display.
     */
    private int mIMEDisplayId;
    /**
     * Display last reported by onShowVirtualKeyboard; -1 until the first report, which matches no
     * screen.
     */
    private int mIMETargetDisplayId;
    /**
     * Mode 1 makes getIMEDisplayId follow the requesting display, and mode -1 makes
     * onShowVirtualKeyboard return false.
     */
    private int mKeyboardMode;
    private final VSManagerService mManager;
    private final DisplayInfo mMainDisplayInfo;
    /**
     * Window type to target screen; key 0 acts as the fallback in getDisplayForWindow.
     */
    private final SparseArray<VSScreen> mRedirects;
    /**
     * Display id to screen, read from binder threads through getScreen.
     */
    private final SparseArray<VSScreen> mScreensMap;
    /**
     * Owned screen list, changed on the handler thread (asserted only in DEBUG builds).
     */
    private final ArrayList<VSScreen> mScreens;
    private boolean mValid;

    VSSession(VSManagerService service, IBinder client) {
        this.mScreens = new ArrayList();
        this.mScreensMap = new SparseArray<>();
        this.mMainDisplayInfo = new DisplayInfo();
        this.mRedirects = new SparseArray<>();
        this.mKeyboardMode = 0;
        this.mIMEDisplayId = 0;
        this.mIMETargetDisplayId = -1;
        this.mManager = service;
        this.mActivityToken = client;
        this.mHandlerThread = new HandlerThread(VSSession.class.getSimpleName() + "HandlerThread");
        this.mHandlerThread.start();
        // Overrides dispatch so that a throwing task is logged instead of ending the looper and
        // with it every later session task.
        this.mHandler = new Handler(this.mHandlerThread.getLooper()) {
            public void dispatchMessage(Message msg) {
                try {
                    super.dispatchMessage(msg);
                } catch (Throwable e) {
                    Slog.e("VSManagerService", "VSSession: Uncaught exception in asynchronous task: ", e);
                }
            }
        };
        this.mDeathRecipient = () -> {
            Slog.i("VSManagerService", "VSSession: The client application died! Closing down the VS session...");
            close();
        };
        // A RemoteException is ignored: the session still works, but without a death link, so only
        // an explicit close() ends it.
        try {
            this.mClientToken = this.mManager.mSAM.getApplicationToken(client);
            if (this.mClientToken != null) {
                this.mClientToken.linkToDeath(this.mDeathRecipient, 0);
            }
        } catch (RemoteException e) {
        }
        // Display callbacks arrive on the manager's service handler; each one that needs a screen
        // re-posts through runTask.
        this.mManager.mDm.registerDisplayListener(this, this.mManager.getServiceHandler());
        // Snapshot of display 0 used as the default size and density for createScreenDefault; if
        // that display is missing, the fields keep DisplayInfo defaults.
        Display mainDisplay = this.mManager.getDisplay(0);
        if (mainDisplay != null) {
            mainDisplay.getDisplayInfo(this.mMainDisplayInfo);
        }
        this.mValid = true;
    }

    private void closeScreens() {
        if (VSManagerService.DEBUG) {
            assertRunOnHandlerThread();
        }
        // Iterates a copy so that mScreens can change during finish() without breaking the loop.
        VSScreen[] screens = new VSScreen[this.mScreens.size()];
        screens = this.mScreens.toArray(screens);
        for (VSScreen screen : screens) {
            screen.finish();
        }
    }

    /**
     * Teardown order matters: screens finish while redirects and mappings still exist, then
     * pending messages are dropped, and the thread quits after any running message. The manager is
     * told last.
     */
    private void closeTask() {
        if (VSManagerService.DEBUG) {
            assertRunOnHandlerThread();
        }
        closeScreens();
        removeAllRedirects();
        this.mManager.mDm.unregisterDisplayListener(this);
        this.mHandler.removeCallbacksAndMessages(null);
        this.mHandlerThread.quitSafely();
        this.mManager.sessionClosed();
    }

    /**
     * Returns null rather than a half-built screen when the VSScreen reports itself invalid.
     */
    private VSScreen createScreenInternal(int width, int height, int densityDpi, int displayId) {
        VSScreen screen = new VSScreen(this, width, height, densityDpi, displayId);
        if (!screen.isValid()) {
            return null;
        }
        return screen;
    }

    private VSScreen getScreen(int displayId) {
        VSScreen vSScreen;
        synchronized (this.mScreensMap) {
            vSScreen = this.mScreensMap.get(displayId);
        }
        return vSScreen;
    }

    /**
     * Removing index 0 until the array is empty leaves it cleared under the lock.
     */
    private void removeAllRedirects() {
        synchronized (this.mRedirects) {
            while (this.mRedirects.size() != 0) {
                this.mRedirects.removeAt(0);
            }
        }
    }

    /**
     * Loops because the same screen may be stored under more than one display id.
     */
    private void removeMapping(VSScreen screen) {
        synchronized (this.mScreensMap) {
            while (true) {
                int index = this.mScreensMap.indexOfValue(screen);
                if (index < 0) {
                    break;
                }
                this.mScreensMap.removeAt(index);
            }
        }
    }

    private void removeRedirects(VSScreen screen) {
        synchronized (this.mRedirects) {
            while (true) {
                int index = this.mRedirects.indexOfValue(screen);
                if (index < 0) {
                    break;
                }
                this.mRedirects.removeAt(index);
            }
        }
    }

    void addScreen(VSScreen screen) {
        if (VSManagerService.DEBUG) {
            assertRunOnHandlerThread();
        }
        this.mScreens.add(screen);
    }

    void assertRunOnHandlerThread() {
        if (Thread.currentThread() != this.mHandlerThread) {
            throw new AssertionError("Must run on VS handler thread");
        }
    }

    public void close() {
        // Locking on the session makes close() run its body once, even when the death callback and
        // the client call it together.
        synchronized (this) {
            if (this.mValid) {
                if (VSManagerService.DEBUG) {
                    Slog.d("VSManagerService", "VSSession: close()");
                }
                Binder.withCleanCallingIdentity(() -> {
                    this.mManager.sessionClosing();
                });
                // Must be queued before mValid becomes false, because runTask drops any work once
                // the session is invalid.
                runTask(() -> {
                    closeTask();
                });
                this.mValid = false;
                if (this.mClientToken != null) {
                    this.mClientToken.unlinkToDeath(this.mDeathRecipient, 0);
                    this.mClientToken = null;
                }
            }
        }
    }

    public IVSScreen createScreen(int width, int height, int densityDpi, int displayId) {
        if (!this.mValid) {
            return null;
        }
        if (VSManagerService.DEBUG) {
            // The display id is logged in hexadecimal.
            Slog.d("VSManagerService", String.format("VSSession: createScreen(%d, %d, %d, %x)", new Object[]{Integer.valueOf(width), Integer.valueOf(height), Integer.valueOf(densityDpi), Integer.valueOf(displayId)}));
        }
        return createScreenInternal(width, height, densityDpi, displayId);
    }

    public IVSScreen createScreenDefault(int displayId) {
        if (!this.mValid) {
            return null;
        }
        if (VSManagerService.DEBUG) {
            Slog.d("VSManagerService", "VSSession: createScreen(" + displayId + ")");
        }
        return createScreenInternal(this.mMainDisplayInfo.getNaturalWidth(), this.mMainDisplayInfo.getNaturalHeight(), this.mMainDisplayInfo.logicalDensityDpi, displayId);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!this.mValid) {
            return false;
        }
        if (VSManagerService.DEBUG) {
            Slog.d("VSManagerService", "VSSession: dispatchKeyEvent " + event);
        }
        // Clears the binder caller's identity so the injection runs as this service, then restores
        // it in finally even if injection throws.
        long ident = Binder.clearCallingIdentity();
        try {
            boolean injectInputEvent = this.mManager.mIm.injectInputEvent(event, 0);
            return injectInputEvent;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    void dump(PrintWriter pw) {
        pw.println("screens:");
        VSScreen[] screens = new VSScreen[this.mScreens.size()];
        screens = this.mScreens.toArray(screens);
        for (VSScreen screen : screens) {
            screen.dump(pw);
        }
    }

    IBinder getClientActivity() {
        return this.mActivityToken;
    }

    /**
     * Looks for the exact window type first, then the catch-all key 0, and otherwise returns main
     * display 0. For example, with redirects {0: screen on display 5}, an unmapped type returns 5.
     * A null stored screen also gives 0.
     */
    public int getDisplayForWindow(int windowType) {
        synchronized (this.mRedirects) {
            int index = this.mRedirects.indexOfKey(windowType);
            if (index < 0) {
                index = this.mRedirects.indexOfKey(0);
            }
            if (index >= 0) {
                VSScreen screen = this.mRedirects.valueAt(index);
                if (screen != null) {
                    int displayId = screen.getDisplayId();
                    return displayId;
                }
            }
            return 0;
        }
    }

    public int getIMEDisplayId(int displayId) {
        if (this.mKeyboardMode == 1) {
            return displayId;
        }
        return this.mIMEDisplayId;
    }

    VSManagerService getManager() {
        return this.mManager;
    }

    /**
     * Returns -1 for a display that has no screen in this session.
     */
    public int getPriority(int displayId) {
        VSScreen screen = getScreen(displayId);
        return screen != null ? screen.getPriority() : -1;
    }

    public boolean isVSScreen(int displayId) {
        return getScreen(displayId) != null;
    }

    public void onAppOrientationUpdated(int displayId, int orientation) {
        // Lookup happens on the handler thread, so an orientation update for a display that has no
        // screen there is silently ignored.
        runTask(() -> {
            VSScreen screen = getScreen(displayId);
            if (screen != null) {
                screen.onAppOrientationUpdated(orientation);
            }
        });
    }

    public void onDisplayAdded(int displayId) {
        if (VSManagerService.DEBUG) {
            Slog.d("VSManagerService", "VSSession: onDisplayAdded(" + displayId + ")");
        }
    }

    public void onDisplayBoundsUpdated(int displayId, Rect rect) {
        // Copy the bounds now; the task may run later on the handler thread.
        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;
        // Lookup and update run on the handler thread using the copied coordinates.
        runTask(() -> {
            VSScreen screen = getScreen(displayId);
            if (screen != null) {
                screen.onBoundsUpdated(left, top, right, bottom);
            }
        });
    }

    public void onDisplayChanged(int displayId) {
        if (VSManagerService.DEBUG) {
            Slog.d("VSManagerService", "VSSession: onDisplayChanged(" + displayId + ")");
        }
        runTask(() -> {
            VSScreen screen = getScreen(displayId);
            if (screen != null) {
                screen.onDisplayChanged();
            }
        });
    }

    public void onDisplayRemoved(int displayId) {
        if (VSManagerService.DEBUG) {
            Slog.d("VSManagerService", "VSSession: onDisplayRemoved(" + displayId + ")");
        }
        runTask(() -> {
            VSScreen screen = getScreen(displayId);
            if (screen != null) {
                screen.onDisplayRemoved();
            }
        });
    }

    /**
     * Retargeting runs asynchronously, but the return value comes straight from the current
     * keyboard mode without waiting for it. The old target is told it lost the input method before
     * the new one is told it gained it.
     */
    public boolean onShowVirtualKeyboard(int displayId) {
        runTask(() -> {
            if (this.mIMETargetDisplayId != displayId) {
                VSScreen oldIMETarget = getScreen(this.mIMETargetDisplayId);
                if (oldIMETarget != null) {
                    oldIMETarget.onIMETargetChanged(false);
                }
                VSScreen newIMETarget = getScreen(displayId);
                if (newIMETarget != null) {
                    newIMETarget.onIMETargetChanged(true);
                }
                this.mIMETargetDisplayId = displayId;
            }
        });
        return this.mKeyboardMode != -1;
    }

    public void onTopTaskUpdated(int displayId, int taskId) {
        if (VSManagerService.DEBUG) {
            Slog.d("VSManagerService", "VSSession: onTopTaskUpdated " + displayId + " " + taskId);
        }
        runTask(() -> {
            VSScreen screen = getScreen(displayId);
            if (screen != null) {
                screen.onTopTaskUpdated(taskId);
            }
        });
    }

    /**
     * A null screen moves the input method back to display 0. Example: with mIMEDisplayId 5,
     * disabling the screen on display 5 calls the manager with (5, 0) and stores 0. Disabling a
     * screen on 7 returns early.
     */
    void redirectIME(VSScreen screen, boolean enable) {
        int displayId = 0;
        if (screen != null) {
            displayId = screen.getDisplayId();
            if (!enable) {
                // Disabling only moves the IME back to the main display if it is not redirected elsewhere.
                if (this.mIMEDisplayId != displayId) {
                    return;
                }
                displayId = 0;
            }
        }
        // Only calls the manager on a real change, passing the old and new display ids.
        if (this.mIMEDisplayId != displayId) {
            this.mManager.redirectIME(this.mIMEDisplayId, displayId);
            this.mIMEDisplayId = displayId;
        }
    }

    void redirectSystemWindows(int windowType, VSScreen screen, boolean enable) {
        if (VSManagerService.DEBUG) {
            assertRunOnHandlerThread();
        }
        // Input method windows are handled through the IME redirect.
        if (windowType == 2011) {
            redirectIME(screen, enable);
            return;
        }
        // Enabling with the same screen already mapped does nothing, and put replaces any other
        // screen. Disabling removes the entry only when it points to this screen, so one screen
        // cannot clear another's redirect.
        synchronized (this.mRedirects) {
            boolean found = false;
            int index = this.mRedirects.indexOfKey(windowType);
            if (index >= 0) {
                found = true;
            }
            VSScreen originalRedirect = found ? this.mRedirects.valueAt(index) : null;
            if (enable) {
                if (found && originalRedirect == screen) {
                    return;
                }
                this.mRedirects.put(windowType, screen);
            } else if (!found || originalRedirect != screen) {
            } else {
                this.mRedirects.remove(windowType);
            }
        }
    }

    void removeScreen(VSScreen screen) {
        if (VSManagerService.DEBUG) {
            assertRunOnHandlerThread();
        }
        // Sends the input method back to the main display before the screen is forgotten; display
        // 0 is excluded since it already is the main display.
        if (screen.getDisplayId() == this.mIMEDisplayId && this.mIMEDisplayId != 0) {
            redirectIME(null, false);
        }
        // Clears the lookup tables so binder-thread queries stop resolving to the removed screen.
        removeRedirects(screen);
        removeMapping(screen);
        this.mScreens.remove(screen);
    }

    /**
     * Runs inline when already on the handler thread, so nested calls take effect at once and in
     * order instead of being queued behind later messages.
     */
    void runTask(Runnable runnable) {
        if (!this.mValid) {
            return;
        }
        if (Thread.currentThread() != this.mHandlerThread) {
            this.mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Only logs; cursor visibility is not otherwise changed.
     */
    public void setMouseCursorVisibility(boolean enable) {
        if (VSManagerService.DEBUG) {
            Slog.d("VSManagerService", "VSSession: setMouseCursorVisibility " + enable);
        }
    }

    /**
     * Removes the screen's old keys first so it ends up under exactly one display id; put replaces
     * any screen already stored at that id.
     */
    void setScreen(int displayId, VSScreen vsScreen) {
        removeMapping(vsScreen);
        synchronized (this.mScreensMap) {
            this.mScreensMap.put(displayId, vsScreen);
        }
    }

    /**
     * Plain unsynchronized write read later by getIMEDisplayId and onShowVirtualKeyboard.
     */
    public void setVirtualKeyboardMode(int keyboardMode) {
        if (VSManagerService.DEBUG) {
            Slog.d("VSManagerService", "VSSession: setVirtualKeyboardMode " + keyboardMode);
        }
        this.mKeyboardMode = keyboardMode;
    }
}
