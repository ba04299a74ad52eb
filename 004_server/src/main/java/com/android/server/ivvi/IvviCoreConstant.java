/*
 * Holds only static final values shared by the ivvi service code: result codes for setting a
 * workout, bit flags for the controller's returned status, default and limit values for speed,
 * slope and targets, the index layout of a 28-slot result array, hardware key values paired with
 * message codes, fan, volume and drag commands, and broadcast action strings. Nothing here keeps
 * state or needs a call order. Primitive and String constants are compile-time constants, so Java
 * inlines them into the code that uses them, and that code must be rebuilt after a value changes.
 */
package com.android.server.ivvi;

/**
 * IvviCore系统层定义变量
 */
public final class IvviCoreConstant {

    /**
     * 扳锁 错误
     */
    public static final int MSG_SPEED_IS_NOT_VALID = -1;  //速度错误；
    /**
     * The validation errors run from -1 to -5, while the success and running codes are zero or
     * positive, so a sign test separates failure from success; MSG_TARGETSET_SUCCESSED is 0, so
     * "success" here includes zero.
     */
    public static final int MSG_SLOPE_IS_NOT_VALID = -2;  //坡度错误；
    public static final int MSG_TARGETDISTANCE_IS_NOT_VALID = -3;  //有氧目标距离错误；
    public static final int MSG_TARGETKCAL_IS_NOT_VALID = -4;  //目标卡路里错误；
    public static final int MSG_TARGETTIME_IS_NOT_VALID = -5;  //目标时间错误；
    /**
     * The success and running codes 999, 888, 110, 0 and 121 differ from each other and from every
     * validation error, so one int return can carry either kind.
     */
    public static final int MSG_PROGRAMTASK_SUCCESSED = 999;  //设置程序运行中；
    public static final int MSG_PROGRAMSET_SUCCESSED = 888;  //程序参数设置成功；
    public static final int MSG_TARGETTASK_SUCCESSED = 110;  //目标运动设置运行
    public static final int MSG_TARGETSET_SUCCESSED = 0;  //目标运动设置成功；
    public static final int MSG_SAVELOCK_RECONNECT = 121;  //保持下位机重新连接设置参数运行

    /**
     * -1234 lies outside the -1 to -5 range, so a restart signal is never mistaken for a
     * validation error.
     */
    public static final int MSG_SYSTEM_RBOOT = -1234;  //系统重启

    /**
     * 默认最大最小值,整机参数归0
     * .............................
     */
    public static final int MSG_SET_AT_TIME_DEFAULT = 0;

    /**
     * 定时检测时间 ms
     * .............................
     */
    public static final int DEFAULT_TARGET_TIMIER_SPACE = 1000; //1000/1秒
    /**
     * 运营版本出现下位机错误时,2秒后自动退出
     */
    public static final int ERROR_DIALOG_DISMISS_TIME = 2000;

    /**
     * 下位机返回状态: 错误码
     * .............................
     */
    public static final int PRO_OK = 0;
    /**
     * Each status is a single bit, so several can arrive in one int and are tested with a bitwise
     * AND; for example, 0x12 (16 + 2) sets both PRO_ERRNO_CMD_TIMEOUT and PRO_ERRNO_SAFE_DISCONN,
     * and only PRO_OK (0) has no bit set.
     */
    public static final int PRO_ERRNO = (1 << 0);
    public static final int PRO_ERRNO_SAFE_DISCONN = (1 << 1);
    public static final int PRO_ERRNO_NEED_PRESERVE = (1 << 2);
    public static final int PRO_ERRNO_PARAM = (1 << 3);
    /**
     * 1 << 4 is 16, the highest flag here; the next free bit is 1 << 5 (32).
     */
    public static final int PRO_ERRNO_CMD_TIMEOUT = (1 << 4);

    // 目标参数长度
    public static final int PARAM_POWER_MODE_LEN = 16;
    public static final int PARAM_SERIAL_NO_LEN = 16;

    /**
     * 正在运动--用于检测是否开着线程正在运动状态中
     * .............................
     */
    public static final int RUNNING_SLAVE_LOCK_CHECK_TIME = 200;
    public static final int RUNNING_COMPUTE_SPACE_TIME = 200;

