/*
 * Builds statsd configuration pieces by appending atom matchers, predicates and count or
 * summed-duration metrics to a StatsdConfig.Builder that the caller supplies. Each add method
 * covers one atom: it turns logged field values into start and stop matchers, wraps them in a
 * simple predicate that is true between them, and attaches metrics on thirty-minute buckets that
 * sum the predicate's true time or count matching reports. With conditionFlag true the metrics are
 * gated on the shared unplugged predicate from addPlugOutCondition. The two radio-power methods
 * reference that predicate in both branches, so that method must also run on the same builder.
 * Each method uses its own fixed id range.
 */
package com.ralneza.PowerMonitor.statsd;

import android.util.Log;

import com.android.internal.os.StatsdConfigProto;
import com.ralneza.Utils.PwlConst;

/**
 * Has no instance state. Every method is static and changes only the builder passed in, so one
 * builder gathers the elements of every call in call order. Elements refer to each other only by
 * numeric id. A config is complete only when every id that a metric or combination names was also
 * added by some call on the same builder.
 */
public class PMConfig {

    /**
     * Log tag for the debug line that most add methods write on entry when PwlConst.DEBUG.DBG is
     * set. It has no effect on the config that is built.
     */
    private static final String TAG = "PMConfig";

    // Predicate built by addPlugOutCondition, used as condition by the other configs
    private static final long PLUG_OUT_CONDITION = 100007L;

    /**
     * One bucket size shared by every count and duration metric built here, so changing it resizes
     * all of them at once. With thirty-minute buckets a duration metric reports at most thirty
     * minutes of true time per bucket for one predicate. A period that crosses a bucket boundary
     * is split between the two buckets: 10 minutes before the boundary and 6 after are reported as
     * 10 and 6.
     */
    public static final StatsdConfigProto.TimeUnit mTimeUnit = StatsdConfigProto.TimeUnit.THIRTY_MINUTES;

    /**
     * Adds three matchers on the plugged-state atom and three predicates, the last of which is
     * PLUG_OUT_CONDITION. No metric is added here. The other methods only name that id, so any
     * config that asks for gated metrics or uses a radio-power method needs this call on the same
     * builder. A second call on one builder appends all six elements again under the same ids.
     */
    public static void addPlugOutCondition(StatsdConfigProto.StatsdConfig.Builder config) {
        /* Atom 32: plugged state changed, field 1 holds the plug type.
         * The condition holds from an unplug until AC or USB is plugged in again.
         */
        if (PwlConst.DEBUG.DBG) Log.d(TAG, "addPlugOutCondition");
        final int ATOM_PLUGGED_STATE_CHANGED = 32;
        // Matcher and predicate ids for this method run from 100002 to 100007, with
        // PLUG_OUT_CONDITION taking 100007. No other method in the class uses a value in this
        // range, so nothing collides when every method writes into one config.
        final int PLUG_IN_USB_MATCHER = 100002;
        final int PLUG_IN_AC_MATCHER = 100003;
        final int PLUG_OUT_MATCHER = 100004;
        final int PLUG_OUT_UNTIL_USB = 100005;
        final int PLUG_OUT_UNTIL_AC = 100006;

        // Every matcher in this method compares field 1 of the same atom and differs only in the
        // value it requires. A single report therefore matches at most one of the three matchers.
        final int BATTERY_PLUGGED_STATE_POWER_PLUGGED_POS = 1;// POSITION=1
        // Matches only reports whose field 1 equals 2. Its sole use is as the stop of the
        // until-USB predicate, so a USB report ends that half of the AND and leaves the AC half
        // untouched.
        StatsdConfigProto.AtomMatcher powerplugInAtomMatcherUSB =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(PLUG_IN_USB_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_PLUGGED_STATE_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(BATTERY_PLUGGED_STATE_POWER_PLUGGED_POS)
                                                        .setEqInt(2) // 2 = USB
                                        )
                        ).build();

