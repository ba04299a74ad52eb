/*
 * Takes a verification code delivered in a Bundle and manages a bubble that offers to paste it
 * into the focused edit field. The provider reports input-state changes through
 * onConditionChanged. Those changes, along with bubble paste and close events and configuration
 * broadcasts, become messages on one handler. Show, hide, paste, close, expiry and re-creation
 * therefore run one at a time on the UI thread looper. Each code gets a delayed expiry message at
 * its timestamp plus 180 seconds, which clears the code and dismisses the window. A paste or close
 * sends that expiry at once instead of waiting.
 */
package com.android.server.vcaction;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Slog;

import com.android.server.UiThread;

public final class OpVCAction implements IOpVCActionProvider.ActionListener {

    private static final String TAG = "OpVCAction";
    /**
     * Gates only logd; logi and the Slog.w calls in feedbackToMMS always log.
     */
    private static final boolean DEBUG = Build.IS_DEBUGGABLE || OpVerificationCodeInjector.FUNC_DEBUG;

    final private Context mContext;

    // The actual instance providing info for bubble painter
    private IOpVCActionProvider mVActionsProvider;
    // Some flags representing some conditions determining whether the bubble can be displayed
    private boolean mHasValidCode = false;
    /**
     * Refreshed from the provider on every isAvailable call rather than kept in sync by the
     * listener callbacks.
     */
    private boolean mInputShown = false;
    private boolean mInputTypeNumber = false;
    private boolean mInputContentEmpty = false;

    // The latest valid(not expired) vc code extracted from msg content
    private String mLatestCode;
    // The time when the code last updated, needed to interpret expiration when displaying bubbles
    private Long mLatestCodeTimeStamp;
    // The intent designed to tell feedback-er to get the result-of-action sent back to MMS
    private PendingIntent mLatestFeedbackIntent;

    // The class which implements the bubble representation of this Code
    private OpVerificationCodeWindow mWindow;

    // Valid msg keys to pass code related info
    public static final String KEY_STR_CODE_TEXT = "verification_code_str";
    public static final String KEY_LONG_CODE_SENT_TIMESTAMP = "sent_time_mills";
    public static final String KEY_LONG_CODE_RECEIVE_TIMESTAMP = "receive_time_mills";
    /**
     * activateVCWindowCycle measures the code's remaining validity from the value under this key,
     * not from the sent or receive timestamps.
     */
    public static final String KEY_CODE_TIMESTAMP = "cur_code_time_stamp";
    public static final String KEY_READ_INTENT = "readIntent";

    // Code expires after around 180s, after which time even when it's displayed, feedback
    // should not send to MMS.
    private static final long CODE_VALIDITY_TIME_MILLS = 180000;
    // Delay used to handle a burst of condition change messages as a single message.
    private static final long DAMPING_DELAY = 10;

    /**
     * Posts to the UI thread looper; the true flag in VCHandler's constructor makes its messages
     * asynchronous.
     */
    private final Handler mHandler;

    private static final int MSG_SHOW = 0;
    private static final int MSG_CODE_EXPIRED = 1;
    private static final int MSG_HIDE_WINDOW = 2;
    private static final int MSG_USER_PASTE_CODE = 3;
    private static final int MSG_USER_CLOSE_WINDOW = 4;
    private static final int MSG_CONDITION_CHANGED = 5;
    private static final int MSG_CONFIGURATION_CHANGED = 6;

    /**
     * Registers itself with the provider and registers the configuration receiver, so callbacks
     * can arrive as soon as construction finishes.
     */
    public OpVCAction(Context context, IOpVCActionProvider actionProvider) {
        logd("OpVCAction Construct.");
        mContext = context;
        mVActionsProvider = actionProvider;
        mVActionsProvider.setActionListener(this);
        mHandler = new VCHandler();
        regConfigChangeReceiver();
    }

    //Get passed code info, creat window and start displaying window
    public void activateVCWindowCycle(Bundle bundle) {

        logd("OpVCAction activateVCWindowCycle()");
        if (mVActionsProvider == null) {
            logi("mVActionsProvider == null");
            return;
        }

        if (mWindow == null) {
            mWindow = new OpVerificationCodeWindow(mContext);
        }

        // A rejected code returns before any field is written, so the previous code, its intent
        // and its pending expiry stay in effect.
        if (!ensureCodeLegal(bundle.getString(KEY_STR_CODE_TEXT))) {
            logi("Illegal Code.");
            return;
        }
        mLatestCode = bundle.getString(KEY_STR_CODE_TEXT);
        mLatestCodeTimeStamp = bundle.getLong(KEY_CODE_TIMESTAMP);
        mLatestFeedbackIntent = (PendingIntent) bundle.getParcelable(KEY_READ_INTENT);

        // Time left until the code expires
        long delay = mLatestCodeTimeStamp + CODE_VALIDITY_TIME_MILLS - System.currentTimeMillis();
        if (delay < 0) {
            logi("Expired VC, Skip.");
            return;
        }
        mHasValidCode = true;

        //Display the bubble
        mHandler.removeMessages(MSG_SHOW);
        mHandler.sendEmptyMessage(MSG_SHOW);

        // Remove it accordingly
        mHandler.removeMessages(MSG_CODE_EXPIRED);
        mHandler.sendEmptyMessageDelayed(MSG_CODE_EXPIRED, delay);
    }


