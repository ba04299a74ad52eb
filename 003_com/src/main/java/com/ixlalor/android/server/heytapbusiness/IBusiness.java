package com.ixlalor.android.server.heytapbusiness;

import java.io.PrintWriter;

/**
 * Interface of business
 *
 * @hide
 */
public interface IBusiness {
    /** Prints the business state. */
    void dump(PrintWriter pw);
}
