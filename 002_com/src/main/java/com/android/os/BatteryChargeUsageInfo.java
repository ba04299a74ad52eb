/*
 * Holds one optional string field, field number 1, as a protobuf-lite message and converts it to
 * and from the wire format. Presence is tracked in bit 0x1 of bitField0_, and writeTo and
 * getSerializedSize include the string only when that bit is set, followed by any unknown fields
 * kept from parsing. The value is stored as a Java String, and the byte accessors convert to and
 * from UTF-8 on each call. Parsing, merging and builder creation run through dynamicMethod and
 * start from the immutable DEFAULT_INSTANCE. Builder edits its own copy through copyOnWrite.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

public final class BatteryChargeUsageInfo extends
        GeneratedMessageLite<BatteryChargeUsageInfo, BatteryChargeUsageInfo.Builder> implements
        BatteryChargeUsageInfoOrBuilder {
    private BatteryChargeUsageInfo() {
        // Kept non-null: the constructor, both setters and the stream parser assign only non-null
        // strings, so the getters return it directly.
        chargeStartTime_ = "";
    }

    public static final int CHARGE_START_TIME_FIELD_NUMBER = 1;
    /**
     * Bit 0x1 records whether the start time was set or parsed.
     */
    private int bitField0_;
    private String chargeStartTime_;

    public boolean hasChargeStartTime() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
    }

    public String getChargeStartTime() {
        return chargeStartTime_;
    }

    public ByteString getChargeStartTimeBytes() {
        // Builds a new UTF-8 ByteString on every call rather than caching one.
        return ByteString.copyFromUtf8(chargeStartTime_);
    }

    /**
     * Private, so updates go through Builder after copyOnWrite; a null value throws before the
     * presence bit changes.
     */
    private void setChargeStartTime(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        chargeStartTime_ = value;
    }

    private void clearChargeStartTime() {
        bitField0_ = (bitField0_ & ~0x00000001);
        // Resets to the value the default instance holds, which is the one the constructor
        // assigns.
        chargeStartTime_ = getDefaultInstance().getChargeStartTime();
    }

    private void setChargeStartTimeBytes(
            ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        // Decodes the bytes as UTF-8 and stores the resulting String; the field keeps no byte
        // form.
        chargeStartTime_ = value.toStringUtf8();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            // An unset field is left off the wire so it parses back as unset; unknown fields are
            // written after it.
            output.writeString(1, getChargeStartTime());
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 means not yet computed; the first call stores the total and later calls return it, so
        // this instance must not change after it has been sized.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            // computeStringSize counts the tag, the length varint and the UTF-8 bytes; a
            // 10-character ASCII value takes 1 + 1 + 10 = 12 bytes.
            size += CodedOutputStream
                    .computeStringSize(1, getChargeStartTime());
        }
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    public static BatteryChargeUsageInfo parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static BatteryChargeUsageInfo parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static BatteryChargeUsageInfo parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static BatteryChargeUsageInfo parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static BatteryChargeUsageInfo parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static BatteryChargeUsageInfo parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static BatteryChargeUsageInfo parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix and then exactly that many bytes, so several messages can
        // be read one after another from one stream.
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static BatteryChargeUsageInfo parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static BatteryChargeUsageInfo parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static BatteryChargeUsageInfo parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(BatteryChargeUsageInfo prototype) {
        // Merges the prototype into a builder started from the default instance; a field unset on
        // the prototype stays unset.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    BatteryChargeUsageInfo, Builder> implements
            BatteryChargeUsageInfoOrBuilder {
        // Construct using BatteryChargeUsageInfo.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        public boolean hasChargeStartTime() {
            return instance.hasChargeStartTime();
        }

        public String getChargeStartTime() {
            return instance.getChargeStartTime();
        }

        public ByteString getChargeStartTimeBytes() {
            return instance.getChargeStartTimeBytes();
        }

        public Builder setChargeStartTime(String value) {
            // copyOnWrite gives the builder its own instance first, so messages already built from
            // it keep their value.
            copyOnWrite();
            instance.setChargeStartTime(value);
            return this;
        }

        public Builder clearChargeStartTime() {
            copyOnWrite();
            instance.clearChargeStartTime();
            return this;
        }

        public Builder setChargeStartTimeBytes(
                ByteString value) {
            copyOnWrite();
            instance.setChargeStartTimeBytes(value);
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
                return new BatteryChargeUsageInfo();
            }
            case IS_INITIALIZED: {
                // There are no required fields, so this case returns the default instance without
                // checking anything.
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Nothing needs freezing, because the only field is an immutable String.
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                BatteryChargeUsageInfo other = (BatteryChargeUsageInfo) arg1;
                // visitString picks the result from both presence flags; during a merge, a value
                // set in other replaces this one.
                chargeStartTime_ = visitor.visitString(hasChargeStartTime(), chargeStartTime_,
                        other.hasChargeStartTime(), other.chargeStartTime_);
                // Presence bits are ORed in only for a merge.
                if (visitor == MergeFromVisitor
                        .INSTANCE) {
                    bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry =
                        (ExtensionRegistryLite) arg1;
                boolean done = false;
                try {
                    while (!done) {
                        // Tag 10 is field 1 with the length-delimited wire type ((1 << 3) | 2);
                        // tag 0 means the input has ended.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Tags not handled here are kept as unknown fields; a false result
                                // means an end-group tag, which stops parsing this message.
                                if (!parseUnknownField(
                                        tag, input)) {
                                    done = true;
                                }
                                break;
                            }
                            case 10: {
                                // readString decodes UTF-8; if field 1 appears more than once in
                                // the stream, the later value overwrites the earlier one.
                                String s = input.readString();
                                bitField0_ |= 0x00000001;
                                chargeStartTime_ = s;
                                break;
                            }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Parse errors leave this method as a RuntimeException with the partly filled
                    // message attached; a plain IOException is first wrapped as
                    // InvalidProtocolBufferException.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(
                                    e.getMessage()).setUnfinishedMessage(this));
                }
                // fall through
            }
            // A completed stream merge falls through to this case and returns the default
            // instance.
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking on the volatile PARSER creates the parser once, even when
                // several threads ask for it concurrently.
                com.google.protobuf.Parser<BatteryChargeUsageInfo> parser = PARSER;
                if (parser == null) {
                    synchronized (BatteryChargeUsageInfo.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<BatteryChargeUsageInfo>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
        }
        throw new UnsupportedOperationException();
    }


    private static final BatteryChargeUsageInfo DEFAULT_INSTANCE;

    static {
        // The default instance is built and made immutable once, at class load; parsing and both
        // newBuilder methods start from it.
        DEFAULT_INSTANCE = new BatteryChargeUsageInfo();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static BatteryChargeUsageInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<BatteryChargeUsageInfo> PARSER;

    public static com.google.protobuf.Parser<BatteryChargeUsageInfo> parser() {
        // Returns the parser that dynamicMethod caches under GET_PARSER.
        return DEFAULT_INSTANCE.getParserForType();
    }
}
