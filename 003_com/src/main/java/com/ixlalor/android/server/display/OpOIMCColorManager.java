/*
 * Keeps track of which single display color mode is in effect, and acts on remote start, stop and
 * config requests. Each mode action (ColorBalance, GrayColor, PaperColor, GoogleMatrix) is an
 * inner IOIMCRemoteAction stub. Each one reads and writes the shared mCurrentActivated value and
 * uses it to pick a color display manager call. When nothing or GoogleMatrix is current, the call
 * is a plain activate; otherwise it is a direct mode-to-mode switch. A stop takes effect only when
 * its own mode is the current one, and ColorDisable suspends color while saving the mode to bring
 * back when it stops.
 */
package com.ixlalor.android.server.display;

import android.content.Context;
import android.util.Slog;

import com.android.server.LocalServices;
import com.android.server.display.color.ColorDisplayService;
import com.android.server.display.color.OpColorDisplayServiceInternal;
import com.ixlalor.android.context.IOneplusContext;
import com.ixlalor.android.context.OneplusContext;
import com.ixlalor.core.oimc.IOIMCRemoteAction;
import com.ixlalor.display.IOneplusColorDisplayManager;

public class OpOIMCColorManager {

    private static final String TAG = "OpOIMCColorManager";
    public String mSwitch = "normal";

    protected IOneplusColorDisplayManager mOneplusColorDisplayManager;

    public ColorBalance mColorBalance;
    public GrayColor mGrayColor;
    public PaperColor mPaperColor;
    public ColorDisable mColorDisable;
    public GoogleMatrix mGoogleMatrix;

    private boolean mCBActivated = false;
    private boolean mGCActivated = false;
    private boolean mPCActivated = false;
    private boolean mGMActivated = false;

    /**
     * Holds one of the ACTIVATED_ constants below. It is the only state that decides which manager
     * calls the actions make, while the four boolean flags above are only set, cleared and logged.
     */
    public int mCurrentActivated = 0;
    private static final int ACTIVATED_NONE = 0;
    private static final int ACTIVATED_COLORBALANCE = 1;
    private static final int ACTIVATED_GRAYCOLOR = 2;
    private static final int ACTIVATED_PAPERCOLOR = 3;
    private static final int ACTIVATED_GOOGLEMATRIX = 4;

    private Context mContext;

    /**
     * Arguments passed to disableColor: the first on ColorDisable start, the second on its stop.
     */
    private static final int DISABLE_COLOR_FAST = 0;
    private static final int RESUME_COLOR_MODE = 2;

    public OpOIMCColorManager(Context context) {
        mContext = context;
        mGrayColor = new GrayColor(context);
        mColorBalance = new ColorBalance(context);
        mColorDisable = new ColorDisable(context);
        mPaperColor = new PaperColor(context);
        mGoogleMatrix = new GoogleMatrix(context);
        // Looked up once and shared by all five actions, which call it from their start and stop
        // handlers.
        mOneplusColorDisplayManager = (IOneplusColorDisplayManager) OneplusContext
                .queryInterface(IOneplusContext.EType.ONEPLUS_COLORDISPLAY_MANAGER);
    }

    public class ColorBalance extends IOIMCRemoteAction.Stub {

        private Context mContext;

        public ColorBalance(Context context) {
            mContext = context;
        }

        /**
         * Chooses the manager call from the mode being replaced. From none or GoogleMatrix it
         * activates color balance outright; from paper or gray it calls the matching transition.
         * If color balance is already current, no branch matches and no manager call is made,
         * though the state is written again with the same value.
         */
        @Override
        public int onStart(String[] args) {
            Slog.i(TAG, "ColorBlance start... mCurrentActivated = " + mCurrentActivated);
            mCBActivated = true;
            if ((mCurrentActivated == ACTIVATED_NONE) || (mCurrentActivated == ACTIVATED_GOOGLEMATRIX)) {
                mOneplusColorDisplayManager.setColorBalanceActivated(true);
            } else if (mCurrentActivated == ACTIVATED_PAPERCOLOR) {
                mOneplusColorDisplayManager.setPaperColor2ColorBalance();
            } else if (mCurrentActivated == ACTIVATED_GRAYCOLOR) {
                mOneplusColorDisplayManager.setGrayColor2ColorBalance();
            }
            mCurrentActivated = ACTIVATED_COLORBALANCE;

            return 0;
        }

