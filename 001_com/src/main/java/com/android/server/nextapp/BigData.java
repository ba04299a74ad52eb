package com.android.server.nextapp;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Big-data report of the predictor: each package's hit ratio (launches that the prediction held,
 * over all its launches) read from the sample table. The report goes to the log, the device's
 * big-data collector being outside this program.
 */
class BigData {
    private static final String TAG = "PkgPredictorService-BigData";

    /**
     * Builds the report; with updateAccuracy the ratios also become the map that orders the
     * predictions. Returns false when there is nothing to report.
     */
    static boolean SendBigData(Context context, boolean updateAccuracy) {
        DBManager db = DBManager.getInstance();
        if (context == null || db.isDBClosed()) {
            Log.e(TAG, "no database to report from");
            return false;
        }
        HashMap<String, Double> accuracy = new HashMap<String, Double>();
        int total = 0;
        int right = 0;
        Cursor c = db.rawQuery("select running_pkg, count(*), sum(success) from " + db.mSampleTable
                + " where running_pkg is not null group by running_pkg", null);
        try {
            while (c.moveToNext()) {
                int launches = c.getInt(1);
                int hits = c.getInt(2);
                accuracy.put(c.getString(0), (double) hits / launches);
                total += launches;
                right += hits;
            }
        } finally {
            c.close();
        }
        if (total == 0) {
            return false;
        }
        StringBuilder report = new StringBuilder("total=" + total + " right=" + right);
        for (Map.Entry<String, Double> e : accuracy.entrySet()) {
            report.append(' ').append(e.getKey()).append('=').append(e.getValue());
        }
        Log.i(TAG, report.toString());
        if (updateAccuracy) {
            BigDataService.updatePkgAccuracyMap(accuracy);
        }
        return true;
    }
}
