/*
 * Models a protobuf-lite message carrying two optional UTF-8 strings, manu as field 1 and item as
 * field 2, each paired with a presence bit in bitField0_. Callers get instances from the static
 * parse methods or build them through Builder, whose setters copy the wrapped instance before
 * calling the private mutators here. The protobuf runtime drives creation, merging, stream parsing
 * and parser lookup through the single dynamicMethod switch. writeTo and getSerializedSize emit
 * only fields whose presence bit is set, then any unknown fields kept from parsing.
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
 * Protobuf type {@code MIPIMissingLogEvent}
 */
public final class MIPIMissingLogEvent extends
        GeneratedMessageLite<MIPIMissingLogEvent, MIPIMissingLogEvent.Builder> implements
        MIPIMissingLogEventOrBuilder {
    /**
     * Field numbers used on the wire; writeTo and getSerializedSize pass 1 and 2 directly, and the
     * parser matches them through tags 10 and 18.
     */
    public static final int ITEM_FIELD_NUMBER = 2;
    public static final int MANU_FIELD_NUMBER = 1;
    /**
     * Shared template instance, frozen by the static block; every parse method and every new
     * Builder starts from it.
     */
    private static final MIPIMissingLogEvent DEFAULT_INSTANCE = new MIPIMissingLogEvent();
    /**
     * Volatile so the double-checked lazy creation in GET_PARSER publishes a fully built parser to
     * other threads.
     */
    private static volatile Parser<MIPIMissingLogEvent> PARSER;
    /**
     * Bit 1 marks manu as present and bit 2 marks item; a clear bit means the field is left out of
     * serialization.
     */
    private int bitField0_;
    private String item_;
    private String manu_;

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private MIPIMissingLogEvent() {
        // Unset fields hold empty strings, so getters never return null.
        this.manu_ = "";
        this.item_ = "";
    }

    private void clearItem() {
        // -3 is ~2, so only the item bit is cleared: a value of 3 becomes 1 and manu stays
        // present.
        this.bitField0_ &= -3;
        // Restores the empty string held by the default instance.
        this.item_ = getDefaultInstance().getItem();
    }

    private void clearManu() {
        // -2 is ~1, clearing just the manu bit and leaving item's presence as it was.
        this.bitField0_ &= -2;
        this.manu_ = getDefaultInstance().getManu();
    }

    public static MIPIMissingLogEvent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(MIPIMissingLogEvent prototype) {
        // The prototype is merged onto a fresh builder, so only the fields it has set are copied
        // and the rest stay empty.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom((GeneratedMessageLite<MIPIMissingLogEvent, Builder>) prototype);
    }

    /**
     * Every parse method passes DEFAULT_INSTANCE to the runtime as the template for the new
     * message; the delimited forms read a length prefix before the message bytes.
     */
    public static MIPIMissingLogEvent parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static MIPIMissingLogEvent parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static MIPIMissingLogEvent parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static MIPIMissingLogEvent parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static MIPIMissingLogEvent parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static MIPIMissingLogEvent parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static MIPIMissingLogEvent parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static MIPIMissingLogEvent parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static MIPIMissingLogEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static MIPIMissingLogEvent parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    /**
     * Returns the parser that GET_PARSER creates lazily on first request.
     */
    public static Parser<MIPIMissingLogEvent> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setItem(String value) {
        // The null check comes before any write, so a null argument throws without touching the
        // presence bit or the stored value.
        if (value != null) {
            this.bitField0_ |= 2;
            this.item_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void setItemBytes(ByteString value) {
        if (value != null) {
            this.bitField0_ |= 2;
            // The bytes are decoded as UTF-8 once here, so getItem returns a String without
            // further conversion.
            this.item_ = value.toStringUtf8();
            return;
        }
        throw new NullPointerException();
    }

    private void setManu(String value) {
        if (value != null) {
            this.bitField0_ |= 1;
            this.manu_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void setManuBytes(ByteString value) {
        if (value != null) {
            this.bitField0_ |= 1;
            this.manu_ = value.toStringUtf8();
            return;
        }
        throw new NullPointerException();
    }

    /**
     * Central dispatcher the protobuf runtime calls for each lifecycle operation; cases that break
     * out of the switch fall through to returning DEFAULT_INSTANCE.
     */
    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        boolean done;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new MIPIMissingLogEvent();
            case IS_INITIALIZED:
                // Returns the default instance for every message, whatever its field values.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Both fields are immutable Strings, so freezing has nothing to do.
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                MIPIMissingLogEvent other = (MIPIMissingLogEvent) arg1;
                // With the merge visitor, a field that other has set replaces this one's value,
                // while a field other lacks keeps the local value.
                this.manu_ = visitor.visitString(hasManu(), this.manu_, other.hasManu(), other.manu_);
                this.item_ = visitor.visitString(hasItem(), this.item_, other.hasItem(), other.item_);
                // Presence bits are OR-ed in only for a merge, so a field set on either side ends
                // up marked present.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) arg1;
                done = false;
                while (!done) {
                    try {
                        // A tag packs field number and wire type as field << 3 | type: 10 is field
                        // 1 length-delimited, 18 is field 2, and 0 means the input is exhausted.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            String s = input.readString();
                            this.bitField0_ |= 1;
                            this.manu_ = s;
                        } else if (tag == 18) {
                            String s2 = input.readString();
                            this.bitField0_ |= 2;
                            this.item_ = s2;
                        } else if (!parseUnknownField(tag, input)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The checked parse error is rethrown unchecked, carrying this partially
                        // filled message.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking: the unsynchronized read skips the lock once the parser
                // exists, and the second check stops two threads each creating one.
                if (PARSER == null) {
                    synchronized (MIPIMissingLogEvent.class) {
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
    public String getItem() {
        return this.item_;
    }

    @Override
    public ByteString getItemBytes() {
        // Encodes a new ByteString on each call rather than caching it.
        return ByteString.copyFromUtf8(this.item_);
    }

    @Override
    public String getManu() {
        return this.manu_;
    }

    @Override
    public ByteString getManuBytes() {
        return ByteString.copyFromUtf8(this.manu_);
    }

    @Override
    public int getSerializedSize() {
        // -1 marks the size as not yet computed; once stored, later calls return the cached value.
        // Example: manu "ab" alone costs 1 tag byte + 1 length byte + 2 data bytes = 4.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        int size2 = 0;
        if ((this.bitField0_ & 1) == 1) {
            size2 = 0 + CodedOutputStream.computeStringSize(1, getManu());
        }
        if ((this.bitField0_ & 2) == 2) {
            size2 += CodedOutputStream.computeStringSize(2, getItem());
        }
        int size3 = size2 + this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size3;
        return size3;
    }

    @Override
    public boolean hasItem() {
        return (this.bitField0_ & 2) == 2;
    }

    @Override
    public boolean hasManu() {
        return (this.bitField0_ & 1) == 1;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if ((this.bitField0_ & 1) == 1) {
            output.writeString(1, getManu());
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeString(2, getItem());
        }
        // Unknown fields are written after the known ones, so data read from a newer schema
        // survives a round trip.
        this.unknownFields.writeTo(output);
    }

    /**
     * Mutable front end over a private copy of the message; each setter or clearer calls
     * copyOnWrite first, so a message already handed out by build is not altered.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<MIPIMissingLogEvent, Builder> implements MIPIMissingLogEventOrBuilder {
        private Builder() {
            super(MIPIMissingLogEvent.DEFAULT_INSTANCE);
        }

        public Builder clearItem() {
            copyOnWrite();
            this.instance.clearItem();
            return this;
        }

        public Builder clearManu() {
            copyOnWrite();
            this.instance.clearManu();
            return this;
        }

        @Override // com.android.os.MIPIMissingLogEventOrBuilder
        public String getItem() {
            return this.instance.getItem();
        }

        @Override // com.android.os.MIPIMissingLogEventOrBuilder
        public ByteString getItemBytes() {
            return this.instance.getItemBytes();
        }

        @Override // com.android.os.MIPIMissingLogEventOrBuilder
        public String getManu() {
            return this.instance.getManu();
        }

        @Override // com.android.os.MIPIMissingLogEventOrBuilder
        public ByteString getManuBytes() {
            return this.instance.getManuBytes();
        }

        @Override // com.android.os.MIPIMissingLogEventOrBuilder
        public boolean hasItem() {
            return this.instance.hasItem();
        }

        @Override // com.android.os.MIPIMissingLogEventOrBuilder
        public boolean hasManu() {
            return this.instance.hasManu();
        }

        public Builder setItem(String value) {
            copyOnWrite();
            this.instance.setItem(value);
            return this;
        }

        public Builder setItemBytes(ByteString value) {
            copyOnWrite();
            this.instance.setItemBytes(value);
            return this;
        }

        public Builder setManu(String value) {
            copyOnWrite();
            this.instance.setManu(value);
            return this;
        }

        public Builder setManuBytes(ByteString value) {
            copyOnWrite();
            this.instance.setManuBytes(value);
            return this;
        }
    }
}