        /**
         * Ignored unless color balance is current. So a stop after another mode has taken over
         * (for example current = 3 for paper) leaves the display and mCBActivated unchanged.
         */
        @Override
        public int onStop(String[] args) {
            Slog.i(TAG, "ColorBlance stop... mCurrentActivated = " + mCurrentActivated);
            if (mCurrentActivated == ACTIVATED_COLORBALANCE) {
                mCBActivated = false;
                mOneplusColorDisplayManager.setColorBalanceActivated(false);
                mCurrentActivated = ACTIVATED_NONE;
            }

            return 0;
        }

        @Override
        public int onConfig(String string) {

            try {
                Slog.i(TAG, "ColorBlance config..." + "string = " + string);
            } catch (Exception e) {
            }
            return 0;
        }
    }

    public class GrayColor extends IOIMCRemoteAction.Stub {

        private Context mContext;

        public GrayColor(Context context) {
            mContext = context;
        }

        /**
         * Uses the same selection as ColorBalance.onStart, with the gray transitions. For example,
         * with current = 1 it calls setColorBalance2GrayColor and then stores 2.
         */
        @Override
        public int onStart(String[] args) {
            Slog.i(TAG, "GrayColor start..." + "mCurrentActivated = " + mCurrentActivated);
            mGCActivated = true;
            if ((mCurrentActivated == ACTIVATED_NONE) || (mCurrentActivated == ACTIVATED_GOOGLEMATRIX)) {
                mOneplusColorDisplayManager.setGrayColorActivated(true);
            } else if (mCurrentActivated == ACTIVATED_PAPERCOLOR) {
                mOneplusColorDisplayManager.setPaperColor2GrayColor();
            } else if (mCurrentActivated == ACTIVATED_COLORBALANCE) {
                mOneplusColorDisplayManager.setColorBalance2GrayColor();
            }
            mCurrentActivated = ACTIVATED_GRAYCOLOR;

            return 0;
        }

        /**
         * Deactivates gray only while gray is current, then resets the state to none.
         */
        @Override
        public int onStop(String[] args) {
            Slog.i(TAG, "GrayColor stop..." + "mCurrentActivated = " + mCurrentActivated);
            if (mCurrentActivated == ACTIVATED_GRAYCOLOR) {
                mGCActivated = false;
                mOneplusColorDisplayManager.setGrayColorActivated(false);
                mCurrentActivated = ACTIVATED_NONE;
            }
            return 0;
        }

        @Override
        public int onConfig(String string) {

            try {
                Slog.i(TAG, "GrayColor config... " + "string = " + string);
            } catch (Exception e) {
            }
            return 0;
        }
    }

    public class PaperColor extends IOIMCRemoteAction.Stub {

        private Context mContext;

        public PaperColor(Context context) {
            mContext = context;
        }

        /**
         * Uses the same selection with the paper transitions. For example, with current = 2 it
         * calls setGrayColor2PaperColor and stores 3; starting paper while paper is current makes
         * no manager call.
         */
        @Override
        public int onStart(String[] args) {
            Slog.i(TAG, "PaperColor start... " + "mCurrentActivated = " + mCurrentActivated);
            mPCActivated = true;
            if ((mCurrentActivated == ACTIVATED_NONE) || (mCurrentActivated == ACTIVATED_GOOGLEMATRIX)) {
                mOneplusColorDisplayManager.setPaperColorActivated(true);
            } else if (mCurrentActivated == ACTIVATED_GRAYCOLOR) {
                mOneplusColorDisplayManager.setGrayColor2PaperColor();
            } else if (mCurrentActivated == ACTIVATED_COLORBALANCE) {
                mOneplusColorDisplayManager.setColorBalance2PaperColor();
            }
            mCurrentActivated = ACTIVATED_PAPERCOLOR;

            return 0;
        }

        /**
         * Deactivates paper only while paper is current, then resets the state to none.
         */
        @Override
        public int onStop(String[] args) {
            Slog.i(TAG, "PaperColor stop... " + "mCurrentActivated = " + mCurrentActivated);
            if (mCurrentActivated == ACTIVATED_PAPERCOLOR) {
                mPCActivated = false;
                mOneplusColorDisplayManager.setPaperColorActivated(false);
                mCurrentActivated = ACTIVATED_NONE;
            }
            return 0;
        }

