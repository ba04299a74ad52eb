/*
 * Builds four int tables that turn an enum constant's ordinal into a small fixed case number, so a
 * switch can branch on stable numbers instead of on positions that shift when constants are
 * reordered. The static initializer runs once, when the class is first initialized. It fills each
 * table in the order written and leaves any slot it does not set at 0. One table covers the
 * GeneratedMessageLite.MethodToInvoke operations of the protobuf lite runtime, and three cover the
 * FihAtomCase, PulledCase and PushedCase enums nested in AtomsProto.Atom. Nothing in this class
 * writes to the arrays after initialization.
 */
package com.android.os;

import com.google.protobuf.GeneratedMessageLite;

// Ordinal-to-case lookup tables used by switches over the AtomsProto enums.
class AtomsProtoSwitchMaps {
    /**
     * Indexed by FihAtomCase ordinal and holding labels 1 through 47, with 47 going to
     * FIHATOM_NOT_SET. It is a blank final, so the static block must assign it exactly once before
     * it completes.
     */
    static final int[] FIH_ATOM_CASE;
    /**
     * Indexed by PulledCase ordinal and holding labels 1 through 23, with 23 going to
     * PULLED_NOT_SET.
     */
    static final int[] PULLED_CASE;
    /**
     * Indexed by PushedCase ordinal and holding labels 1 through 70, with 70 going to
     * PUSHED_NOT_SET.
     */
    static final int[] PUSHED_CASE;
    /**
     * Sized and allocated in its own initializer, which runs before the static block below because
     * it comes earlier in the text, so the block's first stores land in an existing array. Labels
     * 1 through 8 cover the eight operations listed below.
     */
    static final int[] METHOD_TO_INVOKE = new int[GeneratedMessageLite.MethodToInvoke.values().length];

