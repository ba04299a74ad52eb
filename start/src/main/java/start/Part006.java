package start;

import android.content.Context;

import com.android.server.SystemServiceManager;

/** Joins part 006 to the start. */
public final class Part006 implements Start.Part {
    @Override
    public void start(Context context, SystemServiceManager ssm) {
    }
}
