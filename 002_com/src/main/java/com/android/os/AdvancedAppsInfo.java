/*
 * Holds one app record as a protocol buffer lite message with four optional fields: a package
 * name, a type taken from the State enum, a source string and a usage duration. Each field has a
 * presence bit in bitField0_, which the has methods read, the setters and parser set and the clear
 * methods unset. Builder reads straight from its wrapped instance and calls copyOnWrite before
 * every private setter, so the shared default instance stays unchanged. writeTo and
 * getSerializedSize handle only fields whose bit is set, in field-number order, then unknown
 * fields. The parseFrom methods pass DEFAULT_INSTANCE to the library, which drives dynamicMethod
 * to fill a fresh instance from the stream.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

public final class AdvancedAppsInfo extends GeneratedMessageLite<AdvancedAppsInfo, AdvancedAppsInfo.Builder> implements AdvancedAppsInfoOrBuilder {
    /**
     * Shared empty prototype used by the parsers, newBuilder and the clear methods; the static
     * block at the end makes it immutable once the class is initialized.
     */
    private static final AdvancedAppsInfo DEFAULT_INSTANCE = new AdvancedAppsInfo();
    public static final int PACKAGE_NAME_FIELD_NUMBER = 1;
    /**
     * Built lazily under double-checked locking in the GET_PARSER case; volatile ensures that a
     * thread seeing a non-null value also sees a fully built parser.
     */
    private static volatile Parser<AdvancedAppsInfo> PARSER = null;
    public static final int SOURCE_FIELD_NUMBER = 3;
    public static final int TYPE_FIELD_NUMBER = 2;
    public static final int USAGE_DURATION_FIELD_NUMBER = 4;
    /**
     * Presence bits: 1 is packageName_, 2 is type_, 4 is source_ and 8 is usageDuration_. The
     * clear methods mask with -2, -3, -5 and -9, which are the complements of those bits.
     */
    private int bitField0_;
    private String packageName_ = "";
    private String source_ = "";
    /**
     * Holds the raw enum number rather than a State, so that getType can map it and fall back when
     * the number is not known.
     */
    private int type_ = 0;
    private long usageDuration_ = 0;

    /**
     * Wire values 0 to 2 for the type field; any other number has no constant and forNumber gives
     * null for it.
     */
    public enum State implements Internal.EnumLite {
        WIDE_COLOR(0),
        RESIZABLE(1),
        PICTURE_IN_PICTURE(2);
        
        public static final int PICTURE_IN_PICTURE_VALUE = 2;
        public static final int RESIZABLE_VALUE = 1;
        public static final int WIDE_COLOR_VALUE = 0;
        private static final Internal.EnumLiteMap<State> internalValueMap;
        private final int value;

        static {
            // Lets the library map wire numbers to constants; since it calls forNumber, an unknown
            // number yields null here too.
            internalValueMap = new Internal.EnumLiteMap<State>() {
                public State findValueByNumber(int number) {
                    return State.forNumber(number);
                }
            };
        }

        public final int getNumber() {
            return this.value;
        }

        @Deprecated
        public static State valueOf(int value) {
            return forNumber(value);
        }

        public static State forNumber(int value) {
            switch (value) {
                case 0:
                    return WIDE_COLOR;
                case 1:
                    return RESIZABLE;
                case 2:
                    return PICTURE_IN_PICTURE;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<State> internalGetValueMap() {
            return internalValueMap;
        }

        private State(int value) {
            this.value = value;
        }
    }

    /**
     * Read methods forward to the wrapped instance; each mutator first calls copyOnWrite and
     * returns this, so calls can be chained.
     */
    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<AdvancedAppsInfo, Builder> implements AdvancedAppsInfoOrBuilder {
        private Builder() {
            // Starts from the shared default; copyOnWrite in a setter moves the builder onto its
            // own mutable copy before the first change.
            super(AdvancedAppsInfo.DEFAULT_INSTANCE);
        }

        public boolean hasPackageName() {
            return this.instance.hasPackageName();
        }

        public String getPackageName() {
            return this.instance.getPackageName();
        }

        public ByteString getPackageNameBytes() {
            return this.instance.getPackageNameBytes();
        }

        public Builder setPackageName(String value) {
            copyOnWrite();
            this.instance.setPackageName(value);
            return this;
        }

        public Builder setPackageNameBytes(ByteString value) {
            copyOnWrite();
            this.instance.setPackageNameBytes(value);
            return this;
        }

        public Builder clearPackageName() {
            copyOnWrite();
            this.instance.clearPackageName();
            return this;
        }

        public boolean hasType() {
            return this.instance.hasType();
        }

        public State getType() {
            return this.instance.getType();
        }

        public Builder setType(State value) {
            copyOnWrite();
            this.instance.setType(value);
            return this;
        }

        public Builder clearType() {
            copyOnWrite();
            this.instance.clearType();
            return this;
        }

        public boolean hasSource() {
            return this.instance.hasSource();
        }

        public String getSource() {
            return this.instance.getSource();
        }

        public ByteString getSourceBytes() {
            return this.instance.getSourceBytes();
        }

        public Builder setSource(String value) {
            copyOnWrite();
            this.instance.setSource(value);
            return this;
        }

        public Builder setSourceBytes(ByteString value) {
            copyOnWrite();
            this.instance.setSourceBytes(value);
            return this;
        }

        public Builder clearSource() {
            copyOnWrite();
            this.instance.clearSource();
            return this;
        }

        public boolean hasUsageDuration() {
            return this.instance.hasUsageDuration();
        }

        public long getUsageDuration() {
            return this.instance.getUsageDuration();
        }

        public Builder setUsageDuration(long value) {
            copyOnWrite();
            this.instance.setUsageDuration(value);
            return this;
        }

        public Builder clearUsageDuration() {
            copyOnWrite();
            this.instance.clearUsageDuration();
            return this;
        }
    }

    private AdvancedAppsInfo() {
    }

    public boolean hasPackageName() {
        return (this.bitField0_ & 1) == 1;
    }

    public String getPackageName() {
        return this.packageName_;
    }

    public ByteString getPackageNameBytes() {
        // Encodes a new UTF-8 ByteString on each call instead of caching it.
        return ByteString.copyFromUtf8(this.packageName_);
    }

    /**
     * A null value throws NullPointerException and leaves both the field and its presence bit as
     * they were.
     */
    private void setPackageName(String value) {
        if (value != null) {
            this.bitField0_ |= 1;
            this.packageName_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void clearPackageName() {
        this.bitField0_ &= -2;
        // Resets to the default instance's value, the empty string, so getPackageName never
        // returns null after a clear.
        this.packageName_ = getDefaultInstance().getPackageName();
    }

    private void setPackageNameBytes(ByteString value) {
        if (value != null) {
            this.bitField0_ |= 1;
            // Decodes the bytes as UTF-8 and stores only the resulting String, marking the field
            // present like setPackageName.
            this.packageName_ = value.toStringUtf8();
            return;
        }
        throw new NullPointerException();
    }

    public boolean hasType() {
        return (this.bitField0_ & 2) == 2;
    }

    public State getType() {
        // Falls back to WIDE_COLOR when the stored number has no constant. For example, type_ 5
        // would read as WIDE_COLOR, while a cleared field, which holds 0, also reads as
        // WIDE_COLOR.
        State result = State.forNumber(this.type_);
        return result == null ? State.WIDE_COLOR : result;
    }

    private void setType(State value) {
        if (value != null) {
            this.bitField0_ |= 2;
            this.type_ = value.getNumber();
            return;
        }
        throw new NullPointerException();
    }

    private void clearType() {
        this.bitField0_ &= -3;
        // Zero is the number of WIDE_COLOR, so a cleared type reads the same as an unset one and
        // differs only in hasType.
        this.type_ = 0;
    }

    public boolean hasSource() {
        return (this.bitField0_ & 4) == 4;
    }

    public String getSource() {
        return this.source_;
    }

    public ByteString getSourceBytes() {
        return ByteString.copyFromUtf8(this.source_);
    }

    private void setSource(String value) {
        if (value != null) {
            this.bitField0_ |= 4;
            this.source_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void clearSource() {
        this.bitField0_ &= -5;
        this.source_ = getDefaultInstance().getSource();
    }

    private void setSourceBytes(ByteString value) {
        if (value != null) {
            this.bitField0_ |= 4;
            // Same path as setPackageNameBytes: UTF-8 decode, then set bit 4.
            this.source_ = value.toStringUtf8();
            return;
        }
        throw new NullPointerException();
    }

    public boolean hasUsageDuration() {
        return (this.bitField0_ & 8) == 8;
    }

    public long getUsageDuration() {
        return this.usageDuration_;
    }

    private void setUsageDuration(long value) {
        // Any long is accepted, including negatives; as an int64 varint a negative value takes ten
        // bytes on the wire.
        this.bitField0_ |= 8;
        this.usageDuration_ = value;
    }

    private void clearUsageDuration() {
        this.bitField0_ &= -9;
        this.usageDuration_ = 0;
    }

    /**
     * Writes fields in number order 1 to 4, and only those whose presence bit is set, so a field
     * set to its default value is still written while an unset field is not.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if ((this.bitField0_ & 1) == 1) {
            output.writeString(1, getPackageName());
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeEnum(2, this.type_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.writeString(3, getSource());
        }
        if ((this.bitField0_ & 8) == 8) {
            output.writeInt64(4, this.usageDuration_);
        }
        // Unknown fields go after the known ones, including out-of-range type numbers kept during
        // parsing.
        this.unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
        // -1 means not yet computed. After the first call the total is cached and returned
        // unchanged, so it assumes the fields do not change after sizing.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((this.bitField0_ & 1) == 1) {
            // Each compute call counts the tag plus the encoded value; for a string this is the
            // length prefix plus its UTF-8 bytes.
            size = 0 + CodedOutputStream.computeStringSize(1, getPackageName());
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeEnumSize(2, this.type_);
        }
        if ((this.bitField0_ & 4) == 4) {
            size += CodedOutputStream.computeStringSize(3, getSource());
        }
        if ((this.bitField0_ & 8) == 8) {
            size += CodedOutputStream.computeInt64Size(4, this.usageDuration_);
        }
        // Adds the bytes of unknown fields so the cached size matches what writeTo emits.
        int size2 = size + this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size2;
        return size2;
    }

    /**
     * Each parseFrom overload uses DEFAULT_INSTANCE as the prototype; malformed input surfaces as
     * InvalidProtocolBufferException, or IOException for stream sources.
     */
    public static AdvancedAppsInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static AdvancedAppsInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static AdvancedAppsInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static AdvancedAppsInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static AdvancedAppsInfo parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static AdvancedAppsInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and then parses exactly that many bytes, so several
     * messages can share one stream.
     */
    public static AdvancedAppsInfo parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static AdvancedAppsInfo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static AdvancedAppsInfo parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static AdvancedAppsInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(AdvancedAppsInfo prototype) {
        // Copies the set fields of prototype over an empty builder through the merge visitor, so
        // the presence bits carry over too.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Single dispatch point the library calls for instance creation, merging, parsing and parser
     * lookup; this class overrides no other hooks.
     */
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new AdvancedAppsInfo();
            case IS_INITIALIZED:
                // Any non-null result counts as initialized; with no required fields every
                // instance qualifies.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Nothing to freeze, because all four fields are scalars or strings with no
                // mutable collections.
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                // The visitor picks each value from the has flags of both sides; with the merge
                // visitor a field set on other replaces this one, while an unset field on other
                // leaves this one alone.
                Visitor visitor = (Visitor) arg0;
                AdvancedAppsInfo other = (AdvancedAppsInfo) arg1;
                this.packageName_ = visitor.visitString(hasPackageName(), this.packageName_, other.hasPackageName(), other.packageName_);
                this.type_ = visitor.visitInt(hasType(), this.type_, other.hasType(), other.type_);
                this.source_ = visitor.visitString(hasSource(), this.source_, other.hasSource(), other.source_);
                this.usageDuration_ = visitor.visitLong(hasUsageDuration(), this.usageDuration_, other.hasUsageDuration(), other.usageDuration_);
                if (visitor == MergeFromVisitor.INSTANCE) {
                    // Bits are combined only when merging, so a field set on either side stays
                    // marked as present afterwards.
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) arg1;
                boolean done = false;
                // Reads tags until the input ends. A tag is field number times 8 plus wire type:
                // 10 is field 1 length-delimited, 16 is field 2 varint, 26 is field 3
                // length-delimited, 32 is field 4 varint.
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // A zero tag is what readTag returns at the end of input, which ends the
                        // loop normally.
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            String s = input.readString();
                            this.bitField0_ |= 1;
                            this.packageName_ = s;
                        } else if (tag == 16) {
                            int value = input.readEnum();
                            // Unknown enum numbers are kept as unknown varint fields
                            if (State.forNumber(value) == null) {
                                // The type bit and type_ stay untouched, so for example a value 7
                                // leaves hasType false while writeTo still emits the 7 from
                                // unknown fields.
                                super.mergeVarintField(2, value);
                            } else {
                                this.bitField0_ |= 2;
                                this.type_ = value;
                            }
                        } else if (tag == 26) {
                            String s2 = input.readString();
                            this.bitField0_ |= 4;
                            this.source_ = s2;
                        } else if (tag == 32) {
                            this.bitField0_ |= 8;
                            // A repeated field 4 overwrites the earlier value, so the last one
                            // read wins; fields 1 to 3 behave the same way.
                            this.usageDuration_ = input.readInt64();
                        } else if (!parseUnknownField(tag, input)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Wraps the error in an unchecked exception with the partly filled message
                        // attached, since dynamicMethod declares no checked exceptions.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        // Plain I/O failures are first turned into InvalidProtocolBufferException
                        // so callers see one error type either way.
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                // The fields read are stored in this instance, not in the returned object.
                return DEFAULT_INSTANCE;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (AdvancedAppsInfo.class) {
                        if (PARSER == null) {
                            // Parses by creating new instances from the default and merging stream
                            // data into them through this dynamicMethod.
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                // Reached for any operation without a case above.
                throw new UnsupportedOperationException();
        }
    }

    static {
        // Runs after DEFAULT_INSTANCE is created by its field initializer, freezing the shared
        // prototype before any builder or parser uses it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static AdvancedAppsInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<AdvancedAppsInfo> parser() {
        // Returns the same lazily created PARSER, through the GET_PARSER case.
        return DEFAULT_INSTANCE.getParserForType();
    }
}
