/* Stand-in for the cloud connector library (com.android.com.digi.connector), see CloudConnector: a binary value of a data stream. */
package com.android.com.digi.connector.core;

public class BinaryDataPoint extends DataPoint {
    public BinaryDataPoint(byte[] data, DataStream stream) {
        super(data, stream, null, null, null, null);
    }
}
