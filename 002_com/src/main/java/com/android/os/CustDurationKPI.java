/*
 * A protocol buffer lite message with three optional text fields (function, section, detailDebug)
 * and one optional enum field (timeState), each with a presence bit in bitField0_. The Builder
 * holds a private instance and changes it only through the message's private setters and clear
 * methods. Stream parsing and field-by-field merging run through dynamicMethod. writeTo and
 * getSerializedSize emit only fields whose bits are set, in field-number order, then any unknown
 * fields. DEFAULT_INSTANCE is built once in the static block and is the starting point for
 * builders, parsers and the clear methods.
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

public final class CustDurationKPI extends GeneratedMessageLite<CustDurationKPI, CustDurationKPI.Builder> implements CustDurationKPIOrBuilder {
    public static final int DETAILDEBUG_FIELD_NUMBER = 3;
    public static final int FUNCTION_FIELD_NUMBER = 1;
    private static final CustDurationKPI DEFAULT_INSTANCE;
    /**
     * Created lazily in the GET_PARSER branch of dynamicMethod; volatile so the double-checked
     * lock there publishes a fully built parser to other threads.
     */
    private static volatile Parser<CustDurationKPI> PARSER;
    public static final int SECTION_FIELD_NUMBER = 2;
    public static final int TIME_STATE_FIELD_NUMBER = 4;
    /**
     * Presence bits: 1 function, 2 section, 4 detailDebug, 8 timeState. has* methods test them and
     * the serializers skip any field whose bit is clear, even if its value is non-empty.
     */
    private int bitField0_;
    private String detailDebug_;
    private String function_;
    private String section_;
    /**
     * Raw enum number rather than a State, so a value with no matching constant can still be held;
     * getTimeState maps it back.
     */
    private int timeState_;

    /**
     * Every mutator calls copyOnWrite before touching instance, because the builder starts out
     * pointing at the shared DEFAULT_INSTANCE and must work on its own copy. Getters read instance
     * directly without copying.
     */
    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<CustDurationKPI, Builder> implements CustDurationKPIOrBuilder {
        private Builder() {
            super(CustDurationKPI.DEFAULT_INSTANCE);
        }

        public Builder clearDetailDebug() {
            copyOnWrite();
            this.instance.clearDetailDebug();
            return this;
        }

        public Builder clearFunction() {
            copyOnWrite();
            this.instance.clearFunction();
            return this;
        }

        public Builder clearSection() {
            copyOnWrite();
            this.instance.clearSection();
            return this;
        }

        public Builder clearTimeState() {
            copyOnWrite();
            this.instance.clearTimeState();
            return this;
        }

        public String getDetailDebug() {
            return this.instance.getDetailDebug();
        }

        public ByteString getDetailDebugBytes() {
            return this.instance.getDetailDebugBytes();
        }

        public String getFunction() {
            return this.instance.getFunction();
        }

        public ByteString getFunctionBytes() {
            return this.instance.getFunctionBytes();
        }

        public String getSection() {
            return this.instance.getSection();
        }

        public ByteString getSectionBytes() {
            return this.instance.getSectionBytes();
        }

        /**
         * Returns Time_Start both when the field is unset and when it was explicitly set to
         * Time_Start; use hasTimeState to tell them apart.
         */
        public State getTimeState() {
            return this.instance.getTimeState();
        }

        public boolean hasDetailDebug() {
            return this.instance.hasDetailDebug();
        }

        public boolean hasFunction() {
            return this.instance.hasFunction();
        }

        public boolean hasSection() {
            return this.instance.hasSection();
        }

        public boolean hasTimeState() {
            return this.instance.hasTimeState();
        }

        public Builder setDetailDebug(String value) {
            copyOnWrite();
            this.instance.setDetailDebug(value);
            return this;
        }

        public Builder setDetailDebugBytes(ByteString value) {
            copyOnWrite();
            this.instance.setDetailDebugBytes(value);
            return this;
        }

        public Builder setFunction(String value) {
            copyOnWrite();
            this.instance.setFunction(value);
            return this;
        }

        public Builder setFunctionBytes(ByteString value) {
            copyOnWrite();
            this.instance.setFunctionBytes(value);
            return this;
        }

        public Builder setSection(String value) {
            copyOnWrite();
            this.instance.setSection(value);
            return this;
        }

        public Builder setSectionBytes(ByteString value) {
            copyOnWrite();
            this.instance.setSectionBytes(value);
            return this;
        }

        /**
         * A null value throws NullPointerException from the message setter, after copyOnWrite has
         * already run.
         */
        public Builder setTimeState(State value) {
            copyOnWrite();
            this.instance.setTimeState(value);
            return this;
        }
    }

    /**
     * Wire numbers are 0 for Time_Start and 1 for Time_End; internalValueMap lets the protobuf
     * runtime turn numbers into constants through forNumber.
     */
    public enum State implements Internal.EnumLite {
        Time_Start(0),
        Time_End(1);
        
        public static final int Time_End_VALUE = 1;
        public static final int Time_Start_VALUE = 0;
        private static final Internal.EnumLiteMap<State> internalValueMap = new Internal.EnumLiteMap<State>() {
            public State findValueByNumber(int number) {
                return State.forNumber(number);
            }
        };
        private final int value;

        /**
         * Any number other than 0 or 1 gives null, e.g. forNumber(2) is null; the parser treats
         * null as an unknown value and getTimeState replaces it with Time_Start.
         */
        public static State forNumber(int value) {
            switch (value) {
                case 0:
                    return Time_Start;
                case 1:
                    return Time_End;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<State> internalGetValueMap() {
            return internalValueMap;
        }

        @Deprecated
        public static State valueOf(int value) {
            return forNumber(value);
        }

        private State(int value) {
            this.value = value;
        }

        public final int getNumber() {
            return this.value;
        }
    }

    /**
     * Fields start at empty strings and 0 with no presence bits set, so every has* method returns
     * false on a new instance and on DEFAULT_INSTANCE.
     */
    private CustDurationKPI() {
        this.function_ = "";
        this.section_ = "";
        this.detailDebug_ = "";
        this.timeState_ = 0;
    }

    /**
     * -5 is the complement of 4, so only the detailDebug bit is cleared; the text is reset to the
     * default instance's value, which the constructor leaves empty.
     */
    private void clearDetailDebug() {
        this.bitField0_ &= -5;
        this.detailDebug_ = getDefaultInstance().getDetailDebug();
    }

    private void clearFunction() {
        // -2 is the complement of 1, clearing only the function bit.
        this.bitField0_ &= -2;
        this.function_ = getDefaultInstance().getFunction();
    }

    private void clearSection() {
        // -3 is the complement of 2, clearing only the section bit.
        this.bitField0_ &= -3;
        this.section_ = getDefaultInstance().getSection();
    }

    private void clearTimeState() {
        // -9 is the complement of 8; the value is reset to 0, the Time_Start number, without going
        // through the default instance.
        this.bitField0_ &= -9;
        this.timeState_ = 0;
    }

    public static CustDurationKPI getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Starts from an empty builder and merges prototype into it, so only fields whose presence
     * bits are set in prototype are carried over.
     */
    public static Builder newBuilder(CustDurationKPI prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Delimited forms read a varint length prefix before the message bytes, so several messages
     * can be read one after another from one stream.
     */
    public static CustDurationKPI parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static CustDurationKPI parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static CustDurationKPI parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static CustDurationKPI parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static CustDurationKPI parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static CustDurationKPI parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static CustDurationKPI parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static CustDurationKPI parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static CustDurationKPI parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static CustDurationKPI parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Parser<CustDurationKPI> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * A null argument throws before the bit is set, so a failed call leaves the message unchanged.
     * The same pattern holds for every setter below.
     */
    private void setDetailDebug(String value) {
        if (value != null) {
            this.bitField0_ |= 4;
            this.detailDebug_ = value;
            return;
        }
        throw new NullPointerException();
    }

    /**
     * The bytes are decoded as UTF-8 and stored as a String; getDetailDebugBytes encodes it again
     * on each call.
     */
    private void setDetailDebugBytes(ByteString value) {
        if (value != null) {
            this.bitField0_ |= 4;
            this.detailDebug_ = value.toStringUtf8();
            return;
        }
        throw new NullPointerException();
    }

    private void setFunction(String value) {
        if (value != null) {
            this.bitField0_ |= 1;
            this.function_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void setFunctionBytes(ByteString value) {
        if (value != null) {
            this.bitField0_ |= 1;
            this.function_ = value.toStringUtf8();
            return;
        }
        throw new NullPointerException();
    }

    private void setSection(String value) {
        if (value != null) {
            this.bitField0_ |= 2;
            this.section_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void setSectionBytes(ByteString value) {
        if (value != null) {
            this.bitField0_ |= 2;
            this.section_ = value.toStringUtf8();
            return;
        }
        throw new NullPointerException();
    }

    /**
     * Only the enum's number is stored; there is no way through this setter to store a number
     * outside State.
     */
    private void setTimeState(State value) {
        if (value != null) {
            this.bitField0_ |= 8;
            this.timeState_ = value.getNumber();
            return;
        }
        throw new NullPointerException();
    }

    /**
     * Single dispatch point the lite runtime calls for creation, merging, parsing and parser
     * lookup; branches that break out of the switch fall through to returning DEFAULT_INSTANCE at
     * the end.
     */
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new CustDurationKPI();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            // For each field the visitor picks between this value and other's, using both presence
            // flags. Only the merge visitor also ORs the bits, so a field set in other becomes
            // present here: bits 1 here and 2 in other give 3.
            case VISIT:
                Visitor visitor = (Visitor) arg0;
                CustDurationKPI other = (CustDurationKPI) arg1;
                this.function_ = visitor.visitString(hasFunction(), this.function_, other.hasFunction(), other.function_);
                this.section_ = visitor.visitString(hasSection(), this.section_, other.hasSection(), other.section_);
                this.detailDebug_ = visitor.visitString(hasDetailDebug(), this.detailDebug_, other.hasDetailDebug(), other.detailDebug_);
                this.timeState_ = visitor.visitInt(hasTimeState(), this.timeState_, other.hasTimeState(), other.timeState_);
                if (visitor == MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) arg1;
                boolean done = false;
                // Reads until tag 0 (end of input) or until parseUnknownField returns false, which
                // ends the loop for this message.
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            // Tags are field number shifted left by three, plus wire type: 10 is
                            // field 1, 18 field 2, 26 field 3 (type 2, length-delimited), and 32
                            // is field 4 (type 0, varint).
                            case 10:
                                String s = input.readString();
                                this.bitField0_ = 1 | this.bitField0_;
                                this.function_ = s;
                                break;
                            case 18:
                                String s2 = input.readString();
                                this.bitField0_ |= 2;
                                this.section_ = s2;
                                break;
                            case 26:
                                String s3 = input.readString();
                                this.bitField0_ |= 4;
                                this.detailDebug_ = s3;
                                break;
                            case 32:
                                int rawValue = input.readEnum();
                                // Unknown enum numbers are kept as unknown varint fields
                                if (State.forNumber(rawValue) == null) {
                                    // The number is stored as an unknown varint field for field 4,
                                    // so timeState_ and bit 8 stay as they were, e.g. a raw 5
                                    // leaves hasTimeState false, but writeTo still emits it
                                    // through unknownFields.
                                    super.mergeVarintField(4, rawValue);
                                    break;
                                }
                                this.bitField0_ |= 8;
                                this.timeState_ = rawValue;
                                break;
                            default:
                                if (!parseUnknownField(tag, input)) {
                                    done = true;
                                    break;
                                }
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Checked exceptions cannot leave dynamicMethod, so they are wrapped in
                        // RuntimeException with the partly filled message attached through
                        // setUnfinishedMessage.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        // Plain I/O failures are first turned into InvalidProtocolBufferException
                        // carrying the same message, so both catch branches wrap the same
                        // exception type.
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking: the unlocked test avoids synchronizing once the parser
                // exists; the second test inside the lock stops two threads from each creating
                // one.
                if (PARSER == null) {
                    synchronized (CustDurationKPI.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    public String getDetailDebug() {
        return this.detailDebug_;
    }

    /**
     * Builds a new ByteString from the stored text on every call rather than caching the encoding.
     */
    public ByteString getDetailDebugBytes() {
        return ByteString.copyFromUtf8(this.detailDebug_);
    }

    public String getFunction() {
        return this.function_;
    }

    public ByteString getFunctionBytes() {
        return ByteString.copyFromUtf8(this.function_);
    }

    public String getSection() {
        return this.section_;
    }

    public ByteString getSectionBytes() {
        return ByteString.copyFromUtf8(this.section_);
    }

    public int getSerializedSize() {
        // -1 marks a size not yet computed; once computed it is cached in memoizedSerializedSize
        // and returned without recounting.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        int size2 = 0;
        if ((this.bitField0_ & 1) == 1) {
            // Each string costs a tag byte, a varint length and its UTF-8 bytes, e.g. function
            // "ab" adds 1 + 1 + 2 = 4 bytes.
            size2 = 0 + CodedOutputStream.computeStringSize(1, getFunction());
        }
        if ((this.bitField0_ & 2) == 2) {
            size2 += CodedOutputStream.computeStringSize(2, getSection());
        }
        if ((this.bitField0_ & 4) == 4) {
            size2 += CodedOutputStream.computeStringSize(3, getDetailDebug());
        }
        if ((this.bitField0_ & 8) == 8) {
            // Sized from the raw number, so Time_End (1) adds one tag byte plus one value byte, 2
            // in all.
            size2 += CodedOutputStream.computeEnumSize(4, this.timeState_);
        }
        // Unknown fields, such as an unrecognised timeState number kept by the parser, are counted
        // too, matching what writeTo emits.
        size = size2 + this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    public State getTimeState() {
        State result = State.forNumber(this.timeState_);
        // A stored number with no matching constant is reported as Time_Start instead of null.
        return result == null ? State.Time_Start : result;
    }

    public boolean hasDetailDebug() {
        return (this.bitField0_ & 4) == 4;
    }

    public boolean hasFunction() {
        return (this.bitField0_ & 1) == 1;
    }

    public boolean hasSection() {
        return (this.bitField0_ & 2) == 2;
    }

    public boolean hasTimeState() {
        return (this.bitField0_ & 8) == 8;
    }

    /**
     * Fields are written in field-number order and unknown fields last, the same set
     * getSerializedSize counts, so the two must be changed together.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        if ((this.bitField0_ & 1) == 1) {
            output.writeString(1, getFunction());
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeString(2, getSection());
        }
        if ((this.bitField0_ & 4) == 4) {
            output.writeString(3, getDetailDebug());
        }
        if ((this.bitField0_ & 8) == 8) {
            // Writes the raw number, which the setter and parser only ever store for known State
            // values.
            output.writeEnum(4, this.timeState_);
        }
        this.unknownFields.writeTo(output);
    }

    static {
        // makeImmutable freezes the shared default so builders and parsers that start from it
        // cannot change it.
        DEFAULT_INSTANCE = new CustDurationKPI();
        DEFAULT_INSTANCE.makeImmutable();
    }
}
