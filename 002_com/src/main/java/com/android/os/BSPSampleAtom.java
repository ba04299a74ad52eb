/*
 * Holds a protobuf lite message with five optional scalar fields (a boolean, an int, a long, a
 * float and a string) and converts it to and from the protobuf wire format. Each field has a bit
 * in bitField0_ that marks it as present. The getters, serialization and merging all read that
 * bit. The private setters and clear methods set or reset it. Callers change values only through
 * Builder, whose methods call copyOnWrite and then forward to those private mutators. Parsing and
 * merging go through dynamicMethod, which the GeneratedMessageLite base class calls with a
 * MethodToInvoke selector.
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

public final class BSPSampleAtom extends GeneratedMessageLite<BSPSampleAtom, BSPSampleAtom.Builder> implements BSPSampleAtomOrBuilder {
    public static final int BOOLEAN_ARG_FIELD_NUMBER = 1;
    /**
     * Shared immutable empty message. It backs getDefaultInstance, every parseFrom overload and
     * newBuilder. The static block at the end freezes it.
     */
    private static final BSPSampleAtom DEFAULT_INSTANCE = new BSPSampleAtom();
    public static final int INT_ARG_FIELD_NUMBER = 2;
    public static final int LOAT_ARG_FIELD_NUMBER = 4;
    public static final int LONG_ARG_FIELD_NUMBER = 3;
    /**
     * Created lazily by the GET_PARSER case. It is volatile so that the double-checked lock there
     * publishes a fully built parser to other threads.
     */
    private static volatile Parser<BSPSampleAtom> PARSER = null;
    public static final int STRING_ARG_FIELD_NUMBER = 5;
    /**
     * Presence bits, one per field: 1 booleanArg, 2 intArg, 4 longArg, 8 loatArg, 16 stringArg.
     * Bits follow this order, not the field numbers, so loatArg (field 4) uses bit 8 and longArg
     * (field 3) uses bit 4.
     */
    private int bitField0_;
    private boolean booleanArg_ = false;
    private int intArg_ = 0;
    private float loatArg_;
    private long longArg_ = 0;
    private String stringArg_;

    /**
     * Mutable front end for building a message. Every setter and clear method first calls
     * copyOnWrite, so a message already returned by build keeps its values when the builder is
     * changed afterwards.
     */
    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<BSPSampleAtom, Builder> implements BSPSampleAtomOrBuilder {
        private Builder() {
            super(BSPSampleAtom.DEFAULT_INSTANCE);
        }

        public boolean getBooleanArg() {
            return this.instance.getBooleanArg();
        }

        public int getIntArg() {
            return this.instance.getIntArg();
        }

        public float getLoatArg() {
            return this.instance.getLoatArg();
        }

        public long getLongArg() {
            return this.instance.getLongArg();
        }

        public String getStringArg() {
            return this.instance.getStringArg();
        }

        public ByteString getStringArgBytes() {
            return this.instance.getStringArgBytes();
        }

        public boolean hasBooleanArg() {
            return this.instance.hasBooleanArg();
        }

        public boolean hasIntArg() {
            return this.instance.hasIntArg();
        }

        public boolean hasLoatArg() {
            return this.instance.hasLoatArg();
        }

        public boolean hasLongArg() {
            return this.instance.hasLongArg();
        }

        public boolean hasStringArg() {
            return this.instance.hasStringArg();
        }

        public Builder clearBooleanArg() {
            copyOnWrite();
            this.instance.clearBooleanArg();
            return this;
        }

        public Builder clearIntArg() {
            copyOnWrite();
            this.instance.clearIntArg();
            return this;
        }

        public Builder clearLoatArg() {
            copyOnWrite();
            this.instance.clearLoatArg();
            return this;
        }

        public Builder clearLongArg() {
            copyOnWrite();
            this.instance.clearLongArg();
            return this;
        }

        public Builder clearStringArg() {
            copyOnWrite();
            this.instance.clearStringArg();
            return this;
        }

        public Builder setBooleanArg(boolean value) {
            copyOnWrite();
            this.instance.setBooleanArg(value);
            return this;
        }

        public Builder setIntArg(int value) {
            copyOnWrite();
            this.instance.setIntArg(value);
            return this;
        }

        public Builder setLoatArg(float value) {
            copyOnWrite();
            this.instance.setLoatArg(value);
            return this;
        }

        public Builder setLongArg(long value) {
            copyOnWrite();
            this.instance.setLongArg(value);
            return this;
        }

        public Builder setStringArg(String value) {
            copyOnWrite();
            this.instance.setStringArg(value);
            return this;
        }

        public Builder setStringArgBytes(ByteString value) {
            copyOnWrite();
            this.instance.setStringArgBytes(value);
            return this;
        }
    }

    /**
     * Sets the float and string defaults here, so getters on an empty message return 0.0f and an
     * empty string, never null.
     */
    private BSPSampleAtom() {
        float f = 0.0f;
        this.loatArg_ = f;
        this.stringArg_ = "";
    }

    public boolean hasBooleanArg() {
        return (this.bitField0_ & 1) == 1;
    }

    public boolean getBooleanArg() {
        return this.booleanArg_;
    }

    private void setBooleanArg(boolean value) {
        this.bitField0_ |= 1;
        this.booleanArg_ = value;
    }

    private void clearBooleanArg() {
        // -2 is ~1 in two's complement, so this clears only the booleanArg presence bit. The same
        // pattern below uses -3, -5, -9 and -17 for bits 2, 4, 8 and 16.
        this.bitField0_ &= -2;
        this.booleanArg_ = false;
    }

    public boolean hasIntArg() {
        return (this.bitField0_ & 2) == 2;
    }

    public int getIntArg() {
        return this.intArg_;
    }

    private void setIntArg(int value) {
        this.bitField0_ |= 2;
        this.intArg_ = value;
    }

    private void clearIntArg() {
        this.bitField0_ &= -3;
        this.intArg_ = 0;
    }

    public boolean hasLongArg() {
        return (this.bitField0_ & 4) == 4;
    }

    public long getLongArg() {
        return this.longArg_;
    }

    private void setLongArg(long value) {
        this.bitField0_ |= 4;
        this.longArg_ = value;
    }

    private void clearLongArg() {
        this.bitField0_ &= -5;
        this.longArg_ = 0;
    }

    public boolean hasLoatArg() {
        return (this.bitField0_ & 8) == 8;
    }

    public float getLoatArg() {
        return this.loatArg_;
    }

    private void setLoatArg(float value) {
        this.bitField0_ |= 8;
        this.loatArg_ = value;
    }

    private void clearLoatArg() {
        this.bitField0_ &= -9;
        this.loatArg_ = 0.0f;
    }

    public boolean hasStringArg() {
        return (this.bitField0_ & 16) == 16;
    }

    public String getStringArg() {
        return this.stringArg_;
    }

    /**
     * Encodes the string to UTF-8 on each call rather than caching the bytes, so repeated calls
     * allocate new ByteStrings.
     */
    public ByteString getStringArgBytes() {
        return ByteString.copyFromUtf8(this.stringArg_);
    }

    /**
     * Rejects null with a NullPointerException before touching bitField0_, so a failed call leaves
     * both presence and value unchanged.
     */
    private void setStringArg(String value) {
        if (value != null) {
            this.bitField0_ |= 16;
            this.stringArg_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void clearStringArg() {
        this.bitField0_ &= -17;
        // Resets to the default instance's value, which is the empty string set in the
        // constructor.
        this.stringArg_ = getDefaultInstance().getStringArg();
    }

    /**
     * Decodes the bytes as UTF-8 and stores them as a String. Like setStringArg, it marks the
     * field present and throws on null.
     */
    private void setStringArgBytes(ByteString value) {
        if (value != null) {
            this.bitField0_ |= 16;
            this.stringArg_ = value.toStringUtf8();
            return;
        }
        throw new NullPointerException();
    }

    /**
     * Writes only fields whose presence bit is set, in field-number order 1 to 5. A field set
     * explicitly to its default value (for example intArg = 0) is still written. Unknown fields
     * kept from parsing are appended last.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if ((this.bitField0_ & 1) == 1) {
            output.writeBool(1, this.booleanArg_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeInt32(2, this.intArg_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.writeInt64(3, this.longArg_);
        }
        if ((this.bitField0_ & 8) == 8) {
            output.writeFloat(4, this.loatArg_);
        }
        if ((this.bitField0_ & 16) == 16) {
            output.writeString(5, getStringArg());
        }
        this.unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
        // memoizedSerializedSize holds -1 until the first computation. After that the cached value
        // is returned, which relies on the message not changing once built.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((this.bitField0_ & 1) == 1) {
            // Each term includes the tag and the encoded value. For example, a set booleanArg adds
            // 2 bytes: one tag byte plus one value byte.
            size = 0 + CodedOutputStream.computeBoolSize(1, this.booleanArg_);
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeInt32Size(2, this.intArg_);
        }
        if ((this.bitField0_ & 4) == 4) {
            size += CodedOutputStream.computeInt64Size(3, this.longArg_);
        }
        if ((this.bitField0_ & 8) == 8) {
            size += CodedOutputStream.computeFloatSize(4, this.loatArg_);
        }
        if ((this.bitField0_ & 16) == 16) {
            // Counts the length prefix plus the UTF-8 byte length of the string, not its char
            // count.
            size += CodedOutputStream.computeStringSize(5, getStringArg());
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    public static BSPSampleAtom parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static BSPSampleAtom parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static BSPSampleAtom parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static BSPSampleAtom parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static BSPSampleAtom parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static BSPSampleAtom parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static BSPSampleAtom parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static BSPSampleAtom parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and then exactly that many bytes as one message, so
     * several messages can be read from the same stream one after another.
     */
    public static BSPSampleAtom parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static BSPSampleAtom parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(BSPSampleAtom prototype) {
        // Starts from an empty builder and merges in the prototype. Only the fields present in the
        // prototype are copied over.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Single dispatch point the base class uses for construction, building, merging and parsing.
     * Cases that fall through with break return DEFAULT_INSTANCE at the end. Unrecognized
     * selectors throw UnsupportedOperationException.
     */
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new BSPSampleAtom();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                // Each visit call receives both the presence flag and the value for this message
                // and for the other message. The visitor decides which value to keep. For example,
                // a merge visitor keeps other's value only when other has that field set.
                Visitor visitor = (Visitor) arg0;
                BSPSampleAtom other = (BSPSampleAtom) arg1;
                this.booleanArg_ = visitor.visitBoolean(hasBooleanArg(), this.booleanArg_, other.hasBooleanArg(), other.booleanArg_);
                this.intArg_ = visitor.visitInt(hasIntArg(), this.intArg_, other.hasIntArg(), other.intArg_);
                this.longArg_ = visitor.visitLong(hasLongArg(), this.longArg_, other.hasLongArg(), other.longArg_);
                this.loatArg_ = visitor.visitFloat(hasLoatArg(), this.loatArg_, other.hasLoatArg(), other.loatArg_);
                this.stringArg_ = visitor.visitString(hasStringArg(), this.stringArg_, other.hasStringArg(), other.stringArg_);
                // Presence bits are combined only when merging, so a field set in either message
                // is present afterwards. Other visitors leave bitField0_ as it is.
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
                        // A tag is the field number shifted left by 3, combined with the wire
                        // type. A tag of 0 means the end of input.
                        int tag = input.readTag();
                        if (tag != 0) {
                            String s;
                            // 8 is field 1 with varint wire type 0. Likewise 16 and 24 are fields
                            // 2 and 3 as varints.
                            if (tag == 8) {
                                this.bitField0_ |= 1;
                                this.booleanArg_ = input.readBool();
                            } else if (tag == 16) {
                                this.bitField0_ |= 2;
                                this.intArg_ = input.readInt32();
                            } else if (tag == 24) {
                                this.bitField0_ |= 4;
                                this.longArg_ = input.readInt64();
                            } else if (tag == 37) {
                                this.bitField0_ |= 8;
                                this.loatArg_ = input.readFloat();
                            } else if (tag == 42) {
                                s = input.readString();
                                this.bitField0_ |= 16;
                                this.stringArg_ = s;
                            } else if (!parseUnknownField(tag, input)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking: the unsynchronized check avoids taking the lock once
                // PARSER exists, and the second check inside the lock stops two threads from both
                // creating one.
                if (PARSER == null) {
                    synchronized (BSPSampleAtom.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    public static BSPSampleAtom getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<BSPSampleAtom> parser() {
        // Goes through the GET_PARSER case of dynamicMethod, so it returns the same lazily created
        // parser instance on every call.
        return DEFAULT_INSTANCE.getParserForType();
    }

    static {
        // Runs after DEFAULT_INSTANCE is constructed in the field initializer. It freezes the
        // default instance so that it can be shared safely as the template for parsing and for new
        // builders.
        DEFAULT_INSTANCE.makeImmutable();
    }
}
