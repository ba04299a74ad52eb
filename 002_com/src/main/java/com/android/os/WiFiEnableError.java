/*
 * Holds one optional text field, number 1, as a protocol buffers lite message whose presence is
 * tracked in a bit mask separate from the string. Builders begin from a shared frozen default
 * instance and copy it before every change, forwarding each call to the private mutators here. The
 * static parse methods give that default instance to GeneratedMessageLite, which calls
 * dynamicMethod to create an instance and read tags into it. Text may be set as a String or as
 * UTF-8 bytes, and is always stored decoded as a String; writing emits the field only when its bit
 * is set, followed by any unknown fields kept from parsing.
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

public final class WiFiEnableError extends GeneratedMessageLite<WiFiEnableError, WiFiEnableError.Builder>
        implements WiFiEnableErrorOrBuilder {
    /**
     * Shared empty message used by every Builder and static parse method as the starting point;
     * frozen by the static block at the end.
     */
    private static final WiFiEnableError DEFAULT_INSTANCE = new WiFiEnableError();
    /**
     * Built on first request in the GET_PARSER branch of dynamicMethod; volatile so other threads
     * see it fully constructed.
     */
    private static volatile Parser<WiFiEnableError> PARSER = null;
    public static final int REASON_FIELD_NUMBER = 1;
    /**
     * Bit 0 marks field 1 as present, so a string set to the default value still counts as set and
     * is written.
     */
    private int bitField0_;
    private String reason_ = "";

    private WiFiEnableError() {
    }

    /**
     * Each mutator calls copyOnWrite first so changes land on the builder's private copy, never on
     * the shared default or an already built message.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<WiFiEnableError, Builder>
            implements WiFiEnableErrorOrBuilder {
        private Builder() {
            super(WiFiEnableError.DEFAULT_INSTANCE);
        }

        public Builder clearReason() {
            copyOnWrite();
            this.instance.clearReason();
            return this;
        }

        public String getReason() {
            return this.instance.getReason();
        }

        public ByteString getReasonBytes() {
            return this.instance.getReasonBytes();
        }

        public boolean hasReason() {
            return this.instance.hasReason();
        }

        public Builder setReason(String value) {
            copyOnWrite();
            this.instance.setReason(value);
            return this;
        }

        public Builder setReasonBytes(ByteString value) {
            copyOnWrite();
            this.instance.setReasonBytes(value);
            return this;
        }
    }

    private void clearReason() {
        // -2 clears only bit 0; the text is reset to the default instance's own value, which the
        // static block keeps unchanged.
        this.bitField0_ &= -2;
        this.reason_ = getDefaultInstance().getReason();
    }

    public static WiFiEnableError getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(WiFiEnableError prototype) {
        // Only the fields the prototype marks as present are merged into the new builder, as the
        // VISIT branch below decides.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Reads a varint length prefix, then that many bytes, so messages written one after another
     * can be read back in turn.
     */
    public static WiFiEnableError parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static WiFiEnableError parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static WiFiEnableError parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static WiFiEnableError parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static WiFiEnableError parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static WiFiEnableError parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static WiFiEnableError parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static WiFiEnableError parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static WiFiEnableError parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static WiFiEnableError parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Parser<WiFiEnableError> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setReason(String value) {
        // A null argument throws NullPointerException before the presence bit is touched, so a
        // failed call leaves the message as it was.
        if (value != null) {
            this.bitField0_ |= 1;
            this.reason_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void setReasonBytes(ByteString value) {
        if (value != null) {
            this.bitField0_ |= 1;
            // The bytes are decoded here once, so getReason returns the stored String without any
            // further conversion.
            this.reason_ = value.toStringUtf8();
            return;
        }
        throw new NullPointerException();
    }

    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new WiFiEnableError();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                Visitor visitor = (Visitor) arg0;
                WiFiEnableError other = (WiFiEnableError) arg1;
                // visitString chooses the result from both strings and their presence flags; under
                // the merge visitor a value present in other replaces this one.
                this.reason_ = visitor.visitString(hasReason(), this.reason_, other.hasReason(), other.reason_);
                // Only a merge folds in other's presence bits, so a field set on either side
                // remains marked.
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
                        // readTag returns 0 at end of input, ending the loop normally.
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            String s = input.readString();
                            this.bitField0_ |= 1;
                            this.reason_ = s;
                        } else if (!parseUnknownField(tag, input)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Errors are rethrown unchecked with the partly read message attached so a
                        // caller can inspect what was parsed before the failure.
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
        Parser<WiFiEnableError> _parser = PARSER;
        if (_parser == null) {
            synchronized (WiFiEnableError.class) {
                // The second read under the lock stops two threads that both saw null from each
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

    public String getReason() {
        return this.reason_;
    }

    public ByteString getReasonBytes() {
        // Encodes the string again on every call and returns a new ByteString.
        return ByteString.copyFromUtf8(this.reason_);
    }

    public int getSerializedSize() {
        // -1 means not yet computed; later calls reuse the cached value. For the text "abc" the
        // size is 1 tag byte, 1 length byte and 3 UTF-8 bytes, giving 5.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((this.bitField0_ & 1) == 1) {
            size = 0 + CodedOutputStream.computeStringSize(1, getReason());
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    public boolean hasReason() {
        return (this.bitField0_ & 1) == 1;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // An absent field writes nothing, so after clearReason only the unknown fields are
        // emitted.
        if ((this.bitField0_ & 1) == 1) {
            output.writeString(1, getReason());
        }
        this.unknownFields.writeTo(output);
    }

    static {
        // Freezing the default instance makes builders copy it before writing instead of changing
        // the shared object.
        DEFAULT_INSTANCE.makeImmutable();
    }
}
