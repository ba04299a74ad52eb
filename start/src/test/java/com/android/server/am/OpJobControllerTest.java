package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;

import com.android.server.job.JobServiceContext;
import com.android.server.job.controllers.JobStatus;
import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import start.HostPackageManager;
import start.Part003Amwm;
import start.Start;

/** Job 28: a job of an app with a timed-out job is stopped when it keeps running in the background. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPackageManager.class)
public class OpJobControllerTest {
    private final List<JobParameters> mStopped = new ArrayList<>();
    private IOpStartAppControl mControl;

    private void boot() throws ReflectiveOperationException {
        // the controller of an earlier boot in this sandbox posts on that boot's start-control thread, not on the
        // one this boot's start control makes (and the test runs): this boot's start control makes its own
        AmHosts003.setStatic(OpJobController.class, "sInstance", null);
        Start.boot(RuntimeEnvironment.getApplication(), new Part003Amwm());
        mControl = (IOpStartAppControl) OneplusContextStub.queryInterface(EStubType.oneplus_start_app_control);
    }

    /** A job of an installed app (the job scheduler reads its uid from the package manager). */
    private static JobStatus job(String pkg, int uid, String service) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.uid = uid;
        PackageInfo installed = new PackageInfo();
        installed.packageName = pkg;
        installed.applicationInfo = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        JobInfo info = new JobInfo.Builder(1, new ComponentName(pkg, service)).build();
        return JobStatus.createFromJobInfo(info, uid, pkg, 0, null, null);
    }

    /** The job scheduler's context executing job, bound to the app's job service. */
    private JobServiceContext executing(JobStatus job) throws Exception {
        JobServiceContext jsc = (JobServiceContext) AmHosts003.unsafe().allocateInstance(JobServiceContext.class);
        AmHosts003.set(jsc, "mLock", new Object());
        AmHosts003.set(jsc, "mVerb", 2); // VERB_EXECUTING
        AmHosts003.set(jsc, "mRunningJob", job);
        AmHosts003.set(jsc, "mParams", new JobParameters(new Binder(), null, 1, null, null, null, 0, false, false,
                false, null, null, null));
        AmHosts003.set(jsc, "mCallbackHandler", new Handler(Looper.getMainLooper()));
        AmHosts003.set(jsc, "service", Proxy.newProxyInstance(IJobService.class.getClassLoader(),
                new Class<?>[] {IJobService.class}, (p, m, a) -> {
                    if (m.getName().equals("stopJob")) {
                        mStopped.add((JobParameters) a[0]);
                    }
                    return null;
                }));
        return jsc;
    }

    /** The controller's thread runs for the given time (its background timeout is 60 s). */
    private static void after(int seconds) {
        shadowOf(OnePlusStartAppControl.mHandler.getLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aTimedOutAppsJobIsStoppedInTheBackground() throws Exception {
        boot();
        JobStatus sync = job("com.sync", 10501, "com.sync.SyncJob");
        mControl.reportRestrictJob(sync, 600000); // the job scheduler: this job ran out of time
        after(0);
        assertTrue(mControl.isJobRestrict(job("com.sync", 10501, "com.sync.SyncJob")));
        assertFalse(mControl.isJobRestrict(job("com.sync", 10501, "com.sync.OtherJob")));

        JobServiceContext jsc = executing(sync);
        mControl.startJobMonitoring(jsc, sync); // it runs again, its app in the background
        after(59);
        assertEquals(0, mStopped.size());
        after(1);
        assertEquals(1, mStopped.size());
        assertEquals(JobParameters.STOP_REASON_TIMEOUT, mStopped.get(0).getStopReason());
    }

    @Test
    public void onlyJobsStillRunningOfAppsWithTimedOutJobsAreStopped() throws Exception {
        boot();
        JobStatus fresh = job("com.fresh", 10511, "com.fresh.Job");
        mControl.startJobMonitoring(executing(fresh), fresh); // no job of this app ever timed out
        JobStatus done = job("com.done", 10512, "com.done.Job");
        mControl.reportRestrictJob(done, 600000);
        after(0);
        JobServiceContext jsc = executing(done);
        mControl.startJobMonitoring(jsc, done);
        after(30);
        mControl.stopJobMonitoring(jsc, done); // it finished in time
        after(60);
        assertEquals(0, mStopped.size());
    }
}
