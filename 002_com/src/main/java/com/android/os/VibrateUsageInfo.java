/*
 * Holds one optional signed 64-bit value, field number 1, as a protocol buffers lite message, and
 * tracks whether it is set in a bit mask instead of relying on the value itself. Builders start
 * from a shared frozen default instance and copy it before each change. The static parse methods
 * hand that default instance to GeneratedMessageLite, which calls back into dynamicMethod to
 * create a fresh instance and fill it from the stream. Serialization writes the field only when
 * its bit is set, then appends any unknown fields kept from parsing.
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

public final class VibrateUsageInfo extends GeneratedMessageLite<VibrateUsageInfo, VibrateUsageInfo.Builder>
        implements VibrateUsageInfoOrBuilder {
    /**
     * Shared empty message that every Builder and static parse method starts from; the static
     * block at the end freezes it.
     */
    private static final VibrateUsageInfo DEFAULT_INSTANCE = new VibrateUsageInfo();
    /**
     * Created lazily by the GET_PARSER branch of dynamicMethod; volatile so the double-checked
     * lock there publishes a fully built parser to other threads.
     */
    private static volatile Parser<VibrateUsageInfo> PARSER = null;
    public static final int VIBRATE_DURATION_FIELD_NUMBER = 1;
    /**
     * Bit 0 records that field 1 was set, so an explicit zero can be told apart from an absent
     * value when writing and merging.
     */
    private int bitField0_;
    private long vibrateDuration_ = 0;

    private VibrateUsageInfo() {
    }

    /**
     * Each mutator calls copyOnWrite first so the builder edits its own copy, never the shared
     * default or a message it already built.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<VibrateUsageInfo, Builder>
            implements VibrateUsageInfoOrBuilder {
        private Builder() {
            super(VibrateUsageInfo.DEFAULT_INSTANCE);
        }

        public Builder clearVibrateDuration() {
            copyOnWrite();
            this.instance.clearVibrateDuration();
            return this;
        }

        public long getVibrateDuration() {
            return this.instance.getVibrateDuration();
        }

        public boolean hasVibrateDuration() {
            return this.instance.hasVibrateDuration();
        }

        public Builder setVibrateDuration(long value) {
            copyOnWrite();
            this.instance.setVibrateDuration(value);
            return this;
        }
    }

    private void clearVibrateDuration() {
        // -2 is all ones except bit 0, so only the presence bit is cleared; the value is reset as
        // well so the getter reads zero afterwards.
        this.bitField0_ &= -2;
        this.vibrateDuration_ = 0;
    }

    public static VibrateUsageInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(VibrateUsageInfo prototype) {
        // The merge copies only the fields the prototype marks as present, following the VISIT
        // branch below.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can be
     * read one after another from one stream.
     */
    public static VibrateUsageInfo parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static VibrateUsageInfo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static VibrateUsageInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static VibrateUsageInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static VibrateUsageInfo parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static VibrateUsageInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static VibrateUsageInfo parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static VibrateUsageInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static VibrateUsageInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static VibrateUsageInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Parser<VibrateUsageInfo> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setVibrateDuration(long value) {
        this.bitField0_ |= 1;
        this.vibrateDuration_ = value;
    }

    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new VibrateUsageInfo();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                Visitor visitor = (Visitor) arg0;
                VibrateUsageInfo other = (VibrateUsageInfo) arg1;
                // visitLong chooses the result from both values and their presence flags; under
                // the merge visitor a value present in other replaces this one.
                this.vibrateDuration_ = visitor.visitLong(hasVibrateDuration(), this.vibrateDuration_, other.hasVibrateDuration(), other.vibrateDuration_);
                // Only a merge folds in other's presence bits, so a field set on either side stays
                // marked as set.
                if (visitor == MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // readTag returns 0 at end of input, which ends the loop normally.
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            this.bitField0_ |= 1;
                            this.vibrateDuration_ = input.readInt64();
                        } else if (!parseUnknownField(tag, input)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Errors are rethrown unchecked with the partly filled message attached,
                        // so a caller can still see what was read before the failure.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                break;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            default:
                throw new UnsupportedOperationException();
        }
        Parser<VibrateUsageInfo> _parser = PARSER;
        if (_parser == null) {
            synchronized (VibrateUsageInfo.class) {
                // Reading again inside the lock stops two threads that both saw null from each
                // creating a parser.
                _parser = PARSER;
                if (_parser == null) {
                    _parser = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                    PARSER = _parser;
                }
            }
        }
        return _parser;
    }

    public int getSerializedSize() {
        // -1 means not yet computed; the cached size is reused afterwards. For a value of 300 the
        // size is 1 tag byte plus 2 varint bytes, giving 3; a negative value always takes 10
        // varint bytes, giving 11.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((this.bitField0_ & 1) == 1) {
            size = 0 + CodedOutputStream.computeInt64Size(1, this.vibrateDuration_);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    public long getVibrateDuration() {
        return this.vibrateDuration_;
    }

    public boolean hasVibrateDuration() {
        return (this.bitField0_ & 1) == 1;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // An absent field writes nothing, so after clearVibrateDuration only the unknown fields
        // are emitted.
        if ((this.bitField0_ & 1) == 1) {
            output.writeInt64(1, this.vibrateDuration_);
        }
        this.unknownFields.writeTo(output);
    }

    static {
        // Freezing the default instance makes builders copy it before any write instead of
        // changing the shared object.
        DEFAULT_INSTANCE.makeImmutable();
    }
}
