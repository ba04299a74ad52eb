/*
 * Alarm listener whose onAlarm calls GraphicsStatsService.onAlarmFired with the service given at
 * construction.
 */
package com.android.server;

import android.app.AlarmManager$OnAlarmListener;

public final class GraphicsStatsServiceOnAlarmListener implements AlarmManager$OnAlarmListener {
    private final GraphicsStatsService service;

    public GraphicsStatsServiceOnAlarmListener(GraphicsStatsService service) {
        this.service = service;
    }

    public final void onAlarm() {
        GraphicsStatsService.onAlarmFired(this.service);
    }
}
