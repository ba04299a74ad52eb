package start;

import android.content.Context;

import com.android.server.SystemServiceManager;

/** Joins part 005 to the start. */
public final class Part005 implements Start.Part {
    @Override
    public void start(Context context, SystemServiceManager ssm) {
    }
}
