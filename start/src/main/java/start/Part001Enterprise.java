package start;

import android.content.Context;

import com.android.server.SystemServiceManager;

/** Joins part 001 (Enterprise) to the start. */
public final class Part001Enterprise implements Start.Part {
    @Override
    public void start(Context context, SystemServiceManager ssm) {
    }
}
