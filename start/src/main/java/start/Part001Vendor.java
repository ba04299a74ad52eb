package start;

import android.content.Context;

import com.android.server.SystemServiceManager;

/** Joins part 001 (Vendor) to the start. */
public final class Part001Vendor implements Start.Part {
    @Override
    public void start(Context context, SystemServiceManager ssm) {
    }
}
