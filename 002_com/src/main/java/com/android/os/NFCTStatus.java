/*
 * Holds one optional enum field, timeState, as a protobuf-lite message whose field 1 carries a
 * State of Time_Start or Time_End. Whether the field is present lives in bit 0x1 of bitField0_,
 * and serialization, size counting and parsing all check that bit, so an absent field reads as
 * Time_Start and is not written. A Builder wraps an instance and copies it before every change.
 * All static parse overloads feed the library with the immutable DEFAULT_INSTANCE, and the library
 * drives creation, merging and stream decoding through dynamicMethod.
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

public final class NFCTStatus extends
        GeneratedMessageLite<NFCTStatus, NFCTStatus.Builder> implements
        NFCTStatusOrBuilder {
    private NFCTStatus() {
    }

    /**
     * Wire numbers for timeState; only 0 and 1 have entries, and any other number read from a
     * stream is kept as unknown data rather than mapped.
     */
    public enum State implements Internal.EnumLite {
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


        @Override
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
         * @param value The numeric wire value of the corresponding enum entry.
         * @return The enum associated with the given numeric wire value.
         */
        public static State forNumber(int value) {
            // Returns null for any number except 0 and 1; for example, 1 gives Time_End and 3
            // gives null.
            switch (value) {
                case 0:
                    return Time_Start;
                case 1:
                    return Time_End;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<State>
                internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Lookup the protobuf library uses to resolve numbers for this enum; it defers to
         * forNumber, so unknown numbers also yield null here.
         */
        private static final Internal.EnumLiteMap<
                State> internalValueMap =
                new Internal.EnumLiteMap<State>() {
                    @Override
                    public State findValueByNumber(int number) {
                        return State.forNumber(number);
                    }
                };

        private final int value;

        private State(int value) {
            this.value = value;
        }
    }

    private int bitField0_;
    public static final int TIME_STATE_FIELD_NUMBER = 1;
    /**
     * Raw wire number, 0 when unset, which matches Time_Start; presence must therefore be read
     * from bitField0_.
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
    public State getTimeState() {
        @SuppressWarnings("deprecation")
        State result = State.forNumber(timeState_);
        // Guarantees a non-null result: an unknown stored number, or an unset field, reads as
        // Time_Start.
        return result == null ? State.Time_Start : result;
    }

    /**
     * @param value The timeState to set.
     */
    private void setTimeState(State value) {
        // A null argument throws before the presence bit changes, leaving the field untouched.
        if (value == null) { throw new NullPointerException(); }
        bitField0_ |= 0x00000001;
        timeState_ = value.getNumber();
    }

    private void clearTimeState() {
        // Resets both the bit and the number, so hasTimeState turns false and writeTo omits the
        // field.
        bitField0_ = (bitField0_ & ~0x00000001);
        timeState_ = 0;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Writes field 1 only when set, even for an explicit Time_Start; preserved unknown data,
        // such as unrecognized enum numbers, follows from unknownFields.
        if ((bitField0_ & 0x00000001) == 0x00000001) {
            output.writeEnum(1, timeState_);
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // Reuses the stored size when it is not -1, the not-yet-computed marker.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if ((bitField0_ & 0x00000001) == 0x00000001) {
            // A set Time_End, value 1, adds 2 bytes: one for the tag of field 1 and one for the
            // varint.
            size += CodedOutputStream.computeEnumSize(1, timeState_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    public static NFCTStatus parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NFCTStatus parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NFCTStatus parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static NFCTStatus parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static NFCTStatus parseFrom(InputStream input)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NFCTStatus parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and parses only that many bytes, so consecutive messages
     * can be read from one stream.
     */
    public static NFCTStatus parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static NFCTStatus parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static NFCTStatus parseFrom(CodedInputStream input)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static NFCTStatus parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        // A new builder starts from the immutable default, with timeState unset.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(NFCTStatus prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Mutable front for building messages; getters read the wrapped instance, and each setter
     * first copies it.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    NFCTStatus, Builder> implements
            NFCTStatusOrBuilder {
        // Construct using com.android.os.NFCTStatus.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * @return Whether the timeState field is set.
         */
        @Override
        public boolean hasTimeState() {
            return instance.hasTimeState();
        }
        /**
         * @return The timeState.
         */
        @Override
        public State getTimeState() {
            return instance.getTimeState();
        }
        /**
         * @param value The timeState to set.
         * @return This builder for chaining.
         */
        public Builder setTimeState(State value) {
            // Copying first keeps previously built messages and the shared default unchanged.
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
     * Dispatches lifecycle requests from the protobuf library; unhandled kinds throw
     * UnsupportedOperationException.
     */
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new NFCTStatus();
            }
            case IS_INITIALIZED: {
                // Returning non-null reports the message as initialized; there are no required
                // fields to check.
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // There is nothing to freeze, since the only field is a plain int.
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                NFCTStatus other = (NFCTStatus) arg1;
                // When merging, the other message's value replaces this one only if the other has
                // the field set.
                timeState_ = visitor.visitInt(hasTimeState(), timeState_,
                        other.hasTimeState(), other.timeState_);
                // Presence bits are OR-ed only for a merge, so the field stays set if either side
                // had it.
                if (visitor == MergeFromVisitor.INSTANCE) {
                    bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                try {
                    boolean done = false;
                    while (!done) {
                        // A tag of 0 means end of input and ends the loop.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8: {
                                int rawValue = input.readEnum();
                                // Tag 8 is field 1 with varint wire type. An unknown number such
                                // as 7 is stored as an unknown varint field 1, leaving
                                // hasTimeState false and getTimeState at Time_Start, while writeTo
                                // still emits the 7.
                                if (State.forNumber(rawValue) == null) {
                                    // Unknown enum values are kept as unknown fields
                                    super.mergeVarintField(1, rawValue);
                                } else {
                                    bitField0_ |= 0x00000001;
                                    timeState_ = rawValue;
                                }
                                break;
                            }
                            default:
                                // Unrecognized tags are skipped or saved as unknown; a false
                                // result, as for an end-group tag, ends parsing.
                                if (!parseUnknownField(tag, input)) {
                                    done = true;
                                }
                                break;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // The unchecked wrapper carries this partly parsed message, and I/O errors are
                    // converted to InvalidProtocolBufferException first so callers see one
                    // exception type.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(e.getMessage())
                                    .setUnfinishedMessage(this));
                }
                return DEFAULT_INSTANCE;
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // The volatile field with double-checked locking ensures concurrent first callers
                // share one parser.
                Parser<NFCTStatus> parser = PARSER;
                if (parser == null) {
                    synchronized (NFCTStatus.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<NFCTStatus>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
        }
        throw new UnsupportedOperationException();
    }


    /**
     * Shared empty template, made immutable in the static block below; builders and parsers start
     * from it.
     */
    private static final NFCTStatus DEFAULT_INSTANCE;
    static {
        NFCTStatus defaultInstance = new NFCTStatus();
        DEFAULT_INSTANCE = defaultInstance;
        defaultInstance.makeImmutable();
    }

    public static NFCTStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<NFCTStatus> PARSER;

    public static Parser<NFCTStatus> parser() {
        // Yields the same lazily created parser that the GET_PARSER branch builds.
        return DEFAULT_INSTANCE.getParserForType();
    }
}
