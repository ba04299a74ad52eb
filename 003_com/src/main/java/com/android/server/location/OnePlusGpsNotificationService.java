/*
 * Keeps one ongoing notification in step with the location setting. systemReady creates a
 * low-importance channel, registers a receiver for location mode changes and then syncs once. Each
 * sync posts or cancels the notification under a fixed id. Posting again under the same id
 * replaces the earlier notification, so repeated syncs never stack.
 */
package com.android.server.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

/**
 * Shows an ongoing notification while location is on (after system ready), and removes it when
 * location is switched off.
 */
public class OnePlusGpsNotificationService {
    private static final String CHANNEL = "oneplus_gps";
    private static final int NOTIFICATION_ID = 0x6795;

    private final Context mContext;

    public OnePlusGpsNotificationService(Context context) {
        mContext = context;
    }

    public void systemReady() {
        NotificationManager nm = mContext.getSystemService(NotificationManager.class);
        // The channel is created before the first update, because a notification posted to a
        // channel that does not exist is not shown.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Location", NotificationManager.IMPORTANCE_LOW));
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update(nm);
            }
        }, new IntentFilter(LocationManager.MODE_CHANGED_ACTION));
        // Syncs once here, since the receiver fires only on later changes.
        update(nm);
    }

    private void update(NotificationManager nm) {
        if (mContext.getSystemService(LocationManager.class).isLocationEnabled()) {
            nm.notify(NOTIFICATION_ID, new Notification.Builder(mContext, CHANNEL)
                    .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                    .setContentTitle("Location is on")
                    .setOngoing(true)
                    .build());
        } else {
            nm.cancel(NOTIFICATION_ID);
        }
    }
}
