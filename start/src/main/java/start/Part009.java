package start;

import android.content.Context;

import com.android.server.SystemService;
import com.android.server.SystemServiceManager;
import com.android.server.tv.TvService;

/** Joins part 009: the TV service, added as "tv", made ready with the system services. */
public final class Part009 implements Start.Part {
    private TvService mTv;

    @Override
    public void start(Context context, SystemServiceManager ssm) {
        mTv = new TvService(context);
        Start.addService("tv", mTv);
    }

    @Override
    public void onBootPhase(int phase) {
        if (phase == SystemService.PHASE_SYSTEM_SERVICES_READY) {
            mTv.systemReady();
        }
    }
}
