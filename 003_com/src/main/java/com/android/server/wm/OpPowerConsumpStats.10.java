package com.android.server.wm;
import android.util.Slog;
import java.util.ArrayList;

public class OpPowerConsumpStats implements IOpPowerConsumpStats {
    /**
     * Defaults to on. It is read by ChargeFragmentTimer.startTiming without sharing its lock.
     */
    private volatile boolean mScreenState = true;
    /**
     * Stays -1 until a level is set, so a fragment opened before then records -1 as its begin
     * level.
     */
    private int mPowerLevel = -1;
    /**
     * -1 means no level has been recorded yet. The counters fall back to this value only when it
     * is not -1.
     */
    private double mLastAccurateLevel = -1;

    ArrayList<DozeFragment> mDozeFragment = new ArrayList<DozeFragment>();
    ArrayList<ChargeFragment> mChargeFragment = new ArrayList<ChargeFragment>();

    /**
     * Accumulates how far the level falls while counting is on, across several start/stop spans,
     * until clear(). A level of -1 means no reading is available.
     */
    class AccurateCounter {
        double cumulativeCount = 0;
        double lastLevel = 0;
        double beginLevel = 0;

        String tag = "";
        boolean isTiming = false;
        Object lock = new Object();

        AccurateCounter(String tTag) {
            tag = tTag;
        }

        private void startCount() {
            synchronized (lock) {
                if (isTiming) {
                    return;
                }
                isTiming = true;
                double cur = getCurAccurateLevel(tag + " startCount");
                if (cur == -1) {
                    Slog.i("OPCS", "AccurateCounter startCount err, tag:" + tag + " mLastAccurateLevel:" + mLastAccurateLevel);
                    // If both the current and the last known level are -1, lastLevel and
                    // beginLevel keep whatever they held, which is 0 after a stop or clear. Drops
                    // are then measured from that value.
                    if (mLastAccurateLevel != -1) {
                        lastLevel = mLastAccurateLevel;
                        beginLevel = mLastAccurateLevel;
                    }
                } else {
                    lastLevel = cur;
                    beginLevel = cur;
                }
                myLogSpecific("AccurateCounter startCount tag:" + tag + " |cur:" + cur + " |lastLevel:" + lastLevel + " |mLastAccurateLevel:" + mLastAccurateLevel + " |beginLevel:" + beginLevel + " |cumulativeCount:" + cumulativeCount);
            }
        }

        private void stopCount() {
            synchronized (lock) {
                if (!isTiming) {
                    return;
                }
                isTiming = false;
                double cur = getCurAccurateLevel(tag + " stopCount");
                // A reading above lastLevel means the level rose since the last update, so it is
                // treated like a missing reading (-1). Nothing is added unless the fallback level
                // is below lastLevel.
                if (cur == -1 || cur > lastLevel) {
                    Slog.i("OPCS", "AccurateCounter stopCount err, tag:" + tag + " cur:" + cur + " lastLevel:" + lastLevel + " mLastAccurateLevel:" + mLastAccurateLevel);
                    // fall back to the last known level when the current one is unusable
                    if (mLastAccurateLevel != -1) {
                        cur = mLastAccurateLevel;
                        if (lastLevel > cur) {
                            cumulativeCount += (lastLevel - cur);
                        }
                    }
                } else {
                    cumulativeCount += (lastLevel - cur);
                }
                myLogSpecific("AccurateCounter stopCount tag:" + tag + " |cur:" + cur + " |lastLevel:" + lastLevel + " |mLastAccurateLevel:" + mLastAccurateLevel + " |beginLevel:" + beginLevel + " |cumulativeCount:" + cumulativeCount);
                // Resetting to 0 means a later start with no usable level measures from 0.
                lastLevel = 0;
                beginLevel = 0;
            }
        }

