/*
 * Switches e-sport mode on as the scene would and off through onStop. It checks the per-user
 * esport_mode_enabled setting, the static isFnaticModeOn flag and the background restriction kept
 * by the OnePlusEsportApisController singleton. ESportMode's sInstance is cleared first so each
 * run starts from a new instance.
 */
package com.ixlalor.android.server.scene;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static com.ixlalor.android.server.Hosts003Rest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.UserHandle;
import android.provider.Settings;

import com.android.server.scene.OnePlusEsportApisController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 45 and 106: the e-sport mode switch and its network/perf API controller. */
@RunWith(RobolectricTestRunner.class)
public class ESportModeTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
        set(ESportMode.class, "sInstance", null);
    }

    @Test
    public void esportSwitchesSettingAndBackgroundRestriction() throws Exception {
        ESportMode esport = ESportMode.getInstance(mContext);
        // isFnaticModeOn is static and reads false before any switch.
        assertFalse(ESportMode.isFnaticModeOn());
        esport.setEnable(true, false); // switched by the scene, not the user: no guide
        assertTrue(ESportMode.isFnaticModeOn());
        // Turning the mode on stores "1" as a string and sets the controller's
        // mInEsortRestrictBackground, which is read by reflection.
        assertEquals("1", Settings.System.getStringForUser(mContext.getContentResolver(), "esport_mode_enabled",
                UserHandle.USER_CURRENT));
        assertTrue((boolean) get(OnePlusEsportApisController.getInstance(), "mInEsortRestrictBackground"));
        // An empty argument array is enough for onStop to undo both: the setting becomes "0" and
        // the restriction flag clears.
        esport.onStop(new String[0]); // the scene ends
        assertFalse(ESportMode.isFnaticModeOn());
        assertEquals("0", Settings.System.getStringForUser(mContext.getContentResolver(), "esport_mode_enabled",
                UserHandle.USER_CURRENT));
        assertFalse((boolean) get(OnePlusEsportApisController.getInstance(), "mInEsortRestrictBackground"));
        // lifting a restriction the controller did not apply does nothing
        OnePlusEsportApisController.getInstance().setRestrictBackground(false);
        assertFalse((boolean) get(OnePlusEsportApisController.getInstance(), "mInEsortRestrictBackground"));
    }
}
