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
 * The reason of an eMMC CRC error
 * 
 */
public final class EmmcCrcErrorInfo extends
        GeneratedMessageLite<EmmcCrcErrorInfo, EmmcCrcErrorInfo.Builder> implements
        EmmcCrcErrorInfoOrBuilder {
    /**
     * reason_ starts as "" rather than null, so getReason() never returns null even when hasReason() is
     * false.
     */
    private EmmcCrcErrorInfo() {
        reason_ = "";
    }
    public static final int REASON_FIELD_NUMBER = 1;
    private String reason_;
    @Override
    public boolean hasReason() {
        // Bit 0 tracks presence separately from the content. Setting "" still marks the field
        // present, and the field is then written.
        return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    @Override
    public String getReason() {
        return reason_;
    }
    /**
     * <code>optional string reason = 1;</code>
     */
    @Override
    public ByteString
            getReasonBytes() {
        // Encodes to UTF-8 on every call; the result is not cached.
        return ByteString.copyFromUtf8(reason_);
    }
    /**
     * <code>optional string reason = 1;</code>
     * @param value The reason to set.
     */
    private void setReason(
            String value) {
        // Null is rejected here; use clearReason() to unset the field instead.
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        reason_ = value;

    }
    /**
     * <code>optional string reason = 1;</code>
     */
    private void clearReason() {
        bitField0_ = (bitField0_ & ~0x00000001);
        // Restores the default instance's value, the empty string, after dropping the presence
        // bit.
        reason_ = getDefaultInstance().getReason();
    }
    /**
     * <code>optional string reason = 1;</code>
     * @param value The bytes for reason to set.
     */
    private void setReasonBytes(
            ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        // The bytes are decoded as UTF-8 and kept only as a String, so getReasonBytes() re-encodes
        // them.
        reason_ = value.toStringUtf8();

    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
        // Written only when present; unknown fields read from a stream follow it.
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            output.writeString(1, getReason());
        }
        unknownFields.writeTo(output);
    }

    /**
     * Cached in memoizedSerializedSize, where -1 means not yet computed. For example, an
     * explicitly set empty reason costs 2 bytes (tag 10 plus length 0), and "abc" costs 5.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            size += CodedOutputStream.computeStringSize(
                1, getReason());
        }
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    public static com.android.os.EmmcCrcErrorInfo parseFrom(
            ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static com.android.os.EmmcCrcErrorInfo parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.android.os.EmmcCrcErrorInfo parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static com.android.os.EmmcCrcErrorInfo parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.android.os.EmmcCrcErrorInfo parseFrom(InputStream input)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static com.android.os.EmmcCrcErrorInfo parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.android.os.EmmcCrcErrorInfo parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.android.os.EmmcCrcErrorInfo parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.android.os.EmmcCrcErrorInfo parseFrom(
            CodedInputStream input)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static com.android.os.EmmcCrcErrorInfo parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(com.android.os.EmmcCrcErrorInfo prototype) {
        // Starts from the default instance, then copies the fields that prototype has set.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Builder for the reason of an eMMC CRC error
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
            com.android.os.EmmcCrcErrorInfo, Builder> implements
            EmmcCrcErrorInfoOrBuilder {
        // Construct using com.android.os.EmmcCrcErrorInfo.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>optional string reason = 1;</code>
         */
        @Override
        public boolean hasReason() {
            return instance.hasReason();
        }
        /**
         * <code>optional string reason = 1;</code>
         */
        @Override
        public String getReason() {
            return instance.getReason();
        }
        /**
         * <code>optional string reason = 1;</code>
         */
        @Override
        public ByteString
            getReasonBytes() {
            return instance.getReasonBytes();
        }
        /**
         * <code>optional string reason = 1;</code>
         * @param value The reason to set.
         */
        public Builder setReason(
                String value) {
            // copyOnWrite runs before every change, so the message the builder started from is
            // never altered.
            copyOnWrite();
            instance.setReason(value);
            return this;
        }
        /**
         * <code>optional string reason = 1;</code>
         */
        public Builder clearReason() {
            copyOnWrite();
            instance.clearReason();
            return this;
        }
        /**
         * <code>optional string reason = 1;</code>
         * @param value The bytes for reason to set.
         */
        public Builder setReasonBytes(
                ByteString value) {
            copyOnWrite();
            instance.setReasonBytes(value);
            return this;
        }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new com.android.os.EmmcCrcErrorInfo();
            }
            case IS_INITIALIZED: {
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
                com.android.os.EmmcCrcErrorInfo other = (com.android.os.EmmcCrcErrorInfo) arg1;
                // visitString chooses the value from both presence flags. On a merge the presence
                // bits are ORed too, so a reason set in other stays marked as set.
                reason_ = visitor.visitString(hasReason(), reason_,
                    other.hasReason(), other.reason_);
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
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:  // end of message
                                done = true;
                                break;

                            // Tag 10 is field 1 with wire type 2 (length-delimited): 1 << 3 | 2 =
                            // 10. A later occurrence of the field replaces the earlier value.
                            case 10: {  // field 1, length-delimited
                                String s = input.readString();
                                bitField0_ |= 0x00000001;
                                reason_ = s;
                                break;
                            }
                            default: {
                                // Other tags are kept as unknown fields. A false result ends this
                                // message.
                                if (!parseUnknownField(tag, input)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Parse errors surface unchecked and carry this message with whatever was read
                    // before the failure.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                        new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
                // fall through
            }
            // Also reached by falling through after a stream merge. The merged fields stay in this
            // instance.
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking on the class, with PARSER volatile, ensures only one
                // parser is created.
                if (PARSER == null) {
                    synchronized (com.android.os.EmmcCrcErrorInfo.class) {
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

    private int bitField0_;

    private static final com.android.os.EmmcCrcErrorInfo DEFAULT_INSTANCE;
    static {

        {
            // Made immutable before it is published, since builders and parsers all start from it.
            com.android.os.EmmcCrcErrorInfo defaultInstance = new  com.android.os.EmmcCrcErrorInfo();
            defaultInstance.makeImmutable();
            DEFAULT_INSTANCE = defaultInstance;
        }
    }

    public static com.android.os.EmmcCrcErrorInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<
            EmmcCrcErrorInfo> PARSER;

    public static com.google.protobuf.Parser<EmmcCrcErrorInfo> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

}