        /**
         * Only drops are added, but lastLevel still moves to every valid reading, so a rise is
         * skipped rather than repaid. From 80.5, readings 80.0 then 80.2 then a stop at 79.7 add
         * 0.5 + 0 + 0.5 = 1.0.
         */
        private void updateCount(double cur) {
            synchronized (lock) {
                if (!isTiming) {
                    return;
                }
                if (cur == -1) {
                    Slog.i("OPCS", "AccurateCounter updateCount err, tag:" + tag + " cur:" + cur + " lastLevel:" + lastLevel);
                    return;
                }
                // only a drop in level is counted
                if (cur <= lastLevel) {
                    cumulativeCount += (lastLevel - cur);
                }
                myLogSpecific("AccurateCounter updateCount tag:" + tag + " |cur:" + cur + " |lastLevel:" + lastLevel + " |mLastAccurateLevel:" + mLastAccurateLevel + " |beginLevel:" + beginLevel + " |cumulativeCount:" + cumulativeCount);
                lastLevel = cur;
            }
        }

        /**
         * Reports the total including the drop since the last update, without changing any field,
         * so repeated reads do not double count. When not timing it is cumulativeCount alone.
         */
        private double getCumulativeCount() {
            synchronized (lock) {
                double ret = cumulativeCount;
                double cur = 0;
                if (isTiming) {
                    cur = getCurAccurateLevel(tag + " getCumulativeCount");
                    if (cur == -1 || cur > lastLevel) {
                        Slog.i("OPCS", "AccurateCounter getCumulativeCount err, tag:" + tag + " cur:" + cur + " lastLevel:" + lastLevel);
                        if (mLastAccurateLevel != -1) {
                            cur = mLastAccurateLevel;
                            if (lastLevel > cur) {
                                ret += (lastLevel - cur);
                            }
                        }
                    } else {
                        ret += (lastLevel - cur);
                    }
                }
                myLogSpecific("AccurateCounter getCumulativeCount tag:" + tag + " |isTiming:" + isTiming + " |cur:" + cur + " |lastLevel:" + lastLevel + " |mLastAccurateLevel:" + mLastAccurateLevel + " |beginLevel:" + beginLevel + " |cumulativeCount:" + cumulativeCount);
                return ret;
            }
        }

        private void clear() {
            synchronized (lock) {
                lastLevel = 0;
                beginLevel = 0;
                cumulativeCount = 0;
                isTiming = false;
            }
        }
    }

    class SpecificTimer {
        long startTime = 0;
        long pauseTime = 0;
        long cumulativeTime = 0;
        boolean isTiming = false;
        String tag = "";
        Object lock = new Object();
        SpecificTimer(String tTag) {
            tag = tTag;
            myLogSpecific("SpecificTimer tag:" + tag);
        }

        /**
         * Taking the start time from the caller lets this timer share its begin point with another
         * record. It returns false and keeps the earlier start if already timing.
         */
        private boolean startTiming(long tStartTime) {
            synchronized (lock) {
                if (isTiming) {
                    return false;
                }
                isTiming = true;
                startTime = tStartTime;
                myLogSpecific("SpecificTimer startTiming tag:" + tag + " |startTime:" + startTime + " |cumulativeTime:" + cumulativeTime);
                return true;
            }
        }

        private boolean startTiming() {
            synchronized (lock) {
                if (isTiming) {
                    return false;
                }
                isTiming = true;
                startTime = getCurrentPoint();
                myLogSpecific("SpecificTimer startTiming tag:" + tag + " |startTime:" + startTime + " |cumulativeTime:" + cumulativeTime);
                return true;
            }
        }

        /**
         * Each start/pause pair adds its span to cumulativeTime. Pausing twice returns false the
         * second time, so no span is added twice.
         */
        private boolean pauseTiming() {
            synchronized (lock) {
                if (!isTiming) {
                    return false;
                }
                isTiming = false;
                pauseTime = getCurrentPoint();
                cumulativeTime += (pauseTime - startTime);
                myLogSpecific("SpecificTimer pauseTiming tag:" + tag + " |startTime:" + startTime + " |pauseTime:" + pauseTime + " |cumulativeTime:" + cumulativeTime);
                return true;
            }
        }

        private long getCumulativeTime() {
            synchronized (lock) {
                if (isTiming) {
                    long thisTime = getCurrentPoint();
                    long ret = cumulativeTime + thisTime - startTime;
                    myLogSpecific("SpecificTimer getCumulativeTime tag:" + tag + " |startTime:" + startTime + " |thisTime:" + thisTime + " |cumulativeTime:" + ret);
                    return ret;
                } else {
                    myLogSpecific("SpecificTimer getCumulativeTime tag:" + tag + " |cumulativeTime:" + cumulativeTime);
                    return cumulativeTime;
                }
            }
        }

