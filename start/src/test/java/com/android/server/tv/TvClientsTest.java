package com.android.server.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Binder;
import android.os.ServiceManager;

import com.mstar.android.tv.ITvAtscChannel;
import com.mstar.android.tv.ITvChannel;
import com.mstar.android.tv.ITvParentalControl;
import com.mstar.android.tv.ITvPipPop;
import com.mstar.android.tv.ITvPvr;
import com.mstar.android.tv.ITvS3D;
import com.mstar.android.tv.ITvService;
import com.mstar.android.tvapi.atv.vo.EnumGetProgramInfo;
import com.mstar.android.tvapi.atv.vo.EnumSetProgramInfo;
import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.vo.EnumPipReturn;
import com.mstar.android.tvapi.common.vo.PvrPlaybackSpeed;
import com.mstar.android.tvapi.common.vo.TvOsType.EnumInputSource;
import com.mstar.android.tvapi.common.vo.VideoWindowType;
import com.mstar.android.tvapi.dtv.atsc.vo.UsaMpaaRatingType;
import com.mstar.android.tvapi.dtv.atsc.vo.UsaTvRatingInformation;

import java.lang.reflect.Field;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import start.Part009;
import start.Start;

/** The TV clients through the service the start registers, with the chip's stand-in behind them. */
@RunWith(RobolectricTestRunner.class)
public class TvClientsTest {
    private ITvService mTv;

    @Before
    public void boot() throws Exception {
        TvManager.getInstance().finalizeAllManager();
        Start.boot(RuntimeEnvironment.getApplication(), new Part009());
        mTv = ITvService.Stub.asInterface(ServiceManager.getService("tv"));
    }

    @Test
    public void channelSwitchModeIsValidatedAndStored() throws Exception {
        ITvChannel channel = mTv.getTvChannel();
        assertFalse(channel.setChannelSwitchMode(DataBaseDesk.EN_MS_CHANNEL_SWITCH_MODE.values().length));
        assertFalse(channel.setChannelSwitchMode(-1));
        assertTrue(channel.setChannelSwitchMode(DataBaseDesk.EN_MS_CHANNEL_SWITCH_MODE.MS_CHANNEL_SWM_FREEZE.ordinal()));
        assertEquals(DataBaseDesk.EN_MS_CHANNEL_SWITCH_MODE.MS_CHANNEL_SWM_FREEZE.ordinal(), channel.getChannelSwitchMode());
        assertEquals(EnumInputSource.E_INPUT_SOURCE_NONE, TvManager.getInstance().getCurrentInputSource());
    }

    @Test
    public void atvProgramInfoIsWrittenAndReadBack() throws Exception {
        ITvChannel channel = mTv.getTvChannel();
        assertEquals(1, channel.setAtvProgramInfo(EnumSetProgramInfo.E_SET_AUDIO_STANDARD.ordinal(), 5, 3));
        assertEquals(3, channel.getAtvProgramInfo(EnumGetProgramInfo.E_GET_AUDIO_STANDARD.ordinal(), 5));
    }

    @Test
    public void vchipLocksArePackedIntoTheDatabaseAndReadBack() throws Exception {
        ITvAtscChannel atsc = mTv.getTvAtscChannel();
        UsaTvRatingInformation locks = new UsaTvRatingInformation();
        locks.bTV_Y7_FV_Lock = true;
        locks.bTV_PG_D_Lock = true;
        locks.bTV_MA_ALL_Lock = true;
        assertTrue(atsc.setUsaTvRatingLock(locks));
        UsaTvRatingInformation back = mTv.getTvIsdbChannel().getUsaTvRatingLock();
        assertTrue(back.bTV_Y7_FV_Lock && back.bTV_PG_D_Lock && back.bTV_MA_ALL_Lock);
        assertFalse(back.bTV_Y7_ALL_Lock || back.bTV_PG_ALL_Lock || back.bTV_14_D_Lock);
        UsaMpaaRatingType mpaa = new UsaMpaaRatingType();
        mpaa.enUaMpaaRatingType = UsaMpaaRatingType.EnumUsaMpaaRatingType.E_USA_MPAA_R;
        mpaa.isNr = true;
        atsc.setUsaMpaaRatingLock(mpaa);
        assertEquals(UsaMpaaRatingType.EnumUsaMpaaRatingType.E_USA_MPAA_R, atsc.getUsaMpaaRatingLock().enUaMpaaRatingType);
        assertTrue(atsc.setCanadaEngRatingLock(3));
        assertEquals(3, atsc.getCanadaEngRatingLock());
        atsc.setRR5RatingPair(1, 2, 1);
        assertEquals(1, atsc.getRR5RatingPair(2, 3).get(1).rR5RatingPair_id);
        assertEquals(0, atsc.getRR5RatingPair(2, 3).get(0).rR5RatingPair_id);
    }

    @Test
    public void programSelectionReportsSuccess() throws Exception {
        assertTrue(mTv.getTvAtscChannel().programSel(7, 1));
        assertEquals(7, mTv.getTvChannel().getCurrentChannelNumber());
        assertTrue(mTv.getTvIsdbChannel().programSel(9, 1));
        assertEquals(9, mTv.getTvChannel().getCurrentChannelNumber());
    }