    static {
        // Each entry sits in its own try. If a constant is missing from the enum loaded at run
        // time, resolving it throws NoSuchFieldError, and only that slot is lost: it stays 0 and
        // the remaining assignments still run. One shared try would abandon every entry after the
        // first failure.
        try {
            // Worked lookup: if NEW_MUTABLE_INSTANCE had ordinal 3, this stores 1 at index 3, and
            // a switch over METHOD_TO_INVOKE[op.ordinal()] then takes its case 1 branch. A
            // constant with no entry reads 0 and falls to the default branch.
            METHOD_TO_INVOKE[GeneratedMessageLite.MethodToInvoke.NEW_MUTABLE_INSTANCE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            METHOD_TO_INVOKE[GeneratedMessageLite.MethodToInvoke.IS_INITIALIZED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            METHOD_TO_INVOKE[GeneratedMessageLite.MethodToInvoke.MAKE_IMMUTABLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            METHOD_TO_INVOKE[GeneratedMessageLite.MethodToInvoke.NEW_BUILDER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            METHOD_TO_INVOKE[GeneratedMessageLite.MethodToInvoke.VISIT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            METHOD_TO_INVOKE[GeneratedMessageLite.MethodToInvoke.MERGE_FROM_STREAM.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            METHOD_TO_INVOKE[GeneratedMessageLite.MethodToInvoke.GET_DEFAULT_INSTANCE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            // This is the last METHOD_TO_INVOKE entry. The FIH table is only allocated after it,
            // so the four tables are built strictly one after another.
            METHOD_TO_INVOKE[GeneratedMessageLite.MethodToInvoke.GET_PARSER.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        // Sized by values().length of the enum actually loaded, so every ordinal of that enum is a
        // valid index and a lookup never throws ArrayIndexOutOfBoundsException, even if the enum
        // has gained constants; such extra constants simply read 0. Allocation must come before
        // the stores below, because a store into a null array throws NullPointerException, which
        // no catch here handles, and the class would fail to initialize.
        FIH_ATOM_CASE = new int[AtomsProto.Atom.FihAtomCase.values().length];
        try {
            // Labels run from 1 in the order the constants are listed. A label is the table's own
            // case id and does not depend on KERNEL_TRACE's ordinal, so reordering the enum
            // changes which index holds 1 but not the label a switch sees.
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.KERNEL_TRACE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.CALL_LOG_EVENT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.MISSING_LOG_EVENT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.REG_EVENT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.DATA_UNAVAIL_EVENT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.WIFI_STATE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.WIFI_NETWORK_DISCONNECTION_EVENT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.NFC_STATUS.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.ANDROID_BEAM.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.CARD_EVENT.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.TAG_EVENT.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.BT_STATE.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.BT_DISCONNECTION_EVENT.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.BLUETOOTH_ENABLE_ERROR.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.CUST_DURATION_KPI.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.WIFI_T_STATUS.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.BT_T_STATUS.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.NFC_T_STATUS.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.WIFI_ENABLE_ERROR.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            // Labels within one table are all distinct. Two constants sharing a label would be
            // routed to the same branch of any switch that reads FIH_ATOM_CASE, so a new entry
            // needs an unused number.
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.AUDIO_PLAYBACK_STATE_CHANGED.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.MEDIA_PLAYBACK_APPLICATION.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.MEDIA_PLAYBACK_INFO.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.DRM_STATUS.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.HEADSET_STATUS.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.SPEAKER_STATUS.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.PKG_INFO.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.PKG_ADM.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.ADVANCED_APPS_INSTALL_INFO.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.ADVANCED_APPS_USAGE_INFO.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.ADVANCED_APPS_INFO.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.FPS_AUTH_INFO.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.HARD_KEYS_USAGE.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.USB_INSERT_USAGE_INFO.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.SD_CARD_INSERT_USAGE_INFO.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.SD_CARD_STATUS_INFO.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.BRIGHTNESS_USAGE_INFO.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.BATTERY_CHARGE_USAGE_INFO.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.VIBRATE_USAGE_INFO.ordinal()] = 38;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.LIMIT_BACKGROUND_SERVICE.ordinal()] = 39;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.BSP_SAMPLE_ATOM.ordinal()] = 40;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.USB_HID_INFO.ordinal()] = 41;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.MIC_MUTE_STATUS.ordinal()] = 42;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.EMMC_CRC_ERROR_INFO.ordinal()] = 43;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.SD_CRC_ERROR_INFO.ordinal()] = 44;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.UPDATE_ENGINE_ERROR_INFO.ordinal()] = 45;
        } catch (NoSuchFieldError e) {}
        try {
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.BATTERY_HIGH_TEMP.ordinal()] = 46;
        } catch (NoSuchFieldError e) {}
        try {
            // FIHATOM_NOT_SET takes the last label, 47. A switch can thus tell an Atom with
            // nothing set in this case group apart from a constant that has no entry and reads 0.
            FIH_ATOM_CASE[AtomsProto.Atom.FihAtomCase.FIHATOM_NOT_SET.ordinal()] = 47;
        } catch (NoSuchFieldError e) {}
        // Same scheme for PulledCase: allocated from the run-time constant count, then filled with
        // labels 1 to 23. This statement sits outside any try, so a failure here, such as the
        // PulledCase class failing to load, propagates out of the static block, and the class then
        // fails to initialize.
        PULLED_CASE = new int[AtomsProto.Atom.PulledCase.values().length];
        try {
            // Labels restart at 1 in each table, so the same number means different constants in
            // different tables. A switch must read the table that matches the enum whose ordinal
            // it passes in.
            PULLED_CASE[AtomsProto.Atom.PulledCase.WIFI_BYTES_TRANSFER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.WIFI_BYTES_TRANSFER_BY_FG_BG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.MOBILE_BYTES_TRANSFER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.MOBILE_BYTES_TRANSFER_BY_FG_BG.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.BLUETOOTH_BYTES_TRANSFER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.KERNEL_WAKELOCK.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.SUBSYSTEM_SLEEP_STATE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.CPU_TIME_PER_FREQ.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.CPU_TIME_PER_UID.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.CPU_TIME_PER_UID_FREQ.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.WIFI_ACTIVITY_INFO.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.MODEM_ACTIVITY_INFO.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.BLUETOOTH_ACTIVITY_INFO.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.PROCESS_MEMORY_STATE.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.SYSTEM_ELAPSED_REALTIME.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.SYSTEM_UPTIME.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.CPU_ACTIVE_TIME.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.CPU_CLUSTER_TIME.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.DISK_SPACE.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.REMAINING_BATTERY_CAPACITY.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.FULL_BATTERY_CAPACITY.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            PULLED_CASE[AtomsProto.Atom.PulledCase.TEMPERATURE.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            // PULLED_NOT_SET gets the final label, 23, so the not-set case has a branch of its own
            // rather than sharing 0 with unmapped constants.
            PULLED_CASE[AtomsProto.Atom.PulledCase.PULLED_NOT_SET.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        // PushedCase has the largest table here, with 70 labels. As with the others, slots for
        // constants not listed stay 0 and reach a switch's default branch.
        PUSHED_CASE = new int[AtomsProto.Atom.PushedCase.values().length];
        try {
            // Only NoSuchFieldError is caught. Any other throwable from a line like this passes
            // straight out of the static block and stops the rest of the table from being filled.
            PUSHED_CASE[AtomsProto.Atom.PushedCase.BLE_SCAN_STATE_CHANGED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.BLE_SCAN_RESULT_RECEIVED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.SENSOR_STATE_CHANGED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.GPS_SCAN_STATE_CHANGED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.SYNC_STATE_CHANGED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.SCHEDULED_JOB_STATE_CHANGED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.SCREEN_BRIGHTNESS_CHANGED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.WAKELOCK_STATE_CHANGED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.LONG_PARTIAL_WAKELOCK_STATE_CHANGED.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.MOBILE_RADIO_POWER_STATE_CHANGED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.WIFI_RADIO_POWER_STATE_CHANGED.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.BATTERY_SAVER_MODE_STATE_CHANGED.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.DEVICE_IDLE_MODE_STATE_CHANGED.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        // DEVICE_IDLE_MODE_STATE_CHANGED and DEVICE_IDLING_MODE_STATE_CHANGED are separate
        // constants with separate slots and labels, 13 and 14. If one constant were listed twice,
        // the later store would overwrite the earlier label in its slot.
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.DEVICE_IDLING_MODE_STATE_CHANGED.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.AUDIO_STATE_CHANGED.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.MEDIA_CODEC_STATE_CHANGED.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.CAMERA_STATE_CHANGED.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.FLASHLIGHT_STATE_CHANGED.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.UID_PROCESS_STATE_CHANGED.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.PROCESS_LIFE_CYCLE_STATE_CHANGED.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.SCREEN_STATE_CHANGED.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.BATTERY_LEVEL_CHANGED.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.CHARGING_STATE_CHANGED.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.PLUGGED_STATE_CHANGED.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.WAKEUP_ALARM_OCCURRED.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.KERNEL_WAKEUP_REPORTED.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.WIFI_LOCK_STATE_CHANGED.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.WIFI_SIGNAL_STRENGTH_CHANGED.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.WIFI_SCAN_STATE_CHANGED.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.PHONE_SIGNAL_STRENGTH_CHANGED.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.SETTING_CHANGED.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.ACTIVITY_FOREGROUND_STATE_CHANGED.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.ISOLATED_UID_CHANGED.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.PACKET_WAKEUP_OCCURRED.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.ANOMALY_DETECTED.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.APP_BREADCRUMB_REPORTED.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.APP_START_OCCURRED.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.APP_START_CANCELED.ordinal()] = 38;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.APP_START_FULLY_DRAWN.ordinal()] = 39;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.LMK_KILL_OCCURRED.ordinal()] = 40;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.PICTURE_IN_PICTURE_STATE_CHANGED.ordinal()] = 41;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.WIFI_MULTICAST_LOCK_STATE_CHANGED.ordinal()] = 42;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.LMK_STATE_CHANGED.ordinal()] = 43;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.APP_START_MEMORY_STATE_CAPTURED.ordinal()] = 44;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.SHUTDOWN_SEQUENCE_REPORTED.ordinal()] = 45;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.BOOT_SEQUENCE_REPORTED.ordinal()] = 46;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.DAVEY_OCCURRED.ordinal()] = 47;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.OVERLAY_STATE_CHANGED.ordinal()] = 48;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.FOREGROUND_SERVICE_STATE_CHANGED.ordinal()] = 49;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.CALL_STATE_CHANGED.ordinal()] = 50;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.KEYGUARD_STATE_CHANGED.ordinal()] = 51;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.KEYGUARD_BOUNCER_STATE_CHANGED.ordinal()] = 52;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.KEYGUARD_BOUNCER_PASSWORD_ENTERED.ordinal()] = 53;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.APP_DIED.ordinal()] = 54;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.RESOURCE_CONFIGURATION_CHANGED.ordinal()] = 55;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.BLUETOOTH_ENABLED_STATE_CHANGED.ordinal()] = 56;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.BLUETOOTH_CONNECTION_STATE_CHANGED.ordinal()] = 57;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.USB_CONNECTOR_STATE_CHANGED.ordinal()] = 58;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.SPEAKER_IMPEDANCE_REPORTED.ordinal()] = 59;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.HARDWARE_FAILED.ordinal()] = 60;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.PHYSICAL_DROP_DETECTED.ordinal()] = 61;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.CHARGE_CYCLES_REPORTED.ordinal()] = 62;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.MOBILE_CONNECTION_STATE_CHANGED.ordinal()] = 63;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.MOBILE_RADIO_TECHNOLOGY_CHANGED.ordinal()] = 64;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.USB_DEVICE_ATTACHED.ordinal()] = 65;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.APP_CRASH_OCCURRED.ordinal()] = 66;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.ANR_OCCURRED.ordinal()] = 67;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.WTF_OCCURRED.ordinal()] = 68;
        } catch (NoSuchFieldError e) {}
        try {
            PUSHED_CASE[AtomsProto.Atom.PushedCase.LOW_MEM_REPORTED.ordinal()] = 69;
        } catch (NoSuchFieldError e) {}
        try {
            // Last store of the static block. Once it returns, class initialization is complete,
            // and the Java class-initialization rules make all four filled tables visible to any
            // thread that then reads these fields.
            PUSHED_CASE[AtomsProto.Atom.PushedCase.PUSHED_NOT_SET.ordinal()] = 70;
        } catch (NoSuchFieldError e) {}
    }
}
