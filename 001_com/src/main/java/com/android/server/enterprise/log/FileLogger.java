/*
 * Writes log entries to per-day files under the enterprise logs directory, keeping all file work
 * off the caller's thread. log posts a formatted entry to a handler on a background thread, which
 * stamps the entry and adds it to a buffer. When the buffer reaches twenty entries, or when flush
 * asks, the handler passes the buffer to a new AsyncTask through consumerQueue and takes an empty
 * buffer back from producerQueue. Only two buffers ever exist, so each swap waits until the
 * previous writer has emptied and returned its buffer. copyLogs flushes, then joins the day files,
 * oldest first, into a caller's stream.
 */
package com.android.server.enterprise.log;

import android.os.Environment;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.android.server.enterprise.utils.IOExceptionHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;

public class FileLogger extends Logger {

    /**
     * A file is kept while its day lags today's by at most 5 * 86400 = 432000 seconds.
     */
    private static final int LIMIT_FOR_LOGS_IN_DAYS = 5;

    private static String LOG_ENTRY_SECTION_SEPARATOR = " | ";

    private static final Calendar mCalendar = Calendar.getInstance();

    private static final String LOG_FILES_DIR = System.getProperty("program.root", "") + Environment.getDataSystemDirectory() + "/enterprise/logs";

    private static final int DAY_IN_SECONDS = 86400;

    private static final String TAG = "FileLogger";

    /**
     * Batch passed between the handler, which fills it, and a writer, which empties it; the queues
     * ensure only one side holds it at a time.
     */
    private static class LogBuffer {

        static final int CAPACITY = 20;

        List<String> entries = new ArrayList<String>(CAPACITY);

        /**
         * Millisecond time of the newest entry; the writer names the day file from it, so a batch
         * spanning midnight goes wholly to the later day.
         */
        long lastTimeStamp;
    }

    /**
     * Producer consumer queue of size one.
     * Using two swapping buffers so that logs append to one and async task
     * writes to the other.
     */
    private final ArrayBlockingQueue<LogBuffer> consumerQueue;

    /**
     * Holds the spare empty buffer: the constructor seeds it once, and each writer refills it with
     * the buffer it cleared.
     */
    private final ArrayBlockingQueue<LogBuffer> producerQueue = new ArrayBlockingQueue<LogBuffer>(
            1);

    private LogFileWriter mLogFileWriter;

