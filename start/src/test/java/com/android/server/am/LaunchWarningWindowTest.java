package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.OemFrameworkResources;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launch warning dialog, inflated from the OEM framework's layout 17367161 with its texts. */
@RunWith(RobolectricTestRunner.class)
public class LaunchWarningWindowTest {
    private static ActivityRecord activity(String pkg, String label) throws ReflectiveOperationException {
        ActivityInfo info = new ActivityInfo();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ActivityRecord r = (ActivityRecord) AmHosts003.unsafe().allocateInstance(ActivityRecord.class);
        AmHosts003.set(r, "info", info);
        return r;
    }

    @Test
    public void showsTheStartingAppOverTheOneItReplaces() throws Exception {
        Context device = new OemFrameworkResources.Device(RuntimeEnvironment.getApplication());
        LaunchWarningWindow dialog = new LaunchWarningWindow(device, activity("com.mail", "Mail"), activity("com.maps", "Maps"));

        assertEquals("Running Maps", ((TextView) dialog.findViewById(R.id.replace_app_text)).getText().toString());
        assertEquals("Started from Mail", ((TextView) dialog.findViewById(R.id.original_app_text)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(com.android.internal.R.id.replace_app_icon)).getDrawable());
        assertNotNull(((ImageView) dialog.findViewById(com.android.internal.R.id.original_app_icon)).getDrawable());
        assertEquals("Another app is starting", dialog.getWindow().getAttributes().getTitle().toString());
    }
}
