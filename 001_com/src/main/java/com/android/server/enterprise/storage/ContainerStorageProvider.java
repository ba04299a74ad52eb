/*
 * Reads container records from a local SQLite database through one shared instance. getInstance
 * builds that instance once, and its constructor opens a writable database through the helper.
 * getPackageNames builds a containerid filter and passes it through returnCursorAsPerColumnName
 * into query. query resolves the URI to a table name, sets up a query builder with the shared
 * projection map, and runs the query inside a transaction. The static block fills the class-wide
 * UriMatcher and projection map before any instance exists.
 */
package com.android.server.enterprise.storage;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContainerStorageProvider {

	//Database variable holding object
	private ContainerStorageHelper mDbHelper = null;
	private Context mContext = null;
	/**
	 * Opened once in the constructor and reused by every query, which first checks that it is
	 * still open.
	 */
	SQLiteDatabase mSQLiteDataBaseObj = null;
	/**
	 * Maps each registered path to code 1, 2 or 3, which getTableNameForUri turns into a table
	 * name.
	 */
	private static UriMatcher sUriMatcher = null;
	/**
	 * Identity map in which each key names itself, so it renames no column and only lists the
	 * names the builder maps in a projection.
	 */
	private static HashMap<String, String> mQuotesPreferencesProjectionMap = null;
	//Variable used to create self instance of this class
	private static ContainerStorageProvider mSelfInstance = null;
	private static final String TAG = "ContainerStorageProvider";

	/**
	 * Uri patterns and the column projection map
	 */
	static {

		// With NO_MATCH as the root, any unregistered URI matches as NO_MATCH and ends in the
		// default branch of getTableNameForUri.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(ContainerDBConstants.AUTHORITY,
				ContainerDBConstants.CONTAINER_TABLE_NAME, 1);
		// Now create a projection map for the queries, in case the queries
		// want a subset of the columns.

		mQuotesPreferencesProjectionMap = new HashMap<String, String>();
		mQuotesPreferencesProjectionMap.put("_id", "_id");

		mQuotesPreferencesProjectionMap.put(
				"containerid",
				"containerid");

		mQuotesPreferencesProjectionMap.put(
				"admin_uid",
				"admin_uid");

		mQuotesPreferencesProjectionMap.put(
				"packages",
				"packages");

		mQuotesPreferencesProjectionMap.put(
				"original_signature",
				"original_signature");

		mQuotesPreferencesProjectionMap.put(
				"installation_source",
				"installation_source");

		mQuotesPreferencesProjectionMap.put(
				"app_uid",
				"app_uid");

		// Registrations are interleaved with map entries, but all three codes share this one map,
		// so active-status columns are also mapped for container-table queries.
		sUriMatcher.addURI(ContainerDBConstants.AUTHORITY,
				ContainerDBConstants.CONTAINER_TABLE_ACTIVESTATUS_NAME, 2);

		mQuotesPreferencesProjectionMap.put(
				"activestatus",
				"activestatus");

		mQuotesPreferencesProjectionMap.put(
				"password",
				"password");

		mQuotesPreferencesProjectionMap.put(
				"passwordstatus",
				"passwordstatus");

		mQuotesPreferencesProjectionMap.put(
				"email",
				"email");

		mQuotesPreferencesProjectionMap.put(
				"name",
				"name");

		mQuotesPreferencesProjectionMap.put(
				"securitytext",
				"securitytext");

		mQuotesPreferencesProjectionMap.put(
				"securityicon",
				"securityicon");

		mQuotesPreferencesProjectionMap.put(
				"androidid",
				"androidid");

		mQuotesPreferencesProjectionMap.put(
				"failedpasswordattempts",
				"failedpasswordattempts");

		mQuotesPreferencesProjectionMap.put(
				"locktype",
				"locktype");

		mQuotesPreferencesProjectionMap.put(
				"containertype",
				"containertype");

		mQuotesPreferencesProjectionMap.put(
				"containerLockOnScreenLock",
				"containerLockOnScreenLock");

		mQuotesPreferencesProjectionMap.put(
				"containerPwdVerfyOnModeChange",
				"containerPwdVerfyOnModeChange");

		mQuotesPreferencesProjectionMap.put(
				"deviceFirmwareVersion",
				"deviceFirmwareVersion");

		mQuotesPreferencesProjectionMap.put(
				"new_signature_creationtime",
				"new_signature_creationtime");

		mQuotesPreferencesProjectionMap.put(
				"orig_signature",
				"orig_signature");

		sUriMatcher.addURI(ContainerDBConstants.AUTHORITY,
				ContainerDBConstants.CERTIFICATE_MANAGER_TABLE_NAME, 3);
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance; only the first
	 * caller's context is kept, and later context arguments are ignored.
	 */
	public static synchronized ContainerStorageProvider getInstance(Context context)
	{
		if(mSelfInstance == null)
		{
			mSelfInstance = new ContainerStorageProvider(context) ;
		}
		return mSelfInstance ;
	}
	
	/**
	 * A true result makes query give up and return null; the log names the query method because
	 * that is its only caller.
	 */
	private boolean checkIfNullUriMatcher(Uri uri) {
		if (uri == null || sUriMatcher == null) {
			Log.e(TAG, "uri is null? " + (uri == null) + " uri matcher is null? " + (sUriMatcher == null) + " in query method");
			return true ;
		}
		else
			return false ;
	}
	
	/**
	 * The uri argument is not used here; only the builder and the query parts reach the database.
	 */
	private Cursor getCursorForQuery(SQLiteQueryBuilder qb,String[] projection, String selection, String[] selectionArgs, String sortOrder, Uri uri)
	{
		Cursor cursor = null ;
		if(mSQLiteDataBaseObj != null && qb != null && mSQLiteDataBaseObj.isOpen())
		{
			try
			{
				// The transaction is committed by setTransactionSuccessful followed by
				// endTransaction; the returned cursor is read by the caller after that.
				mSQLiteDataBaseObj.beginTransaction() ;
				cursor = qb.query(
						mSQLiteDataBaseObj,
						projection,
						selection,
						selectionArgs, null, null, sortOrder);
				mSQLiteDataBaseObj.setTransactionSuccessful() ;
				mSQLiteDataBaseObj.endTransaction() ;
			}
			catch (Exception ex)
			{
				Log.e(TAG, Log.getStackTraceString(ex));
				// do not leave a failed transaction open
				if (mSQLiteDataBaseObj.inTransaction())
					mSQLiteDataBaseObj.endTransaction() ;
			}
			return cursor ;
		}
		else
		{
			// Two log branches so that isOpen is never called on a null database.
			if (mSQLiteDataBaseObj == null)
				Log.e(TAG, "mSQLiteDataBaseObj is null? true  mSQLiteQueryBuilderObj is null? " + (qb == null) + " mSQLiteDataBaseObj is open? null") ;
			else
				Log.e(TAG, "mSQLiteDataBaseObj is null false  mSQLiteQueryBuilderObj is null? " + (qb == null) + " mSQLiteDataBaseObj is open? " + mSQLiteDataBaseObj.isOpen()) ;
			Log.i(TAG, "returning null cursor") ;
			return null ; 
		}
	}

	private SQLiteQueryBuilder getSQLiteQueryBuilderObj(Uri uri)
	{
	    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String tableName = getTableNameForUri(uri) ;
		updateBuilderObj(qb, tableName) ;
		return qb ;
	}

	private String getTableNameForUri(Uri uri) {
		/*
		 * resolve the table name from the uri
		 */
		String tableName = null ;
		// Codes come from the static block, for example the container table path gives 1.
		switch (sUriMatcher.match(uri)) {
		case 1:
			tableName = ContainerDBConstants.CONTAINER_TABLE_NAME;
			Log.i(TAG, "container database")  ;
			break;

		case 2: 
			tableName = ContainerDBConstants.CONTAINER_TABLE_ACTIVESTATUS_NAME;
			Log.i(TAG, "active status database")  ;
			break; 
			
		case 3:
			tableName = ContainerDBConstants.CERTIFICATE_MANAGER_TABLE_NAME;
			Log.i(TAG, "certificate manager database table")  ;
			break; 
			
		// This exception is unchecked and is not caught by query or getPackageNames, so an unknown
		// URI reaches the caller.
		default:
			// If the URI doesn't match any of the known patterns, throw an exception.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return tableName ;
	}

	
	private Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{		
		// Serializes queries on the shared database handle so that two threads' transactions do
		// not interleave through this object.
		synchronized (this) 
		{	
			/*
			 * No query without a uri and a uri matcher
			 */
			if(checkIfNullUriMatcher(uri))
				return null ;
			/*
			 * Creating variable for SQLitequerybuilder
			 */
			SQLiteQueryBuilder qb = getSQLiteQueryBuilderObj(uri) ;

			return getCursorForQuery(qb, projection, selection, selectionArgs, sortOrder, uri) ;
		}
	}

	private ContainerStorageProvider(Context context) {
		// The error handler is handed to the helper, which owns the database that the next step
		// opens.
		mDbHelper = ContainerStorageHelper.getInstance(context,
				new ContainerDbErrorHandler());
		mContext = context;
		/*
		 * Opening the writable database through the helper
		 */
		mSQLiteDataBaseObj = mDbHelper.getWritableDatabase() ;

	}

	/*
	 * collect all the package names for particular user which are components
	 * of the container
	 */
	public List<String> getPackageNames(int containerID) {
		// containerID is an int, so plain concatenation needs no quoting, for example 5 gives
		// containerid=5, and no selection args are used.
		String where = "containerid" + "="
				+ containerID;
		Uri uri = ContainerDBConstants.CONTAINER_CONTENT_URI;
		final String[] columns = new String[] { "packages" };
		Cursor dbCursor = returnCursorAsPerColumnName(columns, uri, where);
		List<String> packageNames = new ArrayList<String>();
		// A null cursor, from a closed database, a failed query or bad columns, yields the same
		// empty list as a container with no rows.
		if (dbCursor == null) {
			Log.e(TAG, "getPackageNamescall is null");
			return packageNames;
		}
		if (dbCursor.getCount() == 0) {
			dbCursor.close();
			return packageNames;
		}
		// The count check guarantees a first row, so the do-while reads it before moveToNext is
		// ever called.
		dbCursor.moveToFirst();

		do {
			// fetching package name for one row which is under container
			String packageName = dbCursor
					.getString(dbCursor
							.getColumnIndex("packages"));
			// Rows whose packages value is null are skipped; duplicate names are all kept in row
			// order.
			if (packageName != null) {
				Log.e(TAG, packageName);
				packageNames.add(packageName);
			} else
				Log.e(TAG, "getPackageNames is not having any package in DB");
		} while (dbCursor.moveToNext());
		dbCursor.close();
		return packageNames;
	}

	private Cursor returnCursorAsPerColumnName(String[] columns, Uri uri,
			String where) {
		// A null or empty column array returns null without querying, which getPackageNames treats
		// as no data.
		if (columns == null)
			Log.e(TAG,
					"Column name is null in returnCursorAsPerColumnName");
		else if (columns.length > 0) {
			return query(uri, columns, where, null, null);
		} else
			Log.e(TAG, "projection object is empty");
		return null;
	}

	/**
	 * Points the builder at one table and installs the shared projection map; a null builder is
	 * left untouched.
	 */
	private void updateBuilderObj(SQLiteQueryBuilder qb,
			String databaseTableName) {
		if (qb != null) {
			Log.e(TAG, "updatebuilderobj");
			qb.setTables(databaseTableName);
			qb.setProjectionMap(mQuotesPreferencesProjectionMap);
		}
	}

	/**
	 * Only logs the corruption; it does not delete, reopen or repair the database.
	 */
	static class ContainerDbErrorHandler implements DatabaseErrorHandler {
		public ContainerDbErrorHandler() {

		}

		/**
		 * the method will be invoked when the corruption is detected in the
		 * database.
		 */
		@Override
		public void onCorruption(SQLiteDatabase database) {
			Log.e(TAG, "##########################################################");
			Log.e(TAG, "##########################################################");
			Log.e(TAG, "#######                                             ######");
			Log.e(TAG, "####### !! CONTAINER DATABASE CORRUPTION OCCURED !! ######");
			Log.e(TAG, "#######                                             ######");
			Log.e(TAG, "##########################################################");
			Log.e(TAG, "##########################################################");
		}
	}
	

}
