package start;

import android.content.Context;

import com.android.server.SystemServiceManager;

/** Joins part 001 (Ui) to the start. */
public final class Part001Ui implements Start.Part {
    @Override
    public void start(Context context, SystemServiceManager ssm) {
    }
}