    /**
     * 目标Kcal默认值
     * .............................
     */
    public static final double DEFAULT_KCAL_QUOTA = 30;
    /**
     * 当前速度默认值
     * .............................
     */
    public static final float DEFAULT_SPEED = 1f;
    /**
     * 最小速度
     */
    public static final float MIN_SPEED = 1f;
    /**
     * 最大速度
     */
    public static final float MAX_SPEED = 32f;

    /**
     * 默认坡度值
     */
    public static final int DEFAULT_SLOPE = 1;
    /**
     * Slope runs from 1 to 10, and the default equals the minimum; speed likewise runs from
     * MIN_SPEED 1f to MAX_SPEED 32f with a default of 1f, so both start at the bottom of their
     * range.
     */
    public static final int MIN_SLOPE = 1;
    public static final int MAX_SLOPE = 10;

    /**-------------速度,坡度步长------start*/
    public static final float DEFAULT_SPEED_STEP=1.0f;
    /**
     * With a speed step of 1.0f, 31 increases take MIN_SPEED 1f to MAX_SPEED 32f; with a slope
     * step of 1, slope has 10 levels from 1 to 10.
     */
    public static final int DEFAULT_SLOPE_STEP=1;
    /**-------------速度,坡度步长------end*/

    // 默认目标参数
    public static final long DEFAULT_TARGET_RUN_TIME = 1800000L;        //30分钟
    /**
     * 1800000 ms is 30 × 60 × 1000, and the L suffix makes it a long, unlike the double kcal and
     * distance targets.
     */
    public static final double DEFAULT_TARGET_RUN_KCAL = 1000;       //1000/千卡
    /**
     * The default kcal target (1000) is separate from DEFAULT_KCAL_QUOTA (30) above; the two
     * constants have different values.
     */
    public static final double DEFAULT_TARGET_RUN_DISTANCE = 5;      //5公里

    /**-------------存在几种模式,停止------------------------start*/
    public static final int STOPING_FLAG=0;
    /**
     * Stop is 0, each running flag is odd and its pause flag is the next even value: quick 1/2,
     * target 3/4, program 5/6.
     */
    public static final int QUICK_RUNNING_FLAG=1;
    public static final int QUICK_PAUSE_FLAG=2;
    public static final int TARGET_RUNNING_FLAG=3;
    public static final int TARGET_PAUSE_FLAG=4;
    public static final int PROGRAM_RUNNING_FLAG=5;
    /**
     * 6 is the highest state; any value outside 0 to 6 has no name here.
     */
    public static final int PROGRAM_PAUSE_FLAG=6;
    /**-------------存在几种模式,停止------------------------end*/

