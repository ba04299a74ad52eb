package start;

import android.content.Context;

import com.android.server.SystemServiceManager;

/** Joins part 003 (Rest) to the start. */
public final class Part003Rest implements Start.Part {
    @Override
    public void start(Context context, SystemServiceManager ssm) {
    }
}
