package com.android.server.nextapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.os.ServiceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

import start.HostStops;
import start.Hosts001Ui;
import start.Part001Ui;
import start.Start;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Hosts001Ui.Memory.class)
public class PkgPredictorServiceTest {
    private Context mContext;
    private Part001Ui mPart;
    private PkgPredictorService mService;

    @Before
    public void boot() {
        mContext = RuntimeEnvironment.getApplication();
        File system = new File(System.getProperty("program.root"), "data/system");
        system.mkdirs();
        new File(Predictor.classifierfs).delete();
        new File(system, "bigdata-pkgaccuracy").delete(); // the hit ratios an earlier test saved in this run
        DBManager.destroyInstance();
        BigDataService.updatePkgAccuracyMap(null);
        for (int i = 0; i < 4; i++) {
            Hosts001Ui.install(mContext, "app." + (char) ('a' + i), 10100 + i);
        }
        mPart = new Part001Ui();
        Start.boot(mContext, mPart);
        mService = (PkgPredictorService) ServiceManager.getService("PkgPredictorService");
    }

    private void use(String... apps) throws Exception {
        for (String app : apps) {
            HostStops.top(app, 10100 + app.charAt(4) - 'a', 2000 + app.charAt(4) - 'a');
            Hosts001Ui.idle();
        }
    }

    /** The context of an app that preloads apps: it holds REAL_GET_TASKS, as the preload broadcasts ask. */
    private Context preloader() throws Exception {
        Hosts001Ui.install(mContext, "app.preloader", 10110, android.Manifest.permission.REAL_GET_TASKS);
        return mContext.createPackageContext("app.preloader", 0);
    }

    /** What a receiver of the action, registered in the given context, receives. */
    private List<Intent> receiver(Context context, String action) {
        List<Intent> received = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action), Context.RECEIVER_EXPORTED);
        return received;
    }

    /** The scheduled job's service is declared as a job service, as the job scheduler requires. */
    private void assertJobService(JobInfo job) throws Exception {
        ServiceInfo declared = mContext.getPackageManager().getServiceInfo(
                new ComponentName(mContext, job.getService().getClassName()), 0);
        assertEquals(JobService.PERMISSION_BIND, declared.permission);
    }

    private int samples() {
        Cursor c = DBManager.getInstance().rawQuery("select count(*) from tbl_Sample", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** Launches are recorded, a model is trained on them and the next apps are preloaded. */
    @Test
    public void learnsLaunchOrderAndPreloadsNextApps() throws Exception {
        for (int i = 0; i < 20; i++) {
            use("app.a", "app.b", "app.c");
        }
        mContext.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Hosts001Ui.idle();
        assertEquals(59, samples());
        mContext.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Hosts001Ui.idle();

        mService.trainModel();
        assertTrue(new File(Predictor.classifierfs).exists());
        List<Intent> preloaderGot = receiver(preloader(), PreloadController.ACTION_PRELOAD_SEND);
        List<Intent> appGot = receiver(mContext.createPackageContext("app.d", 0),
                PreloadController.ACTION_PRELOAD_SEND);
        use("app.a");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(!preloaderGot.isEmpty() && appGot.isEmpty());
        Intent preload = null;
        for (Intent sent : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            if (PreloadController.ACTION_PRELOAD_SEND.equals(sent.getAction())) {
                preload = sent;
            }
        }
        assertNotNull(preload);
        List<String> next = Arrays.asList(preload.getStringExtra("package_name").split(","));
        assertEquals("app.b", next.get(0));
        assertTrue(!next.contains("app.a"));
    }

    /**
     * The preloading app's reply marks its app's next launch as preloaded; a reply of an app without the permission
     * is not taken.
     */
    @Test
    public void preloadReplyMarksLaunchAsPreloaded() throws Exception {
        use("app.a");
        mContext.createPackageContext("app.d", 0).sendBroadcast(
                new Intent(PreloadController.ACTION_PRELOAD_REPLY).putExtra("package_name", "app.b"));
        Hosts001Ui.idle();
        use("app.b");
        preloader().sendBroadcast(new Intent(PreloadController.ACTION_PRELOAD_REPLY).putExtra("package_name", "app.c"));
        Hosts001Ui.idle();
        use("app.c");
        mContext.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Hosts001Ui.idle();
        Cursor c = DBManager.getInstance().rawQuery("select running_pkg from tbl_Sample where is_preloaded = 1", null);
        assertTrue(c.moveToFirst());
        assertEquals("app.c", c.getString(0));
        assertTrue(!c.moveToNext());
        c.close();
    }

    /** The daily job (scheduled charging-only every 24 h) trims old samples and retrains the model. */
    @Test
    public void trainJobTrimsAndRetrains() throws Exception {
        JobInfo job = mContext.getSystemService(JobScheduler.class).getPendingJob(9601);
        assertTrue(job.isRequireCharging() && job.getIntervalMillis() == 86400000L);
        assertJobService(job);
        use("app.a", "app.b", "app.a", "app.b");
        mContext.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Hosts001Ui.idle();
        DBManager.getInstance().execSQL("update tbl_Sample set launch_time = 0 where id = 1");

        TrainService train = Robolectric.setupService(TrainService.class);
        train.onBind(new Intent());
        assertTrue(train.onStartJob(null));
        for (int i = 0; i < 200 && !new File(Predictor.classifierfs).exists(); i++) {
            Thread.sleep(50);
        }
        assertEquals(2, samples());
        assertTrue(new File(Predictor.classifierfs).exists());
    }

    /** Hit ratios per package come from the samples; only the updating report replaces the map. */
    @Test
    public void bigDataReportsHitRatioPerPackage() throws Exception {
        assertJobService(mContext.getSystemService(JobScheduler.class).getPendingJob(9602));
        assertTrue(!BigData.SendBigData(mContext, true));
        for (int i = 0; i < 3; i++) {
            use("app.a", "app.b");
        }
        mContext.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Hosts001Ui.idle();
        assertTrue(BigData.SendBigData(mContext, false));
        assertNull(BigDataService.getPkgAccuracyMap());
        assertTrue(BigData.SendBigData(mContext, true));
        HashMap<String, Double> map = BigDataService.getPkgAccuracyMap();
        assertEquals(0.0, map.get("app.b"), 0.0);
        assertEquals(2, map.size());
    }

    /** Its dump answers the system (the program's own uid holds DUMP) and refuses an app without the permission. */
    @Test
    public void dumpAnswersTheSystemOnly() throws Exception {
        assertTrue(dump("-i").startsWith("installed apps info:"));
        ShadowBinder.setCallingUid(10150);
        assertTrue(dump("-i").startsWith("Permission Denial"));
    }

    private String dump(String... args) throws Exception {
        File out = File.createTempFile("dump", ".txt");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            mService.dump(stream.getFD(), args);
        }
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    }
}