    //获取数组解析 RESULT_ARR_LEN    存放数组解析下标,避免,加减造成数据错误 ---------start
    public static final int RESULT_ARR_LEN = 28;
    /**
     * Indices 0 to 27 fill every slot of a RESULT_ARR_LEN (28) array with no gap or duplicate, so
     * a new index needs RESULT_ARR_LEN raised or the write goes out of bounds.
     */
    public static final int RESULT_ARR_INDEX_CURRENTSPEED = 0; //currentSpeed---有氧显示0速度
    public static final int RESULT_ARR_INDEX_SPEEDAVG = 1; //speedAvg
    public static final int RESULT_ARR_INDEX_THE_MAX_SPEED = 2; //theMaxSpeed---用于中间栏最大显示---------------------
    public static final int RESULT_ARR_INDEX_DEPLETETOTALKCAL = 3; //depleteTotalKcal
    /**
     * Distance takes two slots, km at 4 and m at 5.
     */
    public static final int RESULT_ARR_INDEX_TOTALDISTANCE_KM = 4; //currentDistanceInt---------------------------
    public static final int RESULT_ARR_INDEX_TOTALDISTANCE_M = 5; //currentDistanceDouble---------------------------
    /**
     * Elapsed time takes three slots: seconds at 6, hours at 7 and milliseconds at 17.
     */
    public static final int RESULT_ARR_INDEX_TOTALTIME_S = 6; //currentTimeInt
    public static final int RESULT_ARR_INDEX_TOTALTIME_H = 7; //currentTimeHour
    /**
     * The slope entries are not contiguous: current at 8, max at 9, average at 10 and total at 18.
     */
    public static final int RESULT_ARR_INDEX_CURRSLOPE = 8; //currslope   ---- 获取有氧显示--------------------------
    public static final int RESULT_ARR_INDEX_THE_MAX_SLOPE = 9; //theMaxSlope----------
    public static final int RESULT_ARR_INDEX_THE_AVG_SLOPE = 10; //theAvgSlope--------------
    /**
     * Heart rate uses current 11, max 12, average 13, total 19 and total time 26.
     */
    public static final int RESULT_ARR_INDEX_CURR_HEART_RATE = 11; //currHeartRate
    public static final int RESULT_ARR_INDEX_MAX_HEART_RATE = 12; //maxHeartRate
    public static final int RESULT_ARR_INDEX_AVG_HEART_RATE = 13; //avgHeartRate
    /**
     * The remaining-target values sit together at 14 (distance), 15 (time) and 16 (kcal).
     */
    public static final int RESULT_ARR_INDEX_TARGET_RESIDUE_DISTANCE = 14; //targetResidueDistanceInt--------------
    public static final int RESULT_ARR_INDEX_TARGET_RESIDUE_TIME = 15; //targetResidueTimeLongS--------
    public static final int RESULT_ARR_INDEX_TARGET_RESIDUE_KCAL = 16; //targetResidueKcal--------
    public static final int RESULT_ARR_INDEX_TOTAL_MS = 17; //currentTimeLong-------------------
    public static final int RESULT_ARR_INDEX_THE_TOTAL_SLOPE = 18; //theTotalSlope----------
    public static final int RESULT_ARR_INDEX_TOTAL_HEART_RATE = 19; //totalHeartRate----------
    /**
     * Indices 20 to 25 alternate RPM and drag: current RPM 20, average RPM 21, current drag 22,
     * average drag 23, then RPM total 24 and drag total 25.
     */
    public static final int RESULT_ARR_INDEX_RPM_CURRENT = 20; //RPM瞬间速度获取
    public static final int RESULT_ARR_INDEX_RPM_AVG = 21; //RPM平均
    public static final int RESULT_ARR_INDEX_DRAG_CURRENT = 22; //当前阻力等级获取
    public static final int RESULT_ARR_INDEX_DRAG_AVG = 23; //阻力等级平均
    public static final int RESULT_ARR_INDEX_RPM_TOTAL = 24; //RPM总数
    public static final int RESULT_ARR_INDEX_DRAG_TOTAL = 25; //阻力等级总数
    public static final int RESULT_ARR_INDEX_HEART_TOTAL_TIME = 26; //心率总时间
    /**
     * 27 is RESULT_ARR_LEN - 1, the last valid slot.
     */
    public static final int RESULT_ARR_INDEX_WATT = 27; //watt 瓦特数值
    //获取数组解析 ---------------------------------------end