    @Test
    public void threeDSettingsAreKeptPerInputSource() throws Exception {
        ITvS3D s3d = mTv.getTvS3D();
        int sideBySide = DataBaseDesk.EN_ThreeD_Video_DISPLAYFORMAT.DB_ThreeD_Video_DISPLAYFORMAT_SIDE_BY_SIDE.ordinal();
        TvManager.getInstance().setInputSource(EnumInputSource.E_INPUT_SOURCE_HDMI);
        assertTrue(s3d.setDisplayFormat(sideBySide));
        assertEquals(sideBySide, s3d.getDisplayFormat());
        TvManager.getInstance().setInputSource(EnumInputSource.E_INPUT_SOURCE_ATV);
        assertEquals(0, s3d.getDisplayFormat());
        assertTrue(s3d.set3DDepthMode(7));
        assertEquals(7, s3d.get3DDepthMode());
        // without the chip's manager the settings are still kept, under no source
        Field manager = TvManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        Object chip = manager.get(null);
        manager.set(null, null);
        try {
            assertTrue(s3d.set3DDepthMode(3));
            assertEquals(3, s3d.get3DDepthMode());
        } finally {
            manager.set(null, chip);
        }
        assertEquals(7, s3d.get3DDepthMode());
    }

    @Test
    public void pipIsOnlyEnabledForTwoDifferentSources() throws Exception {
        ITvPipPop pip = mTv.getTvPipPop();
        pip.setPipSubwindow(new VideoWindowType());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        int hdmi = EnumInputSource.E_INPUT_SOURCE_HDMI.ordinal();
        int atv = EnumInputSource.E_INPUT_SOURCE_ATV.ordinal();
        assertFalse(pip.checkPipSupport(hdmi, hdmi));
        assertFalse(pip.checkPipSupport(-1, atv));
        assertEquals(EnumPipReturn.E_PIP_NOT_SUPPORT.ordinal(), pip.enablePipTV(hdmi, hdmi, new VideoWindowType()));
        assertEquals(EnumPipReturn.E_PIP_SUCCESS.ordinal(), pip.enablePipTV(hdmi, atv, new VideoWindowType()));
        assertTrue(pip.isPipModeEnabled());
        // the main window may take every listed source but the sub one, and no other
        assertArrayEquals(IntStream.rangeClosed(atv + 1, EnumInputSource.E_INPUT_SOURCE_STORAGE.ordinal()).toArray(),
                pip.getMainWindowSourceList());
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("showpip", shown.getStringExtra("cmd"));
        assertEquals("com.mstar.pipservice", shown.getPackage());
        assertTrue(pip.disablePip());
        assertFalse(pip.isPipModeEnabled());
        assertEquals("removepip", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("cmd"));
    }

    @Test
    public void pvrRecordsAndPlaysBack() throws Exception {
        ITvPvr pvr = mTv.getTvPvr();
        assertEquals(0, pvr.startRecord());
        assertTrue(pvr.isRecording());
        pvr.stopRecord();
        assertFalse(pvr.isRecording());
        pvr.startPlayback("/mnt/usb/rec1.ts");
        assertTrue(pvr.isPlaybacking());
        assertEquals("/mnt/usb/rec1.ts", pvr.getCurPlaybackingFileName());
        pvr.setPlaybackSpeed(PvrPlaybackSpeed.EnumPvrPlaybackSpeed.E_PVR_PLAYBACK_SPEED_2X.ordinal());
        assertEquals(PvrPlaybackSpeed.EnumPvrPlaybackSpeed.E_PVR_PLAYBACK_SPEED_2X.ordinal(), pvr.getPlaybackSpeed());
    }

    @Test
    public void smallClientsForwardToTheChip() throws Exception {
        mTv.getTvParentalControl().setParentalControlRating(12);
        assertEquals(12, mTv.getTvParentalControl().getParentalControlRating());
        mTv.getTvMhl().setAutoSwitch(true);
        assertTrue(mTv.getTvMhl().getAutoSwitch());
        assertTrue(mTv.getTvGinga().enableGinga());
        assertTrue(mTv.getTvGinga().isGingaEnabled());
        assertTrue(mTv.getTvGinga().startApplication(1, 2));
        assertTrue(mTv.getTvGinga().isGingaRunning());
        assertTrue(mTv.getTvEpg().getEventInfo(0, 0, 0L, 10).isEmpty());
    }

    @Test
    public void parentalControlsNeedTheirPermission() throws Exception {
        ITvParentalControl parental = mTv.getTvParentalControl();
        parental.setParentalPassword(1234);
        parental.setSystemLock(true);
        parental.setParentalControlRating(12);
        ShadowBinder.setCallingUid(10100); // an app
        try {
            parental.getParentalPassword();
            fail("the password is only read with MODIFY_PARENTAL_CONTROLS");
        } catch (SecurityException expected) {
        }
        try {
            parental.setParentalPassword(0);
            fail("the password is only reset with MODIFY_PARENTAL_CONTROLS");
        } catch (SecurityException expected) {
        }
        try {
            parental.setSystemLock(false);
            fail("the lock is only lifted with MODIFY_PARENTAL_CONTROLS");
        } catch (SecurityException expected) {
        }
        try {
            parental.setParentalControlRating(0);
            fail("the rating is only changed with MODIFY_PARENTAL_CONTROLS");
        } catch (SecurityException expected) {
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Binder.getCallingPid(), 10100,
                Manifest.permission.MODIFY_PARENTAL_CONTROLS);
        assertEquals(1234, parental.getParentalPassword());
        assertTrue(parental.isSystemLock());
        assertEquals(12, parental.getParentalControlRating());
    }
}
