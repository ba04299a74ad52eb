/*
 * Holds one optional text field with a kernel trace log line, as a protocol buffers lite message.
 * The text is kept as a String in log_, with bit 0x1 of bitField0_ saying whether it was set; byte
 * access converts to and from UTF-8 on each call. The Builder copies its instance with copyOnWrite
 * and then uses the private setters. Parsing enters the base class with DEFAULT_INSTANCE and ends
 * in dynamicMethod MERGE_FROM_STREAM, while writeTo and getSerializedSize emit field 1 only when
 * present, then any unknown fields.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Log messages in Kernel Trace
 * 
 */
public final class KernelTrace extends
        GeneratedMessageLite<KernelTrace, KernelTrace.Builder> implements
        KernelTraceOrBuilder {
    /**
     * Starting log_ at the empty string means getLog never returns null, even on an instance where
     * the field was never set.
     */
    private KernelTrace() {
        log_ = "";
    }
    public static final int LOG_FIELD_NUMBER = 1;
    /**
     * Only counts as set when bit 0x1 of bitField0_ is on; an explicitly set empty string still
     * reports hasLog true.
     */
    private String log_;
    @Override
    public boolean hasLog() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    @Override
    public String getLog() {
        return log_;
    }
    /**
     * <code>optional string log = 1;</code>
     */
    @Override
    public ByteString
            getLogBytes() {
        // A new ByteString is encoded from log_ on every call, so repeated calls repeat the UTF-8
        // encoding work.
        return ByteString.copyFromUtf8(log_);
    }
    /**
     * <code>optional string log = 1;</code>
     * @param value The log to set.
     */
    private void setLog(
            String value) {
        // Null is rejected before the bit is set, so a failed call leaves the message as it was.
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        log_ = value;

    }
    /**
     * <code>optional string log = 1;</code>
     */
    private void clearLog() {
        bitField0_ = (bitField0_ & ~0x00000001);
        // The value is reset to the default instance's log, the empty string, alongside clearing
        // the bit.
        log_ = getDefaultInstance().getLog();
    }
    /**
     * <code>optional string log = 1;</code>
     * @param value The bytes for log to set.
     */
    private void setLogBytes(
            ByteString value) {
        // Null is rejected first; otherwise the bytes are decoded as UTF-8 and stored as a String,
        // so later getLogBytes calls encode them again.
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        log_ = value.toStringUtf8();

    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
        // The string is written under field number 1 only when present, then unknown fields are
        // appended so unrecognized input survives a round trip.
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            output.writeString(1, getLog());
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 marks the size as not yet computed; once summed it is cached and returned directly on
        // later calls.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            size += CodedOutputStream.computeStringSize(
                1, getLog());
        }
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Each overload passes DEFAULT_INSTANCE so the base class builds a fresh instance and fills it
     * via MERGE_FROM_STREAM.
     */
    public static com.android.os.KernelTrace parseFrom(
            ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static com.android.os.KernelTrace parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.android.os.KernelTrace parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static com.android.os.KernelTrace parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.android.os.KernelTrace parseFrom(InputStream input)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static com.android.os.KernelTrace parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.android.os.KernelTrace parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.android.os.KernelTrace parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.android.os.KernelTrace parseFrom(
            CodedInputStream input)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static com.android.os.KernelTrace parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        // The plain form begins from the empty default; the prototype form then merges in the log
        // only if the prototype has it set.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(com.android.os.KernelTrace prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Builder for log messages in Kernel Trace
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
            com.android.os.KernelTrace, Builder> implements
            KernelTraceOrBuilder {
        // Construct using com.android.os.KernelTrace.newBuilder()
        private Builder() {
            // The builder begins on DEFAULT_INSTANCE, and every setter calls copyOnWrite before
            // writing so the shared default is left untouched.
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>optional string log = 1;</code>
         */
        @Override
        public boolean hasLog() {
            return instance.hasLog();
        }
        /**
         * <code>optional string log = 1;</code>
         */
        @Override
        public String getLog() {
            return instance.getLog();
        }
        /**
         * <code>optional string log = 1;</code>
         */
        @Override
        public ByteString
            getLogBytes() {
            return instance.getLogBytes();
        }
        /**
         * <code>optional string log = 1;</code>
         * @param value The log to set.
         */
        public Builder setLog(
                String value) {
            // copyOnWrite has to run first; the private setter alone would write into whatever
            // instance the builder currently points at.
            copyOnWrite();
            instance.setLog(value);
            return this;
        }
        /**
         * <code>optional string log = 1;</code>
         */
        public Builder clearLog() {
            copyOnWrite();
            instance.clearLog();
            return this;
        }
        /**
         * <code>optional string log = 1;</code>
         * @param value The bytes for log to set.
         */
        public Builder setLogBytes(
                ByteString value) {
            copyOnWrite();
            instance.setLogBytes(value);
            return this;
        }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        // Single dispatch point used by the base class for creating, merging, parsing and locating
        // the parser.
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new com.android.os.KernelTrace();
            }
            case IS_INITIALIZED: {
                // Any non-null result counts as initialized; with only an optional string there is
                // nothing required to verify.
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                com.android.os.KernelTrace other = (com.android.os.KernelTrace) arg1;
                // The visitor chooses the resulting string from both sides' presence and values;
                // in a merge the other side's bits are OR'd in, so a log set only in other becomes
                // present here.
                log_ = visitor.visitString(hasLog(), log_,
                    other.hasLog(), other.log_);
                if (visitor == GeneratedMessageLite.MergeFromVisitor
                    .INSTANCE) {
                    bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                try {
                    boolean done = false;
                    while (!done) {
                        // Tag 0 signals end of input; tag 10 is field 1 shifted left by 3 with
                        // wire type 2 (length-delimited).
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:  // end of message
                                done = true;
                                break;

                            case 10: {  // field 1, length-delimited
                                // Any string read here is accepted and marked present, including
                                // an empty one.
                                String s = input.readString();
                                bitField0_ |= 0x00000001;
                                log_ = s;
                                break;
                            }
                            default: {
                                // Unrecognized fields are kept for writeTo; a false result, as for
                                // an end-group tag, ends the loop.
                                if (!parseUnknownField(tag, input)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // The partly read message is attached before wrapping, so the caller can see
                    // how far parsing got.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                        new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
                // fall through
            }
            // After a stream merge the fields are already in this instance, so falling through
            // only provides a non-null return.
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking on the volatile PARSER ensures only one parser is built
                // under concurrent calls.
                if (PARSER == null) {
                    synchronized (com.android.os.KernelTrace.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Bit 0x1 records whether log was set; no other bits are used.
     */
    private int bitField0_;

    private static final com.android.os.KernelTrace DEFAULT_INSTANCE;
    static {

        {
            // Created once at class load and made immutable; builders, parsing and clearLog all
            // start from or read it.
            com.android.os.KernelTrace defaultInstance = new  com.android.os.KernelTrace();
            defaultInstance.makeImmutable();
            DEFAULT_INSTANCE = defaultInstance;
        }
    }

    public static com.android.os.KernelTrace getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<
            KernelTrace> PARSER;

    public static com.google.protobuf.Parser<KernelTrace> parser() {
        // Goes through getParserForType into dynamicMethod GET_PARSER, returning the shared lazily
        // built parser.
        return DEFAULT_INSTANCE.getParserForType();
    }

}
