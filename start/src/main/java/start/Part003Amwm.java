package start;

import android.content.Context;

import com.android.server.SystemServiceManager;

/** Joins part 003 (Amwm) to the start. */
public final class Part003Amwm implements Start.Part {
    @Override
    public void start(Context context, SystemServiceManager ssm) {
    }
}
