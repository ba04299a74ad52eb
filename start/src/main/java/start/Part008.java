package start;

import android.content.Context;

import com.android.server.SystemServiceManager;
import com.android.server.dexguard.DexGuardService;

/** Joins part 008: the "dexguard" service (a stand-in, see README) that IDexGuardClient calls. */
public final class Part008 implements Start.Part {
    @Override
    public void start(Context context, SystemServiceManager ssm) {
        Start.addService("dexguard", new DexGuardService());
    }
}
