package com.ralneza.PowerMonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.ralneza.Utils.FactorStorage;

import com.ralneza.PowerMonitor.service.aidl.PowerLogSavingService;

import org.junit.Test;

import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class EngineeringMenuTest {

    @Test
    public void secretCodeOpensTheMenuWithItsTabsAndSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStartTest.installLoggingControl();
        // Robolectric registers the manifest's receivers by their actions only (no data filter),
        // so the dialer's secret code comes without its android_secret_code://797 data here.
        app.sendBroadcast(new Intent("android.provider.Telephony.SECRET_CODE"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent menu = shadowOf(app).getNextStartedActivity();
        assertEquals(PwlEngTabActivity.class.getName(), menu.getComponent().getClassName());

        // the log saving service that the settings bind to, and the settings tab's activity,
        // which the tab host embeds, come up with the menu
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PowerLogSavingService.class),
                Robolectric.buildService(PowerLogSavingService.class).create().get().onBind(new Intent()));
        PwlEngTabSettings settings = Robolectric.buildActivity(PwlEngTabSettings.class).setup().get();
        assertNotNull(settings.findPreference("upload_to_server"));
        assertNotNull(settings.findPreference("copy_to_sdcard"));
        PwlEngTabActivity tabs = Robolectric.buildActivity(PwlEngTabActivity.class, menu).setup().get();
        assertEquals("SETTINGS", tabs.getTabHost().getCurrentTabTag());
        assertNotNull(shadowOf(tabs.getTabHost()).getSpecByTag("INFO"));
    }

    @Test
    public void copyToSdBeforeTheLogSavingServiceConnectsDoesNothing() throws Exception {
        AppStartTest.installLoggingControl();
        PwlEngTabSettings settings = Robolectric.buildActivity(PwlEngTabSettings.class).setup().get();
        assertTrue(settings.onPreferenceClick(settings.findPreference("copy_to_sdcard")));
    }

    @Test
    public void permissionsAreAskedOnceThenTheUserIsSentToTheAppSettings() {
        Application app = RuntimeEnvironment.getApplication();
        String[] both = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(both);
        PermissionDialogActivity first = Robolectric.buildActivity(PermissionDialogActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        assertArrayEquals(both, request.requestedPermissions);
        first.onRequestPermissionsResult(request.requestCode, both,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(first.isFinishing());

        // denied for good: a dialog offers the app's settings page
        PermissionDialogActivity again = Robolectric.buildActivity(PermissionDialogActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void floatingViewShowsTheAbnormalCountsAndQxdm() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("POWER_LOG_PREFERENCE", 0).edit().putBoolean("FLOAT_VIEW_SHOW_CONST", true).commit();
        SystemProperties.set("persist.sys.fih.mdlog", "1");
        FactorStorage.getInstance().setNotifyCount("warning", 2);
        FactorStorage.getInstance().setNotifyCount("thermal", 1);

        Robolectric.buildService(FloatViewService.class).create().startCommand(0, 1);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        TextView text = (TextView) ((FloatViewGroup) windows.get(windows.size() - 1)).getChildAt(0);
        String qxdm = "QXDM:On\n" + app.getString(R.string.qxdm_ui_message);
        assertEquals("warning:2\nthermal:1\nbattery:0\nabnormal:0\n" + qxdm, text.getText().toString());
        String shown = text.getText().toString();
        assertEquals("QXDM:On shown once", shown.indexOf("QXDM:On"), shown.lastIndexOf("QXDM:On"));

        // a count update from the power calculator, and QXDM logging going off
        SystemProperties.set("persist.sys.fih.mdlog", "0");
        app.sendBroadcast(new Intent("fihtdc.intent.action.powerlog.ENG_VIEW_COUNT").putExtra("init_value", false)
                .putExtra("warning", 3).putExtra("thermal", 0).putExtra("battery", 1).putExtra("abnormal", 0));
        ShadowLooper.idleMainLooper();
        assertEquals("warning:3\nthermal:0\nbattery:1\nabnormal:0\n", text.getText().toString());
    }
}
