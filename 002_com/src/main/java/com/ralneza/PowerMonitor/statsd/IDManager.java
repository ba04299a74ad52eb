/*
 * Holds the fixed integer IDs for one statsd configuration: the config's own ID plus IDs for atom
 * matchers, predicates and count, duration and event metrics, grouped by the state being tracked.
 * PMStatsd uses CONFIG_ID to register, fetch and remove the configuration through StatsManager.
 * Each group sits in its own block of values, opened by 100001, 100021, 100041, 100061, 100091,
 * 100121, 100161, 100201, 100221 and 100241, and no two constants share a value.
 */
package com.ralneza.PowerMonitor.statsd;

/**
 * Holds only constants, so a changed value reaches statsd only when pushConfig next builds and
 * sends the config.
 */
public class IDManager {
    /**
     * Set as the config's own ID in PMStatsd.createConfigBuilder and used as the StatsManager key
     * for addConfiguration, removeConfiguration and getData; removeConfig only removes what was
     * registered under the current value.
     */
    public static final int CONFIG_ID = 556677889;

    /**
     * In most groups matchers take the lowest values, predicates the next and metrics the highest;
     * here matchers are 100001 to 100004, predicates 100005 to 100007 and metrics 100008 to
     * 100010.
     */
    public static final int DURATION_METRIC_ID_PLUGGED_STATE_CHANGED = 100010;
    public static final int COUNT_METRIC_ID_PLUGGED_STATE_CHANGED = 100009;

    public static final int PREDICATE_ID_PLUGGED_OUT_IN = 100007;
    public static final int PREDICATE_ID_USB_PLUGGED_OUT_IN = 100005;
    public static final int PREDICATE_ID_AC_PLUGGED_OUT_IN = 100006;

    /**
     * One matcher for the state-change atom as a whole, then one each for USB in, AC in and out.
     */
    public static final int ATOM_MATCHER_ID_PLUGGED_STATE_CHANGED = 100001;
    public static final int ATOM_MATCHER_ID_USB_PLUGGED_IN = 100002;
    public static final int ATOM_MATCHER_ID_AC_PLUGGED_IN = 100003;
    public static final int ATOM_MATCHER_ID_PLUGGED_OUT = 100004;

    /**
     * Event, count and duration metrics take 100008, 100009 and 100010 here; the wifi-scan block
     * repeats that layout at 100025 to 100027.
     */
    public static final int EVENT_METRIC_ID_PLUGGED_STATE_CHANGED = 100008;

    public static final int DURATION_METRIC_ID_WIFISCAN_STATE_CHANGED = 100027;
    public static final int COUNT_METRIC_ID_WIFISCAN_STATE_CHANGED = 100026;
    public static final int EVENT_METRIC_ID_WIFISCAN_STATE_CHANGED = 100025;

    public static final int PREDICATE_ID_WIFISCAN_ON_OFF = 100024;

    public static final int ATOM_MATCHER_ID_WIFISCAN_STATE_CHANGED = 100021;
    public static final int ATOM_MATCHER_ID_WIFISCAN_ON = 100022;
    public static final int ATOM_MATCHER_ID_WIFISCAN_OFF = 100023;

    public static final int DURATION_METRIC_ID_BLESCAN_STATE_CHANGED = 100046;
    public static final int COUNT_METRIC_ID_BLESCAN_STATE_CHANGED = 100045;

    public static final int PREDICATE_ID_BLESCAN_ON_OFF = 100044;

    public static final int ATOM_MATCHER_ID_BLESCAN_STATE_CHANGED = 100041;
    public static final int ATOM_MATCHER_ID_BLESCAN_ON = 100042;
    public static final int ATOM_MATCHER_ID_BLESCAN_OFF = 100043;

    /**
     * Each duration metric is its predicate's value plus 3: HIGH 100070 to 100073, MEDIUM 100069
     * to 100072, LOW 100068 to 100071.
     */
    public static final int DURATION_METRIC_ID_MOBILERADIO_STATE_HIGH = 100073;
    public static final int DURATION_METRIC_ID_MOBILERADIO_STATE_MEDIUM = 100072;
    public static final int DURATION_METRIC_ID_MOBILERADIO_STATE_LOW = 100071;
    public static final int COUNT_METRIC_ID_MOBILERADIO_STATE_L_MH = 100077;

    public static final int PREDICATE_ID_MOBILERADIO_STATE_HIGH = 100070;
    public static final int PREDICATE_ID_MOBILERADIO_STATE_MEDIUM = 100069;
    public static final int PREDICATE_ID_MOBILERADIO_STATE_LOW = 100068;
    /**
     * Values 100074 to 100077 break the block's matcher, predicate, metric order: a matcher, two
     * predicates, then the count metric, which is the highest value in the block.
     */
    public static final int PREDICATE_ID_MOBILERADIO_STATE_L_TO_MH = 100075;
    public static final int PREDICATE_ID_PLUGGED_AND_MOBILERADIO_STATE = 100076;

