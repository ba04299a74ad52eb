package start;

import android.content.Context;

import com.android.server.SystemServiceManager;

/** Joins part 004 to the start. */
public final class Part004 implements Start.Part {
    @Override
    public void start(Context context, SystemServiceManager ssm) {
    }
}
