/*
 * Holds one optional enum field, micState, as a protobuf-lite message whose field 1 carries a
 * State of Un_Muted or Muted. A presence bit in bitField0_ records whether the field was set.
 * writeTo, getSerializedSize and the stream parser all check that bit, so an unset field is never
 * written and reads back as Un_Muted. Messages are made through the Builder, which copies its
 * instance before each change. Every static parseFrom overload hands its bytes to the library with
 * the immutable DEFAULT_INSTANCE as template, and the library then calls dynamicMethod to create,
 * merge and parse instances.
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

public final class MicMuteStatus extends
        GeneratedMessageLite<MicMuteStatus, MicMuteStatus.Builder> implements
        MicMuteStatusOrBuilder {
    private MicMuteStatus() {
    }

    public enum State implements Internal.EnumLite {
        /**
         * <code>Un_Muted = 0;</code>
         */
        Un_Muted(0),
        /**
         * <code>Muted = 1;</code>
         */
        Muted(1),
        ;

        /**
         * <code>Un_Muted = 0;</code>
         */
        public static final int Un_Muted_VALUE = 0;
        /**
         * <code>Muted = 1;</code>
         */
        public static final int Muted_VALUE = 1;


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
            // Maps a wire number straight to its entry: 1 gives Muted, while 2 or -1 give null,
            // which callers check to tell known numbers from unknown ones.
            switch (value) {
                case 0:
                    return Un_Muted;
                case 1:
                    return Muted;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<State>
                internalGetValueMap() {
            return internalValueMap;
        }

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

    /**
     * Presence bits: bit 0x1 is set only when micState was set or parsed with a known value, and
     * clearMicState clears it.
     */
    private int bitField0_;
    public static final int MIC_STATE_FIELD_NUMBER = 1;
    /**
     * Raw wire number of the state, 0 when never set, so on its own it cannot tell an explicit
     * Un_Muted from an absent field.
     */
    private int micState_;

    /**
     * @return Whether the micState field is set.
     */
    @Override
    public boolean hasMicState() {
        // Tests the presence bit rather than micState_, because a stored 0 means Un_Muted both
        // when set and when absent.
        return ((bitField0_ & 0x00000001) == 0x00000001);
    }

    /**
     * @return The micState.
     */
    @Override
    public State getMicState() {
        @SuppressWarnings("deprecation")
        State result = State.forNumber(micState_);
        // A number with no matching entry falls back to Un_Muted instead of null, so callers
        // always receive a non-null State.
        return result == null ? State.Un_Muted : result;
    }

    /**
     * @param value The micState to set.
     */
    private void setMicState(State value) {
        if (value == null) { throw new NullPointerException(); }
        bitField0_ |= 0x00000001;
        micState_ = value.getNumber();
    }

    private void clearMicState() {
        // Clearing the bit and zeroing the number makes writeTo skip the field and the getter
        // report Un_Muted again.
        bitField0_ = (bitField0_ & ~0x00000001);
        micState_ = 0;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Only a set field is written, as varint field 1. An explicit Un_Muted is still emitted
        // because its bit is set, and unknown numbers kept during parsing go out through
        // unknownFields.
        if ((bitField0_ & 0x00000001) == 0x00000001) {
            output.writeEnum(1, micState_);
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 marks the size as not yet computed; once stored, later calls return it without
        // recounting.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if ((bitField0_ & 0x00000001) == 0x00000001) {
            // For example, a set Muted costs 2 bytes: one tag byte for field 1 and one varint byte
            // for the value 1. An explicit Un_Muted also costs 2.
            size += CodedOutputStream.computeEnumSize(1, micState_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    public static MicMuteStatus parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        // Each parseFrom and parseDelimitedFrom overload passes its input to the library with
        // DEFAULT_INSTANCE as template, and decoding then runs through MERGE_FROM_STREAM below.
        // Malformed data surfaces as InvalidProtocolBufferException.
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static MicMuteStatus parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MicMuteStatus parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static MicMuteStatus parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MicMuteStatus parseFrom(InputStream input)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static MicMuteStatus parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static MicMuteStatus parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static MicMuteStatus parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static MicMuteStatus parseFrom(CodedInputStream input)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static MicMuteStatus parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(MicMuteStatus prototype) {
        // Copies the prototype's set fields over the default through the VISIT merge below; an
        // unset micState in the prototype stays unset.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    MicMuteStatus, Builder> implements
            MicMuteStatusOrBuilder {
        // Construct using com.android.os.MicMuteStatus.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * @return Whether the micState field is set.
         */
        @Override
        public boolean hasMicState() {
            return instance.hasMicState();
        }
        /**
         * @return The micState.
         */
        @Override
        public State getMicState() {
            return instance.getMicState();
        }
        /**
         * @param value The micState to set.
         * @return This builder for chaining.
         */
        public Builder setMicState(State value) {
            // copyOnWrite gives the builder its own instance before the change, so a message
            // already handed out by build, or the shared default, is not altered.
            copyOnWrite();
            instance.setMicState(value);
            return this;
        }
        /**
         * @return This builder for chaining.
         */
        public Builder clearMicState() {
            copyOnWrite();
            instance.clearMicState();
            return this;
        }
    }
    /**
     * Single entry point the protobuf library calls for each lifecycle step; any step not handled
     * here throws UnsupportedOperationException.
     */
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new MicMuteStatus();
            }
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
                Visitor visitor = (Visitor) arg0;
                MicMuteStatus other = (MicMuteStatus) arg1;
                // With the merge visitor, the other message's value wins when it has the field
                // set; otherwise this message keeps its own value.
                micState_ = visitor.visitInt(hasMicState(), micState_,
                        other.hasMicState(), other.micState_);
                // Presence bits are combined only when merging, so afterwards the field counts as
                // set if either side had it.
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
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8: {
                                int rawValue = input.readEnum();
                                // Tag 8 is field 1 with varint wire type. A raw 5, for example,
                                // has no entry, so it is kept as an unknown varint field 1 and the
                                // presence bit stays clear. hasMicState then reports false and
                                // getMicState returns Un_Muted, yet writeTo still re-emits the 5.
                                if (State.forNumber(rawValue) == null) {
                                    // Unknown enum values are kept as unknown fields
                                    super.mergeVarintField(1, rawValue);
                                } else {
                                    bitField0_ |= 0x00000001;
                                    micState_ = rawValue;
                                }
                                break;
                            }
                            default:
                                // Other fields are skipped or stored as unknown; a false result,
                                // as for an end-group tag, stops parsing.
                                if (!parseUnknownField(tag, input)) {
                                    done = true;
                                }
                                break;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Parse failures are wrapped in an unchecked exception carrying this partly
                    // filled message. I/O errors are first turned into
                    // InvalidProtocolBufferException, so both cases reach the caller in the same
                    // form.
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
                // Double-checked locking on the volatile PARSER makes concurrent first callers
                // share a single parser instance.
                Parser<MicMuteStatus> parser = PARSER;
                if (parser == null) {
                    synchronized (MicMuteStatus.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<MicMuteStatus>(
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


    private static final MicMuteStatus DEFAULT_INSTANCE;
    static {
        MicMuteStatus defaultInstance = new MicMuteStatus();
        DEFAULT_INSTANCE = defaultInstance;
        defaultInstance.makeImmutable();
    }

    public static MicMuteStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<MicMuteStatus> PARSER;

    public static Parser<MicMuteStatus> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
