/*
 * Persists the TV settings in an SQLite database through SQLiteOpenHelper. tbl_SystemSetting holds
 * one row, seeded with the schema, so system queries read the first row and system updates rewrite
 * every row. tbl_ThreeDVideoMode keeps one row per input source, made on the first write for that
 * source, and the two RRT5 tables are keyed by index and by (dimension, pair). Integer arrays are
 * stored as comma-separated text through join and split, and enums as their ordinals. Callers
 * obtain the instance from getDataBaseMgrInstance, which caches one instance for the last context
 * it was given.
 */
package com.android.server.tv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mstar.android.tvapi.dtv.atsc.vo.RR5RatingPair;
import com.mstar.android.tvapi.dtv.atsc.vo.Regin5DimensionInformation;
import com.mstar.android.tvapi.dtv.atsc.vo.UsaMpaaRatingType;
import com.mstar.android.tvapi.dtv.atsc.vo.UsaTvRatingInformation;

import java.util.ArrayList;
import java.util.List;

/** The TV database: one system-setting row, a 3D-mode row per input source and the RRT5 tables. */
public class DataBaseDeskImpl implements DataBaseDesk {
    /** The per-source 3D settings, each a column of tbl_ThreeDVideoMode. */
    public enum S3D_TABLE_FIELD {
        /**
         * The constant names double as column names: onCreate builds the columns from name(), and
         * the 3D query and update select by name(). A renamed constant therefore no longer matches
         * the columns of a database that already exists.
         */
        eThreeDVideoSelfAdaptiveDetect,
        eThreeDVideoDisplayFormat,
        eThreeDVideo3DTo2D,
        eThreeDVideo3DDepth,
        eThreeDVideo3DOffset,
        eThreeDVideoAutoStart,
        eThreeDVideo3DOutputAspect,
        eThreeDVideoLRViewSwitch,
    }

    private static final String SYSTEM = "tbl_SystemSetting";
    private static final String THREE_D = "tbl_ThreeDVideoMode";
    /**
     * Holds the cached instance; it is read and replaced only inside the synchronized
     * getDataBaseMgrInstance.
     */
    private static DataBaseDeskImpl sInstance;

    private final Context mContext;
    private final SQLiteOpenHelper mHelper;

