/*
 * Static facade over the app record service. Each query or registration first checks IN_USING and,
 * when it is false, returns a fixed fallback (null, -1, 0, false, STATE_GONE or 20) without
 * calling any other class. When it is true, registrations go to the AppRecordListenerManager
 * singleton, the notification query goes to OpNotificationInjector, and every other query goes to
 * the AppRecordManagerService singleton. The class also defines the flag bits that callers test
 * against getHoldingFlags results, the three uid states read by getUidState, and ListenerType,
 * which pairs each listener category with a stable integer.
 */
package com.android.server.am;

import com.android.server.notification.OpNotificationInjector;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class AppRecordManager {

    /**
     * Copied from the service's flag; every method below branches on it, so when it is off callers
     * get the fallback values throughout.
     */
    public final static boolean IN_USING = AppRecordManagerService.IN_USING;

    public final static int SENSOR_GPS = -1000;

    /**
     * Uid states as returned by getUidState; isUidAlive counts any state other than STATE_GONE as
     * alive, and getUidStateString names each one.
     */
    public static final int STATE_GONE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_IDLE = 2;

    /**
     * One bit per condition, so a uid's holding flags can combine several with bitwise OR. Bits 0
     * to 20 and bit 30 are assigned, and each assigned bit has a name in translateFlag, so a new
     * flag needs a matching check there.
     */
    public static final int FLAG_USING_SENSOR = 1 << 0;
    public static final int FLAG_USING_AUDIO = 1 << 1;
    public static final int FLAG_USING_VIDEO = 1 << 2;
    public static final int FLAG_USING_CAMERA = 1 << 3;
    public static final int FLAG_USING_FLASHLIGHT = 1 << 4;
    public static final int FLAG_USING_VIBRATOR = 1 << 5;
    public static final int FLAG_USING_GPS = 1 << 6;
    public static final int FLAG_USING_TRAFFIC = 1 << 7;
    public static final int FLAG_IS_PREDCTIONAPP = 1 << 8;
    public static final int FLAG_IS_HIGH_USED_APP = 1 << 9;
    public static final int FLAG_IS_FREEZE_APP = 1 << 10;
    public static final int FLAG_IS_FRONT_APP = 1 << 11;
    public static final int FLAG_IS_USER_LOCK_APP = 1 << 12;
    public static final int FLAG_HAS_NO_CLEAR_NOTIFICATION_APP = 1 << 13;
    public static final int FLAG_IS_SYSTEM_APP = 1 << 14;
    public static final int FLAG_IS_HIGH_POWER = 1 << 15;
    public static final int FLAG_IS_CUSTOM_PERSIST_APP = 1 << 16;
    public static final int FLAG_USING_BLUETOOTH = 1 << 17;
    public static final int FLAG_USING_TRAFFIC_HIGH = 1 << 18;
    public static final int FLAG_HAS_FLOAT_WIN_APP = 1 << 19;
    public static final int FLAG_REG_PSENSOR = 1 << 20;

    /**
     * Bit 30 is the highest bit that keeps the int positive, which the flag > 0 test at the end of
     * translateFlag relies on.
     */
    public static final int FLAG_IS_COLD_START = 1 << 30;

    /**
     * Any other value, negatives included, falls through the switch to "unknow".
     */
    public static String getUidStateString(int state) {
        switch (state) {
            case STATE_GONE:
                return "GONE";
            case STATE_ACTIVE:
                return "ACTIVE";
            case STATE_IDLE:
                return "IDLE";
        }
        return "unknow";
    }

    /**
     * Builds a comma-separated list of the names of the set bits, in the order of the checks below
     * rather than bit order (PSensor comes right after Sensor, ColdStart before TrafficHigh). For
     * example 66, which is Audio (2) plus GPS (64), first builds "Audio,GPS," and then becomes
     * "Audio,GPS" once the trailing comma is dropped; 0 gives "NONE".
     */
    public static String translateFlag(int flag) {
        StringBuilder sb = new StringBuilder();
        if ((flag & FLAG_USING_SENSOR) != 0) {
            sb.append("Sensor,");
        }

        if ((flag & FLAG_REG_PSENSOR) != 0) {
            sb.append("PSensor,");
        }

        if ((flag & FLAG_USING_AUDIO) != 0) {
            sb.append("Audio,");
        }

        if ((flag & FLAG_USING_VIDEO) != 0) {
            sb.append("Video,");
        }

        if ((flag & FLAG_USING_CAMERA) != 0) {
            sb.append("Camera,");
        }

        if ((flag & FLAG_USING_FLASHLIGHT) != 0) {
            sb.append("Flashlight,");
        }

        if ((flag & FLAG_USING_VIBRATOR) != 0) {
            sb.append("Vibrator,");
        }

        if ((flag & FLAG_USING_GPS) != 0) {
            sb.append("GPS,");
        }

        if ((flag & FLAG_USING_TRAFFIC) != 0) {
            sb.append("Traffic,");
        }

        if ((flag & FLAG_IS_PREDCTIONAPP) != 0) {
            sb.append("PredctionApp,");
        }

        if ((flag & FLAG_IS_HIGH_USED_APP) != 0) {
            sb.append("HighUsedApp,");
        }

        if ((flag & FLAG_IS_FREEZE_APP) != 0) {
            sb.append("FreezeApp,");
        }

        if ((flag & FLAG_IS_FRONT_APP) != 0) {
            sb.append("FrontApp,");
        }

        if ((flag & FLAG_IS_USER_LOCK_APP) != 0) {
            sb.append("UserLockApp,");
        }
        if ((flag & FLAG_HAS_NO_CLEAR_NOTIFICATION_APP) != 0) {
            sb.append("HASNOCLEAR,");
        }
        if ((flag & FLAG_IS_SYSTEM_APP) != 0) {
            sb.append("SystemApp,");
        }
        if ((flag & FLAG_IS_HIGH_POWER) != 0) {
            sb.append("HighPower,");
        }
        if ((flag & FLAG_IS_CUSTOM_PERSIST_APP) != 0) {
            sb.append("CustonPersist,");
        }
        if ((flag & FLAG_USING_BLUETOOTH) != 0) {
            sb.append("Bluetooh,");
        }

        if ((flag & FLAG_IS_COLD_START) != 0) {
            sb.append("ColdStart,");
        }

        if ((flag & FLAG_USING_TRAFFIC_HIGH) != 0) {
            sb.append("TrafficHigh,");
        }

        if ((flag & FLAG_HAS_FLOAT_WIN_APP) != 0) {
            sb.append("FloatWin,");
        }

        // For a positive flag the last character is the comma after the final name and is removed;
        // zero or a negative value yields NONE instead.
        if (flag > 0) {
            sb.deleteCharAt(sb.length() - 1);
        } else {
            sb.append("NONE");
        }


        return sb.toString();
    }

    /**
     * Registration does nothing when IN_USING is false, so nothing is recorded and no error is
     * reported; unregistering is silent in the same way.
     */
    public static void registerListener(ListenerType listenerType, IAppRecord recordListener) {
        if (!IN_USING) return;
        AppRecordListenerManager.getInstance()
                .registerListener(listenerType, recordListener);
    }

    public static void unregisterListener(ListenerType listenerType, IAppRecord recordListener) {
        if (!IN_USING) return;
        AppRecordListenerManager.getInstance()
                .unregisterListener(listenerType, recordListener);
    }

    /**
     * Returns -1 when disabled, so callers need to treat -1 as no uid.
     */
    public static int getUidFromPackageName(String packageName) {
        if (!IN_USING) return -1;
        return AppRecordManagerService.getInstance()
                .getUidFromPackageName(packageName);
    }

    public static String getPackageNameFromUid(int uid) {
        if (!IN_USING) return null;
        return AppRecordManagerService.getInstance()
                .getPackageNameFromUid(uid);
    }

    public static String getSensorName(int type) {
        if (!IN_USING) return null;
        return AppRecordManagerService.getInstance()
                .getSensorName(type);
    }

    /**
     * When disabled this returns the constant 20 without asking the service.
     */
    public static int getProcState(int uid) {
        if (!IN_USING) return 20;
        return AppRecordManagerService.getInstance().getProcState(uid);
    }

    /**
     * Unlike its neighbours this delegates to OpNotificationInjector rather than the service; the
     * four arguments pass through unchanged and -1 is returned when disabled.
     */
    public static int isPkgHoldNotification(String pkg, int uid, boolean isCareFg, boolean isPosted) {
        if (!IN_USING) return -1;
        return OpNotificationInjector.isPkgHoldNotification(pkg, uid, isCareFg, isPosted);

    }

    public static int getUidState(int uid) {
        if (!IN_USING) return STATE_GONE;
        return AppRecordManagerService.getInstance().getUidState(uid);
    }

    /**
     * Goes through getUidState, so the fallbacks agree: when disabled the state is STATE_GONE and
     * the answer is false.
     */
    public static boolean isUidAlive(int uid) {
        if (!IN_USING) return false;
        return getUidState(uid) != STATE_GONE;
    }

    /**
     * Returns 0 when disabled, which fails every FLAG_ test and which translateFlag renders as
     * NONE, so a disabled manager makes every uid look as if it holds nothing.
     */
    public static int getHoldingFlags(int uid) {
        if (!IN_USING) return 0;
        return AppRecordManagerService.getInstance().getHoldingFlag(uid);
    }

    /**
     * Answers from the service's isApp check; false when disabled.
     */
    public static boolean isThirdApp(int uid) {
        if (!IN_USING) return false;
        return AppRecordManagerService.getInstance().isApp(uid);
    }

    /**
     * Maps an isolated uid to the uid that owns it, via the service; -1 when disabled.
     * isIsolatedUid below tells whether a uid is isolated in the first place.
     */
    public static int getOwnerUid(int isolatedUid) {
        if (!IN_USING) return -1;
        return AppRecordManagerService.getInstance().getOwnerUid(isolatedUid);
    }

    /**
     * Returns null rather than an empty list when disabled, so callers must check for null before
     * iterating.
     */
    public static ArrayList<String> getPackagesUsingFlag(int flag) {
        if (!IN_USING) return null;
        return AppRecordManagerService.getInstance().getPackagesUsingFlag(flag);
    }

    public static boolean isIsolatedUid(int uid) {
        if (!IN_USING) return false;
        return AppRecordManagerService.getInstance().isIsolatedUid(uid);
    }

    /**
     * Get AppRecord From Uid.
     *
     * @param uid uid
     * @return AppRecord
     */
    public static AppRecord getAppRecordFromUid(int uid) {
        // Null is returned when disabled, so a null result does not by itself show that no record
        // exists for the uid.
        if (!IN_USING) return null;
        return AppRecordManagerService.getInstance().getAppRecordFromUid(uid);
    }

    /**
     * Get AppRecords From Uid, keyed by package name.
     *
     * @param uid uid
     * @return AppRecords
     */
    public static ConcurrentHashMap<String, AppRecord> getAppRecord(int uid) {
        // The four getAppRecord overloads differ only in their lookup key: uid alone yields a map
        // of records, while uid with package, uid with pid, or package alone yield a single
        // record.
        if (!IN_USING) return null;
        return AppRecordManagerService.getInstance().getAppRecord(uid);
    }

    /**
     * Get AppRecord From Uid and packageName.
     *
     * @param uid uid
     * @param pkgName packageName
     * @return AppRecord
     */
    public static AppRecord getAppRecord(int uid, String pkgName) {
        if (!IN_USING) return null;
        return AppRecordManagerService.getInstance().getAppRecord(uid, pkgName);
    }

    /**
     * Get AppRecord From Uid and pid.
     *
     * @param uid uid
     * @param pid pid
     * @return AppRecord
     */
    public static AppRecord getAppRecord(int uid, int pid) {
        if (!IN_USING) return null;
        return AppRecordManagerService.getInstance().getAppRecord(uid, pid);
    }

    /**
     * Get AppRecord From packageName.
     *
     * @param pkgName packageName
     * @return AppRecord
     */
    public static AppRecord getAppRecord(String pkgName) {
        if (!IN_USING) return null;
        return AppRecordManagerService.getInstance().getAppRecord(pkgName);
    }

    /**
     * Get PackageName From Uid and pid.
     *
     * @param uid uid
     * @param pid pid
     * @return PackageName
     */
    public static String getPackageName(int uid, int pid) {
        // Looks up the package of one specific process through the service; null when disabled.
        if (!IN_USING) return null;
        return AppRecordManagerService.getInstance().getPackageName(uid, pid);
    }
    /**
     * Each constant carries a fixed integer, 0 for UNKNOW and 1 to 25 for the rest in declaration
     * order, so a type can be passed as an int and turned back with valueOf(int).
     */
    public enum ListenerType {

        UNKNOW(0),
        SENSOR(1),
        AUDIO(2),
        VIDEO(3),
        CAMERA(4),
        FLASHLIGHT(5),
        VIBRATOR(6),
        GPS(7),
        TRAFFIC(8),
        PROCSTATE(9),
        UIDSTATE(10),
        PSSSTATE(11),
        PREDCTIONSTATE(12),
        HIGHUSEDAPP(13),
        FREEZEAPP(14),
        PROCESSSTATE(15),
        FRONTAPP(16),
        USERLOCK(17),
        HASNOCLEAR(18),
        BlUETOOTH(19),
        AUDIO_PID(20),
        VIDEO_PID(21),
        TRAFFICHIGH(22),
        FLOATWIN(23),
        PSENSOR(24),
        FRONTACTIVITY(25),
        ;

        private final int value;

        ListenerType(int value) {
            this.value = value;
        }

        /**
         * Get the integer value of this type.
         */
        public final int value() {
            return value;
        }

        /**
         * Overloads the enum's built-in valueOf(String). It maps 1 to 25 back to their constants
         * and every other value, 0 included, to UNKNOW; for example 19 gives BlUETOOTH and 26
         * gives UNKNOW. A new constant therefore needs a matching case here, or it will come back
         * as UNKNOW.
         */
        public static ListenerType valueOf(int value) {
            switch (value) {
                case 1:
                    return SENSOR;
                case 2:
                    return AUDIO;
                case 3:
                    return VIDEO;
                case 4:
                    return CAMERA;
                case 5:
                    return FLASHLIGHT;
                case 6:
                    return VIBRATOR;
                case 7:
                    return GPS;
                case 8:
                    return TRAFFIC;
                case 9:
                    return PROCSTATE;
                case 10:
                    return UIDSTATE;
                case 11:
                    return PSSSTATE;
                case 12:
                    return PREDCTIONSTATE;
                case 13:
                    return HIGHUSEDAPP;
                case 14:
                    return FREEZEAPP;
                case 15:
                    return PROCESSSTATE;
                case 16:
                    return FRONTAPP;
                case 17:
                    return USERLOCK;
                case 18:
                    return HASNOCLEAR;
                case 19:
                    return BlUETOOTH;
                case 20:
                    return AUDIO_PID;
                case 21:
                    return VIDEO_PID;
                case 22:
                    return TRAFFICHIGH;
                case 23:
                    return FLOATWIN;
                case 24:
                    return PSENSOR;
                case 25:
                    return FRONTACTIVITY;
                default:
                    return UNKNOW;
            }
        }
    }

}
