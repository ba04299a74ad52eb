/*
 * Trains and serves a random-forest model that predicts which package a user will launch next.
 * train() calls getDataset to read recent samples from DBManager's sample table. Each row becomes
 * eight numeric features (hour, day, three previous packages mapped by DataStructure, orientation,
 * wifi, bt), and the index of the running package is its label. The predict methods build the same
 * vector in the same order from a Record, then map the forest's output indices back to package
 * names and drop uninstalled ones. A static ready flag gates every prediction, and persist and the
 * two-path constructor save and reload the forest and the structure as two serialized files.
 */
package com.android.server.nextapp;

import android.database.Cursor;
import android.os.Trace;
import android.util.Log;

import com.android.server.nextapp.ml.RandomForest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Classifier {
    /**
     * Static, and every constructor overwrites it from PkgPredictorService.DEBUG, so the last
     * instance built sets it for all instances.
     */
    private static boolean DEBUG = false;

    private static final String TAG = "PkgPredictorService-Classifier";

    static final int FEATURE_NUM = 8;

    private static final int READY_STATE = 0;
    private static final int TRAIN_STATE = 1;
    private static final int NOTFOUND_STATE = 2;
    /**
     * Static, so all Classifier instances share it; a constructor or train() call on one instance
     * changes what checkReady sees on every other.
     */
    private static int ready;

    public RandomForest mClassifier;
    public DataStructure mStructure;
    public long version;

    /**
     * Starts with an empty forest and structure in NOTFOUND state, so every predict call throws
     * until train() succeeds.
     */
    protected Classifier() {
        DEBUG = PkgPredictorService.DEBUG;
        mClassifier = new RandomForest();
        mStructure = new DataStructure();
        ready = NOTFOUND_STATE;
    }

    /**
     * Any failure while loading either file, whether it is missing, unreadable or of the wrong
     * class, leaves the empty state, exactly as the no-argument constructor does.
     */
    protected Classifier(String classifierPath, String structurePath) {
        DEBUG = PkgPredictorService.DEBUG;
        try {
            mClassifier = loadClassifier(classifierPath);
            mStructure = loadDataStructure(structurePath);
            ready = READY_STATE;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
            mClassifier = new RandomForest();
            mStructure = new DataStructure();
            ready = NOTFOUND_STATE;
        }
    }

    /**
     * Every predict method calls this first; it throws in NOTFOUND and TRAIN states, with a
     * message that says which one.
     */
    private void checkReady() throws Exception {
        if(ready != READY_STATE) {
            String errMsg = "";
            switch (ready) {
                case NOTFOUND_STATE:
                    errMsg = "no classifier found...";
                    break;
                case TRAIN_STATE:
                    errMsg = "the classifier is training... wait...";
                    break;
            }
            throw new Exception(errMsg);
        }
    }

    /**
     * LAOtime is a look-back window in milliseconds. If the database is closed this returns null,
     * and train() then fails inside its try block and restores the previous state.
     */
    private Data getDataset(long LAOtime) {
        Data data;
        DBManager dbManager = DBManager.getInstance();
        Cursor dbCursor;

        if (dbManager.isDBClosed()) {
            Log.e(TAG, "get Dataset failed! db is closed!");
            return null;
        }

        // Cutoff timestamp: with the 180-day window from train(), now minus 15552000000 ms.
        long recordTime = System.currentTimeMillis() - LAOtime;

        String runningPkg = null, previousOne = null, previousTwo = null, previousThree = null;
        int dayOfWeek = -1, hourOfDay = -1, screenOrientation = -1;
        int wifiStatus = -1, btStatus = -1;

        StringBuilder queryString = new StringBuilder();
        // This count covers the whole table and ignores the time filter.
        queryString.append("select count(*) from ").append(dbManager.mSampleTable);
        dbCursor = dbManager.rawQuery(queryString.toString(),null);
        dbCursor.moveToFirst();

        int RecordsNum = (int) dbCursor.getLong(0);
        dbCursor.close();

        // Arrays are sized by the row count of the whole table, which bounds what the
        // time-filtered query can return. Slots not filled are trimmed off after the query.
        data = new Data(RecordsNum);
        // Set after construction because the Data constructor resets featureNum to 0.
        data.featureNum = FEATURE_NUM;

        queryString = new StringBuilder();
        // Only rows with launch_time strictly greater than the cutoff are read.
        queryString.append("select * from ").append(dbManager.mSampleTable)
                .append(" where launch_time > ").append(recordTime);
        dbCursor = dbManager.rawQuery(queryString.toString(),null);

        int idx = 0;
        // With no matching rows idx stays 0, both arrays are trimmed to length 0, and train()
        // reports no data.
        if (dbCursor.moveToFirst()) {
            while (!dbCursor.isAfterLast()) {
                runningPkg = dbCursor.getString(dbCursor.getColumnIndex("running_pkg"));
                previousOne = dbCursor.getString(dbCursor.getColumnIndex("previous_one"));
                previousTwo = dbCursor.getString(dbCursor.getColumnIndex("previous_two"));
                previousThree = dbCursor.getString(dbCursor.getColumnIndex("previous_three"));

                // skip samples that involve an uninstalled package
                if (mStructure.checkUninstalled(runningPkg)
                        || mStructure.checkUninstalled(previousOne)
                        || mStructure.checkUninstalled(previousTwo)
                        || mStructure.checkUninstalled(previousThree)) {
                    // The cursor must advance before continue, or the loop would read the same row
                    // forever.
                    dbCursor.moveToNext();
                    continue;
                }

                dayOfWeek = dbCursor.getInt(dbCursor.getColumnIndex("day_of_week"));
                hourOfDay = dbCursor.getInt(dbCursor.getColumnIndex("hour_of_day"));
                screenOrientation = dbCursor.getInt(dbCursor.getColumnIndex("screen_orientation"));
                wifiStatus = dbCursor.getInt(dbCursor.getColumnIndex("wifi_status"));
                btStatus = dbCursor.getInt(dbCursor.getColumnIndex("bt_status"));

                // The label is mapped with argument 2 and the previous packages with argument 1.
                // The predict methods use the same arguments, so the indices match between
                // training and prediction.
                int labelIdx = mStructure.String2Nominal(runningPkg, 2);
                int p1Idx = mStructure.String2Nominal(previousOne, 1);
                int p2Idx = mStructure.String2Nominal(previousTwo, 1);
                int p3Idx = mStructure.String2Nominal(previousThree, 1);

                // Column order is hour, day, p1, p2, p3, orientation, wifi, bt; the arrays built
                // in the predict methods must keep this exact order.
                data.features[idx][0] = hourOfDay;
                data.features[idx][1] = dayOfWeek;
                data.features[idx][2] = p1Idx;
                data.features[idx][3] = p2Idx;
                data.features[idx][4] = p3Idx;
                data.features[idx][5] = screenOrientation;
                data.features[idx][6] = wifiStatus;
                data.features[idx][7] = btStatus;
                data.labels[idx] = labelIdx;
                if (DEBUG) {
                    Log.d(TAG, Arrays.toString(data.features[idx]) + " : " + data.labels[idx]);
                }
                idx++;
                dbCursor.moveToNext();
            }
        }

        // Example: a 100-row table with 30 rows kept after filtering gives arrays of length 30.
        data.features = Arrays.copyOf(data.features, idx);
        data.labels = Arrays.copyOf(data.labels, idx);

        // itemNum is the class count from mStructure, not the number of rows filled. train()
        // checks it for being above 0, and the rows for being at least one.
        data.itemNum = mStructure.getClassValsNum();
        dbCursor.close();
        return data;
    }

    /* persist functions */
    // check if a classifier saved
    protected static boolean hasPersist(String classifierPath, String structurePath) {
        File cf = new File(classifierPath);
        if (cf.exists() && cf.isFile()) {
            File df = new File(structurePath);
            if (df.exists() && df.isFile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deserialization errors and a failed cast propagate to the caller; the two-path constructor
     * catches them.
     */
    protected static RandomForest loadClassifier(String path) throws Exception {
        File f = new File(path);
        RandomForest cf;
        if (f.exists()) {
            try (FileInputStream fis = new FileInputStream(path);
                    ObjectInputStream ois = new ObjectInputStream(fis)) {
                cf = (RandomForest)ois.readObject();
            }
        } else {
            throw new Exception("no classifier is found at: " + path);
        }
        return cf;
    }

    /**
     * Throws if the file is absent; read errors and a failed cast propagate, as in loadClassifier.
     */
    protected static DataStructure loadDataStructure(String path) throws Exception {
        File f = new File(path);
        DataStructure df;
        if (f.exists()) {
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path));
            df = (DataStructure) ois.readObject();
            ois.close();
        } else{
            throw new Exception("no data structure is found at: " + path);
        }
        return df;
    }

    // persist current classifier info
    protected static void persist(Classifier classifier, String classifierPath, String structurePath)
            throws FileNotFoundException, IOException {
        try (FileOutputStream fos = new FileOutputStream(classifierPath);
                ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(classifier.mClassifier);
            oos.flush();
        }
        try (FileOutputStream fos = new FileOutputStream(structurePath);
                ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(classifier.mStructure);
            oos.flush();
        }
    }

    // dump data structure info
    protected void dump(PrintWriter pw) {
        pw.println("data structure:");
        pw.println(mStructure.dump());
        pw.println("------------------------------");
        pw.println();
    }

    // predict the most likely next app
    protected String predict(Record row) throws Exception {
        checkReady();

        double hour = row.hourOfDay;
        double day = row.dayOfWeek;
        double p1 = mStructure.String2Nominal(row.previousPkg[0], 1);
        double p2 = mStructure.String2Nominal(row.previousPkg[1], 1);
        double p3 = mStructure.String2Nominal(row.previousPkg[2], 1);
        double orientation = row.screenOrientation;
        double wifi = row.wifiStatus;
        double bt = row.btStatus;

        // Argument 2 maps the class index back to a name, matching how labels were encoded in
        // getDataset.
        String result = mStructure.Nominal2String((int)mClassifier.predict(new double[]{hour, day, p1, p2, p3, orientation, wifi, bt}), 2);
        if (mStructure.checkUninstalled(result)) {
            return null;
        }
        return result;
    }

    /**
     * Returns up to three package names in the forest's order, minus uninstalled ones, so the list
     * may hold fewer than three.
     */
    protected List<String> predict3apps(Record row) throws Exception {
        checkReady();

        List<String> result = new ArrayList<>();
        double hour = row.hourOfDay;
        double day = row.dayOfWeek;
        double p1 = mStructure.String2Nominal(row.previousPkg[0], 1);
        double p2 = mStructure.String2Nominal(row.previousPkg[1], 1);
        double p3 = mStructure.String2Nominal(row.previousPkg[2], 1);
        double orientation = row.screenOrientation;
        double wifi = row.wifiStatus;
        double bt = row.btStatus;

        // The loop below reads indices 0 to 2 of the returned array.
        double[] raw_predict = mClassifier.predict3(new double[]{hour, day, p1, p2, p3, orientation, wifi, bt});
        for (int i=0; i<3; i++) {
            String pkg = mStructure.Nominal2String((int)raw_predict[i], 2);
            if (mStructure.checkUninstalled(pkg)) {
                if (DEBUG)
                    Log.d(TAG, pkg + " uninstalled");
            } else {
                result.add(pkg);
            }
        }

        if (DEBUG) {
            Log.d(TAG, "predict result: "
                    + raw_predict[0] + "," + raw_predict[1] + "," + raw_predict[2]
                    + " - " + result.toString());
        }

        return result;
    }

    /**
     * Like predict3apps but with five candidates, so the list holds between zero and five names.
     */
    protected List<String> predict5apps(Record row) throws Exception {
        checkReady();

        List<String> result = new ArrayList<>();
        double hour = row.hourOfDay;
        double day = row.dayOfWeek;
        double p1 = mStructure.String2Nominal(row.previousPkg[0], 1);
        double p2 = mStructure.String2Nominal(row.previousPkg[1], 1);
        double p3 = mStructure.String2Nominal(row.previousPkg[2], 1);
        double orientation = row.screenOrientation;
        double wifi = row.wifiStatus;
        double bt = row.btStatus;

        double[] raw_predict = mClassifier.predict5(new double[]{hour, day, p1, p2, p3, orientation, wifi, bt});
        for (int i=0; i<5; i++) {
            // Negative entries are skipped before lookup; for {4, -1, 7, -1, 2} only 4, 7 and 2
            // are mapped.
            if (raw_predict[i] < 0) continue;
            String pkg = mStructure.Nominal2String((int)raw_predict[i], 2);
            if (mStructure.checkUninstalled(pkg)) {
                if (DEBUG)
                    Log.d(TAG, pkg + " uninstalled");
            } else {
                result.add(pkg);
            }
        }


        if (DEBUG) {
            Log.d(TAG, "predict result: "
                    + raw_predict[0] + "," + raw_predict[1] + "," + raw_predict[2] + ","
                    + raw_predict[3] + "," + raw_predict[4]
                    + " - " + result.toString());
        }
        return result;
    }

    /**
     * trains the classifier on the samples of the last 180 days
     * */
    protected boolean train() {
        int prevState = ready;
        try {
            ready = TRAIN_STATE;
            if (DEBUG) {
                Log.d(TAG, "start training...");
            }
            // 15552000000 ms is 180 × 24 × 3600 × 1000, which gives the 180-day window.
            Data data = getDataset(15552000000L);
            // Both checks are needed: itemNum is the class count from mStructure, while
            // labels.length is the number of rows actually kept.
            if (data.itemNum > 0 && data.labels.length > 0) {
                Trace.traceBegin(64L, TAG+"- start training");
                mClassifier.train(data.featureNum, data.features, data.labels);
                Trace.traceEnd(64L);
                if (DEBUG) {
                    Log.d(TAG, "finish training.");
                }
                ready = READY_STATE;
                return true;
            } else {
                Log.w(TAG, "stop training... no data in db.");
                ready = prevState;
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "train err: " + e.toString());
            ready = prevState;
            return false;
        }
    }

    /**
     * Holds the training matrix for one train() call: one row of FEATURE_NUM values per sample,
     * with the label at the same index.
     */
    class Data {
        double features[][];
        double labels[];
        int itemNum = 0;
        int featureNum = 0;
        /**
         * The parameter only sizes the arrays; the itemNum field stays 0 until getDataset assigns
         * the class count.
         */
        Data(int itemNum) {
            this.featureNum = 0;
            this.features = new double[itemNum][FEATURE_NUM];
            this.labels = new double[itemNum];
        }
    }
}
