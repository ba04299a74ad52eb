/*
 * Gives callers in a Knox user one shared entry point for DLP file work: checking whether a file
 * is DLP-protected, reading and setting expiry times, filtering uploads, and carrying expiry onto
 * files extracted from a zip. getInstance must be called first, since the lazily created
 * XattrManager is built from the context held by that singleton. Most XattrManager calls are
 * wrapped so an exception is logged and a fallback of -1, false or null is returned instead.
 * setUnzippedFilesExpiryTime throws when the zip is invalid.
 */
package com.samsung.android.knox.dlp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;

import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.dlp.log.DLPLog;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class SemDlpManager
{
  private static final String TAG = "DLP_SemDlpManager";
  /**
   * One instance is shared by all callers, and it keeps the context from the first successful
   * getInstance call; contexts passed later are ignored.
   */
  private static SemDlpManager mDLPInstance = null;
  /**
   * Built once and then reused by every instance method.
   */
  private static XattrManager mXattrMgr = null;
  private Context mContext;
  
  private SemDlpManager() {}
  
  private static Bundle getConfig(Context context)
  {
    DLPManagerPolicy policy = DLPManagerPolicy.getInstance(context);
    // When no policy is available, getConfig returns null, and callers read that as no admin
    // configuration.
    if (policy == null) {
      return null;
    }
    return policy.getDLPConfig();
  }
  
  /**
   * DLP works inside knox containers: a container user gets the one instance, any other user null.
   */
  public static synchronized SemDlpManager getInstance(Context context)
  {
    if (SemPersonaManager.isKnoxId(UserHandle.myUserId())) {
      // Because this method is synchronized, concurrent first calls create only one instance.
      if (mDLPInstance == null) {
        mDLPInstance = new SemDlpManager();
        mDLPInstance.mContext = context;
      }
      return mDLPInstance;
    }
    DLPLog.e("DLP_SemDlpManager", "DLPManager instance is null");
    return null;
  }
  
  private static XattrManager getXattrManager()
  {
    if (mXattrMgr == null) {
      // Only instance methods call this, and an instance exists only after getInstance has set
      // mDLPInstance, so its context is available here.
      mXattrMgr = XattrManager.getXattrManager(mDLPInstance.mContext);
    }
    return mXattrMgr;
  }
  
  public static boolean isSbrowserCompatVersion()
  {
    if (SemPersonaManager.isKnoxVersionSupported(280)) {
      return true;
    }
    return false;
  }
  
  // A zip is valid when the file exists and can be opened as a ZipFile
  private boolean isValidZip(String path)
  {
    File file = new File(path);
    if (!file.exists()) {
      return false;
    }
    boolean valid = true;
    ZipFile zipFile = null;
    try
    {
      // A file that is not a zip throws ZipException and counts as invalid without logging, while
      // other I/O errors also count as invalid but are logged.
      zipFile = new ZipFile(file);
    }
    catch (ZipException e)
    {
      valid = false;
    }
    catch (IOException e)
    {
      valid = false;
      StringBuilder builder = new StringBuilder();
      builder.append("Exception has occured in isValidZip ERROR: ");
      builder.append(e.toString());
      DLPLog.e("DLP_SemDlpManager", builder.toString());
    }
    finally
    {
      // The zip is closed in finally because only whether it opened matters, and the open handle
      // must not be left behind.
      if (zipFile != null) {
        try
        {
          zipFile.close();
        }
        catch (IOException e)
        {
          StringBuilder builder = new StringBuilder();
          builder.append("Exception has occured in zipFileForTest.close() ERROR: ");
          builder.append(e.toString());
          DLPLog.e("DLP_SemDlpManager", builder.toString());
        }
      }
    }
    return valid;
  }
  
  public long getAdminExpiryTimeOffset()
  {
    Bundle config = getConfig(mContext);
    // -1 means there is no admin offset; it is returned when there is no config or "Activate" is
    // false. With Activate true and ExpiryAfter 30 the result is 30, and with Activate true but no
    // ExpiryAfter it is 0, since Bundle.getInt defaults to 0.
    long noOffset = -1L;
    long offset = noOffset;
    if (config != null)
    {
      offset = noOffset;
      if (config.getBoolean("Activate")) {
        offset = config.getInt("ExpiryAfter");
      }
    }
    return offset;
  }
  
  public long getDecodedExpiryTime(byte[] encodedExpiry)
  {
    try
    {
      long expiry = getXattrManager().extractDLPExpiry(encodedExpiry);
      return expiry;
    }
    catch (Exception e)
    {
      StringBuilder builder = new StringBuilder();
      builder.append("Exception has occurred in getDecodedExpiryTime ERROR: ");
      builder.append(e.toString());
      DLPLog.e("DLP_SemDlpManager", builder.toString());
      // -1 marks a decode failure to callers, so it cannot be told apart from an expiry value that
      // is really -1.
      return -1L;
    }
  }
  
  public byte[] getEncodedExpiryTimeForZipEntry(String path)
  {
    try
    {
      byte[] encodedExpiry = getXattrManager().getIANAFormattedExpiry(path);
      return encodedExpiry;
    }
    catch (Exception e)
    {
      StringBuilder builder = new StringBuilder();
      builder.append("Exception has occurred in getEncodedExpiryTimeForZipEntry ERROR: ");
      builder.append(e.toString());
      DLPLog.e("DLP_SemDlpManager", builder.toString());
    }
    // Null is returned only after an exception has been logged.
    return null;
  }
  
  public long getFileExpiryTime(String path)
  {
    try
    {
      long expiry = getXattrManager().getDLPFileExpiryTime(path);
      return expiry;
    }
    catch (Exception e)
    {
      StringBuilder builder = new StringBuilder();
      builder.append("Exception has occurred in getFileExpiryTime ERROR: ");
      builder.append(e.toString());
      DLPLog.e("DLP_SemDlpManager", builder.toString());
      return -1L;
    }
  }
  
  public boolean[] getUploadingFileAllowedArray(Context context, Uri[] uris, String destination)
  {
    // All four inputs must be present and non-empty. Otherwise null is returned, and exceptions
    // from XattrManager are not caught here.
    if ((uris != null) && (uris.length > 0) && (context != null) && (destination != null) && (!destination.isEmpty())) {
      return getXattrManager().getUploadingFileAllowedArray(context, uris, destination);
    }
    DLPLog.e("DLP_SemDlpManager", "isFileUploadAllowed: Invalid inputs !");
    return null;
  }
  
  public boolean isDlpFile(String path)
  {
    try
    {
      boolean dlpFile = getXattrManager().isDLPFile(path);
      return dlpFile;
    }
    catch (Exception e)
    {
      StringBuilder builder = new StringBuilder();
      builder.append("Exception has occurred in isDLPFile ERROR: ");
      builder.append(e.toString());
      DLPLog.e("DLP_SemDlpManager", builder.toString());
      // Any error while checking is reported as not a DLP file.
      return false;
    }
  }
  
  public boolean setFileExpiryTime(String path, long expiryTime)
  {
    try
    {
      boolean updated = getXattrManager().setExpiryDate(path, expiryTime);
      return updated;
    }
    catch (Exception e)
    {
      StringBuilder builder = new StringBuilder();
      builder.append("Exception has occurred in setFileExpiryTime ERROR: ");
      builder.append(e.toString());
      DLPLog.e("DLP_SemDlpManager", builder.toString());
      // False covers both a failed lookup and XattrManager reporting that no update was made.
      return false;
    }
  }
  
  public void setUnzippedFilesExpiryTime(String zipPath, Map<String, String> unzippedFiles)
    throws ZipException
  {
    // The zip is checked before any expiry work. A missing or unreadable zip throws ZipException,
    // while errors during the update are only logged.
    if (isValidZip(zipPath)) {
      try
      {
        getXattrManager().setExpiryToUnzippedFiles(zipPath, unzippedFiles);
        return;
      }
      catch (Exception e)
      {
        StringBuilder builder = new StringBuilder();
        builder.append("Exception has occurred in setUnzippedFilesExpiryTime ERROR: ");
        builder.append(e.toString());
        DLPLog.e("DLP_SemDlpManager", builder.toString());
        return;
      }
    }
    throw new ZipException("Zip file is invalid");
  }
}
