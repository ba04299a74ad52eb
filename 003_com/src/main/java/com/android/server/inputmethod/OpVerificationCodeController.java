/*
 * Turns verification-code broadcasts into actions that type the code into the current input field.
 * A registered receiver keeps only codes newer than the last one accepted and passes them to
 * OpVCAction. OpVCAction queries editor and IME state through mActionProviderImpl, which reads
 * InputMethodManagerService fields and the shared IME bounds rect. The IME service and window
 * layout report attribute, visibility and bounds changes through the notify methods, which forward
 * them as condition codes to the listener OpVCAction installs. initController must run after
 * construction; until both context and service are set, no receiver is registered and no action
 * exists.
 */
package com.android.server.inputmethod;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Slog;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;

import com.android.internal.inputmethod.InputConnectionCommandHeader;

import com.android.server.UiThread;
import com.android.server.vcaction.IOpVCActionProvider;
import com.android.server.vcaction.IOpVerificationCodeController;
import com.android.server.vcaction.OpVCAction;
import com.android.server.vcaction.OpVerificationCodeInjector;
import com.android.server.wm.DisplayFrames;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OpVerificationCodeController implements IOpVerificationCodeController {

    /**
     * Every delayed per-character commit is posted here, so characters run one after another in
     * order of their delay.
     */
    private Handler mHandler;  //runs on the UI thread looper.

    private static final boolean FUNC_DEBUG = OpVerificationCodeInjector.FUNC_DEBUG;
    /**
     * Also gates the broadcast extra that can override the commit interval.
     */
    private static final boolean DEBUG = Build.IS_DEBUGGABLE || FUNC_DEBUG;
    private static final String TAG = "OpVerificationCodeController";
    //Broadcast Action filter
    private static final String OP_MMS_SEND_ACTION = "oneplus.intent.action.MMSVerification";

    //Object refs
    private InputMethodManagerService mIMMService; //hold IMMS

    /**
     * Stays null until initController, and initActionIfPossible skips setup while it is null.
     */
    private Context mContext;

    //init state
    private boolean mPreImeVisible = false;
    /**
     * Last flag reported for condition 64; isSensitiveAttrChanged compares against it to drop
     * repeated reports of the same value.
     */
    private boolean mInputTypeNum = false;

    //Related data
    private volatile Rect mOpLatestImeBounds = new Rect();

    /**
     * Installed by OpVCAction through setActionListener; while it is null, condition changes are
     * logged in debug builds and otherwise dropped.
     */
    private IOpVCActionProvider.ActionListener mActionListener;
    /**
     * Created at most once, in initActionIfPossible.
     */
    private OpVCAction mOpVCAction;

    // SMS receive time stamp
    private long mLatestCodeTimeStamp = DEF_TIME_STAMP;
    /**
     * Marks an absent time in broadcast extras and is the starting value of mLatestCodeTimeStamp,
     * so the first message with any non-negative time is accepted.
     */
    private static final long DEF_TIME_STAMP = -1;
    /**
     * Gap between typed characters: with 100 ms, the last digit of a six-digit code is posted at
     * 500 ms.
     */
    private static final int DEF_COMMIT_INTERVAL_MS = 100;
    private int mCommitTimeInterval = DEF_COMMIT_INTERVAL_MS;

    public OpVerificationCodeController() {
        if(DEBUG) Slog.d(TAG, "OpVerificationCodeController construct");
        mHandler = new Handler(UiThread.get().getLooper());
    }

    /**
     * Stores the context and service, then sets up the action; later calls do not create a second
     * action or receiver because initActionIfPossible returns early once mOpVCAction exists.
     */
    public void initController( Context context, InputMethodManagerService imms) {
        if (DEBUG) Slog.d(TAG, "initController with imms");
        mContext = context;
        mIMMService = imms;
        initActionIfPossible();
    }

    /**
     * Forwards condType unchanged, and only when isSensitiveAttrChanged accepts it.
     */
    public void notifyImeAttributeChanged(int condType, boolean flag) {
        if(!isSensitiveAttrChanged(condType, flag))
            return;

        if(mActionListener != null) {
            mActionListener.onConditionChanged(condType);
        } else {
            if(DEBUG) Slog.d(TAG, "Null ActionListener, Fail to notify");
        }
    }

    /** The display area that the IME leaves for content. */
    private static Rect contentFrame(DisplayFrames frames) {
        // Works on a copy so that trimming the bottom does not alter the display's own frame.
        Rect content = new Rect(frames.mUnrestricted);
        // Subtracts the IME's bottom inset, e.g. a frame with bottom 2400 and a 900-pixel IME
        // inset gives bottom 1500.
        content.bottom -= frames.mInsetsState.calculateInsets(content, WindowInsets.Type.ime(), false).bottom;
        return content;
    }

    /**
     * Builds a bit mask: 1 when visibility flipped, 2 when the content frame's top or bottom
     * moved, so both together send 3. With null frames only visibility is checked; left and right
     * changes are ignored.
     */
    public void notifyIMELayoutChanged(boolean imeVisible, DisplayFrames displayFrames) {
        int changeFlag = 0;
        if(imeVisible != mPreImeVisible) {
            mPreImeVisible = imeVisible;
            changeFlag |= 1;
        }
        Rect content = displayFrames == null ? null : contentFrame(displayFrames);
        if(content != null && (content.bottom != mOpLatestImeBounds.bottom
                || content.top != mOpLatestImeBounds.top)) {
            // Updates the shared rect in place, so the object already returned by getImeCoordinate
            // sees the new bounds.
            mOpLatestImeBounds.set(content);
            changeFlag |= 2;
        }
        if(changeFlag != 0 && mActionListener != null) {
            mActionListener.onConditionChanged(changeFlag);
        }
    }

    /**
     * Picks the message time by priority: sent time, then receive time, then the current clock. It
     * accepts the message only when that time is strictly later than the last accepted one and
     * records it. Example: after accepting 1000, a message sent at 900 or a repeat at 1000 returns
     * false.
     */
    private boolean checkTimeStamp(long msgSentTime, long msgReceiveTime) {
        long curSMSTime = DEF_TIME_STAMP;
        if(msgSentTime != DEF_TIME_STAMP)
            curSMSTime = msgSentTime;
        else if (msgReceiveTime != DEF_TIME_STAMP)
            curSMSTime = msgReceiveTime;
        if(curSMSTime == DEF_TIME_STAMP)
            curSMSTime = System.currentTimeMillis();

        if(curSMSTime > mLatestCodeTimeStamp) {
            mLatestCodeTimeStamp = curSMSTime;
            if(DEBUG) Slog.d(TAG, String.format("New Msg. SentT %s, ReceiveT %s >> %s",
                    debugVisibleTime(msgSentTime), debugVisibleTime(msgReceiveTime),
                    debugVisibleTime(mLatestCodeTimeStamp)));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only feeds log output; the pattern uses a 12-hour clock without an AM/PM marker.
     */
    private String debugVisibleTime(long t) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss:SSS");
        return sdf.format(new Date(t));
    }

    /**
     * Requires both context and service; the early returns keep this idempotent.
     */
    private void initActionIfPossible() {
        if(mOpVCAction != null) {
            if(DEBUG) Slog.d(TAG, "OpVCAction Instance Exist.");
            return;
        }

        if(mContext == null || mIMMService == null) {
            if(DEBUG) Slog.d(TAG, "Skip init VC Action.");
            return;
        }

        // The action receives the provider, through which it later installs its listener and
        // commits text.
        mOpVCAction = new OpVCAction(mContext, mActionProviderImpl);

        IntentFilter verificationCodeActionsFilter = new IntentFilter();
        verificationCodeActionsFilter.addAction(OP_MMS_SEND_ACTION);
        // Only senders holding BROADCAST_SMS are delivered to this receiver; with no handler
        // given, onReceive runs on the context's main thread.
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On debug builds every broadcast resets the interval: a missing extra restores
                // 100 ms.
                if(DEBUG) {
                    mCommitTimeInterval =
                            intent.getIntExtra("commit_interval", DEF_COMMIT_INTERVAL_MS);
                    Slog.d(TAG, "Debug Interval " + mCommitTimeInterval);
                }

                // A broadcast without extras returns before the time check, leaving
                // mLatestCodeTimeStamp unchanged.
                Bundle incomeBundle = intent.getExtras();
                if(incomeBundle == null) {
                    return;
                }
                PendingIntent feedbackIntent = (PendingIntent) incomeBundle
                        .getParcelable("readIntent");
                String codeText = incomeBundle.getString("verification_code_str");
                // Missing time extras read as DEF_TIME_STAMP, which makes checkTimeStamp fall back
                // to the next source.
                long mmsSentTime = intent.getLongExtra("sent_time_mills", DEF_TIME_STAMP);
                long mmsReceiveTime = intent.getLongExtra("receive_time_mills", DEF_TIME_STAMP);
                // Stale or repeated messages stop here and never reach the action.
                if(!checkTimeStamp(mmsSentTime, mmsReceiveTime)) {
                    return;
                }
                // Repackages the code, the accepted time and the feedback intent into a fresh
                // bundle for the action.
                Bundle bundle = new Bundle();
                if(DEBUG) {
                    Slog.d(TAG, "#######    feedbackIntent " + feedbackIntent);
                    printSecureCodeDebug(codeText, mLatestCodeTimeStamp);
                }
                bundle.putString("verification_code_str", codeText);
                bundle.putLong("cur_code_time_stamp", mLatestCodeTimeStamp);
                bundle.putParcelable("readIntent", feedbackIntent);
                if(mOpVCAction != null) {
                    mOpVCAction.activateVCWindowCycle(bundle);
                }
            }
        }, verificationCodeActionsFilter, android.Manifest.permission.BROADCAST_SMS, null);

    }

    /**
     * Logs only the first and last characters around a fixed filler, so the whole code never
     * reaches the log; for "482913" it logs "4", the filler, then "3". Codes shorter than two
     * characters log a placeholder message instead.
     */
    private void printSecureCodeDebug(String rawCodeText, long time) {
        if(rawCodeText != null && rawCodeText.length() >= 2) {
            String messStr = "@+!4#$%~";
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(rawCodeText.substring(0,1)).append(messStr).
                        append(rawCodeText.substring(rawCodeText.length()-1));
                messStr = sb.toString();
            } catch (Exception e) {

            }
            Slog.d(TAG, "VC Content " + messStr + " @ " + debugVisibleTime(time));
        } else {
            Slog.d(TAG, "VC Content Null/TooShort, @ " + debugVisibleTime(time));
        }
    }

    /**
     * Condition 32 is always forwarded; 64 is forwarded only when its flag differs from the stored
     * one, which is then updated; every other code is dropped.
     */
    private boolean isSensitiveAttrChanged(int condType, boolean flag) {
        switch (condType) {
            case 32:
                return true;
            case 64:
                if(mInputTypeNum != flag) {
                    mInputTypeNum = flag;
                    if (DEBUG) Slog.d(TAG, "Input Type Num Changed to " + mInputTypeNum);
                    return true;
                }
                break;
            default:
                break;

        }
        return false;
    }

    private final IOpVCActionProvider mActionProviderImpl = new IOpVCActionProvider() {

        @Override
        public boolean isNumberEdit() {
            // Returns false when the service or its current editor info is absent; otherwise the
            // input type decides through verifyInputType.
            if(mIMMService != null
                    && mIMMService.mCurEditorInfo != null) {
                int curInputType = mIMMService.mCurEditorInfo.inputType;
                return verifyInputType(curInputType);
            }
            return false;
        }

        @Override
        public boolean isInputWindowShown() {
            // Needs both the service's shown state and the visibility last reported through
            // notifyIMELayoutChanged.
            return mIMMService != null && mIMMService.isInputShownLocked() && mPreImeVisible;
        }

        @Override
        public boolean isEditObjectEmpty() {
            // Looks at one character on each side of the cursor in the editor's initial text; with
            // no editor info it returns false, so an unknown field never counts as empty.
            EditorInfo editorInfo = mIMMService == null ? null : mIMMService.mCurEditorInfo;
            return editorInfo != null && TextUtils.isEmpty(editorInfo.getInitialTextBeforeCursor(1, 0))
                    && TextUtils.isEmpty(editorInfo.getInitialTextAfterCursor(1, 0));
        }

        @Override
        public final Rect getImeCoordinate() {
            // Returns the live rect that notifyIMELayoutChanged updates in place, not a snapshot.
            return mOpLatestImeBounds;
        }

        @Override
        public void setActionListener(ActionListener listener) {
            mActionListener = listener;
        }

        @Override
        public void commitVerificationCode(CharSequence text) {
            // Checks the connection only when scheduling; each posted character checks it again in
            // singleCommit.
            if(mIMMService != null && mIMMService.mCurInputConnection != null) {
                commitCodeOneByOne(text);
            }
        }
    };

    /**
     * Exceptions are logged rather than thrown, so one failed character does not stop the commits
     * already queued after it.
     */
    private void singleCommit(CharSequence text, int newCursorPos) {
        if(mIMMService != null && mIMMService.mCurInputConnection != null) {
            try {
                mIMMService.mCurInputConnection.commitText(new InputConnectionCommandHeader(0), text, newCursorPos);
            } catch (Exception e) {
                Slog.e(TAG, "single Commit VC Exception " + e.getMessage());
            }
        }
    }

    /**
     * Commits text to the edit object one character at a time,
     * spaced by mCommitTimeInterval.
     */
    private void commitCodeOneByOne(final CharSequence text) {
        // Null or empty text schedules nothing.
        if (text == null || text.length() < 1)
            return;
       for (int index = 0; index < text.length(); index++) {
           try {
               // The cursor argument grows with the position: the third character is committed
               // with 3.
               final int newCursorPos = index+1;
               final CharSequence sub = text.subSequence(index, (index + 1));
               // All characters are posted at once with delay index times the interval, so "4821"
               // at 100 ms runs at 0, 100, 200 and 300 ms; changing the interval later does not
               // affect commits already queued.
               mHandler.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       singleCommit(sub, newCursorPos);
                   }
               }, index*mCommitTimeInterval);
           } catch(IndexOutOfBoundsException e) {
               Slog.e(TAG, "Commit VC Exception " + e.getMessage());
           }
       }
    }

    /**
     * Returns true for text password and web password variations and for any number-class type.
     * Example: a number-password field returns true, while plain text, visible-password text and
     * the phone class all return false.
     */
    private static boolean verifyInputType(int inputType) {
        boolean result = false;
        boolean textPWType = false;
        boolean textWebType = false;
        boolean numType = false;
        boolean numPWType = false;
        if((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            // The variation is compared exactly, so flags set alongside it do not affect the
            // match.
            final int variation = inputType & InputType.TYPE_MASK_VARIATION;
            textPWType = variation == InputType.TYPE_TEXT_VARIATION_PASSWORD;
            textWebType = variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
        } else if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
            numType = true;
            numPWType = (inputType & InputType.TYPE_NUMBER_VARIATION_PASSWORD) != 0;
        }
        result = textPWType | textWebType | numType | numPWType;
        if(FUNC_DEBUG) {
            Slog.d(TAG, String.format(Locale.getDefault(),
                    "%s Verify InputType Text-P-Type %b | Text-Web-P-Type %b | Num-Type %b | Num-P-Type %b",
                    (result?"+++":"---"), textPWType, textWebType, numType, numPWType));
            // Detailed type logging runs only in function-debug builds.
            Slog.d(TAG, "InputType Detail " + inputTypeToString(inputType));
        }
        return result;
    }

    /**
     * When the flag is set, the new name replaces the text if the text is empty or a prefix of the
     * name, and otherwise is joined with "|". Example: "number" plus the signed flag becomes
     * "numberSigned", while "textPassword" plus multi-line becomes "textPassword|textMultiLine".
     */
    private static String appendFlagText(String text, boolean valid, String newState) {
        if(valid) {
            if(text.length() == 0 || newState.startsWith(text))
                return newState;
            else
                return text + "|" + newState;
        } else
            return text;
    }

    /**
     * Produces a readable name for debug logs from the class, variation and flag bits.
     */
    private static String inputTypeToString(int inputType) {
        if (inputType == EditorInfo.TYPE_NULL) {
            return "TYPE_NULL";
        }
        final int clazz = inputType & EditorInfo.TYPE_MASK_CLASS;
        final int variation = inputType & EditorInfo.TYPE_MASK_VARIATION;
        final int flag = inputType & EditorInfo.TYPE_MASK_FLAGS;

        // This fallback remains when neither the class nor the variation matches, and flag names
        // are appended to it.
        String text = "unknown(class=" + clazz + " variation=" + variation + " flag=0x"
                + Integer.toHexString(flag);
        switch (clazz) {
            case InputType.TYPE_CLASS_TEXT:
                switch (variation) {
                    case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                        text = "textEmailAddress";
                        break;
                    case InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT:
                        text = "textEmailSubject";
                        break;
                    case InputType.TYPE_TEXT_VARIATION_FILTER:
                        text = "textFilter";
                        break;
                    case InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE:
                        text = "textLongMessage";
                        break;
                    case InputType.TYPE_TEXT_VARIATION_NORMAL:
                        text = "text";
                        break;
                    case InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE:
                        text = "textShortMessage";
                        break;
                    case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                        text = "textPassword";
                        break;
                    case InputType.TYPE_TEXT_VARIATION_PERSON_NAME:
                        text = "textPersonName";
                        break;
                    case InputType.TYPE_TEXT_VARIATION_PHONETIC:
                        text = "textPhonetic";
                        break;
                    case InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS:
                        text = "textPostalAddress";
                        break;
                    case InputType.TYPE_TEXT_VARIATION_URI:
                        text = "textUri";
                        break;
                    case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                        text = "textVisiblePassword";
                        break;
                    case InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT:
                        text = "textWebEditText";
                        break;
                    case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
                        text = "textWebEmailAddress";
                        break;
                    case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
                        text = "textWebPassword";
                        break;
                }

                text = appendFlagText(text, (flag & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0, "textCapCharacters");
                text = appendFlagText(text, (flag & InputType.TYPE_TEXT_FLAG_CAP_WORDS) != 0, "textCapWords");
                text = appendFlagText(text, (flag & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) != 0, "textCapSentences");
                text = appendFlagText(text, (flag & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) != 0, "textAutoCorrect");
                text = appendFlagText(text, (flag & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0, "textAutoComplete");
                text = appendFlagText(text, (flag & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0, "textMultiLine");
                text = appendFlagText(text, (flag & InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE) != 0, "textImeMultiLine");
                text = appendFlagText(text, (flag & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0, "textNoSuggestions");
                break;
            case InputType.TYPE_CLASS_NUMBER:
                // Number variations other than normal and password keep the fallback text before
                // their flags are added.
                if (variation == InputType.TYPE_NUMBER_VARIATION_NORMAL) {
                    text = "number";
                } else if (variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
                    text = "numberPassword";
                }

                text = appendFlagText(text, (flag & InputType.TYPE_NUMBER_FLAG_SIGNED) != 0, "numberSigned");
                text = appendFlagText(text, (flag & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0, "numberDecimal");
                break;
            case InputType.TYPE_CLASS_DATETIME:
                switch (variation) {
                    case InputType.TYPE_DATETIME_VARIATION_NORMAL:
                        text = "datetime";
                        break;
                    case InputType.TYPE_DATETIME_VARIATION_DATE:
                        text = "date";
                        break;
                    case InputType.TYPE_DATETIME_VARIATION_TIME:
                        text = "time";
                        break;
                }
                break;
            // The phone class is named without looking at its variation or flags.
            case InputType.TYPE_CLASS_PHONE:
                text = "phone";
                break;
        }

        // Datetime types never get flag names, since that branch appends none.
        return text;
    }
}
