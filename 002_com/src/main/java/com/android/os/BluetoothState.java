package com.android.os;

import android.bluetooth.EnableDisableReasonEnum;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Protobuf-lite message with an optional enum state (field 1), an optional string packagename
 * (field 2) and an optional enum reason (field 3). Instances change only through Builder.
 */
public final class BluetoothState extends
        GeneratedMessageLite<BluetoothState, BluetoothState.Builder> implements
        BluetoothStateOrBuilder {
    /**
     * packagename starts as the empty string, so getPackagename returns a non-null value before
     * anything is set.
     */
    private BluetoothState() {
        packagename_ = "";
    }

    /**
     * Values for state. The wire carries the numbers, so existing numbers must keep their meaning.
     */
    public enum State implements com.google.protobuf.Internal.EnumLite {
        /**
         * <code>OFF = 0;</code>
         */
        OFF(0),
        /**
         * <code>ON = 1;</code>
         */
        ON(1),
        ;

        /**
         * <code>OFF = 0;</code>
         */
        public static final int OFF_VALUE = 0;
        /**
         * <code>ON = 1;</code>
         */
        public static final int ON_VALUE = 1;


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
         * Numbers other than 0 and 1 give null, and the parser keeps such numbers as unknown
         * fields.
         */
        public static State forNumber(int value) {
            switch (value) {
                case 0:
                    return OFF;
                case 1:
                    return ON;
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<State>
        internalGetValueMap() {
            return internalValueMap;
        }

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
     * Bit 0x1 marks state as set, bit 0x2 packagename and bit 0x4 reason.
     */
    private int bitField0_;
    public static final int STATE_FIELD_NUMBER = 1;
    private int state_;
    /**
     * @return Whether the state field is set.
     */
    @Override
    public boolean hasState() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * @return The state.
     */
    @Override
    public BluetoothState.State getState() {
        // An unset state reads as OFF because state_ is then 0.
        BluetoothState.State result = BluetoothState.State.forNumber(state_);
        return result == null ? BluetoothState.State.OFF : result;
    }
    /**
     * @param value The state to set.
     */
    private void setState(BluetoothState.State value) {
        if (value == null) {
            throw new NullPointerException();
        }
        // Setting the bit lets an explicit OFF (0) still be written.
        bitField0_ |= 0x00000001;
        state_ = value.getNumber();

    }
    private void clearState() {
        bitField0_ = (bitField0_ & ~0x00000001);
        state_ = 0;
    }

    public static final int PACKAGENAME_FIELD_NUMBER = 2;
    private String packagename_;
    /**
     * @return Whether the packagename field is set.
     */
    @Override
    public boolean hasPackagename() {
        // Presence is tracked apart from the value, so an explicitly set empty name differs from
        // an unset one.
        return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * @return The packagename.
     */
    @Override
    public String getPackagename() {
        return packagename_;
    }
    /**
     * @return The bytes for packagename.
     */
    @Override
    public ByteString
    getPackagenameBytes() {
        // Encodes to UTF-8 on every call; the result is not cached.
        return ByteString.copyFromUtf8(packagename_);
    }
    /**
     * @param value The packagename to set.
     */
    private void setPackagename(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        // The bit marks the field present even for an empty string.
        bitField0_ |= 0x00000002;
        packagename_ = value;
    }
    private void clearPackagename() {
        bitField0_ = (bitField0_ & ~0x00000002);
        // Restores the default's empty string rather than null.
        packagename_ = getDefaultInstance().getPackagename();
    }
    /**
     * @param value The bytes for packagename to set.
     */
    private void setPackagenameBytes(
            ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000002;
        // Stored as a decoded String; writeTo encodes it back to UTF-8.
        packagename_ = value.toStringUtf8();
    }

    public static final int REASON_FIELD_NUMBER = 3;
    private int reason_;
    @Override
    public boolean hasReason() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    @Override
    public EnableDisableReasonEnum getReason() {
        EnableDisableReasonEnum result = EnableDisableReasonEnum.forNumber(reason_);
        return result == null ? EnableDisableReasonEnum.ENABLE_DISABLE_REASON_UNSPECIFIED : result;
    }
    private void setReason(EnableDisableReasonEnum value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0_ |= 0x00000004;
        reason_ = value.getNumber();
    }
    private void clearReason() {
        bitField0_ = (bitField0_ & ~0x00000004);
        reason_ = 0;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws java.io.IOException {
        // Written in field-number order, then the unknown fields, which include unrecognised state
        // numbers.
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            output.writeEnum(1, state_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
            output.writeString(2, getPackagename());
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
            output.writeEnum(3, reason_);
        }
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 means the size is not computed yet, and the result must match writeTo. Example:
        // packagename "abc" gives tag 18 (1 byte) plus length 3 (1 byte) plus 3 bytes, which is 5.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            size += CodedOutputStream
                    .computeEnumSize(1, state_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
            size += CodedOutputStream.computeStringSize(2, getPackagename());
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
            size += CodedOutputStream.computeEnumSize(3, reason_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    public static BluetoothState parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static BluetoothState parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static BluetoothState parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static BluetoothState parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static BluetoothState parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static BluetoothState parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static BluetoothState parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static BluetoothState parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static BluetoothState parseFrom(
            CodedInputStream input)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static BluetoothState parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        // Starts from the frozen default; setters copy before they write.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(BluetoothState prototype) {
        // Fields set in prototype are merged over the defaults.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    BluetoothState, Builder> implements
            BluetoothStateOrBuilder {
        // Construct using com.android.os.BluetoothState.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * @return Whether the state field is set.
         */
        public boolean hasState() {
            return instance.hasState();
        }
        /**
         * @return The state.
         */
        public BluetoothState.State getState() {
            return instance.getState();
        }
        /**
         * @param value The state to set.
         * @return This builder for chaining.
         */
        public Builder setState(BluetoothState.State value) {
            // Copies first, so a message already built from this builder stays unchanged.
            copyOnWrite();
            instance.setState(value);
            return this;
        }
        /**
         * @return This builder for chaining.
         */
        public Builder clearState() {
            copyOnWrite();
            instance.clearState();
            return this;
        }

        /**
         * @return Whether the packagename field is set.
         */
        @Override
        public boolean hasPackagename() {
            return instance.hasPackagename();
        }
        /**
         * @return The packagename.
         */
        @Override
        public String getPackagename() {
            return instance.getPackagename();
        }
        /**
         * @return The bytes for packagename.
         */
        @Override
        public ByteString
        getPackagenameBytes() {
            return instance.getPackagenameBytes();
        }
        /**
         * @param value The packagename to set.
         * @return This builder for chaining.
         */
        public Builder setPackagename(
                String value) {
            copyOnWrite();
            instance.setPackagename(value);
            return this;
        }
        /**
         * @return This builder for chaining.
         */
        public Builder clearPackagename() {
            copyOnWrite();
            instance.clearPackagename();
            return this;
        }
        /**
         * @param value The bytes for packagename to set.
         * @return This builder for chaining.
         */
        public Builder setPackagenameBytes(
                ByteString value) {
            copyOnWrite();
            instance.setPackagenameBytes(value);
            return this;
        }

        @Override
        public boolean hasReason() {
            return instance.hasReason();
        }
        @Override
        public EnableDisableReasonEnum getReason() {
            return instance.getReason();
        }
        public Builder setReason(EnableDisableReasonEnum value) {
            copyOnWrite();
            instance.setReason(value);
            return this;
        }
        public Builder clearReason() {
            copyOnWrite();
            instance.clearReason();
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
                return new BluetoothState();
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
                BluetoothState other = (BluetoothState) arg1;
                // Each value is chosen by presence flags. Only the merge visitor then ORs in
                // other's bits, so set fields stay marked.
                state_ = visitor.visitInt(hasState(), state_, other.hasState(), other.state_);
                packagename_ = visitor.visitString(hasPackagename(), packagename_,
                        other.hasPackagename(), other.packagename_);
                reason_ = visitor.visitInt(hasReason(), reason_, other.hasReason(), other.reason_);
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
                        // A tag of 0 means end of input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            // 8 is field 1 with the varint wire type: (1 << 3) | 0.
                            case 8: {
                                int rawValue = input.readEnum();
                                // An unknown number leaves hasState false and state_ unchanged. It
                                // is kept for re-emission.
                                if (BluetoothState.State.forNumber(rawValue) == null) {
                                    // Unknown enum values are kept as unknown fields
                                    super.mergeVarintField(1, rawValue);
                                } else {
                                    bitField0_ |= 0x00000001;
                                    state_ = rawValue;
                                }
                                break;
                            }
                            // 18 is field 2 with the length-delimited wire type: (2 << 3) | 2.
                            case 18: {
                                // A repeated occurrence replaces the earlier string, so the last
                                // one wins.
                                String s = input.readString();
                                bitField0_ |= 0x00000002;
                                packagename_ = s;
                                break;
                            }
                            // 24 is field 3 with the varint wire type: (3 << 3) | 0.
                            case 24: {
                                int rawValue = input.readEnum();
                                if (EnableDisableReasonEnum.forNumber(rawValue) == null) {
                                    super.mergeVarintField(3, rawValue);
                                } else {
                                    bitField0_ |= 0x00000004;
                                    reason_ = rawValue;
                                }
                                break;
                            }
                            default:
                                // false means an end-group tag, which ends this message.
                                if (!parseUnknownField(tag, input)) {
                                    done = true;
                                }
                                break;
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Wrapped because dynamicMethod cannot throw checked exceptions; the partial
                    // message goes along with it.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    // I/O failures are turned into the protobuf parse exception type.
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
                return DEFAULT_INSTANCE;
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking on the volatile field creates the parser only once.
                if (PARSER == null) {
                    synchronized (BluetoothState.class) {
                        if (PARSER == null) {
                            PARSER =
                                    new DefaultInstanceBasedParser<BluetoothState>(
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


    private static final BluetoothState DEFAULT_INSTANCE;
    static {
        // The single frozen default; parsing and builders start from it.
        BluetoothState defaultInstance = new BluetoothState();
        DEFAULT_INSTANCE = defaultInstance;
        defaultInstance.makeImmutable();
    }

    public static BluetoothState getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<BluetoothState> PARSER;

    public static com.google.protobuf.Parser<BluetoothState> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
