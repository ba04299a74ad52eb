/*
 * Serves the ITvS3D binder interface by storing 3D video settings per input source and applying
 * them to the TV's three-dimension manager. Each setter first writes its value through
 * updateVideo3DMode, keyed by the current source's ordinal, and then drives the hardware through
 * TvManager. The one exception is the self-adaptive detection flag, which is kept only in the HDMI
 * row. Getters read the stored rows back, except getLrViewSwitch, which asks the hardware. Format
 * changes black out the video with a mute, switch the 3D mode, then unmute, either directly or
 * through a delayed Runnable posted on a Handler. Each TvCommonException is caught and printed
 * rather than passed to the binder caller.
 */
package com.android.server.tv;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.android.server.tv.DataBaseDesk.EN_ThreeD_Video_3DOUTPUTASPECT;
import com.android.server.tv.DataBaseDesk.EN_ThreeD_Video_3DTO2D;
import com.android.server.tv.DataBaseDesk.EN_ThreeD_Video_DISPLAYFORMAT;
import com.android.server.tv.DataBaseDesk.EN_ThreeD_Video_LRVIEWSWITCH;
import com.android.server.tv.DataBaseDesk.EN_ThreeD_Video_SELFADAPTIVE_DETECT;
import com.android.server.tv.DataBaseDeskImpl.S3D_TABLE_FIELD;
import com.mstar.android.tv.ITvS3D;
import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.Enum3dAspectRatioType;
import com.mstar.android.tvapi.common.vo.Enum3dType;
import com.mstar.android.tvapi.common.vo.EnumScalerWindow;
import com.mstar.android.tvapi.common.vo.EnumScreenMuteType;
import com.mstar.android.tvapi.common.vo.TvOsType.EnumInputSource;

/**
 * Holds no per-call state apart from the settings store and the delayed-unmute Handler. Each
 * request therefore works from the hardware's current source and 3D format at the moment it runs.
 */
public class TvS3DClient extends ITvS3D.Stub {

    private static final String TAG = "TvS3DClient";
    /**
     * Settings store for the 3D table. It is shared with other users of DataBaseDeskImpl's
     * per-context instance, so values written here are what later getters and other components
     * read back.
     */
    private DataBaseDeskImpl db;

    public TvS3DClient(TvCommonClient commonBinder, Context context, TvHanlder mHandler,
            DataBaseDeskImpl database) {
        // The store comes from DataBaseDeskImpl's instance getter for the given context, not from
        // the other constructor arguments.
        db = DataBaseDeskImpl.getDataBaseMgrInstance(context);
    }