        /**
         * Measures up to the given point rather than the clock, so a caller can line the result up
         * with a fragment end time it already took. While paused, timeLine is ignored and the
         * stored total is returned.
         */
        private long getCumulativeTime(long timeLine) {
            synchronized (lock) {
                if (isTiming) {
                    long ret = cumulativeTime + timeLine - startTime;
                    myLogSpecific("SpecificTimer getCumulativeTime tag:" + tag + " |startTime:" + startTime + " |timeLine:" + timeLine + " |cumulativeTime:" + ret);
                    return ret;
                } else {
                    myLogSpecific("SpecificTimer getCumulativeTime tag:" + tag + " |timeLine<pauseTime?:" + (timeLine < pauseTime) + " |cumulativeTime:" + cumulativeTime);
                    return cumulativeTime;
                }
            }
        }

        private void resetTime() {
            synchronized (lock) {
                startTime = 0;
                pauseTime = 0;
                cumulativeTime = 0;
                isTiming = false;
                myLogSpecific("SpecificTimer resetTime tag:" + tag);
            }
        }

        private void dump() {
            synchronized (lock) {
                Slog.d("OPCS", "# dump # SpecificTimer # Begin # tag:" + tag);
                Slog.d("OPCS", "# dump # SpecificTimer # " + "cumulativeTime:" + cumulativeTime + " |isTiming:" + isTiming + " |startTime:" + startTime + " |pauseTime:" + pauseTime);
                Slog.d("OPCS", "# dump # SpecificTimer # End # tag:" + tag);
            }
        }

    }

    class DozeFragmentTimer {
        DozeFragment fragment;

        Object lock;
        boolean isTiming;

        DozeFragmentTimer() {
            fragment = new DozeFragment();
            lock = new Object();
            isTiming = false;
        }

        private void clear() {
            synchronized (lock) {
                fragment.clear();
                isTiming = false;
                myLogSpecific("DozeFragmentTimer clear");
            }
        }


        private boolean startTiming() {
            synchronized (lock) {
                if (isTiming) {
                    return false;
                }
                isTiming = true;
                // Clearing here drops fields left from the previous fragment, whose copy was
                // already stored by stopTiming.
                fragment.clear();
                fragment.relativeBeginTime = getCurrentPoint();
                fragment.realBeginTime = System.currentTimeMillis();
                fragment.beginPowerLevel = mPowerLevel;
                myLogSpecific("DozeFragmentTimer startTiming startRelativeTime:" + fragment.relativeBeginTime + " |realBeginTime:" + fragment.realBeginTime + " |beginPowerLevel:" + fragment.beginPowerLevel);
                return true;
            }
        }

        private boolean stopTiming(String reason) {
            synchronized (lock) {
                if (!isTiming) {
                    return false;
                }
                isTiming = false;
                fragment.relativeEndTime = getCurrentPoint();
                fragment.duration = fragment.relativeEndTime - fragment.relativeBeginTime;
                fragment.endPowerLevel = mPowerLevel;
                fragment.exitReason = reason;
                // A copy is stored because fragment is cleared and reused by the next startTiming.
                DozeFragment d = new DozeFragment(fragment);
                mDozeFragment.add(d);
                myLogSpecific("DozeFragmentTimer stopTiming relativeEndTime:" + fragment.relativeEndTime + " |duration:" + fragment.duration + " |endPowerLevel:" + fragment.endPowerLevel + " |exitReason:" + fragment.exitReason);
                return true;
            }
        }