    private DataBaseDeskImpl(Context context) {
        mContext = context;
        // Schema version 1: onCreate runs only when the file has no schema yet, and onUpgrade has
        // no steps.
        mHelper = new SQLiteOpenHelper(context, "tv_database.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + SYSTEM + " (_id INTEGER PRIMARY KEY, Country INTEGER DEFAULT 0,"
                        + " AntennaType INTEGER DEFAULT 0, ChSwMode INTEGER DEFAULT 0, VersionNo INTEGER DEFAULT 0,"
                        + " BlockSysLockMode INTEGER DEFAULT 0, BlockUnlockUnrated INTEGER DEFAULT 0,"
                        + " CanadaEngRatingLock INTEGER DEFAULT 0, CanadaFreRatingLock INTEGER DEFAULT 0,"
                        + " MpaaRating INTEGER DEFAULT 0, MpaaNr INTEGER DEFAULT 0, UsaTvLocks TEXT DEFAULT '',"
                        + " InputBlockFlag TEXT DEFAULT '')");
                // Seeds the single system row, because updateSystem only updates and never
                // inserts.
                db.execSQL("INSERT INTO " + SYSTEM + " (_id) VALUES (0)");
                StringBuilder columns = new StringBuilder();
                for (S3D_TABLE_FIELD field : S3D_TABLE_FIELD.values()) {
                    columns.append(", ").append(field.name()).append(" INTEGER DEFAULT 0");
                }
                // Adds one INTEGER DEFAULT 0 column per S3D_TABLE_FIELD, e.g. "(InputSrcType
                // INTEGER PRIMARY KEY, eThreeDVideoSelfAdaptiveDetect INTEGER DEFAULT 0, …)".
                db.execSQL("CREATE TABLE " + THREE_D + " (InputSrcType INTEGER PRIMARY KEY" + columns + ")");
                db.execSQL("CREATE TABLE tbl_RRT5Dimension (idx INTEGER PRIMARY KEY, values_Defined INTEGER)");
                db.execSQL("CREATE TABLE tbl_RR5RatingPair (dimension INTEGER, pair INTEGER, value INTEGER,"
                        + " PRIMARY KEY (dimension, pair))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The one database of the given context (the system context on a device). */
    public static synchronized DataBaseDeskImpl getDataBaseMgrInstance(Context context) {
        // Contexts are compared by identity, so a call with a different Context object replaces
        // the cached instance with a new helper bound to that context.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new DataBaseDeskImpl(context);
        }
        return sInstance;
    }

    /**
     * Reads the column from the first system row and returns 0 when the table has no row.
     */
    private int querySystemInt(String column) {
        try (Cursor c = mHelper.getReadableDatabase().query(SYSTEM, new String[] {column}, null, null, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    private String querySystemString(String column) {
        try (Cursor c = mHelper.getReadableDatabase().query(SYSTEM, new String[] {column}, null, null, null, null, null)) {
            // Returns "" when there is no row; a SQL NULL comes back as null, which split also
            // treats as empty.
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }

    private void updateSystem(String column, Object value) {
        ContentValues values = new ContentValues();
        // Every value is put as a string; the INTEGER affinity of the numeric columns turns
        // numeric text back into an integer when it is stored.
        values.put(column, String.valueOf(value));
        // With no WHERE clause, every row of tbl_SystemSetting changes, which here means the one
        // seeded row.
        mHelper.getWritableDatabase().update(SYSTEM, values, null, null);
    }

    private static String join(int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int v : values) {
            // A comma goes only between values, so {1, 0, 3} becomes "1,0,3" and an empty array
            // becomes "".
            sb.append(sb.length() > 0 ? "," : "").append(v);
        }
        return sb.toString();
    }

    private static int[] split(String text) {
        // Null or empty text gives an empty array, so a column still at its '' default reads as no
        // values.
        if (text == null || text.isEmpty()) {
            return new int[0];
        }
        String[] parts = text.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // A part that is not an integer throws NumberFormatException; text written by join
            // holds only integers and commas, so it parses back.
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    @Override
    public int queryCountry() {
        return querySystemInt("Country");
    }

    @Override
    public void updateAntennaType(int type) {
        updateSystem("AntennaType", type);
    }

    @Override
    public void updateChSwMode(EN_MS_CHANNEL_SWITCH_MODE mode) {
        updateSystem("ChSwMode", mode.ordinal());
    }

    @Override
    public EN_MS_CHANNEL_SWITCH_MODE queryChSwMode() {
        // The stored int indexes values(): 0 gives BLACKSCREEN, and a value outside 0..1 throws
        // ArrayIndexOutOfBoundsException.
        return EN_MS_CHANNEL_SWITCH_MODE.values()[querySystemInt("ChSwMode")];
    }

    @Override
    public void updateVideo3DMode(S3D_TABLE_FIELD field, int value, int inputSource) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("InputSrcType", inputSource);
        // CONFLICT_IGNORE inserts a row of defaults only when the source has none yet, so the
        // update that follows always finds a row to change.
        db.insertWithOnConflict(THREE_D, null, row, SQLiteDatabase.CONFLICT_IGNORE);
        ContentValues values = new ContentValues();
        values.put(field.name(), value);
        // Only the chosen column changes; the source's other 3D settings stay as they were stored.
        db.update(THREE_D, values, "InputSrcType = ?", new String[] {String.valueOf(inputSource)});
    }

    @Override
    public int queryVideo3DMode(S3D_TABLE_FIELD field, int inputSource) {
        try (Cursor c = mHelper.getReadableDatabase().query(THREE_D, new String[] {field.name()},
                "InputSrcType = ?", new String[] {String.valueOf(inputSource)}, null, null, null)) {
            // A source that has no row yet reads as 0, the same as the column default.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    @Override
    public int queryCanadaEngRatingLock() {
        return querySystemInt("CanadaEngRatingLock");
    }

    @Override
    public void updateCanadaEngRatingLock(int rating) {
        updateSystem("CanadaEngRatingLock", rating);
    }

    @Override
    public int queryCanadaFreRatingLock() {
        return querySystemInt("CanadaFreRatingLock");
    }

    @Override
    public void updateCanadaFreRatingLock(int rating) {
        updateSystem("CanadaFreRatingLock", rating);
    }

    @Override
    public UsaMpaaRatingType queryVchipMpaaItem() {
        UsaMpaaRatingType item = new UsaMpaaRatingType();
        // The stored ordinal indexes the enum's values(); an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        item.enUaMpaaRatingType = UsaMpaaRatingType.EnumUsaMpaaRatingType.values()[querySystemInt("MpaaRating")];
        item.isNr = querySystemInt("MpaaNr") != 0;
        return item;
    }

    @Override
    public void updateVchipMpaaItem(UsaMpaaRatingType item) {
        updateSystem("MpaaRating", item.enUaMpaaRatingType.ordinal());
        // isNr is stored as 1 or 0 in its own column, and the query reads any nonzero value as
        // true.
        updateSystem("MpaaNr", item.isNr ? 1 : 0);
    }

    /** Unpacks the six lock masks (Y, Y7, G, PG, 14, MA): bit 0 all, bit 1 FV, bits 2-5 V, S, L, D. */
    @Override
    public UsaTvRatingInformation queryVchipSetting() {
        // The six stored masks are read back here; fewer than six values, including the empty
        // default, fall back to all zeros, so every lock reads false.
        int[] m = split(querySystemString("UsaTvLocks"));
        if (m.length < 6) {
            m = new int[6];
        }
        UsaTvRatingInformation info = new UsaTvRatingInformation();
        // For example, with "0,3,0,36,0,0", m[1]=3 sets Y7 ALL and FV, and m[3]=36 (32+4) sets PG
        // D and PG V.
        info.bTV_Y_ALL_Lock = (m[0] & 1) != 0;
        info.bTV_Y7_ALL_Lock = (m[1] & 1) != 0;
        info.bTV_Y7_FV_Lock = (m[1] & 2) != 0;
        info.bTV_G_ALL_Lock = (m[2] & 1) != 0;
        info.bTV_PG_ALL_Lock = (m[3] & 1) != 0;
        info.bTV_PG_V_Lock = (m[3] & 4) != 0;
        info.bTV_PG_S_Lock = (m[3] & 8) != 0;
        info.bTV_PG_L_Lock = (m[3] & 16) != 0;
        info.bTV_PG_D_Lock = (m[3] & 32) != 0;
        info.bTV_14_ALL_Lock = (m[4] & 1) != 0;
        info.bTV_14_V_Lock = (m[4] & 4) != 0;
        info.bTV_14_S_Lock = (m[4] & 8) != 0;
        info.bTV_14_L_Lock = (m[4] & 16) != 0;
        info.bTV_14_D_Lock = (m[4] & 32) != 0;
        info.bTV_MA_ALL_Lock = (m[5] & 1) != 0;
        info.bTV_MA_V_Lock = (m[5] & 4) != 0;
        info.bTV_MA_S_Lock = (m[5] & 8) != 0;
        info.bTV_MA_L_Lock = (m[5] & 16) != 0;
        return info;
    }

    @Override
    public void updateVchipSetting(int[] masks) {
        // Stores the masks as given; queryVchipSetting expects six of them, in the order Y, Y7, G,
        // PG, 14, MA.
        updateSystem("UsaTvLocks", join(masks));
    }

    @Override
    public boolean queryBlockUnlockUnrated() {
        return querySystemInt("BlockUnlockUnrated") != 0;
    }

    @Override
    public void updateBlockUnlockUnrated(boolean unlock) {
        updateSystem("BlockUnlockUnrated", unlock ? 1 : 0);
    }

    @Override
    public int queryRRT5NoDimension() {
        // Gets the count by loading every dimension row and taking the list's size.
        return queryRRT5Dimension().size();
    }

    /** The RRT5 dimensions the broadcast delivered, by index. */
    @Override
    public List<Regin5DimensionInformation> queryRRT5Dimension() {
        List<Regin5DimensionInformation> list = new ArrayList<>();
        try (Cursor c = mHelper.getReadableDatabase().query("tbl_RRT5Dimension", new String[] {"idx", "values_Defined"},
                null, null, null, null, "idx")) {
            while (c.moveToNext()) {
                Regin5DimensionInformation dimension = new Regin5DimensionInformation();
                dimension.index = c.getInt(0);
                dimension.values_Defined = c.getInt(1);
                list.add(dimension);
            }
        }
        return list;
    }

    /** The first count rating pairs of a dimension; a pair's id holds its lock (1 locked). */
    @Override
    public List<RR5RatingPair> queryRR5RatingPair(int dimension, int count) {
        List<RR5RatingPair> list = new ArrayList<>();
        // Runs one query per pair from 0 to count-1, and a pair with no stored row gets id 0. A
        // count of 0 or less gives an empty list.
        for (int pair = 0; pair < count; pair++) {
            RR5RatingPair ratingPair = new RR5RatingPair();
            try (Cursor c = mHelper.getReadableDatabase().query("tbl_RR5RatingPair", new String[] {"value"},
                    "dimension = ? AND pair = ?", new String[] {String.valueOf(dimension), String.valueOf(pair)},
                    null, null, null)) {
                ratingPair.rR5RatingPair_id = c.moveToFirst() ? c.getInt(0) : 0;
            }
            list.add(ratingPair);
        }
        return list;
    }

    @Override
    public void updateRR5RatingPair(int pair, int dimension, int value) {
        ContentValues values = new ContentValues();
        values.put("dimension", dimension);
        values.put("pair", pair);
        values.put("value", value);
        // CONFLICT_REPLACE on the (dimension, pair) key makes this an upsert, so a second write to
        // the same pair overwrites its value.
        mHelper.getWritableDatabase().insertWithOnConflict("tbl_RR5RatingPair", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void updateVersionNo() {
        // Reads the current number and writes it back plus one, e.g. 4 becomes 5, which starts
        // from the column default of 0.
        updateSystem("VersionNo", querySystemInt("VersionNo") + 1);
    }

    @Override
    public int queryBlockSysLockMode() {
        return querySystemInt("BlockSysLockMode");
    }

    @Override
    public void updateBlockSysLockMode(int mode) {
        updateSystem("BlockSysLockMode", mode);
    }

    @Override
    public int[] queryInputBlockFlag() {
        // An unset column, still at its '' default, gives an empty array.
        return split(querySystemString("InputBlockFlag"));
    }

    @Override
    public void updateInputBlockFlag(int[] flags) {
        updateSystem("InputBlockFlag", join(flags));
    }
}