    //*-------------hardKeyValueDefine 物理按键标识符------------------start*/
    /**
     * 物理按键标识符 1
     */
    public static final int HARD_KEYVALUE_START = 1;
    /**
     * Start is 1 and stop is 2; no key value 3 is defined here.
     */
    public static final int HARD_KEYVALUE_STOP = 2;
    /**
     * 定义message,按键物理按键对应value与Message
     * .............................
     */
    public static final int HARD_KEYVALUE_MESG_START = 1111;
    /**
     * Start, pause and resume share the leading digit 1 (1111, 1122, 1133) and stop is 2222,
     * matching key values 1 and 2; pause and resume have no raw key value of their own.
     */
    public static final int HARD_KEYVALUE_MESG_PAUSE = 1122;
    public static final int HARD_KEYVALUE_MESG_RESUME = 1133;
    public static final int HARD_KEYVALUE_MESG_STOP = 2222;
    /**
     * Raw key values stay below 100, while every message code here is 1111 or more, so a key value
     * and a message code never share an int.
     */
    public static final int HARD_KEYVALUE_SPEED_UP = 4;
    public static final int HARD_KEYVALUE_SPEED_DOWN = 5;
    /**
     * The drag key 15 pairs with the message 1515, repeating the key's digits.
     */
    public static final int HARD_KEYVALUE_ZULI = 15;
    public static final int HARD_KEYVALUE_ZULI_MSG = 1515;
    public static final int HARD_KEYVALUE_INCLINE_UP = 6;
    public static final int HARD_KEYVALUE_INCLINE_DOW = 7;
    public static final int HARD_KEYVALUE_PROGRAM = 8;
    public static final int HARD_KEYVALUE_MODE = 9;
    public static final int HARD_KEYVALUE_RESET = 10;
    /**
     * The volume, music, fan and custom-mode keys occupy 41 to 47 with no gap.
     */
    public static final int HARD_KEYVALUE_VOL_UP = 41;
    public static final int HARD_KEYVALUE_VOL_DOWN = 42;
    public static final int HARD_KEYVALUE_MUSIC_SWITCH = 43;
    public static final int HARD_KEYVALUE_MUSIC_UP = 44;
    public static final int HARD_KEYVALUE_MUSIC_DOWN = 45;
    public static final int HARD_KEYVALUE_FAN_SWITCH = 46;
    public static final int HARD_KEYVALUE_MODE_CUSTOM = 47;
    /**
     * Many message codes repeat the key's digits, for example speed up 4 to 4444, incline up 6 to
     * 6666, reset 10 to 101010 and fan switch 46 to 464646.
     */
    public static final int HARD_KEYVALUE_SPEED_UP_MSG = 4444;
    public static final int HARD_KEYVALUE_VOL_UP_MSG = 4141;
    public static final int HARD_KEYVALUE_VOL_DOWN_MSG = 4242;
    public static final int HARD_KEYVALUE_MUSIC_SWITCH_MSG = 4343;
    /**
     * The music-up message 44344 is distinct from SPEED_UP_MSG 4444.
     */
    public static final int HARD_KEYVALUE_MUSIC_UP_MSG = 44344;
    public static final int HARD_KEYVALUE_MUSIC_DOWN_MSG = 4545;
    public static final int HARD_KEYVALUE_SPEED_DOWN_MSG = 5555;
    public static final int HARD_KEYVALUE_INCLINE_UP_MSG = 6666;
    public static final int HARD_KEYVALUE_INCLINE_DOW_MSG = 7777;
    public static final int HARD_KEYVALUE_PROGRAM_MSG = 8888;
    public static final int HARD_KEYVALUE_MODE_MSG = 9999;
    public static final int HARD_KEYVALUE_RESET_MSG = 101010;
    public static final int HARD_KEYVALUE_FAN_SWITCH_MSG = 464646;
    public static final int HARD_KEYVALUE_MODE_CUSTOM_MSG = 474747;
    /**-----------------新加物理按键----------------------start*/
    public static final int HARD_KEYVALUE_PAUSE_DHZ = 59;
    /**
     * Each newer key's message is 100 * 911 + key, that is 91100 + key, so 59 gives 91159; all of
     * them fall in 91159 to 91192 and overlap no older code.
     */
    public static final int HARD_KEYVALUE_PAUSE_DHZ_MSG = 100 * 911 + 59;
    public static final int HARD_KEYVALUE_DEL_DHZ = 60;
    public static final int HARD_KEYVALUE_DEL_DHZ_MSG = 100 * 911 + 60;
    public static final int HARD_KEYVALUE_ENTER_DHZ = 61;
    public static final int HARD_KEYVALUE_ENTER_DHZ_MSG = 100 * 911 + 61;
    /**
     * Digit keys 0 to 9 are 62 to 71, so digit d has key 62 + d; for example, 5 is 67 and its
     * message is 91167.
     */
    public static final int HARD_KEYVALUE_NO0_DHZ = 62;
    public static final int HARD_KEYVALUE_NO0_DHZ_MSG = 100 * 911 + 62;
    public static final int HARD_KEYVALUE_NO1_DHZ = 63;
    public static final int HARD_KEYVALUE_NO1_DHZ_MSG = 100 * 911 + 63;
    public static final int HARD_KEYVALUE_NO2_DHZ = 64;
    public static final int HARD_KEYVALUE_NO2_DHZ_MSG = 100 * 911 + 64;
    public static final int HARD_KEYVALUE_NO3_DHZ = 65;
    public static final int HARD_KEYVALUE_NO3_DHZ_MSG = 100 * 911 + 65;
    public static final int HARD_KEYVALUE_NO4_DHZ = 66;
    public static final int HARD_KEYVALUE_NO4_DHZ_MSG = 100 * 911 + 66;
    public static final int HARD_KEYVALUE_NO5_DHZ = 67;
    public static final int HARD_KEYVALUE_NO5_DHZ_MSG = 100 * 911 + 67;
    public static final int HARD_KEYVALUE_NO6_DHZ = 68;
    public static final int HARD_KEYVALUE_NO6_DHZ_MSG = 100 * 911 + 68;
    public static final int HARD_KEYVALUE_NO7_DHZ = 69;
    public static final int HARD_KEYVALUE_NO7_DHZ_MSG = 100 * 911 + 69;
    public static final int HARD_KEYVALUE_NO8_DHZ = 70;
    public static final int HARD_KEYVALUE_NO8_DHZ_MSG = 100 * 911 + 70;
    public static final int HARD_KEYVALUE_NO9_DHZ = 71;
    public static final int HARD_KEYVALUE_NO9_DHZ_MSG = 100 * 911 + 71;
    /**
     * Mode keys 1 to 12 are 72 to 83, so mode n has key 71 + n; for example, mode 12 is 83.
     */
    public static final int HARD_KEYVALUE_MODE1_DHZ = 72;
    public static final int HARD_KEYVALUE_MODE1_DHZ_MSG = 100 * 911 + 72;
    public static final int HARD_KEYVALUE_MODE2_DHZ = 73;
    public static final int HARD_KEYVALUE_MODE2_DHZ_MSG = 100 * 911 + 73;
    public static final int HARD_KEYVALUE_MODE3_DHZ = 74;
    public static final int HARD_KEYVALUE_MODE3_DHZ_MSG = 100 * 911 + 74;
    public static final int HARD_KEYVALUE_MODE4_DHZ = 75;
    public static final int HARD_KEYVALUE_MODE4_DHZ_MSG = 100 * 911 + 75;
    public static final int HARD_KEYVALUE_MODE5_DHZ = 76;
    public static final int HARD_KEYVALUE_MODE5_DHZ_MSG = 100 * 911 + 76;
    public static final int HARD_KEYVALUE_MODE6_DHZ = 77;
    public static final int HARD_KEYVALUE_MODE6_DHZ_MSG = 100 * 911 + 77;
    public static final int HARD_KEYVALUE_MODE7_DHZ = 78;
    public static final int HARD_KEYVALUE_MODE7_DHZ_MSG = 100 * 911 + 78;
    public static final int HARD_KEYVALUE_MODE8_DHZ = 79;
    public static final int HARD_KEYVALUE_MODE8_DHZ_MSG = 100 * 911 + 79;
    public static final int HARD_KEYVALUE_MODE9_DHZ = 80;
    public static final int HARD_KEYVALUE_MODE9_DHZ_MSG = 100 * 911 + 80;
    public static final int HARD_KEYVALUE_MODE10_DHZ = 81;
    public static final int HARD_KEYVALUE_MODE10_DHZ_MSG = 100 * 911 + 81;
    public static final int HARD_KEYVALUE_MODE11_DHZ = 82;
    public static final int HARD_KEYVALUE_MODE11_DHZ_MSG = 100 * 911 + 82;
    public static final int HARD_KEYVALUE_MODE12_DHZ = 83;
    public static final int HARD_KEYVALUE_MODE12_DHZ_MSG = 100 * 911 + 83;
    /**
     * The fan-speed keys 84 to 86 are key values, distinct from the PRO_SET_FAN_LOW to
     * PRO_SET_FAN_HIGH commands 3 to 5 below.
     */
    public static final int HARD_KEYVALUE_LOWFAN_DHZ = 84;
    public static final int HARD_KEYVALUE_LOWFAN_DHZ_MSG = 100 * 911 + 84;
    public static final int HARD_KEYVALUE_MIDFAN_DHZ = 85;
    public static final int HARD_KEYVALUE_MIDFAN_DHZ_MSG = 100 * 911 + 85;
    public static final int HARD_KEYVALUE_HIGHFAN_DHZ = 86;
    public static final int HARD_KEYVALUE_HIGHFAN_DHZ_MSG = 100 * 911 + 86;
    /**
     * The direction keys up, down, left and right run 87 to 90.
     */
    public static final int HARD_KEYVALUE_UP_DHZ = 87;
    public static final int HARD_KEYVALUE_UP_DHZ_MSG = 100 * 911 + 87;
    public static final int HARD_KEYVALUE_DOWN_DHZ = 88;
    public static final int HARD_KEYVALUE_DOWN_DHZ_MSG = 100 * 911 + 88;
    public static final int HARD_KEYVALUE_LEFT_DHZ = 89;
    public static final int HARD_KEYVALUE_LEFT_DHZ_MSG = 100 * 911 + 89;
    public static final int HARD_KEYVALUE_RIGHT_DHZ = 90;
    public static final int HARD_KEYVALUE_RIGHT_DHZ_MSG = 100 * 911 + 90;
    public static final int HARD_KEYVALUE_DISPLAY_DHZ = 91;
    public static final int HARD_KEYVALUE_DISPLAY_DHZ_MSG = 100 * 911 + 91;
    public static final int HARD_KEYVALUE_BT_DHZ = 92;
    /**
     * 92 gives 91192, the top of the newer message range.
     */
    public static final int HARD_KEYVALUE_BT_DHZ_MSG = 100 * 911 + 92;
    /**-----------------新加物理按键----------------------end*/
    /**
     * 风扇及音量控制命令
     * .............................
     */
    public static final int PRO_SET_FAN_NA = 0;//无效
    /**
     * The fan and volume commands run 0 to 7, and sleep 8 and wake 9 continue the same numbering
     * further down.
     */
    public static final int PRO_SET_FAN_OPEN = 1;//开
    public static final int PRO_SET_FAN_CLOSE = 2;//关
    public static final int PRO_SET_FAN_LOW = 3;//低风速
    public static final int PRO_SET_FAN_MIDDLE = 4;//中风速
    public static final int PRO_SET_FAN_HIGH = 5;//高风速
    public static final int PRO_SET_OPEN_VOL = 6;//开启音量
    public static final int PRO_SET_CLOSE_VOL = 7;//关闭音量