    FileLogger(String name) {
        super(name);
        consumerQueue = new ArrayBlockingQueue<LogBuffer>(1);
        producerQueue.add(new LogBuffer());
        HandlerThread mHandlerThread = new HandlerThread(
                "LogFileWriterThread", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mHandler = new FileLoggerHandler(mHandlerThread.getLooper());
    }

    /**
     * Deletes day files whose name, read as seconds, is more than 432000 before today's boundary.
     * Example: a file from six days back differs by 518400 and is deleted; one from five days back
     * differs by exactly 432000 and stays.
     */
    private void cleanupLogs() {

        File logsDir = new File(LOG_FILES_DIR);

        if (!logsDir.exists()) {
            return;
        }

        File[] filesToBeDeleted = logsDir.listFiles(new FilenameFilter() {

            public boolean accept(File dir, String filename) {
                boolean result = false;
                long fileDateTimeStamp = Long.parseLong(filename);
                long day = getDayBoundaryTimestamp(System.currentTimeMillis());
                if ((day - fileDateTimeStamp) > (LIMIT_FOR_LOGS_IN_DAYS * DAY_IN_SECONDS)) {
                    result = true;
                }
                return result;
            }

        });

        if (filesToBeDeleted == null) {
            return;
        }

        for (File f : filesToBeDeleted)
            f.delete();

    }

    /**
     * Truncates milliseconds to the start of the UTC day, in seconds. Example: 1000000000000 ms is
     * 1000000000 s, whose remainder by 86400 is 6400, giving 999993600.
     */
    private final static long getDayBoundaryTimestamp(long utcTime) {
        utcTime /= 1000;
        utcTime -= utcTime % DAY_IN_SECONDS;
        return utcTime;
    }

    private class FileLoggerHandler extends Handler {

        private LogBuffer lb = new LogBuffer();

        public FileLoggerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_QUEUE_LOG:
                long timeStamp = System.currentTimeMillis();
                StringBuilder logEntry = (StringBuilder) msg.obj;
                // The entry already starts with a separator, so lines read stamp | priority | tag
                // | message.
                logEntry.insert(0, timeStamp);
                lb.entries.add(logEntry.toString());
                lb.lastTimeStamp = timeStamp;
                // At twenty entries there is no break: control falls into the write case, where
                // msg.obj is the entry rather than a latch, so nothing is counted down.
                if (lb.entries.size() < LogBuffer.CAPACITY) {
                    break;
                }
            case MSG_WRITE_LOG:
                android.util.Log.d(TAG, "consumerQueue PUT");
                CountDownLatch mCountDownLatch = null;
                if (msg.obj != null && msg.obj instanceof CountDownLatch) {
                    mCountDownLatch = (CountDownLatch) msg.obj;
                }
                startLogFileWriter(mCountDownLatch);
                try {
                    // Capacity one: this waits while an earlier batch has not yet been taken by
                    // its writer.
                    consumerQueue.put(lb);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                android.util.Log.d(TAG, "producerQueue TAKE");
                try {
                    // Waits for the previous writer to return the buffer it cleared; the handler
                    // fills that buffer next.
                    lb = producerQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // First of a flush's two countdowns: new entries now go to the fresh buffer.
                if (mCountDownLatch != null) {
                    mCountDownLatch.countDown();
                }
                break;

            default:
                android.util.Log.e(TAG, "Invalid File Log Handler Message Type"
                        + msg.what);
                break;
            }
        }

    }

    private void startLogFileWriter(CountDownLatch countDownLatch) {
        // One writer for each batch put in consumerQueue. A task's status turns FINISHED only on
        // the main looper, which a flush on the main thread blocks, so it is not waited for.
        mLogFileWriter = new LogFileWriter();
        mLogFileWriter.execute(countDownLatch);
    }

    /**
     * Handles one batch per execution: take it, prune old files, append to the day file, clear it,
     * and return it to producerQueue.
     */
    private class LogFileWriter extends AsyncTask<CountDownLatch, Void, Void> {

        LogBuffer lb;

        @Override
        protected Void doInBackground(CountDownLatch... arg0) {
            try {
                lb = consumerQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            cleanupLogs();
            StringBuilder logFilePath = new StringBuilder(LOG_FILES_DIR);
            logFilePath.append("/");
            logFilePath.append(getDayBoundaryTimestamp(lb.lastTimeStamp));
            final File logFile = new File(logFilePath.toString());
            File logFileDir = logFile.getParentFile();
            // Directories are created before opening, since FileWriter cannot create a file in a
            // missing directory.
            if(!logFile.exists() && logFileDir != null){
                logFileDir.mkdirs();
            }
            try {
                IOExceptionHandler.process(new IOExceptionHandler.IOProcessor<BufferedWriter>() {
                
                    @Override
                    public void process(BufferedWriter out) throws IOException {
                        for (String logEntry : lb.entries) {
                            out.write(logEntry);
                            out.newLine();
                        }
                        out.flush();
                    }
                
                    @Override
                    public BufferedWriter open() throws IOException {
                        return new BufferedWriter(new FileWriter(logFile,true));
                    }
                
                    @Override
                    public void close(BufferedWriter out) throws IOException {
                        out.close();
                    }
                
                    @Override
                    public void flush(BufferedWriter out) throws IOException {
                        out.flush();
                    }
                }, true);
            } catch (UncheckedIOException e) {
                // logged by the handler: the batch is lost, the writer goes on with the next
            }

            // Cleared before the put, so the handler always receives an empty buffer.
            lb.lastTimeStamp = 0;
            lb.entries.clear();
            try {
                producerQueue.put(lb);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Second countdown of a flush, once the batch is written; batches from a full buffer
            // carry a null latch.
            if (arg0!=null && arg0[0] != null && arg0[0] instanceof CountDownLatch) {
                arg0[0].countDown();
            }
            return null;
        }

    }

    private static final int MSG_QUEUE_LOG = 1;
    private static final int MSG_WRITE_LOG = 2;

    private FileLoggerHandler mHandler;

    /**
     * Flushes first so the handler's buffered entries reach disk, then streams every day file in
     * 4096-byte chunks into outFile, which is written to but not closed here.
     */
    public void copyLogs(final FileOutputStream outFile) {

        final File logsDir = new File(LOG_FILES_DIR);

        flush();
        if (!logsDir.exists()) {
            return;
        }
        File[] logFilesToBeCopied = logsDir.listFiles();

        if (logFilesToBeCopied == null) {
            return;
        }

        // Ascending numeric order of the names puts days oldest first; string order would misplace
        // names of different lengths.
        Arrays.sort(logFilesToBeCopied, new Comparator<File>() {

            public int compare(File a, File b) {
                int compare = 0;
                long aDayTimeStamp = Long.parseLong(a.getName());
                long bDayTimeStamp = Long.parseLong(b.getName());
                if (aDayTimeStamp > bDayTimeStamp) {
                    compare = 1;
                } else if (bDayTimeStamp > aDayTimeStamp) {
                    compare = -1;
                }
                return compare;
            }
        });
        for (final File logFileToBeCopied : logFilesToBeCopied) {
            IOExceptionHandler.process(new IOExceptionHandler.IOProcessor<FileInputStream>() {
                
                @Override
                public void process(FileInputStream in) throws IOException {
                    byte buffer[] = new byte[4096];
                    int read;
                    while (true) {
                        read = in.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        outFile.write(buffer, 0, read);
                    }
                }
                
                @Override
                public FileInputStream open() throws IOException {
                    return new FileInputStream(logFileToBeCopied);
                }
                
                @Override
                public void close(FileInputStream in) throws IOException {
                    in.close();
                }
            }, false);
        }

    }

    /**
     * Blocks until the handler's current buffer is on disk. The latch starts at 2 and is counted
     * down by the handler after the swap and by the writer after the write. Sent to the front of
     * the queue, the message runs before entries still waiting there, which go to the next batch.
     * Calling this on the handler thread would wait forever, since that thread must process the
     * message.
     */
    @Override
    public void flush() {
        synchronized(this) {
            CountDownLatch mCountDownLatch = new CountDownLatch(2);
            Message mMessage = mHandler.obtainMessage(MSG_WRITE_LOG, mCountDownLatch);
            mHandler.sendMessageAtFrontOfQueue(mMessage);
            try {
                mCountDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            android.util.Log.i(TAG, "flush complete");
        }
    }

    /**
     * Posts the entry without a timestamp; the handler stamps it when the message is processed.
     * Nothing reaches disk until a batch fills or flush runs.
     */
    @Override
    public void log(int priority, String tag, String msg) {
        StringBuilder logEntry = new StringBuilder();
        logEntry.append(LOG_ENTRY_SECTION_SEPARATOR);
        logEntry.append(Log.stringValueOf(priority));
        logEntry.append(LOG_ENTRY_SECTION_SEPARATOR);
        logEntry.append(tag);
        logEntry.append(LOG_ENTRY_SECTION_SEPARATOR);
        logEntry.append(msg);
        mHandler.obtainMessage(MSG_QUEUE_LOG, logEntry).sendToTarget();
    }

}
