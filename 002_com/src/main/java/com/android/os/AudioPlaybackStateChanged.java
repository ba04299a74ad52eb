/*
 * A protobuf-lite message with four optional fields: three int64 values (stream type, playback
 * time and volume) and one string (output device). Each field has a presence bit in bitField0_,
 * and the has, set, clear, serialize and parse code all read or change that bit together with the
 * value. The Builder changes a private working instance through the private setters and clears.
 * getSerializedSize and writeTo emit only the fields whose bits are set. Parsing goes through
 * dynamicMethod's MERGE_FROM_STREAM branch, using the lazily created parser and DEFAULT_INSTANCE
 * as its prototype.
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

public final class AudioPlaybackStateChanged extends GeneratedMessageLite<AudioPlaybackStateChanged, AudioPlaybackStateChanged.Builder> implements AudioPlaybackStateChangedOrBuilder {
    /**
     * Field numbers used as wire tags: field n is read in MERGE_FROM_STREAM as tag (n << 3) | wire
     * type.
     */
    public static final int OUTPUT_DEVICE_FIELD_NUMBER = 3;
    public static final int PLAYBACK_TIME_FIELD_NUMBER = 2;
    public static final int STREAM_TYPE_FIELD_NUMBER = 1;
    public static final int VOLUME_FIELD_NUMBER = 4;
    /**
     * Shared prototype; the static block makes it immutable, and parsing and builders start from
     * it.
     */
    private static final AudioPlaybackStateChanged DEFAULT_INSTANCE = new AudioPlaybackStateChanged();
    /**
     * Volatile so the double-checked locking in GET_PARSER publishes the fully built parser to
     * other threads.
     */
    private static volatile Parser<AudioPlaybackStateChanged> PARSER;
    /**
     * Presence bits: 1 is streamType_, 2 is playbackTime_, 4 is outputDevice_ and 8 is volume_.
     */
    private int bitField0_;
    private String outputDevice_;
    private long playbackTime_;
    private long streamType_;
    private long volume_;

    /**
     * Each setter and clear calls copyOnWrite before changing this.instance, then returns the
     * builder so calls can be chained.
     */
    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<AudioPlaybackStateChanged, Builder> implements AudioPlaybackStateChangedOrBuilder {
        private Builder() {
            super(AudioPlaybackStateChanged.DEFAULT_INSTANCE);
        }

        public final boolean hasStreamType() {
            return this.instance.hasStreamType();
        }

        public final long getStreamType() {
            return this.instance.getStreamType();
        }

        public final Builder setStreamType(long value) {
            copyOnWrite();
            this.instance.setStreamType(value);
            return this;
        }

        public final Builder clearStreamType() {
            copyOnWrite();
            this.instance.clearStreamType();
            return this;
        }

        public final boolean hasPlaybackTime() {
            return this.instance.hasPlaybackTime();
        }

        public final long getPlaybackTime() {
            return this.instance.getPlaybackTime();
        }

        public final Builder setPlaybackTime(long value) {
            copyOnWrite();
            this.instance.setPlaybackTime(value);
            return this;
        }

        public final Builder clearPlaybackTime() {
            copyOnWrite();
            this.instance.clearPlaybackTime();
            return this;
        }

        public final boolean hasOutputDevice() {
            return this.instance.hasOutputDevice();
        }

        public final String getOutputDevice() {
            return this.instance.getOutputDevice();
        }

        public final ByteString getOutputDeviceBytes() {
            return this.instance.getOutputDeviceBytes();
        }

        /**
         * Passing null makes the message's setOutputDevice throw NullPointerException; the builder
         * does no check of its own.
         */
        public final Builder setOutputDevice(String value) {
            copyOnWrite();
            this.instance.setOutputDevice(value);
            return this;
        }

        public final Builder clearOutputDevice() {
            copyOnWrite();
            this.instance.clearOutputDevice();
            return this;
        }

        /**
         * The bytes are decoded as UTF-8 into the stored String, so they are not kept as given.
         */
        public final Builder setOutputDeviceBytes(ByteString value) {
            copyOnWrite();
            this.instance.setOutputDeviceBytes(value);
            return this;
        }

        public final boolean hasVolume() {
            return this.instance.hasVolume();
        }

        public final long getVolume() {
            return this.instance.getVolume();
        }

        public final Builder setVolume(long value) {
            copyOnWrite();
            this.instance.setVolume(value);
            return this;
        }

        public final Builder clearVolume() {
            copyOnWrite();
            this.instance.clearVolume();
            return this;
        }
    }

    /**
     * Returns false for a field that was never set, even though getStreamType then still returns
     * 0.
     */
    public final boolean hasStreamType() {
        return (this.bitField0_ & 1) == 1;
    }

    public final long getStreamType() {
        return this.streamType_;
    }

    public final boolean hasPlaybackTime() {
        return (this.bitField0_ & 2) == 2;
    }

    public final long getPlaybackTime() {
        return this.playbackTime_;
    }

    public final boolean hasOutputDevice() {
        return (this.bitField0_ & 4) == 4;
    }

    /**
     * Returns "" when unset, because the constructor and clearOutputDevice both store that
     * default.
     */
    public final String getOutputDevice() {
        return this.outputDevice_;
    }

    /**
     * Re-encodes the stored String to UTF-8 on every call; nothing is cached.
     */
    public final ByteString getOutputDeviceBytes() {
        return ByteString.copyFromUtf8(this.outputDevice_);
    }

    public final boolean hasVolume() {
        return (this.bitField0_ & 8) == 8;
    }

    public final long getVolume() {
        return this.volume_;
    }

    static {
        // Freezes the prototype so that builders and parsers copying from it cannot change it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public final int getSerializedSize() {
        // -1 means the size has not been computed yet. The cached value holds only because a built
        // message is no longer changed.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // A field counts toward the size only when its bit is set, so a set field holding 0 is
        // still counted while an unset one is not.
        size = 0 + ((this.bitField0_ & 1) == 1 ? CodedOutputStream.computeInt64Size(1, this.streamType_) : 0);
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeInt64Size(2, this.playbackTime_);
        }
        if ((this.bitField0_ & 4) == 4) {
            size += CodedOutputStream.computeStringSize(3, getOutputDevice());
        }
        if ((this.bitField0_ & 8) == 8) {
            size += CodedOutputStream.computeInt64Size(4, this.volume_);
        }
        // Bytes of unrecognised fields kept during parsing are counted too, so they survive a
        // round trip.
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    /**
     * Writes fields in field-number order, then the preserved unknown fields, matching what
     * getSerializedSize counted.
     */
    public final void writeTo(CodedOutputStream output) throws IOException {
        if ((this.bitField0_ & 1) == 1) {
            output.writeInt64(1, this.streamType_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeInt64(2, this.playbackTime_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.writeString(3, getOutputDevice());
        }
        if ((this.bitField0_ & 8) == 8) {
            output.writeInt64(4, this.volume_);
        }
        this.unknownFields.writeTo(output);
    }

    public static AudioPlaybackStateChanged parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static AudioPlaybackStateChanged parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static AudioPlaybackStateChanged parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static AudioPlaybackStateChanged parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static AudioPlaybackStateChanged parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static AudioPlaybackStateChanged parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first, so several messages can be read one after another from
     * the same stream.
     */
    public static AudioPlaybackStateChanged parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static AudioPlaybackStateChanged parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static AudioPlaybackStateChanged parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static AudioPlaybackStateChanged parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Starts from the default instance and merges the prototype in, so only fields set on the
     * prototype are copied.
     */
    public static Builder newBuilder(AudioPlaybackStateChanged prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static AudioPlaybackStateChanged getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<AudioPlaybackStateChanged> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new AudioPlaybackStateChanged();
            // There are no required fields, so a non-null result is returned and the message
            // always counts as initialized.
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking: the unlocked check avoids synchronizing on every call,
                // and the locked check stops two threads from both creating a parser.
                if (PARSER == null) {
                    synchronized (AudioPlaybackStateChanged.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            case VISIT:
                // For each field, the visitor gets presence and value from both this message and
                // other, and decides the resulting value.
                Visitor visitor = (Visitor) arg0;
                AudioPlaybackStateChanged other = (AudioPlaybackStateChanged) arg1;
                this.streamType_ = visitor.visitLong(hasStreamType(), this.streamType_, other.hasStreamType(), other.streamType_);
                this.playbackTime_ = visitor.visitLong(hasPlaybackTime(), this.playbackTime_, other.hasPlaybackTime(), other.playbackTime_);
                this.outputDevice_ = visitor.visitString(hasOutputDevice(), this.outputDevice_, other.hasOutputDevice(), other.outputDevice_);
                this.volume_ = visitor.visitLong(hasVolume(), this.volume_, other.hasVolume(), other.volume_);
                // Presence bits are combined only when merging. For example, this having bit 1 and
                // other having bits 4 and 8 gives 13, so all three fields read as present.
                if (visitor == MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // A tag is (field number << 3) | wire type; 0 marks the end of input.
                        int tag = input.readTag();
                        if (tag != 0) {
                            // 8 is field 1 with varint wire type 0: (1 << 3) | 0.
                            if (tag == 8) {
                                this.bitField0_ |= 1;
                                this.streamType_ = input.readInt64();
                            } else if (tag == 16) {
                                this.bitField0_ |= 2;
                                this.playbackTime_ = input.readInt64();
                            } else if (tag == 26) {
                                // The string is read before the bit is set, so a read that throws
                                // leaves bit 4 unchanged.
                                String s = input.readString();
                                this.bitField0_ |= 4;
                                this.outputDevice_ = s;
                            } else if (tag == 32) {
                                this.bitField0_ |= 8;
                                this.volume_ = input.readInt64();
                            } else if (!parseUnknownField(tag, input)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Checked parse errors are wrapped in RuntimeException, with the partly
                        // filled message attached to the exception.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        // Plain I/O failures are first turned into InvalidProtocolBufferException,
                        // so callers get one exception type carrying the partial message.
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                // The message is filled in place, so the returned value is not the result.
                return DEFAULT_INSTANCE;
            default:
                throw new UnsupportedOperationException();
        }
    }

    private void clearStreamType() {
        // -2 is ~1 in two's complement; it clears only the stream-type bit and leaves the other
        // three bits alone.
        this.bitField0_ &= -2;
        this.streamType_ = 0;
    }

    private void clearPlaybackTime() {
        // -3 is ~2 and clears only the playback-time bit.
        this.bitField0_ &= -3;
        this.playbackTime_ = 0;
    }

    private void setOutputDevice(String value) {
        // Null is rejected with NullPointerException before anything changes, so the presence bit
        // and value stay as they were.
        if (value != null) {
            this.bitField0_ |= 4;
            this.outputDevice_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void clearOutputDevice() {
        // -5 is ~4. The value goes back to the default instance's string, which is "".
        this.bitField0_ &= -5;
        this.outputDevice_ = getDefaultInstance().getOutputDevice();
    }

    /**
     * Like setOutputDevice, this throws on null before any state changes.
     */
    private void setOutputDeviceBytes(ByteString value) {
        if (value != null) {
            this.bitField0_ |= 4;
            this.outputDevice_ = value.toStringUtf8();
            return;
        }
        throw new NullPointerException();
    }

    private void setVolume(long value) {
        this.bitField0_ |= 8;
        this.volume_ = value;
    }

    private void clearVolume() {
        // -9 is ~8 and clears only the volume bit.
        this.bitField0_ &= -9;
        this.volume_ = 0;
    }

    /**
     * streamType_ is not assigned here but is already 0 as a Java long field default. All presence
     * bits start cleared, so no field reads as present.
     */
    private AudioPlaybackStateChanged() {
        this.playbackTime_ = 0;
        this.outputDevice_ = "";
        this.volume_ = 0;
    }

    private void setStreamType(long value) {
        this.bitField0_ |= 1;
        this.streamType_ = value;
    }

    private void setPlaybackTime(long value) {
        this.bitField0_ |= 2;
        this.playbackTime_ = value;
    }
}