    //当前状态 用于广播使用message.what
    public static final int FULL_TO_SHOW_FLOAT = 989898;//显示控制面板广播标识
    /**
     * The show and dismiss codes differ, 989898 against 979797, so one message.what value tells
     * them apart.
     */
    public static final int FULL_TO_DISMISS_FLOAT = 979797;//stop后,撤掉

    //显示控制面板,Service通讯
    public static final int FULL_TO_DISMISS_FLOATVIEW = 98989800;
    /**
     * These service codes are 989898 × 100 plus a two-digit suffix (00, 11, 33, 99), so they never
     * equal the six-digit FULL_TO_SHOW_FLOAT.
     */
    public static final int FULL_TO_SHOW_FLOATVIEW = 98989811;
    public static final int FULL_TO_SHOW_BACK = 98989833;
    public static final int FULL_TO_LOCK_APP = 98989899;

    /*二次注册通知信号*/
    public static final int DHZ_SECOND_REG = 97979797;
    /**
     * The OK and FAIL replies share the prefix 979797 with DHZ_SECOND_REG and differ only in the
     * last two digits, 11 and 00.
     */
    public static final int DHZ_SECOND_REG_OK = 97979711;
    public static final int DHZ_SECOND_REG_FAIL = 97979700;
    public static final int DHZ_REG_SCEOND_KM = 100;

