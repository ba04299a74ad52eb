package start;

import android.content.Context;

import com.android.server.SystemServiceManager;

/** Joins part 009 to the start. */
public final class Part009 implements Start.Part {
    @Override
    public void start(Context context, SystemServiceManager ssm) {
    }
}
