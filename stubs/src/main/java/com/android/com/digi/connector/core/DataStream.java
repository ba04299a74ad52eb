/* Stand-in for the cloud connector library (com.android.com.digi.connector), see CloudConnector: a data stream: its id, units and the streams it is bound to. */
package com.android.com.digi.connector.core;

public class DataStream {
    private final String id;
    private final String units;
    private final String[] bindTo;

    public DataStream(String id, String units) {
        this(id, units, new String[0]);
    }

    public DataStream(String id, String units, String[] bindTo) {
        this.id = id;
        this.units = units;
        this.bindTo = bindTo != null ? bindTo : new String[0];
    }

    public String getId() {
        return id;
    }

    public String getUnits() {
        return units;
    }

    public String[] getBindTo() {
        return bindTo;
    }
}
