/*
 * Stand-in for the OEM framework's HeytapConfiguration: one parsed entry of the OEM system
 * configuration, handed to apps over binder.
 */
package com.ixlalor.android.heytapbusiness;

import android.os.Parcelable;

public abstract class HeytapConfiguration implements Parcelable {
    /** The locale block the entry was read from. */
    public String locale;

    @Override
    public int describeContents() {
        return 0;
    }
}