        /**
         * Returns a snapshot of the open fragment ending now, marked "StillContinuing", without
         * closing it. Returns null when no fragment is open.
         */
        private DozeFragment getCacheDozeFragment() {
            synchronized (lock) {
                if (isTiming) {
                    DozeFragment fragmentNew = new DozeFragment();
                    fragmentNew.relativeBeginTime = fragment.relativeBeginTime;
                    fragmentNew.realBeginTime = fragment.realBeginTime;
                    fragmentNew.beginPowerLevel = fragment.beginPowerLevel;
                    fragmentNew.relativeEndTime = getCurrentPoint();
                    fragmentNew.duration = fragmentNew.relativeEndTime - fragmentNew.relativeBeginTime;
                    fragmentNew.endPowerLevel = mPowerLevel;
                    fragmentNew.exitReason = "StillContinuing";
                    myLogSpecific("DozeFragmentTimer getCacheDozeFragment relativeBeginTime:" + fragmentNew.relativeBeginTime + " |relativeEndTime:" + fragmentNew.relativeEndTime + " |duration:" + fragmentNew.duration + " |realBeginTime:" + fragmentNew.realBeginTime + " |beginPowerLevel:" + fragmentNew.beginPowerLevel + " |endPowerLevel:" + fragmentNew.endPowerLevel + " |exitReason:" + fragmentNew.exitReason);
                    return fragmentNew;
                } else {
                    myLogSpecific("DozeFragmentTimer getCacheDozeFragment not Timing , return null");
                    return null;
                }
            }
        }
    }

    /**
     * Only 0, 1, 2 and 4 have names, and any other value is reported as "NONE".
     */
    private String getDescriptionByPlugType(int plugType) {
        String description = "";
        switch(plugType) {
            case 0:
                description = "NONE";
                break;
            case 1:
                description = "AC";
                break;
            case 2:
                description = "USB";
                break;
            case 4:
                description = "WIRELESS";
                break;
            default:
                description = "NONE";
                break;
        }
        return description;
    }

    class ChargeFragmentTimer {
        ChargeFragment fragment;
        Object lock;
        boolean isTiming;
        boolean hasFirstFullTime;
        SpecificTimer chargeFragmentTimerScreenOn;

        ChargeFragmentTimer() {
            fragment = new ChargeFragment();
            lock = new Object();
            isTiming = false;
            hasFirstFullTime = false;
            chargeFragmentTimerScreenOn = new SpecificTimer("chargeFragmentTimerScreenOn");
        }

        private void clear() {
            synchronized (lock) {
                fragment.clear();
                chargeFragmentTimerScreenOn.resetTime();
                hasFirstFullTime = false;
                isTiming = false;
                myLogSpecific("ChargeFragmentTimer clear");
            }
        }

        /**
         * The screen-on timer only runs inside an open charge fragment. Screen changes outside one
         * are dropped, and startTiming checks mScreenState instead.
         */
        private void startTiming_ScreenOn() {
            synchronized (lock) {
                if (isTiming) {
                    chargeFragmentTimerScreenOn.startTiming();
                }
            }
        }

        private void pauseTiming_ScreenOn() {
            synchronized (lock) {
                if (isTiming) {
                    chargeFragmentTimerScreenOn.pauseTiming();
                }
            }
        }

        private boolean startTiming(int plugType) {
            synchronized (lock) {
                if (isTiming) {
                    return false;
                }
                isTiming = true;
                fragment.clear();
                chargeFragmentTimerScreenOn.resetTime();
                hasFirstFullTime = false;

                fragment.relativeBeginTime = getCurrentPoint();
                fragment.realBeginTime = System.currentTimeMillis();
                fragment.beginPowerLevel = mPowerLevel;
                fragment.plugType = getDescriptionByPlugType(plugType);
                if (mScreenState) {
                    // Started at the fragment begin time, so screen-on time and duration are
                    // measured from the same point.
                    chargeFragmentTimerScreenOn.startTiming(fragment.relativeBeginTime);
                }
                // Starting at 100 counts as already full, so updateFirstFullTime records nothing
                // for this fragment and firstFullTimeToRelativeBeginTime keeps its cleared value.
                if (mPowerLevel == 100) {
                    hasFirstFullTime = true;
                }
                myLogSpecific("ChargeFragmentTimer startTiming startRelativeTime:" + fragment.relativeBeginTime + " |realBeginTime:" + fragment.realBeginTime + " |beginPowerLevel:" + fragment.beginPowerLevel + " |plugType:" + fragment.plugType);
                return true;
            }
        }
        /**
         * Overrides the plug type given at start for the rest of this fragment. The next
         * startTiming sets it again from the plug type.
         */
        private boolean updatePlugTypeFastCharge() {
            synchronized (lock) {
                if (!isTiming) {
                    return false;
                }
                fragment.plugType = "FASTCHARGE";
                myLogSpecific("ChargeFragmentTimer updatePlugType plugType:FASTCHARGE");
                return true;
            }
        }

