/*
 * Persists data-loss-prevention state in two tables of the enterprise storage provider, reached
 * through one shared instance. IRMServiceInformationTable holds per-container config rows (type
 * 2), with flags and lists packed into integer and text columns. The same table holds app-list
 * rows (type 0 or 1) keyed by admin, container and package name. IRMDocumentRightsTable is reused
 * as a capped activity log: rows with rights 5 carry a timestamp and a message, and removeDumpLog
 * trims it after each insert. The setters and the app-list add and remove methods write a log line
 * through addDumpLog, and dump prints config, app-list and log rows. Most reads catch
 * SQLException, log it and fall back to a default result.
 */
package com.android.server.enterprise.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseLongArray;

import com.android.server.enterprise.EnterpriseDeviceManagerService;
import com.android.server.enterprise.adapterlayer.PersonaManagerAdapter;
import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.dlp.DLPPackageInfo;
import com.samsung.android.knox.dlp.log.DLPLog;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class EdmDLPStorageHelper
{
        private static final String TAG = "DLP_EdmDLPStorageHelper";
        /**
         * Created lazily by getInstance under the class lock, and built with the Context of the
         * first call.
         */
        private static EdmDLPStorageHelper mInstance = null;
        /**
         * Storage access for every method except dump, which builds its own EdmStorageProvider.
         */
        private EdmStorageProviderBase mEdmStorageProviderBase = null;
        /**
         * Value of the type column that marks a container's config row in
         * IRMServiceInformationTable. App-list rows use 0 (regular) and 1 (consumer) in the same
         * column, so queries filter on type to tell the kinds apart.
         */
        private static final int TYPE_CONFIG = 2;
        /**
         * Value of the rights column that marks activity-log rows in IRMDocumentRightsTable.
         * removeDumpLog and dump select only rows with this value.
         */
        private static final int TYPE_CONFIG_LOG = 5;
        /**
         * Log size at which removeDumpLog deletes a row. Trimming runs right after each insert, so
         * the count reaches 51 and is cut back, and the log normally settles at 50 entries. If the
         * count is ever above 51, only one entry is removed per call.
         */
        private static final int MAX_LOG_NUM = 51;
        private Context mContext;

        private EdmDLPStorageHelper(Context paramContext)
        {
                this.mContext = null;
                this.mEdmStorageProviderBase = new EdmStorageProviderBase(paramContext);
                this.mContext = paramContext;
        }

        /**
         * Unpacks the audit bitmask stored in data_int4 into five flags: bit 0x1 maps to index 0,
         * and so on up to 0x10 at index 4. Higher bits are ignored. Example: 19 (0x10|0x2|0x1)
         * gives [true, true, false, false, true], which getDLPConfig maps to CREATE, OPEN and
         * UNAUTHORIZED.
         */
        private boolean[] getBooleanAuditValues(int auditFlags)
        {
                boolean[] arrayOfBoolean = new boolean[5];
                if ((auditFlags & 0x1) != 0)
                        arrayOfBoolean[0] = true;
                if ((auditFlags & 0x2) != 0)
                        arrayOfBoolean[1] = true;
                if ((auditFlags & 0x4) != 0)
                        arrayOfBoolean[2] = true;
                if ((auditFlags & 0x8) != 0)
                        arrayOfBoolean[3] = true;
                if ((auditFlags & 0x10) != 0)
                        arrayOfBoolean[4] = true;
                return arrayOfBoolean;
        }

        /**
         * Inverse of getIntValue for the option1 column: bit 0x1 is network access and bit 0x2 is
         * clipboard access. Example: 2 gives [false, true] and 3 gives [true, true].
         */
        private boolean[] getBooleanValues(int policyFlags)
        {
                boolean[] arrayOfBoolean = new boolean[2];
                if ((policyFlags & 0x1) != 0)
                        arrayOfBoolean[0] = true;
                if ((policyFlags & 0x2) != 0)
                        arrayOfBoolean[1] = true;
                return arrayOfBoolean;
        }

        /**
         * Synchronizing on the class means concurrent first calls still create only one helper.
         * The context of the first call is kept, and contexts passed on later calls are ignored.
         */
        public static EdmDLPStorageHelper getInstance(Context paramContext)
        {
                synchronized (EdmDLPStorageHelper.class)
                {
                        if (mInstance == null)
                                mInstance = new EdmDLPStorageHelper(paramContext);
                        return mInstance;
                }
        }

        /**
         * Packs the two access flags into the option1 value, with network as 0x1 and clipboard as
         * 0x2. So (true, true) gives 3, (false, true) gives 2 and (false, false) gives 0.
         */
        private int getIntValue(boolean networkAccess, boolean clipboardAccess)
        {
                int policy = 0;
                if (networkAccess)
                        policy |= 1;
                if (clipboardAccess)
                        policy |= 2;
                return policy;
        }

        /**
         * Queries IRMServiceInformationTable and turns each row into an AppIdentity. The first
         * requested column is read as the package name and the second as the signature, so callers
         * must pass columns in that order. Returns null, not an empty list, when the cursor is
         * null, has no rows or the query throws SQLException. The cursor is closed in every case.
         */
        private List<AppIdentity> getList(ContentValues selection, String[] columns)
        {
                List<AppIdentity> localList = null;
                Cursor localCursor = null;
                try{
                        localCursor = this.mEdmStorageProviderBase.getCursor("IRMServiceInformationTable", columns, selection, null);
                        if ((localCursor != null) && (localCursor.getCount() != 0))
                        {
                                localList = new ArrayList<>();
                                while (localCursor.moveToNext())
                                {
                                        AppIdentity localAppIdentity = new AppIdentity();
                                        localAppIdentity.setPackageName(localCursor.getString(0));
                                        localAppIdentity.setSignature(localCursor.getString(1));
                                        localList.add(localAppIdentity);
                                }
                        }
                }catch (SQLException localSQLException1)
                {
                        DLPLog.e("DLP_EdmDLPStorageHelper", "Exception occurred accessing Enterprise db " + localSQLException1.getMessage());
                }finally {
                        if (localCursor != null)
                                localCursor.close();
                }
                return localList;
        }

        /**
         * Shared by isActivated and isLocked. Reads the one requested flag column from the config
         * rows of the given container and returns 1 or 0 as an int. With no config row, a null
         * cursor or a query error, the result is 0.
         */
        private int isConfigEnabled(String[] columns, int userId)
        {

                int enabled = 0;
				Cursor localCursor=null;
				ContentValues localContentValues = new ContentValues();
				// No adminUid filter, so config rows written by any admin in this container are
				// considered.
				localContentValues.put("userid", Integer.valueOf(userId));
				localContentValues.put("type", Integer.valueOf(TYPE_CONFIG));
				
				try{
					localCursor = this.mEdmStorageProviderBase.getCursor("IRMServiceInformationTable", columns, localContentValues, null);
                    // Enabled if any matching row has the flag set
                    if (localCursor != null)
                        while (localCursor.moveToNext())
                            if (localCursor.getInt(0) == 1)
                                enabled = 1;
               	}catch (SQLException localSQLException1) {
                DLPLog.e("DLP_EdmDLPStorageHelper", "Exception occurred accessing Enterprise db " + localSQLException1.getMessage());
            } finally {
	            if (localCursor != null)
	                localCursor.close();
            }
            return enabled;
        }

        /**
         * Appends one activity-log row for the caller's container. Columns of
         * IRMDocumentRightsTable are reused: fileUri holds the getTime timestamp, irmProvider
         * holds the message, and rights is set to TYPE_CONFIG_LOG so that dump and removeDumpLog
         * can select these rows.
         */
        public void addDumpLog(ContextInfo paramContextInfo, String message)
        {
                try
                {
                        ContentValues localContentValues = new ContentValues();
                        // The caller's uid translated for its container, the same admin id that
                        // addWhitelistApps and setDLPConfig store. This ties each log row to an
                        // admin.
                        localContentValues.put("adminUid", Long.valueOf(EdmStorageProvider.translateToAdminLUID(paramContextInfo.mCallerUid, paramContextInfo.mContainerId)));
                        localContentValues.put("userid", Integer.valueOf(paramContextInfo.mContainerId));
                        // This timestamp string, together with userid, is the key that
                        // removeDumpLog later deletes by.
                        localContentValues.put("fileUri", getTime());
                        localContentValues.put("irmProvider", message);
                        localContentValues.put("rights", Integer.valueOf(TYPE_CONFIG_LOG));
                        this.mEdmStorageProviderBase.insert("IRMDocumentRightsTable", localContentValues);
                        // Trimming follows every insert, so the cap is enforced one row at a time.
                        removeDumpLog();
                }
                catch (Exception localException)
                {
                        // Any exception, including one from the insert, is only logged. A logging
                        // failure therefore never fails the policy call that triggered it.
                        DLPLog.e(TAG, "addDumpLog : " + localException);
                }
        }

        /**
         * Stores each usable entry of packageList as an app-list row for the caller's admin and
         * container. The row gets type 1 when the entry's extras hold Type 1, and type 0
         * otherwise. Entries that are null, have no AppIdentity, or have a null or empty package
         * name are skipped. Returns true if at least one row was updated or inserted; a null or
         * empty list returns false.
         */
        public boolean addWhitelistApps(ContextInfo paramContextInfo, List<DLPPackageInfo> packageList)
        {
                boolean anyStored = false;
                Iterator localIterator=null;
                if (packageList != null)
                {
                        anyStored = false;
                        localIterator = packageList.iterator();
                        while (true)
                        {
                                DLPPackageInfo localDLPPackageInfo;
                                AppIdentity localAppIdentity;
                                String packageName;
                                String signature;
                                int isConsumer;
                                boolean stored = false;
                                if (!localIterator.hasNext())
                                        break;
                                localDLPPackageInfo = (DLPPackageInfo)localIterator.next();
                                if (localDLPPackageInfo == null)
                                        continue;
                                localAppIdentity = localDLPPackageInfo.appIdentity;
                               
                                if (localAppIdentity == null)
                                        continue;
                                packageName = localAppIdentity.getPackageName();
                                signature = localAppIdentity.getSignature();
                                isConsumer = 0;
                                // Only an explicit Type of 1 makes a consumer entry. Missing
                                // extras or any other value store type 0.
                                if (localDLPPackageInfo.extras != null && localDLPPackageInfo.extras.getInt("Type") == 1)
                                {
                                	isConsumer = 1;
                                }
                                if ((packageName == null) || (packageName.isEmpty()))
                                        continue;
                                // Logged before the write, so the log records the attempt even
                                // when storage then fails.
                                addDumpLog(paramContextInfo, "addWhitelistApps => " + packageName + ", isConsumer: "+isConsumer);
                                // The existence check matches container and package only. The
                                // update below also filters on the caller's admin id; when it
                                // touches no row, the caller gets a row of its own.
                                if (isListAppsContainsDLPPackageInfo(paramContextInfo, packageName, signature))
                                {
                                        ContentValues localContentValues2 = new ContentValues();
                                        localContentValues2.put("adminUid", Long.valueOf(EdmStorageProvider.translateToAdminLUID(paramContextInfo.mCallerUid, paramContextInfo.mContainerId)));
                                        localContentValues2.put("userid", Integer.valueOf(paramContextInfo.mContainerId));
                                        localContentValues2.put("data_text1", packageName);
                                        ContentValues localContentValues3 = new ContentValues();
                                        // The update passes the signature even when it is null or
                                        // empty, whereas the insert path below leaves data_text2
                                        // out in that case.
                                        localContentValues3.put("data_text2", signature);
                                        localContentValues3.put("type", Integer.valueOf(isConsumer));
                                        if (this.mEdmStorageProviderBase.update("IRMServiceInformationTable", localContentValues3, localContentValues2) > 0)
                                                stored = true;
                                }
                                if (!stored)
                                {
                                        ContentValues localContentValues1 = new ContentValues();
                                        // An inserted row carries admin id, container, type and
                                        // package name, so later lookups by container and package,
                                        // and removals by admin and package, can find it.
                                        localContentValues1.put("adminUid", Long.valueOf(EdmStorageProvider.translateToAdminLUID(paramContextInfo.mCallerUid, paramContextInfo.mContainerId)));
                                        localContentValues1.put("userid", Integer.valueOf(paramContextInfo.mContainerId));
                                        localContentValues1.put("type", Integer.valueOf(isConsumer));
                                        localContentValues1.put("data_text1", packageName);
                                        if ((signature != null) && (!signature.isEmpty()))
                                                localContentValues1.put("data_text2", signature);
                                        if (this.mEdmStorageProviderBase.insert("IRMServiceInformationTable", localContentValues1) > 0)
                                                stored = true;
                                }
                                // One package failing to store does not stop the loop, and later
                                // packages are still processed.
                                anyStored |= stored;
                               
                        }
                }
                return anyStored;
        }

        /**
         * Prints three sections to the writer: config rows, app-list rows of type 0 and then type
         * 1, and activity-log rows. No query filters on userid, so rows of every container appear.
         * "Cursor is null" is printed both for a null cursor and for an empty result.
         */
        public void dump(FileDescriptor paramFileDescriptor, PrintWriter paramPrintWriter, String[] paramArrayOfString)
        {
				
                Cursor localCursor = null;
                Cursor localCursor1 = null;
                Cursor localCursor2 = null;
                Cursor localCursor3 = null;
                paramPrintWriter.println();
                paramPrintWriter.println();
                paramPrintWriter.println("DUMP OF DLP Information :");
               
                try{
					// A separate provider is used here instead of mEdmStorageProviderBase. All
					// queries in this method go through it.
					EdmStorageProvider localObject2 = new EdmStorageProvider(this.mContext);
	                ContentValues localContentValues1 = new ContentValues();
	                localContentValues1.put("type", Integer.valueOf(TYPE_CONFIG));
	
	                localCursor1 = localObject2.getCursor("IRMServiceInformationTable", new String[] { "data_int1", "data_int2","data_int3" }, localContentValues1, null);
	                paramPrintWriter.println();
	                paramPrintWriter.println(" isActivated  isLocked "+ " expiry_after");
	                if ((localCursor1 != null) && (localCursor1.getCount() != 0))
	                {
	                        while (localCursor1.moveToNext())
	                                paramPrintWriter.println(" " + localCursor1.getInt(0)+"            "+localCursor1.getInt(1)+"         "+localCursor1.getInt(2));
	                }
	                else
	                {
	                        paramPrintWriter.println("  Cursor is null");
	                }
               
	            	ContentValues localContentValues2 = new ContentValues();
	                localContentValues2.put("type", Integer.valueOf(0));
	                localCursor2 = localObject2.getCursor("IRMServiceInformationTable", new String[] { "userid", "type", "data_text1" }, localContentValues2, null);
	
	                ContentValues localContentValues3 = new ContentValues();
	                localContentValues3.put("type", Integer.valueOf(1));
	                localCursor = localObject2.getCursor("IRMServiceInformationTable", new String[] { "userid", "type", "data_text1" }, localContentValues3, null);
	                // Both app-list cursors are opened before either is printed, so one header and
	                // one "Cursor is null" line cover the two types together.
	                boolean isHSMDMAvailable = (localCursor2 != null) && (localCursor2.getCount() != 0);
	                boolean isConsDMAvailable = (localCursor != null) && (localCursor.getCount() != 0);
					paramPrintWriter.println();
	                paramPrintWriter.println(" userID isConsumer  packageName");
	                if ((isHSMDMAvailable) || (isConsDMAvailable)){
		                 if (isHSMDMAvailable)
		                 {
		                         while (localCursor2.moveToNext())
		                         {
		                                 StringBuilder localStringBuilder1 = new StringBuilder().append(" ").append(localCursor2.getInt(0)).append("    ").append(localCursor2.getInt(1)).append("           ").append(localCursor2.getString(2));
		                                 paramPrintWriter.println(localStringBuilder1);
		                         }
		                 }
		                 if (isConsDMAvailable)
		                 {
		                 
		                 while (localCursor.moveToNext())
		                 {
		                         StringBuilder localStringBuilder2 = new StringBuilder().append(" ").append(localCursor.getInt(0)).append("    ").append(localCursor.getInt(1)).append("           ").append(localCursor.getString(2));
		                         paramPrintWriter.println(localStringBuilder2);
		                 }
		                 }
	                }
	                else
	                {
	                        paramPrintWriter.println("  Cursor is null");
	                }
					
	                ContentValues localContentValues4 = new ContentValues();
	                localContentValues4.put("rights", Integer.valueOf(TYPE_CONFIG_LOG));
	                // Log rows are printed in cursor order, as userid, then the timestamp from
	                // fileUri, then the message from irmProvider.
	                localCursor3 = localObject2.getCursor("IRMDocumentRightsTable", new String[] { "userid", "fileUri", "irmProvider" }, localContentValues4, null);
	                paramPrintWriter.println();
	                paramPrintWriter.println(" userID time                    log");
	                if ((localCursor3 != null) && (localCursor3.getCount() != 0))
	                {
	                        while (localCursor3.moveToNext())
	                        {
	                                StringBuilder localStringBuilder3 = new StringBuilder().append(" ").append(localCursor3.getInt(0)).append("    ").append(localCursor3.getString(1)).append(" ").append(localCursor3.getString(2));
	                                paramPrintWriter.println(localStringBuilder3);
	                        }
	                        paramPrintWriter.println();
	                }
	                else
	                {
	                    paramPrintWriter.println("  Cursor is null");
	                }
				
				}catch (SQLException localSQLException2)
		        {
                  // An SQLException in any query skips the sections after it. The finally block
                  // still closes every cursor opened so far.
                  DLPLog.e("DLP_EdmDLPStorageHelper", "Exception occurred accessing Enterprise db " + localSQLException2.getMessage());
              }  
              finally
              {
	                  if (localCursor1 != null)
	                          localCursor1.close();
	                  if (localCursor2 != null)
	                          localCursor2.close();
	                  if (localCursor != null)
	                          localCursor.close();
	                  if (localCursor3 != null)
	                          localCursor3.close();
	          }
              paramPrintWriter.println();
	      	
        }

        /**
         * Returns the type (0 regular, 1 consumer) of the first row for this container and package
         * whose signature is empty or matches the package installed for that user. Returns -1 when
         * no row qualifies or the query fails. Rows are tried in cursor order and the loop stops
         * at the first match. Example: rows (0, sigA) and (1, empty) give 1 when the installed
         * package does not match sigA, and 0 when it does.
         */
        public int getAppType(int userId, String packageName)
        {
                int result=-1;
                ContentValues localContentValues = new ContentValues();
                localContentValues.put("userid", Integer.valueOf(userId));
                localContentValues.put("data_text1", packageName);
                Cursor localCursor = null;
                try{
	                localCursor = this.mEdmStorageProviderBase.getCursor("IRMServiceInformationTable", new String[] { "type", "data_text2" }, localContentValues, null);
	                if (localCursor != null)
	                {
		                while (localCursor.moveToNext())
		                {
		                	int type = localCursor.getInt(0);
		                    String signature = localCursor.getString(1);
		                    // A row without a signature accepts any installed package of that
		                    // name, so no package lookup is made for it.
		                    if (TextUtils.isEmpty(signature))
		                    {
		                        result=type;
		                        break;
		                    }
		                    // The package lookup is made as user userId, so the signature is
		                    // compared against the package installed for that user.
		                    Context localContext = EnterpriseDeviceManagerService.createContextAsUser(this.mContext, "android", 0, userId);
		                    // Clearing the calling identity makes the package lookup run as this
		                    // service rather than as the binder caller. The finally block restores
		                    // the identity even if comparePackageSignature throws.
		                    long token = Binder.clearCallingIdentity();
		                    boolean isSignatureMatched;
		                    try {
		                    	isSignatureMatched = EnterpriseDeviceManagerService.comparePackageSignature(localContext, packageName, signature);
		                    } finally {
		                    	Binder.restoreCallingIdentity(token);
		                    }
		                    if (isSignatureMatched)
		                    {
		                    	result= type;
		                        break;
		                    }
		                }
                     }
	               
                } 
                catch (SQLException localSQLException1)
                {
	                DLPLog.e("DLP_EdmDLPStorageHelper", "Exception occurred accessing Enterprise db " + localSQLException1.getMessage());
                } finally {
                	if (localCursor != null)
    	                localCursor.close();
                }
                return result;
        }

        /**
         * Reads the caller's config row and unpacks it into a Bundle. Every key except ExpiryAfter
         * is always present. With no row or a query error, the booleans are false, AUDIT is 0, and
         * Extensions and Domains are null. ExpiryAfter is set only for a positive stored value, so
         * a stored 0 or a negative number leaves the key absent.
         */
        public Bundle getDLPConfig(ContextInfo paramContextInfo)
        {
                Cursor  localCursor = null;
                       
                boolean activated = false;
                int value = 0;
                boolean locked = false;
                String extensions = null;
                String domains = null;
                int expiry = 0;
                int nNetworkClipboardPolicy = 0;
                DLPLog.d("DLP_EdmDLPStorageHelper", "getDefaultPolicy() " + paramContextInfo.mContainerId);
                ContentValues localContentValues = new ContentValues();
                localContentValues.put("type", Integer.valueOf(TYPE_CONFIG));
                localContentValues.put("userid", Integer.valueOf(paramContextInfo.mContainerId));
                try{
                
                	// The cursor is read by position below, with indexes 0 to 6 taken as
                	// activated, locked, expiry, audit bits, network and clipboard bits,
                	// extensions and domains. These are the same columns setDLPConfig writes.
                	localCursor = this.mEdmStorageProviderBase.getCursor("IRMServiceInformationTable", new String[] { 
                                "data_int1",
                                "data_int2",
                                "data_int3",
                                "data_int4",
                                "option1", 
                                "data_text1",
                                "data_text2" 
                                }, localContentValues, null);
                	if (localCursor != null)
                    {
        	        	// Only the first row is read. setDLPConfig keys config rows by admin as
        	        	// well as container, so other admins' rows in the same container are
        	        	// ignored here.
        	        	if (localCursor.moveToNext())
        	            {
        	            	// Only a stored 1 counts as true, and any other number reads as false.
        	            	activated = localCursor.getInt(0) == 1;	
        	            	locked = localCursor.getInt(1) == 1;	
        	            	expiry=localCursor.getInt(2);
        	            	value=localCursor.getInt(3);
        	            	nNetworkClipboardPolicy = localCursor.getInt(4);
        	            	extensions = localCursor.getString(5);
        	            	domains = localCursor.getString(6);
        	            }
        	        }
                }catch (SQLException localSQLException1)
                {
                        DLPLog.e("DLP_EdmDLPStorageHelper", "Exception occurred accessing Enterprise db " + localSQLException1.getMessage());
                }finally {
                	if (localCursor != null)
    	             	localCursor.close();
                }

                Bundle localBundle = new Bundle();
                boolean[] auditValues = getBooleanAuditValues(value);
                boolean[] tempNetworkPolicies = getBooleanValues(nNetworkClipboardPolicy);
                localBundle.putBoolean("CREATE", auditValues[0]);
                localBundle.putBoolean("OPEN", auditValues[1]);
                localBundle.putBoolean("RENAME", auditValues[2]);
                localBundle.putBoolean("EXPIRED", auditValues[3]);
                localBundle.putBoolean("UNAUTHORIZED", auditValues[4]);
                // The raw mask is returned as well as the five split flags, so bits above 0x10
                // survive only in AUDIT.
                localBundle.putInt("AUDIT", value);
                localBundle.putBoolean("Activate", activated);
                localBundle.putBoolean("Lock", locked);
                localBundle.putString("Extensions", extensions);
                localBundle.putString("Domains", domains);
                localBundle.putBoolean("NETWORK", tempNetworkPolicies[0]);
                localBundle.putBoolean("CLIPBOARD", tempNetworkPolicies[1]);
                // Callers must check containsKey("ExpiryAfter") before reading it, because getInt
                // would otherwise return 0.
                if(expiry > 0)
                	localBundle.putInt("ExpiryAfter", expiry);
                
                return localBundle;
        }

        /**
         * Maps each container id to the adminUid of its config row, across all containers.
         * SparseLongArray.put replaces an existing key, so when a container has several config
         * rows, the last row returned wins. An empty array, not null, comes back when there are no
         * rows or the query fails.
         */
        public SparseLongArray getPolicyConfigOwners()
        {
                SparseLongArray localSparseArray = new SparseLongArray();
                Cursor localCursor = null;
                ContentValues localContentValues = new ContentValues();
                localContentValues.put("type", Integer.valueOf(TYPE_CONFIG));
                try{
	                localCursor = this.mEdmStorageProviderBase.getCursor("IRMServiceInformationTable", new String[] { "userid", "adminUid" }, localContentValues, null);
	                
	                // The null check is in the loop condition, so a null cursor simply yields the
	                // empty array.
	                while ((localCursor != null) && (localCursor.moveToNext()))
	                        localSparseArray.put(localCursor.getInt(0), localCursor.getLong(1));
                }
                catch (SQLException localSQLException1)
                {
			        DLPLog.e("DLP_EdmDLPStorageHelper", "Exception occurred accessing Enterprisde db " + localSQLException1.getMessage());
                }finally {
                    if (localCursor != null)
                        localCursor.close();
                     
                }
                return localSparseArray;
        }

        /**
         * Formats the current time with millisecond precision. Locale.US keeps digits and
         * separators the same whatever the device locale is. The result is stored in fileUri and
         * is part of the key that removeDumpLog deletes by.
         */
        public String getTime()
        {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        }

        /**
         * Merges the container's regular (type 0) and consumer (type 1) rows into DLPPackageInfo
         * objects, with regular entries first. Each entry is tagged with an extras Bundle whose
         * Type is the value addWhitelistApps reads. Returns null rather than an empty list when
         * both queries find nothing. All entries of one group share a single Bundle instance.
         */
        public List<DLPPackageInfo> getWhitelistApps(ContextInfo paramContextInfo)
        {
                List<AppIdentity> localArrayList1 = getWhitelistApps(paramContextInfo, 0);
                List<AppIdentity> localArrayList2 = getWhitelistApps(paramContextInfo, 1);
                List<DLPPackageInfo> localArrayList3=null;
                if (((localArrayList1 == null) || (localArrayList1.isEmpty())) && ((localArrayList2 == null) || (localArrayList2.isEmpty())))
                        return localArrayList3;
                localArrayList3=new ArrayList<>();
                if((localArrayList1!=null))
	                {
	                        Bundle localBundle1 = new Bundle();
	                        localBundle1.putInt("Type", 0);
	                		Iterator<AppIdentity> itr=localArrayList1.iterator();
	                		while(itr.hasNext()){
	                			localArrayList3.add(new DLPPackageInfo(itr.next(), localBundle1));
	                		}
	                } 
	            if ((localArrayList2!=null))
	                {
	                        Bundle localBundle2 = new Bundle();
	                        localBundle2.putInt("Type", 1);
                			Iterator<AppIdentity> itr=localArrayList2.iterator();
                			while(itr.hasNext()){
                				localArrayList3.add(new DLPPackageInfo(itr.next(), localBundle2));
                			}
	                }
               return localArrayList3;
        }

        /**
         * type selects the row type: 0 for regular entries and 1 for consumer entries.
         */
        public List<AppIdentity> getWhitelistApps(ContextInfo paramContextInfo, int type)
        {
                ContentValues localContentValues = new ContentValues();
                localContentValues.put("type", Integer.valueOf(type));
                localContentValues.put("userid", Integer.valueOf(paramContextInfo.mContainerId));
                // data_text1 holds the package name and data_text2 the signature, the order
                // getList reads them in.
                return getList(localContentValues, new String[] { "data_text1", "data_text2" });
        }

        /**
         * Same query as the two-argument overload, narrowed to rows stored by one adminUid.
         * Returns null when nothing matches.
         */
        public List<AppIdentity> getWhitelistApps(ContextInfo paramContextInfo, int type, long adminUid)
        {
                ContentValues localContentValues = new ContentValues();
                localContentValues.put("type", Integer.valueOf(type));
                localContentValues.put("userid", Integer.valueOf(paramContextInfo.mContainerId));
                localContentValues.put("adminUid", Long.valueOf(adminUid));
                return getList(localContentValues, new String[] { "data_text1", "data_text2" });
        }

        /**
         * Reads data_int1, which setDLPConfig writes from the Activate key. The result is 1 or 0.
         */
        public int isActivated(int userId)
        {
                return isConfigEnabled(new String[] { "data_int1" }, userId);
        }

        /**
         * Matches on container and package name only; signature and the admin id play no part
         * in the result. A query error returns false.
         */
        public boolean isListAppsContainsDLPPackageInfo(ContextInfo paramContextInfo, String packageName, String signature)
        {
                Cursor localCursor = null;
                try{
                
		                ContentValues localContentValues = new ContentValues();
		                localContentValues.put("userid", Integer.valueOf(paramContextInfo.mContainerId));
		                localContentValues.put("data_text1", packageName);
		                // Any row with this container and package name counts, whatever its type.
		                localCursor = this.mEdmStorageProviderBase.getCursor("IRMServiceInformationTable", new String[] { "data_text1", "data_text2" }, localContentValues, null);
		                if ((localCursor != null) && (localCursor.getCount() != 0))
		                        return true;
	                
                }catch (SQLException localSQLException1)
                {
                        DLPLog.e("DLP_EdmDLPStorageHelper", "Exception occurred accessing Enterprise db " + localSQLException1.getMessage());
				    
                }finally {
                    if (localCursor != null)
                        localCursor.close();          
                }
                return false;
        }

        public int isLocked(int userId)
        {
                // Reads data_int2, which setDLPConfig writes from the Lock key. The result is 1 or
                // 0.
                return isConfigEnabled(new String[] { "data_int2" }, userId);
        }

        /**
         * Deletes every IRMServiceInformationTable row owned by adminUid, in all containers and of
         * every type, so config and app-list rows both go. Log rows in IRMDocumentRightsTable are
         * kept. Returns the delete count from the storage layer. No SQLException is caught here,
         * unlike the read methods.
         */
        public int removeDBEntries(long adminUid)
        {
                DLPLog.d("DLP_EdmDLPStorageHelper", "RemoveDBEntries called for adminUID:" + adminUid);
                ContentValues localContentValues = new ContentValues();
                localContentValues.put("adminUid", Long.valueOf(adminUid));
                return this.mEdmStorageProviderBase.delete("IRMServiceInformationTable", localContentValues);
        }

		/**
		 * Called after each log insert. Reads all log rows and, once there are at least
		 * MAX_LOG_NUM of them, deletes by the userid and timestamp of the first row returned.
		 * Example: after the 51st insert the count is 51, so one entry goes and 50 remain. With 50
		 * or fewer rows nothing happens.
		 */
		public void removeDumpLog()
        {
                Cursor localCursor = null;
                ContentValues localContentValues = new ContentValues();
                localContentValues.put("rights", Integer.valueOf(TYPE_CONFIG_LOG));
                try{
	                localCursor = this.mEdmStorageProviderBase.getCursor("IRMDocumentRightsTable", new String[] { "userid", "fileUri" }, localContentValues, null);
	                // Once the log is full, drop the first stored entry
	                if ((localCursor == null) || (localCursor.getCount() < MAX_LOG_NUM) || (!localCursor.moveToNext()))
	                        return;
	                
	                // The delete matches on userid together with fileUri, because a timestamp
	                // alone is not tied to one container.
	                int userId = localCursor.getInt(0);
	                String timestamp = localCursor.getString(1);
	                ContentValues localContentValues2 = new ContentValues();
	                localContentValues2.put("userid", Integer.valueOf(userId));
	                localContentValues2.put("fileUri", timestamp);
	                this.mEdmStorageProviderBase.delete("IRMDocumentRightsTable", localContentValues2);
	                
                }catch (SQLException localSQLException1)
                 {
                   DLPLog.e("DLP_EdmDLPStorageHelper", "Exception occurred accessing Enterprise db " + localSQLException1.getMessage());
                 }finally {
                     // Returning early inside the try still runs this block, so the cursor is
                     // closed on that path too.
                     if (localCursor != null)
                    	 localCursor.close();           
                 }
        }

        /**
         * For each non-null name, deletes the rows that match the caller's admin, container and
         * package name, whatever their type, so regular and consumer entries of that package both
         * go. Rows stored by other admins for the same package remain. Returns true if any row was
         * deleted; a null or empty list returns false.
         */
        public boolean removeWhitelistApps(ContextInfo paramContextInfo, List<String> packageNames)
        {
                int removed = 0;
                Iterator localIterator = null;
 
                if (packageNames != null)
                {
                        removed = 0;
                        localIterator = packageNames.iterator();
                        
                            while (true)
                            {
                                   if (!localIterator.hasNext())
                                                   break;
                                   String packageName = (String)localIterator.next();
                                   if (packageName != null)
                                   {
		                                        // Logged before the delete, so a name that matched
		                                        // no row is still recorded.
		                                        addDumpLog(paramContextInfo, "removeWhitelistApps => " + packageName);
		                                        ContentValues localContentValues = new ContentValues();
		                                        localContentValues.put("adminUid", Long.valueOf(EdmStorageProvider.translateToAdminLUID(paramContextInfo.mCallerUid, paramContextInfo.mContainerId)));
		                                        localContentValues.put("userid", Integer.valueOf(paramContextInfo.mContainerId));
		                                        localContentValues.put("data_text1", packageName);
		                                        removed += this.mEdmStorageProviderBase.delete("IRMServiceInformationTable", localContentValues);
                                   }
                      }
                }
                    	 return (removed > 0);
        }
        
        /**
         * Writes the keys present in config into the caller's config row, selected by admin id,
         * TYPE_CONFIG and container. The mapping is: Activate to data_int1, Lock to data_int2,
         * ExpiryAfter to data_int3, Extensions to data_text1, Domains to data_text2, AUDIT to
         * data_int4, and NETWORK and CLIPBOARD together to option1. Only keys that are present
         * become columns. A null Bundle returns false and writes no log line.
         */
        public boolean setDLPConfig(ContextInfo paramContextInfo, Bundle config) {

		int nAudit;
		boolean isUpdated = false;
		ContentValues localContentValues1 = new ContentValues();

		// This selection identifies one config row per admin and container. getDLPConfig and
		// isConfigEnabled read without adminUid, so they see rows from every admin in the
		// container.
		localContentValues1.put("adminUid", Long.valueOf(EdmStorageProvider.translateToAdminLUID(paramContextInfo.mCallerUid, paramContextInfo.mContainerId)));
		localContentValues1.put("type", Integer.valueOf(TYPE_CONFIG));
		localContentValues1.put("userid", Integer.valueOf(paramContextInfo.mContainerId));
		if (config == null) {
			DLPLog.e("DLP_EdmDLPStorageHelper", "setDefaultPolicy() defaultPolicy is null");
			return false;
		}
		
		ContentValues localContentValues2 = new ContentValues();
		if (config.containsKey("Activate")) {
			// Booleans are stored as 1 or 0, which getDLPConfig and isConfigEnabled compare
			// against 1.
			int isActivated = config.getBoolean("Activate") ? 1 : 0;
			localContentValues2.put("data_int1", Integer.valueOf(isActivated));
			DLPLog.d("DLP_EdmDLPStorageHelper", "setDLPConfig:isActivated: "
							+ (isActivated != 0));
		}
		if (config.containsKey("Lock")) {
			int lockStatus = config.getBoolean("Lock") ? 1 : 0;
			localContentValues2.put("data_int2", Integer.valueOf(lockStatus));
			DLPLog.d("DLP_EdmDLPStorageHelper", "setDLPConfig:isLocked: "
							+ (lockStatus != 0));
		}
		if (config.containsKey("ExpiryAfter")) {
			int nExpiryDays = config.getInt("ExpiryAfter");
			localContentValues2.put("data_int3", Integer.valueOf(nExpiryDays));
			DLPLog.d("DLP_EdmDLPStorageHelper", (new StringBuilder())
							.append("setDLPConfig:expiry_after: ")
							.append(nExpiryDays).toString());
		}
		// When isKnoxVersionSupported(270) is false, Extensions is dropped even if supplied, and
		// only an error is logged. Domains and AUDIT depend on the 280 check in the same way.
		if (PersonaManagerAdapter.isKnoxVersionSupported(270)) {
			if (config.containsKey("Extensions")) {
				String extensions = config.getString("Extensions");
				localContentValues2.put("data_text1", extensions);
				DLPLog.d("DLP_EdmDLPStorageHelper", (new StringBuilder())
								.append("setDLPConfig:extensions: ")
								.append(extensions).toString());
			}
		} else {
			DLPLog.e("DLP_EdmDLPStorageHelper",
					"Knox version not supported for extension");
		}
		if (PersonaManagerAdapter.isKnoxVersionSupported(280)) {
			if (config.containsKey("Domains")) {
				String domains = config.getString("Domains");
				localContentValues2.put("data_text2", domains);
				DLPLog.d("DLP_EdmDLPStorageHelper", (new StringBuilder())
								.append("setDLPConfig:domains: ").append(domains)
								.toString());
			}
		} else {
			DLPLog.e("DLP_EdmDLPStorageHelper",
					"Knox version not supported for domains list");
		}

		if (PersonaManagerAdapter.isKnoxVersionSupported(280)) {
			if (config.containsKey("AUDIT")) {
				nAudit = config.getInt("AUDIT");
				localContentValues2.put("data_int4", Integer.valueOf(nAudit));
				DLPLog.d("DLP_EdmDLPStorageHelper", (new StringBuilder())
								.append("setDLPConfig:Audit Integer: ")
								.append(nAudit).toString());
			}

		} else {
			DLPLog.e("DLP_EdmDLPStorageHelper",
					"Knox version not supported for DLP Audit events.");
		}

		// Both flags share option1, so a Bundle with only one of the two keys takes the other from
		// the stored config. Example: option1 is stored as 3 and the Bundle has only NETWORK
		// false. Clipboard is read back as true, and option1 becomes 2.
		if ((config.containsKey("NETWORK"))
				|| (config.containsKey("CLIPBOARD")))

		{
			boolean isNetworkAccess = config.containsKey("NETWORK") ? config
					.getBoolean("NETWORK")
					: getDLPConfig(paramContextInfo).getBoolean("NETWORK");
			boolean isClipboardAccess = config.containsKey("CLIPBOARD") ? config
					.getBoolean("CLIPBOARD") : getDLPConfig(paramContextInfo)
					.getBoolean("CLIPBOARD");
			int nPolicy = getIntValue(isNetworkAccess, isClipboardAccess);
			localContentValues2.put("option1", Integer.valueOf(nPolicy));
			DLPLog.d("DLP_EdmDLPStorageHelper",
					"setDLPConfig:NetworkAccess: " + isNetworkAccess
							+ " ClipboardAccess: " + isClipboardAccess
							+ " setDLPConfig:Policy Integer: " + nPolicy);
		}

		// With no recognised keys, or with all of them gated out, nothing is written and the
		// method returns false.
		if (localContentValues2.size() > 0) {
			isUpdated = this.mEdmStorageProviderBase.put(
					"IRMServiceInformationTable", localContentValues2,
					localContentValues1);
		}

		StringBuilder localStringBuilder3 = new StringBuilder()
				.append("setDLPConfig() set : ").append(isUpdated);
		DLPLog.d("DLP_EdmDLPStorageHelper", localStringBuilder3.toString());
		
		// Logged after the write with the Bundle's string form, whether or not put succeeded.
		addDumpLog(paramContextInfo, "setDLPConfig => " + config);
		return isUpdated;
	}

        /**
         * Only IRMServiceInformationTable rows are moved, config and app-list rows alike. Log rows
         * keep the admin id they were written with.
         */
        public int updateAdminUid(ContextInfo paramContextInfo, long adminUid)
        {
                ContentValues localContentValues1 = new ContentValues();
                localContentValues1.put("adminUid", Long.valueOf(adminUid));
                localContentValues1.put("userid", Integer.valueOf(paramContextInfo.mContainerId));
                ContentValues localContentValues2 = new ContentValues();
                // The second argument holds the new values and the third the selection, as in
                // addWhitelistApps. So rows in this container whose adminUid equals the given adminUid are
                // reassigned to the caller's translated admin id. Returns the number of rows
                // changed.
                localContentValues2.put("adminUid", Long.valueOf(EdmStorageProvider.translateToAdminLUID(paramContextInfo.mCallerUid, paramContextInfo.mContainerId)));
                return this.mEdmStorageProviderBase.update("IRMServiceInformationTable", localContentValues2, localContentValues1);
        }
}