    /**
     * Level matchers come in pairs, each value followed by its NOT counterpart: LOW 100062 and
     * NOT_LOW 100063, up to HIGH 100066 and NOT_HIGH 100067.
     */
    public static final int ATOM_MATCHER_ID_MOBILERADIO_STATE_CHANGED = 100061;
    public static final int ATOM_MATCHER_ID_MOBILERADIO_STATE_LOW = 100062;
    public static final int ATOM_MATCHER_ID_MOBILERADIO_STATE_NOT_LOW = 100063;
    public static final int ATOM_MATCHER_ID_MOBILERADIO_STATE_MEDIUM = 100064;
    public static final int ATOM_MATCHER_ID_MOBILERADIO_STATE_NOT_MEDIUM = 100065;
    public static final int ATOM_MATCHER_ID_MOBILERADIO_STATE_HIGH = 100066;
    public static final int ATOM_MATCHER_ID_MOBILERADIO_STATE_NOT_HIGH = 100067;
    public static final int ATOM_MATCHER_ID_MOBILERADIO_STATE_MH = 100074;

    /**
     * Mirrors the mobile radio block shifted by 30: LOW duration 100071 becomes 100101 and count
     * 100077 becomes 100107.
     */
    public static final int DURATION_METRIC_ID_WIFIRADIO_STATE_HIGH = 100103;
    public static final int DURATION_METRIC_ID_WIFIRADIO_STATE_MEDIUM = 100102;
    public static final int DURATION_METRIC_ID_WIFIRADIO_STATE_LOW = 100101;
    public static final int COUNT_METRIC_ID_WIFIRADIO_STATE_L_MH = 100107;

    public static final int PREDICATE_ID_WIFIRADIO_STATE_HIGH = 100100;
    public static final int PREDICATE_ID_WIFIRADIO_STATE_MEDIUM = 100099;
    public static final int PREDICATE_ID_WIFIRADIO_STATE_LOW = 100098;
    public static final int PREDICATE_ID_WIFIRADIO_STATE_L_TO_MH = 100105;
    public static final int PREDICATE_ID_PLUGGED_AND_WIFIRADIO_STATE = 100106;

    public static final int ATOM_MATCHER_ID_WIFIRADIO_STATE_CHANGED = 100091;
    public static final int ATOM_MATCHER_ID_WIFIRADIO_STATE_LOW = 100092;
    public static final int ATOM_MATCHER_ID_WIFIRADIO_STATE_NOT_LOW = 100093;
    public static final int ATOM_MATCHER_ID_WIFIRADIO_STATE_MEDIUM = 100094;
    public static final int ATOM_MATCHER_ID_WIFIRADIO_STATE_NOT_MEDIUM = 100095;
    public static final int ATOM_MATCHER_ID_WIFIRADIO_STATE_HIGH = 100096;
    public static final int ATOM_MATCHER_ID_WIFIRADIO_STATE_NOT_HIGH = 100097;
    public static final int ATOM_MATCHER_ID_WIFIRADIO_STATE_MH = 100104;

    /**
     * Duration metric equals predicate plus 5, for example GREAT 100136 to 100141 and UNKNOWN
     * 100132 to 100137.
     */
    public static final int DURATION_METRIC_ID_PHONESIGNAL_GREAT = 100141;
    public static final int DURATION_METRIC_ID_PHONESIGNAL_GOOD = 100140;
    public static final int DURATION_METRIC_ID_PHONESIGNAL_MODERATE = 100139;
    public static final int DURATION_METRIC_ID_PHONESIGNAL_POOR = 100138;
    public static final int DURATION_METRIC_ID_PHONESIGNAL_UNKNOWN = 100137;

    /**
     * Predicates run downward from GREAT (100136) to UNKNOWN (100132), the reverse of the matcher
     * order below.
     */
    public static final int PREDICATE_ID_PHONESIGNAL_GREAT = 100136;
    public static final int PREDICATE_ID_PHONESIGNAL_GOOD = 100135;
    public static final int PREDICATE_ID_PHONESIGNAL_MODERATE = 100134;
    public static final int PREDICATE_ID_PHONESIGNAL_POOR = 100133;
    public static final int PREDICATE_ID_PHONESIGNAL_UNKNOWN = 100132;

