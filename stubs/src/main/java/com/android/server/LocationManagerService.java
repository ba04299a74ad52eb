/*
 * Stand-in for Android 9's com.android.server.LocationManagerService, which Android 15 no longer
 * has, as far as the OEM location code uses it: its Receiver, the record of one location
 * request's recipient, a listener binder or a PendingIntent.
 */
package com.android.server;

import android.app.PendingIntent;
import android.location.ILocationListener;

public class LocationManagerService {
    private LocationManagerService() {
    }

    public static class Receiver {
        private final ILocationListener mListener;
        private final PendingIntent mPendingIntent;

        public Receiver(ILocationListener listener, PendingIntent intent) {
            mListener = listener;
            mPendingIntent = intent;
        }

        public boolean isListener() {
            return mListener != null;
        }

        public boolean isPendingIntent() {
            return mPendingIntent != null;
        }
    }
}
