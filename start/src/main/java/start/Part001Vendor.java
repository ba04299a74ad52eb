package start;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.scontext.SContext;
import android.hardware.scontext.SContextManager;
import android.util.Slog;

import com.android.server.LocalServices;
import com.android.server.SystemServiceManager;
import com.android.server.enterprise.EnterpriseDeviceManagerService;
import com.android.server.wm.SamsungWindowManagerService;
import com.att.iqi.DetailedAppReceiver;
import com.att.iqi.GenOS09;
import com.att.iqi.WiFiReceiver;
import com.att.iqi.lib.IQIManager;
import com.samsung.android.friends.FrsServiceImpl;
import com.samsung.android.hardware.display.AdaptiveDisplayColorService;
import com.samsung.android.hardware.display.SemMdnieManager;
import com.samsung.android.displaysolution.SemDisplaySolutionManager;
import com.samsung.android.knox.custom.KnoxCustomManagerService;
import com.samsung.android.server.virtualspace.VSManagerService;
import com.samsung.android.vr.GearVrManager;

import java.util.List;

/**
 * Joins part 001 (Vendor) to the start: the mDNIe, sensor hub and display solution managers, the
 * knox custom service (a policy service of the enterprise device manager), the friends service, the
 * adaptive display colour service (over those managers, on a device whose framework has its OEM
 * configuration: a host without it has no such service), the virtual
 * space service (over part 001 Ui's OEM window manager), and the
 * IQI metric sources, which the carrier's IQ agent (absent) would start; they answer the agent
 * through IQIManager.
 */
public final class Part001Vendor implements Start.Part {
    @Override
    public void start(Context context, SystemServiceManager ssm) {
        Start.addManager("mDNIe", new SemMdnieManager());
        // the sensor hub (a device) offers the ambient colour readings the adaptive display colour takes
        Start.addManager("scontext", new SContextManager(List.of(SContext.TYPE_ENVIRONMENT_ADAPTIVE_DISPLAY)));
        Start.addManager("DisplaySolution", new SemDisplaySolutionManager());

        KnoxCustomManagerService knoxCustom = new KnoxCustomManagerService(context);
        Start.addService(KnoxCustomManagerService.KNOX_CUSTOM_MANAGER_SERVICE, knoxCustom);
        EnterpriseDeviceManagerService.addPolicyService(KnoxCustomManagerService.KNOX_CUSTOM_MANAGER_SERVICE, knoxCustom, false);

        Start.startService(ssm, FrsServiceImpl.Lifecycle.class);
        Start.addManager("vr", new GearVrManager(context));
        // Virtual space runs over the OEM window manager (part 001 Ui); a boot without it has none.
        if (LocalServices.getService(SamsungWindowManagerService.class) != null) {
            Start.startService(ssm, VSManagerService.Lifecycle.class);
        }
        try {
            new AdaptiveDisplayColorService(context);
        } catch (Resources.NotFoundException e) {
            // Its configuration is in the OEM framework's resources (0x0112..., 0x0107...,
            // 0x010e... ids): a device has them (OemFrameworkResources.Device), Android 15's framework not.
            Slog.w("Part001Vendor", "adaptive display colour service needs the OEM framework resources: " + e.getMessage());
        }

        IQIManager iqi = IQIManager.getInstance();
        new DetailedAppReceiver(context, iqi).startListening();
        new GenOS09(context, iqi).startListening();
        new WiFiReceiver(context, iqi).startListening();
    }
}
