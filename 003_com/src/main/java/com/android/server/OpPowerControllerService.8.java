package com.android.server;

import android.os.Environment;
import android.os.FileUtils;
import android.os.SystemClock;
import android.util.AtomicFile;
import android.util.Slog;
import android.util.Xml;
import com.android.internal.os.BackgroundThread;
import com.android.internal.util.FastXmlSerializer;
import com.ixlalor.android.power.IOpPowerController;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Binder-facing power controller service. It keeps a rolling history of idle periods, persists it
 * as XML under /data/system, and works out the next deep-sleep window from it unless an override
 * is set.
 */
public class OpPowerControllerService extends IOpPowerController.Stub {
    private static boolean mDebugOneplus = DEBUG_ONEPLUS;
    private static boolean mDebugIdleStats = false;

    public static final DateTimeFormatter SIMPLE_DATE_FORMAT
            = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final DateTimeFormatter SIMPLE_TIME_FORMAT
            = DateTimeFormatter.ISO_LOCAL_TIME;

    private LocalDateTime mSleepStartOverridden;
    private LocalDateTime mSleepEndOverridden;
    private static int mMaxIdleItems;
    private IdleStats mIdleStats;

    private boolean sendHttpProbe(URL url) {
        boolean bIsProbeOK = false;
        HttpURLConnection urlConnection = null;
        // Starts as 599 so that a probe that fails before any response still holds a non-success
        // code.
        int httpResponseCode = 599;
        String redirectUrl = null;

        MyStopwatch stopwatch = new MyStopwatch().start();
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connect and read are each limited to 10 s, so one probe can block its thread for
            // about 20 s.
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("User-Agent",
                "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.32 Safari/537.36");

            // Captured before getResponseCode(), because HttpURLConnection rejects
            // getRequestProperties() once it is connected.
            String requestHeader = urlConnection.getRequestProperties().toString();
            long requestTimestamp = SystemClock.elapsedRealtime();

            httpResponseCode = urlConnection.getResponseCode();
            redirectUrl = urlConnection.getHeaderField("location");
            long responseTimestamp = SystemClock.elapsedRealtime();

            Slog.v("OpPowerControllerService", url + " time=" + (responseTimestamp - requestTimestamp) + "ms" +
                    " ret=" + httpResponseCode +
                    " request=" + requestHeader +
                    " headers=" + urlConnection.getHeaderFields());

            // Only 204 No Content passes. A 200, a redirect (its location is captured only for
            // logging) or any exception makes the probe fail.
            if (httpResponseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                bIsProbeOK = true;
            }
        } catch (Exception e) {
            Slog.v("OpPowerControllerService", url + " Probe failed with exception " + e);
        } finally {
            // Always disconnects, even on exception, so no socket is left open between probes.
            if (urlConnection != null) {
                    urlConnection.disconnect();
                }
        }