    /**
     * Turns the condition bit mask into a log label. Example: 0x41 gives "COND_IME_VISIBILITY |
     * COND_INPUT_TYPE_NUM | ". A value of 0, or one with only other bits set, gives an empty
     * string.
     */
    public static String getConditionName(int what) {
        StringBuilder sb = new StringBuilder();

        if ((what & 1) != 0) {
            sb.append("COND_IME_VISIBILITY | ");
        }
        if ((what & 2) != 0) {
            sb.append("COND_IME_LAYOUT | ");
        }
        if ((what & 0x40) != 0) {
            sb.append("COND_INPUT_TYPE_NUM | ");
        }
        if ((what & 0x20) != 0) {
            sb.append("COND_INPUT_CONTENT_EMPTY | ");
        }

        return sb.toString();
    }


    /**
     * The bubble may show only when a valid code exists, the IME is shown, the field takes digits
     * only and the field is empty. The provider is queried afresh each time.
     */
    private boolean isAvailable() {
        if (!mHasValidCode || mVActionsProvider == null) {
            return false;
        }

        mInputShown = mVActionsProvider.isInputWindowShown();
        mInputTypeNumber = mVActionsProvider.isNumberEdit();
        mInputContentEmpty = mVActionsProvider.isEditObjectEmpty();

        return (mInputShown && mInputTypeNumber && mInputContentEmpty);
    }

    // Actual monitor of input-state source, report here to be handled.
    @Override
    public void onConditionChanged(int what) {
        schedulePerformChangeIfNeeded(what);
    }

    /**
     * Debounces changes: each call cancels the pending MSG_CONDITION_CHANGED. Calls arriving
     * within 10 ms of each other therefore collapse into one check. The check is ignored entirely
     * once no valid code is held.
     */
    private void schedulePerformChangeIfNeeded(int what) {
        if (!mHasValidCode) {
            return;
        }
        logd("Input Condition Changed : What = " + getConditionName(what));
        mHandler.removeMessages(MSG_CONDITION_CHANGED);
        long delayMills = DAMPING_DELAY;

        // Use a longer delay when the input type changes.
        if ((what & 0x40) != 0) {
            delayMills = 500;
        }
        mHandler.sendEmptyMessageDelayed(MSG_CONDITION_CHANGED, delayMills);
    }

    private boolean ensureCodeLegal(String newCode) {
        // Null and empty strings fail isEmpty first, so isDigitsOnly only sees non-empty text.
        return !TextUtils.isEmpty(newCode) && TextUtils.isDigitsOnly(newCode);
    }

    private String getLatestDisplayCodeStr() {
        return mLatestCode;
    }

    /**
     * One-shot: the finally block clears the intent after any send attempt, so each code's intent
     * is sent at most once, even if the send is cancelled.
     */
    private void feedbackToMMS() {
        if (mLatestFeedbackIntent == null) {
            Slog.w(TAG, "Fail to feedback MMS, Null Feedback Intent");
            return;
        }
        try{
            mLatestFeedbackIntent.send();
        } catch (PendingIntent.CanceledException e) {
            Slog.w(TAG, "Fail to feedback MMS, " + e.getMessage());
        } finally {
            mLatestFeedbackIntent = null;
        }
    }

