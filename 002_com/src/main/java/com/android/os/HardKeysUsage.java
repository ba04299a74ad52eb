/*
 * Holds one optional enum field, state, which names a key counter (power, volume up or volume
 * down), as a lite protocol buffer message and converts it to and from the wire format. Builder
 * copies the instance before each change and delegates to the private setState and clearState,
 * while hasState and getState read the instance directly. Bit 0 of bitField0_ records whether
 * state is present, and writeTo, getSerializedSize, the merge visitor and the stream parser all
 * respect it. The runtime calls dynamicMethod to create instances and builders, merge, parse and
 * return the shared immutable DEFAULT_INSTANCE or the lazily created parser.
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

public final class HardKeysUsage extends GeneratedMessageLite<HardKeysUsage, HardKeysUsage.Builder> implements HardKeysUsageOrBuilder {
    /**
     * Prototype behind parseFrom, newBuilder and the parser; frozen by the static block, so it
     * must not be changed.
     */
    private static final HardKeysUsage DEFAULT_INSTANCE = new HardKeysUsage();
    /**
     * Volatile so a thread that sees a non-null value also sees a fully constructed parser.
     */
    private static volatile Parser<HardKeysUsage> PARSER = null;
    public static final int STATE_FIELD_NUMBER = 1;
    /**
     * Only bit 0 is used: it is set when state is present, including when state holds 0.
     */
    private int bitField0_;
    /**
     * Holds the raw enum number, not the constant, so a value outside 0 to 2 can still be stored
     * and written out.
     */
    private int state_ = 0;

    public enum State implements Internal.EnumLite {
        power_key_count(0),
        volume_up_count(1),
        volume_down_count(2);
        
        public static final int power_key_count_VALUE = 0;
        public static final int volume_down_count_VALUE = 2;
        public static final int volume_up_count_VALUE = 1;
        private static final Internal.EnumLiteMap<State> internalValueMap = new Internal.EnumLiteMap<State>() {
            public State findValueByNumber(int number) {
                return State.forNumber(number);
            }
        };
        private final int value;

        public final int getNumber() {
            return this.value;
        }

        @Deprecated
        public static State valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Maps 0, 1 and 2 to their constants and any other number to null; the parser uses null to
         * decide a value is unknown.
         */
        public static State forNumber(int value) {
            switch (value) {
                case 0:
                    return power_key_count;
                case 1:
                    return volume_up_count;
                case 2:
                    return volume_down_count;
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

    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<HardKeysUsage, Builder> implements HardKeysUsageOrBuilder {
        private Builder() {
            super(HardKeysUsage.DEFAULT_INSTANCE);
        }

        public boolean hasState() {
            return this.instance.hasState();
        }

        public State getState() {
            return this.instance.getState();
        }

        public Builder setState(State value) {
            // Copies before changing so the builder never alters a message it has already handed
            // out.
            copyOnWrite();
            this.instance.setState(value);
            return this;
        }

        public Builder clearState() {
            copyOnWrite();
            this.instance.clearState();
            return this;
        }
    }

    private void setState(State value) {
        // A null constant is rejected because there is no number to store.
        if (value == null) {
            throw new NullPointerException();
        }
        this.bitField0_ |= 1;
        this.state_ = value.getNumber();
    }

    private void clearState() {
        // AND with -2 clears only bit 0; state_ returns to 0, matching the default
        // power_key_count.
        this.bitField0_ &= -2;
        this.state_ = 0;
    }

    public boolean hasState() {
        return (this.bitField0_ & 1) == 1;
    }

    public State getState() {
        State result = State.forNumber(this.state_);
        // An unknown stored number reads back as power_key_count, so callers never receive null.
        return result == null ? State.power_key_count : result;
    }

    static {
        // Runs after DEFAULT_INSTANCE is constructed, freezing the shared default before any parse
        // or builder uses it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    private HardKeysUsage() {
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // Writes field 1 only when present; a default value that was never set costs no bytes.
        if ((this.bitField0_ & 1) == 1) {
            output.writeEnum(1, this.state_);
        }
        // Also writes fields kept from parsing, such as state numbers that forNumber did not
        // recognise.
        this.unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
        // Memoized size; -1 means not computed yet. Setting volume_down_count gives 1 tag byte
        // plus 1 value byte, so 2.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((this.bitField0_ & 1) == 1) {
            size = 0 + CodedOutputStream.computeEnumSize(1, this.state_);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    public static HardKeysUsage parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static HardKeysUsage parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static HardKeysUsage parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static HardKeysUsage parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static HardKeysUsage parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static HardKeysUsage parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static HardKeysUsage parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static HardKeysUsage parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static HardKeysUsage parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static HardKeysUsage parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(HardKeysUsage prototype) {
        // Merges the prototype into a fresh builder instead of sharing the prototype's storage.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static HardKeysUsage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<HardKeysUsage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new HardKeysUsage();
            case NEW_BUILDER:
                return new Builder();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case VISIT:
                Visitor visitor = (Visitor) arg0;
                HardKeysUsage other = (HardKeysUsage) arg1;
                // Under a merge, other's state replaces this one only when other.hasState() is
                // true.
                this.state_ = visitor.visitInt(hasState(), this.state_, other.hasState(), other.state_);
                if (visitor == MergeFromVisitor.INSTANCE) {
                    // Presence is combined only for merges; for other visitors the bits are left
                    // as they are.
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            // 8 equals (field 1 << 3) | wire type 0, the varint encoding used for
                            // enums.
                            if (tag == 8) {
                                int rawValue = input.readEnum();
                                if (State.forNumber(rawValue) == null) {
                                    // For example a raw value of 5 is kept as an unknown varint
                                    // for field 1; hasState stays false and getState returns
                                    // power_key_count.
                                    super.mergeVarintField(1, rawValue);
                                } else {
                                    // Parsed known values set presence exactly as setState does.
                                    this.bitField0_ |= 1;
                                    this.state_ = rawValue;
                                }
                            } else if (!parseUnknownField(tag, input)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly parsed message is attached so that the caller can inspect
                        // what was read before the failure.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        // Plain I/O failures are turned into InvalidProtocolBufferException first,
                        // so callers always see one error type.
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                // falls through to return the default instance
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case GET_PARSER:
                // Double-checked locking: the outer test skips the lock once the parser exists,
                // and the inner test stops two threads from both creating it.
                if (PARSER == null) {
                    synchronized (HardKeysUsage.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
