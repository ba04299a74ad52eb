/*
 * Holds one optional enum field, state (FAIL or OK), as a lite protocol buffer message and
 * converts it to and from the wire format. Readers use hasState and getState. Writers go through
 * Builder, which copies the instance before each change and then calls the private setters.
 * Whether state is present is kept in bit 0 of bitField0_, which the setters, writeTo,
 * getSerializedSize and the stream parser all read or update. The protobuf runtime reaches
 * parsing, merging, builder creation and parser lookup through dynamicMethod, with the immutable
 * DEFAULT_INSTANCE as the prototype.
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

public final class FPSAuthInfo extends GeneratedMessageLite<FPSAuthInfo, FPSAuthInfo.Builder> implements FPSAuthInfoOrBuilder {
    /**
     * Shared prototype for every parse and builder; it is made immutable in the static block, so
     * it must never be changed.
     */
    private static final FPSAuthInfo DEFAULT_INSTANCE = new FPSAuthInfo();
    /**
     * Created lazily in GET_PARSER; volatile so the double-checked lock there publishes a fully
     * built parser.
     */
    private static volatile Parser<FPSAuthInfo> PARSER = null;
    public static final int STATE_FIELD_NUMBER = 1;
    /**
     * Bit 0 set means state was explicitly set or parsed, even when its number equals the default
     * 0.
     */
    private int bitField0_;
    private int state_ = 0;

    public enum State implements Internal.EnumLite {
        FAIL(0),
        OK(1);
        
        public static final int FAIL_VALUE = 0;
        public static final int OK_VALUE = 1;
        /**
         * Lets the runtime map wire numbers to constants; unknown numbers yield null through
         * forNumber.
         */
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
         * Returns null for any number other than 0 or 1, so callers can detect values that newer
         * senders may add.
         */
        public static State forNumber(int value) {
            switch (value) {
                case 0:
                    return FAIL;
                case 1:
                    return OK;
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

    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<FPSAuthInfo, Builder> implements FPSAuthInfoOrBuilder {
        private Builder() {
            super(FPSAuthInfo.DEFAULT_INSTANCE);
        }

        public boolean hasState() {
            return this.instance.hasState();
        }

        public State getState() {
            return this.instance.getState();
        }

        public Builder setState(State value) {
            // Copies the shared instance first so that messages already built from this builder
            // are not changed.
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
        if (value == null) {
            throw new NullPointerException();
        }
        // Marks presence before storing the number; without the bit, writeTo would skip the field.
        this.bitField0_ |= 1;
        this.state_ = value.getNumber();
    }

    private void clearState() {
        // -2 is all bits except bit 0, so only the presence flag for state is cleared.
        this.bitField0_ &= -2;
        this.state_ = 0;
    }

    public boolean hasState() {
        return (this.bitField0_ & 1) == 1;
    }

    public State getState() {
        State result = State.forNumber(this.state_);
        // A stored number with no matching constant reads back as FAIL rather than null.
        return result == null ? State.FAIL : result;
    }

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private FPSAuthInfo() {
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // Absent fields are not written, so a cleared message serializes to just its unknown
        // fields.
        if ((this.bitField0_ & 1) == 1) {
            output.writeEnum(1, this.state_);
        }
        // Re-emits fields this class does not know, including out-of-range state numbers, so they
        // survive a round trip.
        this.unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
        // -1 means not yet computed; the result is cached because the fields can no longer change
        // once the message is built.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((this.bitField0_ & 1) == 1) {
            // With state OK this is 1 tag byte plus 1 varint byte, giving 2.
            size = 0 + CodedOutputStream.computeEnumSize(1, this.state_);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    public static FPSAuthInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static FPSAuthInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static FPSAuthInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static FPSAuthInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static FPSAuthInfo parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static FPSAuthInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static FPSAuthInfo parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static FPSAuthInfo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static FPSAuthInfo parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static FPSAuthInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(FPSAuthInfo prototype) {
        // Starts from the empty default and copies in the prototype's fields, so the prototype
        // itself is left unchanged.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static FPSAuthInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<FPSAuthInfo> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new FPSAuthInfo();
            case NEW_BUILDER:
                return new Builder();
            case IS_INITIALIZED:
                // Any non-null result tells the runtime the message is initialized; there are no
                // required fields to check.
                return DEFAULT_INSTANCE;
            case VISIT:
                Visitor visitor = (Visitor) arg0;
                FPSAuthInfo other = (FPSAuthInfo) arg1;
                // For a merge, visitInt takes other's value when other has state set; otherwise
                // this value stays.
                this.state_ = visitor.visitInt(hasState(), this.state_, other.hasState(), other.state_);
                if (visitor == MergeFromVisitor.INSTANCE) {
                    // Presence bits are combined only when merging, so a field set on either side
                    // stays set.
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
                            // Tag 8 is field 1 with wire type 0 (varint): (1 << 3) | 0.
                            if (tag == 8) {
                                int rawValue = input.readEnum();
                                if (State.forNumber(rawValue) == null) {
                                    // A number that matches no constant is kept as an unknown
                                    // varint for field 1 and the presence bit stays clear, so
                                    // getState still reports FAIL.
                                    super.mergeVarintField(1, rawValue);
                                } else {
                                    this.bitField0_ |= 1;
                                    this.state_ = rawValue;
                                }
                            } else if (!parseUnknownField(tag, input)) {
                                done = true;
                            }
                        } else {
                            // Tag 0 means the input is exhausted.
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Wrapped unchecked because dynamicMethod cannot throw checked exceptions;
                        // the partly filled message goes with the error.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                // falls through to return the default instance
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Nothing to freeze: the only field is a primitive int.
                return null;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (FPSAuthInfo.class) {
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
