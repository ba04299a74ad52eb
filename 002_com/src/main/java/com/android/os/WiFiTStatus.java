/*
 * Holds one optional enum field, timeState, which is either Time_Start or Time_End, and converts
 * it to and from the protocol buffer wire format on top of the GeneratedMessageLite runtime. A
 * built message is never changed afterwards. Builder edits a private copy through copyOnWrite and
 * then calls the private setters defined here. Parsing goes through the static parseFrom
 * overloads, which hand DEFAULT_INSTANCE to the runtime; the runtime then fills a new instance
 * through dynamicMethod's MERGE_FROM_STREAM branch. The presence bit in bitField0_ decides whether
 * writeTo and getSerializedSize emit the field at all.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class WiFiTStatus extends
        GeneratedMessageLite<WiFiTStatus, WiFiTStatus.Builder> implements
        WiFiTStatusOrBuilder {
    private WiFiTStatus() {
    }

    /**
     * Maps the two wire numbers of timeState to constants; getNumber gives the number written on
     * the wire and forNumber turns it back into a constant.
     */
    public enum State implements com.google.protobuf.Internal.EnumLite {
        /**
         * <code>Time_Start = 0;</code>
         */
        Time_Start(0),
        /**
         * <code>Time_End = 1;</code>
         */
        Time_End(1),
        ;

        /**
         * <code>Time_Start = 0;</code>
         */
        public static final int Time_Start_VALUE = 0;
        /**
         * <code>Time_End = 1;</code>
         */
        public static final int Time_End_VALUE = 1;


        public final int getNumber() {
            return value;
        }

        /**
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static State valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Returns null rather than throwing for any number other than 0 or 1, so the parser and
         * getTimeState each decide what an unrecognised value means.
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

        public static com.google.protobuf.Internal.EnumLiteMap<State>
        internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * The runtime resolves wire numbers through this map; it delegates to forNumber, so both
         * lookup paths always agree.
         */
        private static final com.google.protobuf.Internal.EnumLiteMap<
                State> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<State>() {
                    public State findValueByNumber(int number) {
                        return State.forNumber(number);
                    }
                };


        private final int value;

        private State(int value) {
            this.value = value;
        }
    }
    /**
     * Presence bits for the message's fields; bit 0x1 is set when timeState is assigned by
     * setTimeState or by parsing, and cleared by clearTimeState.
     */
    private int bitField0_;
    public static final int TIME_STATE_FIELD_NUMBER = 1;
    /**
     * Stores the wire number rather than the constant, so merging and writing need no lookup; it
     * is 0 while the field is unset.
     */
    private int timeState_;
    /**
     * @return Whether the timeState field is set.
     */
    @Override
    public boolean hasTimeState() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * @return The timeState.
     */
    @Override
    public WiFiTStatus.State getTimeState() {
        // Falls back to Time_Start when the stored number has no constant, and also when the field
        // is unset because timeState_ is then 0; only hasTimeState tells an explicit Time_Start
        // apart from an absent field.
        WiFiTStatus.State result = WiFiTStatus.State.forNumber(timeState_);
        return result == null ? WiFiTStatus.State.Time_Start : result;
    }
    /**
     * @param value The timeState to set.
     */
    private void setTimeState(WiFiTStatus.State value) {
        // Rejecting null before touching bitField0_ ensures the presence bit is never set without
        // a valid number behind it.
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        timeState_ = value.getNumber();

    }
    private void clearTimeState() {
        // Clearing the bit alone already hides the field from writeTo; resetting the number to 0
        // also makes the instance compare equal to a fresh one.
        bitField0_ = (bitField0_ & ~0x00000001);
        timeState_ = 0;
    }


    @Override
    public void writeTo(CodedOutputStream output)
            throws java.io.IOException {
        // The field is written only when its bit is set. Unknown fields follow it, and these
        // include enum numbers the parser could not map.
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            output.writeEnum(1, timeState_);
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSerializedSize holds -1 until the first computation. The cached value stays
        // valid because Builder mutates a copy, never an already built message.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            // For Time_End (1) this is one tag byte plus one varint byte, so 2. Time_Start (0)
            // also costs 2, because a present field is written even when its value is 0.
            size += CodedOutputStream
                    .computeEnumSize(1, timeState_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Each parseFrom overload passes DEFAULT_INSTANCE as the prototype, and the runtime throws
     * InvalidProtocolBufferException on malformed input.
     */
    public static WiFiTStatus parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static WiFiTStatus parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static WiFiTStatus parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static WiFiTStatus parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static WiFiTStatus parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static WiFiTStatus parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then only that many bytes, so consecutive messages can be
     * read from one stream.
     */
    public static WiFiTStatus parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static WiFiTStatus parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static WiFiTStatus parseFrom(
            CodedInputStream input)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static WiFiTStatus parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Starts from the immutable default, so timeState is unset in a fresh builder.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(WiFiTStatus prototype) {
        // The prototype's set fields are merged over the empty default, giving a builder that
        // starts with the prototype's values.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Every setter and clearer calls copyOnWrite before touching the held instance, so messages
     * already returned by build keep their values.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    WiFiTStatus, Builder> implements
            WiFiTStatusOrBuilder {
        // Construct using com.android.os.WiFiTStatus.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * @return Whether the timeState field is set.
         */
        public boolean hasTimeState() {
            return instance.hasTimeState();
        }
        /**
         * @return The timeState.
         */
        public WiFiTStatus.State getTimeState() {
            return instance.getTimeState();
        }
        /**
         * @param value The timeState to set.
         * @return This builder for chaining.
         */
        public Builder setTimeState(WiFiTStatus.State value) {
            copyOnWrite();
            instance.setTimeState(value);
            return this;
        }
        /**
         * @return This builder for chaining.
         */
        public Builder clearTimeState() {
            copyOnWrite();
            instance.clearTimeState();
            return this;
        }

    }
    /**
     * This is the single entry point the runtime calls to construct, compare, merge, parse, and
     * look up the parser; the method argument selects which.
     */
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new WiFiTStatus();
            }
            // A non-null result signals that the message is initialized; with no required fields,
            // every instance qualifies.
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                // Serves both equality and merging. When merging, visitInt takes other's value
                // only if other has the field, and OR-ing the bits then marks that field present.
                Visitor visitor = (Visitor) arg0;
                WiFiTStatus other = (WiFiTStatus) arg1;
                timeState_ = visitor.visitInt(hasTimeState(), timeState_,
                        other.hasTimeState(), other.timeState_);
                if (visitor == MergeFromVisitor.INSTANCE) {
                    bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                try {
                    boolean done = false;
                    while (!done) {
                        // A tag is the field number times 8 plus the wire type, so 8 means field 1
                        // as a varint; a tag of 0 means end of input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8: {
                                int rawValue = input.readEnum();
                                // A number such as 5 is kept as an unknown varint for field 1 and
                                // written back out unchanged, while hasTimeState stays false.
                                if (WiFiTStatus.State.forNumber(rawValue) == null) {
                                    // Unknown enum values are kept as unknown fields
                                    super.mergeVarintField(1, rawValue);
                                } else {
                                    bitField0_ |= 0x00000001;
                                    timeState_ = rawValue;
                                }
                                break;
                            }
                            default:
                                // parseUnknownField stores unrecognised fields and returns false
                                // on an end-group tag, which ends this message too.
                                if (!parseUnknownField(tag, input)) {
                                    done = true;
                                }
                                break;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // dynamicMethod declares no checked exceptions, so parse errors are wrapped,
                    // carrying the partly filled message with them.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
                // The parsed values were merged into this instance; the returned object is not the
                // result.
                return DEFAULT_INSTANCE;
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking on the class, with PARSER volatile, so racing threads
                // publish a single parser.
                if (PARSER == null) {
                    synchronized (WiFiTStatus.class) {
                        if (PARSER == null) {
                            PARSER =
                                    new DefaultInstanceBasedParser<WiFiTStatus>(
                                            DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
            default:
                throw new UnsupportedOperationException();
        }
    }


    private static final WiFiTStatus DEFAULT_INSTANCE;
    static {
        WiFiTStatus defaultInstance = new WiFiTStatus();
        DEFAULT_INSTANCE = defaultInstance;
        // Freezing happens after the assignment, so the default instance is complete before any
        // parse or builder relies on it.
        defaultInstance.makeImmutable();
    }

    public static WiFiTStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<WiFiTStatus> PARSER;

    public static com.google.protobuf.Parser<WiFiTStatus> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
