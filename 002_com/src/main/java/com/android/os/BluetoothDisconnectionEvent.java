/*
 * Holds one event record with four optional fields (an int state, a device name string, a device
 * MAC string and an int profile) and turns it to and from the protocol buffer wire format through
 * the lite protobuf runtime. Each field's presence is one bit of bitField0_ (1, 2, 4 and 8 for
 * fields 1 to 4), and the has, size and write methods all test those same bits. Messages are
 * changed only through the nested Builder, which forwards to the private setters and clearers.
 * Parsing runs through the MERGE_FROM_STREAM case of dynamicMethod, which reads tags until the
 * input ends.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

public final class BluetoothDisconnectionEvent extends GeneratedMessageLite<BluetoothDisconnectionEvent, BluetoothDisconnectionEvent.Builder> implements BluetoothDisconnectionEventOrBuilder {
    /**
     * Wire field numbers; each matches the field number used in the tags that MERGE_FROM_STREAM
     * checks and in writeTo and getSerializedSize.
     */
    public static final int BT_PROFILE_FIELD_NUMBER = 4;
    /**
     * Shared empty message, made immutable in the static block; it is the starting point for every
     * builder and parser of this type.
     */
    private static final BluetoothDisconnectionEvent DEFAULT_INSTANCE = new BluetoothDisconnectionEvent();
    public static final int DEVICE_MAC_FIELD_NUMBER = 3;
    public static final int DEVICE_NAME_FIELD_NUMBER = 2;
    /**
     * Created lazily in the GET_PARSER case; volatile so the double-checked locking there
     * publishes a fully built parser to other threads.
     */
    private static volatile Parser<BluetoothDisconnectionEvent> PARSER = null;
    public static final int STATE_FIELD_NUMBER = 1;
    /**
     * Presence bits: bit 1 is state, 2 is deviceName, 4 is deviceMac, 8 is btProfile; a field that
     * was never set or was cleared has its bit at 0.
     */
    private int bitField0_;
    private int btProfile_;
    private String deviceMac_;
    private String deviceName_;
    private int state_;

    static {
        // Freezes the shared default so no builder or caller can change the values that every new
        // message starts from.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Mutable front end: each change calls copyOnWrite first, so the shared default instance
     * handed to the constructor, or a message already built, is copied instead of being edited in
     * place.
     */
    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<BluetoothDisconnectionEvent, Builder> implements BluetoothDisconnectionEventOrBuilder {
        private Builder() {
            super(BluetoothDisconnectionEvent.DEFAULT_INSTANCE);
        }

        public Builder clearBtProfile() {
            copyOnWrite();
            this.instance.clearBtProfile();
            return this;
        }

        public Builder clearDeviceMac() {
            copyOnWrite();
            this.instance.clearDeviceMac();
            return this;
        }

        public Builder clearDeviceName() {
            copyOnWrite();
            this.instance.clearDeviceName();
            return this;
        }

        public Builder clearState() {
            copyOnWrite();
            this.instance.clearState();
            return this;
        }

        /**
         * Reads go straight to the current instance and need no copy.
         */
        public int getBtProfile() {
            return this.instance.getBtProfile();
        }

        public String getDeviceMac() {
            return this.instance.getDeviceMac();
        }

        public ByteString getDeviceMacBytes() {
            return this.instance.getDeviceMacBytes();
        }

        public String getDeviceName() {
            return this.instance.getDeviceName();
        }

        public ByteString getDeviceNameBytes() {
            return this.instance.getDeviceNameBytes();
        }

        public int getState() {
            return this.instance.getState();
        }

        public boolean hasBtProfile() {
            return this.instance.hasBtProfile();
        }

        public boolean hasDeviceMac() {
            return this.instance.hasDeviceMac();
        }

        public boolean hasDeviceName() {
            return this.instance.hasDeviceName();
        }

        public boolean hasState() {
            return this.instance.hasState();
        }

        /**
         * Any int is accepted, including negatives and zero; zero still marks the field as
         * present.
         */
        public Builder setBtProfile(int value) {
            copyOnWrite();
            this.instance.setBtProfile(value);
            return this;
        }

        public Builder setDeviceMac(String value) {
            copyOnWrite();
            this.instance.setDeviceMac(value);
            return this;
        }

        public Builder setDeviceMacBytes(ByteString value) {
            copyOnWrite();
            this.instance.setDeviceMacBytes(value);
            return this;
        }

        public Builder setDeviceName(String value) {
            copyOnWrite();
            this.instance.setDeviceName(value);
            return this;
        }

        public Builder setDeviceNameBytes(ByteString value) {
            copyOnWrite();
            this.instance.setDeviceNameBytes(value);
            return this;
        }

        public Builder setState(int value) {
            copyOnWrite();
            this.instance.setState(value);
            return this;
        }
    }

    /**
     * Unset fields read as 0 or the empty string while their has methods return false.
     */
    private BluetoothDisconnectionEvent() {
        this.state_ = 0;
        this.deviceName_ = "";
        this.deviceMac_ = "";
        this.btProfile_ = 0;
    }

    private void clearBtProfile() {
        // -9 is ~8, so only the btProfile bit is cleared and the other presence bits stay as they
        // were.
        this.bitField0_ &= -9;
        this.btProfile_ = 0;
    }

    private void clearDeviceMac() {
        this.bitField0_ &= -5;
        // Resets to the default instance's value, the empty string from the constructor; -5 is ~4
        // and drops only the deviceMac bit.
        this.deviceMac_ = getDefaultInstance().getDeviceMac();
    }

    private void clearDeviceName() {
        this.bitField0_ &= -3;
        // -3 is ~2 and drops only the deviceName bit.
        this.deviceName_ = getDefaultInstance().getDeviceName();
    }

    private void clearState() {
        // -2 is ~1 and drops only the state bit.
        this.bitField0_ &= -2;
        this.state_ = 0;
    }

    public static BluetoothDisconnectionEvent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(BluetoothDisconnectionEvent prototype) {
        // Starts from the empty default, then merges the prototype in, so only the fields the
        // prototype has set are carried over.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static BluetoothDisconnectionEvent parseDelimitedFrom(InputStream input) throws IOException {
        // Reads a varint length prefix, then exactly that many bytes, so several messages can
        // follow each other on one stream.
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static BluetoothDisconnectionEvent parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static BluetoothDisconnectionEvent parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static BluetoothDisconnectionEvent parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static BluetoothDisconnectionEvent parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static BluetoothDisconnectionEvent parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static BluetoothDisconnectionEvent parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static BluetoothDisconnectionEvent parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static BluetoothDisconnectionEvent parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static BluetoothDisconnectionEvent parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Parser<BluetoothDisconnectionEvent> parser() {
        // Returns the same lazily created parser that the GET_PARSER case of dynamicMethod stores
        // in PARSER.
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setBtProfile(int value) {
        this.bitField0_ |= 8;
        this.btProfile_ = value;
    }

    private void setDeviceMac(String value) {
        // A null value throws NullPointerException before the presence bit or the field is
        // touched.
        if (value != null) {
            this.bitField0_ |= 4;
            this.deviceMac_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void setDeviceMacBytes(ByteString value) {
        if (value != null) {
            this.bitField0_ |= 4;
            // The bytes are decoded as UTF-8 and kept as a String; getDeviceMacBytes encodes them
            // again on each call.
            this.deviceMac_ = value.toStringUtf8();
            return;
        }
        throw new NullPointerException();
    }

    private void setDeviceName(String value) {
        if (value != null) {
            this.bitField0_ |= 2;
            this.deviceName_ = value;
            return;
        }
        throw new NullPointerException();
    }

    private void setDeviceNameBytes(ByteString value) {
        if (value != null) {
            this.bitField0_ |= 2;
            this.deviceName_ = value.toStringUtf8();
            return;
        }
        throw new NullPointerException();
    }

    private void setState(int value) {
        this.bitField0_ |= 1;
        this.state_ = value;
    }

    /**
     * Single entry point the runtime calls for creation, merging, parsing and parser lookup; cases
     * that break instead of returning end by returning DEFAULT_INSTANCE.
     */
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new BluetoothDisconnectionEvent();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                Visitor visitor = (Visitor) arg0;
                BluetoothDisconnectionEvent other = (BluetoothDisconnectionEvent) arg1;
                // Each field is handed to the visitor with both presence flags, so a merge visitor
                // can take other's value only when other has that field set.
                this.state_ = visitor.visitInt(hasState(), this.state_, other.hasState(), other.state_);
                this.deviceName_ = visitor.visitString(hasDeviceName(), this.deviceName_, other.hasDeviceName(), other.deviceName_);
                this.deviceMac_ = visitor.visitString(hasDeviceMac(), this.deviceMac_, other.hasDeviceMac(), other.deviceMac_);
                this.btProfile_ = visitor.visitInt(hasBtProfile(), this.btProfile_, other.hasBtProfile(), other.btProfile_);
                // Presence bits are combined only when merging: this with 0b0001 and other with
                // 0b0100 ends up with 0b0101.
                if (visitor == MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistryLite = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // A tag of 0 means the input is used up, which ends the loop.
                        if (tag != 0) {
                            // A tag is the field number shifted left by 3, OR the wire type: 8 is
                            // 1<<3 with varint type 0, so field 1.
                            if (tag == 8) {
                                this.bitField0_ |= 1;
                                this.state_ = input.readInt32();
                            } else if (tag == 18) {
                                String s = input.readString();
                                this.bitField0_ |= 2;
                                this.deviceName_ = s;
                            } else if (tag == 26) {
                                String s2 = input.readString();
                                this.bitField0_ |= 4;
                                this.deviceMac_ = s2;
                            } else if (tag == 32) {
                                this.bitField0_ |= 8;
                                this.btProfile_ = input.readInt32();
                            } else if (!parseUnknownField(tag, input)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The message read so far is attached to the exception and wrapped,
                        // because this method cannot throw checked exceptions.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        // Plain I/O failures are turned into the protobuf exception type first, so
                        // callers see one kind of error.
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking: the unsynchronized test skips the lock once the parser
                // exists, and the second test stops two threads from each creating one.
                if (PARSER == null) {
                    synchronized (BluetoothDisconnectionEvent.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    public int getBtProfile() {
        return this.btProfile_;
    }

    public String getDeviceMac() {
        return this.deviceMac_;
    }

    public ByteString getDeviceMacBytes() {
        // A fresh ByteString is encoded from the String on every call.
        return ByteString.copyFromUtf8(this.deviceMac_);
    }

    public String getDeviceName() {
        return this.deviceName_;
    }

    public ByteString getDeviceNameBytes() {
        return ByteString.copyFromUtf8(this.deviceName_);
    }

    public int getSerializedSize() {
        // -1 in memoizedSerializedSize means the size has not been worked out yet; after the first
        // call the cached value is returned.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((this.bitField0_ & 1) == 1) {
            // Tag plus varint: a state of 5 takes 2 bytes, while a negative state takes 11 bytes
            // because a negative int32 is sign-extended to ten varint bytes.
            size = 0 + CodedOutputStream.computeInt32Size(1, this.state_);
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeStringSize(2, getDeviceName());
        }
        if ((this.bitField0_ & 4) == 4) {
            size += CodedOutputStream.computeStringSize(3, getDeviceMac());
        }
        if ((this.bitField0_ & 8) == 8) {
            size += CodedOutputStream.computeInt32Size(4, this.btProfile_);
        }
        // Unknown fields kept during parsing count too, because writeTo writes them back out.
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }

    public int getState() {
        return this.state_;
    }

    public boolean hasBtProfile() {
        return (this.bitField0_ & 8) == 8;
    }

    public boolean hasDeviceMac() {
        return (this.bitField0_ & 4) == 4;
    }

    public boolean hasDeviceName() {
        return (this.bitField0_ & 2) == 2;
    }

    public boolean hasState() {
        return (this.bitField0_ & 1) == 1;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // Fields are written in ascending field number and only when their presence bit is set,
        // the same tests getSerializedSize uses, so the two agree on length.
        if ((this.bitField0_ & 1) == 1) {
            output.writeInt32(1, this.state_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeString(2, getDeviceName());
        }
        if ((this.bitField0_ & 4) == 4) {
            output.writeString(3, getDeviceMac());
        }
        if ((this.bitField0_ & 8) == 8) {
            output.writeInt32(4, this.btProfile_);
        }
        // Unknown fields go last, after the four known ones.
        this.unknownFields.writeTo(output);
    }
}
