/*
 * Models a protobuf-lite message with one optional UTF-8 string, applicationName, stored as field
 * 1 and tracked by a single presence bit. Instances come from the static parse methods or from
 * Builder, which copies its wrapped instance before delegating to the private setters and clearer.
 * The runtime calls dynamicMethod for creation, merging, tag-by-tag parsing and lazy parser
 * creation. Serialization writes the name only when its presence bit is set, followed by any
 * preserved unknown fields.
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

/**
 * Protobuf type {@code MediaPlayBackApplication}
 */
public final class MediaPlayBackApplication extends
        GeneratedMessageLite<MediaPlayBackApplication, MediaPlayBackApplication.Builder> implements
        MediaPlayBackApplicationOrBuilder {
    /**
     * Field number written by writeTo and counted by getSerializedSize; it matches parse tag 10.
     */
    public static final int APPLICATION_NAME_FIELD_NUMBER = 1;
    /**
     * Frozen template that the parse methods and new builders start from.
     */
    private static final MediaPlayBackApplication DEFAULT_INSTANCE = new MediaPlayBackApplication();
    /**
     * Volatile so the lazily created parser is published safely under the double-checked lock in
     * GET_PARSER.
     */
    private static volatile Parser<MediaPlayBackApplication> PARSER;
    /**
     * Only bit 1 is used, marking applicationName as present.
     */
    private int bitField0_;
    private String applicationName_;

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private MediaPlayBackApplication() {
        // The empty string keeps getApplicationName non-null before any value is set.
        this.applicationName_ = "";
    }

    private void clearApplicationName() {
        // -2 is ~1, which clears the presence bit: a value of 1 becomes 0.
        this.bitField0_ &= -2;
        this.applicationName_ = getDefaultInstance().getApplicationName();
    }

    public static MediaPlayBackApplication getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(MediaPlayBackApplication prototype) {
        // Copies only the fields the prototype has set onto a builder made from the default
        // instance.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom((GeneratedMessageLite<MediaPlayBackApplication, Builder>) prototype);
    }

    /**
     * The parse methods all delegate to the runtime with DEFAULT_INSTANCE as the template;
     * delimited variants first read a length prefix.
     */
    public static MediaPlayBackApplication parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static MediaPlayBackApplication parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static MediaPlayBackApplication parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static MediaPlayBackApplication parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static MediaPlayBackApplication parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static MediaPlayBackApplication parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static MediaPlayBackApplication parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static MediaPlayBackApplication parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static MediaPlayBackApplication parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static MediaPlayBackApplication parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Parser<MediaPlayBackApplication> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setApplicationName(String value) {
        // Rejects null before changing anything, so a failed call leaves the presence bit and the
        // old name in place.
        if (value != null) {
            this.bitField0_ |= 1;
            this.applicationName_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void setApplicationNameBytes(ByteString value) {
        if (value != null) {
            this.bitField0_ |= 1;
            // Decodes the bytes as UTF-8 and stores the resulting String.
            this.applicationName_ = value.toStringUtf8();
            return;
        }
        throw new NullPointerException();
    }

    /**
     * Runtime dispatch point; cases that break out of the switch, such as stream merge and
     * GET_DEFAULT_INSTANCE, end by returning DEFAULT_INSTANCE.
     */
    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        boolean done;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new MediaPlayBackApplication();
            case IS_INITIALIZED:
                // Returns the default instance for every message regardless of its contents.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // The only field is an immutable String, so nothing needs freezing.
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                MediaPlayBackApplication other = (MediaPlayBackApplication) arg1;
                // For a merge, other's name replaces this one when other has it set; otherwise the
                // local value stays.
                this.applicationName_ = visitor.visitString(hasApplicationName(), this.applicationName_, other.hasApplicationName(), other.applicationName_);
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    // Presence is OR-ed only during a merge, so a name set on either side stays
                    // marked present.
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) arg1;
                done = false;
                while (!done) {
                    try {
                        // Tag 0 ends the input; tag 10 is field 1 with the length-delimited wire
                        // type (1 << 3 | 2).
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            String s = input.readString();
                            this.bitField0_ |= 1;
                            this.applicationName_ = s;
                        } else if (!parseUnknownField(tag, input)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse failures become unchecked exceptions carrying this partially
                        // parsed message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // The outer check avoids locking once the parser exists; the inner one, under the
                // class lock, keeps it to a single instance.
                if (PARSER == null) {
                    synchronized (MediaPlayBackApplication.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    @Override
    public String getApplicationName() {
        return this.applicationName_;
    }

    @Override
    public ByteString getApplicationNameBytes() {
        // Builds a fresh UTF-8 ByteString on each call.
        return ByteString.copyFromUtf8(this.applicationName_);
    }

    @Override
    public int getSerializedSize() {
        // A stored value other than -1 is reused. Example: the name "app" gives 1 tag byte + 1
        // length byte + 3 data bytes = 5, plus any unknown-field bytes.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        int size2 = 0;
        if ((this.bitField0_ & 1) == 1) {
            size2 = 0 + CodedOutputStream.computeStringSize(1, getApplicationName());
        }
        int size3 = size2 + this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size3;
        return size3;
    }

    @Override
    public boolean hasApplicationName() {
        return (this.bitField0_ & 1) == 1;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if ((this.bitField0_ & 1) == 1) {
            output.writeString(1, getApplicationName());
        }
        // Unknown fields from parsing are written back after the known field, keeping them through
        // a round trip.
        this.unknownFields.writeTo(output);
    }

    /**
     * Builder over a private copy of the message; copyOnWrite runs before each mutation so
     * messages already built keep their values.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<MediaPlayBackApplication, Builder> implements
            MediaPlayBackApplicationOrBuilder {
        private Builder() {
            super(MediaPlayBackApplication.DEFAULT_INSTANCE);
        }

        public Builder clearApplicationName() {
            copyOnWrite();
            this.instance.clearApplicationName();
            return this;
        }

        @Override // com.android.os.MediaPlayBackApplicationOrBuilder
        public String getApplicationName() {
            return this.instance.getApplicationName();
        }

        @Override // com.android.os.MediaPlayBackApplicationOrBuilder
        public ByteString getApplicationNameBytes() {
            return this.instance.getApplicationNameBytes();
        }

        @Override // com.android.os.MediaPlayBackApplicationOrBuilder
        public boolean hasApplicationName() {
            return this.instance.hasApplicationName();
        }

        public Builder setApplicationName(String value) {
            copyOnWrite();
            this.instance.setApplicationName(value);
            return this;
        }

        public Builder setApplicationNameBytes(ByteString value) {
            copyOnWrite();
            this.instance.setApplicationNameBytes(value);
            return this;
        }
    }
}