    /**
     * After the general change matcher come five pairs, level then NOT level, from UNKNOWN
     * 100122/100123 to GREAT 100130/100131.
     */
    public static final int ATOM_MATCHER_ID_PHONESIGNAL_CHANGED = 100121;
    public static final int ATOM_MATCHER_ID_PHONESIGNAL_UNKNOWN = 100122;
    public static final int ATOM_MATCHER_ID_PHONESIGNAL_NOT_UNKNOWN = 100123;
    public static final int ATOM_MATCHER_ID_PHONESIGNAL_POOR = 100124;
    public static final int ATOM_MATCHER_ID_PHONESIGNAL_NOT_POOR = 100125;
    public static final int ATOM_MATCHER_ID_PHONESIGNAL_MODERATE = 100126;
    public static final int ATOM_MATCHER_ID_PHONESIGNAL_NOT_MODERATE = 100127;
    public static final int ATOM_MATCHER_ID_PHONESIGNAL_GOOD = 100128;
    public static final int ATOM_MATCHER_ID_PHONESIGNAL_NOT_GOOD = 100129;
    public static final int ATOM_MATCHER_ID_PHONESIGNAL_GREAT = 100130;
    public static final int ATOM_MATCHER_ID_PHONESIGNAL_NOT_GREAT = 100131;

    /**
     * Same layout as the phone signal block shifted by 40: phone GREAT duration 100141 corresponds
     * to 100181 here.
     */
    public static final int DURATION_METRIC_ID_WIFISIGNAL_GREAT = 100181;
    public static final int DURATION_METRIC_ID_WIFISIGNAL_GOOD = 100180;
    public static final int DURATION_METRIC_ID_WIFISIGNAL_MODERATE = 100179;
    public static final int DURATION_METRIC_ID_WIFISIGNAL_POOR = 100178;
    public static final int DURATION_METRIC_ID_WIFISIGNAL_UNKNOWN = 100177;

    public static final int PREDICATE_ID_WIFISIGNAL_GREAT = 100176;
    public static final int PREDICATE_ID_WIFISIGNAL_GOOD = 100175;
    public static final int PREDICATE_ID_WIFISIGNAL_MODERATE = 100174;
    public static final int PREDICATE_ID_WIFISIGNAL_POOR = 100173;
    public static final int PREDICATE_ID_WIFISIGNAL_UNKNOWN = 100172;

    public static final int ATOM_MATCHER_ID_WIFISIGNAL_CHANGED = 100161;
    public static final int ATOM_MATCHER_ID_WIFISIGNAL_UNKNOWN = 100162;
    public static final int ATOM_MATCHER_ID_WIFISIGNAL_NOT_UNKNOWN = 100163;
    public static final int ATOM_MATCHER_ID_WIFISIGNAL_POOR = 100164;
    public static final int ATOM_MATCHER_ID_WIFISIGNAL_NOT_POOR = 100165;
    public static final int ATOM_MATCHER_ID_WIFISIGNAL_MODERATE = 100166;
    public static final int ATOM_MATCHER_ID_WIFISIGNAL_NOT_MODERATE = 100167;
    public static final int ATOM_MATCHER_ID_WIFISIGNAL_GOOD = 100168;
    public static final int ATOM_MATCHER_ID_WIFISIGNAL_NOT_GOOD = 100169;
    public static final int ATOM_MATCHER_ID_WIFISIGNAL_GREAT = 100170;
    public static final int ATOM_MATCHER_ID_WIFISIGNAL_NOT_GREAT = 100171;

    /**
     * Audio, Bluetooth and mobile connection blocks have no event metric; audio keeps matchers
     * 100201 to 100203, predicate 100204, duration 100205.
     */
    public static final int DURATION_METRIC_ID_AUDIO_STATE_CHANGED = 100205;

    public static final int PREDICATE_ID_AUDIO_ON_OFF = 100204;

    public static final int ATOM_MATCHER_ID_AUDIO_STATE_CHANGED = 100201;
    public static final int ATOM_MATCHER_ID_AUDIO_ON = 100202;
    public static final int ATOM_MATCHER_ID_AUDIO_OFF = 100203;

    public static final int DURATION_METRIC_ID_BLUETOOTH_CONNECTED = 100224;

    public static final int PREDICATE_ID_BLUETOOTH_CONNECTED = 100223;

    public static final int ATOM_MATCHER_ID_BLUETOOTH_CONNECTED = 100221;
    public static final int ATOM_MATCHER_ID_BLUETOOTH_NOT_CONNECTED = 100222;

    public static final int DURATION_METRIC_ID_MOBILECONNECTION_ACTIVE = 100244;
    /**
     * Unlike the other blocks with both kinds, the count metric (100245) sits above the duration
     * metric (100244).
     */
    public static final int COUNT_METRIC_ID_MOBILECONNECTION_ACTIVE = 100245;

    public static final int PREDICATE_ID_MOBILECONNECTION_ACTIVE = 100243;

    public static final int ATOM_MATCHER_ID_MOBILECONNECTION_ACTIVE = 100241;
    public static final int ATOM_MATCHER_ID_MOBILECONNECTION_NOT_ACTIVE = 100242;

}