        return bIsProbeOK;
    }

    /**
     * Elapsed-realtime stopwatch. A zero timestamp means "not set", which works because
     * elapsedRealtime() counts up from boot.
     */
    public class MyStopwatch {
        private long mStartTimeMs;
        private long mStopTimeMs;

        public boolean isStarted() {
            return mStartTimeMs > 0;
        }

        public boolean isStopped() {
            return mStopTimeMs > 0;
        }

        public boolean isRunning() {
            return isStarted() && !isStopped();
        }

        /**
         * Does nothing once started, so calling it again never moves the start time.
         */
        public MyStopwatch start() {
            if (!isStarted())
                mStartTimeMs = SystemClock.elapsedRealtime();
            return this;
        }

        /**
         * Freezes the interval on the first call only; later calls return the same value. A
         * stopwatch that was never started returns 0.
         */
        public long stop() {
            if (isRunning())
                mStopTimeMs = SystemClock.elapsedRealtime();
            return mStopTimeMs - mStartTimeMs;
        }

        /**
         * Returns time so far while running. Otherwise it falls back to stop(), which gives the
         * frozen interval or 0.
         */
        public long lap() {
            if (isRunning())
                return SystemClock.elapsedRealtime() - mStartTimeMs;
            return stop();
        }

        /**
         * Clearing both timestamps makes the stopwatch reusable from a fresh start().
         */
        public void reset() {
            mStartTimeMs = 0;
            mStopTimeMs = 0;
        }
    }

    public class Cluster {
        private double mCluster[][];
        private int mSize;

        public double[][] getCluster() {
            return mCluster;
        }

        public void setCluster(double[][] cluster) {
          mCluster = cluster;
        }

        public int getSize() {
            return mSize;
        }

        public void setSize(int size) {
            mSize = size;
        }

        /**
         * The array is allocated at full size up front. mSize starts at 0 whatever dataNum is.
         */
        public Cluster(int dataNum, int dimNum) {
            mCluster = new double[dataNum][dimNum];
            mSize = 0;
        }
    }

    public class IdleStats {
        private final ArrayList<IdleItem> mIdleItems;
        private LocalTime mDeepSleepStart;
        private Duration mDeepSleepDuration;
        private LocalDateTime mLastRecordTime;
        public AtomicFile mFile;

        private static final String RECORDS_FILENAME = "idle-records.xml";

        public IdleStats() {
            mIdleItems = new ArrayList<>();
            File dataDir = Environment.getDataDirectory();
            File systemDir = new File(dataDir, "system");
            mFile = new AtomicFile(new File(systemDir, RECORDS_FILENAME));
        }

        /**
         * The size check runs before the add, so the list settles at mMaxIdleItems + 1 entries.
         * With a max of 3, a list of 4 drops its oldest entry and grows back to 4. Only one entry
         * is evicted per call.
         */
        public void addIdleItem(LocalDateTime localStart, LocalDateTime localEnd) {
            IdleItem item = new IdleItem(localStart, localEnd);
            synchronized (mIdleItems) {
                if (mIdleItems.size() > mMaxIdleItems) {
                    mIdleItems.remove(0);
                }
                mIdleItems.add(item);
            }
            if (mDebugOneplus) Slog.d("OpPowerControllerService", "addIdleItem: " + item);
        }

        /**
         * Also deletes the persisted file, so cleared history does not come back on the next
         * restore.
         */
        public void resetIdleItems() {
            synchronized (mIdleItems) {
                mIdleItems.clear();
            }
            mDeepSleepStart = null;
            mDeepSleepDuration = null;
            mLastRecordTime = null;
            mFile.delete();
        }

        public void dumpIdleItems(PrintWriter pw) {
            synchronized (mIdleItems) {
                for (IdleItem item : mIdleItems) {
                    item.dump(pw);
                }
            }
        }

        void setDeepSleepStart(LocalTime time) {
            mDeepSleepStart = time;
            if (mDebugIdleStats) Slog.d("OpPowerControllerService", "mDeepSleepStart=" + mDeepSleepStart);
        }

        void setDeepSleepDuration(Duration duration) {
            mDeepSleepDuration = duration;
            if (mDebugIdleStats) Slog.d("OpPowerControllerService", "mDeepSleepDuration=" + mDeepSleepDuration);
        }

        public int getSize() {
            synchronized (mIdleItems) {
                return mIdleItems.size();
            }
        }

        public LocalDateTime getLastRecordTime() {
            return this.mLastRecordTime;
        }

        public LocalTime getDeepSleepStart() {
            return this.mDeepSleepStart;
        }

        public Duration getDeepSleepDuration() {
            return this.mDeepSleepDuration;
        }

        /**
         * An override always wins. Otherwise the learned start time is put on today's date and
         * rolled to tomorrow if it is not strictly in the future. With a start of 23:00 and the
         * time now 23:30, the result is tomorrow at 23:00. A start equal to now also rolls.
         */
        public LocalDateTime getNextSleepStart() {
            if (mSleepStartOverridden != null) return mSleepStartOverridden;
            if (mDeepSleepStart == null) return null;
            LocalDateTime start = LocalDateTime.of(LocalDate.now(), mDeepSleepStart);
            LocalDateTime now = LocalDateTime.now();
            if (!start.isAfter(now))
                start = start.plusDays(1);
            return start;
        }

        /**
         * Anchored on today's date, not on the rolled date from getNextSleepStart(). A start of
         * 23:00 plus 8 h gives tomorrow at 07:00 measured from today. If start or duration is
         * unknown, it returns the current time.
         */
        public LocalDateTime getNextSleepEnd() {
            if (mSleepEndOverridden != null) return mSleepEndOverridden;
            LocalTime start = mIdleStats.getDeepSleepStart();
            Duration duration = mIdleStats.getDeepSleepDuration();
            if (start != null && duration != null) {
                LocalDateTime sleepStart = LocalDateTime.of(LocalDate.now(), start);
                LocalDateTime sleepEnd = sleepStart.plus(duration);
                return sleepEnd;
            }
            return LocalDateTime.now();
        }

        public void setLastRecordTime(LocalDateTime t) {
            this.mLastRecordTime = t;
        }

        /**
         * One row per item, taken under the lock as a snapshot. Column 0 is the start's second of
         * day (0–86399, so 01:30:00 gives 5400). Column 1 is the duration in whole seconds.
         */
        public double[][] getDataSet() {
            double data[][];
            synchronized (mIdleItems) {
                data = new double[mIdleItems.size()][2];
                for (int i = 0; i < mIdleItems.size(); i++) {
                    data[i][0] = mIdleItems.get(i).getLocalStartTime().toLocalTime().toSecondOfDay();
                    data[i][1] = mIdleItems.get(i).getDuration().getSeconds();
                }
            }
            return data;
        }

        /**
         * Serializes into memory on the caller's thread, so the list lock is held only briefly.
         * The disk write then happens on the background thread. The last record time is updated
         * even if serialization then fails.
         */
        public void recordIdleItemLocked() {
            ByteArrayOutputStream memStream = new ByteArrayOutputStream();
            setLastRecordTime(LocalDateTime.now());
            try {
                XmlSerializer out = new FastXmlSerializer();
                out.setOutput(memStream, StandardCharsets.UTF_8.name());
                writeIdleItemsLocked(out);

                // Write the XML stream
                BackgroundThread.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        FileOutputStream stream = null;
                        try {
                            stream = mFile.startWrite();
                            memStream.writeTo(stream);
                            stream.flush();
                            // Syncs before finishWrite() commits the new file, so a crash cannot
                            // leave a committed but empty record file.
                            FileUtils.sync(stream);
                            stream.close();
                            mFile.finishWrite(stream);
                        } catch (IOException e) {
                            Slog.w("OpPowerControllerService", "Error writing idle items", e);
                            // Rolls back the partial write, so the previous file stays in place.
                            mFile.failWrite(stream);
                        }
                    }
                });
            } catch (IOException e) {
                Slog.w("OpPowerControllerService", "Error writing idle items", e);
            }
        }

        private void writeIdleItemsLocked(XmlSerializer out) throws IOException {
            StringBuilder sb = new StringBuilder(64);

            out.startDocument(null, true);

            out.startTag(null, "idle-items");
            // Stamped with its own now(), which can differ slightly from the mLastRecordTime set
            // by the caller.
            out.attribute(null, "last", LocalDateTime.now().format(SIMPLE_DATE_FORMAT));
            synchronized (mIdleItems) {
                for (int i = 0; i < mIdleItems.size(); i++) {
                    IdleItem iit = mIdleItems.get(i);
                    Slog.d("OpPowerControllerService", "write idle iteam: " + iit);
                    out.startTag(null, "item");
                    out.attribute(null, "localStart", iit.getLocalStartTime().format(SIMPLE_DATE_FORMAT));
                    out.attribute(null, "localEnd", iit.getLocalEndTime().format(SIMPLE_DATE_FORMAT));
                    // ISO-8601 duration such as "PT7H30M". The reader parses it with
                    // Duration.parse().
                    out.attribute(null, "duration", iit.getDuration().toString());
                    out.endTag(null, "item");
                }
            }
            out.endTag(null, "idle-items");

            // Written after idle-items is closed. The reader looks for it only after leaving the
            // idle-items element, so this order must be kept. It is omitted unless both start and
            // duration are known.
            LocalTime deepStart = mIdleStats.getDeepSleepStart();
            Duration duration = mIdleStats.getDeepSleepDuration();
            if (deepStart != null && duration != null) {
                out.startTag(null, "deep-sleep");
                out.attribute(null, "start", deepStart.format(SIMPLE_TIME_FORMAT));
                out.attribute(null, "duration", duration.toString());
                out.endTag(null, "deep-sleep");
            }

            out.endDocument();
        }

        /**
         * Clears first, so a missing or unreadable file leaves an empty history. Deep-sleep fields
         * and the last record time are not cleared here.
         */
        public void restoreIdleItemsLocked() {
            synchronized (mIdleItems) {
                mIdleItems.clear();
            }

            FileInputStream stream;
            try {
                stream = mFile.openRead();
            } catch (FileNotFoundException e) {
                Slog.w("OpPowerControllerService", "Error restoreIdleItemsLocked", e);
                return;
            }

            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(stream, StandardCharsets.UTF_8.name());
                readIdleItemLocked(parser);
            } catch (XmlPullParserException e) {
                Slog.w("OpPowerControllerService", "Error restoreIdleItemsLocked", e);
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    Slog.w("OpPowerControllerService", "Error ", e);
                }
            }

            if (mDebugIdleStats) {
                Slog.d("OpPowerControllerService", "Reading idle items from " + mFile.getBaseFile());
                synchronized (mIdleItems) {
                    for (IdleItem item : mIdleItems) {
                        Slog.d("OpPowerControllerService", "item: " + item.toString());
                    }
                }
            }
        }

        private void readIdleItemLocked(XmlPullParser parser) {
            try {
                int type;
                // Skips the prolog up to the first element.
                while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
                        // Skip
                    }

                if (type != XmlPullParser.START_TAG) {
                    throw new IllegalStateException("not start tag found");
                }

                if ("idle-items".equals(parser.getName())) {
                    String attr = parser.getAttributeValue(null, "last");
                    try {
                        LocalDateTime last = LocalDateTime.parse(attr, SIMPLE_DATE_FORMAT);
                        Slog.d("OpPowerControllerService", "last record time: " + attr);
                        mIdleStats.setLastRecordTime(last);
                    } catch (DateTimeParseException dte) {
                        // Fallback for a "last" value stored as epoch milliseconds. It is
                        // truncated to seconds and read with the device's current UTC offset, so
                        // "90000" becomes 90 s after the epoch.
                        Slog.d("OpPowerControllerService", "failed by simple date format, retry by milliseconds");
                        long last = Long.parseLong(attr) / 1000L;
                        mIdleStats.setLastRecordTime(LocalDateTime.ofEpochSecond(last, 0,
                            OffsetDateTime.now().getOffset()));
                    }
                }

                // The loop ends at the end tag at the root's depth, so only elements inside
                // idle-items are visited.
                int outerDepth = parser.getDepth();
                while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
                    if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                        continue;
                    }

                    String tagName = parser.getName();
                    if ("item".equals(tagName)) {
                        IdleItem iit = new IdleItem();
                        // The raw millisecond attributes come first. The localStart, localEnd and
                        // duration attributes that follow override them when present.
                        String attr = parser.getAttributeValue(null, "rawStart");
                        if (attr != null) {
                            long rawStart = Long.parseLong(attr);
                            LocalDateTime start = millisToLocalDateTime(rawStart);
                            iit.setLocalStartTime(start);
                        }
                        attr = parser.getAttributeValue(null, "rawEnd");
                        if (attr != null) {
                            long rawEnd = Long.parseLong(attr);
                            LocalDateTime end = millisToLocalDateTime(rawEnd);
                            iit.setLocalEndTime(end);
                        }
                        attr = parser.getAttributeValue(null, "length");
                        if (attr != null) {
                            long length = Long.parseLong(attr);
                            Duration duration = Duration.ofMillis(length);
                            iit.setDuration(duration);
                        }
                        attr = parser.getAttributeValue(null, "localStart");
                        if (attr != null) {
                            LocalDateTime time = LocalDateTime.parse(attr, SIMPLE_DATE_FORMAT);
                            iit.setLocalStartTime(time);
                        }
                        attr = parser.getAttributeValue(null, "localEnd");
                        if (attr != null) {
                            LocalDateTime time = LocalDateTime.parse(attr, SIMPLE_DATE_FORMAT);
                            iit.setLocalEndTime(time);
                        }
                        attr = parser.getAttributeValue(null, "duration");
                        if (attr != null) {
                            Duration duration = Duration.parse(attr);
                            iit.setDuration(duration);
                        }

                        // An item is kept only if all three fields were found in one of the two
                        // forms.
                        if (iit.getLocalStartTime() != null
                            && iit.getLocalEndTime() != null
                            && iit.getDuration() != null) {
                            mIdleItems.add(iit);
                        }
                    }
                }

                // Continues past the end of idle-items to find the deep-sleep element written
                // after it.
                while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
                    if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                        continue;
                    }

                    String tagName = parser.getName();
                    if ("deep-sleep".equals(tagName)) {
                        String attr = parser.getAttributeValue(null, "start");
                        if (attr != null) {
                            try {
                                LocalTime start = LocalTime.parse(attr);
                                mIdleStats.setDeepSleepStart(start);
                            } catch (DateTimeParseException dte) {
                                Slog.d("OpPowerControllerService", "failed by simple date format, retry by milliseconds");
                                // Fallback for a start stored as milliseconds of the day.
                                // "27000000" gives 27000 s, which is 07:30.
                                long start = Long.parseLong(attr);
                                mIdleStats.setDeepSleepStart(LocalTime.ofSecondOfDay(start / 1000L));
                            }
                        }
                        attr = parser.getAttributeValue(null, "length");
                        if (attr != null) {
                            long duration = Long.parseLong(attr);
                            mIdleStats.setDeepSleepDuration(Duration.ofMillis(duration));
                        }
                        attr = parser.getAttributeValue(null, "duration");
                        if (attr != null) {
                            try {
                                Duration duration = Duration.parse(attr);
                                mIdleStats.setDeepSleepDuration(duration);
                            } catch (DateTimeParseException dtpe) {
                                Slog.w("OpPowerControllerService", "failed to parse duration");
                                // An unparsable duration clears any value set from "length", so
                                // the deep-sleep window counts as unknown.
                                mIdleStats.setDeepSleepDuration(null);
                            }
                        }
                    }
                }
            } catch (IllegalStateException e) {
                Slog.w("OpPowerControllerService", "Failed parsing idle " + e);
            } catch (NullPointerException e) {
                Slog.w("OpPowerControllerService", "Failed parsing idle " + e);
            } catch (NumberFormatException e) {
                Slog.w("OpPowerControllerService", "Failed parsing idle " + e);
            } catch (XmlPullParserException e) {
                Slog.w("OpPowerControllerService", "Failed parsing idle " + e);
            } catch (IOException e) {
                Slog.w("OpPowerControllerService", "Failed parsing idle " + e);
            } catch (IndexOutOfBoundsException e) {
                Slog.w("OpPowerControllerService", "Failed parsing idle " + e);
            }
        }
    }

}