    /**
     * 8 and 9 continue the PRO_SET command numbering after PRO_SET_CLOSE_VOL (7).
     */
    public static final int PRO_SET_SLEEP = 8;//休眠
    public static final int PRO_SET_WAKEUP = 9;//唤醒
    //阻力控制
    public static final int DRAG_UP = 33900;//增加
    /**
     * Each drag command from 33900 to 33909 has the message 339000 + (command - 33900); for
     * example, DRAG_Q_20 33905 gives 339005.
     */
    public static final int DRAG_UP_MSG = 339000;//增加
    public static final int DRAG_DOWN = 33901;//减少
    public static final int DRAG_DOWN_MSG = 339001;//减少
    /**
     * The preset levels step by 5: level 5k has the command 33901 + k, so 5 is 33902 and 40 is
     * 33909.
     */
    public static final int DRAG_Q_5 = 33902;
    public static final int DRAG_Q_5_MSG = 339002;
    public static final int DRAG_Q_10 = 33903;
    public static final int DRAG_Q_10_MSG = 339003;
    public static final int DRAG_Q_15 = 33904;
    public static final int DRAG_Q_15_MSG = 339004;
    public static final int DRAG_Q_20 = 33905;
    public static final int DRAG_Q_20_MSG = 339005;
    public static final int DRAG_Q_25 = 33906;
    public static final int DRAG_Q_25_MSG = 339006;
    public static final int DRAG_Q_30 = 33907;
    public static final int DRAG_Q_30_MSG = 339007;
    public static final int DRAG_Q_35 = 33908;
    public static final int DRAG_Q_35_MSG = 339008;
    public static final int DRAG_Q_40 = 33909;
    public static final int DRAG_Q_40_MSG = 339009;
    /**
     * 339010 continues the message sequence but has no matching raw drag command.
     */
    public static final int DRAG_Q_0_SLEEP_MSG = 339010;//阻力归0/休眠

