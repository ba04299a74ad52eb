/*
 * Collects log lines from binder callers into a bounded in-memory queue and writes them in batches
 * to a size-capped, wrap-around file on a dedicated handler thread. systemReady must run first: it
 * starts the thread, queues a start marker and only then lets enqPayload accept entries, so
 * earlier payloads are dropped. Each enqueue schedules a delayed save if none is pending; the save
 * checks the file header, rebuilds the file when it is unusable, drains the queue under the shared
 * static lock and records where writing stopped. Both public methods check the caller through
 * ServiceKeeper before doing anything.
 */
package com.android.server;

import android.content.Context;
import android.os.Binder;
import android.os.FileUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ISdpLogService;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

public class SdpLogService
  extends ISdpLogService.Stub
{
  /**
   * Stored in the file header; a file holding any other version is rebuilt on the next save.
   */
  private static final long CURRENT_VERSION = 2L;
  private static final int DELAY = 3000;
  private static final byte FILE_EOL = 10;
  private static final long FILE_OFFSET = 0L;
  private static final String FILE_PATH = "/data/log/sdp_log";
  /**
   * 3 MiB, the cap for both the file length and the stored end-of-data pointer.
   */
  private static final long MAX_FILE_LENGTH = 3145728L;
  /**
   * Two header longs (8 + 8 bytes) plus one EOL byte, so log data always starts at offset 17.
   */
  private static final long MAX_HEADER_LENGTH = 17L;
  /**
   * Once 300 entries are waiting, the whole queue is cleared before the next entry is added.
   */
  private static final int MAX_Q_SIZE = 300;
  private static final int MSG_SAVE_TO_FILE = 1;
  private static final int MSG_SYSTEM_READY = 0;
  /**
   * Guards sLogQ, which binder threads fill and the handler thread drains.
   */
  private static final Object Q_LOCK = new Object();
  private static final String SERVICE_NAME = "SdpLogService";
  private static final String TAG = "SdpLogService";
  private static final String TIME_FORMAT = "yyy-MM-dd HH:mm:ss.SSS";
  private static final Queue<String> sLogQ = new LinkedList();
  private HandlerThread handlerThread;
  private final Context mContext;
  /**
   * Stays false until systemReady has created the handler, so enqPayload never reaches a null
   * handler.
   */
  private boolean mIsReady;
  private SdpLogHandler mSdpLogHandler;
  
  public SdpLogService(Context context)
  {
    this.mContext = context;
    this.mIsReady = false;
  }
  
  /**
   * Captures the caller's pid and uid before clearing the identity, so ServiceKeeper judges the
   * real caller; a nonzero result throws SecurityException, and the finally block restores the
   * identity on both paths.
   */
  private int checkCallerPermissionFor(String methodName)
  {
    int callingPid = Binder.getCallingPid();
    int callingUid = Binder.getCallingUid();
    long token = Binder.clearCallingIdentity();
    try
    {
      int result = ServiceKeeper.isAuthorized(this.mContext, callingPid, callingUid, "SdpLogService", methodName);
      if (result != 0)
      {
        StringBuilder builder = new StringBuilder();
        builder.append("Security Exception Occurred while pid[");
        builder.append(callingPid);
        builder.append("] with uid[");
        builder.append(callingUid);
        builder.append("] trying to access methodName [");
        builder.append(methodName);
        builder.append("] in [");
        builder.append("SdpLogService");
        builder.append("] service");
        throw new SecurityException(builder.toString());
      }
      return 0;
    }
    finally
    {
      Binder.restoreCallingIdentity(token);
    }
  }
  
  private String convertTime(long time)
  {
    // A fresh formatter per call shares no formatter state between threads; three year letters
    // still print the full year, since only two letters truncate it.
    return new SimpleDateFormat("yyy-MM-dd HH:mm:ss.SSS").format(new Date(time));
  }
  
  private static void logDebug(String msg) {
	  Log.d("SdpLogService.d",msg);
  }
  
  private static void logError(String msg) {
	  Log.d("SdpLogService.e",msg);
  }
  
  /**
   * Despite the name, takes Q_LOCK itself; it needs mSdpLogHandler, so it may run only after
   * systemReady has created the handler.
   */
  private void enqPayloadLocked(String payload)
  {
    synchronized (Q_LOCK)
    {
      overloadProtection();
      sLogQ.add(payload);
      // The first enqueue schedules a save 3 seconds later, so a burst is written in one
      // pass.
      if (!this.mSdpLogHandler.hasMessages(1)) {
        Message message = this.mSdpLogHandler.obtainMessage(1);
        this.mSdpLogHandler.sendEmptyMessageDelayed(message.what, 3000L);
      }
      return;
    }
  }
  
  private String getCurrentTime()
  {
    return convertTime(System.currentTimeMillis());
  }
  
  private String getDeviceVersion()
  {
    // Keeps only the text before the first underscore, so a value of "ABC_DEF" becomes "ABC"; a
    // value without an underscore is returned whole.
    String version = SystemProperties.get("ro.build.PDA", "Unknown");
    if ((version != null) && (version.indexOf('_') != -1)) {
      version = version.substring(0, version.indexOf('_'));
    }
    return version;
  }
  
  /**
   * Runs on the handler thread; the marker uses the same "time,D,text" layout as a log entry and
   * is the first one queued.
   */
  private void markTheBeginning()
  {
    logDebug("System Ready!");
    Object[] arrayOfObject = new Object[2];
    arrayOfObject[0] = getCurrentTime();
    arrayOfObject[1] = getDeviceVersion();
    enqPayloadLocked(String.format("%s,D,Mark the beginning of SDP log service! [Version : %s]", arrayOfObject));
  }
  
  private void overloadProtection()
  {
    // Drops every pending entry rather than just the oldest: with 300 queued, the 301st call
    // leaves the queue holding only the new payload.
    if ((sLogQ != null) && (sLogQ.size() >= 300))
    {
      logError("Overload Observed...");
      sLogQ.clear();
    }
  }
  
  /**
   * Runs only on the handler thread, so saves never overlap; each failure is logged and the queue
   * is left for a later save.
   */
  private void saveToFile()
  {
    boolean success = true;
    boolean reset = false;
    long filePointer = 0L;
    long version = 0L;
    String reason = null;
    // Header layout: end-of-data file pointer (long), version (long), EOL byte
    try (RandomAccessFile file = new RandomAccessFile(System.getProperty("program.root", "") + FILE_PATH, "rwd"))
    {
      file.seek(0L);
      long length = file.length();
      if (length == 0L)
      {
        reason = "File from scratch";
      }
      else if (length <= 17L)
      {
        reason = "File is too small";
      }
      else if (length > 3145728L)
      {
        reason = "File length exceeded limitation";
      }
      else
      {
        filePointer = file.readLong();
        version = file.readLong();
        // A stored pointer outside 17..3145728 cannot mark real data, so the header is treated as
        // corrupt.
        if ((filePointer >= 17L) && (filePointer <= 3145728L))
        {
          if (version != 2L) {
            reason = "File version mismatched";
          }
        }
        else
        {
          reason = "File header broken";
        }
      }
      reset = reason != null;
      if (reset)
      {
        // Rewrites the header, truncates to the header alone, then reads it back to confirm the
        // write before trusting it.
        file.seek(0L);
        file.writeLong(17L);
        file.writeLong(2L);
        file.writeByte(10);
        file.setLength(17L);
        file.seek(0L);
        filePointer = file.readLong();
        version = file.readLong();
        if ((filePointer >= 17L) && (filePointer <= 3145728L))
        {
          // The reset reason becomes the first entry after the header, and the end pointer moves
          // past it.
          file.seek(17L);
          file.write(reason.getBytes());
          file.write(10);
          filePointer = file.getFilePointer();
        }
        else
        {
          success = false;
          logError("saveToFile() - Couldn't restore the file");
        }
      }
      if (success)
      {
        StringBuilder builder = new StringBuilder();
        builder.append("saveToFile() - FP : ");
        builder.append(filePointer);
        builder.append(", Version : ");
        builder.append(version);
        logDebug(builder.toString());
        // Appending resumes where the last save stopped, not at the end of the file.
        file.seek(filePointer);
        synchronized (Q_LOCK)
        {
          builder = new StringBuilder();
          builder.append("saveToFile() - QS : ");
          builder.append(sLogQ.size());
          logDebug(builder.toString());
          while (!sLogQ.isEmpty())
          {
            String payload = sLogQ.poll();
            if (payload == null) {
              continue;
            }
            byte[] bytes = payload.getBytes();
            // Wrap around to just after the header when the entry would exceed the limit
            if (file.getFilePointer() + bytes.length + 1L > 3145728L) {
              file.seek(17L);
            }
            // With the pointer at 3145700, a 40-byte entry needs 41 bytes and would pass the cap,
            // so it is written from offset 17 over the oldest data; bytes past the new pointer
            // stay in the file.
            file.write(bytes);
            file.write(10);
          }
        }
        // Storing the new end in the header lets the next save, or a reader, find where the newest
        // entry ends.
        filePointer = file.getFilePointer();
        if (filePointer <= 3145728L)
        {
          file.seek(0L);
          file.writeLong(filePointer);
        }
        else
        {
          // Reached only when a single entry is longer than the space after the header, so the
          // header keeps its old pointer.
          success = false;
        }
      }
      if (success)
      {
        StringBuilder builder = new StringBuilder();
        builder.append("saveToFile() - FP : ");
        builder.append(filePointer);
        builder.append(", FL : ");
        builder.append(file.length());
        logDebug(builder.toString());
        // Permissions are set only after a reset, when the file content was just recreated.
        if (reset)
        {
          int result = FileUtils.setPermissions(System.getProperty("program.root", "") + FILE_PATH, 416, 1000, 
            1007);
          builder = new StringBuilder();
          builder.append("saveToFile() - Set permission : ");
          builder.append(result);
          logDebug(builder.toString());
        }
      }
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      localFileNotFoundException.printStackTrace();
      logError("saveToFile() - Couldn't open file");
      success = false;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      logError("saveToFile() - Couldn't modify file...");
      success = false;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      logError("saveToFile() - Unexpected error occurred...");
      success = false;
    }
    if (success) {
      logDebug("saveToFile() - Done Successfully!!!");
    } else {
      logDebug("saveToFile() - Failed...");
    }
  }
  
  /**
   * The permission check comes first, so unauthorized callers are rejected even before the service
   * is ready; authorized calls before then are silently ignored.
   */
  public void enqPayload(String payload) throws RemoteException
  {
    checkCallerPermissionFor("enqPayload");
    if (this.mIsReady) {
      enqPayloadLocked(payload);
    }
  }
  
  public void systemReady()
  {
    checkCallerPermissionFor("systemReady");
    Log.d("SdpLogService", "SdpLogService ready");
    this.handlerThread = new HandlerThread("SdpLogService", 10);
    this.handlerThread.start();
    this.mSdpLogHandler = new SdpLogHandler(this.handlerThread.getLooper());
    Log.i("SdpLogService", "Spawned sdp log thread");
    Log.d("SdpLogService", "sending message MSG_SYSTEM_READY to handler.");
    // The marker is queued before mIsReady is set, so it is ahead of any caller's payload in the
    // queue.
    Message localMessage = this.mSdpLogHandler.obtainMessage(0);
    this.mSdpLogHandler.sendMessage(localMessage);
    this.mIsReady = true;
    Log.d("SdpLogService", "systemReady done.");
  }
  
  /**
   * Dispatches what 0 to the start marker and what 1 to a file save; catching every exception
   * keeps the looper thread alive for later messages.
   */
  private class SdpLogHandler
    extends Handler
  {
    private static final String TAG = "SdpLogService.Handler";
    
    public SdpLogHandler(Looper looper)
    {
      super(looper);
    }
    
    @Override
    public void handleMessage(Message msg)
    {
      try
      {
        if (msg.what == 0) {
          SdpLogService.this.markTheBeginning();
        } else if (msg.what == 1) {
          SdpLogService.logDebug("Save into File!");
          SdpLogService.this.saveToFile();
        }
        return;
      }
      catch (Exception e)
      {
        Log.e("SdpLogService.Handler", "Exception occurred during message handling...");
        e.printStackTrace();
      }
    }
  }
}
