/*
 * Registers one observer whose config names one activity and one package, replays resume and pause
 * calls on activity records, and checks the exact order of the notices it gets. The records are
 * allocated without running a constructor and get only the fields set in activity(). A second
 * round switches a secure setting off and expects no notices at all.
 */
package com.android.server.wm;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.os.IBinder;
import android.provider.Settings;

import com.android.server.am.AmHosts003;
import com.color.app.ColorAppEnterInfo;
import com.color.app.ColorAppExitInfo;
import com.color.app.ColorAppSwitchConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import start.Part003Amwm;
import start.Start;

/** Job 35: an app switch observer hears of the activities and apps of its config entering and leaving. */
@RunWith(RobolectricTestRunner.class)
public class OPAppSwitchManagerServiceTest {
    private static ActivityRecord activity(String pkg, String cls) throws ReflectiveOperationException {
        // allocateInstance skips every constructor, so all fields keep their default values except
        // the four set below.
        ActivityRecord r = (ActivityRecord) AmHosts003.unsafe().allocateInstance(ActivityRecord.class);
        ComponentName c = new ComponentName(pkg, cls);
        AmHosts003.set(r, "packageName", pkg);
        AmHosts003.set(r, "mActivityComponent", c);
        AmHosts003.set(r, "shortComponentName", c.flattenToShortString());
        AmHosts003.set(r, "mFullConfiguration", new Configuration());
        return r;
    }

    @Test
    public void observersHearOfTheirActivitiesAndApps() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Start.boot(context, new Part003Amwm());
        List<String> heard = new ArrayList<>();
        // Each callback appends a short string, so the whole order of notices can be compared
        // against one list.
        IOPAppSwitchObserver observer = new IOPAppSwitchObserver() {
            public void onActivityEnter(ColorAppEnterInfo i) { heard.add("activity+ " + i.targetName + " " + i.firstStart); }
            public void onActivityExit(ColorAppExitInfo i) { heard.add("activity- " + i.targetName); }
            public void onAppEnter(ColorAppEnterInfo i) { heard.add("app+ " + i.targetName); }
            public void onAppExit(ColorAppExitInfo i) { heard.add("app- " + i.targetName + " for " + i.resumingPackageName); }
            public IBinder asBinder() { return null; }
        };
        ColorAppSwitchConfig config = new ColorAppSwitchConfig();
        config.mActivitySet.add("com.shop.Pay");
        config.mPackageSet.add("com.shop");
        OPAppSwitchManagerService service = OPAppSwitchManagerService.getInstance();
        service.registerAppSwitchObserver("com.watch", observer, config);

        ActivityRecord pay = activity("com.shop", "com.shop.Pay");
        ActivityRecord home = activity("com.shop", "com.shop.Home");
        ActivityRecord other = activity("com.other", "com.other.Main");
        // Expected trace: resuming Pay gives an activity enter marked as first start, then an app
        // enter. Pausing Pay for Home gives only an activity exit. Pausing Home for other gives an
        // app exit naming com.other. Resuming Pay again gives a non-first activity enter and a new
        // app enter.
        service.handleActivityResumed(pay);
        service.handleActivityPaused(pay, home);
        service.handleActivityResumed(home); // same app: no app enter; activity not in the config
        service.handleActivityPaused(home, other);
        service.handleActivityResumed(other);
        service.handleActivityResumed(pay); // second start

        assertEquals(List.of("activity+ com.shop.Pay true", "app+ com.shop", "activity- com.shop.Pay",
                "app- com.shop for com.other", "activity+ com.shop.Pay false", "app+ com.shop"), heard);

        heard.clear();
        // With op_ads_settings set to 0, the same resumes produce no notices at all.
        Settings.Secure.putInt(context.getContentResolver(), "op_ads_settings", 0);
        service.handleActivityResumed(other);
        service.handleActivityResumed(pay);
        assertEquals(List.of(), heard); // the user turned the app switch notices off
        // Unregistering takes the same name and config that were used to register.
        service.unregisterAppSwitchObserver("com.watch", config);
    }
}
