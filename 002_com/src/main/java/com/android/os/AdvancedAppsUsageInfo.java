/*
 * Defines an immutable two-field message, a package name and a category from the three-value State
 * enum, with protobuf lite encoding for it. Each field has a presence bit in bitField0_: bit 1
 * marks the package name and bit 2 marks the category. Setters, clears, parsing and merging all
 * update a field and its bit together. Size computation and writeTo emit only the fields whose
 * bits are set. Builder changes its own working copy through the private mutators, and the static
 * parse methods run the stream-merge branch of dynamicMethod on a fresh instance.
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

public final class AdvancedAppsUsageInfo
        extends GeneratedMessageLite<AdvancedAppsUsageInfo, AdvancedAppsUsageInfo.Builder>
        implements AdvancedAppsUsageInfoOrBuilder {
    public static final int CATEGORY_FIELD_NUMBER = 2;

    /**
     * Shared empty message that every parse, parser and builder starts from; the static block
     * freezes it so no caller can change it.
     */
    private static final AdvancedAppsUsageInfo DEFAULT_INSTANCE = new AdvancedAppsUsageInfo();

    public static final int PACKAGENAME_FIELD_NUMBER = 1;
    /**
     * Created lazily under a class lock in the GET_PARSER branch; volatile makes a parser
     * published by one thread fully visible to others.
     */
    private static volatile Parser<AdvancedAppsUsageInfo> PARSER;
    /**
     * Presence bits: 1 means packagename_ was set or parsed, and 2 means category_ was. Without a
     * bit, the field's value is only its default and is never serialized.
     */
    private int bitField0_;
    /**
     * Stores the enum's wire number rather than the State constant, so it can be written straight
     * out with writeEnum.
     */
    private int category_;
    private String packagename_;

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Each mutator calls copyOnWrite first, so the builder has its own instance before any change
     * and messages already built from it stay unaltered. Getters read the builder's current
     * working instance.
     */
    public static final class Builder
            extends GeneratedMessageLite.Builder<AdvancedAppsUsageInfo, AdvancedAppsUsageInfo.Builder>
            implements AdvancedAppsUsageInfoOrBuilder {
        private Builder() {
            super(AdvancedAppsUsageInfo.DEFAULT_INSTANCE);
        }

        public AdvancedAppsUsageInfo.Builder clearCategory() {
            copyOnWrite();
            this.instance.clearCategory();
            return this;
        }

        public AdvancedAppsUsageInfo.Builder clearPackagename() {
            copyOnWrite();
            this.instance.clearPackagename();
            return this;
        }

        @Override // com.android.os.AdvancedAppsUsageInfoOrBuilder
        public State getCategory() {
            return this.instance.getCategory();
        }

        @Override // com.android.os.AdvancedAppsUsageInfoOrBuilder
        public String getPackagename() {
            return this.instance.getPackagename();
        }

        @Override // com.android.os.AdvancedAppsUsageInfoOrBuilder
        public ByteString getPackagenameBytes() {
            return this.instance.getPackagenameBytes();
        }

        @Override // com.android.os.AdvancedAppsUsageInfoOrBuilder
        public boolean hasCategory() {
            return this.instance.hasCategory();
        }

        @Override // com.android.os.AdvancedAppsUsageInfoOrBuilder
        public boolean hasPackagename() {
            return this.instance.hasPackagename();
        }

        public AdvancedAppsUsageInfo.Builder setCategory(State state) {
            copyOnWrite();
            this.instance.setCategory(state);
            return this;
        }

        public AdvancedAppsUsageInfo.Builder setPackagename(String value) {
            copyOnWrite();
            this.instance.setPackagename(value);
            return this;
        }

        public AdvancedAppsUsageInfo.Builder setPackagenameBytes(ByteString byteString) {
            copyOnWrite();
            this.instance.setPackagenameBytes(byteString);
            return this;
        }
    }

    /**
     * Wire numbers 0, 1 and 2 map to the three constants. forNumber returns null for any other
     * number, for example 5, which callers treat as unrecognized.
     */
    public enum State implements Internal.EnumLite {
        WIDE_COLOR(0),
        RESIZABLE(1),
        PICTURE_IN_PICTURE(2);
        
        public static final int PICTURE_IN_PICTURE_VALUE = 2;
        public static final int RESIZABLE_VALUE = 1;
        public static final int WIDE_COLOR_VALUE = 0;
        /**
         * Lets the protobuf runtime turn wire numbers back into constants by delegating to
         * forNumber.
         */
        private static final Internal.EnumLiteMap<State> internalValueMap = new Internal.EnumLiteMap<State>() {
            @Override // com.google.protobuf.Internal.EnumLiteMap
            public State findValueByNumber(int number) {
                return State.forNumber(number);
            }
        };
        private final int value;

        private State(int value) {
            this.value = value;
        }

        @Deprecated
        public static State valueOf(int value) {
            return forNumber(value);
        }

        public static State forNumber(int value) {
            if (value == 0) {
                return WIDE_COLOR;
            }
            if (value == 1) {
                return RESIZABLE;
            }
            if (value != 2) {
                return null;
            }
            return PICTURE_IN_PICTURE;
        }

        public static Internal.EnumLiteMap<State> internalGetValueMap() {
            return internalValueMap;
        }

        @Override // com.google.protobuf.Internal.EnumLite
        public final int getNumber() {
            return this.value;
        }
    }

    /**
     * Starts with both presence bits clear, packagename_ as the empty string and category_ as 0,
     * which is WIDE_COLOR.
     */
    private AdvancedAppsUsageInfo() {
        this.packagename_ = "";
        this.category_ = 0;
    }

    private void clearCategory() {
        // -3 is every bit except 2, so only the category presence bit is cleared and the package
        // name bit is kept.
        this.bitField0_ &= -3;
        this.category_ = 0;
    }

    private void clearPackagename() {
        // -2 is every bit except 1, so only the package name bit is cleared. The value is reset to
        // whatever the default instance holds.
        this.bitField0_ &= -2;
        this.packagename_ = getDefaultInstance().getPackagename();
    }

    public static AdvancedAppsUsageInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AdvancedAppsUsageInfo.Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Copies every field that is present in the given message onto a fresh builder, using the
     * VISIT branch with the merge visitor.
     */
    public static AdvancedAppsUsageInfo.Builder newBuilder(AdvancedAppsUsageInfo advancedAppsUsageInfo) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(advancedAppsUsageInfo);
    }

    /**
     * Reads a varint length prefix first and then exactly that many bytes, so several messages can
     * follow one another on one stream.
     */
    public static AdvancedAppsUsageInfo parseDelimitedFrom(InputStream inputStream) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static AdvancedAppsUsageInfo parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static AdvancedAppsUsageInfo parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static AdvancedAppsUsageInfo parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static AdvancedAppsUsageInfo parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static AdvancedAppsUsageInfo parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
    }

    public static AdvancedAppsUsageInfo parseFrom(InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static AdvancedAppsUsageInfo parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
    }

    public static AdvancedAppsUsageInfo parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
    }

    public static AdvancedAppsUsageInfo parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
    }

    public static Parser<AdvancedAppsUsageInfo> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * A null argument throws before the presence bit is touched, so a failed call leaves the
     * message unchanged.
     */
    private void setCategory(State state) {
        if (state != null) {
            this.bitField0_ |= 2;
            this.category_ = state.getNumber();
            return;
        }
        throw new NullPointerException();
    }

    private void setPackagename(String value) {
        if (value != null) {
            this.bitField0_ |= 1;
            this.packagename_ = value;
            return;
        }
        throw new NullPointerException();
    }

    /**
     * Decodes the bytes as UTF-8 and stores a String. getPackagenameBytes encodes the string again
     * on each call.
     */
    private void setPackagenameBytes(ByteString byteString) {
        if (byteString != null) {
            this.bitField0_ |= 1;
            this.packagename_ = byteString.toStringUtf8();
            return;
        }
        throw new NullPointerException();
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new AdvancedAppsUsageInfo();
            // A non-null result reports the message as initialized; no field is required, so this
            // always succeeds.
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            // No repeated or nested fields exist, so there is nothing extra to freeze.
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new AdvancedAppsUsageInfo.Builder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) obj;
                AdvancedAppsUsageInfo advancedAppsUsageInfo = (AdvancedAppsUsageInfo) obj2;
                // The visitor receives each side's presence flag as well as its value. For a
                // merge, a field present in the other message replaces this one's value.
                this.packagename_ = visitor.visitString(hasPackagename(), this.packagename_, advancedAppsUsageInfo.hasPackagename(), advancedAppsUsageInfo.packagename_);
                this.category_ = visitor.visitInt(hasCategory(), this.category_, advancedAppsUsageInfo.hasCategory(), advancedAppsUsageInfo.category_);
                // Presence bits are combined only for a merge. Afterwards, any field present in
                // either message counts as present here.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= advancedAppsUsageInfo.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream codedInputStream = (CodedInputStream) obj;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) obj2;
                boolean done = false;
                while (!done) {
                    try {
                        // A tag packs the field number and wire type as number*8+type. 10 is field
                        // 1 with type 2 (length-delimited string), 16 is field 2 with type 0
                        // (varint), and 0 means the input has ended.
                        int readTag = codedInputStream.readTag();
                        if (readTag != 0) {
                            if (readTag == 10) {
                                String readString = codedInputStream.readString();
                                this.bitField0_ |= 1;
                                this.packagename_ = readString;
                            } else if (readTag != 16) {
                                // Any other tag is kept in unknownFields so it is written back
                                // out. A false return signals an end-group tag, which also ends
                                // this message.
                                if (!parseUnknownField(readTag, codedInputStream)) {
                                    done = true;
                                }
                            } else {
                                int readEnum = codedInputStream.readEnum();
                                // Unknown enum values are kept as unknown fields
                                if (State.forNumber(readEnum) == null) {
                                    // For example, a category of 5 is stored as unknown field 2
                                    // and writeTo emits it again. category_ and its presence bit
                                    // stay untouched.
                                    super.mergeVarintField(2, readEnum);
                                } else {
                                    this.bitField0_ = 2 | this.bitField0_;
                                    this.category_ = readEnum;
                                }
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse failures escape as unchecked exceptions that carry the partly
                        // filled message. Plain I/O errors are first turned into an
                        // InvalidProtocolBufferException.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                // Both this case and GET_DEFAULT_INSTANCE fall through to the final return of the
                // shared default instance.
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking: the unlocked test skips the lock once the parser exists,
                // and the locked test stops two threads from each creating one.
                if (PARSER == null) {
                    synchronized (AdvancedAppsUsageInfo.class) {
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

    @Override // com.android.os.AdvancedAppsUsageInfoOrBuilder
    public State getCategory() {
        // A stored number that forNumber does not recognize reads back as WIDE_COLOR instead of
        // null.
        State forNumber = State.forNumber(this.category_);
        return forNumber == null ? State.WIDE_COLOR : forNumber;
    }

    @Override // com.android.os.AdvancedAppsUsageInfoOrBuilder
    public String getPackagename() {
        return this.packagename_;
    }

    @Override // com.android.os.AdvancedAppsUsageInfoOrBuilder
    public ByteString getPackagenameBytes() {
        return ByteString.copyFromUtf8(this.packagename_);
    }

    @Override // com.google.protobuf.MessageLite
    public int getSerializedSize() {
        // -1 means the size has not been computed yet. After the first call the cached total is
        // returned, which relies on the message no longer changing.
        int memoizedSize = this.memoizedSerializedSize;
        if (memoizedSize != -1) {
            return memoizedSize;
        }
        int size = 0;
        if ((this.bitField0_ & 1) == 1) {
            // Example: a package name "ab" takes 4 bytes (tag, length, two characters). Category
            // RESIZABLE adds 2 more (tag and varint 1). Together they make 6 bytes plus any
            // unknown fields.
            size = 0 + CodedOutputStream.computeStringSize(1, getPackagename());
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeEnumSize(2, this.category_);
        }
        int serializedSize = size + this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = serializedSize;
        return serializedSize;
    }

    @Override // com.android.os.AdvancedAppsUsageInfoOrBuilder
    public boolean hasCategory() {
        return (this.bitField0_ & 2) == 2;
    }

    @Override // com.android.os.AdvancedAppsUsageInfoOrBuilder
    public boolean hasPackagename() {
        return (this.bitField0_ & 1) == 1;
    }

    @Override // com.google.protobuf.MessageLite
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // Fields are written in field-number order and only when present; unknown fields are
        // appended last, so values kept from parsing survive a round trip.
        if ((this.bitField0_ & 1) == 1) {
            codedOutputStream.writeString(1, getPackagename());
        }
        if ((this.bitField0_ & 2) == 2) {
            codedOutputStream.writeEnum(2, this.category_);
        }
        this.unknownFields.writeTo(codedOutputStream);
    }
}
