package start;

import android.content.Context;

import com.android.server.SystemServiceManager;

/** Joins part 001 (Core) to the start. */
public final class Part001Core implements Start.Part {
    @Override
    public void start(Context context, SystemServiceManager ssm) {
    }
}
