package com.android.server.ivvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.android.server.ivvi.IvviHost.get;
import static com.android.server.ivvi.IvviHost.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.OemFrameworkResources;
import android.media.AudioManager;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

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
        TopTipView tip = (TopTipView) get(core, "mTopTipView");
        assertTrue(tip.isAttachedToWindow());
        assertEquals(app.getString(R.string.lock_text), ((TextView) tip.findViewById(R.id.tip_message_tv)).getText().toString());
        until(() -> !tip.isAttachedToWindow());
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

    @Test
    public void floatingButtonClickHidesThePanelThenShowsItAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new IvviHost(app, "com.example.video");
        IvviCoreManagerService core = (IvviCoreManagerService) ServiceManager.getService("ivviCoreService");
        // boot scripts done (set until seen: earlier tests' cores poll it too)
        until(() -> {
            SystemProperties.set("persist.sys.bs_completed", "1");
            return get(core, "mFloatingButton") instanceof FloatingButton b && b.isAttachedToWindow();
        });
        FloatingButton button = (FloatingButton) get(core, "mFloatingButton");
        assertEquals("0", SystemProperties.get("persist.sys.dismissfloat"));
        assertTrue(((View) get(core, "mFloatingView")).isAttachedToWindow());
        for (String flag : new String[] {"0", "1"}) {
            button.findViewById(R.id.floatview_show_bt).performClick();
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            assertEquals("com.android.yuedong.FLOAT_VIEW_SHOW", sent.get(sent.size() - 1).getAction());
            assertEquals(flag, sent.get(sent.size() - 1).getStringExtra("showFlag"));
            until(() -> flag.equals("1") == (get(core, "mFloatingView") instanceof View v && v.isAttachedToWindow()));
        }
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, ((FloatingView) get(core, "mFloatingView")).width);
    }

    @Test
    public void inclineTouchPreviewsThenCommitsTheValueLessTheOffset() {
        Application app = RuntimeEnvironment.getApplication();
        SystemProperties.set("persist.sys.sub", "3");
        InclineSetView incline = new InclineSetView(new OemFrameworkResources.Device(app));
        List<String> calls = new ArrayList<>();
        incline.setInclineChangeListener(new InclineSetView.InclineChangeListener() {
            public void onInclineChanging(int oldIncline, int newIncline) {
                calls.add("changing " + oldIncline + "," + newIncline);
            }

            public void onInclineChanged(int oldIncline, int newIncline) {
                calls.add("changed " + oldIncline + "," + newIncline);
            }
        });
        View row = incline.findViewById(R.id.incline_linearlayout);
        TextView shown = incline.findViewById(R.id.incline_textview);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 0, 0));
        assertEquals("-3", shown.getText().toString());
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 0, 0));
        assertEquals("1", shown.getText().toString());
        assertEquals(1, incline.getIncline());
        assertEquals(List.of("changing 0,-3", "changed 0,1"), calls);
    }
}
