/*
 * Holds one optional enum field, field number 1, as a protobuf-lite message and converts it to and
 * from the wire format. A presence bit in bitField0_ records whether the field was set, and
 * writeTo and getSerializedSize emit the field only when that bit is on, followed by any unknown
 * fields kept from parsing. The static parseFrom overloads and the Builder both start from the
 * immutable DEFAULT_INSTANCE. The library drives parsing, merging and builder creation through
 * dynamicMethod. A Builder changes its own copy of the message through copyOnWrite and the private
 * setters here.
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

public final class BTTStatus extends
        GeneratedMessageLite<BTTStatus, BTTStatus.Builder> implements
        BTTStatusOrBuilder {
    private BTTStatus() {
        // Number 0 maps to Time_Start, so a fresh message reads as Time_Start even though
        // hasTimeState() is false.
        timeState_ = 0;
    }

    /**
     * Wire values of the time state field; forNumber maps an int back to a constant and gives null
     * for any number other than 0 and 1.
     */
    public enum State
            implements Internal.EnumLite {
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
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static State valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Parsing uses this to reject unknown numbers: for example, 2 falls to the default branch
         * and returns null, and the parser then keeps the raw value as an unknown field.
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

        public static Internal.EnumLiteMap<State>
        internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Lookup table handed to the protobuf library through internalGetValueMap; it delegates to
         * forNumber, so both paths agree on which numbers are known.
         */
        private static final Internal.EnumLiteMap<
                State> internalValueMap =
                new Internal.EnumLiteMap<State>() {
                    public State findValueByNumber(int number) {
                        return State.forNumber(number);
                    }
                };

        private final int value;

        private State(int value) {
            this.value = value;
        }
    }


    public static final int TIME_STATE_FIELD_NUMBER = 1;
    /**
     * Bit 0x1 marks that the time state was set or parsed; no other bit is used in this class.
     */
    private int bitField0_;
    private int timeState_;

    public boolean hasTimeState() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
    }

    /**
     * Falls back to Time_Start when timeState_ holds a number that forNumber does not know;
     * setTimeState and the stream parser store only known numbers.
     */
    public State getTimeState() {
        State result =
                State.forNumber(timeState_);
        return result == null ? State.Time_Start : result;
    }

    /**
     * Private, so callers change the field through Builder, which copies the instance first; a
     * null value throws before the presence bit is touched.
     */
    private void setTimeState(State value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        timeState_ = value.getNumber();
    }

    /**
     * Clears the presence bit and resets the number to 0, so the field is no longer written and
     * the getter reports Time_Start.
     */
    private void clearTimeState() {
        bitField0_ = (bitField0_ & ~0x00000001);
        timeState_ = 0;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Skipping the field when its bit is clear keeps an unset value off the wire, so it parses
        // back as unset rather than as Time_Start.
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            output.writeEnum(1, timeState_);
        }
        // Unknown fields are written back after field 1, including enum numbers this type does not
        // recognise.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSerializedSize is -1 until computed; after that the cached total is returned,
        // which relies on this instance not changing once it has been sized.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            // computeEnumSize counts the tag plus the varint value; for Time_End (1) that is one
            // tag byte and one value byte, 2 in total.
            size += CodedOutputStream
                    .computeEnumSize(1, timeState_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    public static BTTStatus parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static BTTStatus parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static BTTStatus parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static BTTStatus parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static BTTStatus parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static BTTStatus parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix first and then parses exactly that many bytes, so several
     * messages can share one stream.
     */
    public static BTTStatus parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static BTTStatus parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static BTTStatus parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static BTTStatus parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(BTTStatus prototype) {
        // Starts from the default instance and merges the prototype in, so only fields set on the
        // prototype are copied.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    BTTStatus, Builder> implements
            BTTStatusOrBuilder {
        // Construct using BTTStatus.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        public boolean hasTimeState() {
            return instance.hasTimeState();
        }

        public State getTimeState() {
            return instance.getTimeState();
        }

        public Builder setTimeState(State value) {
            // copyOnWrite gives this builder a private instance before the change, so a message
            // already built from it is not altered.
            copyOnWrite();
            instance.setTimeState(value);
            return this;
        }

        public Builder clearTimeState() {
            copyOnWrite();
            instance.clearTimeState();
            return this;
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new BTTStatus();
            }
            case IS_INITIALIZED: {
                // There are no required fields, so this case returns the default instance without
                // checking anything.
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                BTTStatus other = (BTTStatus) arg1;
                // visitInt chooses the resulting value from both presence flags; during a merge, a
                // value set in other replaces this one.
                timeState_ = visitor.visitInt(hasTimeState(), timeState_,
                        other.hasTimeState(), other.timeState_);
                // Only a merge ORs in the other message's presence bits; other visitors leave
                // bitField0_ as it is.
                if (visitor == MergeFromVisitor
                        .INSTANCE) {
                    bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry =
                        (ExtensionRegistryLite) arg1;
                boolean done = false;
                try {
                    while (!done) {
                        // Tag 8 is field 1 with the varint wire type ((1 << 3) | 0); tag 0 means
                        // the input has ended.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // parseUnknownField stores tags not handled here and returns false
                                // on an end-group tag, which ends this message.
                                if (!parseUnknownField(
                                        tag, input)) {
                                    done = true;
                                }
                                break;
                            }
                            case 8: {
                                int rawValue = input.readEnum();
                                // An unrecognised number such as 5 is kept as an unknown varint
                                // for field 1 instead of being stored, so it survives
                                // re-serialization while the presence bit stays clear.
                                if (State.forNumber(rawValue) == null) {
                                    mergeVarintField(1, rawValue);
                                } else {
                                    bitField0_ |= 0x00000001;
                                    timeState_ = rawValue;
                                }
                                break;
                            }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Parse errors leave this method as a RuntimeException with the partly filled
                    // message attached; a plain IOException is first wrapped as
                    // InvalidProtocolBufferException.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(
                                    e.getMessage()).setUnfinishedMessage(this));
                }
                // fall through
            }
            // A completed stream merge falls through to this case and returns the default
            // instance.
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking on the volatile PARSER creates the parser once, even when
                // several threads ask for it at the same time.
                com.google.protobuf.Parser<BTTStatus> parser = PARSER;
                if (parser == null) {
                    synchronized (BTTStatus.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<BTTStatus>(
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


    private static final BTTStatus DEFAULT_INSTANCE;

    static {
        // The default instance is built and made immutable once, at class load; parsing and both
        // newBuilder methods start from it.
        DEFAULT_INSTANCE = new BTTStatus();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static BTTStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<BTTStatus> PARSER;

    public static com.google.protobuf.Parser<BTTStatus> parser() {
        // Returns the parser that dynamicMethod caches under GET_PARSER.
        return DEFAULT_INSTANCE.getParserForType();
    }
}
