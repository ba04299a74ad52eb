/*
 * Wraps a Classifier that suggests which packages to launch next and keeps a running accuracy
 * tally for the model build in use. The constructor loads the model and structure files if both
 * exist, otherwise it starts an untrained classifier, and it schedules training either way. Each
 * Record's outcome goes into the shared mSummary through updateSummary. save() and trainModel()
 * merge those counts into a database row keyed by build time. trainModel() also persists the new
 * model and moves the summary to the new build time, so counts from different builds are never
 * mixed.
 */
package com.android.server.nextapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Trace;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Predictor {
    private static final String TAG = "PkgPredictorService-Predictor";
    private static boolean DEBUG = false;

    private Context mContext;
    private Classifier mClassifier;
    private Summary mSummary;

    /**
     * Both paths start with the "program.root" system property, which defaults to empty and so
     * gives plain /data/system paths; the constructor, save() and trainModel() all use them.
     */
    public final static String classifierfs = System.getProperty("program.root", "") + "/data/system/predictor-model", structurefs = System.getProperty("program.root", "") + "/data/system/predictor-structure";

    protected Predictor(Context context) {
        DEBUG = PkgPredictorService.DEBUG;
        mContext = context;
        if (Classifier.hasPersist(classifierfs, structurefs)) {
            mClassifier = new Classifier(classifierfs, structurefs);
            Log.w(TAG, "has built model");
        } else {
            Log.w(TAG, "not has built model");
            mClassifier = new Classifier();
        }
        TrainService.schedule(mContext);
        // The summary resumes from the build time of the newest info row, so counts flushed later
        // are merged into that build's row.
        mSummary = getSummary();
    }

    /**
     * Reads only the row with the highest id ("order by id desc limit 0,1") and copies its
     * build_time; with a closed database or an empty table the Summary is returned as constructed.
     */
    private Summary getSummary() {
        DBManager mgr = DBManager.getInstance();
        if (mgr.isDBClosed()) {
            Log.e(TAG, "get Summary failed! db is closed!");
            return new Summary();
        }
        Summary item = new Summary();
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ");
        sql.append(mgr.mInfoTable);
        sql.append(" order by id desc limit 0,1");
        Cursor c = mgr.rawQuery(sql.toString(), null);
        if (c.moveToFirst()) {
            item.buildtime = c.getLong(c.getColumnIndex("build_time"));
        }
        c.close();
        return item;
    }

    /**
     * Adds to an existing row rather than overwriting it, and adds the stored counts into the
     * caller's item. Example: stored total 10, right 4 plus item total 5, right 2 gives 15 and 6
     * in both the row and item. train_time is written only when a new row is inserted.
     */
    private void saveSummary(Summary item) {
        DBManager mgr = DBManager.getInstance();
        if (mgr.isDBClosed()) {
            Log.e(TAG, "save Summary failed! db is closed!");
            return;
        }

        boolean flag = false;

        StringBuilder sql = new StringBuilder();
        sql.append("select * from ");
        sql.append(mgr.mInfoTable);
        sql.append(" where build_time = ");
        sql.append(item.buildtime);
        Cursor c = mgr.rawQuery(sql.toString(), null);
        if (c.moveToFirst()) {
            flag = true;
            item.total += c.getInt(c.getColumnIndex("total_num"));
            item.right += c.getInt(c.getColumnIndex("right_num"));
        }
        c.close();

        if (flag) {
            // Writers are serialized on LOCK_DATABASE; if the SQL throws, setTransactionSuccessful
            // is skipped, so endTransaction rolls back and the error is only logged.
            synchronized (DBManager.LOCK_DATABASE) {
                mgr.beginTransaction();
                try {
                    StringBuilder cmd = new StringBuilder();
                    cmd.append("update ");
                    cmd.append(mgr.mInfoTable);
                    cmd.append(" set right_num = ");
                    cmd.append(item.right);
                    cmd.append(", total_num = ");
                    cmd.append(item.total);
                    cmd.append(" where build_time = ");
                    cmd.append(item.buildtime);
                    mgr.execSQL(cmd.toString());
                    mgr.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                } finally {
                    mgr.endTransaction();
                }
            }
        } else {
            synchronized (DBManager.LOCK_DATABASE) {
                mgr.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put("build_time", item.buildtime);
                    values.put("total_num", item.total);
                    values.put("right_num", item.right);
                    values.put("train_time", item.trainTime);
                    mgr.insert(mgr.mInfoTable, values);
                    mgr.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                } finally {
                    mgr.endTransaction();
                }
            }
        }
    }

    /**
     * Prints the in-memory counts plus those already stored for the same build time, so the
     * figures cover flushed and unflushed predictions; mSummary itself is left unchanged because a
     * copy is summed.
     */
    protected void dump(PrintWriter pw) {
        mClassifier.dump(pw);
        Summary sum = new Summary(mSummary);
        DBManager mgr = DBManager.getInstance();
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ");
        sql.append(mgr.mInfoTable);
        sql.append(" where build_time = ");
        sql.append(mSummary.buildtime);
        Cursor c = mgr.rawQuery(sql.toString(), null);
        if (c.moveToFirst()) {
            sum.total += c.getInt(c.getColumnIndex("total_num"));
            sum.right += c.getInt(c.getColumnIndex("right_num"));
        }
        c.close();
        pw.println();
        pw.println("dump summary: ");
        StringBuilder builder = new StringBuilder();
        builder.append("\t");
        builder.append(sum);
        pw.println(builder.toString());
        pw.println("------------------------------");
        pw.println();
    }

    // this function is called to predict next package to launch
    protected List<String> predict(Record rec) {
        // Any exception from the classifier is stored in rec.error and turned into a null result,
        // so callers must handle null.
        try {
            if (DEBUG) {
                StringBuilder builder = new StringBuilder();
                builder.append("start predicting...\n ");
                builder.append("(");
                builder.append(rec.toString());
                builder.append(")");
                Log.d(TAG, builder.toString());
            }
            return mClassifier.predict3apps(rec);
        } catch (Exception e) {
            rec.error = e.getMessage();
            Log.w(TAG, rec.error);
            return null;
        }
    }

    /**
     * Takes five candidates, drops the package given, reorders the rest by descending hit ratio
     * and keeps at most three. Example: [a,b,c,d,e] with pkgName c and ratios d 0.5, e 0.3, a 0.2,
     * b absent gives [d,e,a].
     */
    protected List<String> predictWithHitRatio(Record rec, String pkgName) {
        try {
            if (DEBUG) {
                StringBuilder ratios = new StringBuilder();
                ratios.append("start predicting...\n ");
                ratios.append("(");
                ratios.append(rec.toString());
                ratios.append(")");
                Log.d(TAG, ratios.toString());
            }
            List<String> pkgList = mClassifier.predict5apps(rec);
            pkgList.remove(pkgName);
            HashMap<String, Double> pkgHitRatio;
            pkgHitRatio = BigDataService.getPkgAccuracyMap();
            // Collections.sort is stable, so packages with equal ratios, or all of them when the
            // map is null, keep the classifier's order.
            Collections.sort(pkgList, new PkgComparator(pkgHitRatio));
            List<String> pkgOfHitRatio = new ArrayList<String>();
            for(int i=0; i< 3 && i< pkgList.size(); i++){
                pkgOfHitRatio.add(pkgList.get(i));
                if (DEBUG) {
                    StringBuilder pkgs = new StringBuilder();
                    pkgs.append("Get ratio top" + i + " pkg: ");
                    pkgs.append(pkgList.get(i));
                    Log.d(TAG, pkgs.toString());
                }
            }
            return pkgOfHitRatio;
        } catch (Exception e) {
            rec.error = e.getMessage();
            Log.w(TAG, rec.error);
            return null;
        }
    }

    protected void save() {
        // Flushing and zeroing happen under the same lock as updateSummary, so a prediction
        // counted in between is neither lost nor stored twice.
        synchronized (mSummary) {
            saveSummary(mSummary);
            mSummary.total = 0;
            mSummary.right = 0;
            if (DEBUG) Log.d(TAG, "save summary successful.");
        }

        // Only the classifier's structure is written here; the model file is written only by
        // Classifier.persist in trainModel.
        FileOutputStream fileOutStruct = null;
        ObjectOutputStream objOutStruct = null;
        try {
            fileOutStruct = new FileOutputStream(structurefs);
            objOutStruct = new ObjectOutputStream(fileOutStruct);
            objOutStruct.writeObject(mClassifier.mStructure);
            objOutStruct.flush();
            if (DEBUG) Log.d(TAG, "save data structure successful.");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (objOutStruct != null) {
                    objOutStruct.close();
                }
                if (fileOutStruct != null) {
                    fileOutStruct.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected void trainModel() {
        // Captured before training so the same value serves as the new version stamp and as the
        // start time for measuring training length.
        long buildtime = System.currentTimeMillis();
        boolean trainOK = mClassifier.train();
        if (!trainOK) {
            Log.w(TAG, "training failed...");
        } else {
            mClassifier.version = buildtime;
            try {
                // persist the trained model
                Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG+ "- start persisting after traing");
                Classifier.persist(mClassifier, classifierfs, structurefs);
                Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
                Summary item;
                // The lock first stamps the training time, for example 2000 ms when training ended
                // 2000 ms after buildtime. It then copies the old build's counts for saving and
                // switches the live summary to the new version with zeroed counters.
                synchronized(mSummary) {
                    mSummary.trainTime = System.currentTimeMillis() - buildtime;
                    item = new Summary(mSummary);
                    mSummary.buildtime = mClassifier.version;
                    mSummary.total = 0;
                    mSummary.right = 0;
                    mSummary.trainTime = 0;
                }
                // The database write runs outside the summary lock, so updateSummary is not
                // blocked during it.
                saveSummary(item);
                if (DEBUG) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("finish training... ");
                    builder.append("(");
                    builder.append(mSummary);
                    builder.append(")");
                    Log.d(TAG, builder.toString());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every record adds to total; right rises only when the record's prediction list contains the
     * package actually running, so a null prediction counts as a miss.
     */
    protected void updateSummary(Record rec) {
        synchronized (mSummary) {
            mSummary.total++;
            if (rec.prediction != null && rec.prediction.contains(rec.runningPkg)) {
                mSummary.right++;
            }
            if (DEBUG) {
                Log.d(TAG, "update summary success.");
            }
        }
    }

    // orders packages by descending hit ratio
    private class PkgComparator implements Comparator<String> {
        //key: packagename, value: hitRatio
        private HashMap<String, Double> hitRatioMap = null;

        /**
         * The map may be null, in which case every pair compares as equal.
         */
        public PkgComparator(HashMap<String, Double> map){
            hitRatioMap = map;
        }

        @Override
        public int compare(String o1, String o2) {
            // With no map, returning 0 for every pair leaves the list in its incoming order.
            if (null == hitRatioMap) return 0;

            Double d1 = hitRatioMap.get(o1);
            if (null == d1) d1=0.0;

            Double d2 = hitRatioMap.get(o2);
            if (null == d2) d2=0.0;
            // Packages absent from the map are treated as 0.0, and the operands are swapped so
            // higher ratios sort first.
            return d2.compareTo(d1);
        }
    }
}
