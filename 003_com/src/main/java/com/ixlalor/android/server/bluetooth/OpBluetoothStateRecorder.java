/*
 * Keeps a rolling text log of Bluetooth state lines, each prefixed with a "MM-dd HH:mm:ss.SSS"
 * timestamp. The log holds at most MAX_RECORD_LINES lines, dropping the oldest first, and dump
 * returns it as a single string.
 */
package com.ixlalor.android.server.bluetooth;

import android.util.Slog;

import java.util.Calendar;

public class OpBluetoothStateRecorder {
    static final String TAG = "OpBluetoothStateRecorder";
    static final boolean DBG = true;

    static final int MAX_RECORD_LINES = 512;
    private int count = 0;
    private StringBuilder msb = new StringBuilder();
    OpBluetoothStateRecorder() {
        if (msb == null) {
            Slog.w(TAG, "String Builder establish failed");
        }
    }

    public void add(String msg) {
        if (msb != null) {
            count ++;
            // On the 513th add, count becomes 513, so delete removes the oldest line and lowers
            // count to 512 before the new line is appended. The log then still holds 512 lines.
            if (count > MAX_RECORD_LINES) delete();

            /* get now time */
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            msb.append(String.format("%tm-%td %tH:%tM:%tS.%tL", c, c, c, c, c, c));
            msb.append(" ");
            msb.append(msg);

            msb.append("\n");
        }
    }
    private void delete() {
        if (msb != null && msb.length() > 0) {
            msb.delete(0, msb.indexOf("\n") + 1);
            count --;
        }
    }
    public String dump() {
        if (msb != null) {
            return msb.toString();
        } else {
            return "Cannot dump bluetooth state";
        }
    }
}
