/* Stand-in for the cloud connector library (com.android.com.digi.connector), see CloudConnector: where a data point was taken. */
package com.android.com.digi.connector.core.system;

public class Location {
    private final String latitude;
    private final String longitude;
    private final String elevation;

    public Location(String latitude, String longitude, String elevation) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.elevation = elevation;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude + "," + elevation;
    }
}
