/*
 * Receives remote input from a wireless display sink and injects it into the local input system.
 * Producers call the EventQueue add* methods, which convert action codes and push onto four
 * unbounded queues. The EventDispatcher thread started by start() polls those queues and, per
 * event type, builds KeyEvent or MotionEvent objects aimed at the external display ID, or rewrites
 * the rotation settings. Touch coordinates are mapped from sink fractions to local pixels using
 * display sizes and a UIBCMode that updateDisplayInfos recomputes on each tracked broadcast and on
 * resolution changes. setUIBCNegotiagedResolution should supply the sink size before touches
 * arrive, and stop() ends the thread and resets the session fields.
 */
package com.android.server.display;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.input.InputManager;
import android.hardware.display.SemDisplayManager;
import android.media.SemRemoteDisplay;
import android.os.Build;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class WFDUibcManager {
    private static final String TAG = "WFDUibcManager";
    /**
     * True only on eng builds; gates all verbose logging, including per-pointer coordinates.
     */
    private static boolean DEBUG = "eng".equals(Build.TYPE) ? true : false;

    /**
     * Action codes as received by the add* methods. addTouchEvent and addKeyEvent translate theirs
     * into MotionEvent and KeyEvent actions, while scroll keeps the raw code, so handleScrollEvent
     * compares against these constants directly.
     */
    private static final int INPUT_GENERIC_TOUCH_DOWN = 0x00;
    private static final int INPUT_GENERIC_TOUCH_UP = 0x01;
    private static final int INPUT_GENERIC_TOUCH_MOVE = 0x02;
    private static final int INPUT_GENERIC_KEY_DOWN = 0x03;
    private static final int INPUT_GENERIC_KEY_UP = 0x04;
    private static final int INPUT_GENERIC_ZOOM = 0x05;
    private static final int INPUT_GENERIC_SCROLL_VERTICAL = 0x06;
    private static final int INPUT_GENERIC_SCROLL_HORIZONTAL = 0x07;
    private static final int INPUT_GENERIC_ROTATE = 0x08;

    /**
     * Capacity of mKeyInfoTable; once 15 keys are held down, a further new key is injected without
     * long-press tracking.
     */
    private static final int KEY_MAX_EVENTS = 15;

    /**
     * Broadcast actions the receiver registers for; each start/stop pair sets or clears one of the
     * state fields below.
     */
    private final String VIDEOPLAY_START_ACTION = "com.samsung.android.video.START_PRESENTATION";
    private final String VIDEOPLAY_STOP_ACTION = "com.samsung.android.video.END_PRESENTATION";
    private final String SLIDESHOW_START_ACTION = "com.samsung.android.gallery.action.slideshow.start";
    private final String SLIDESHOW_STOP_ACTION = "com.samsung.android.gallery.action.slideshow.finish";
    private final String PRESENTATION_START_ACTION = "com.samsung.intent.action.SEC_PRESENTATION_START";
    private final String PRESENTATION_STOP_ACTION = "com.samsung.intent.action.SEC_PRESENTATION_STOP";
    /**
     * Sent from handleTouchEvent, at most once per second, with the mapped touch position and the
     * external display ID.
     */
    private final String SEC_UIBC_GET_FOCUS = "com.samsung.intent.action.SEC_UIBC_GET_FOCUS";
    private final String KDDI_SOURCE_CONNECT_SUCCESS_ACTION = "com.kddi.android.sptab_source.SUCCESS_CONNECT_SOURCE";
    private final String KDDI_SOURCE_DISCONNECT_SUCCESS_ACTION = "com.kddi.android.sptab_source.SUCCESS_DISCONNECT_SOURCE";

    private Context mContext;

    /**
     * Created fresh by each start() and cleared by stop(); stop() uses a null value to tell that
     * nothing is running.
     */
    private EventDispatcher mEventDispatcher = null;
    private Thread mEventDispatcherThread = null;

    /**
     * Chosen by updateDisplayInfos and consulted per pointer in handleTouchEvent to pick a
     * coordinate mapping. DEFAULT is the baseline, PORTRAIT_DISPLAY replaces it, and then
     * SIDESYNC, else KDDISERVICE, else PRESENTATION overrides either of those.
     */
    private enum UIBCMode
    {
        DEFAULT,
        SIDESYNC,
        KDDISERVICE,
        PRESENTATION,
        PORTRAIT_DISPLAY
    }
    private UIBCMode mUIBCMode = UIBCMode.DEFAULT;

    /**
     * Pixel size that touches are mapped onto: the default display's real metrics, or the
     * presentation display's in PRESENTATION mode. The ratio is width over height.
     */
    private float mPrimaryDisplayWidth = 0.f;
    private float mPrimaryDisplayHeight = 0.f;
    private float mPrimaryDisplayRatio = 0.f;

    /**
     * Negotiated sink resolution from setUIBCNegotiagedResolution. The ratio is width/height, or
     * height/width in PORTRAIT_DISPLAY mode; while both sizes are still 0 the float division
     * yields NaN, so every ratio comparison in handleTouchEvent is false.
     */
    private float mExternalDisplayWidth = 0.f;
    private float mExternalDisplayHeight = 0.f;
    private float mExternalDisplayRatio = 0.f;
    /**
     * First display of TYPE_WIFI found by updateDisplayInfos; -1 means not found yet, which makes
     * each handler retry the search. Injected events target this ID.
     */
    private int mExternalDisplayID = -1;
    /**
     * Display ID from the presentation-start broadcast, -1 when none; used to look up a
     * presentation owner.
     */
    private int mPresentDisplayID = -1;

    /**
     * Zero disables the out-of-range touch handling in handleTouchEvent; any positive version
     * enables it.
     */
    private int mSinkUIBCVersion = 0;

    /**
     * Set while video or slideshow playback is announced; it suppresses the focus broadcast.
     */
    private boolean mIsPresentationMode = false;
    /**
     * Forces PORTRAIT_DISPLAY mode on the next updateDisplayInfos even when the external display
     * is not rotated.
     */
    private boolean mIsPortraitMode = false;
    /**
     * Selects KDDISERVICE mode, makes handleRotationEvent treat angles as absolute, and makes
     * stop() reset the user rotation.
     */
    private boolean mIsKDDIServiceConnected = false;

    /**
     * Registered without a handler, so onReceive runs on the process main thread, not on the
     * dispatcher thread.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "Receive : " + action);

            if (action.equals(PRESENTATION_START_ACTION)) {
                // -1 when the extra is missing, which the rest of the code treats as no
                // presentation.
                mPresentDisplayID = intent.getIntExtra("displayID", -1);
                Log.i(TAG, "Display ID : " + mPresentDisplayID);
            } else if (action.equals(PRESENTATION_STOP_ACTION)) {
                Log.i(TAG, "Display ID : " + mPresentDisplayID);
                // Cleared after logging so the log still shows the display that stopped.
                mPresentDisplayID = -1;
            } else if (action.equals(VIDEOPLAY_START_ACTION) || action.equals(SLIDESHOW_START_ACTION)) {
                mIsPresentationMode = true;
            } else if (action.equals(VIDEOPLAY_STOP_ACTION) || action.equals(SLIDESHOW_STOP_ACTION)) {
                mIsPresentationMode = false;
            } else if (action.equals(KDDI_SOURCE_CONNECT_SUCCESS_ACTION)) {
                mIsKDDIServiceConnected = true;
            } else if (action.equals(KDDI_SOURCE_DISCONNECT_SUCCESS_ACTION)) {
                mIsKDDIServiceConnected = false;
            } else if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)){
                // do nothing
            } else if (action.equals("com.samsung.intent.action.ROTATION_CHANGED")){
                // do nothing
            }

            // Reached for every registered action; configuration and rotation changes matter only
            // through this recompute of sizes and mode.
            updateDisplayInfos();
        }
    };

    /**
     * Only stores the context; nothing runs until start().
     */
    public WFDUibcManager(Context context) {
        mContext = context;
        Log.v(TAG, "WFDUibcManager");
    }

    /**
     * Recomputes mode, primary size and both ratios. Synchronized on the manager, the same lock
     * run() holds around handleTouchEvent, so a touch is mapped with one consistent set of values.
     * Calls come from the broadcast receiver, setUIBCNegotiagedResolution and the key, scroll and
     * touch handlers.
     */
    private synchronized void updateDisplayInfos() {
        Log.i(TAG, "Update Display Informations");

        int [] displayIds;
        DisplayInfo displayInfo;
        DisplayManagerGlobal displayManagerGlobal = DisplayManagerGlobal.getInstance();

        // Returns without touching any field, so earlier values stay in use.
        if (displayManagerGlobal == null) {
            Log.e(TAG, "displayManagerGlobal is not found");
            return;
        }

        // The external ID is searched for only while unset; the first TYPE_WIFI display in
        // getDisplayIds order is taken and kept until stop() resets it.
        if (mExternalDisplayID < 0 ) {
            Log.w(TAG, "External Display is not setted");
            displayIds = displayManagerGlobal.getDisplayIds();
            for (int displayId: displayIds) {
                displayInfo = displayManagerGlobal.getDisplayInfo(displayId);
                if (displayInfo.type == Display.TYPE_WIFI){
                    mExternalDisplayID = displayId;
                    Log.i(TAG, "Find External Display ID : " + mExternalDisplayID);
                    break;
                }
            }

            // No wireless display yet: return before changing mode or sizes; the key, scroll and
            // touch handlers call again while the ID is still -1.
            if (mExternalDisplayID < 0) {
                Log.e(TAG, "Could not found External Display");
                return;
            }
        }

        // The default display's real metrics are the baseline primary size; PRESENTATION mode
        // below overwrites them with the external display's metrics.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(displayMetrics);

        // Reset on every call so the mode reflects only current conditions; a 90 or 270 rotation
        // of the external display, or mIsPortraitMode, turns it into PORTRAIT_DISPLAY.
        mUIBCMode = UIBCMode.DEFAULT;
        if (displayManagerGlobal.getDisplayInfo(mExternalDisplayID) != null) {
            if ((displayManagerGlobal.getDisplayInfo(mExternalDisplayID).rotation == Surface.ROTATION_90)
                    || (displayManagerGlobal.getDisplayInfo(mExternalDisplayID).rotation == Surface.ROTATION_270)
                    || mIsPortraitMode)
                mUIBCMode = UIBCMode.PORTRAIT_DISPLAY;
        }

        // The settings flag outranks mIsKDDIServiceConnected, which outranks presentation;
        // whichever applies replaces DEFAULT or PORTRAIT_DISPLAY.
        if (Settings.System.getIntForUser(mContext.getContentResolver(), "sidesync_source_connect", 0, UserHandle.USER_CURRENT) != 0) {
            mUIBCMode = UIBCMode.SIDESYNC;
        } else if (mIsKDDIServiceConnected) {
            mUIBCMode = UIBCMode.KDDISERVICE;
        } else if (mPresentDisplayID > -1) {
            DisplayManager displayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
            // PRESENTATION needs three things: the external display appears in the presentation
            // category, a non-empty owner exists for mPresentDisplayID, and that ID equals the
            // external ID. Otherwise the mode found above stays.
            Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);

            if (DEBUG) {
                Log.i(TAG, "PresentationDisplays amount : " + displays.length);
            }
            for (Display pDisplay : displays) {
                if (pDisplay.getDisplayId() == mExternalDisplayID) {
                    if (SemDisplayManager.semGetPresentationOwner(displayManager, mPresentDisplayID) != null && !SemDisplayManager.semGetPresentationOwner(displayManager, mPresentDisplayID).equals("") && mPresentDisplayID == mExternalDisplayID) {
                        // Touches then map onto the external display's own pixel size, since the
                        // primary size below is read from these metrics.
                        pDisplay.getRealMetrics(displayMetrics);
                        mUIBCMode = UIBCMode.PRESENTATION;
                    }
                    break;
                }
            }
        }

        // Example: real metrics 2400x1080 give a primary ratio of 2.222; with a 1920x1080 sink the
        // external ratio is 1.778, or 0.5625 in PORTRAIT_DISPLAY.
        mPrimaryDisplayWidth = 1.f * (float) displayMetrics.widthPixels;
        mPrimaryDisplayHeight = 1.f * (float) displayMetrics.heightPixels;
        mPrimaryDisplayRatio = mPrimaryDisplayWidth / mPrimaryDisplayHeight;

        if(mUIBCMode == UIBCMode.PORTRAIT_DISPLAY) {
            mExternalDisplayRatio = mExternalDisplayHeight / mExternalDisplayWidth;
        } else {
            mExternalDisplayRatio = mExternalDisplayWidth / mExternalDisplayHeight;
        }

        if (DEBUG) {
            Log.i(TAG, "UIBCMode : " + mUIBCMode);
            Log.i(TAG, "PrimaryDisplay Width : " + mPrimaryDisplayWidth + ", Height : " + mPrimaryDisplayHeight + ", Ratio : " + mPrimaryDisplayRatio);
            Log.i(TAG, "ExternalDisplay Width : " + mExternalDisplayWidth + ", Height : " + mExternalDisplayHeight + ", Ratio : " + mExternalDisplayRatio);

        }
    }

    /**
     * Takes effect only at the next updateDisplayInfos, triggered by a broadcast, a resolution
     * change or a handler while the display ID is unset.
     */
    public void setPortraitMode(boolean isPortraitMode) {
        Log.i(TAG, "setPortraitMode"+isPortraitMode);
        mIsPortraitMode = isPortraitMode;
    }

    /**
     * Kept until stop() resets it to 0; any value above 0 turns on the out-of-range touch
     * handling.
     */
    public void setSinkUIBCVersion(int version) {
        this.mSinkUIBCVersion = version;
    }

    /**
     * Stores the sink resolution and recomputes at once, so the external ratio is valid from this
     * call on.
     */
    public void setUIBCNegotiagedResolution(float width, float height) {
        Log.d(TAG, "onDisplayConnected, ExternalDisplayWidth: " + width + " ExternalDisplayHeight: " + height);
        mExternalDisplayWidth = width;
        mExternalDisplayHeight = height;
        updateDisplayInfos();
    }

    /**
     * The queues are built in the EventDispatcher constructor, so they exist before the object is
     * passed to nativeStartUIBC; events put in before the thread starts simply wait in the queues.
     * Always returns true.
     */
    public boolean start() {
        mEventDispatcher = new EventDispatcher();
        mEventDispatcherThread = new Thread(mEventDispatcher);

        SemRemoteDisplay.nativeStartUIBC(mEventDispatcher);
        mEventDispatcherThread.start();

        IntentFilter minfilter = new IntentFilter();
        minfilter.addAction(PRESENTATION_START_ACTION);
        minfilter.addAction(PRESENTATION_STOP_ACTION);
        minfilter.addAction(VIDEOPLAY_START_ACTION);
        minfilter.addAction(VIDEOPLAY_STOP_ACTION);
        minfilter.addAction(SLIDESHOW_START_ACTION);
        minfilter.addAction(SLIDESHOW_STOP_ACTION);
        minfilter.addAction(KDDI_SOURCE_CONNECT_SUCCESS_ACTION);
        minfilter.addAction(KDDI_SOURCE_DISCONNECT_SUCCESS_ACTION);
        minfilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        minfilter.addAction("com.samsung.intent.action.ROTATION_CHANGED");
        // stop() unregisters only when mEventDispatcher is non-null, pairing each registration
        // with one unregister; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        mContext.registerReceiver(mReceiver, minfilter);

        Log.v(TAG, "Uibc Manager started");

        return true;
    }

    /**
     * Can be called when not started: it then does only the rotation step and returns true.
     */
    public boolean stop() {
        // With mIsKDDIServiceConnected set and auto-rotate off, the user rotation that
        // handleRotationEvent may have changed is put back to 0.
        if (mIsKDDIServiceConnected) {
            if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                Settings.System.putInt(mContext.getContentResolver(), Settings.System.USER_ROTATION, Surface.ROTATION_0);
            }
        }

        if (mEventDispatcher == null) {
            return true;
        }

        // Cleared before the join so run() leaves its loop; each pass blocks at most about 12 ms
        // across its four 3 ms polls plus handler work, so the join returns soon after.
        mEventDispatcher.isRunning = false;

        mContext.unregisterReceiver(mReceiver);

        SemRemoteDisplay.nativeStopUIBC();

        Log.v(TAG, "Going to stop Uibc manager");

        try {
            // An interrupt here is logged and the reset continues without waiting for the thread.
            mEventDispatcherThread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "Error joining event dispatcher thread", e);
        }

        Log.v(TAG, "Uibc manager stopped");

        // Session state reset so a later start() searches for the display again; the sink
        // resolution and mUIBCMode keep their values until the next update.
        mEventDispatcher = null;
        mEventDispatcherThread = null;
        mIsPortraitMode = false;
        mExternalDisplayID = -1;
        mPresentDisplayID = -1;
        mSinkUIBCVersion = 0;
        mIsPresentationMode = false;
        mIsKDDIServiceConnected = false;

        return true;
    }

    /**
     * One contact: on input, sink units where 10000 stands for the full width or height; once
     * mapped in handleTouchEvent, local pixels.
     */
    private static class TouchPointer {
        public int id;
        public float x;
        public float y;
    }

    /**
     * action keeps the raw scroll code; direction 0 makes the value negative; scrollBit is the
     * magnitude.
     */
    private static class ScrollInput {
        public int action;
        public int direction;
        public int scrollBit;
    }

    /**
     * action is a MotionEvent action; pointers is the number of valid entries in pointer.
     */
    private static class TouchInput {
        public int action;
        public int pointers;
        public TouchPointer[] pointer;
    }

    /**
     * action is KeyEvent.ACTION_DOWN or ACTION_UP; keyCode may carry UIBC_META_SHIFT_ON until
     * handleKeyEvent strips it.
     */
    private static class KeyInput {
        public int action;
        public int keyCode;
    }

    /**
     * State for a held key: the first DOWN time, its flags, and how many repeat DOWNs followed.
     */
    private static class KeyInfo {
        public long keyTime;
        public int keyFlag;
        public int keyRepeatCount;
    }

    /**
     * Producer side of the dispatcher: four unbounded queues, one per event type, so put never
     * waits for space and the queues grow if the consumer falls behind. The getters wait at most 3
     * ms and return null on timeout or interrupt.
     */
    private class EventQueue {
        private BlockingQueue<KeyInput> keyInputs;
        private BlockingQueue<TouchInput> touchInputs;
        private BlockingQueue<ScrollInput> scrollInputs;
        private BlockingQueue<Integer> rotateInputs;

        private EventQueue() {
            touchInputs = new LinkedBlockingQueue();
            keyInputs = new LinkedBlockingQueue();
            scrollInputs = new LinkedBlockingQueue();
            rotateInputs = new LinkedBlockingQueue();
        }

        /**
         * Splits one sink key report into up to two KeyInputs with the same action; a code of 0
         * means no key. Example: action 3 with codes 59 and 29 queues DOWN for 59 and then DOWN
         * for 29, so handleKeyEvent processes the Shift key first.
         */
        public void addKeyEvent(int action ,int keyCode1, int keyCode2) {
            KeyInput input;
            int key_action;

            if (DEBUG) {
                Log.d(TAG, "addKeyEvent(action : " + action + ", keyCode1 : " + keyCode1 + ", keyCode2 : " + keyCode2 + ")");
            }

            // Any action other than 3 or 4 drops the whole report.
            if(action == INPUT_GENERIC_KEY_DOWN){
                key_action = KeyEvent.ACTION_DOWN;
            } else if (action == INPUT_GENERIC_KEY_UP) {
                key_action = KeyEvent.ACTION_UP;
            } else {
                Log.e(TAG, "Unknown Key Event");
                return;
            }

            if (keyCode1 != 0) {
                input = new KeyInput();
                input.action = key_action;
                input.keyCode = keyCode1;
                try {
                    keyInputs.put(input);
                } catch (InterruptedException e) {
                    // An interrupt during put loses this key; keyCode2 is still processed.
                    Log.e(TAG, "Interrupted when waiting to insert to queue", e);
                } catch (NullPointerException e) {
                    Log.e(TAG, "Null pointer exception", e);
                }
            }

            if (keyCode2 != 0) {
                input = new KeyInput();
                input.action = key_action;
                input.keyCode = keyCode2;
                try {
                    keyInputs.put(input);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Interrupted when waiting to insert to queue", e);
                } catch (NullPointerException e) {
                    Log.e(TAG, "Null pointer exception", e);
                }
            }
        }

        /**
         * Turns a rotation report into whole degrees. A negative action flips the sign of degree,
         * then rad = degree * 0.0039 + action and angle = rad * 180 / 3.14, rounded. Example:
         * action -1, degree 10 gives rad -1.039 and angle -59.56, queued as -60; action 1, degree
         * 0 gives 57.
         */
        public void addRotateEvent(int action, int degree) {
            if(action < 0) {
                degree *= -1;
            }

            float rad = degree * 0.0039f + action;
            float angle = rad * 180f / 3.14f;

            if(DEBUG) {
                Log.d(TAG, "addRotateEvent(degree : " + angle + ")");
            }

            try {
                rotateInputs.put(Math.round(angle));
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted when waiting to insert to queue", e);
            } catch (NullPointerException e) {
                Log.e(TAG, "Null pointer exception", e);
            }
        }

        /**
         * type is only logged; the ScrollInput keeps the raw action code, and handleScrollEvent
         * ignores any action that is not one of the two scroll codes.
         */
        public void addScrollEvent(int action, int type, int direction, int scrollBit) {
            ScrollInput input;

            if (DEBUG) {
                Log.d(TAG, "addScrollEvent(action : " + action + ", type : " + type + ", direction : " + direction + ", scrollBit : " + scrollBit + ")");
            }

            input = new ScrollInput();
            input.action = action;
            input.direction = direction;
            input.scrollBit = scrollBit;

            try {
                scrollInputs.put(input);
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted when waiting to insert to queue", e);
            } catch (NullPointerException e) {
                Log.e(TAG, "Null pointer exception", e);
            }
        }

        /**
         * The pointer array must hold at least pointers entries. Each pointer is copied into a new
         * TouchPointer, so the queued event shares no objects with the caller and handleTouchEvent
         * can rewrite coordinates in place.
         */
        public void addTouchEvent(int action ,int pointers, TouchPointer[] pointer) {
            TouchInput input;

            if (DEBUG) {
                Log.d(TAG, "addTouchEvent(action : " + action + ", pointers : " + pointers + ")");

                for (int i = 0 ; i < pointers ; i++) {
                    Log.d(TAG, "touchEvent(" + i + ") X : " + pointer[i].x + ", Y : " + pointer[i].y);
                }
            }

            input = new TouchInput();

            if (action == INPUT_GENERIC_TOUCH_DOWN) {
                input.action = MotionEvent.ACTION_DOWN;
            } else if (action == INPUT_GENERIC_TOUCH_UP) {
                input.action = MotionEvent.ACTION_UP;
            } else if (action == INPUT_GENERIC_TOUCH_MOVE) {
                input.action = MotionEvent.ACTION_MOVE;
            } else {
                // Unknown codes drop the event before anything is queued.
                Log.e(TAG, "Unknown Touch Event");
                return;
            }

            input.pointers = pointers;
            input.pointer = new TouchPointer[pointers];
            for (int i = 0; i < pointers; i++) {
                input.pointer[i] = new TouchPointer();
                input.pointer[i].id = pointer[i].id;
                input.pointer[i].x = pointer[i].x;
                input.pointer[i].y = pointer[i].y;
            }

            try {
                touchInputs.put(input);
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted when waiting to insert to queue", e);
            } catch (NullPointerException e) {
                Log.e(TAG, "Null pointer exception", e);
            }
        }

        /**
         * Each getter's 3 ms timeout bounds how long run() blocks per queue, which keeps the loop
         * rechecking isRunning.
         */
        public KeyInput getKeyEvent() {
            try {
                return keyInputs.poll(3, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted when waiting to read from queue", e);
            }

            return null;
        }

        public Integer getRotateEvent() {
            try {
                return rotateInputs.poll(3, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted when waiting to read from queue", e);
            }

            return null;
        }

        public ScrollInput getScrollEvent() {
            try {
                return scrollInputs.poll(3, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted when waiting to read from queue", e);
            }

            return null;
        }

        public TouchInput getTouchEvent() {
            try {
                return touchInputs.poll(3, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted when waiting to read from queue", e);
            }

            return null;
        }

        /**
         * Handles two actions: 1 starts and 0 stops an external service through an explicit intent
         * with a fixed component and package, passing args as the AudioSrcFile extra. Any other
         * value is logged and ignored.
         */
        @SuppressWarnings("deprecation")
        public void sendRCAEvent(int action, String args) {
            if (DEBUG) {
                Log.d(TAG, "RCA Event(" + action + "), path : " + args);
            }

            if (action != 0 && action != 1) {
                Log.e(TAG, "Unknown RCA Event");
                return;
            }

            Intent intent = new Intent();
            if(action == 1)
                intent.setAction("com.samsung.android.bixby.intent.action.START_BIXBY_WITH_AUDIO_SRC");
            else if(action == 0)
                intent.setAction("com.samsung.android.bixby.intent.action.STOP_BIXBY_WITH_AUDIO_SRC");
            intent.setComponent(new ComponentName("com.samsung.android.bixby.agent",
                                         "com.samsung.android.bixby.external.HeadsetReceiveService"));
            intent.setPackage("com.samsung.android.bixby.agent");
            intent.putExtra("AudioSrcFile", args);

            mContext.startService(intent);
        }
    }

    /**
     * Consumer side: run() drains the inherited queues on its own thread. The m-prefixed fields
     * hold the event being handled plus state that lasts across events: mTouchPointerTable for
     * contacts currently down, mKeyInfoTable for held keys, and mMetaFlag with mCapsLock for
     * modifiers.
     */
    class EventDispatcher extends EventQueue implements Runnable {

        private static final int DEFAULT_DEVICE_ID = 0;
        /**
         * Bit a sink key code carries to mean Shift; handleKeyEvent strips it before injection.
         */
        private static final int UIBC_META_SHIFT_ON = 0x00000800;

        /**
         * Written by stop() on another thread; volatile makes the loop see the change.
         */
        public volatile boolean isRunning = true;

        /**
         * Current event for each handler, reassigned on every pass of run(); the handlers read
         * these fields instead of taking parameters.
         */
        private TouchInput mTouchInput = null;
        private KeyInput  mKeyInput  = null;
        private ScrollInput mScrollInput = null;
        private Integer mRotationInput = null;
        private MotionEvent.PointerProperties[] mPointerProp = null;
        private MotionEvent.PointerCoords[] mPointerCoords = null;
        /**
         * Contacts currently down, keyed by pointer id. TreeMap keeps ids ascending, which fixes
         * each contact's pointer index in the injected MotionEvent.
         */
        private TreeMap<Integer, TouchPointer> mTouchPointerTable = new TreeMap<Integer, TouchPointer>();
        /**
         * Keyed by the stripped key code; an entry lives from the first DOWN to the UP.
         */
        private HashMap<Integer, KeyInfo> mKeyInfoTable = new HashMap<Integer, KeyInfo>(KEY_MAX_EVENTS);
        /**
         * Modifier bits built up from key DOWN and UP; applied to injected keys that do not carry
         * the Shift bit.
         */
        private int   mMetaFlag = 0;
        private boolean mCapsLock = false;
        /**
         * 0 initially, so the first qualifying touch passes the one-second gap check.
         */
        private long mLastBroadcastTime = 0;

        EventDispatcher() {
            super();
        }

        /**
         * Updates mMetaFlag for modifier keys only; other codes leave it unchanged. A press sets
         * the general bit plus the side bit; a release clears the general bit and the released
         * side's bit. Caps Lock toggles on release only: two full presses set and then clear
         * META_CAPS_LOCK_ON.
         */
        private void getMetaFlag(int keyCode, boolean isPressed) {
            if(isPressed) {
                if((keyCode == KeyEvent.KEYCODE_ALT_LEFT) || (keyCode == KeyEvent.KEYCODE_ALT_RIGHT))
                {
                    mMetaFlag |= KeyEvent.META_ALT_ON;
                    if(keyCode == KeyEvent.KEYCODE_ALT_LEFT) {
                        mMetaFlag |= KeyEvent.META_ALT_LEFT_ON;
                    }

                    if(keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
                        mMetaFlag |= KeyEvent.META_ALT_RIGHT_ON;
                    }
                }

                if((keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) || (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT))
                {
                    mMetaFlag |= KeyEvent.META_SHIFT_ON;
                    if(keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
                        mMetaFlag |= KeyEvent.META_SHIFT_LEFT_ON;
                    }

                    if(keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                        mMetaFlag |= KeyEvent.META_SHIFT_RIGHT_ON;
                    }
                }

                if((keyCode == KeyEvent.KEYCODE_CTRL_LEFT) || (keyCode == KeyEvent.KEYCODE_CTRL_RIGHT))
                {
                    mMetaFlag |= KeyEvent.META_CTRL_ON;
                    if(keyCode == KeyEvent.KEYCODE_CTRL_LEFT) {
                        mMetaFlag |= KeyEvent.META_CTRL_LEFT_ON;
                    }

                    if(keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
                        mMetaFlag |= KeyEvent.META_CTRL_RIGHT_ON;
                    }
                }

                if(keyCode == KeyEvent.KEYCODE_FUNCTION) {
                    mMetaFlag |= KeyEvent.META_FUNCTION_ON;
                }
            } else {
                if((keyCode == KeyEvent.KEYCODE_ALT_LEFT) || (keyCode == KeyEvent.KEYCODE_ALT_RIGHT))
                {
                    mMetaFlag &= ~KeyEvent.META_ALT_ON;
                    if(keyCode == KeyEvent.KEYCODE_ALT_LEFT) {
                        mMetaFlag &= ~KeyEvent.META_ALT_LEFT_ON;
                    }

                    if(keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
                        mMetaFlag &= ~KeyEvent.META_ALT_RIGHT_ON;
                    }
                }

                if((keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) || (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT))
                {
                    mMetaFlag &= ~KeyEvent.META_SHIFT_ON;
                    if(keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
                        mMetaFlag &= ~KeyEvent.META_SHIFT_LEFT_ON;
                    }

                    if(keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                        mMetaFlag &= ~KeyEvent.META_SHIFT_RIGHT_ON;
                    }
                }

                if((keyCode == KeyEvent.KEYCODE_CTRL_LEFT) || (keyCode == KeyEvent.KEYCODE_CTRL_RIGHT))
                {
                    mMetaFlag &= ~KeyEvent.META_CTRL_ON;
                    if(keyCode == KeyEvent.KEYCODE_CTRL_LEFT) {
                        mMetaFlag &= ~KeyEvent.META_CTRL_LEFT_ON;
                    }

                    if(keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
                        mMetaFlag &= ~KeyEvent.META_CTRL_RIGHT_ON;
                    }
                }

                if(keyCode == KeyEvent.KEYCODE_FUNCTION) {
                    mMetaFlag &= ~KeyEvent.META_FUNCTION_ON;
                }

                if(keyCode == KeyEvent.KEYCODE_CAPS_LOCK) {
                    if(mCapsLock == false) {
                        mMetaFlag |= KeyEvent.META_CAPS_LOCK_ON;
                        mCapsLock = true;
                    } else {
                        mMetaFlag &= ~KeyEvent.META_CAPS_LOCK_ON;
                        mCapsLock = false;
                    }
                }
            }
        }

        /**
         * Injects one KeyEvent on the external display. A Shift bit in the code overrides
         * mMetaFlag for this event, and the key table supplies down time, flags and repeat count
         * so that repeated DOWNs look like one long press.
         */
        private void handleKeyEvent() {
            long downTime = 0;
            // Base flag, ORed into every stored and injected flag value.
            int  keyFlag = 0x8000000;
            int  keyRepeatCount = 0;
            int  keyMeta = 0;
            KeyEvent keyEvent = null;

            if (DEBUG) {
                Log.v(TAG, "Received KeyEvent" + mKeyInput);
            }

            // Retries the display search so keys reach the wireless display once it appears; the
            // event is built with whatever mExternalDisplayID holds afterwards.
            if(mExternalDisplayID < 0) {
                updateDisplayInfos();
            }

            // Example: code 0x81D (0x800 | 29) becomes 29 with META_SHIFT_RIGHT_ON |
            // META_SHIFT_ON. Stripping comes before the table lookup, so shifted and plain presses
            // of one key share an entry.
            if((mKeyInput.keyCode & UIBC_META_SHIFT_ON) > 0x00) {
                keyMeta = (KeyEvent.META_SHIFT_RIGHT_ON | KeyEvent.META_SHIFT_ON);
                mKeyInput.keyCode &= ~UIBC_META_SHIFT_ON;
            }

            if (mKeyInput.action == KeyEvent.ACTION_DOWN) {
                if (DEBUG) {
                    Log.v(TAG, "KeyEvent.ACTION_DOWN");
                }
                downTime = SystemClock.uptimeMillis();

                // The first DOWN records its time; later DOWNs for the same code before an UP
                // count as repeats. With 15 keys already held, the new key is not stored and goes
                // out with repeat 0 and the current time.
                if (!mKeyInfoTable.containsKey(mKeyInput.keyCode)) {
                    if (mKeyInfoTable.size() < KEY_MAX_EVENTS) {
                        KeyInfo keyInfo = new KeyInfo();
                        keyInfo.keyTime = downTime;
                        keyInfo.keyFlag = keyFlag;
                        keyInfo.keyRepeatCount = 0;
                        mKeyInfoTable.put(mKeyInput.keyCode, keyInfo);
                    }
                } else {
                    // Repeat DOWN: count it, mark a long press and reuse the first DOWN's time so
                    // the input system sees one continuous press. Example: the third DOWN of a key
                    // goes out with repeat count 2 and FLAG_LONG_PRESS.
                    KeyInfo keyInfo = mKeyInfoTable.get(mKeyInput.keyCode);
                    keyInfo.keyFlag |= 0x8000000;
                    keyInfo.keyRepeatCount++;
                    if (keyInfo.keyRepeatCount > 0) {
                        keyInfo.keyFlag |= KeyEvent.FLAG_LONG_PRESS;
                    }
                    downTime = keyInfo.keyTime;
                    keyFlag = (keyInfo.keyFlag | 0x8000000);
                    keyRepeatCount = keyInfo.keyRepeatCount;
                    if (DEBUG) {
                        Log.d(TAG, "Long press detected");
                    }
                }
                getMetaFlag(mKeyInput.keyCode, true);
            } else if (mKeyInput.action == KeyEvent.ACTION_UP) {
                if (DEBUG) {
                    Log.v(TAG, "KeyEvent.ACTION_UP");
                }
                // UP takes down time and flags from the entry and deletes it; an UP without an
                // entry keeps down time 0 and the base flag.
                if (mKeyInfoTable.containsKey(mKeyInput.keyCode)) {
                    KeyInfo keyInfo = mKeyInfoTable.get(mKeyInput.keyCode);
                    downTime = keyInfo.keyTime;
                    keyFlag = (keyInfo.keyFlag | 0x8000000);
                    mKeyInfoTable.remove(mKeyInput.keyCode);
                }
                getMetaFlag(mKeyInput.keyCode, false);
            }

            if (DEBUG) {
                Log.d(TAG, "KeyCode: " + mKeyInput.keyCode +
                        " DownTime: " + downTime +
                        " Flag: " + keyFlag +
                        " RepeatCnt: " + keyRepeatCount +
                        "mMetaFlag: " + mMetaFlag);
            }

            // The sink's Shift bit wins; otherwise the tracked modifier state, which already
            // reflects this key's own press or release, is applied.
            if(keyMeta == 0){
                keyMeta = mMetaFlag;
            }

            keyEvent = KeyEvent.obtain(downTime, SystemClock.uptimeMillis(), mKeyInput.action, mKeyInput.keyCode, keyRepeatCount, keyMeta, DEFAULT_DEVICE_ID, 0,
                    keyFlag, mExternalDisplayID, InputDevice.SOURCE_KEYBOARD, null);

            // ASYNC mode returns without waiting for the event to be dispatched.
            InputManager.getInstance().injectInputEvent(keyEvent, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);

            if (DEBUG) {
                Log.i(TAG, "InjectKeyEvent: " + keyEvent);
            }
        }

        /**
         * Turns a rotation angle into a USER_ROTATION value. Auto-rotate is switched off while
         * USER_ROTATION is written and then restored to its earlier value. Unless
         * mIsKDDIServiceConnected is set, the angle is relative and is added to the current
         * rotation times 90; with it set, the angle is used as absolute.
         */
        private void handleRotationEvent() {

            if (DEBUG) {
                Log.v(TAG, "Received Rotation Event" + mRotationInput);
            }

            int accelerometerRotation = Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);

            int currentRotation = Settings.System.getInt(mContext.getContentResolver(), Settings.System.USER_ROTATION, 0);
            if (DEBUG) {
                Log.d(TAG, "Current rotation " + currentRotation);
            }

            if (mIsKDDIServiceConnected) {
                // Special case : No assignment
                if (DEBUG) {
                    Log.i(TAG, "Setting SPECIAL rotation");
                }
            } else {
                mRotationInput = mRotationInput + currentRotation * 90;
            }

            // Normalizes to 0..359; Java % keeps the sign, hence the fix-up. Examples: 90 with
            // current rotation 1 gives 180, rotation 2; -60 with rotation 0 becomes 300, rotation
            // 3.
            mRotationInput = mRotationInput % 360;
            if (mRotationInput < 0) mRotationInput += 360;

            int newRotation;
            // Quadrants centered on 0, 90, 180 and 270 degrees, each inclusive at its upper edge:
            // 45 maps to 0, 46 to 1, 135 to 1 and 136 to 2.
            if (mRotationInput > 315 && mRotationInput <= 360 || mRotationInput >= 0 && mRotationInput <= 45) {
                newRotation = 0;
            } else if (mRotationInput > 45 && mRotationInput <= 135) {
                newRotation = 1;
            } else if (mRotationInput > 135 && mRotationInput <= 225) {
                newRotation = 2;
            } else if (mRotationInput > 225 && mRotationInput <= 315) {
                newRotation = 3;
            } else {
                newRotation = currentRotation;
            }

            if (DEBUG) {
                Log.d(TAG,"Rotation set to " + newRotation);
            }

            // USER_ROTATION is written while auto-rotate is still off; the second write restores
            // the auto-rotate value read at the start.
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.USER_ROTATION, newRotation);
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, accelerometerRotation);
        }

        /**
         * Injects one mouse ACTION_SCROLL on the external display for the two scroll codes; other
         * actions are dropped. The value is scrollBit, negated when direction is 0, placed on
         * AXIS_Y for vertical or AXIS_X for horizontal. Example: vertical, direction 0, scrollBit
         * 3 gives AXIS_Y -3.
         */
        private void handleScrollEvent() {
            long KeyTime = 0;
            int  scrollAxisValue = 0;

            if (DEBUG) {
                Log.v(TAG, "Received Scroll Event" + mScrollInput);
            }

            if(mExternalDisplayID < 0) {
                updateDisplayInfos();
            }

            if (mScrollInput.action == INPUT_GENERIC_SCROLL_VERTICAL || mScrollInput.action == INPUT_GENERIC_SCROLL_HORIZONTAL) {
                KeyTime = SystemClock.uptimeMillis();
                scrollAxisValue = mScrollInput.scrollBit;

                if(mScrollInput.direction == 0) {
                    scrollAxisValue *= -1;
                }

                // Replaces the arrays that handleTouchEvent also uses; both handlers run on the
                // dispatcher thread, so they never overlap.
                mPointerProp = new MotionEvent.PointerProperties[1];
                mPointerCoords = new MotionEvent.PointerCoords[1];

                mPointerProp[0] = new MotionEvent.PointerProperties();
                mPointerProp[0].id = DEFAULT_DEVICE_ID;
                mPointerProp[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;

                mPointerCoords[0] = new MotionEvent.PointerCoords();

                if (mScrollInput.action == INPUT_GENERIC_SCROLL_VERTICAL) {
                    mPointerCoords[0].setAxisValue(MotionEvent.AXIS_X, 0.f);
                    mPointerCoords[0].setAxisValue(MotionEvent.AXIS_Y, scrollAxisValue);
                } else if (mScrollInput.action == INPUT_GENERIC_SCROLL_HORIZONTAL) {
                    mPointerCoords[0].setAxisValue(MotionEvent.AXIS_X, scrollAxisValue);
                    mPointerCoords[0].setAxisValue(MotionEvent.AXIS_Y, 0.f);
                }

                // Fixed contact shape values, the same ones handleTouchEvent sets for touches.
                mPointerCoords[0].setAxisValue(MotionEvent.AXIS_ORIENTATION, 1.5f);
                mPointerCoords[0].setAxisValue(MotionEvent.AXIS_PRESSURE, 1.f);
                mPointerCoords[0].setAxisValue(MotionEvent.AXIS_SIZE, 0.04f);
                mPointerCoords[0].setAxisValue(MotionEvent.AXIS_TOUCH_MAJOR, 15.f);
                mPointerCoords[0].setAxisValue(MotionEvent.AXIS_TOUCH_MINOR, 8.f);
                mPointerCoords[0].setAxisValue(MotionEvent.AXIS_TOOL_MAJOR, 11.f);
                mPointerCoords[0].setAxisValue(MotionEvent.AXIS_TOOL_MINOR, 11.f);

                // Down time and event time are both set 10 ms before now.
                MotionEvent motionEvent= MotionEvent.obtain(KeyTime-10, KeyTime-10, MotionEvent.ACTION_SCROLL, 1, mPointerProp, mPointerCoords,
                        0, 0, 1.f, 1.f, 0, 0, InputDevice.SOURCE_MOUSE, mExternalDisplayID, 0x8000000);

                InputManager.getInstance().injectInputEvent(motionEvent, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
                if (DEBUG) {
                    Log.i(TAG, "InjectScrollEvent: " + motionEvent);
                }
            }
        }

        /**
         * Maps one touch report to local pixels, keeps mTouchPointerTable in step and injects a
         * MotionEvent carrying every contact currently down. It runs under the manager's lock, so
         * display sizes and mode cannot change mid-event. It returns without injecting when the
         * report is filtered out or the table is empty.
         */
        private void handleTouchEvent() {
            int action = 0;
            int index = 0;
            int pointerIndex = 0;
            int metaState = 0;
            int buttonState = 0;

            if (DEBUG) {
                Log.v(TAG, "Received TouchEvent : " + mTouchInput);
            }
            if(mExternalDisplayID < 0) {
                updateDisplayInfos();
            }

            // Recomputes when presentation ownership disagrees with the mode: an owner exists but
            // the mode is not PRESENTATION, or the mode is PRESENTATION but no owner remains. The
            // synchronized updateDisplayInfos can be entered here because Java locks are reentrant
            // and this thread already holds the manager's lock.
            if(mPresentDisplayID > -1) {
                DisplayManager mDM = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
                if (DEBUG) {
                    Log.i(TAG, "PresentDisplayID : " + mPresentDisplayID + ", UIBCMode : " + mUIBCMode + ", PresentationOwner : " + SemDisplayManager.semGetPresentationOwner(mDM, mPresentDisplayID));
                }
                if (!(mUIBCMode == UIBCMode.PRESENTATION) && (!(SemDisplayManager.semGetPresentationOwner(mDM, mPresentDisplayID) == null) && !SemDisplayManager.semGetPresentationOwner(mDM, mPresentDisplayID).equals(""))) {
                    updateDisplayInfos();
                } else if (mUIBCMode == UIBCMode.PRESENTATION && (SemDisplayManager.semGetPresentationOwner(mDM, mPresentDisplayID) == null || SemDisplayManager.semGetPresentationOwner(mDM, mPresentDisplayID).equals(""))) {
                    updateDisplayInfos();
                }
            }

            // Local orientation, read once per event, decides which DEFAULT and PORTRAIT_DISPLAY
            // formulas apply.
            Configuration config = mContext.getResources().getConfiguration();

            // Left at 1 when no mapping writes them; the focus broadcast sends the values from the
            // last pointer processed.
            float outPutX = 1.f, outPutY = 1.f;

          /* Update Coordinate */
            action = mTouchInput.action;
            // Starts as the id of the first reported pointer; replaced below by the id whose
            // change causes a DOWN or UP, and later turned into that id's position in the sorted
            // table.
            pointerIndex = mTouchInput.pointer[0].id;

            for (index = 0 ; index  < mTouchInput.pointers ; index++) {
                if (DEBUG) {
                    Log.d(TAG, "Input Pointer ID : " + mTouchInput.pointer[index].id +
                            ", X: " + mTouchInput.pointer[index].x +
                            ", Y: " + mTouchInput.pointer[index].y);
                }

                // Sink units to fractions: 5000 becomes 0.5. The mode below scales the fractions
                // to pixels.
                mTouchInput.pointer[index].x *= (1 / 10000.f);
                mTouchInput.pointer[index].y *= (1 / 10000.f);

                switch (mUIBCMode) {
                    case DEFAULT:
                        if (DEBUG) {
                            Log.i(TAG, "UIBCMode is DEFAULT");
                        }
                        // Letterbox correction when the aspect ratios differ: the primary image is
                        // taken as centered in the external frame, the margin is removed and the
                        // rest scaled. Example: primary 2400x1080 (2.22) and external 1920x1080
                        // (1.78) take the second branch, with exVirtualHeight 864 and marginY 108,
                        // so y 0.1 maps to 0 and y 0.5 to 540.
                        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // Example: primary 1920x1200 (1.6) and external 1920x1080 (1.78) give
                            // exVirtualWidth 1728 and marginX 96, so x 0.05 maps to 0 and x 0.5 to
                            // 960.
                            if (mPrimaryDisplayRatio < mExternalDisplayRatio) {
                                float exVirtualWidth = mPrimaryDisplayWidth * mExternalDisplayHeight / mPrimaryDisplayHeight;
                                float marginX = (mExternalDisplayWidth - exVirtualWidth) / 2;
                                outPutX = mPrimaryDisplayWidth * ((mTouchInput.pointer[index].x * mExternalDisplayWidth - marginX) / exVirtualWidth);
                                outPutY = mPrimaryDisplayHeight * mTouchInput.pointer[index].y;
                            } else if (mPrimaryDisplayRatio > mExternalDisplayRatio) {
                                float exVirtualHeight = mPrimaryDisplayHeight * mExternalDisplayWidth / mPrimaryDisplayWidth;
                                float marginY = (mExternalDisplayHeight - exVirtualHeight) / 2;
                                outPutY = mPrimaryDisplayHeight * ((mTouchInput.pointer[index].y * mExternalDisplayHeight - marginY) / exVirtualHeight);
                                outPutX = mPrimaryDisplayWidth * mTouchInput.pointer[index].x;
                            } else {
                                outPutY = mPrimaryDisplayHeight * mTouchInput.pointer[index].y;
                                outPutX = mPrimaryDisplayWidth * mTouchInput.pointer[index].x;
                            }
                        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // In portrait only the case with the lower primary ratio is corrected;
                            // otherwise the fractions are scaled directly.
                            if (mPrimaryDisplayRatio < mExternalDisplayRatio) {
                                float exVirtualWidth = mPrimaryDisplayWidth * mExternalDisplayHeight / mPrimaryDisplayHeight;
                                float marginX = (mExternalDisplayWidth - exVirtualWidth) / 2;
                                outPutX = mPrimaryDisplayWidth * ((mTouchInput.pointer[index].x * mExternalDisplayWidth) - marginX) / exVirtualWidth;
                                outPutY = mPrimaryDisplayHeight * mTouchInput.pointer[index].y;
                            } else {
                                outPutY = mPrimaryDisplayHeight * mTouchInput.pointer[index].y;
                                outPutX = mPrimaryDisplayWidth * mTouchInput.pointer[index].x;
                            }
                        }
                        mTouchInput.pointer[index].x = outPutX;
                        mTouchInput.pointer[index].y = outPutY;
                        break;

                      case SIDESYNC :
                      case PRESENTATION :
                          if (DEBUG) {
                              Log.i(TAG, "UIBCMode is SIDESYNC/PRESENTATION");
                          }
                          // Direct scaling: in PRESENTATION the primary size is the presentation
                          // display's own metrics, so no margin applies.
                          mTouchInput.pointer[index].x *= mPrimaryDisplayWidth;
                          mTouchInput.pointer[index].y *= mPrimaryDisplayHeight;
                          break;

                      case KDDISERVICE :
                          // The rotation setting, read per pointer, decides how sink axes turn
                          // into local axes. Example: W 1080, H 2400, rotation 0, input (0.25,
                          // 0.1) gives x = 1080 - 108 = 972 and y = 600. A value outside 0..3
                          // leaves outPutX and outPutY from the previous pointer, or 1.
                          int rotation = Settings.System.getInt(mContext.getContentResolver(), Settings.System.USER_ROTATION, 0);
                          if (DEBUG) {
                              Log.i(TAG, "UIBCMode is KDDISERVICE, rotation(0/0, 1/90, 2/180, 3/270) : " + rotation);
                          }
                          if(rotation == Surface.ROTATION_0){
                              float tmpX = mTouchInput.pointer[index].x;
                              outPutX = mPrimaryDisplayWidth - mPrimaryDisplayWidth * mTouchInput.pointer[index].y;
                              outPutY = mPrimaryDisplayHeight * tmpX;
                          }else if(rotation == Surface.ROTATION_90){
                              outPutX = mPrimaryDisplayWidth * mTouchInput.pointer[index].x;
                              outPutY = mPrimaryDisplayHeight * mTouchInput.pointer[index].y;
                          }else if(rotation == Surface.ROTATION_180){
                              float tmpX = mTouchInput.pointer[index].x;
                              outPutX = mPrimaryDisplayWidth * mTouchInput.pointer[index].y;
                              outPutY = mPrimaryDisplayHeight - mPrimaryDisplayHeight * tmpX;
                          }else if(rotation == Surface.ROTATION_270){
                              outPutX = mPrimaryDisplayWidth - mPrimaryDisplayWidth * mTouchInput.pointer[index].x;
                              outPutY = mPrimaryDisplayHeight - mPrimaryDisplayHeight * mTouchInput.pointer[index].y;
                          }
                          mTouchInput.pointer[index].x = outPutX;
                          mTouchInput.pointer[index].y = outPutY;
                          break;

                      case PORTRAIT_DISPLAY :
                          if (DEBUG) {
                              Log.i(TAG, "UIBCMode is PORTRAIT_DISPLAY");
                          }
                          // The external frame is treated as turned: mExternalDisplayWidth serves
                          // as the vertical extent and mExternalDisplayHeight as the horizontal.
                          // Example in landscape: primary 2400x1080 and external 1920x1080 give
                          // exVirtualHeight 486 and marginY 717, so y 0.5 maps to 540.
                          if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                              float exVirtualHeight = mPrimaryDisplayHeight * mExternalDisplayHeight / mPrimaryDisplayWidth;
                              float marginY = (mExternalDisplayWidth - exVirtualHeight) / 2;
                              outPutX = mPrimaryDisplayWidth * mTouchInput.pointer[index].x;
                              outPutY = mPrimaryDisplayHeight * ((mTouchInput.pointer[index].y * mExternalDisplayWidth - marginY) / exVirtualHeight);
                          } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                              if (mPrimaryDisplayRatio > mExternalDisplayRatio) {
                                  float exVirtualHeight = mPrimaryDisplayHeight * mExternalDisplayHeight / mPrimaryDisplayWidth;
                                  float marginY = (mExternalDisplayWidth - exVirtualHeight) / 2;
                                  outPutX = mPrimaryDisplayWidth * mTouchInput.pointer[index].x;
                                  outPutY = mPrimaryDisplayHeight * ((mTouchInput.pointer[index].y * mExternalDisplayWidth - marginY) / exVirtualHeight);
                              } else if (mPrimaryDisplayRatio < mExternalDisplayRatio) {
                                  float exVirtualWidth = mPrimaryDisplayWidth * mExternalDisplayWidth / mPrimaryDisplayHeight;
                                  float marginX = (mExternalDisplayHeight - exVirtualWidth) / 2;
                                  outPutX = mPrimaryDisplayWidth * ((mTouchInput.pointer[index].x * mExternalDisplayHeight - marginX) / exVirtualWidth);
                                  outPutY = mPrimaryDisplayHeight * mTouchInput.pointer[index].y;
                              } else {
                                  outPutY = mPrimaryDisplayHeight * mTouchInput.pointer[index].y;
                                  outPutX = mPrimaryDisplayWidth * mTouchInput.pointer[index].x;
                              }
                          }
                          mTouchInput.pointer[index].x = outPutX;
                          mTouchInput.pointer[index].y = outPutY;
                          break;

                      default:
                          break;
                }

                if (DEBUG) {
                    Log.d(TAG, "Output Pointer ID : " + mTouchInput.pointer[index].id +
                            ", x: " + mTouchInput.pointer[index].x +
                            ", y: " + mTouchInput.pointer[index].y);
                }
                // Range handling, only with a sink version above 0, reconciles each pointer with
                // the table. Out of range: a tracked contact in a report that is not an UP becomes
                // an UP for that id; an untracked one ends the whole event unless the report is a
                // MOVE, in which case that pointer is just skipped. Out-of-range positions never
                // update the table.
                if (mSinkUIBCVersion > 0) {
                    if (mTouchInput.pointer[index].x < 0.f
                            || mTouchInput.pointer[index].x > mPrimaryDisplayWidth
                            || mTouchInput.pointer[index].y < 0.f
                            || mTouchInput.pointer[index].y > mPrimaryDisplayHeight) {
                        if (mTouchInput.action != MotionEvent.ACTION_UP
                                && mTouchPointerTable.containsKey(mTouchInput.pointer[index].id)) {
                            action = MotionEvent.ACTION_UP;
                            pointerIndex = mTouchInput.pointer[index].id;
                            Log.i(TAG, "Out of Range, Change to ACTION_UP");
                        } else if (mTouchInput.action != MotionEvent.ACTION_MOVE
                                && !mTouchPointerTable.containsKey(mTouchInput.pointer[index].id)) {
                            Log.i(TAG, "Out of Range, Skip Event");
                            return;
                        }
                        // Out-of-range coordinates are not stored in the pointer table
                        continue;
                    } else {
                        // In range: a MOVE for an unknown id becomes a DOWN, a DOWN for a known id
                        // becomes a MOVE, and an UP for an unknown id ends the whole event.
                        if (mTouchInput.action == MotionEvent.ACTION_MOVE
                                && !mTouchPointerTable.containsKey(mTouchInput.pointer[index].id)) {
                            action = MotionEvent.ACTION_DOWN;
                            pointerIndex = mTouchInput.pointer[index].id;
                            Log.i(TAG, "In Range, Change to ACTION_DOWN");
                        } else if (mTouchInput.action == MotionEvent.ACTION_DOWN
                                && mTouchPointerTable.containsKey(mTouchInput.pointer[index].id)) {
                            action = MotionEvent.ACTION_MOVE;
                            Log.i(TAG, "Skip ACTION_DOWN, Change to ACTION_MOVE");
                        } else if (mTouchInput.action == MotionEvent.ACTION_UP
                                && !mTouchPointerTable.containsKey(mTouchInput.pointer[index].id)) {
                            Log.i(TAG, "Skip ACTION_UP");
                            return;
                        }
                    }
                }

                // Stores a copy of the mapped position; later events for the same id overwrite it.
                TouchPointer pointer = new TouchPointer();
                pointer.id = mTouchInput.pointer[index].id;
                pointer.x = mTouchInput.pointer[index].x;
                pointer.y = mTouchInput.pointer[index].y;

                if (DEBUG) {
                    Log.d(TAG, "Put Pointer ID : " + pointer.id + ", X : " + pointer.x + ", Y : " + pointer.y);
                }
                mTouchPointerTable.put(pointer.id, pointer);
            }

            // Nothing is down, for example when every pointer was skipped as out of range, so
            // there is nothing to inject.
            if (mTouchPointerTable.size() == 0) {
                if (DEBUG) {
                    Log.e(TAG, "Not available PointerTable");
                }
                return;
            }

            /* Update PointerProp & PointerCoords */
            mPointerProp = new MotionEvent.PointerProperties[mTouchPointerTable.size()];
            mPointerCoords = new MotionEvent.PointerCoords[mTouchPointerTable.size()];

            // Walks ids in ascending order and rewrites pointerIndex from an id into the array
            // position of that id. Example: table ids {0, 2} with pointerIndex 2 ends as index 1.
            Iterator<Integer> iter = mTouchPointerTable.keySet().iterator();
            index = 0;

            while (iter.hasNext()) {
                mPointerProp[index] = new MotionEvent.PointerProperties();
                mPointerCoords[index] = new MotionEvent.PointerCoords();

                mPointerProp[index].id = iter.next();
                if (mPointerProp[index].id == pointerIndex) {
                    pointerIndex = index;
                }

                mPointerProp[index].toolType = MotionEvent.TOOL_TYPE_FINGER;

                TouchPointer pointer = mTouchPointerTable.get(mPointerProp[index].id);
                mPointerCoords[index].setAxisValue(MotionEvent.AXIS_X, pointer.x);
                mPointerCoords[index].setAxisValue(MotionEvent.AXIS_Y, pointer.y);

                mPointerCoords[index].setAxisValue(MotionEvent.AXIS_ORIENTATION, 1.5f);
                mPointerCoords[index].setAxisValue(MotionEvent.AXIS_PRESSURE, 1.f);
                mPointerCoords[index].setAxisValue(MotionEvent.AXIS_SIZE, 0.04f);
                mPointerCoords[index].setAxisValue(MotionEvent.AXIS_TOUCH_MAJOR, 15.f);
                mPointerCoords[index].setAxisValue(MotionEvent.AXIS_TOUCH_MINOR, 8.f);
                mPointerCoords[index].setAxisValue(MotionEvent.AXIS_TOOL_MAJOR, 11.f);
                mPointerCoords[index].setAxisValue(MotionEvent.AXIS_TOOL_MINOR, 11.f);

                index++;
            }

            /* Update Action */
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (mTouchPointerTable.size() > 1) {
                        action = MotionEvent.ACTION_POINTER_DOWN;
                        if (pointerIndex >= mTouchPointerTable.size()) {
                            Log.e(TAG, "Not available index, length = " + mTouchPointerTable.size() + ", index = " + pointerIndex);
                            return;
                        }
                        action |= pointerIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    if(mTouchPointerTable.size() > 1) {
                        action = MotionEvent.ACTION_POINTER_UP;
                        if (pointerIndex >= mTouchPointerTable.size()) {
                            Log.e(TAG, "Not available index, length = " + mTouchPointerTable.size() + ", index = " + pointerIndex);
                            return;
                        }
                        action |= pointerIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    break;

                default:
                    // Only DOWN, UP and MOVE come from the queue; any other value is rejected
                    // here.
                    Log.e(TAG, "Not available action");
                    return;
            }

            if (DEBUG) {
                Log.d(TAG, "Pointer Table, Action : " + action);
                for (index = 0 ; index < mTouchPointerTable.size() ; index++) {
                    Log.d(TAG, "ID : " + mPointerProp[index].id + ", X : " + mPointerCoords[index].x + ", Y : " + mPointerCoords[index].y);
                }
            }

            // The down time is now only for ACTION_DOWN; every other action is sent with 0.
            long downTime = 0;
            if (action == MotionEvent.ACTION_DOWN) {
                downTime = SystemClock.uptimeMillis();
            }
            // Carries every contact in the table, not only the reported ones, so contacts missing
            // from this report keep their last positions.
            MotionEvent motionEvent= MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, mTouchPointerTable.size(),
                    mPointerProp, mPointerCoords, metaState, buttonState, 1.f, 1.f, 0, 0,
                    InputDevice.SOURCE_CLASS_POINTER | InputDevice.SOURCE_TOUCHSCREEN, mExternalDisplayID, 0x8000000);

            if (DEBUG) {
                Log.i(TAG, "InjectTouchEvent: " + motionEvent);
            }
            InputManager.getInstance().injectInputEvent(motionEvent, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);

            // The lifted contact leaves the table only after injection, because the UP event must
            // still include it.
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
                    || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
                if (DEBUG) {
                    Log.d(TAG, "Remove Pointer, Action : " + (action & MotionEvent.ACTION_MASK) + ", Index : " + mPointerProp[pointerIndex].id);
                }
                mTouchPointerTable.remove(mPointerProp[pointerIndex].id);
            }

            // Focus broadcast limited to one per 1000 ms of uptime, and skipped in SIDESYNC mode
            // and while mIsPresentationMode is set. Example: touches at 5000, 5600 and 6100 ms
            // send at 5000 and 6100 only.
            if (mUIBCMode != UIBCMode.SIDESYNC && !mIsPresentationMode) {
                long currentTime = SystemClock.uptimeMillis();
                if (DEBUG) {
                    Log.i(TAG, "TimeGap: " + (currentTime - mLastBroadcastTime));
                }
                if ((currentTime - mLastBroadcastTime) > 1000) {
                    if (DEBUG) {
                        Log.v(TAG, "Send intent (com.samsung.intent.action.SEC_UIBC_GET_FOCUS)");
                    }
                    try {
                        Intent intent = new Intent(SEC_UIBC_GET_FOCUS);
                        // Coordinates are truncated to int.
                        intent.putExtra("UIBC_X", (int) outPutX);
                        intent.putExtra("UIBC_Y", (int) outPutY);
                        intent.putExtra("DISPLAY_ID", mExternalDisplayID);
                        mContext.sendBroadcast(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception sendBroadcast(com.samsung.intent.action.SEC_UIBC_GET_FOCUS): ",e);
                    }
                    mLastBroadcastTime = currentTime;
                }
            }
        }

        /**
         * Each pass polls touch, key, scroll and rotation in that order, waiting up to 3 ms on
         * each, then handles whatever arrived in the same order. So at most one event of each type
         * is handled per pass, and events of different types that arrive together are handled by
         * type, not by arrival time.
         */
        public void run() {
            while (isRunning) {
                mTouchInput = getTouchEvent();
                mKeyInput = getKeyEvent();
                mScrollInput = getScrollEvent();
                mRotationInput = getRotateEvent();

                // An empty pass goes straight back to checking isRunning.
                if (mTouchInput == null && mKeyInput == null && mScrollInput == null && mRotationInput == null) {
                    continue;
                }

                if (mTouchInput != null) {
                    // Only touch handling takes the manager's lock here; the key and scroll
                    // handlers call updateDisplayInfos, which takes it itself.
                    synchronized (WFDUibcManager.this) {
                        handleTouchEvent();
                    }
                }
                if (mKeyInput != null) {
                    handleKeyEvent();
                }
                if (mScrollInput != null) {
                    handleScrollEvent();
                }
                if (mRotationInput != null) {
                    handleRotationEvent();
                }
            }
        }
    }
}