        // Stop event for the until-AC predicate. A report with value 1 ends only this half of the
        // combination. The until-USB half stays as it was, but the AND still goes false because
        // one half is false.
        StatsdConfigProto.AtomMatcher powerplugInAtomMatcherAC =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(PLUG_IN_AC_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_PLUGGED_STATE_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(BATTERY_PLUGGED_STATE_POWER_PLUGGED_POS)
                                                        .setEqInt(1) // 1 = AC
                                        )
                        ).build();

        // Shared start of both simple predicates, so one unplug report turns both halves true at
        // once. If it started only one half, the AND below could not become true after an unplug.
        StatsdConfigProto.AtomMatcher powerplugOutAtomMatcher =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(PLUG_OUT_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_PLUGGED_STATE_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(BATTERY_PLUGGED_STATE_POWER_PLUGGED_POS)
                                                        .setEqInt(0) // 0 = unplugged
                                        )
                        ).build();

        // True from an unplug report until a USB report. With count nesting off, a second unplug
        // report while already true changes nothing, and one USB report is enough to end the
        // period however many unplug reports came before it.
        StatsdConfigProto.SimplePredicate plugOutUntilUsbSimplePredicate =
                StatsdConfigProto.SimplePredicate.newBuilder()
                        .setStart(PLUG_OUT_MATCHER)
                        .setStop(PLUG_IN_USB_MATCHER)
                        .setCountNesting(false)
                        .build();

        // Wraps the simple predicate under its own id because the combination below refers to
        // children only by id, not by object.
        StatsdConfigProto.Predicate plugOutUntilUsbPredicate = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(plugOutUntilUsbSimplePredicate)
                .setId(PLUG_OUT_UNTIL_USB)
                .build();

        // Same shape as the USB predicate but stopped by the AC matcher. A USB report leaves this
        // predicate true and only ends its sibling.
        StatsdConfigProto.SimplePredicate plugOutUntilAcSimplePredicate =
                StatsdConfigProto.SimplePredicate.newBuilder()
                        .setStart(PLUG_OUT_MATCHER)
                        .setStop(PLUG_IN_AC_MATCHER)
                        .setCountNesting(false)
                        .build();
        // Registered under PLUG_OUT_UNTIL_AC so that the AND combination can name it. Both this
        // predicate and its USB sibling must also be added to the config, because the combination
        // only carries their ids.
        StatsdConfigProto.Predicate plugOutUntilAcPredicate = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(plugOutUntilAcSimplePredicate)
                .setId(PLUG_OUT_UNTIL_AC)
                .build();
        // The combined condition holds only while both halves are true. Trace: unplug (0) starts
        // both, so the AND is true. A USB report (2) stops the USB half, so the AND is false. A
        // later unplug restarts the USB half; the AC half never stopped, so the AND is true again.
        // A report whose field holds a value other than 0, 1 or 2 matches none of the matchers, so
        // the condition keeps its earlier value.
        StatsdConfigProto.Predicate.Combination powerplugOutCombinedPredicate =
                StatsdConfigProto.Predicate.Combination.newBuilder()
                        .setOperation(StatsdConfigProto.LogicalOperation.AND)
                        .addPredicate(PLUG_OUT_UNTIL_USB)
                        .addPredicate(PLUG_OUT_UNTIL_AC)
                        .build();

        // Published under the class-level PLUG_OUT_CONDITION id. Every gated metric in this class
        // uses that id as its condition, and so do the on-and-unplugged combinations of both
        // radio-power methods.
        final StatsdConfigProto.Predicate plugOutCondition = StatsdConfigProto.Predicate.newBuilder()
                .setCombination(powerplugOutCombinedPredicate)
                .setId(PLUG_OUT_CONDITION)
                .build();

        // Appends all six elements. The two simple predicates must be added as well as the
        // combination, because the combination holds only their ids. The three matchers must be
        // present because the simple predicates name them as start and stop.
        config.addAtomMatcher(powerplugInAtomMatcherUSB)
                .addAtomMatcher(powerplugInAtomMatcherAC)
                .addAtomMatcher(powerplugOutAtomMatcher)
                .addPredicate(plugOutUntilUsbPredicate)
                .addPredicate(plugOutUntilAcPredicate)
                .addPredicate(plugOutCondition);
    }

    /**
     * Adds a per-bucket count of every BLE scan state report and a per-bucket sum of the time
     * scanning is on. conditionFlag only chooses between the ungated metrics and copies restricted
     * to the unplugged condition; the matchers and the predicate are added the same way in both
     * cases. When it is true, addPlugOutCondition must have been applied to the same builder so
     * that PLUG_OUT_CONDITION exists.
     */
    public static void addBleScanConfig(StatsdConfigProto.StatsdConfig.Builder config, boolean conditionFlag) {
        /* Atom 2: BLE scan state changed, field 2 holds the state
         */

        if (PwlConst.DEBUG.DBG) Log.d(TAG, "addBleScanConfig");
        final int ATOM_BLE_SCAN_STATE_CHANGED = 2;
        // This method's ids run from 100041 to 100046. The count and duration metrics keep one id
        // whether gated or not, because only one metric of each pair is ever added to the config.
        final int BLE_SCAN_MATCHER = 100041;
        final int BLE_SCAN_START_MATCHER = 100042;
        final int BLE_SCAN_STOP_MATCHER = 100043;
        final int BLE_SCAN_STATUS_CONDITION = 100044;
        final int BLE_SCAN_COUNT_METRIC = 100045;
        final int BLE_SCAN_DURATION_METRIC = 100046;

        // Field 2 is compared to 1 for start and 0 for stop. Any other value of that field matches
        // neither matcher and leaves the scan predicate unchanged, although the unfiltered matcher
        // still counts it.
        final int BLE_SCAN_STATE_CHANGED_STATE_POS = 2;// POSITION=2
        // Has no field filter, so it matches every report of the atom whatever its state. The
        // count metric uses it, which means starts, stops and any other state values all add to
        // the count.
        StatsdConfigProto.AtomMatcher bleScanAtomMatcher =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(BLE_SCAN_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_BLE_SCAN_STATE_CHANGED)
                        ).build();

        StatsdConfigProto.AtomMatcher bleScanMatcherStart =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(BLE_SCAN_START_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_BLE_SCAN_STATE_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(BLE_SCAN_STATE_CHANGED_STATE_POS)
                                                        .setEqInt(1) // scan started
                                        )
                        ).build();

        StatsdConfigProto.AtomMatcher bleScanMatcherStop =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(BLE_SCAN_STOP_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_BLE_SCAN_STATE_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(BLE_SCAN_STATE_CHANGED_STATE_POS)
                                                        .setEqInt(0) // scan stopped
                                        )
                        ).build();

        // True from a state-1 report to a state-0 report. With count nesting off, two starts
        // followed by one stop end the period at that stop instead of waiting for a second stop.
        StatsdConfigProto.SimplePredicate bleScanSimplePredicate =
                StatsdConfigProto.SimplePredicate.newBuilder()
                        .setStart(BLE_SCAN_START_MATCHER)
                        .setStop(BLE_SCAN_STOP_MATCHER)
                        .setCountNesting(false)
                        .build();

        // The duration metrics below name this id as their what, so this predicate's true time is
        // what gets summed.
        StatsdConfigProto.Predicate blePredicate = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(bleScanSimplePredicate)
                .setId(BLE_SCAN_STATUS_CONDITION)
                .build();

        // Ungated count: every scan state report adds one to its bucket. Example: start, stop and
        // start again within one bucket give 3.
        final StatsdConfigProto.CountMetric pwlBleScanCountMetric =
                StatsdConfigProto.CountMetric.newBuilder()
                        .setId(BLE_SCAN_COUNT_METRIC)
                        .setWhat(BLE_SCAN_MATCHER)
                        .setBucket(mTimeUnit)
                        .build();

        // Sums the time BLE_SCAN_STATUS_CONDITION is true in each bucket. Example: a scan on from
        // minute 5 to minute 20 of a bucket adds 15 minutes to that bucket.
        final StatsdConfigProto.DurationMetric pwlBleScanDurationMetric =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(BLE_SCAN_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(BLE_SCAN_STATUS_CONDITION)
                        .build();


        // Gated copy with the same id: scan time counts only while PLUG_OUT_CONDITION also holds.
        // Example: a 20-minute scan whose last 5 minutes overlap a USB plug-in contributes 15
        // minutes.
        final StatsdConfigProto.DurationMetric pwlBleScanDurationMetric_withCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(BLE_SCAN_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(BLE_SCAN_STATUS_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        // Gated count: reports are counted only while the unplugged condition holds, so starting
        // and stopping a scan while charging adds nothing to any bucket.
        final StatsdConfigProto.CountMetric pwlBleScanCountMetric_withCondition =
                StatsdConfigProto.CountMetric.newBuilder()
                        .setId(BLE_SCAN_COUNT_METRIC)
                        .setBucket(mTimeUnit)
                        .setWhat(BLE_SCAN_MATCHER)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();



        // Each branch adds one metric of each pair, which keeps each metric id single in the
        // config. The three matchers and the predicate are added in both branches because the
        // metrics name them by id.
        if(conditionFlag == true){
            config.addDurationMetric(pwlBleScanDurationMetric_withCondition)
                    .addCountMetric(pwlBleScanCountMetric_withCondition)
                    .addAtomMatcher(bleScanMatcherStart)
                    .addAtomMatcher(bleScanMatcherStop)
                    .addAtomMatcher(bleScanAtomMatcher)
                    .addPredicate(blePredicate);
        }else{
            config.addDurationMetric(pwlBleScanDurationMetric)
                    .addCountMetric(pwlBleScanCountMetric)
                    .addAtomMatcher(bleScanMatcherStart)
                    .addAtomMatcher(bleScanMatcherStop)
                    .addAtomMatcher(bleScanAtomMatcher)
                    .addPredicate(blePredicate);
        }

    }


    /**
     * Follows the BLE scan method on the wifi scan atom with ids from 100021 to 100027. It adds a
     * count of every scan state report and the summed scan-on time, and both can be gated on the
     * unplugged condition. Gating needs addPlugOutCondition on the same builder.
     */
    public static void addWifiScanConfig(StatsdConfigProto.StatsdConfig.Builder config, boolean conditionFlag) {
        /* Atom 39: wifi scan state changed, field 2 holds the state
         */
        if (PwlConst.DEBUG.DBG) Log.d(TAG, "addWifiScanConfig");
        final int ATOM_WIFI_SCAN_STATE_CHANGED = 39;
        final int WIFISCAN_MATCHER = 100021;
        final int WIFISCAN_START_MATCHER = 100022;
        final int WIFISCAN_STOP_MATCHER = 100023;
        final int WIFISCAN_STATUS_CONDITION = 100024;
        final int WIFISCAN_COUNT_METRIC = 100026;
        final int WIFISCAN_DURATION_METRIC = 100027;

        // Field 2 is compared to 1 for start and 0 for stop. Any other value matches neither, so
        // it leaves the scan predicate as it was, while the unfiltered matcher still counts that
        // report.
        final int WIFISCAN_STATE_CHANGED_STATE_POS = 2;// POSITION=2
        // Unfiltered matcher for the count metric: each report of the atom counts once, whatever
        // its state value.
        StatsdConfigProto.AtomMatcher wifiscanAtomMatcher =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFISCAN_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_WIFI_SCAN_STATE_CHANGED)
                        ).build();

        StatsdConfigProto.AtomMatcher wifiscanMatcherStart =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFISCAN_START_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_WIFI_SCAN_STATE_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(WIFISCAN_STATE_CHANGED_STATE_POS)
                                                        .setEqInt(1) // scan started
                                        )
                        ).build();

        StatsdConfigProto.AtomMatcher wifiscanMatcherStop =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFISCAN_STOP_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_WIFI_SCAN_STATE_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(WIFISCAN_STATE_CHANGED_STATE_POS)
                                                        .setEqInt(0) // scan stopped
                                        )
                        ).build();

        // True from a start report to a stop report. With count nesting off, repeated start
        // reports do not need a matching number of stops; the first stop ends the period.
        StatsdConfigProto.SimplePredicate wifiscanSimplePredicate =
                StatsdConfigProto.SimplePredicate.newBuilder()
                        .setStart(WIFISCAN_START_MATCHER)
                        .setStop(WIFISCAN_STOP_MATCHER)
                        .setCountNesting(false)
                        .build();

        StatsdConfigProto.Predicate wifiscanPredicate = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(wifiscanSimplePredicate)
                .setId(WIFISCAN_STATUS_CONDITION)
                .build();

        // Per-bucket count of all scan state reports. A scan that starts and stops inside one
        // bucket adds 2.
        final StatsdConfigProto.CountMetric pwlWifiScanCountMetric =
                StatsdConfigProto.CountMetric.newBuilder()
                        .setId(WIFISCAN_COUNT_METRIC)
                        .setWhat(WIFISCAN_MATCHER)
                        .setBucket(mTimeUnit)
                        .build();

        // Sums scan-on time per bucket. A scan that runs across a bucket boundary is split, for
        // example 10 minutes before it and 6 after give 10 and 6.
        final StatsdConfigProto.DurationMetric pwlWifiScanDurationMetric =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(WIFISCAN_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(WIFISCAN_STATUS_CONDITION)
                        .build();

        // Same id as the ungated duration, but scan time counts only while the unplugged condition
        // also holds. If the device is plugged in partway through a scan, the rest of that scan
        // adds nothing.
        final StatsdConfigProto.DurationMetric pwlWifiScanDurationMetric_withCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(WIFISCAN_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(WIFISCAN_STATUS_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        // Gated count with the same id as the ungated one: scan state reports arriving while the
        // device is plugged in are not counted.
        final StatsdConfigProto.CountMetric pwlWifiScanCountMetric_withCondition =
                StatsdConfigProto.CountMetric.newBuilder()
                        .setId(WIFISCAN_COUNT_METRIC)
                        .setBucket(mTimeUnit)
                        .setWhat(WIFISCAN_MATCHER)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        // Only the two metrics differ between the branches; the three matchers and the predicate
        // are the same objects in both.
        if(conditionFlag == true){
            config.addDurationMetric(pwlWifiScanDurationMetric_withCondition)
                    .addCountMetric(pwlWifiScanCountMetric_withCondition)
                    .addAtomMatcher(wifiscanMatcherStart)
                    .addAtomMatcher(wifiscanMatcherStop)
                    .addAtomMatcher(wifiscanAtomMatcher)
                    .addPredicate(wifiscanPredicate);
        }else{
            config.addDurationMetric(pwlWifiScanDurationMetric)
                    .addCountMetric(pwlWifiScanCountMetric)
                    .addAtomMatcher(wifiscanMatcherStart)
                    .addAtomMatcher(wifiscanMatcherStop)
                    .addAtomMatcher(wifiscanAtomMatcher)
                    .addPredicate(wifiscanPredicate);
        }
    }

    /**
     * Adds one summed-duration metric for the time audio is on, with no count metric.
     * conditionFlag gates it on the unplugged condition as in the other methods, which needs
     * addPlugOutCondition on the same builder when true.
     */
    public static void addAudioStateConfig(StatsdConfigProto.StatsdConfig.Builder config, boolean conditionFlag) {
        /* Atom 23: audio state changed, field 2 holds the state
         */
        final int ATOM_AUDIO_STATE_CHANGED = 23;
        // Ids for this method run from 100202 to 100205 and overlap no other method's range.
        final int AUDIO_START_MATCHER = 100202;
        final int AUDIO_STOP_MATCHER = 100203;
        final int AUDIO_STATUS_CONDITION = 100204;
        final int AUDIO_DURATION_METRIC = 100205;

        if (PwlConst.DEBUG.DBG) Log.d(TAG, "addAudioStateConfig");
        // Field 2 is compared to 1 and to 0. A report with any other value in it matches neither,
        // so the audio predicate keeps its state.
        final int AUDIO_STATE_POS = 2;// POSITION=2
        StatsdConfigProto.AtomMatcher audioOnAtomMatcher =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(AUDIO_START_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_AUDIO_STATE_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(AUDIO_STATE_POS)
                                                        .setEqInt(1) // 1 = ON
                                        )
                        ).build();

        StatsdConfigProto.AtomMatcher audioOffAtomMatcher =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(AUDIO_STOP_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_AUDIO_STATE_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(AUDIO_STATE_POS)
                                                        .setEqInt(0) // 0 = OFF
                                        )
                        ).build();

        // True from an on report until an off report. With count nesting off, two on reports in a
        // row are closed by a single off report.
        final StatsdConfigProto.SimplePredicate audioSimplePredicate =
                StatsdConfigProto.SimplePredicate.newBuilder()
                        .setStart(AUDIO_START_MATCHER)
                        .setStop(AUDIO_STOP_MATCHER)
                        .setCountNesting(false)
                        .build();

        StatsdConfigProto.Predicate audioPredicate = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(audioSimplePredicate)
                .setId(AUDIO_STATUS_CONDITION)
                .build();

        // Sums audio-on time per bucket. Example: audio on from minute 10 to minute 25 of a bucket
        // adds 15 minutes.
        final StatsdConfigProto.DurationMetric pwlAudioDurationMetric =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(AUDIO_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(AUDIO_STATUS_CONDITION)
                        .build();

        // Same id as the ungated metric. Only audio time that overlaps the unplugged condition is
        // summed, so audio played while charging is left out.
        final StatsdConfigProto.DurationMetric pwlAudioDurationMetric_withCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(AUDIO_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(AUDIO_STATUS_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        // Only the duration metric differs between branches. The matchers and the predicate are
        // added in both because the metric names the predicate by id and the predicate names both
        // matchers.
        if(conditionFlag == true){
            config.addDurationMetric(pwlAudioDurationMetric_withCondition)
                    .addAtomMatcher(audioOnAtomMatcher)
                    .addAtomMatcher(audioOffAtomMatcher)
                    .addPredicate(audioPredicate);
        }else{
            config.addDurationMetric(pwlAudioDurationMetric)
                    .addAtomMatcher(audioOnAtomMatcher)
                    .addAtomMatcher(audioOffAtomMatcher)
                    .addPredicate(audioPredicate);
        }
    }

    /**
     * Times how long field 1 of the mobile connection atom stays at 3 and counts how many reports
     * of 3 arrive, in thirty-minute buckets. Unlike the scan methods there is no explicit stop
     * value; the stop matcher is the negation of the start matcher. conditionFlag gates both
     * metrics on the unplugged condition.
     */
    public static void addMobileConnectionStateConfig(StatsdConfigProto.StatsdConfig.Builder config, boolean conditionFlag) {
        /* Atom 75: mobile connection state changed, field 1 holds the state
         */
        if (PwlConst.DEBUG.DBG) Log.d(TAG, "addMobileConnectionStateConfig");
        final int ATOM_MOBILE_CONNECTION_STATE_CHANGED = 75;
        // Ids run from 100241 to 100245. The duration metric takes 100244 and the count metric
        // 100245, and both keep those ids across the two branches.
        final int MOBILE_CONNECTION_START_MATCHER = 100241;
        final int MOBILE_CONNECTION_STOP_MATCHER = 100242;
        final int MOBILE_CONNECTION_STATUS_CONDITION = 100243;
        final int MOBILE_CONNECTION_COUNT_METRIC = 100245;
        final int MOBILE_CONNECTION_DURATION_METRIC = 100244;

        // Only field 1 is compared, and only against the value 3. Every other value is caught by
        // the negated matcher below.
        final int MOBILE_CONNECTION_STATUS_POS = 1;// POSITION=1
        // Matches a report whose field 1 equals 3. It is both the start of the connection
        // predicate and what the count metric counts.
        StatsdConfigProto.AtomMatcher mobileConnectionMatcherConnected =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(MOBILE_CONNECTION_START_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_MOBILE_CONNECTION_STATE_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(MOBILE_CONNECTION_STATUS_POS)
                                                        .setEqInt(3)
                                        )
                        ).build();

        // any other logged state ends the connected period
        StatsdConfigProto.AtomMatcher.Combination noMobileConnected = StatsdConfigProto.AtomMatcher.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.NOT)
                .addMatcher(MOBILE_CONNECTION_START_MATCHER)
                .build();

        // Takes its match from the NOT combination, which names the start matcher only by id, so
        // the start matcher must be in the config as well.
        StatsdConfigProto.AtomMatcher phoneAtomMatcherUnavailable = StatsdConfigProto.AtomMatcher.newBuilder()
                .setId(MOBILE_CONNECTION_STOP_MATCHER)
                .setCombination(noMobileConnected)
                .build();

        // Example: reports 3, 3, 1 keep the predicate true from the first 3 until the 1. The
        // second 3 changes nothing because count nesting is off.
        StatsdConfigProto.SimplePredicate pInNetworkSimplePredicate = StatsdConfigProto.SimplePredicate.newBuilder()
                .setStart(MOBILE_CONNECTION_START_MATCHER)
                .setStop(MOBILE_CONNECTION_STOP_MATCHER)
                .setCountNesting(false)
                .build();

        StatsdConfigProto.Predicate networkSimplePredicate = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(pInNetworkSimplePredicate)
                .setId(MOBILE_CONNECTION_STATUS_CONDITION)
                .build();


        // Sums per bucket the time the predicate is true, that is, the time between a report of 3
        // and the next report of another value.
        final StatsdConfigProto.DurationMetric pmobileConnectionDurationMetric =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(MOBILE_CONNECTION_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(MOBILE_CONNECTION_STATUS_CONDITION)
                        .build();

        // Gated duration with the same id: time at value 3 counts only while the unplugged
        // condition also holds.
        final StatsdConfigProto.DurationMetric pmobileConnectionDurationMetric_withCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(MOBILE_CONNECTION_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(MOBILE_CONNECTION_STATUS_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        // Counts reports of 3 that arrive while unplugged. A repeated 3 while the predicate is
        // already true is counted again, because the count metric follows the matcher and not the
        // predicate.
        final StatsdConfigProto.CountMetric pmobileConnectionCountMetric_withCondition =
                StatsdConfigProto.CountMetric.newBuilder()
                        .setId(MOBILE_CONNECTION_COUNT_METRIC)
                        .setBucket(mTimeUnit)
                        .setWhat(MOBILE_CONNECTION_START_MATCHER)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        // Ungated count of reports of 3 with no condition. Example: 3, 1, 3 within one bucket
        // gives 2.
        final StatsdConfigProto.CountMetric pmobileConnectionCountMetric =
                StatsdConfigProto.CountMetric.newBuilder()
                        .setId(MOBILE_CONNECTION_COUNT_METRIC)
                        .setBucket(mTimeUnit)
                        .setWhat(MOBILE_CONNECTION_START_MATCHER)
                        .build();

        // Both branches add the same two matchers and one predicate. Only the duration and count
        // metrics switch, so each metric id appears once.
        if(conditionFlag == true){
            config.addDurationMetric(pmobileConnectionDurationMetric_withCondition)
                    .addCountMetric(pmobileConnectionCountMetric_withCondition)
                    .addAtomMatcher(mobileConnectionMatcherConnected)
                    .addAtomMatcher(phoneAtomMatcherUnavailable)
                    .addPredicate(networkSimplePredicate);
        }else{
            config.addDurationMetric(pmobileConnectionDurationMetric)
                    .addCountMetric(pmobileConnectionCountMetric)
                    .addAtomMatcher(mobileConnectionMatcherConnected)
                    .addAtomMatcher(phoneAtomMatcherUnavailable)
                    .addPredicate(networkSimplePredicate);
        }
    }

    /**
     * Builds five level predicates for the phone signal atom, one per level from 0 to 4, each with
     * its own summed-duration metric on thirty-minute buckets. Every level gets the same three
     * elements: an equality matcher, a NOT matcher on it, and a predicate running from the first
     * to the second. No count metric is added, and conditionFlag gates all five durations
     * together.
     */
    public static void addPhoneSignalStrengthConfig(StatsdConfigProto.StatsdConfig.Builder config, boolean conditionFlag){
        /* Atom 40: phone signal strength changed, field 1 holds the level (0..4).
         * Each level is tracked from its value until any other value is logged.
         */
        if (PwlConst.DEBUG.DBG) Log.d(TAG, "addPhoneSignalStrengthConfig");
        final int ATOM_PHONE_SIGNAL_STRENGTH_CHANGED = 40;
        // Ids run from 100122 to 100141: matchers 100122 to 100131 in level/not-level pairs,
        // conditions 100132 to 100136 and metrics 100137 to 100141, each group ordered from level
        // 0 to level 4.
        final int PHONE_SIGNAL_NONE_MATCHER = 100122;
        final int PHONE_SIGNAL_NOT_NONE_MATCHER = 100123;
        final int PHONE_SIGNAL_POOR_MATCHER = 100124;
        final int PHONE_SIGNAL_NOT_POOR_MATCHER = 100125;
        final int PHONE_SIGNAL_MODERATE_MATCHER = 100126;
        final int PHONE_SIGNAL_NOT_MODERATE_MATCHER = 100127;
        final int PHONE_SIGNAL_GOOD_MATCHER = 100128;
        final int PHONE_SIGNAL_NOT_GOOD_MATCHER = 100129;
        final int PHONE_SIGNAL_GREAT_MATCHER = 100130;
        final int PHONE_SIGNAL_NOT_GREAT_MATCHER = 100131;
        final int PHONE_SIGNAL_NONE_CONDITION = 100132;
        final int PHONE_SIGNAL_POOR_CONDITION = 100133;
        final int PHONE_SIGNAL_MODERATE_CONDITION = 100134;
        final int PHONE_SIGNAL_GOOD_CONDITION = 100135;
        final int PHONE_SIGNAL_GREAT_CONDITION = 100136;
        final int PHONE_SIGNAL_NONE_DURATION_METRIC = 100137;
        final int PHONE_SIGNAL_POOR_DURATION_METRIC = 100138;
        final int PHONE_SIGNAL_MODERATE_DURATION_METRIC = 100139;
        final int PHONE_SIGNAL_GOOD_DURATION_METRIC = 100140;
        final int PHONE_SIGNAL_GREAT_DURATION_METRIC = 100141;

        // All five level matchers compare field 1. Since a report carries one value, at most one
        // level matcher fires per report, and that report also fires the NOT matchers of the other
        // four levels. At most one level predicate is therefore true at a time.
        final int PHONE_SIGNAL_LEVEL_POS = 1;
        // Matches level 0 and is the start of PHONE_SIGNAL_NONE_CONDITION.
        StatsdConfigProto.AtomMatcher phoneInServiceAtomMatcher =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(PHONE_SIGNAL_NONE_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_PHONE_SIGNAL_STRENGTH_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(PHONE_SIGNAL_LEVEL_POS)
                                                        .setEqInt(0)
                                        )
                        ).build();

        // Negates the level-0 matcher, so a report of level 1 to 4 ends the level-0 period.
        StatsdConfigProto.AtomMatcher.Combination noPhoneService = StatsdConfigProto.AtomMatcher.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.NOT)
                .addMatcher(PHONE_SIGNAL_NONE_MATCHER)
                .build();

        StatsdConfigProto.AtomMatcher phoneAtomMatcherPower =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(PHONE_SIGNAL_NOT_NONE_MATCHER)
                        .setCombination(noPhoneService)
                        .build();

        // Example: reports 0, 0, 2 keep this predicate true from the first 0 until the 2. With
        // count nesting off, the second 0 adds no extra level of nesting that a later stop would
        // have to undo.
        StatsdConfigProto.SimplePredicate phoneSimplePredicate = StatsdConfigProto.SimplePredicate.newBuilder()
                .setStart(PHONE_SIGNAL_NONE_MATCHER)
                .setStop(PHONE_SIGNAL_NOT_NONE_MATCHER)
                .setCountNesting(false)
                .build();

        StatsdConfigProto.Predicate initialPredicate = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(phoneSimplePredicate)
                .setId(PHONE_SIGNAL_NONE_CONDITION)
                .build();

        // Level 1 uses the same pattern: this matcher on value 1 starts
        // PHONE_SIGNAL_POOR_CONDITION, and its NOT matcher stops it on any other level.
        StatsdConfigProto.AtomMatcher phonePoorServiceAtomMatcher =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(PHONE_SIGNAL_POOR_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_PHONE_SIGNAL_STRENGTH_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(PHONE_SIGNAL_LEVEL_POS)
                                                        .setEqInt(1)
                                        )
                        ).build();

        // A report of level 0, 2, 3 or 4 matches this NOT and closes the level-1 period.
        StatsdConfigProto.AtomMatcher.Combination noPhonePoor = StatsdConfigProto.AtomMatcher.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.NOT)
                .addMatcher(PHONE_SIGNAL_POOR_MATCHER)
                .build();

        StatsdConfigProto.AtomMatcher phonePoorAtomMatcherPower =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(PHONE_SIGNAL_NOT_POOR_MATCHER)
                        .setCombination(noPhonePoor)
                        .build();

        // True from a level-1 report until a report of any other level.
        StatsdConfigProto.SimplePredicate poorPhoneSimplePredicate = StatsdConfigProto.SimplePredicate.newBuilder()
                .setStart(PHONE_SIGNAL_POOR_MATCHER)
                .setStop(PHONE_SIGNAL_NOT_POOR_MATCHER)
                .setCountNesting(false)
                .build();

        StatsdConfigProto.Predicate poorPhonePredicate = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(poorPhoneSimplePredicate)
                .setId(PHONE_SIGNAL_POOR_CONDITION)
                .build();

        // Level 2 matcher. It starts the moderate predicate and, through the NOT matchers of the
        // other levels, ends whichever of them was true.
        StatsdConfigProto.AtomMatcher phoneModerateServiceAtomMatcher =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(PHONE_SIGNAL_MODERATE_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_PHONE_SIGNAL_STRENGTH_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(PHONE_SIGNAL_LEVEL_POS)
                                                        .setEqInt(2)
                                        )
                        ).build();

        StatsdConfigProto.AtomMatcher.Combination noPhoneModerate = StatsdConfigProto.AtomMatcher.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.NOT)
                .addMatcher(PHONE_SIGNAL_MODERATE_MATCHER)
                .build();

        StatsdConfigProto.AtomMatcher phoneModerateAtomMatcherPower =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(PHONE_SIGNAL_NOT_MODERATE_MATCHER)
                        .setCombination(noPhoneModerate)
                        .build();

        // True from a level-2 report until a report of any other level. Repeated level-2 reports
        // change nothing.
        StatsdConfigProto.SimplePredicate moderatePhoneSimplePredicate = StatsdConfigProto.SimplePredicate.newBuilder()
                .setStart(PHONE_SIGNAL_MODERATE_MATCHER)
                .setStop(PHONE_SIGNAL_NOT_MODERATE_MATCHER)
                .setCountNesting(false)
                .build();

        StatsdConfigProto.Predicate moderatePhonePredicate = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(moderatePhoneSimplePredicate)
                .setId(PHONE_SIGNAL_MODERATE_CONDITION)
                .build();

        // Level 3 matcher, the start of PHONE_SIGNAL_GOOD_CONDITION. Its NOT below is that
        // predicate's stop.
        StatsdConfigProto.AtomMatcher phoneGoodServiceAtomMatcher =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(PHONE_SIGNAL_GOOD_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_PHONE_SIGNAL_STRENGTH_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(PHONE_SIGNAL_LEVEL_POS)
                                                        .setEqInt(3)
                                        )
                        ).build();

        StatsdConfigProto.AtomMatcher.Combination noPhoneGood = StatsdConfigProto.AtomMatcher.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.NOT)
                .addMatcher(PHONE_SIGNAL_GOOD_MATCHER)
                .build();

        StatsdConfigProto.AtomMatcher phoneGoodAtomMatcherPower =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(PHONE_SIGNAL_NOT_GOOD_MATCHER)
                        .setCombination(noPhoneGood)
                        .build();

        StatsdConfigProto.SimplePredicate goodPhoneSimplePredicate = StatsdConfigProto.SimplePredicate.newBuilder()
                .setStart(PHONE_SIGNAL_GOOD_MATCHER)
                .setStop(PHONE_SIGNAL_NOT_GOOD_MATCHER)
                .setCountNesting(false)
                .build();

        StatsdConfigProto.Predicate goodPhonePredicate = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(goodPhoneSimplePredicate)
                .setId(PHONE_SIGNAL_GOOD_CONDITION)
                .build();

        // Level 4 matcher, the last of the five. A value outside 0 to 4 would match none of the
        // level matchers but every NOT matcher, closing whichever level was open without starting
        // another.
        StatsdConfigProto.AtomMatcher phoneGreatServiceAtomMatcher =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(PHONE_SIGNAL_GREAT_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_PHONE_SIGNAL_STRENGTH_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(PHONE_SIGNAL_LEVEL_POS)
                                                        .setEqInt(4)
                                        )
                        ).build();

        StatsdConfigProto.AtomMatcher.Combination noPhoneGreat = StatsdConfigProto.AtomMatcher.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.NOT)
                .addMatcher(PHONE_SIGNAL_GREAT_MATCHER)
                .build();

        StatsdConfigProto.AtomMatcher phoneGreatAtomMatcherPower =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(PHONE_SIGNAL_NOT_GREAT_MATCHER)
                        .setCombination(noPhoneGreat)
                        .build();

        StatsdConfigProto.SimplePredicate greatPhoneSimplePredicate = StatsdConfigProto.SimplePredicate.newBuilder()
                .setStart(PHONE_SIGNAL_GREAT_MATCHER)
                .setStop(PHONE_SIGNAL_NOT_GREAT_MATCHER)
                .setCountNesting(false)
                .build();

        StatsdConfigProto.Predicate greatPhonePredicate = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(greatPhoneSimplePredicate)
                .setId(PHONE_SIGNAL_GREAT_CONDITION)
                .build();

        // The five ungated metrics differ only in id and in the predicate they time. Because at
        // most one level predicate is true at a time, their sums for one bucket never exceed the
        // bucket length.
        final StatsdConfigProto.DurationMetric pwPhoneErrorDurationMetric =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(PHONE_SIGNAL_NONE_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(PHONE_SIGNAL_NONE_CONDITION)
                        .build();

        // Gated variant for level 0. It keeps only level-0 time that overlaps the unplugged
        // condition.
        final StatsdConfigProto.DurationMetric pwPhoneErrorDurationMetric_withCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(PHONE_SIGNAL_NONE_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(PHONE_SIGNAL_NONE_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        final StatsdConfigProto.DurationMetric pwPhonePoorDurationMetric =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(PHONE_SIGNAL_POOR_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(PHONE_SIGNAL_POOR_CONDITION)
                        .build();

        final StatsdConfigProto.DurationMetric pwPhonePoorDurationMetric_withCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(PHONE_SIGNAL_POOR_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(PHONE_SIGNAL_POOR_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        // Example for one bucket: level 2 at minute 0, level 4 at minute 10, level 2 at minute 15
        // and no further reports. Moderate gets 25 minutes, great gets 5 and the other three get
        // 0.
        final StatsdConfigProto.DurationMetric pwPhoneModerateDurationMetric =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(PHONE_SIGNAL_MODERATE_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(PHONE_SIGNAL_MODERATE_CONDITION)
                        .build();

        // Same id as the ungated moderate metric. In the example above, a plug-in at minute 20
        // would cut moderate to 10 minutes, leaving great at 5.
        final StatsdConfigProto.DurationMetric pwPhoneModerateDurationMetric_withCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(PHONE_SIGNAL_MODERATE_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(PHONE_SIGNAL_MODERATE_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        final StatsdConfigProto.DurationMetric pwPhoneGoodDurationMetric =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(PHONE_SIGNAL_GOOD_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(PHONE_SIGNAL_GOOD_CONDITION)
                        .build();

        final StatsdConfigProto.DurationMetric pwPhoneGoodDurationMetric_withCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(PHONE_SIGNAL_GOOD_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(PHONE_SIGNAL_GOOD_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        final StatsdConfigProto.DurationMetric pwPhoneGreatDurationMetric =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(PHONE_SIGNAL_GREAT_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(PHONE_SIGNAL_GREAT_CONDITION)
                        .build();

        final StatsdConfigProto.DurationMetric pwPhoneGreatDurationMetric_withCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(PHONE_SIGNAL_GREAT_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(PHONE_SIGNAL_GREAT_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        // Both branches add all ten matchers and five predicates; only the five duration metrics
        // switch between ungated and gated. This keeps ids 100137 to 100141 single in the config.
        if(conditionFlag == true){
            config.addDurationMetric(pwPhoneErrorDurationMetric_withCondition)
                    .addDurationMetric(pwPhonePoorDurationMetric_withCondition)
                    .addDurationMetric(pwPhoneModerateDurationMetric_withCondition)
                    .addDurationMetric(pwPhoneGoodDurationMetric_withCondition)
                    .addDurationMetric(pwPhoneGreatDurationMetric_withCondition)
                    .addAtomMatcher(phoneInServiceAtomMatcher)
                    .addAtomMatcher(phoneAtomMatcherPower)
                    .addAtomMatcher(phonePoorServiceAtomMatcher)
                    .addAtomMatcher(phonePoorAtomMatcherPower)
                    .addAtomMatcher(phoneModerateServiceAtomMatcher)
                    .addAtomMatcher(phoneModerateAtomMatcherPower)
                    .addAtomMatcher(phoneGoodServiceAtomMatcher)
                    .addAtomMatcher(phoneGoodAtomMatcherPower)
                    .addAtomMatcher(phoneGreatServiceAtomMatcher)
                    .addAtomMatcher(phoneGreatAtomMatcherPower)
                    .addPredicate(initialPredicate)
                    .addPredicate(poorPhonePredicate)
                    .addPredicate(moderatePhonePredicate)
                    .addPredicate(goodPhonePredicate)
                    .addPredicate(greatPhonePredicate);
        }else{
            config.addDurationMetric(pwPhoneErrorDurationMetric)
                    .addDurationMetric(pwPhonePoorDurationMetric)
                    .addDurationMetric(pwPhoneModerateDurationMetric)
                    .addDurationMetric(pwPhoneGoodDurationMetric)
                    .addDurationMetric(pwPhoneGreatDurationMetric)
                    .addAtomMatcher(phoneInServiceAtomMatcher)
                    .addAtomMatcher(phoneAtomMatcherPower)
                    .addAtomMatcher(phonePoorServiceAtomMatcher)
                    .addAtomMatcher(phonePoorAtomMatcherPower)
                    .addAtomMatcher(phoneModerateServiceAtomMatcher)
                    .addAtomMatcher(phoneModerateAtomMatcherPower)
                    .addAtomMatcher(phoneGoodServiceAtomMatcher)
                    .addAtomMatcher(phoneGoodAtomMatcherPower)
                    .addAtomMatcher(phoneGreatServiceAtomMatcher)
                    .addAtomMatcher(phoneGreatAtomMatcherPower)
                    .addPredicate(initialPredicate)
                    .addPredicate(poorPhonePredicate)
                    .addPredicate(moderatePhonePredicate)
                    .addPredicate(goodPhonePredicate)
                    .addPredicate(greatPhonePredicate);
        }

    }

    /**
     * Tracks the time spent at each of values 1, 2 and 3 of field 2 of the mobile radio power
     * atom, and counts that atom's reports while an on condition holds. The on condition runs from
     * a state-1 report until a state-2 or state-3 report. A second combined predicate ANDs it with
     * PLUG_OUT_CONDITION and is added in both branches, so addPlugOutCondition must be on the
     * builder even when conditionFlag is false.
     */
    public static void addMobileRadioPowerConfig(StatsdConfigProto.StatsdConfig.Builder config, boolean conditionFlag){
        /* Atom 12: mobile radio power state changed, field 2 holds the state (1..3)
         */
        if (PwlConst.DEBUG.DBG) Log.d(TAG, "addMobileRadioPowerConfig");
        final int ATOM_MOBILE_RADIO_POWER_STATE_CHANGED = 12;
        // Ids run from 100061 to 100077. The OR matcher, the two on conditions and the count
        // metric take the last four values, after the per-state ids.
        final int MOBILE_RADIO_MATCHER = 100061;
        final int MOBILE_LOW_MATCHER = 100062;
        final int MOBILE_NOT_LOW_MATCHER = 100063;
        final int MOBILE_MID_MATCHER = 100064;
        final int MOBILE_NOT_MID_MATCHER = 100065;
        final int MOBILE_HIGH_MATCHER = 100066;
        final int MOBILE_NOT_HIGH_MATCHER = 100067;
        final int MOBILE_LOW_STATUS_CONDITION = 100068;
        final int MOBILE_MID_STATUS_CONDITION = 100069;
        final int MOBILE_HIGH_STATUS_CONDITION = 100070;
        final int MOBILE_LOW_DURATION_METRIC = 100071;
        final int MOBILE_MID_DURATION_METRIC = 100072;
        final int MOBILE_HIGH_DURATION_METRIC = 100073;
        final int MOBILE_MID_OR_HIGH_MATCHER = 100074;
        final int MOBILE_ON_STATUS_CONDITION = 100075;
        final int MOBILE_ON_PLUG_OUT_CONDITION = 100076;
        final int MOBILE_COUNT_METRIC = 100077;

        // Every state matcher compares field 2 against one of 1, 2 or 3.
        final int MOBILE_STATE_CHANGED_POS = 2;
        // Matches state 1. It starts both the state-1 predicate and the on predicate, so one
        // report opens two periods.
        StatsdConfigProto.AtomMatcher mobileAtomMatcherLow =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(MOBILE_LOW_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_MOBILE_RADIO_POWER_STATE_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(MOBILE_STATE_CHANGED_POS)
                                                        .setEqInt(1)
                                        )
                        ).build();

        // Any report with a state other than 1 matches this NOT and ends the state-1 period.
        StatsdConfigProto.AtomMatcher.Combination notLow = StatsdConfigProto.AtomMatcher.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.NOT)
                .addMatcher(MOBILE_LOW_MATCHER)
                .build();

        StatsdConfigProto.AtomMatcher mobileAtomMatcherNotLow =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(MOBILE_NOT_LOW_MATCHER)
                        .setCombination(notLow)
                        .build();

        // True from a state-1 report until a report of any other state. With count nesting off,
        // repeated state-1 reports change nothing.
        StatsdConfigProto.SimplePredicate lowSimplePredicate = StatsdConfigProto.SimplePredicate.newBuilder()
                .setStart(MOBILE_LOW_MATCHER)
                .setStop(MOBILE_NOT_LOW_MATCHER)
                .setCountNesting(false)
                .build();

        StatsdConfigProto.Predicate lowPredicate = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(lowSimplePredicate)
                .setId(MOBILE_LOW_STATUS_CONDITION)
                .build();

        // mid
        StatsdConfigProto.AtomMatcher mobileAtomMatcherMid =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(MOBILE_MID_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_MOBILE_RADIO_POWER_STATE_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(MOBILE_STATE_CHANGED_POS)
                                                        .setEqInt(2)
                                        )
                        ).build();

        // Negates the state-2 matcher so that a state-1 or state-3 report ends the state-2 period.
        StatsdConfigProto.AtomMatcher.Combination notMid = StatsdConfigProto.AtomMatcher.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.NOT)
                .addMatcher(MOBILE_MID_MATCHER)
                .build();

        StatsdConfigProto.AtomMatcher mobileAtomMatcherNotMid =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(MOBILE_NOT_MID_MATCHER)
                        .setCombination(notMid)
                        .build();

        // True from a state-2 report until a report of another state.
        StatsdConfigProto.SimplePredicate scanSimplePredicate_mid =
                StatsdConfigProto.SimplePredicate.newBuilder()
                        .setStart(MOBILE_MID_MATCHER)
                        .setStop(MOBILE_NOT_MID_MATCHER)
                        .setCountNesting(false)
                        .build();

        StatsdConfigProto.Predicate scanPredicate_mid = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(scanSimplePredicate_mid)
                .setId(MOBILE_MID_STATUS_CONDITION)
                .build();

        // high
        StatsdConfigProto.AtomMatcher mobileAtomMatcherHigh =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(MOBILE_HIGH_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_MOBILE_RADIO_POWER_STATE_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(MOBILE_STATE_CHANGED_POS)
                                                        .setEqInt(3)
                                        )
                        ).build();

        // Negates the state-3 matcher so that a report of state 1 or 2 ends the state-3 period.
        StatsdConfigProto.AtomMatcher.Combination notHigh = StatsdConfigProto.AtomMatcher.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.NOT)
                .addMatcher(MOBILE_HIGH_MATCHER)
                .build();

        StatsdConfigProto.AtomMatcher mobileAtomMatcherNotHigh =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(MOBILE_NOT_HIGH_MATCHER)
                        .setCombination(notHigh)
                        .build();

        // True from a state-3 report until a report of another state. At most one of the three
        // state predicates is true at a time.
        StatsdConfigProto.SimplePredicate scanSimplePredicate_high =
                StatsdConfigProto.SimplePredicate.newBuilder()
                        .setStart(MOBILE_HIGH_MATCHER)
                        .setStop(MOBILE_NOT_HIGH_MATCHER)
                        .setCountNesting(false)
                        .build();

        StatsdConfigProto.Predicate scanPredicate_high = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(scanSimplePredicate_high)
                .setId(MOBILE_HIGH_STATUS_CONDITION)
                .build();

        // on: from state 1 until state 2 or 3 is logged
        StatsdConfigProto.AtomMatcher.Combination midOrHigh = StatsdConfigProto.AtomMatcher.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.OR)
                .addMatcher(MOBILE_MID_MATCHER)
                .addMatcher(MOBILE_HIGH_MATCHER)
                .build();

        // Gives the OR combination its own id. A report matches it when field 2 is 2 or 3, which
        // makes it the stop of the on predicate.
        StatsdConfigProto.AtomMatcher mobileAtomMatcherMidOrHigh =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(MOBILE_MID_OR_HIGH_MATCHER)
                        .setCombination(midOrHigh)
                        .build();

        // Starts on the state-1 matcher and stops on the OR matcher. Example: states 1 then 3 keep
        // it true from the 1 until the 3. States 1 then 1 keep it true. A value outside 1 to 3
        // neither starts nor stops it.
        StatsdConfigProto.SimplePredicate scanSimplePredicate_on =
                StatsdConfigProto.SimplePredicate.newBuilder()
                        .setStart(MOBILE_LOW_MATCHER)
                        .setStop(MOBILE_MID_OR_HIGH_MATCHER)
                        .setCountNesting(false)
                        .build();

        // Registered under MOBILE_ON_STATUS_CONDITION. The ungated count metric uses it directly,
        // and the combination below uses it together with the plug-out predicate.
        StatsdConfigProto.Predicate scanPredicate_on = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(scanSimplePredicate_on)
                .setId(MOBILE_ON_STATUS_CONDITION)
                .build();

        // AND of the plugged-out predicate and the on predicate. PLUG_OUT_CONDITION is named by
        // id, so the predicate that addPlugOutCondition adds must be in the same config.
        StatsdConfigProto.Predicate.Combination onAndPlugOut = StatsdConfigProto.Predicate.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.AND)
                .addPredicate(PLUG_OUT_CONDITION)
                .addPredicate(MOBILE_ON_STATUS_CONDITION)
                .build();

        // Only the gated count metric uses this predicate, but both branches add it.
        StatsdConfigProto.Predicate scanPredicate_onPlugOut = StatsdConfigProto.Predicate.newBuilder()
                .setCombination(onAndPlugOut)
                .setId(MOBILE_ON_PLUG_OUT_CONDITION)
                .build();

        // Matches every report of the radio atom with no field filter. Both count metrics count
        // these reports, each under its own condition.
        StatsdConfigProto.AtomMatcher mobileAtomMatcher =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(MOBILE_RADIO_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_MOBILE_RADIO_POWER_STATE_CHANGED)
                                        .build()
                        ).build();

        // Sums per bucket the time the state-1 predicate is true.
        final StatsdConfigProto.DurationMetric pwlMobileDurationMetric =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(MOBILE_LOW_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(MOBILE_LOW_STATUS_CONDITION)
                        .build();

        // Gated copy with the same id: state-1 time counts only while the unplugged condition also
        // holds.
        final StatsdConfigProto.DurationMetric pwlMobileDurationMetric_withCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(MOBILE_LOW_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(MOBILE_LOW_STATUS_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        // Sums per bucket the time spent at state 2. Example: state 2 from minute 4 to minute 12
        // adds 8 minutes.
        final StatsdConfigProto.DurationMetric pwlMobileDurationMetric_mid =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(MOBILE_MID_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(MOBILE_MID_STATUS_CONDITION)
                        .build();

        // Gated state-2 duration. Time at state 2 while the device is plugged in is dropped.
        final StatsdConfigProto.DurationMetric pwlMobileDurationMetric_mid_withCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(MOBILE_MID_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(MOBILE_MID_STATUS_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        // Sums per bucket the time spent at state 3. Across the three state metrics, one bucket's
        // total never exceeds its length.
        final StatsdConfigProto.DurationMetric pwlMobileDurationMetric_high =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(MOBILE_HIGH_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(MOBILE_HIGH_STATUS_CONDITION)
                        .build();

        // Gated state-3 duration with the same id as the ungated one.
        final StatsdConfigProto.DurationMetric pwlMobileDurationMetric_high_withCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(MOBILE_HIGH_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(MOBILE_HIGH_STATUS_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        // Counts radio reports that arrive while both the on predicate and the unplugged predicate
        // hold. A report while charging is not counted even if the on predicate is true.
        final StatsdConfigProto.CountMetric pwlMobileCountMetric_withCondition =
                StatsdConfigProto.CountMetric.newBuilder()
                        .setId(MOBILE_COUNT_METRIC)
                        .setBucket(mTimeUnit)
                        .setWhat(MOBILE_RADIO_MATCHER)
                        .setCondition(MOBILE_ON_PLUG_OUT_CONDITION)
                        .build();

        // Unlike the ungated counts of the other methods, this one still carries a condition: the
        // on predicate alone. Reports outside an on period are not counted.
        final StatsdConfigProto.CountMetric pwlMobileCountMetric =
                StatsdConfigProto.CountMetric.newBuilder()
                        .setId(MOBILE_COUNT_METRIC)
                        .setBucket(mTimeUnit)
                        .setWhat(MOBILE_RADIO_MATCHER)
                        .setCondition(MOBILE_ON_STATUS_CONDITION)
                        .build();

        // Each branch adds three duration metrics and one count metric. The eight matchers and
        // five predicates, including the on-and-unplugged combination, are the same in both.
        if(conditionFlag == true){
            config.addDurationMetric(pwlMobileDurationMetric_withCondition)
                    .addDurationMetric(pwlMobileDurationMetric_mid_withCondition)
                    .addDurationMetric(pwlMobileDurationMetric_high_withCondition)
                    .addAtomMatcher(mobileAtomMatcherLow)
                    .addAtomMatcher(mobileAtomMatcherNotLow)
                    .addAtomMatcher(mobileAtomMatcherMid)
                    .addAtomMatcher(mobileAtomMatcherNotMid)
                    .addAtomMatcher(mobileAtomMatcherHigh)
                    .addAtomMatcher(mobileAtomMatcherNotHigh)
                    .addAtomMatcher(mobileAtomMatcher)
                    .addPredicate(lowPredicate)
                    .addPredicate(scanPredicate_mid)
                    .addPredicate(scanPredicate_high)
                    .addCountMetric(pwlMobileCountMetric_withCondition)
                    .addAtomMatcher(mobileAtomMatcherMidOrHigh)
                    .addPredicate(scanPredicate_on)
                    .addPredicate(scanPredicate_onPlugOut);
        }else{
            config.addDurationMetric(pwlMobileDurationMetric)
                    .addDurationMetric(pwlMobileDurationMetric_mid)
                    .addDurationMetric(pwlMobileDurationMetric_high)
                    .addAtomMatcher(mobileAtomMatcherLow)
                    .addAtomMatcher(mobileAtomMatcherNotLow)
                    .addAtomMatcher(mobileAtomMatcherMid)
                    .addAtomMatcher(mobileAtomMatcherNotMid)
                    .addAtomMatcher(mobileAtomMatcherHigh)
                    .addAtomMatcher(mobileAtomMatcherNotHigh)
                    .addAtomMatcher(mobileAtomMatcher)
                    .addPredicate(lowPredicate)
                    .addPredicate(scanPredicate_mid)
                    .addPredicate(scanPredicate_high)
                    .addCountMetric(pwlMobileCountMetric)
                    .addAtomMatcher(mobileAtomMatcherMidOrHigh)
                    .addPredicate(scanPredicate_on)
                    .addPredicate(scanPredicate_onPlugOut);
        }
    }

    /**
     * Mirrors the mobile radio power method on the wifi radio atom, with ids from 100091 to
     * 100107. It adds three per-state durations and a count of reports during the on period. Its
     * on-and-unplugged predicate names PLUG_OUT_CONDITION in both branches, so addPlugOutCondition
     * must be on the builder either way.
     */
    public static void addWifiRadioPowerConfig(StatsdConfigProto.StatsdConfig.Builder config, boolean conditionFlag){
        /* Atom 13: wifi radio power state changed, field 2 holds the state (1..3)
         */
        if (PwlConst.DEBUG.DBG) Log.d(TAG, "addWifiRadioPowerConfig");
        final int ATOM_WIFI_RADIO_POWER_STATE_CHANGED = 13;
        final int WIFI_RADIO_MATCHER = 100091;
        final int WIFI_LOW_MATCHER = 100092;
        final int WIFI_NOT_LOW_MATCHER = 100093;
        final int WIFI_MID_MATCHER = 100094;
        final int WIFI_NOT_MID_MATCHER = 100095;
        final int WIFI_HIGH_MATCHER = 100096;
        final int WIFI_NOT_HIGH_MATCHER = 100097;
        final int WIFI_LOW_STATUS_CONDITION = 100098;
        final int WIFI_MID_STATUS_CONDITION = 100099;
        final int WIFI_HIGH_STATUS_CONDITION = 100100;
        final int WIFI_LOW_DURATION_METRIC = 100101;
        final int WIFI_MID_DURATION_METRIC = 100102;
        final int WIFI_HIGH_DURATION_METRIC = 100103;
        final int WIFI_MID_OR_HIGH_MATCHER = 100104;
        final int WIFI_ON_STATUS_CONDITION = 100105;
        final int WIFI_ON_PLUG_OUT_CONDITION = 100106;
        final int WIFI_COUNT_METRIC = 100107;

        // State matchers compare field 2 against 1, 2 or 3. A report carries one value, so at most
        // one of them fires.
        final int WIFI_STATE_CHANGED_POS = 2;
        // Matches state 1. It is the start of both the state-1 predicate and the on predicate.
        StatsdConfigProto.AtomMatcher wifiAtomMatcherLow =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFI_LOW_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_WIFI_RADIO_POWER_STATE_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(WIFI_STATE_CHANGED_POS)
                                                        .setEqInt(1)
                                        )
                        ).build();

        // A report of any state other than 1 matches this NOT and closes the state-1 period.
        StatsdConfigProto.AtomMatcher.Combination notLow = StatsdConfigProto.AtomMatcher.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.NOT)
                .addMatcher(WIFI_LOW_MATCHER)
                .build();

        StatsdConfigProto.AtomMatcher wifiAtomMatcherNotLow =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFI_NOT_LOW_MATCHER)
                        .setCombination(notLow)
                        .build();

        // True from a state-1 report until a report of another state. With count nesting off,
        // repeats of state 1 change nothing.
        StatsdConfigProto.SimplePredicate lowSimplePredicate = StatsdConfigProto.SimplePredicate.newBuilder()
                .setStart(WIFI_LOW_MATCHER)
                .setStop(WIFI_NOT_LOW_MATCHER)
                .setCountNesting(false)
                .build();

        StatsdConfigProto.Predicate lowPredicate = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(lowSimplePredicate)
                .setId(WIFI_LOW_STATUS_CONDITION)
                .build();

        // mid
        StatsdConfigProto.AtomMatcher wifiAtomMatcherMid =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFI_MID_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_WIFI_RADIO_POWER_STATE_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(WIFI_STATE_CHANGED_POS)
                                                        .setEqInt(2)
                                        )
                        ).build();

        // Negates the state-2 matcher so that a report of state 1 or 3 closes the state-2 period.
        StatsdConfigProto.AtomMatcher.Combination notMid = StatsdConfigProto.AtomMatcher.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.NOT)
                .addMatcher(WIFI_MID_MATCHER)
                .build();

        StatsdConfigProto.AtomMatcher wifiAtomMatcherNotMid =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFI_NOT_MID_MATCHER)
                        .setCombination(notMid)
                        .build();

        // True from a state-2 report until a report of another state.
        StatsdConfigProto.SimplePredicate scanSimplePredicate_mid =
                StatsdConfigProto.SimplePredicate.newBuilder()
                        .setStart(WIFI_MID_MATCHER)
                        .setStop(WIFI_NOT_MID_MATCHER)
                        .setCountNesting(false)
                        .build();

        StatsdConfigProto.Predicate scanPredicate_mid = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(scanSimplePredicate_mid)
                .setId(WIFI_MID_STATUS_CONDITION)
                .build();
        // high
        StatsdConfigProto.AtomMatcher wifiAtomMatcherHigh =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFI_HIGH_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_WIFI_RADIO_POWER_STATE_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(WIFI_STATE_CHANGED_POS)
                                                        .setEqInt(3)
                                        )
                        ).build();

        // Negates the state-3 matcher. A report of state 1 or 2 matches it and ends the state-3
        // period.
        StatsdConfigProto.AtomMatcher.Combination notHigh = StatsdConfigProto.AtomMatcher.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.NOT)
                .addMatcher(WIFI_HIGH_MATCHER)
                .build();

        StatsdConfigProto.AtomMatcher wifiAtomMatcherNotHigh =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFI_NOT_HIGH_MATCHER)
                        .setCombination(notHigh)
                        .build();

        // True from a state-3 report until another state is reported.
        StatsdConfigProto.SimplePredicate scanSimplePredicate_high =
                StatsdConfigProto.SimplePredicate.newBuilder()
                        .setStart(WIFI_HIGH_MATCHER)
                        .setStop(WIFI_NOT_HIGH_MATCHER)
                        .setCountNesting(false)
                        .build();

        StatsdConfigProto.Predicate scanPredicate_high = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(scanSimplePredicate_high)
                .setId(WIFI_HIGH_STATUS_CONDITION)
                .build();

        // on: from state 1 until state 2 or 3 is logged
        StatsdConfigProto.AtomMatcher.Combination midOrHigh = StatsdConfigProto.AtomMatcher.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.OR)
                .addMatcher(WIFI_MID_MATCHER)
                .addMatcher(WIFI_HIGH_MATCHER)
                .build();

        // Gives the OR of states 2 and 3 its own id so that the on predicate can name it as its
        // stop.
        StatsdConfigProto.AtomMatcher wifiAtomMatcherMidOrHigh =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFI_MID_OR_HIGH_MATCHER)
                        .setCombination(midOrHigh)
                        .build();

        // Example: states 1, 2, 1, 3 give two on periods, from the first 1 to the 2 and from the
        // second 1 to the 3. A value outside 1 to 3 neither opens nor closes a period.
        StatsdConfigProto.SimplePredicate scanSimplePredicate_on =
                StatsdConfigProto.SimplePredicate.newBuilder()
                        .setStart(WIFI_LOW_MATCHER)
                        .setStop(WIFI_MID_OR_HIGH_MATCHER)
                        .setCountNesting(false)
                        .build();

        StatsdConfigProto.Predicate scanPredicate_on = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(scanSimplePredicate_on)
                .setId(WIFI_ON_STATUS_CONDITION)
                .build();

        // AND of the plug-out predicate and the on predicate. The plug-out half is named by id, so
        // addPlugOutCondition must have run on this builder.
        StatsdConfigProto.Predicate.Combination onAndPlugOut = StatsdConfigProto.Predicate.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.AND)
                .addPredicate(PLUG_OUT_CONDITION)
                .addPredicate(WIFI_ON_STATUS_CONDITION)
                .build();

        // Used only by the gated count metric but added in both branches.
        StatsdConfigProto.Predicate scanPredicate_onPlugOut = StatsdConfigProto.Predicate.newBuilder()
                .setCombination(onAndPlugOut)
                .setId(WIFI_ON_PLUG_OUT_CONDITION)
                .build();

        // Matches every report of the wifi radio atom, whatever its state. Both count metrics
        // count these.
        StatsdConfigProto.AtomMatcher wifiAtomMatcher =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFI_RADIO_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_WIFI_RADIO_POWER_STATE_CHANGED)
                                        .build()
                        ).build();

        // Sums per bucket the time the state-1 predicate is true.
        final StatsdConfigProto.DurationMetric pwlWifiDurationMetric =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(WIFI_LOW_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(WIFI_LOW_STATUS_CONDITION)
                        .build();

        // Same id as the ungated state-1 metric. It keeps only state-1 time that overlaps the
        // unplugged condition.
        final StatsdConfigProto.DurationMetric pwlWifiDurationMetric_WithCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(WIFI_LOW_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(WIFI_LOW_STATUS_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        // Sums per bucket the time at state 2. A state-2 period from minute 25 of one bucket to
        // minute 5 of the next reports 5 and 5.
        final StatsdConfigProto.DurationMetric pwlWifiDurationMetric_mid =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(WIFI_MID_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(WIFI_MID_STATUS_CONDITION)
                        .build();

        final StatsdConfigProto.DurationMetric pwlWifiDurationMetric_mid_WithCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(WIFI_MID_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(WIFI_MID_STATUS_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        // Sums per bucket the time at state 3. At most one of the three state predicates is true
        // at once, so one bucket's three sums never exceed its length.
        final StatsdConfigProto.DurationMetric pwlWifiDurationMetric_high =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(WIFI_HIGH_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(WIFI_HIGH_STATUS_CONDITION)
                        .build();

        final StatsdConfigProto.DurationMetric pwlWifiDurationMetric_high_WithCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(WIFI_HIGH_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(WIFI_HIGH_STATUS_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        // Even the ungated count carries a condition, the on predicate, so only reports inside an
        // on period count.
        final StatsdConfigProto.CountMetric pwlWifiCountMetric =
                StatsdConfigProto.CountMetric.newBuilder()
                        .setId(WIFI_COUNT_METRIC)
                        .setBucket(mTimeUnit)
                        .setWhat(WIFI_RADIO_MATCHER)
                        .setCondition(WIFI_ON_STATUS_CONDITION)
                        .build();

        // Counts reports only while the on period and the unplugged condition overlap.
        final StatsdConfigProto.CountMetric pwlWifiCountMetric_WithCondition =
                StatsdConfigProto.CountMetric.newBuilder()
                        .setId(WIFI_COUNT_METRIC)
                        .setBucket(mTimeUnit)
                        .setWhat(WIFI_RADIO_MATCHER)
                        .setCondition(WIFI_ON_PLUG_OUT_CONDITION)
                        .build();

        // Both branches add the same eight matchers and five predicates. Only the three durations
        // and the count metric switch, keeping each metric id single.
        if(conditionFlag == true){
            config.addDurationMetric(pwlWifiDurationMetric_WithCondition)
                    .addDurationMetric(pwlWifiDurationMetric_mid_WithCondition)
                    .addDurationMetric(pwlWifiDurationMetric_high_WithCondition)
                    .addAtomMatcher(wifiAtomMatcherLow)
                    .addAtomMatcher(wifiAtomMatcherNotLow)
                    .addAtomMatcher(wifiAtomMatcherMid)
                    .addAtomMatcher(wifiAtomMatcherNotMid)
                    .addAtomMatcher(wifiAtomMatcherHigh)
                    .addAtomMatcher(wifiAtomMatcherNotHigh)
                    .addAtomMatcher(wifiAtomMatcher)
                    .addPredicate(lowPredicate)
                    .addPredicate(scanPredicate_mid)
                    .addPredicate(scanPredicate_high)
                    .addCountMetric(pwlWifiCountMetric_WithCondition)
                    .addAtomMatcher(wifiAtomMatcherMidOrHigh)
                    .addPredicate(scanPredicate_on)
                    .addPredicate(scanPredicate_onPlugOut);
        }else{
            config.addDurationMetric(pwlWifiDurationMetric)
                    .addDurationMetric(pwlWifiDurationMetric_mid)
                    .addDurationMetric(pwlWifiDurationMetric_high)
                    .addAtomMatcher(wifiAtomMatcherLow)
                    .addAtomMatcher(wifiAtomMatcherNotLow)
                    .addAtomMatcher(wifiAtomMatcherMid)
                    .addAtomMatcher(wifiAtomMatcherNotMid)
                    .addAtomMatcher(wifiAtomMatcherHigh)
                    .addAtomMatcher(wifiAtomMatcherNotHigh)
                    .addAtomMatcher(wifiAtomMatcher)
                    .addPredicate(lowPredicate)
                    .addPredicate(scanPredicate_mid)
                    .addPredicate(scanPredicate_high)
                    .addCountMetric(pwlWifiCountMetric)
                    .addAtomMatcher(wifiAtomMatcherMidOrHigh)
                    .addPredicate(scanPredicate_on)
                    .addPredicate(scanPredicate_onPlugOut);
        }
    }

    /**
     * Mirrors the phone signal method on the wifi signal atom, with ids from 100162 to 100181.
     * Each of levels 0 to 4 gets an equality matcher, a NOT matcher, a predicate and one
     * summed-duration metric, and conditionFlag gates all five metrics together. No count metric
     * is added.
     */
    public static void addWifiSignalStrengthConfig(StatsdConfigProto.StatsdConfig.Builder config, boolean conditionFlag){
        /* Atom 38: wifi signal strength changed, field 1 holds the level (0..4).
         * Each level is tracked from its value until any other value is logged.
         */
        if (PwlConst.DEBUG.DBG) Log.d(TAG, "addWifiSignalStrengthConfig");

        final int ATOM_WIFI_SIGNAL_STRENGTH_CHANGED = 38;
        // Matchers take 100162 to 100171 in level/not-level pairs, conditions 100172 to 100176 and
        // metrics 100177 to 100181, each group ordered from level 0 to level 4.
        final int WIFI_SIGNAL_ERROR_MATCHER = 100162;
        final int WIFI_SIGNAL_NOT_ERROR_MATCHER = 100163;
        final int WIFI_SIGNAL_POOR_MATCHER = 100164;
        final int WIFI_SIGNAL_NOT_POOR_MATCHER = 100165;
        final int WIFI_SIGNAL_MODERATE_MATCHER = 100166;
        final int WIFI_SIGNAL_NOT_MODERATE_MATCHER = 100167;
        final int WIFI_SIGNAL_GOOD_MATCHER = 100168;
        final int WIFI_SIGNAL_NOT_GOOD_MATCHER = 100169;
        final int WIFI_SIGNAL_GREAT_MATCHER = 100170;
        final int WIFI_SIGNAL_NOT_GREAT_MATCHER = 100171;
        final int WIFI_SIGNAL_ERROR_CONDITION = 100172;
        final int WIFI_SIGNAL_POOR_CONDITION = 100173;
        final int WIFI_SIGNAL_MODERATE_CONDITION = 100174;
        final int WIFI_SIGNAL_GOOD_CONDITION = 100175;
        final int WIFI_SIGNAL_GREAT_CONDITION = 100176;
        final int WIFI_SIGNAL_ERROR_DURATION_METRIC = 100177;
        final int WIFI_SIGNAL_POOR_DURATION_METRIC = 100178;
        final int WIFI_SIGNAL_MODERATE_DURATION_METRIC = 100179;
        final int WIFI_SIGNAL_GOOD_DURATION_METRIC = 100180;
        final int WIFI_SIGNAL_GREAT_DURATION_METRIC = 100181;

        // All level matchers compare field 1. One report fires at most one level matcher plus the
        // NOT matchers of the other four levels, so at most one level predicate is true at a time.
        final int WIFI_RSSI_STATUS_POS = 1;
        // Matches level 0 and is the start of WIFI_SIGNAL_ERROR_CONDITION.
        StatsdConfigProto.AtomMatcher wifiInServiceAtomMatcher =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFI_SIGNAL_ERROR_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_WIFI_SIGNAL_STRENGTH_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(WIFI_RSSI_STATUS_POS)
                                                        .setEqInt(0)
                                        )
                        ).build();

        // Negates the level-0 matcher, so a report of level 1 to 4 closes the level-0 period.
        StatsdConfigProto.AtomMatcher.Combination noWifiService = StatsdConfigProto.AtomMatcher.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.NOT)
                .addMatcher(WIFI_SIGNAL_ERROR_MATCHER)
                .build();

        StatsdConfigProto.AtomMatcher wifiAtomMatcherPower =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFI_SIGNAL_NOT_ERROR_MATCHER)
                        .setCombination(noWifiService)
                        .build();

        // Example: reports 0, 3 keep this predicate true from the 0 until the 3, and the 3 also
        // opens the level-3 period.
        StatsdConfigProto.SimplePredicate wifiSimplePredicate = StatsdConfigProto.SimplePredicate.newBuilder()
                .setStart(WIFI_SIGNAL_ERROR_MATCHER)
                .setStop(WIFI_SIGNAL_NOT_ERROR_MATCHER)
                .setCountNesting(false)
                .build();

        StatsdConfigProto.Predicate initialWifiPredicate = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(wifiSimplePredicate)
                .setId(WIFI_SIGNAL_ERROR_CONDITION)
                .build();

        // Level 1 matcher, the start of WIFI_SIGNAL_POOR_CONDITION. Its NOT below is the stop.
        StatsdConfigProto.AtomMatcher wifiPoorServiceAtomMatcher =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFI_SIGNAL_POOR_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_WIFI_SIGNAL_STRENGTH_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(WIFI_RSSI_STATUS_POS)
                                                        .setEqInt(1)
                                        )
                        ).build();

        StatsdConfigProto.AtomMatcher.Combination noWifiPoor = StatsdConfigProto.AtomMatcher.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.NOT)
                .addMatcher(WIFI_SIGNAL_POOR_MATCHER)
                .build();

        StatsdConfigProto.AtomMatcher wifiPoorAtomMatcherPower =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFI_SIGNAL_NOT_POOR_MATCHER)
                        .setCombination(noWifiPoor)
                        .build();

        // True from a level-1 report until a report of any other level.
        StatsdConfigProto.SimplePredicate poorWifiSimplePredicate = StatsdConfigProto.SimplePredicate.newBuilder()
                .setStart(WIFI_SIGNAL_POOR_MATCHER)
                .setStop(WIFI_SIGNAL_NOT_POOR_MATCHER)
                .setCountNesting(false)
                .build();

        StatsdConfigProto.Predicate poorWifiPredicate = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(poorWifiSimplePredicate)
                .setId(WIFI_SIGNAL_POOR_CONDITION)
                .build();


        // Level 2 matcher. It opens the moderate period and, through the other levels' NOT
        // matchers, closes whichever level was open before.
        StatsdConfigProto.AtomMatcher wifiModerateServiceAtomMatcher =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFI_SIGNAL_MODERATE_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_WIFI_SIGNAL_STRENGTH_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(WIFI_RSSI_STATUS_POS)
                                                        .setEqInt(2)
                                        )
                        ).build();

        StatsdConfigProto.AtomMatcher.Combination noWifiModerate = StatsdConfigProto.AtomMatcher.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.NOT)
                .addMatcher(WIFI_SIGNAL_MODERATE_MATCHER)
                .build();

        StatsdConfigProto.AtomMatcher wifiModerateAtomMatcherPower =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFI_SIGNAL_NOT_MODERATE_MATCHER)
                        .setCombination(noWifiModerate)
                        .build();

        // True from a level-2 report until another level is reported. Repeated level-2 reports
        // change nothing.
        StatsdConfigProto.SimplePredicate moderateWifiSimplePredicate = StatsdConfigProto.SimplePredicate.newBuilder()
                .setStart(WIFI_SIGNAL_MODERATE_MATCHER)
                .setStop(WIFI_SIGNAL_NOT_MODERATE_MATCHER)
                .setCountNesting(false)
                .build();

        StatsdConfigProto.Predicate moderateWifiPredicate = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(moderateWifiSimplePredicate)
                .setId(WIFI_SIGNAL_MODERATE_CONDITION)
                .build();

        // Level 3 matcher, the start of WIFI_SIGNAL_GOOD_CONDITION.
        StatsdConfigProto.AtomMatcher wifiGoodServiceAtomMatcher =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFI_SIGNAL_GOOD_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_WIFI_SIGNAL_STRENGTH_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(WIFI_RSSI_STATUS_POS)
                                                        .setEqInt(3)
                                        )
                        ).build();

        StatsdConfigProto.AtomMatcher.Combination noWifiGood = StatsdConfigProto.AtomMatcher.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.NOT)
                .addMatcher(WIFI_SIGNAL_GOOD_MATCHER)
                .build();

        StatsdConfigProto.AtomMatcher wifiGoodAtomMatcherPower =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFI_SIGNAL_NOT_GOOD_MATCHER)
                        .setCombination(noWifiGood)
                        .build();

        StatsdConfigProto.SimplePredicate goodWifiSimplePredicate = StatsdConfigProto.SimplePredicate.newBuilder()
                .setStart(WIFI_SIGNAL_GOOD_MATCHER)
                .setStop(WIFI_SIGNAL_NOT_GOOD_MATCHER)
                .setCountNesting(false)
                .build();

        StatsdConfigProto.Predicate goodWifiPredicate = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(goodWifiSimplePredicate)
                .setId(WIFI_SIGNAL_GOOD_CONDITION)
                .build();

        // Level 4 matcher. A value outside 0 to 4 would match none of the five level matchers but
        // every NOT matcher, ending the open level without starting another.
        StatsdConfigProto.AtomMatcher wifiGreatServiceAtomMatcher =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFI_SIGNAL_GREAT_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_WIFI_SIGNAL_STRENGTH_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(WIFI_RSSI_STATUS_POS)
                                                        .setEqInt(4)
                                        )
                        ).build();

        StatsdConfigProto.AtomMatcher.Combination noWifiGreat = StatsdConfigProto.AtomMatcher.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.NOT)
                .addMatcher(WIFI_SIGNAL_GREAT_MATCHER)
                .build();

        StatsdConfigProto.AtomMatcher wifiGreatAtomMatcherPower =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(WIFI_SIGNAL_NOT_GREAT_MATCHER)
                        .setCombination(noWifiGreat)
                        .build();

        StatsdConfigProto.SimplePredicate greatWifiSimplePredicate = StatsdConfigProto.SimplePredicate.newBuilder()
                .setStart(WIFI_SIGNAL_GREAT_MATCHER)
                .setStop(WIFI_SIGNAL_NOT_GREAT_MATCHER)
                .setCountNesting(false)
                .build();

        StatsdConfigProto.Predicate greatWifiPredicate = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(greatWifiSimplePredicate)
                .setId(WIFI_SIGNAL_GREAT_CONDITION)
                .build();

        // The five ungated metrics differ only in id and in the predicate they time, so one
        // bucket's five sums never exceed its length.
        final StatsdConfigProto.DurationMetric pwWifiErrorDurationMetric =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(WIFI_SIGNAL_ERROR_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(WIFI_SIGNAL_ERROR_CONDITION)
                        .build();

        // Gated level-0 metric with the same id; level-0 time while charging is dropped.
        final StatsdConfigProto.DurationMetric pwWifiErrorDurationMetric_withCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(WIFI_SIGNAL_ERROR_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(WIFI_SIGNAL_ERROR_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        final StatsdConfigProto.DurationMetric pwWifiPoorDurationMetric =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(WIFI_SIGNAL_POOR_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(WIFI_SIGNAL_POOR_CONDITION)
                        .build();

        final StatsdConfigProto.DurationMetric pwWifiPoorDurationMetric_withCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(WIFI_SIGNAL_POOR_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(WIFI_SIGNAL_POOR_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        // Example for one bucket: level 2 at minute 0, level 1 at minute 20, and no more reports.
        // Moderate gets 20 minutes and poor gets 10.
        final StatsdConfigProto.DurationMetric pwWifiModerateDurationMetric =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(WIFI_SIGNAL_MODERATE_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(WIFI_SIGNAL_MODERATE_CONDITION)
                        .build();

        // Same id as the ungated moderate metric. In the example above, being unplugged only from
        // minute 10 would leave moderate at 10 minutes and poor at 10.
        final StatsdConfigProto.DurationMetric pwWifiModerateDurationMetric_withCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(WIFI_SIGNAL_MODERATE_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(WIFI_SIGNAL_MODERATE_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        final StatsdConfigProto.DurationMetric pwWifiGoodDurationMetric =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(WIFI_SIGNAL_GOOD_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(WIFI_SIGNAL_GOOD_CONDITION)
                        .build();

        final StatsdConfigProto.DurationMetric pwWifiGoodDurationMetric_withCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(WIFI_SIGNAL_GOOD_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(WIFI_SIGNAL_GOOD_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        final StatsdConfigProto.DurationMetric pwWifiGreatDurationMetric =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(WIFI_SIGNAL_GREAT_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(WIFI_SIGNAL_GREAT_CONDITION)
                        .build();

        final StatsdConfigProto.DurationMetric pwWifiGreatDurationMetric_withCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(WIFI_SIGNAL_GREAT_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(WIFI_SIGNAL_GREAT_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        // Both branches add the ten matchers and five predicates. Only the five duration metrics
        // switch between ungated and gated.
        if(conditionFlag == true){
            config.addDurationMetric(pwWifiErrorDurationMetric_withCondition)
                    .addDurationMetric(pwWifiPoorDurationMetric_withCondition)
                    .addDurationMetric(pwWifiModerateDurationMetric_withCondition)
                    .addDurationMetric(pwWifiGoodDurationMetric_withCondition)
                    .addDurationMetric(pwWifiGreatDurationMetric_withCondition)
                    .addAtomMatcher(wifiInServiceAtomMatcher)
                    .addAtomMatcher(wifiAtomMatcherPower)
                    .addAtomMatcher(wifiPoorServiceAtomMatcher)
                    .addAtomMatcher(wifiPoorAtomMatcherPower)
                    .addAtomMatcher(wifiModerateServiceAtomMatcher)
                    .addAtomMatcher(wifiModerateAtomMatcherPower)
                    .addAtomMatcher(wifiGoodServiceAtomMatcher)
                    .addAtomMatcher(wifiGoodAtomMatcherPower)
                    .addAtomMatcher(wifiGreatServiceAtomMatcher)
                    .addAtomMatcher(wifiGreatAtomMatcherPower)
                    .addPredicate(initialWifiPredicate)
                    .addPredicate(poorWifiPredicate)
                    .addPredicate(moderateWifiPredicate)
                    .addPredicate(goodWifiPredicate)
                    .addPredicate(greatWifiPredicate);
        }else{
            config.addDurationMetric(pwWifiErrorDurationMetric)
                    .addDurationMetric(pwWifiPoorDurationMetric)
                    .addDurationMetric(pwWifiModerateDurationMetric)
                    .addDurationMetric(pwWifiGoodDurationMetric)
                    .addDurationMetric(pwWifiGreatDurationMetric)
                    .addAtomMatcher(wifiInServiceAtomMatcher)
                    .addAtomMatcher(wifiAtomMatcherPower)
                    .addAtomMatcher(wifiPoorServiceAtomMatcher)
                    .addAtomMatcher(wifiPoorAtomMatcherPower)
                    .addAtomMatcher(wifiModerateServiceAtomMatcher)
                    .addAtomMatcher(wifiModerateAtomMatcherPower)
                    .addAtomMatcher(wifiGoodServiceAtomMatcher)
                    .addAtomMatcher(wifiGoodAtomMatcherPower)
                    .addAtomMatcher(wifiGreatServiceAtomMatcher)
                    .addAtomMatcher(wifiGreatAtomMatcherPower)
                    .addPredicate(initialWifiPredicate)
                    .addPredicate(poorWifiPredicate)
                    .addPredicate(moderateWifiPredicate)
                    .addPredicate(goodWifiPredicate)
                    .addPredicate(greatWifiPredicate);
        }
    }

    /**
     * Times how long field 1 of the bluetooth connection atom stays at 2, using a start matcher
     * and its negation, with one summed-duration metric and no count metric. Ids run from 100221
     * to 100224. conditionFlag gates the metric on the unplugged condition.
     */
    public static void addBluetoothConnectionStateConfig(StatsdConfigProto.StatsdConfig.Builder config, boolean conditionFlag) {
        /* Atom 68: bluetooth connection state changed, field 1 holds the state
         */
        if (PwlConst.DEBUG.DBG) Log.d(TAG, "addBluetoothConnectionStateConfig");
        final int ATOM_BT_CONNECTION_STATE_CHANGED = 68;
        final int BT_CONNECTION_START_MATCHER = 100221;
        final int BT_CONNECTION_STOP_MATCHER = 100222;
        final int BT_CONNECTION_STATUS_CONDITION = 100223;
        final int BT_CONNECTION_DURATION_METRIC = 100224;

        // Only field 1 is compared, and only against 2. Any other value is caught by the negated
        // matcher.
        final int BT_CONNECTION_STATE_CHANGED_STATE_POS = 1;// POSITION=1
        StatsdConfigProto.AtomMatcher btConnectionAtomMatcher =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(BT_CONNECTION_START_MATCHER)
                        .setSimpleAtomMatcher(
                                StatsdConfigProto.SimpleAtomMatcher.newBuilder()
                                        .setAtomId(ATOM_BT_CONNECTION_STATE_CHANGED)
                                        .addFieldValueMatcher(
                                                StatsdConfigProto.FieldValueMatcher.newBuilder()
                                                        .setField(BT_CONNECTION_STATE_CHANGED_STATE_POS)
                                                        .setEqInt(2) // 2 = CONNECTED
                                        )
                        ).build();

        // any other logged state ends the connected period
        StatsdConfigProto.AtomMatcher.Combination noBtConnection = StatsdConfigProto.AtomMatcher.Combination.newBuilder()
                .setOperation(StatsdConfigProto.LogicalOperation.NOT)
                .addMatcher(BT_CONNECTION_START_MATCHER)
                .build();

        // Gets its match from the NOT combination, which names the start matcher by id, so both
        // matchers must be added.
        StatsdConfigProto.AtomMatcher btDisconnectionAtomMatcher =
                StatsdConfigProto.AtomMatcher.newBuilder()
                        .setId(BT_CONNECTION_STOP_MATCHER)
                        .setCombination(noBtConnection)
                        .build();

        // Example: reports 2, 2, 0 keep the predicate true from the first 2 until the 0. The
        // second 2 changes nothing because count nesting is off.
        final StatsdConfigProto.SimplePredicate btPredicateOnConnection =
                StatsdConfigProto.SimplePredicate.newBuilder()
                        .setStart(BT_CONNECTION_START_MATCHER)
                        .setStop(BT_CONNECTION_STOP_MATCHER)
                        .setCountNesting(false)
                        .build();

        // Registered under BT_CONNECTION_STATUS_CONDITION, the id that both duration metrics time.
        StatsdConfigProto.Predicate btConnectionAtomMatchers = StatsdConfigProto.Predicate.newBuilder()
                .setSimplePredicate(btPredicateOnConnection)
                .setId(BT_CONNECTION_STATUS_CONDITION)
                .build();

        // Sums per bucket the time the connection predicate is true. A connection from minute 20
        // of one bucket to minute 10 of the next reports 10 and 10.
        final StatsdConfigProto.DurationMetric pwlBtConnectionDurationMetric =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(BT_CONNECTION_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(BT_CONNECTION_STATUS_CONDITION)
                        .build();

        // Same id as the ungated metric. Connected time counts only while the unplugged condition
        // also holds.
        final StatsdConfigProto.DurationMetric pwlBtConnectionDurationMetric_withCondition =
                StatsdConfigProto.DurationMetric.newBuilder()
                        .setId(BT_CONNECTION_DURATION_METRIC)
                        .setBucket(mTimeUnit)
                        .setAggregationType(StatsdConfigProto.DurationMetric.AggregationType.SUM)
                        .setWhat(BT_CONNECTION_STATUS_CONDITION)
                        .setCondition(PLUG_OUT_CONDITION)
                        .build();

        // Only the duration metric differs between branches. The two matchers and the predicate
        // are added in both because the metric depends on them by id.
        if(conditionFlag == true){
            config.addDurationMetric(pwlBtConnectionDurationMetric_withCondition)
                    .addAtomMatcher(btConnectionAtomMatcher)
                    .addAtomMatcher(btDisconnectionAtomMatcher)
                    .addPredicate(btConnectionAtomMatchers);
        }else{
            config.addDurationMetric(pwlBtConnectionDurationMetric)
                    .addAtomMatcher(btConnectionAtomMatcher)
                    .addAtomMatcher(btDisconnectionAtomMatcher)
                    .addPredicate(btConnectionAtomMatchers);
        }
    }

}