    /**
     * ---数据交互使用的一些定义
     */
    public static final int SEND_TOUCH_MSG = 19981998;
    /**
     * These two data-exchange codes differ from each other and from the key and message codes
     * above.
     */
    public static final int NFCID_INF_MSG = 696969;
    /**
     * ---提示显示消息
     */
    public static final int FULL_TO_SHOW_TIP_MESG1 = 7301;
    /**
     * The tip messages 7301 to 7303 stay below the 9999 mode message and differ from every key
     * message defined here.
     */
    public static final int FULL_TO_SHOW_TIP_MESG2 = 7302;
    public static final int FULL_TO_DISMISS_TIP_MESG = 7303;//stop后,撤掉

    /**
     * ---使用广播键定义
     *  标识符
     * .............................
     */
    public static final String ERR_NO_INTENT = "android.intent.ivvicore.ERROR_NO";
    /**
     * All action strings share the prefix android.intent.ivvicore.; SPEED_TOMAX_TIP carries the
     * suffix SPEED_NEW_TIP, so a receiver has to match the string value, not the constant's name.
     */
    public static final String NFC_ID_INTENT = "android.intent.ivvicore.NFC_ID";
    public static final String TOUCH_DOWN_INTENT = "android.intent.ivvicore.TOUCH_DOWN";
    public static final String SPEED_TOMAX_TIP = "android.intent.ivvicore.SPEED_NEW_TIP";//速度到最高值提示---发广播

    //禁止构造
    private IvviCoreConstant() {
        // Throwing means even a constructor call made through reflection fails, so the class can
        // only be used through its static members.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    // 延迟存储数据间隔
    public static final int SAVE_DATA_DELAY = 3 * 1000;        // 延迟存储数据时间--存储调用间隔或超时时间

    // 目标参数设置
    public static final int THREAD_TARGET_SET_SLEEP_TIME = 1000; // 延迟发送目标参数--休眠时间
    /**
     * With the 1000 sleep time above, ten runs that each sleep once add up to 10 × 1000 = 10000 of
     * sleep.
     */
    public static final int THREAD_TARGET_SET_RUN_TIMES = 10;    // 目标参数延迟线程, 循环执行的次数
}
