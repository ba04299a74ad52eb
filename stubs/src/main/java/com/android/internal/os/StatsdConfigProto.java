/*
 * Each builder fills one message's field map through set for a single value or add for a repeated
 * one, and build() returns a copy, so later builder calls leave a built message unchanged;
 * toByteArray writes each value by its Java type, nesting the bytes of inner messages.
 */
package com.android.internal.os;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the host's statsd config messages (statsd_config.proto), which Android 15's jar
 * does not hold. Only the messages, fields and enums that the PowerMonitor app sets are here; they
 * serialize to the protobuf wire format with the proto's field numbers, on protobuf-lite 3.0.1.
 */
public final class StatsdConfigProto {
    private StatsdConfigProto() {}

    /** The fields that were set, by field number; a repeated field holds a list. */
    abstract static class Message {
        /**
         * Messages here define no equals or hashCode, so two configs with the same fields are
         * equal only by identity, unlike generated protobuf messages.
         */
        final TreeMap<Integer, Object[]> fields = new TreeMap<>();

        /**
         * A null value is stored as given and fails only when the message is written, whereas
         * generated protobuf builders throw NullPointerException in the setter.
         */
        void set(int number, String name, Object value) {
            fields.put(number, new Object[] {name, value});
        }

        @SuppressWarnings("unchecked")
        void add(int number, String name, Object value) {
            Object[] field = fields.computeIfAbsent(number, n -> new Object[] {name, new ArrayList<>()});
            ((List<Object>) field[1]).add(value);
        }

        <T extends Message> T copyTo(T other) {
            for (Map.Entry<Integer, Object[]> e : fields.entrySet()) {
                Object v = e.getValue()[1];
                other.fields.put(e.getKey(), new Object[] {e.getValue()[0],
                        v instanceof List ? new ArrayList<>((List<?>) v) : v});
            }
            return other;
        }

        public byte[] toByteArray() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                for (Map.Entry<Integer, Object[]> e : fields.entrySet()) {
                    Object v = e.getValue()[1];
                    for (Object one : v instanceof List ? (List<?>) v : List.of(v)) {
                        write(out, e.getKey(), one);
                    }
                }
                out.flush();
                return bytes.toByteArray();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        private static void write(CodedOutputStream out, int number, Object v) throws IOException {
            if (v instanceof Long) out.writeInt64(number, (Long) v);
            else if (v instanceof Integer) out.writeInt32(number, (Integer) v);
            else if (v instanceof Boolean) out.writeBool(number, (Boolean) v);
            else if (v instanceof String) out.writeString(number, (String) v);
            else if (v instanceof Internal.EnumLite) out.writeEnum(number, ((Internal.EnumLite) v).getNumber());
            else out.writeByteArray(number, ((Message) v).toByteArray());
        }

        /** Text form: one "name: value" line a field value, nested messages in braces. */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            appendTo(sb, "");
            return sb.toString();
        }