        @Override
        public int onConfig(String string) {

            try {
                Slog.i(TAG, "PaperColor config..." + "string = " + string);
            } catch (Exception e) {
            }
            return 0;
        }
    }

    public class GoogleMatrix extends IOIMCRemoteAction.Stub {

        private Context mContext;

        public GoogleMatrix(Context context) {
            mContext = context;
        }

        /**
         * Unlike the other modes, it does not check the current mode: it stores 4 and always calls
         * enterGoogleMatrix, so the previous color mode gets no transition call. A later color
         * mode start then treats GoogleMatrix like none and activates outright.
         */
        @Override
        public int onStart(String[] args) {
            Slog.i(TAG, "GoogleMatrix start... " + "mCurrentActivated = " + mCurrentActivated);
            mGMActivated = true;
            mCurrentActivated = ACTIVATED_GOOGLEMATRIX;
            mOneplusColorDisplayManager.enterGoogleMatrix();


            return 0;
        }

        /**
         * Calls exitGoogleMatrix only while GoogleMatrix is still current; afterwards the state is
         * none.
         */
        @Override
        public int onStop(String[] args) {
            Slog.i(TAG, "GoogleMatrix stop... " + "mCurrentActivated = " + mCurrentActivated);
            if (mCurrentActivated == ACTIVATED_GOOGLEMATRIX) {
                mGMActivated = false;
                mOneplusColorDisplayManager.exitGoogleMatrix();
                mCurrentActivated = ACTIVATED_NONE;
            }
            return 0;
        }

        @Override
        public int onConfig(String string) {
            Slog.i(TAG, "GoogleMatrix config..." + "string = " + string);
            return 0;
        }
    }

    public class ColorDisable extends IOIMCRemoteAction.Stub {

        private Context mContext;

        /**
         * The mode to restore when the disable ends, and ACTIVATED_NONE when no disable is pending
         * or when nothing was active at the start.
         */
        private int mActivatedBeforeDisable = ACTIVATED_NONE;

        public ColorDisable(Context context) {
            mContext = context;
        }

        /**
         * For example, with paper current (3), a start saves 3 and sets none. A second start while
         * still disabled sees none and keeps the saved 3 instead of overwriting it.
         */
        @Override
        public int onStart(String[] args) {
            Slog.i(TAG, "ColorDisable start... " + "mCurrentActivated = " + mCurrentActivated);
            // Resets the state to none without clearing the per-mode flags or running their stops.
            // A stop of the previous mode before the resume is therefore ignored.
            if (mCurrentActivated != ACTIVATED_NONE) mActivatedBeforeDisable = mCurrentActivated;
            mCurrentActivated = ACTIVATED_NONE;
            mOneplusColorDisplayManager.disableColor(DISABLE_COLOR_FAST);

            // Cancels any animation running in the platform color display service. When that local
            // service is not registered, only a debug line is logged.
            ColorDisplayService.ColorDisplayServiceInternal mCdsi =
                LocalServices.getService(ColorDisplayService.ColorDisplayServiceInternal.class);
            if (mCdsi != null) OpColorDisplayServiceInternal.cancelAnimation(mCdsi);
            else Slog.d(TAG, "mCdsi == null");

            return 0;
        }

        @Override
        public int onStop(String[] args) {
            Slog.i(TAG, "ColorDisable stop... " + "mGCActivated = " + mGCActivated
                    + "  mCBActivated = " + mCBActivated + "  mPCActivated = " + mPCActivated
                    + "  mGMActivated = " + mGMActivated
                    + " mCurrentActivated = " + mCurrentActivated);
            // Resumes color and restores the mode that was current before the disable, unless
            // another mode was started meanwhile.
            mOneplusColorDisplayManager.disableColor(RESUME_COLOR_MODE);
            // For example, with paper saved as 3 and no mode started meanwhile, current becomes 3;
            // had gray been started meanwhile, current stays 2. The saved value is then cleared,
            // so the next disable starts fresh.
            if (mCurrentActivated == ACTIVATED_NONE) mCurrentActivated = mActivatedBeforeDisable;
            mActivatedBeforeDisable = ACTIVATED_NONE;
            return 0;
        }

        @Override
        public int onConfig(String string) {
            // Only logs the given string and returns 0.
            Slog.i(TAG, "ColorDisable config..." + "string = " + string);
            return 0;
        }
    }
}