    final class VCHandler extends Handler {
        public VCHandler() {
            super(UiThread.get().getLooper(), null, true);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW:
                    logd("Show If Allow. W =" + mWindow);
                    // Re-checked here because conditions may have changed between posting and
                    // handling.
                    if (!isAvailable()) {
                        logd("Unsatisfied Bubble Show Condition.");
                        return;
                    }
                    if (mWindow == null) {
                        mWindow = new OpVerificationCodeWindow(mContext);
                    }

                    // Display the bubble with text and as best-known position as possible
                    mWindow.show(getLatestDisplayCodeStr(), mVActionsProvider.getImeCoordinate());
                    // The listener is attached after show, so paste and close events from this
                    // window reach mWindowEventListener.
                    mWindow.setUserEventListener(mWindowEventListener);
                    break;
                case MSG_HIDE_WINDOW:
                    logd("Hide Window. W =" + mWindow);
                    if (mWindow == null) {
                        return;
                    }
                    mWindow.hide();
                    // With the listener removed, the hidden window has no path back into this
                    // class.
                    mWindow.setUserEventListener(null);
                    break;
                case MSG_CODE_EXPIRED:
                    logi("VC Code Expired. W =" + mWindow);
                    // Clearing the flag makes schedulePerformChangeIfNeeded ignore later changes
                    // and makes isAvailable return false until a new code is activated.
                    mHasValidCode = false;
                    mLatestCode = "";
                    mLatestFeedbackIntent = null;
                    if (mWindow == null) {
                        return;
                    }
                    // arg1 is the animation state passed from a user event. For the timed expiry
                    // posted by activateVCWindowCycle it is 0.
                    mWindow.dismiss(msg.arg1);
                    mWindow = null;
                    break;

                case MSG_USER_PASTE_CODE:
                    logi("Paste Code!");
                    // After expiry mLatestCode is "", which fails this check, so nothing is
                    // committed.
                    if (ensureCodeLegal(mLatestCode)) {
                        mVActionsProvider.commitVerificationCode(mLatestCode);
                    }
                    feedbackToMMS();

                    // Paste ends the code's cycle at once: the pending timed expiry is replaced by
                    // an immediate one carrying the same animation state.
                    Message expiryMsg = Message.obtain();
                    expiryMsg.what = MSG_CODE_EXPIRED;
                    expiryMsg.arg1 = msg.arg1;
                    removeMessages(MSG_CODE_EXPIRED);
                    sendMessage(expiryMsg);
                    break;

                case MSG_USER_CLOSE_WINDOW:
                    logi("User Close VC Bubble");
                    expiryMsg = Message.obtain();
                    expiryMsg.what = MSG_CODE_EXPIRED;
                    expiryMsg.arg1 = msg.arg1;
                    removeMessages(MSG_CODE_EXPIRED);
                    sendMessage(expiryMsg);
                    break;

                // Final handling of a batch of condition change messages
                case MSG_CONDITION_CHANGED:
                    // Routes the debounced check to hide or show. Each path keeps only one pending
                    // message of its kind.
                    if (!isAvailable()) {
                        removeMessages(MSG_HIDE_WINDOW);
                        sendEmptyMessage(MSG_HIDE_WINDOW);
                        break;
                    } else {
                        removeMessages(MSG_SHOW);
                        sendEmptyMessage(MSG_SHOW);
                        break;
                    }

                case MSG_CONFIGURATION_CHANGED:
                    // needReCreateBubble decides whether the existing window is discarded. A
                    // bubble that was showing is brought back 150 ms later, and MSG_SHOW builds a
                    // new window because mWindow is now null.
                    if (mWindow != null && mWindow.needReCreateBubble()) {
                        logd("Display config changed, Re-Create Bubble");
                        boolean resume = mWindow.isShowing();
                        mWindow.dismiss(0);
                        mWindow = null;
                        if (resume) {
                            mHandler.sendEmptyMessageDelayed(MSG_SHOW, 150);
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Forwards the window's user events as messages, so paste and close are handled in order with
     * the other handler work.
     */
    private OpVerificationCodeWindow.UserEventListener mWindowEventListener = new OpVerificationCodeWindow.UserEventListener() {
        @Override
        public void onEventPaste(int animationState) {
            Message msg = Message.obtain();
            msg.what = MSG_USER_PASTE_CODE;
            msg.arg1 = animationState;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onEventClose(int animationState) {
            Message msg = Message.obtain();
            msg.what = MSG_USER_CLOSE_WINDOW;
            msg.arg1 = animationState;
            mHandler.sendMessage(msg);
        }
    };

    // Re-checks the bubble when the configuration changes
    private final BroadcastReceiver mCfgChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message msg = Message.obtain();
            msg.what = MSG_CONFIGURATION_CHANGED;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Listens only for ACTION_CONFIGURATION_CHANGED.
     */
    private void regConfigChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        if (DEBUG) {
        }
        mContext.registerReceiver(mCfgChangeReceiver, intentFilter);
    }

    /**
     * Always logs at info level, unlike logd.
     */
    public static void logi(String log) {
        Slog.i(TAG, log);
    }

    public static void logd(String log) {
        if (DEBUG) {
            Slog.d(TAG, log);
        }
    }

}
