package com.android.server.ivvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.ServiceManager;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The floating overlays and settings sliders, as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class IvviOverlaysTest {
    @Test
    public void topTipShowsTheLockTextAndGoesAwayAfterThreeSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new IvviHost(app);
        IvviCoreManagerService core = (IvviCoreManagerService) ServiceManager.getService("ivviCoreService");
        core.showTopTipView(app, 1);
        ShadowLooper.idleMainLooper();
        java.lang.reflect.Field field = IvviCoreManagerService.class.getDeclaredField("mTopTipView");
        field.setAccessible(true);
        TopTipView tip = (TopTipView) field.get(core);
        assertTrue(tip.isAttachedToWindow());
        assertEquals(app.getString(R.string.lock_text), ((TextView) tip.findViewById(R.id.tip_message_tv)).getText().toString());
        for (int i = 0; i < 250 && tip.isAttachedToWindow(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(tip.isAttachedToWindow());
    }

    @Test
    public void floatViewBroadcastShowsThePanel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new IvviHost(app);
        IvviCoreManagerService core = (IvviCoreManagerService) ServiceManager.getService("ivviCoreService");
        java.lang.reflect.Field field = IvviCoreManagerService.class.getDeclaredField("mFloatingView");
        field.setAccessible(true);
        app.sendBroadcast(new Intent("com.android.yuedong.FLOAT_VIEW_SHOW").putExtra("showFlag", "1"));
        for (int i = 0; i < 100 && field.get(core) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        FloatingView panel = (FloatingView) field.get(core);
        for (int i = 0; i < 100 && !panel.isAttachedToWindow(); i++) {
            Thread.sleep(20);
        }
        assertTrue(panel.isAttachedToWindow());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, panel.width);
    }

    @Test
    public void volumeSliderKeepsToSeventyPercentAndUnmutesToAtLeastOne() {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = app.getSystemService(AudioManager.class);
        int cap = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 70 / 100;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, cap, 0);
        VolumeSetView volume = new VolumeSetView(app);
        volume.findViewById(R.id.iv_vol_increase).performClick();
        assertEquals(cap, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.findViewById(R.id.flyt_silent_mode).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.findViewById(R.id.flyt_resume_silent).performClick();
        assertEquals(cap, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.findViewById(R.id.flyt_silent_mode).performClick();
        volume.findViewById(R.id.flyt_silent_mode).performClick();
        volume.findViewById(R.id.flyt_resume_silent).performClick();
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, volume.getVisibility());
    }
}
