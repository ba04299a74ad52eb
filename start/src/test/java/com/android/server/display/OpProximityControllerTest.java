package com.android.server.display;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Process;
import android.os.SystemProperties;

import com.android.internal.os.BackgroundThread;
import com.android.server.OnePlusUtil.OnePlusFrontMonitor;
import com.android.server.am.AppRecordListener;
import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import start.Part003Rest;
import start.Start;

/** Job 88: proximity events restricted while a social app holds the proximity sensor and audio, until raised. */
@RunWith(RobolectricTestRunner.class)
public class OpProximityControllerTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private final List<Boolean> mEnabled = new ArrayList<>(); // what the display power controller was told

    private static void idle(int seconds) {
        shadowOf(BackgroundThread.get().getLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void socialAppWithProximityAndAudioRestrictsUntilRaised() throws Exception {
        freshRoot();
        SensorManager sensors = mContext.getSystemService(SensorManager.class);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(accel);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(33171028)); // the vendor motion sensor
        shadowOf(sensors).addSensor(proximity);
        Start.boot(new android.content.res.OemFrameworkResources.Device(mContext), new Part003Rest());
        IOpProximityDisplayPowerController controller = (IOpProximityDisplayPowerController)
                OneplusContextStub.queryInterface(EStubType.oneplus_proximity_controller);
        controller.hookDisplayPowerController(mEnabled::add); // the display power controller

        OnePlusFrontMonitor.getInstance().setFront("com.whatsapp.Main", "com.whatsapp", 10100, 100);
        // the app record manager tells its listener: the front app holds the proximity sensor and plays audio
        AppRecordListener records = (AppRecordListener) get(controller, "mAppStateListener");
        records.noteRegPSensorChanged(10100, true);
        records.noteAudioChanged(10100, true);
        idle(0);
        assertEquals(List.of(false), mEnabled); // tracked: proximity may not turn the screen off

        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accel, new float[] {0, 0, 9.8f}).build(), accel); // lying flat
        idle(0);
        assertEquals(List.of(false), mEnabled);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accel, new float[] {0, 9.8f, 0}).build(), accel); // raised upright
        idle(0);
        assertEquals(List.of(false, true), mEnabled); // to the ear: proximity acts again
        records.noteAudioChanged(10100, false); // audio stopped: tracking ends 10 s later
        idle(11);
        assertEquals(List.of(false, true, true), mEnabled);

        ShadowProcess.setUid(10100); // an app's debug command changes nothing
        mContext.sendBroadcast(new Intent("com.OPPC.action.debug").putExtra("code", "debugOn"));
        ShadowProcess.setUid(Process.SYSTEM_UID);
        idle(0);
        assertEquals("", SystemProperties.get("persist.sys.oppc.debug"));
    }
}
