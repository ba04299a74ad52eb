package start;

import android.content.Context;

import com.android.server.SystemServiceManager;
import com.att.iqi.DetailedAppReceiver;
import com.att.iqi.GenOS09;
import com.att.iqi.WiFiReceiver;
import com.att.iqi.lib.IQIManager;
import com.samsung.android.friends.FrsServiceImpl;

/**
 * Joins part 001 (Vendor) to the start: the friends service, and the IQI metric sources, which the
 * carrier's IQ agent (absent) would start; they answer the agent through IQIManager.
 */
public final class Part001Vendor implements Start.Part {
    @Override
    public void start(Context context, SystemServiceManager ssm) {
        Start.startService(ssm, FrsServiceImpl.Lifecycle.class);

        IQIManager iqi = IQIManager.getInstance();
        new DetailedAppReceiver(context, iqi).startListening();
        new GenOS09(context, iqi).startListening();
        new WiFiReceiver(context, iqi).startListening();
    }
}
