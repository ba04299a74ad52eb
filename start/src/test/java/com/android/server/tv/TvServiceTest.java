package com.android.server.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;

import com.mstar.android.tv.ITvService;
import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.vo.TvOsType.EnumInputSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

import start.Part009;
import start.Start;

/** The TV service as the start joins it: facade, receivers, volume sync and hotkey overlays. */
@RunWith(RobolectricTestRunner.class)
public class TvServiceTest {
    private static final Uri SOUND = Uri.parse("content://mstar.tv.usersetting/soundsetting");
    private Application mContext;
    private ITvService mTv;

    @Before
    public void boot() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        ContentValues volume = new ContentValues();
        volume.put("Volume", 60);
        mContext.getContentResolver().update(SOUND, volume, null, null);
        TvManager.getInstance().finalizeAllManager();
        Start.boot(mContext, new Part009());
        mTv = ITvService.Stub.asInterface(ServiceManager.getService("tv"));
    }

    /** Waits for the TV service's own handler threads, as the device's would run. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void facadeHandsOutClientsAndResumesAfterShutdown() throws Exception {
        assertNotNull(mTv.getTvChannel());
        assertNotNull(mTv.getTvCec());
        ShadowBinder.setCallingUid(10100); // an app
        try {
            mTv.shutdown();
            fail("shutdown needs the SHUTDOWN permission");
        } catch (SecurityException expected) {
        }
        shadowOf(mContext).grantPermissions(Binder.getCallingPid(), 10100, Manifest.permission.SHUTDOWN);
        mTv.shutdown();
        assertNull(mTv.getTvAudio());
        waitFor(() -> {
            try {
                return mTv.getTvAudio() != null;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void resumeWhileRunningLeavesOneSetOfReceiversForShutdownToRelease() throws Exception {
        shadowOf(mContext).grantPermissions(Manifest.permission.SHUTDOWN);
        mTv.resume();
        mTv.shutdown();
        TvService.sIsTvStart = false;
        mContext.sendBroadcast(new Intent("com.mstar.android.tv.ui.tvstart"));
        ShadowLooper.idleMainLooper();
        assertFalse(TvService.sIsTvStart);
    }

    @Test
    public void volumeIsRestoredAndMasterVolumeSyncedToUserSettings() throws Exception {
        AudioManager audio = mContext.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(60 * max / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Settings.System.putFloat(mContext.getContentResolver(), "volume_master", 0.35f);
        mContext.getContentResolver().notifyChange(Settings.System.getUriFor("volume_master"), null);
        ShadowLooper.idleMainLooper();
        try (Cursor c = mContext.getContentResolver().query(SOUND, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(35, c.getInt(c.getColumnIndex("Volume")));
            assertEquals(35, c.getInt(c.getColumnIndex("HPVolume")));
        }
    }

    @Test
    public void receiversTrackTvStartAndShutDownThePanel() throws Exception {
        mContext.sendBroadcast(new Intent("com.mstar.android.tv.ui.tvstart"));
        ShadowLooper.idleMainLooper();
        assertTrue(TvService.sIsTvStart);
        mContext.sendBroadcast(new Intent("com.mstar.android.tv.ui.tvend"));
        ShadowLooper.idleMainLooper();
        assertFalse(TvService.sIsTvStart);
        mContext.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        ShadowLooper.idleMainLooper();
        assertEquals("1", SystemProperties.get("mstar.lvds-off"));
    }

    @Test
    public void pictureHotkeyShowsThenAdvancesTheModeAlsoAfterShutdownAndResume() throws Exception {
        shadowOf(mContext).grantPermissions(Manifest.permission.SHUTDOWN);
        mTv.shutdown();
        mTv.resume();
        mTv.getTvPicture().setPictureModeIdx(3);
        mContext.sendBroadcast(new Intent("com.mstar.android.intent.action.PICTURE_MODE_BUTTON"));
        ShadowLooper.idleMainLooper();
        mContext.sendBroadcast(new Intent("com.mstar.android.intent.action.PICTURE_MODE_BUTTON"));
        ShadowLooper.idleMainLooper();
        waitFor(() -> {
            try {
                return mTv.getTvPicture().getPictureModeIdx() == 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aspectHotkeyOnVgaWritesTheModeItShows() throws Exception {
        TvManager.getInstance().setInputSource(EnumInputSource.E_INPUT_SOURCE_VGA);
        mTv.getTvPicture().setVideoArc(2); // 4:3; VGA leaves Default, 16:9, 4:3, 14:9, Dot by Dot
        mContext.sendBroadcast(new Intent("com.mstar.android.intent.action.ASPECT_RATIO_BUTTON"));
        ShadowLooper.idleMainLooper();
        mContext.sendBroadcast(new Intent("com.mstar.android.intent.action.ASPECT_RATIO_BUTTON"));
        ShadowLooper.idleMainLooper();
        waitFor(() -> {
            try {
                return mTv.getTvPicture().getVideoArc() == 8; // 14:9
            } catch (Exception e) {
                return false;
            }
        });
    }
}