        /**
         * Records only the first time full is reached after the fragment begins. Later calls
         * return false until the next startTiming.
         */
        private boolean updateFirstFullTime() {
            synchronized (lock) {
                if (!isTiming) {
                    return false;
                }
                if (hasFirstFullTime) {
                    return false;
                }
                hasFirstFullTime = true;
                fragment.firstFullTimeToRelativeBeginTime = getCurrentPoint() - fragment.relativeBeginTime;
                myLogSpecific("ChargeFragmentTimer updateFirstFullTime firstFullTimeToRelativeBeginTime:" + fragment.firstFullTimeToRelativeBeginTime);
                return true;
            }
        }

        private boolean stopTiming() {
            synchronized (lock) {
                if (!isTiming) {
                    return false;
                }
                isTiming = false;
                fragment.relativeEndTime = getCurrentPoint();
                fragment.duration = fragment.relativeEndTime - fragment.relativeBeginTime;
                fragment.endPowerLevel = mPowerLevel;
                // Uses relativeEndTime so a still-running screen-on span is closed at the same
                // point as the fragment. The screen-on timer itself is not paused here.
                fragment.screenOnDuration = chargeFragmentTimerScreenOn.getCumulativeTime(fragment.relativeEndTime);
                // A copy is stored because fragment and the screen-on timer are reset by the next
                // startTiming.
                ChargeFragment c = new ChargeFragment(fragment);
                mChargeFragment.add(c);
                myLogSpecific("ChargeFragmentTimer stopTiming relativeEndTime:" + fragment.relativeEndTime + " |duration:" + fragment.duration + " |endPowerLevel:" + fragment.endPowerLevel + " |screenOnDuration:" + fragment.screenOnDuration);
                return true;
            }
        }

        /**
         * Builds a snapshot ending now and leaves the open fragment and its screen-on timer
         * running. Returns null when no fragment is open.
         */
        private ChargeFragment getCacheChargeFragment() {
            synchronized (lock) {
                if (isTiming) {
                    ChargeFragment fragmentNew = new ChargeFragment();
                    fragmentNew.relativeBeginTime = fragment.relativeBeginTime;
                    fragmentNew.relativeEndTime = getCurrentPoint();
                    fragmentNew.duration = fragmentNew.relativeEndTime - fragmentNew.relativeBeginTime;
                    fragmentNew.realBeginTime = fragment.realBeginTime;
                    fragmentNew.beginPowerLevel = fragment.beginPowerLevel;
                    fragmentNew.endPowerLevel = mPowerLevel;
                    fragmentNew.plugType = fragment.plugType;
                    fragmentNew.firstFullTimeToRelativeBeginTime = fragment.firstFullTimeToRelativeBeginTime;
                    fragmentNew.screenOnDuration = chargeFragmentTimerScreenOn.getCumulativeTime(fragmentNew.relativeEndTime);
                    myLogSpecific("ChargeFragmentTimer getCacheChargeFragment relativeBeginTime:" + fragmentNew.relativeBeginTime + " |relativeEndTime:" + fragmentNew.relativeEndTime + " |duration:" + fragmentNew.duration + " |realBeginTime:" + fragmentNew.realBeginTime + " |beginPowerLevel:" + fragmentNew.beginPowerLevel + " |endPowerLevel:" + fragmentNew.endPowerLevel + " |plugType:" + fragmentNew.plugType + " |firstFullTimeToRelativeBeginTime:" + fragmentNew.firstFullTimeToRelativeBeginTime + " |screenOnDuration:" + fragmentNew.screenOnDuration);
                    return fragmentNew;
                } else {
                    myLogSpecific("ChargeFragmentTimer getCacheChargeFragment not Timing , return null");
                    return null;
                }
            }
        }
    }
}
