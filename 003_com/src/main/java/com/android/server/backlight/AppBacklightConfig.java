/*
 * Holds one package's backlight adjustment state. The package name, type code and level string are
 * fixed when the object is built. The status, a step index and a last refresh rate can change
 * afterwards. updateForNextParam moves the index by one within 0..maxParam-1. When it clamps the
 * index it sets the status to KEEP at the top or to DEFAULT at the bottom. The nested Param class
 * holds per-level tuning values that cannot be changed after construction.
 */
package com.android.server.backlight;

public class AppBacklightConfig {
    /** The app type of DEFAULT*/
    public static final int TYPE_DEFAULT = 0;
    /** The app type of GAME*/
    public static final int TYPE_GAME = 1;
    /** The app type of VIDEO*/
    public static final int TYPE_VIDEO = 2;
    /** The app type of SOCIAL*/
    public static final int TYPE_SOCIAL = 3;
    /** The app type of OTHER*/
    public static final int TYPE_OTHER = 4;

    /** The level param*/
    public static final String LEVEL_DEFAULT = "default";

    public static final String LEVEL_BATTERYTEMP = "temp";

    public static final String LEVEL_WIRELESS = "wireless";

    public static final String LEVEL_GAME = "game";

    /** The speical app name*/
    public static final String SPEICAL_WIRELESS = "special_wireless";

    public static final String SPEICAL_BATTERYTEMP = "special_batterytemp";

    public static final String SPEICAL_GAME = "special_game";

    /** The backlight adjust status of applied config */
    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_ENTER = 1;
    public static final int STATUS_KEEP = 2;
    public static final int STATUS_EXIT = 3;

    private String mPkgName;
    private int mType;
    private String mLevel;

    /**
     * Starts at STATUS_DEFAULT and changes only through updateStatus or updateForNextParam.
     */
    private int mStatus = STATUS_DEFAULT;
    /**
     * Step index into a list of params owned by the caller. updateForNextParam keeps it between 0
     * and maxParam-1, but setCurrentParam stores any value without checking it.
     */
    private int mNextParam = 0;
    private int mLastRate = 0;

    /**
     * Uses an empty package name and the default type and level. Status, index and rate keep their
     * field start values of zero.
     */
    public AppBacklightConfig() {
        mPkgName = "";
        mType = TYPE_DEFAULT;
        mLevel = LEVEL_DEFAULT;
    }

    /**
     * Stores the arguments as given, with no null or range checks.
     */
    public AppBacklightConfig(String pkgName, int type, String level) {
        mPkgName = pkgName;
        mType = type;
        mLevel = level;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public int getType() {
        return mType;
    }

    public String getLevel() {
        return mLevel;
    }

    public void updateStatus(int status) {
        mStatus = status;
    }

    public int getCurrentStatus() {
        return mStatus;
    }

    public int getCurrentParam() {
        return mNextParam;
    }

    /**
     * Returns the stored value so that a caller can set it and use it in one expression.
     */
    public int setCurrentParam(int index) {
        mNextParam = index;
        return mNextParam;
    }

    /**
     * Moves the index one step toward maxParam-1 or toward zero, and returns false when it has to
     * clamp. With maxParam 3 and index 2, increasing gives 3, which is clamped to 2, sets status
     * KEEP and returns false. With index 0, decreasing gives -1, which is clamped to 0, sets
     * status DEFAULT and returns false. With index 1, increasing gives 2 and returns true, leaving
     * the status unchanged. With maxParam 0, an increase stores -1.
     */
    public boolean updateForNextParam(boolean increase, int maxParam) {
        if (increase) {
            mNextParam++;
            if (mNextParam >= maxParam) {
                mNextParam = maxParam - 1;
                mStatus = STATUS_KEEP;
                return false;
            }
        } else {
            mNextParam--;
            if (mNextParam < 0) {
                mNextParam = 0;
                mStatus = STATUS_DEFAULT;
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the last rate passed to setRefreshRate, or zero if none was set.
     */
    public int getRefreshRate() {
        return mLastRate;

    }

    public void setRefreshRate(int rate) {
        mLastRate = rate;
    }

    @Override
    public String toString() {
        // Writes all six instance fields, for logging or dumps.
        StringBuilder s = new StringBuilder("AppBacklightConfig:{");
        s.append(mPkgName);
        s.append(", type=");
        s.append(mType);
        s.append(", level=");
        s.append(mLevel);
        s.append(", status=");
        s.append(mStatus);
        s.append(", next=");
        s.append(mNextParam);
        s.append(", rate=");
        s.append(mLastRate);
        s.append("}");
        return s.toString();
    }

    /**
     * The parameters of application condition
     */
    public static class Param {
        /**
         * These start values are always replaced, because the only constructor assigns every
         * field.
         */
        private String mLevel = "";
        private double mDecPercent;
        private double mIncPercent;
        private int mEnterDuration = 0;
        private int mExitDuration = 0;
        private int mDelayMillisecond = 0;

        /**
         * Stores the values as given, with no checks on the percentages or durations.
         */
        public Param(String level, double decPercent, double incPercent,
                     int enterDuration, int exitDuration, int delayMillisecond) {
            mLevel = level;
            mDecPercent = decPercent;
            mIncPercent = incPercent;
            mEnterDuration = enterDuration;
            mExitDuration = exitDuration;
            mDelayMillisecond = delayMillisecond;
        }

        public String getLevel() {
            return mLevel;
        }
        public double getDecPercent() {
            return mDecPercent;
        }
        public double getIncPercent() {
            return mIncPercent;
        }
        public int getEnterDuration() {
            return mEnterDuration;
        }
        public int getExitDuration() {
            return mExitDuration;
        }
        /**
         * Returns the delay in milliseconds given to the constructor.
         */
        public int getDelayMillisecod() {
            return mDelayMillisecond;
        }

        @Override
        public String toString() {
            // Writes every Param field in constructor order.
            StringBuilder s = new StringBuilder("Param:{");
            s.append("level=");
            s.append(mLevel);
            s.append(", dec=");
            s.append(mDecPercent);
            s.append(", inc=");
            s.append(mIncPercent);
            s.append(", enter=");
            s.append(mEnterDuration);
            s.append(", exit=");
            s.append(mExitDuration);
            s.append(", delay=");
            s.append(mDelayMillisecond);
            s.append("}");

            return s.toString();
        }
    }
}
