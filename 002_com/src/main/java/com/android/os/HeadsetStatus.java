/*
 * Holds one optional enum that records whether a headset is plugged in or out, as a protocol
 * buffers lite message. Presence is tracked by bit 0x1 of bitField0_ and the value by the raw
 * number in state_; the Builder changes its own instance through the private setters after
 * copyOnWrite. Every parseFrom overload hands DEFAULT_INSTANCE to the base class, which reaches
 * dynamicMethod, where MERGE_FROM_STREAM fills a fresh instance tag by tag. writeTo and
 * getSerializedSize emit field 1 only when its bit is set, followed by any unknown fields kept
 * from parsing.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Android headset plug in/out state.
 */
public final class HeadsetStatus extends
        GeneratedMessageLite<HeadsetStatus, HeadsetStatus.Builder> implements
        HeadsetStatusOrBuilder {
    /**
     * Kept private so new instances come only from dynamicMethod NEW_MUTABLE_INSTANCE and the
     * static initializer; a new instance has state_ 0 and no presence bit.
     */
    private HeadsetStatus() {}

    /**
     * Each constant carries the number used on the wire, returned by getNumber and stored in
     * state_.
     */
    public enum State implements com.google.protobuf.Internal.EnumLite {
        PLUG_OUT(0),
        PLUG_IN(1);

        private final int value;
        public static final int PLUG_OUT_VALUE = 0;
        public static final int PLUG_IN_VALUE = 1;

        @Override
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
         * Numbers other than 0 and 1 give null, for example forNumber(2); callers must handle it,
         * as getState falls back to PLUG_OUT and the parser moves the number into unknown fields.
         */
        public static State forNumber(int value) {
            switch (value) {
            case 0:
                return PLUG_OUT;
            case 1:
                return PLUG_IN;
            default:
                return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<State>
            internalGetValueMap() {
        return internalValueMap;
        }
        /**
         * Lookups by number go through forNumber, so this map also yields null for any number
         * outside 0 and 1.
         */
        private static final com.google.protobuf.Internal.EnumLiteMap<
            State> internalValueMap =
                new com.google.protobuf.Internal.EnumLiteMap<State>() {
                public State findValueByNumber(int number) {
                    return State.forNumber(number);
                    }
             };

        private State(int value) {
            this.value = value;
        }
    }

    /**
     * in|out state of headset
     */
    public static final int STATE_FIELD_NUMBER = 1;
    /**
     * Raw enum number; it is only treated as set when bit 0x1 of bitField0_ is on.
     */
    private int state_;
    /**
     * @return Whether the state field is set.
     */
    @Override
    public boolean hasState() {
        // Presence is separate from the value because PLUG_OUT is 0, the same as an unset state_;
        // after setState(PLUG_OUT) this returns true while state_ is still 0.
        return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * @return The state, or PLUG_OUT if the stored number is unknown.
     */
    @Override
    public State getState() {
        // If state_ ever held a number with no constant, the caller gets PLUG_OUT rather than
        // null.
        State result = State.forNumber(state_);
        return result == null ? State.PLUG_OUT :result;
    }
    /**
     * @param value The state to set.
     */
    private void setState(State value) {
        // The null check comes before any write, so a rejected call leaves both the bit and state_
        // unchanged.
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        state_ = value.getNumber();

    }
    private void clearState() {
        // Clearing resets both the bit and the number, so the field again matches a fresh
        // instance.
        bitField0_ = (bitField0_ & ~0x00000001);
        state_ = 0;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
        // Only a present field is written, under field number 1 as a varint; unknown fields follow
        // so data this class did not recognize still round-trips.
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            output.writeEnum(1, state_);
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // A stored value other than -1 means the size was already computed and is returned as is;
        // otherwise it is summed in the same order writeTo uses and cached.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            size += CodedOutputStream.computeEnumSize(1, state_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Each overload passes DEFAULT_INSTANCE so the base class can create a new mutable instance
     * and fill it through MERGE_FROM_STREAM.
     */
    public static com.android.os.HeadsetStatus parseFrom(
            ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static com.android.os.HeadsetStatus parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.android.os.HeadsetStatus parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }
    public static com.android.os.HeadsetStatus parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.android.os.HeadsetStatus parseFrom(InputStream input)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static com.android.os.HeadsetStatus parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.android.os.HeadsetStatus parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.android.os.HeadsetStatus parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.android.os.HeadsetStatus parseFrom(
            CodedInputStream input)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }
    public static com.android.os.HeadsetStatus parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        // The no-argument form starts from the empty default; the prototype form then merges in
        // only the fields the prototype has set.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(com.android.os.HeadsetStatus prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Builder for the in|out state of headset
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
            com.android.os.HeadsetStatus, Builder> implements
            HeadsetStatusOrBuilder {
        // Construct using com.android.os.HeadsetStatus.newBuilder()
        private Builder() {
            // The builder starts on DEFAULT_INSTANCE; each mutating method calls copyOnWrite first
            // so the shared default is not modified.
            super(DEFAULT_INSTANCE);
        }


        /**
         * in|out state of headset
         */
        @Override
        public boolean hasState() {
            return instance.hasState();
        }
        /**
         * in|out state of headset
         */
        @Override
        public State getState() {
            return instance.getState();
        }
        /**
         * in|out state of headset
         */
        public Builder setState(State value) {
            // copyOnWrite must come before the private setter, otherwise the write could land on
            // an instance that is shared.
            copyOnWrite();
            instance.setState(value);
            return this;
        }
        /**
         * in|out state of headset
         */
        public Builder clearState() {
            copyOnWrite();
            instance.clearState();
            return this;
        }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        // Single dispatch point the base class calls for creation, merging, parsing and parser
        // lookup.
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new com.android.os.HeadsetStatus();
            }
            case IS_INITIALIZED: {
                // A non-null result reports the message as initialized; the only field is
                // optional, so there is nothing to check.
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Only a primitive field is held, so there is nothing extra to freeze.
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                com.android.os.HeadsetStatus other = (com.android.os.HeadsetStatus) arg1;
                // The visitor picks the resulting number from both sides' presence and values;
                // when merging, the other side's bits are OR'd in, so if this is unset and other
                // holds PLUG_IN, state_ becomes 1 and the bit turns on.
                state_ = visitor.visitInt(hasState(), state_,
                    other.hasState(), other.state_);
                if (visitor == GeneratedMessageLite.MergeFromVisitor
                    .INSTANCE) {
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
                        // readTag returns 0 at end of input; tag 8 is field 1 shifted left by 3
                        // with wire type 0 (varint).
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:  // end of message
                                done = true;
                                break;

                            case 8: {  // field 1, WIRETYPE_VARINT
                                int rawValue = input.readEnum();
                                State value = State.forNumber(rawValue);
                                if (value == null) {
                                    // A number with no constant, such as 5, is kept as an unknown
                                    // varint for field 1 instead of in state_, so hasState stays
                                    // false and writeTo still re-emits the number.
                                    super.mergeVarintField(1, rawValue);
                                } else {
                                    bitField0_ |= 0x00000001;
                                    state_ = rawValue;
                                }
                                break;
                            }
                            default: {
                                // A false result, as for an end-group tag, stops the loop; other
                                // unknown fields are stored and reading continues.
                                if (!parseUnknownField(tag, input)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // The partly filled message is attached to the exception before it is wrapped,
                    // so the caller can inspect what was read.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                        new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
                // fall through
            }
            // After a successful stream merge the data already sits in this instance, so falling
            // through here only supplies a non-null return value.
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking on the volatile PARSER creates one parser even when
                // several threads ask at once.
                if (PARSER == null) {
                    synchronized (com.android.os.HeadsetStatus.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Bit 0x1 marks state as present; no other bits are used.
     */
    private int bitField0_;

    private static final com.android.os.HeadsetStatus DEFAULT_INSTANCE;
    static {
        
        {
            // Built once when the class loads and made immutable; every parse, builder and clear
            // path starts from or refers to it.
            com.android.os.HeadsetStatus defaultInstance = new  com.android.os.HeadsetStatus();
            defaultInstance.makeImmutable();
            DEFAULT_INSTANCE = defaultInstance;
        }
    }

    public static com.android.os.HeadsetStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<
            HeadsetStatus> PARSER;

    public static com.google.protobuf.Parser<HeadsetStatus> parser() {
        // getParserForType reaches dynamicMethod with GET_PARSER, returning the lazily created
        // shared parser.
        return DEFAULT_INSTANCE.getParserForType();
    }

}