    /**
     * Returns the ordinal of the current source. Callers use it both as the settings row key and
     * as an index into EnumInputSource.values(), so the two must stay in the same order. It is
     * E_INPUT_SOURCE_NONE when the manager is null or the query throws.
     */
    private int getCurrentInputSource() {
        EnumInputSource curSourceType = EnumInputSource.E_INPUT_SOURCE_NONE;
        int inputSrcInt = -1;

        try {
            if (TvManager.getInstance() != null) {
                curSourceType = TvManager.getInstance().getCurrentInputSource();
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        // When the query fails, curSourceType keeps its NONE default, so the settings update or
        // read lands on the NONE ordinal's row instead of a real source's row.
        inputSrcInt = curSourceType.ordinal();
        Log.d(TAG, "getCurrentInputSource, return int " + inputSrcInt);
        return inputSrcInt;
    }

    private boolean isSignalStable() {
        Log.d(TAG, "isSignalStable");
        // Starts false, so a missing manager or a thrown query reads as an unstable signal.
        // Callers then skip detection or leave the screen muted.
        boolean isSignalStable = false;

        try {
            if (TvManager.getInstance() != null) {
                if (TvManager.getInstance().getPlayerManager().isSignalStable()) {
                    isSignalStable = true;
                } else {
                    isSignalStable = false;
                }
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }

        return isSignalStable;
    }

    @Override
    public boolean setSelfAdaptiveDetect(int selfAdaptiveDetect) throws RemoteException {
        // Snapshot of the hardware 3D format taken before any setting changes. If the manager is
        // missing or throws, it stays EN_3D_NONE, and the storage frame-packing branches below are
        // never taken.
        Enum3dType current3dFormat = Enum3dType.EN_3D_NONE;
        Enum3dType _3dtype;

        Log.d(TAG, "setSelfAdaptiveDetect, paras selfAdaptiveDetect is " + selfAdaptiveDetect);

        try {
            if (TvManager.getInstance() != null) {
                current3dFormat = TvManager.getInstance().getThreeDimensionManager()
                        .getCurrent3dFormat();
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }

        // Only the OFF value is stored as given. Any other input, including RIGHT_NOW, is stored
        // as WHEN_SOURCE_CHANGE, paired with an AUTO display format for the current source. For
        // example, passing RIGHT_NOW makes getSelfAdaptiveDetect later return the
        // WHEN_SOURCE_CHANGE ordinal and getDisplayFormat return AUTO.
        if (selfAdaptiveDetect == EN_ThreeD_Video_SELFADAPTIVE_DETECT.DB_ThreeD_Video_SELF_ADAPTIVE_DETECT_OFF.ordinal()) {
            // The detection flag goes to the HDMI row whatever source is active.
            // getSelfAdaptiveDetect and getDisplayFormat query that same row, so the flag acts as
            // one global setting.
            db.updateVideo3DMode(S3D_TABLE_FIELD.eThreeDVideoSelfAdaptiveDetect,
                    selfAdaptiveDetect,
                    EnumInputSource.E_INPUT_SOURCE_HDMI.ordinal());
            //set display format to none
            db.updateVideo3DMode(S3D_TABLE_FIELD.eThreeDVideoDisplayFormat,
                    EN_ThreeD_Video_DISPLAYFORMAT.DB_ThreeD_Video_DISPLAYFORMAT_NONE.ordinal(),
                    getCurrentInputSource());
        } else {
            db.updateVideo3DMode(S3D_TABLE_FIELD.eThreeDVideoSelfAdaptiveDetect,
                    EN_ThreeD_Video_SELFADAPTIVE_DETECT.DB_ThreeD_Video_SELF_ADAPTIVE_DETECT_WHEN_SOURCE_CHANGE.ordinal(),
                    EnumInputSource.E_INPUT_SOURCE_HDMI.ordinal());
            db.updateVideo3DMode(S3D_TABLE_FIELD.eThreeDVideoDisplayFormat,
                    EN_ThreeD_Video_DISPLAYFORMAT.DB_ThreeD_Video_DISPLAYFORMAT_AUTO.ordinal(),
                    getCurrentInputSource());
        }

        // Every call clears the 3D-to-2D setting of the current source to NONE before the hardware
        // is touched, whichever branch follows.
        db.updateVideo3DMode(S3D_TABLE_FIELD.eThreeDVideo3DTo2D, EN_ThreeD_Video_3DTO2D.DB_ThreeD_Video_3DTO2D_NONE.ordinal(),
                getCurrentInputSource());

        // Three hardware paths. WHEN_SOURCE_CHANGE only arms the detect flag. RIGHT_NOW re-applies
        // or detects a format immediately. Every other value, OFF included, disarms detection and
        // returns the picture to 2D.
        if (selfAdaptiveDetect == EN_ThreeD_Video_SELFADAPTIVE_DETECT.DB_ThreeD_Video_SELF_ADAPTIVE_DETECT_WHEN_SOURCE_CHANGE.ordinal()) {
            try {
                if (TvManager.getInstance() != null) {
                    TvManager.getInstance().getThreeDimensionManager().set3dFormatDetectFlag(true);
                }
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
        } else if (selfAdaptiveDetect == EN_ThreeD_Video_SELFADAPTIVE_DETECT.DB_ThreeD_Video_SELF_ADAPTIVE_DETECT_RIGHT_NOW.ordinal()) {
            // With an unstable signal, RIGHT_NOW changes nothing in hardware and leaves the detect
            // flag as it was; only the database rows above are updated.
            if (isSignalStable()) {
                // A storage source already playing a frame-packing format (1080P or 720P)
                // re-enables that same format instead of running detection. The picture is blacked
                // out around the switch.
                if ((EnumInputSource.E_INPUT_SOURCE_STORAGE.ordinal() == getCurrentInputSource()) && ((current3dFormat == Enum3dType.EN_3D_FRAME_PACKING_1080P)
                        || (current3dFormat == Enum3dType.EN_3D_FRAME_PACKING_720P))) {
                    try {
                        if (TvManager.getInstance() != null) {
                            TvManager.getInstance().setVideoMute(true, EnumScreenMuteType.E_BLACK,
                                    0, EnumInputSource.values()[getCurrentInputSource()]);
                            // The finally clause lifts the mute even if enable3d throws. The
                            // exception still reaches the outer catch, and in that case the detect
                            // flag is not armed.
                            try {
                                TvManager.getInstance().getThreeDimensionManager()
                                        .enable3d(current3dFormat);
                            } finally {
                                TvManager.getInstance().setVideoMute(false, EnumScreenMuteType.E_BLACK,
                                        0, EnumInputSource.values()[getCurrentInputSource()]);
                            }
                            TvManager.getInstance().getThreeDimensionManager()
                                    .set3dFormatDetectFlag(true);
                        }
                    } catch (TvCommonException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (TvManager.getInstance() != null) {
                            TvManager.getInstance().setVideoMute(true, EnumScreenMuteType.E_BLACK,
                                    0, EnumInputSource.values()[getCurrentInputSource()]);
                            // Drops any active 3D mode before detection. The detected type is
                            // applied only when it is not NONE, so a signal with no recognised 3D
                            // format ends up in plain 2D.
                            if (current3dFormat != Enum3dType.EN_3D_NONE) {
                                TvManager.getInstance().getThreeDimensionManager()
                                        .enable3d(Enum3dType.EN_3D_NONE);
                            }

                            _3dtype = TvManager.getInstance().getThreeDimensionManager()
                                    .detect3dFormat(EnumScalerWindow.E_MAIN_WINDOW);
                            Log.d(TAG, "setSelfAdaptiveDetect _3dtype" + _3dtype);
                            if (_3dtype != Enum3dType.EN_3D_NONE) {
                                TvManager.getInstance().getThreeDimensionManager()
                                        .enable3d(_3dtype);
                            }

                            TvManager.getInstance().setVideoMute(false, EnumScreenMuteType.E_BLACK,
                                    0, EnumInputSource.values()[getCurrentInputSource()]);
                            // The detect flag is armed only after the unmute succeeds. An
                            // exception anywhere earlier in this block skips it.
                            TvManager.getInstance().getThreeDimensionManager()
                                    .set3dFormatDetectFlag(true);
                        }
                    } catch (TvCommonException e) {
                        e.printStackTrace();
                        // A failure may have happened after the mute at the top of the block, so
                        // the unmute is retried here. It sits in its own try because setVideoMute
                        // can itself throw TvCommonException.
                        try {
                            if (TvManager.getInstance() != null) {
                                TvManager.getInstance().setVideoMute(false, EnumScreenMuteType.E_BLACK,
                                        0, EnumInputSource.values()[getCurrentInputSource()]);
                            }
                        } catch (TvCommonException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // OFF or an unrecognised value. As above, storage with frame packing is special-cased:
            // the current frame-packing content is converted to 2D instead of having 3D switched
            // off.
            if ((EnumInputSource.E_INPUT_SOURCE_STORAGE.ordinal() == getCurrentInputSource()) && ((current3dFormat == Enum3dType.EN_3D_FRAME_PACKING_1080P)
                    || (current3dFormat == Enum3dType.EN_3D_FRAME_PACKING_720P))) {
                try {
                    if (TvManager.getInstance() != null) {
                        // Detection is disarmed before the mode changes.
                        TvManager.getInstance().getThreeDimensionManager()
                                .set3dFormatDetectFlag(false);
                        TvManager.getInstance().setVideoMute(true, EnumScreenMuteType.E_BLACK, 0,
                                EnumInputSource.values()[getCurrentInputSource()]);
                        TvManager.getInstance().getThreeDimensionManager().enable3dTo2d(current3dFormat);
                        // The unmute depends on a stable signal. When the signal is not stable the
                        // black mute stays on after this call returns.
                        if (isSignalStable()) {
                            TvManager.getInstance().setVideoMute(false, EnumScreenMuteType.E_BLACK,
                                    0, EnumInputSource.values()[getCurrentInputSource()]);
                        }
                    }
                } catch (TvCommonException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (TvManager.getInstance() != null) {
                        // Detection is disarmed before the mode changes.
                        TvManager.getInstance().getThreeDimensionManager()
                                .set3dFormatDetectFlag(false);
                        TvManager.getInstance().setVideoMute(true, EnumScreenMuteType.E_BLACK,
                                0, EnumInputSource.values()[getCurrentInputSource()]);
                        TvManager.getInstance().getThreeDimensionManager()
                                .enable3d(Enum3dType.EN_3D_NONE);

                        // ATV is unmuted even without a stable signal. Any other source without a
                        // stable signal keeps the black mute set just above.
                        if (isSignalStable() ||
                                EnumInputSource.values()[getCurrentInputSource()] == EnumInputSource.E_INPUT_SOURCE_ATV) {
                            TvManager.getInstance().setVideoMute(false, EnumScreenMuteType.E_BLACK,
                                    0, EnumInputSource.values()[getCurrentInputSource()]);
                        }
                    }
                } catch (TvCommonException e) {
                    e.printStackTrace();
                }
            }
        }


        // Returns true on every path, including when the manager was missing or a hardware call
        // threw.
        return true;
    }

    @Override
    public int getSelfAdaptiveDetect() throws RemoteException {
        int value = -1;
        // Reads the global detection flag from the HDMI row, the same row setSelfAdaptiveDetect
        // writes.
        value = db.queryVideo3DMode(S3D_TABLE_FIELD.eThreeDVideoSelfAdaptiveDetect,
                EnumInputSource.E_INPUT_SOURCE_HDMI.ordinal());
        Log.d(TAG, "getSelfAdaptiveDetect, return int " + value);
        return value;
    }

    @Override
    public boolean setDisplayFormat(int displayFormat) throws RemoteException {
        Log.d(TAG, "----->setDisplayFormat, paras displayFormat is " + displayFormat);
        // The requested format is stored before any hardware work. It stays stored even if the
        // enable call below fails or returns false.
        db.updateVideo3DMode(S3D_TABLE_FIELD.eThreeDVideoDisplayFormat, displayFormat,
                getCurrentInputSource());
        // Stays true if the manager is missing, if enable3d throws, or if AUTO is chosen with an
        // unstable signal. Otherwise it carries the boolean returned by the last enable3d call.
        boolean ret = true;

        //set Mute
        try {
            if (TvManager.getInstance() != null) {
                TvManager.getInstance().setVideoMute(true, EnumScreenMuteType.E_BLACK, 0,
                        EnumInputSource.values()[getCurrentInputSource()]);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }

        // Maps each stored display-format ordinal to a hardware 3D type. For example, the
        // SIDE_BY_SIDE ordinal enables EN_3D_SIDE_BY_SIDE_HALF, and FRAME_PACKING always uses the
        // 1080P variant.
        if (displayFormat == EN_ThreeD_Video_DISPLAYFORMAT.DB_ThreeD_Video_DISPLAYFORMAT_SIDE_BY_SIDE.ordinal()) {
            try {
                if (TvManager.getInstance() != null) {
                    ret = TvManager.getInstance().getThreeDimensionManager()
                            .enable3d(Enum3dType.EN_3D_SIDE_BY_SIDE_HALF);
                }
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
        } else if (displayFormat == EN_ThreeD_Video_DISPLAYFORMAT.DB_ThreeD_Video_DISPLAYFORMAT_TOP_BOTTOM.ordinal()) {
            try {
                if (TvManager.getInstance() != null) {
                    ret = TvManager.getInstance().getThreeDimensionManager()
                            .enable3d(Enum3dType.EN_3D_TOP_BOTTOM);
                }
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
        } else if (displayFormat == EN_ThreeD_Video_DISPLAYFORMAT.DB_ThreeD_Video_DISPLAYFORMAT_FRAME_PACKING.ordinal()) {
            try {
                if (TvManager.getInstance() != null) {
                    ret = TvManager.getInstance().getThreeDimensionManager()
                            .enable3d(Enum3dType.EN_3D_FRAME_PACKING_1080P);
                }
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
        } else if (displayFormat == EN_ThreeD_Video_DISPLAYFORMAT.DB_ThreeD_Video_DISPLAYFORMAT_LINE_ALTERNATIVE.ordinal()) {
            try {
                if (TvManager.getInstance() != null) {
                    ret = TvManager.getInstance().getThreeDimensionManager()
                            .enable3d(Enum3dType.EN_3D_LINE_ALTERNATIVE);
                }
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
        } else if (displayFormat == EN_ThreeD_Video_DISPLAYFORMAT.DB_ThreeD_Video_DISPLAYFORMAT_2DTO3D.ordinal()) {
            try {
                if (TvManager.getInstance() != null) {
                    ret = TvManager.getInstance().getThreeDimensionManager()
                            .enable3d(Enum3dType.EN_3D_2DTO3D);
                }
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
        } else if (displayFormat == EN_ThreeD_Video_DISPLAYFORMAT.DB_ThreeD_Video_DISPLAYFORMAT_AUTO.ordinal()) {
            //check signal if it is 3D
            Enum3dType _3dtype = Enum3dType.EN_3D_NONE;
            // AUTO detects the format on the main window and enables whatever it finds, including
            // EN_3D_NONE. With an unstable signal, the 3D mode is left as it was.
            if (isSignalStable()) {
                try {
                    if (TvManager.getInstance() != null) {
                        _3dtype = TvManager.getInstance().getThreeDimensionManager()
                                .detect3dFormat(EnumScalerWindow.E_MAIN_WINDOW);
                        ret = TvManager.getInstance().getThreeDimensionManager().enable3d(_3dtype);
                    }
                } catch (TvCommonException e) {
                    e.printStackTrace();
                }
            }
        } else if (displayFormat == EN_ThreeD_Video_DISPLAYFORMAT.DB_ThreeD_Video_DISPLAYFORMAT_CHECK_BOARD.ordinal()) {
            try {
                if (TvManager.getInstance() != null) {
                    Log.d(TAG, "------------>EN_ThreeD_Video_DISPLAYFORMAT is EN_3D_CHECK_BORAD");
                    ret = TvManager.getInstance().getThreeDimensionManager()
                            .enable3d(Enum3dType.EN_3D_CHECK_BORAD);
                }
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
        } else if (displayFormat == EN_ThreeD_Video_DISPLAYFORMAT.DB_ThreeD_Video_DISPLAYFORMAT_PIXEL_ALTERNATIVE.ordinal()) {
            try {
                if (TvManager.getInstance() != null) {
                    Log.d(TAG,
                            "------------>EN_ThreeD_Video_DISPLAYFORMAT is EN_3D_PIXEL_ALTERNATIVE");
                    ret = TvManager.getInstance().getThreeDimensionManager()
                            .enable3d(Enum3dType.EN_3D_PIXEL_ALTERNATIVE);
                }
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
        } else if (displayFormat == EN_ThreeD_Video_DISPLAYFORMAT.DB_ThreeD_Video_DISPLAYFORMAT_FRAME_ALTERNATIVE.ordinal()) {
            try {
                if (TvManager.getInstance() != null) {
                    Log.d(TAG,
                            "------------>EN_ThreeD_Video_DISPLAYFORMAT is EN_3D_FRAME_ALTERNATIVE");
                    ret = TvManager.getInstance().getThreeDimensionManager()
                            .enable3d(Enum3dType.EN_3D_FRAME_ALTERNATIVE);
                }
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
        } else {
            // Any ordinal not matched above, such as NONE or an out-of-range value, turns 3D off.
            Log.d(TAG, "----->setDisplayFormat, EN_ThreeD_Video_DISPLAYFORMAT is " +
                    EN_ThreeD_Video_DISPLAYFORMAT.DB_ThreeD_Video_DISPLAYFORMAT_FRAME_ALTERNATIVE.ordinal());
            try {
                if (TvManager.getInstance() != null) {
                    Log.d(TAG, "------------>EN_ThreeD_Video_DISPLAYFORMAT is EN_3D_NONE");
                    ret = TvManager.getInstance().getThreeDimensionManager()
                            .enable3d(Enum3dType.EN_3D_NONE);
                }
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
        }

        //Set UnMute
        try {
            if (TvManager.getInstance() != null) {
                Log.d(TAG, "------------>EN_ThreeD_Video_DISPLAYFORMAT is E_BLACK");
                // The unmute follows the mode switch immediately. set3DTo2D differs here: it
                // defers the unmute through the Handler.
                TvManager.getInstance().setVideoMute(false, EnumScreenMuteType.E_BLACK, 0,
                        EnumInputSource.values()[getCurrentInputSource()]);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int getDisplayFormat() throws RemoteException {
        int value = -1;
        // NONE is only the starting value. Both branches below overwrite it.
        value = EN_ThreeD_Video_DISPLAYFORMAT.DB_ThreeD_Video_DISPLAYFORMAT_NONE.ordinal();

        //self adaptive on HDMI, it is always Auto
        if (db.queryVideo3DMode(S3D_TABLE_FIELD.eThreeDVideoSelfAdaptiveDetect,
                EnumInputSource.E_INPUT_SOURCE_HDMI.ordinal()) ==
                EN_ThreeD_Video_SELFADAPTIVE_DETECT.DB_ThreeD_Video_SELF_ADAPTIVE_DETECT_OFF.ordinal()) {
            // Only with detection OFF does the per-source stored format count. For example, if the
            // HDMI row holds WHEN_SOURCE_CHANGE, this returns AUTO even on a source whose row
            // holds SIDE_BY_SIDE.
            value = db.queryVideo3DMode(S3D_TABLE_FIELD.eThreeDVideoDisplayFormat,
                    getCurrentInputSource());
        } else {
            //self adaptive is on, report auto
            value = EN_ThreeD_Video_DISPLAYFORMAT.DB_ThreeD_Video_DISPLAYFORMAT_AUTO.ordinal();
        }

        Log.d(TAG, "getDisplayFormat, return int " + value);
        return value;
    }

    @Override
    public boolean set3DTo2D(int displayMode) throws RemoteException {
        Log.d(TAG, "set3DTo2D, paras displayMode is " + displayMode);
        // Stored for the current source first, regardless of how the hardware calls below turn
        // out.
        db.updateVideo3DMode(S3D_TABLE_FIELD.eThreeDVideo3DTo2D, displayMode,
                getCurrentInputSource());
        boolean ret = true;

        //Set Mute
        try {
            if (TvManager.getInstance() != null) {
                TvManager.getInstance().setVideoMute(true, EnumScreenMuteType.E_BLACK, 0,
                        EnumInputSource.values()[getCurrentInputSource()]);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }

        // Same ordinal-to-type mapping as setDisplayFormat, but through enable3dTo2d. There is no
        // check-board or pixel-alternative case, so those values, like any unmatched one, reach
        // the NONE branch.
        if (displayMode == EN_ThreeD_Video_3DTO2D.DB_ThreeD_Video_3DTO2D_SIDE_BY_SIDE.ordinal()) {
            try {
                if (TvManager.getInstance() != null) {
                    ret = TvManager.getInstance().getThreeDimensionManager()
                            .enable3dTo2d(Enum3dType.EN_3D_SIDE_BY_SIDE_HALF);
                }
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
        } else if (displayMode == EN_ThreeD_Video_3DTO2D.DB_ThreeD_Video_3DTO2D_TOP_BOTTOM.ordinal()) {
            try {
                if (TvManager.getInstance() != null) {
                    ret = TvManager.getInstance().getThreeDimensionManager()
                            .enable3dTo2d(Enum3dType.EN_3D_TOP_BOTTOM);
                }
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
        } else if (displayMode == EN_ThreeD_Video_3DTO2D.DB_ThreeD_Video_3DTO2D_FRAME_PACKING.ordinal()) {
            try {
                if (TvManager.getInstance() != null) {
                    ret = TvManager.getInstance().getThreeDimensionManager()
                            .enable3dTo2d(Enum3dType.EN_3D_FRAME_PACKING_1080P);
                }
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
        } else if (displayMode == EN_ThreeD_Video_3DTO2D.DB_ThreeD_Video_3DTO2D_LINE_ALTERNATIVE.ordinal()) {
            try {
                if (TvManager.getInstance() != null) {
                    ret = TvManager.getInstance().getThreeDimensionManager()
                            .enable3dTo2d(Enum3dType.EN_3D_LINE_ALTERNATIVE);
                }
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
        } else if (displayMode == EN_ThreeD_Video_3DTO2D.DB_ThreeD_Video_3DTO2D_AUTO.ordinal()) {
            //check signal if it is 3D
            Enum3dType _3dtype = Enum3dType.EN_3D_NONE;
            // AUTO detects the current format and converts whatever is found, including
            // EN_3D_NONE. With an unstable signal, ret stays true and the hardware is unchanged.
            if (isSignalStable()) {
                try {
                    if (TvManager.getInstance() != null) {
                        _3dtype = TvManager.getInstance().getThreeDimensionManager()
                                .detect3dFormat(EnumScalerWindow.E_MAIN_WINDOW);
                        ret = TvManager.getInstance().getThreeDimensionManager()
                                .enable3dTo2d(_3dtype);
                    }
                } catch (TvCommonException e) {
                    e.printStackTrace();
                }
            }
        } else if (displayMode == EN_ThreeD_Video_3DTO2D.DB_ThreeD_Video_3DTO2D_FRAME_ALTERNATIVE.ordinal()) {
            try {
                if (TvManager.getInstance() != null) {
                    ret = TvManager.getInstance().getThreeDimensionManager()
                            .enable3dTo2d(Enum3dType.EN_3D_FRAME_ALTERNATIVE);
                }
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
        } else {
            //any other mode, disable 3D
            try {
                if (TvManager.getInstance() != null) {
                    ret = TvManager.getInstance().getThreeDimensionManager()
                            .enable3dTo2d(Enum3dType.EN_3D_NONE);
                }
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
        }

        //Set UnMute after a short delay
        handler.removeCallbacks(resetVideoMute);
        // Removing the pending callback first keeps only one unmute queued. Repeated calls within
        // 250 ms push the unmute to 250 ms after the last call, and the screen stays black until
        // then.
        handler.postDelayed(resetVideoMute, 250);

        return ret;
    }

    @Override
    public int getDisplay3DTo2DMode() throws RemoteException {
        int value = -1;
        value = db.queryVideo3DMode(S3D_TABLE_FIELD.eThreeDVideo3DTo2D, getCurrentInputSource());
        Log.d(TAG, "getDisplay3DTo2DMode, return int " + value);
        return value;
    }

    @Override
    public boolean set3DDepthMode(int mode3dDepth) throws RemoteException {
        Log.d(TAG, "set3DDepthMode, paras mode3dDepth is " + mode3dDepth);
        // The same integer is stored and passed to set3dGain. No range check is done here.
        db.updateVideo3DMode(S3D_TABLE_FIELD.eThreeDVideo3DDepth, mode3dDepth,
                getCurrentInputSource());
        try {
            if (TvManager.getInstance() != null) {
                // A failure here is only printed; the stored value keeps the new depth and the
                // method still returns true.
                TvManager.getInstance().getThreeDimensionManager().set3dGain(mode3dDepth);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public int get3DDepthMode() throws RemoteException {
        int value = -1;
        value = db.queryVideo3DMode(S3D_TABLE_FIELD.eThreeDVideo3DDepth, getCurrentInputSource());
        Log.d(TAG, "get3DDepthMode, return int " + value);
        return value;
    }

    @Override
    public boolean set3DOffsetMode(int mode3dOffset) throws RemoteException {
        Log.d(TAG, "set3DOffsetMode, paras mode3dOffset is " + mode3dOffset);
        // The same integer is stored and passed to set3dOffset. No range check is done here.
        db.updateVideo3DMode(S3D_TABLE_FIELD.eThreeDVideo3DOffset, mode3dOffset,
                getCurrentInputSource());
        try {
            if (TvManager.getInstance() != null) {
                TvManager.getInstance().getThreeDimensionManager().set3dOffset(mode3dOffset);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public int get3DOffsetMode() throws RemoteException {
        int value = -1;
        value = db.queryVideo3DMode(S3D_TABLE_FIELD.eThreeDVideo3DOffset, getCurrentInputSource());
        Log.d(TAG, "get3DOffsetMode, return int " + value);
        return value;
    }

    @Override
    public boolean setAutoStartMode(int autoStartMode) throws RemoteException {
        Log.d(TAG, "setAutoStartMode, paras autoStartMode is " + autoStartMode);
        // Only stored; nothing here applies the auto-start setting to hardware.
        db.updateVideo3DMode(S3D_TABLE_FIELD.eThreeDVideoAutoStart, autoStartMode,
                getCurrentInputSource());
        return true;
    }

    @Override
    public int getAutoStartMode() throws RemoteException {
        int value = -1;
        value = db.queryVideo3DMode(S3D_TABLE_FIELD.eThreeDVideoAutoStart, getCurrentInputSource());
        Log.d(TAG, "getAutoStartMode, return int " + value);
        return value;
    }

    @Override
    public boolean set3DOutputAspectMode(int outputAspectMode) throws RemoteException {
        Log.d(TAG, "set3DOutputAspectMode, paras outputAspectMode is " + outputAspectMode);
        // Defaults to FULL. Any value other than CENTER or AUTOADAPTED maps to FULL.
        Enum3dAspectRatioType arType = Enum3dAspectRatioType.E_3D_ASPECTRATIO_FULL;
        db.updateVideo3DMode(S3D_TABLE_FIELD.eThreeDVideo3DOutputAspect, outputAspectMode,
                getCurrentInputSource());

        //Set Mute
        try {
            if (TvManager.getInstance() != null) {
                TvManager.getInstance().setVideoMute(true, EnumScreenMuteType.E_BLACK, 0,
                        EnumInputSource.values()[getCurrentInputSource()]);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }

        // Mapping: CENTER gives E_3D_ASPECTRATIO_CENTER and AUTOADAPTED gives
        // E_3D_ASPECTRATIO_AUTO. For example, an out-of-range ordinal still applies FULL while the
        // raw value stays stored.
        if (outputAspectMode == EN_ThreeD_Video_3DOUTPUTASPECT.DB_ThreeD_Video_3DOUTPUTASPECT_CENTER.ordinal()) {
            arType = Enum3dAspectRatioType.E_3D_ASPECTRATIO_CENTER;
        } else if (outputAspectMode == EN_ThreeD_Video_3DOUTPUTASPECT.DB_ThreeD_Video_3DOUTPUTASPECT_AUTOADAPTED.ordinal()) {
            arType = Enum3dAspectRatioType.E_3D_ASPECTRATIO_AUTO;
        } else {
            arType = Enum3dAspectRatioType.E_3D_ASPECTRATIO_FULL;
        }
        try {
            if (TvManager.getInstance() != null) {
                TvManager.getInstance().getThreeDimensionManager().set3dArc(arType);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }

        //Set UnMute
        try {
            if (TvManager.getInstance() != null) {
                // The unmute is attempted even when set3dArc failed, so the screen is not left
                // black by a failed aspect change.
                TvManager.getInstance().setVideoMute(false, EnumScreenMuteType.E_BLACK, 0,
                        EnumInputSource.values()[getCurrentInputSource()]);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * new Handler() binds to the looper of the thread that constructs this object, so
     * resetVideoMute runs there and not on the binder thread that posted it.
     */
    private Handler handler = new Handler();
    /**
     * Unmutes whatever source is current when it runs, not when it was posted. If the source
     * changes within the 250 ms delay, the new source is the one unmuted.
     */
    private Runnable resetVideoMute = new Runnable() {
        @Override
        public void run() {
            try {
                // A missing manager or a thrown TvCommonException leaves the mute in place, with
                // no further retry.
                if (TvManager.getInstance() != null) {
                    TvManager.getInstance().setVideoMute(false, EnumScreenMuteType.E_BLACK, 0,
                            EnumInputSource.values()[getCurrentInputSource()]);
                }
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public int get3DOutputAspectMode() throws RemoteException {
        int value = -1;
        value = db.queryVideo3DMode(S3D_TABLE_FIELD.eThreeDVideo3DOutputAspect,
                getCurrentInputSource());
        Log.d(TAG, "get3DOutputAspectMode, return int " + value);
        return value;
    }

    @Override
    public boolean setLrViewSwitch(int LrViewSwitchMode) throws RemoteException {
        Log.d(TAG, "setLrViewSwitch, paras LrViewSwitchMode is " + LrViewSwitchMode);
        db.updateVideo3DMode(S3D_TABLE_FIELD.eThreeDVideoLRViewSwitch, LrViewSwitchMode,
                getCurrentInputSource());
        try {
            if (TvManager.getInstance() != null) {
                // Only NOTEXCHANGE disables the left/right swap. Every other value, including
                // out-of-range ones, enables it.
                if (EN_ThreeD_Video_LRVIEWSWITCH.DB_ThreeD_Video_LRVIEWSWITCH_NOTEXCHANGE.ordinal() == LrViewSwitchMode) {
                    TvManager.getInstance().getThreeDimensionManager().disable3dLrSwitch();
                } else {
                    TvManager.getInstance().getThreeDimensionManager().enable3dLrSwitch();
                }
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public int getLrViewSwitch() throws RemoteException {
        // Read from hardware rather than from the stored row, so it reflects the live state. It
        // reads as not swapped when the manager is missing or the query throws.
        boolean bLRSwitch = false;
        try {
            if (TvManager.getInstance() != null) {
                bLRSwitch = TvManager.getInstance().getThreeDimensionManager().is3dLrSwitched();
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getLrViewSwitch, return int " + bLRSwitch);
        // Converts the hardware boolean back to the settings enum: true gives EXCHANGE, false
        // gives NOTEXCHANGE.
        if (bLRSwitch) {
            return EN_ThreeD_Video_LRVIEWSWITCH.DB_ThreeD_Video_LRVIEWSWITCH_EXCHANGE.ordinal();
        }

        return EN_ThreeD_Video_LRVIEWSWITCH.DB_ThreeD_Video_LRVIEWSWITCH_NOTEXCHANGE.ordinal();
    }

    @Override
    public void setDisplayFormatForUI(int threedDisplayFormatIdx) throws RemoteException {
        // Stores the display format for the current source without muting or touching the 3D
        // hardware. A later getDisplayFormat returns it only while the HDMI detection flag is OFF.
        db.updateVideo3DMode(S3D_TABLE_FIELD.eThreeDVideoDisplayFormat, threedDisplayFormatIdx,
                getCurrentInputSource());
    }
}
