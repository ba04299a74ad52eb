/*
 * Decodes statsd report bytes by hand into read-only objects, with
 * ConfigMetricsReportList.parseFrom as the entry point. Each type's read method loops over tags
 * until readTag returns 0, and each nested message goes through readMessage, which bounds the
 * stream to that message's length so the inner loop stops at its end. A tag is the field number
 * shifted left by three, ORed with the wire type. Tags that match no case are skipped, so extra
 * fields don't break parsing. Fields are set only inside the read methods, and lists are handed
 * out as unmodifiable views.
 */
package com.android.os;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The statsd report messages (stats_log.proto) that the statsd record reads: a report list, its
 * reports, their metrics and the count and duration buckets. Parsed from the wire format with the
 * proto's field numbers; fields not named here are skipped.
 */
public final class StatsLog {
    /**
     * Holds only nested types and a shared helper, so it is never instantiated.
     */
    private StatsLog() {}

    /**
     * Decodes one message body from the current position up to the active limit; the read methods
     * below are passed in as method references.
     */
    private interface Reader<T> {
        T read(CodedInputStream in) throws IOException;
    }

    /** Reads one length-delimited nested message. */
    private static <T> T readMessage(CodedInputStream in, Reader<T> reader) throws IOException {
        // The leading varint is the nested message's byte length. Pushing it as a limit makes
        // readTag return 0 at the message's end, so the reader's loop stops there; the outer limit
        // is saved so it can be restored.
        int oldLimit = in.pushLimit(in.readRawVarint32());
        T message = reader.read(in);
        // Throws InvalidProtocolBufferException unless the reader stopped on tag 0, meaning the
        // body ended cleanly at its limit.
        in.checkLastTagWas(0);
        // Restores the outer limit so the caller's loop carries on after the nested message's
        // bytes.
        in.popLimit(oldLimit);
        return message;
    }

    /**
     * A single count bucket. Fields the input omits stay 0.
     */
    public static final class CountBucketInfo {
        private long count;
        private long bucketNum;

        public long getCount() { return count; }
        public long getBucketNum() { return bucketNum; }

        static CountBucketInfo read(CodedInputStream in) throws IOException {
            CountBucketInfo m = new CountBucketInfo();
            // Tag 24 is field 3 as a varint (3 << 3 | 0 = 24) and tag 32 is field 4 (4 << 3 | 0 =
            // 32). If a field appears twice, the later value overwrites the earlier one.
            for (int tag; (tag = in.readTag()) != 0; ) {
                if (tag == 24) m.count = in.readInt64();
                else if (tag == 32) m.bucketNum = in.readInt64();
                else in.skipField(tag);
            }
            return m;
        }
    }

    public static final class CountMetricData {
        private final List<CountBucketInfo> bucketInfo = new ArrayList<>();

        public List<CountBucketInfo> getBucketInfoList() { return Collections.unmodifiableList(bucketInfo); }

        static CountMetricData read(CodedInputStream in) throws IOException {
            CountMetricData m = new CountMetricData();
            for (int tag; (tag = in.readTag()) != 0; ) {
                // Tag 26 is field 3, length-delimited (3 << 3 | 2 = 26). Each occurrence appends
                // one bucket, so the list keeps wire order.
                if (tag == 26) m.bucketInfo.add(readMessage(in, CountBucketInfo::read));
                else in.skipField(tag);
            }
            return m;
        }
    }

    public static final class DurationBucketInfo {
        private long durationNanos;
        private long bucketNum;

        public long getDurationNanos() { return durationNanos; }
        public long getBucketNum() { return bucketNum; }

        static DurationBucketInfo read(CodedInputStream in) throws IOException {
            DurationBucketInfo m = new DurationBucketInfo();
            for (int tag; (tag = in.readTag()) != 0; ) {
                // Uses the same tags as CountBucketInfo, but here field 3 carries the duration in
                // nanoseconds.
                if (tag == 24) m.durationNanos = in.readInt64();
                else if (tag == 32) m.bucketNum = in.readInt64();
                else in.skipField(tag);
            }
            return m;
        }
    }

    public static final class DurationMetricData {
        private final List<DurationBucketInfo> bucketInfo = new ArrayList<>();

        public List<DurationBucketInfo> getBucketInfoList() { return Collections.unmodifiableList(bucketInfo); }
        public int getBucketInfoCount() { return bucketInfo.size(); }

        static DurationMetricData read(CodedInputStream in) throws IOException {
            DurationMetricData m = new DurationMetricData();
            for (int tag; (tag = in.readTag()) != 0; ) {
                if (tag == 26) m.bucketInfo.add(readMessage(in, DurationBucketInfo::read));
                else in.skipField(tag);
            }
            return m;
        }
    }

    public static final class StatsLogReport {
        /** Which member of the data oneof the report holds; the number is its field number. */
        public enum DataCase {
            EVENT_METRICS(4), COUNT_METRICS(5), DURATION_METRICS(6), DATA_NOT_SET(0);
            private final int number;
            DataCase(int number) { this.number = number; }
            public int getNumber() { return number; }
        }

        public static final class CountMetricDataWrapper {
            private final List<CountMetricData> data = new ArrayList<>();

