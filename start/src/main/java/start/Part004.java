package start;

import android.content.Context;

import com.android.server.SystemServiceManager;
import com.android.server.ivvi.IvviCoreManagerService;

/** Joins part 004: the treadmill/bike core service, added as "ivviCoreService". */
public final class Part004 implements Start.Part {
    @Override
    public void start(Context context, SystemServiceManager ssm) {
        Start.addService("ivviCoreService", new IvviCoreManagerService(context));
    }
}