        private void appendTo(StringBuilder sb, String indent) {
            for (Object[] field : fields.values()) {
                for (Object one : field[1] instanceof List ? (List<?>) field[1] : List.of(field[1])) {
                    sb.append(indent).append(field[0]);
                    if (one instanceof Message) {
                        sb.append(" {\n");
                        ((Message) one).appendTo(sb, indent + "  ");
                        sb.append(indent).append("}\n");
                    } else {
                        sb.append(": ").append(one instanceof String ? "\"" + one + "\"" : one).append('\n');
                    }
                }
            }
        }
    }

    public enum TimeUnit implements Internal.EnumLite {
        TIME_UNIT_UNSPECIFIED(0), ONE_MINUTE(1), FIVE_MINUTES(2), TEN_MINUTES(3), THIRTY_MINUTES(4),
        ONE_HOUR(5), THREE_HOURS(6), SIX_HOURS(7), TWELVE_HOURS(8), ONE_DAY(9), CTS(1000);
        private final int number;
        TimeUnit(int number) { this.number = number; }
        public int getNumber() { return number; }
    }

    public enum LogicalOperation implements Internal.EnumLite {
        LOGICAL_OPERATION_UNSPECIFIED(0), AND(1), OR(2), NOT(3), NAND(4), NOR(5);
        private final int number;
        LogicalOperation(int number) { this.number = number; }
        public int getNumber() { return number; }
    }

    public static final class FieldValueMatcher extends Message {
        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            final FieldValueMatcher m = new FieldValueMatcher();
            public Builder setField(int v) { m.set(1, "field", v); return this; }
            public Builder setEqInt(long v) { m.set(5, "eq_int", v); return this; }
            public FieldValueMatcher build() { return m.copyTo(new FieldValueMatcher()); }
        }
    }

    public static final class SimpleAtomMatcher extends Message {
        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            final SimpleAtomMatcher m = new SimpleAtomMatcher();
            public Builder setAtomId(int v) { m.set(1, "atom_id", v); return this; }
            public Builder addFieldValueMatcher(FieldValueMatcher.Builder v) {
                m.add(2, "field_value_matcher", v.build());
                return this;
            }
            public SimpleAtomMatcher build() { return m.copyTo(new SimpleAtomMatcher()); }
        }
    }

    public static final class AtomMatcher extends Message {
        public static Builder newBuilder() { return new Builder(); }

        public static final class Combination extends Message {
            public static Builder newBuilder() { return new Builder(); }

            public static final class Builder {
                final Combination m = new Combination();
                public Builder setOperation(LogicalOperation v) { m.set(1, "operation", v); return this; }
                public Builder addMatcher(long v) { m.add(2, "matcher", v); return this; }
                public Combination build() { return m.copyTo(new Combination()); }
            }
        }

        /** simple_atom_matcher and combination are one oneof: setting one clears the other. */
        public static final class Builder {
            final AtomMatcher m = new AtomMatcher();
            public Builder setId(long v) { m.set(1, "id", v); return this; }
            public Builder setSimpleAtomMatcher(SimpleAtomMatcher v) {
                m.fields.remove(3);
                m.set(2, "simple_atom_matcher", v);
                return this;
            }
            public Builder setSimpleAtomMatcher(SimpleAtomMatcher.Builder v) { return setSimpleAtomMatcher(v.build()); }
            public Builder setCombination(Combination v) {
                m.fields.remove(2);
                m.set(3, "combination", v);
                return this;
            }
            public AtomMatcher build() { return m.copyTo(new AtomMatcher()); }
        }
    }

    public static final class SimplePredicate extends Message {
        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            final SimplePredicate m = new SimplePredicate();
            public Builder setStart(long v) { m.set(1, "start", v); return this; }
            public Builder setStop(long v) { m.set(2, "stop", v); return this; }
            public Builder setCountNesting(boolean v) { m.set(3, "count_nesting", v); return this; }
            public SimplePredicate build() { return m.copyTo(new SimplePredicate()); }
        }
    }

    public static final class Predicate extends Message {
        public static Builder newBuilder() { return new Builder(); }

        public static final class Combination extends Message {
            public static Builder newBuilder() { return new Builder(); }

            public static final class Builder {
                final Combination m = new Combination();
                public Builder setOperation(LogicalOperation v) { m.set(1, "operation", v); return this; }
                public Builder addPredicate(long v) { m.add(2, "predicate", v); return this; }
                public Combination build() { return m.copyTo(new Combination()); }
            }
        }

        /** simple_predicate and combination are one oneof: setting one clears the other. */
        public static final class Builder {
            final Predicate m = new Predicate();
            public Builder setId(long v) { m.set(1, "id", v); return this; }
            public Builder setSimplePredicate(SimplePredicate v) {
                m.fields.remove(3);
                m.set(2, "simple_predicate", v);
                return this;
            }
            public Builder setCombination(Combination v) {
                m.fields.remove(2);
                m.set(3, "combination", v);
                return this;
            }
            public Predicate build() { return m.copyTo(new Predicate()); }
        }
    }

    public static final class CountMetric extends Message {
        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            final CountMetric m = new CountMetric();
            public Builder setId(long v) { m.set(1, "id", v); return this; }
            public Builder setWhat(long v) { m.set(2, "what", v); return this; }
            public Builder setCondition(long v) { m.set(3, "condition", v); return this; }
            public Builder setBucket(TimeUnit v) { m.set(5, "bucket", v); return this; }
            public CountMetric build() { return m.copyTo(new CountMetric()); }
        }
    }

    public static final class DurationMetric extends Message {
        public static Builder newBuilder() { return new Builder(); }

        public enum AggregationType implements Internal.EnumLite {
            SUM(1), MAX_SPARSE(2);
            private final int number;
            AggregationType(int number) { this.number = number; }
            public int getNumber() { return number; }
        }

        public static final class Builder {
            final DurationMetric m = new DurationMetric();
            public Builder setId(long v) { m.set(1, "id", v); return this; }
            public Builder setWhat(long v) { m.set(2, "what", v); return this; }
            public Builder setCondition(long v) { m.set(3, "condition", v); return this; }
            public Builder setAggregationType(AggregationType v) { m.set(5, "aggregation_type", v); return this; }
            public Builder setBucket(TimeUnit v) { m.set(7, "bucket", v); return this; }
            public DurationMetric build() { return m.copyTo(new DurationMetric()); }
        }
    }

    public static final class StatsdConfig extends Message {
        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            final StatsdConfig m = new StatsdConfig();
            public Builder setId(long v) { m.set(1, "id", v); return this; }
            public Builder addCountMetric(CountMetric v) { m.add(3, "count_metric", v); return this; }
            public Builder addDurationMetric(DurationMetric v) { m.add(6, "duration_metric", v); return this; }
            public Builder addAtomMatcher(AtomMatcher v) { m.add(7, "atom_matcher", v); return this; }
            public Builder addPredicate(Predicate v) { m.add(8, "predicate", v); return this; }
            public Builder addAllowedLogSource(String v) { m.add(12, "allowed_log_source", v); return this; }
            public Builder setHashStringsInMetricReport(boolean v) {
                m.set(16, "hash_strings_in_metric_report", v);
                return this;
            }
            public StatsdConfig build() { return m.copyTo(new StatsdConfig()); }
        }
    }
}