            public List<CountMetricData> getDataList() { return Collections.unmodifiableList(data); }

            static CountMetricDataWrapper read(CodedInputStream in) throws IOException {
                CountMetricDataWrapper m = new CountMetricDataWrapper();
                for (int tag; (tag = in.readTag()) != 0; ) {
                    // Tag 10 is field 1, length-delimited. Each occurrence adds one entry.
                    if (tag == 10) m.data.add(readMessage(in, CountMetricData::read));
                    else in.skipField(tag);
                }
                return m;
            }
        }

        public static final class DurationMetricDataWrapper {
            private final List<DurationMetricData> data = new ArrayList<>();

            public List<DurationMetricData> getDataList() { return Collections.unmodifiableList(data); }

            static DurationMetricDataWrapper read(CodedInputStream in) throws IOException {
                DurationMetricDataWrapper m = new DurationMetricDataWrapper();
                for (int tag; (tag = in.readTag()) != 0; ) {
                    if (tag == 10) m.data.add(readMessage(in, DurationMetricData::read));
                    else in.skipField(tag);
                }
                return m;
            }
        }

        private long metricId;
        private long bucketSizeNanoSeconds;
        /**
         * dataCase and data change together: data holds the wrapper matching dataCase, and stays
         * null for DATA_NOT_SET and EVENT_METRICS.
         */
        private DataCase dataCase = DataCase.DATA_NOT_SET;
        private Object data;

        public long getMetricId() { return metricId; }
        public long getBucketSizeNanoSeconds() { return bucketSizeNanoSeconds; }
        public DataCase getDataCase() { return dataCase; }

        public CountMetricDataWrapper getCountMetrics() {
            // Never returns null. When the report holds another case, it returns a new empty
            // wrapper that is not stored, so each such call gets a fresh object.
            return dataCase == DataCase.COUNT_METRICS ? (CountMetricDataWrapper) data : new CountMetricDataWrapper();
        }

        public DurationMetricDataWrapper getDurationMetrics() {
            return dataCase == DataCase.DURATION_METRICS ? (DurationMetricDataWrapper) data : new DurationMetricDataWrapper();
        }

        static StatsLogReport read(CodedInputStream in) throws IOException {
            StatsLogReport m = new StatsLogReport();
            for (int tag; (tag = in.readTag()) != 0; ) {
                // Tag 8 is field 1 as a varint, tags 34, 42 and 50 are fields 4, 5 and 6
                // length-delimited, and tag 80 is field 10 as a varint. Whichever data field comes
                // last on the wire replaces both data and dataCase.
                switch (tag) {
                    case 8: m.metricId = in.readInt64(); break;
                    // Event metrics are only recorded as the case. Their bytes are skipped, so
                    // data is null.
                    case 34: in.skipField(tag); m.dataCase = DataCase.EVENT_METRICS; m.data = null; break;
                    case 42: m.data = readMessage(in, CountMetricDataWrapper::read); m.dataCase = DataCase.COUNT_METRICS; break;
                    case 50: m.data = readMessage(in, DurationMetricDataWrapper::read); m.dataCase = DataCase.DURATION_METRICS; break;
                    case 80: m.bucketSizeNanoSeconds = in.readInt64(); break;
                    default: in.skipField(tag);
                }
            }
            return m;
        }
    }

    public static final class ConfigMetricsReport {
        private final List<StatsLogReport> metrics = new ArrayList<>();
        private long currentReportElapsedNanos;
        private long currentReportWallClockNanos;

        public List<StatsLogReport> getMetricsList() { return Collections.unmodifiableList(metrics); }
        public long getCurrentReportElapsedNanos() { return currentReportElapsedNanos; }
        public long getCurrentReportWallClockNanos() { return currentReportWallClockNanos; }

        static ConfigMetricsReport read(CodedInputStream in) throws IOException {
            ConfigMetricsReport m = new ConfigMetricsReport();
            for (int tag; (tag = in.readTag()) != 0; ) {
                // Tag 10 is field 1 (one report per occurrence), tag 32 is field 4 and tag 48 is
                // field 6, the last two as varints.
                if (tag == 10) m.metrics.add(readMessage(in, StatsLogReport::read));
                else if (tag == 32) m.currentReportElapsedNanos = in.readInt64();
                else if (tag == 48) m.currentReportWallClockNanos = in.readInt64();
                else in.skipField(tag);
            }
            return m;
        }
    }

    public static final class ConfigMetricsReportList {
        private final List<ConfigMetricsReport> reports = new ArrayList<>();

        public List<ConfigMetricsReport> getReportsList() { return Collections.unmodifiableList(reports); }

        public static ConfigMetricsReportList parseFrom(byte[] data) throws InvalidProtocolBufferException {
            try {
                CodedInputStream in = CodedInputStream.newInstance(data);
                ConfigMetricsReportList m = new ConfigMetricsReportList();
                for (int tag; (tag = in.readTag()) != 0; ) {
                    // Tag 18 is field 2, length-delimited, one report each. An empty array yields
                    // an empty list.
                    if (tag == 18) m.reports.add(readMessage(in, ConfigMetricsReport::read));
                    else in.skipField(tag);
                }
                return m;
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e.getMessage());
            }
        }
    }
}
