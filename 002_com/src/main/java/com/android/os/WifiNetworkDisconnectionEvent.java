/*
 * Defines a protobuf-lite message with nine optional fields, each paired with a presence bit in
 * bitField0_, that records one Wi-Fi disconnection: a reason code, a locally generated flag, SSID,
 * BSSID, signal strength, frequency, link speed, score and a passpoint flag. Values come in
 * through the nested Builder, whose setters call copyOnWrite and then the message's private
 * setters, or through the static parse methods, which reach the MERGE_FROM_STREAM branch of
 * dynamicMethod. writeTo and getSerializedSize both emit only fields whose presence bit is set, in
 * ascending field-number order. A shared immutable DEFAULT_INSTANCE serves as the parsing
 * prototype, the builder seed and the source of string defaults.
 */
package com.android.os;

public final class WifiNetworkDisconnectionEvent extends
        com.google.protobuf.GeneratedMessageLite<WifiNetworkDisconnectionEvent,
                WifiNetworkDisconnectionEvent.Builder> implements
        WifiNetworkDisconnectionEventOrBuilder {
    /**
     * Both strings start as "" rather than null, so getSsid and getBssid on a fresh or default
     * message return an empty string; the int and boolean fields keep Java's 0 and false.
     */
    private WifiNetworkDisconnectionEvent() {
        ssid_ = "";
        bssid_ = "";
    }

    /**
     * Presence bits, one per field, where field number n uses bit 1 << (n - 1): reason_code is
     * 0x1, ssid 0x4, and is_passpoint (field 9) is 0x100. Only the low nine bits are used. A set
     * bit means the field was assigned, even to 0, false or "", so hasX can tell an explicit zero
     * apart from an unset field.
     */
    private int bitField0_;
    public static final int REASON_CODE_FIELD_NUMBER = 1;
    private int reasonCode_;
    /**
     * <code>optional int32 reason_code = 1;</code>
     */
    public boolean hasReasonCode() {
        // Tests only the presence bit, not the value, so after setReasonCode(0) this returns true
        // while getReasonCode still returns 0.
        return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional int32 reason_code = 1;</code>
     */
    public int getReasonCode() {
        return reasonCode_;
    }
    /**
     * Sets the bit before storing the value. Any int is accepted, including negative values, which
     * the wire format encodes as ten-byte varints.
     */
    private void setReasonCode(int value) {
        bitField0_ |= 0x00000001;
        reasonCode_ = value;
    }
    /**
     * Clearing drops the presence bit and resets the value to 0. writeTo then skips the field and
     * getReasonCode reads the same as on a never-set message.
     */
    private void clearReasonCode() {
        bitField0_ = (bitField0_ & ~0x00000001);
        reasonCode_ = 0;
    }

    public static final int LOCAL_GEN_FIELD_NUMBER = 2;
    private boolean localGen_;
    /**
     * <code>optional bool local_gen = 2;</code>
     */
    public boolean hasLocalGen() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional bool local_gen = 2;</code>
     */
    public boolean getLocalGen() {
        return localGen_;
    }
    private void setLocalGen(boolean value) {
        bitField0_ |= 0x00000002;
        localGen_ = value;
    }
    private void clearLocalGen() {
        bitField0_ = (bitField0_ & ~0x00000002);
        localGen_ = false;
    }

    public static final int SSID_FIELD_NUMBER = 3;
    private java.lang.String ssid_;
    /**
     * <code>optional string ssid = 3;</code>
     */
    public boolean hasSsid() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional string ssid = 3;</code>
     */
    public java.lang.String getSsid() {
        return ssid_;
    }
    /**
     * <code>optional string ssid = 3;</code>
     */
    public com.google.protobuf.ByteString
        getSsidBytes() {
        // Encodes the current string to UTF-8 on every call with nothing cached, so repeated calls
        // on a long SSID each allocate a new ByteString.
        return com.google.protobuf.ByteString.copyFromUtf8(ssid_);
    }
    private void setSsid(
            java.lang.String value) {
        // Null is rejected here so that ssid_ is never null. writeTo, getSerializedSize and
        // getSsidBytes dereference it whenever the presence bit is set.
        if (value == null) {
            throw new java.lang.NullPointerException();
        }
        bitField0_ |= 0x00000004;
        ssid_ = value;
    }
    private void clearSsid() {
        bitField0_ = (bitField0_ & ~0x00000004);
        // Resets to the default instance's value, which the private constructor set to "".
        ssid_ = getDefaultInstance().getSsid();
    }
    /**
     * <code>optional string ssid = 3;</code>
     */
    private void setSsidBytes(
            com.google.protobuf.ByteString value) {
        if (value == null) {
            throw new java.lang.NullPointerException();
        }
        // The bytes are decoded as UTF-8 into a String, so byte sequences that are not valid UTF-8
        // are replaced during decoding and may not come back unchanged from getSsidBytes.
        ssid_ = value.toStringUtf8();
        bitField0_ |= 0x00000004;
    }

    public static final int BSSID_FIELD_NUMBER = 4;
    private java.lang.String bssid_;
    /**
     * <code>optional string bssid = 4;</code>
     */
    public boolean hasBssid() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional string bssid = 4;</code>
     */
    public java.lang.String getBssid() {
        return bssid_;
    }
    /**
     * <code>optional string bssid = 4;</code>
     */
    public com.google.protobuf.ByteString
        getBssidBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(bssid_);
    }
    private void setBssid(
            java.lang.String value) {
        if (value == null) {
            throw new java.lang.NullPointerException();
        }
        bitField0_ |= 0x00000008;
        bssid_ = value;
    }
    private void clearBssid() {
        bitField0_ = (bitField0_ & ~0x00000008);
        // As with clearSsid, the default instance's bssid_ is "", so a cleared BSSID reads as
        // empty and is no longer serialized.
        bssid_ = getDefaultInstance().getBssid();
    }
    /**
     * <code>optional string bssid = 4;</code>
     */
    private void setBssidBytes(
            com.google.protobuf.ByteString value) {
        if (value == null) {
            throw new java.lang.NullPointerException();
        }
        bssid_ = value.toStringUtf8();
        bitField0_ |= 0x00000008;
    }

    public static final int RSSI_FIELD_NUMBER = 5;
    private int rssi_;
    /**
     * <code>optional int32 rssi = 5;</code>
     */
    public boolean hasRssi() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional int32 rssi = 5;</code>
     */
    public int getRssi() {
        return rssi_;
    }
    private void setRssi(int value) {
        bitField0_ |= 0x00000010;
        rssi_ = value;
    }
    private void clearRssi() {
        bitField0_ = (bitField0_ & ~0x00000010);
        rssi_ = 0;
    }

    public static final int FREQ_FIELD_NUMBER = 6;
    private int freq_;
    /**
     * <code>optional int32 freq = 6;</code>
     */
    public boolean hasFreq() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>optional int32 freq = 6;</code>
     */
    public int getFreq() {
        return freq_;
    }
    private void setFreq(int value) {
        bitField0_ |= 0x00000020;
        freq_ = value;
    }
    private void clearFreq() {
        bitField0_ = (bitField0_ & ~0x00000020);
        freq_ = 0;
    }

    public static final int LINK_SPEED_FIELD_NUMBER = 7;
    private int linkSpeed_;
    /**
     * <code>optional int32 link_speed = 7;</code>
     */
    public boolean hasLinkSpeed() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    /**
     * <code>optional int32 link_speed = 7;</code>
     */
    public int getLinkSpeed() {
        return linkSpeed_;
    }
    private void setLinkSpeed(int value) {
        bitField0_ |= 0x00000040;
        linkSpeed_ = value;
    }
    private void clearLinkSpeed() {
        bitField0_ = (bitField0_ & ~0x00000040);
        linkSpeed_ = 0;
    }

    public static final int SCORE_FIELD_NUMBER = 8;
    private int score_;
    /**
     * <code>optional int32 score = 8;</code>
     */
    public boolean hasScore() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    /**
     * <code>optional int32 score = 8;</code>
     */
    public int getScore() {
        return score_;
    }
    private void setScore(int value) {
        bitField0_ |= 0x00000080;
        score_ = value;
    }
    private void clearScore() {
        bitField0_ = (bitField0_ & ~0x00000080);
        score_ = 0;
    }

    public static final int IS_PASSPOINT_FIELD_NUMBER = 9;
    private boolean isPasspoint_;
    /**
     * <code>optional bool is_passpoint = 9;</code>
     */
    public boolean hasIsPasspoint() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    /**
     * <code>optional bool is_passpoint = 9;</code>
     */
    public boolean getIsPasspoint() {
        return isPasspoint_;
    }
    private void setIsPasspoint(boolean value) {
        bitField0_ |= 0x00000100;
        isPasspoint_ = value;
    }
    private void clearIsPasspoint() {
        bitField0_ = (bitField0_ & ~0x00000100);
        isPasspoint_ = false;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
            throws java.io.IOException {
        // Each field is written only when its presence bit is set, with its field number as the
        // tag. The checks run in field-number order, so output bytes come in ascending tag order.
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            output.writeInt32(1, reasonCode_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
            output.writeBool(2, localGen_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
            // Goes through the getter rather than the field; both return ssid_, and the setters
            // guarantee it is non-null while the bit is set.
            output.writeString(3, getSsid());
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
            output.writeString(4, getBssid());
        }
        if (((bitField0_ & 0x00000010) == 0x00000010)) {
            output.writeInt32(5, rssi_);
        }
        if (((bitField0_ & 0x00000020) == 0x00000020)) {
            output.writeInt32(6, freq_);
        }
        if (((bitField0_ & 0x00000040) == 0x00000040)) {
            output.writeInt32(7, linkSpeed_);
        }
        if (((bitField0_ & 0x00000080) == 0x00000080)) {
            output.writeInt32(8, score_);
        }
        if (((bitField0_ & 0x00000100) == 0x00000100)) {
            output.writeBool(9, isPasspoint_);
        }
        // Fields read during parsing that matched none of the nine known tags were kept in
        // unknownFields and are written back after the known fields, so they survive a
        // parse-and-write round trip.
        unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
        // memoizedSerializedSize holds -1 until the first computation, and the computed total is
        // returned on later calls without re-walking the fields.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            // Each compute call counts the tag bytes plus the value bytes. For example,
            // reason_code = 3 takes one tag byte (8) and one varint byte, so it adds 2, while a
            // negative int32 adds 11 because it is sign-extended to ten varint bytes.
            size += com.google.protobuf.CodedOutputStream
                    .computeInt32Size(1, reasonCode_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
            size += com.google.protobuf.CodedOutputStream
                    .computeBoolSize(2, localGen_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
            // String size is the tag byte, a varint length and the UTF-8 byte count. An SSID of
            // "abc" adds 1 + 1 + 3 = 5.
            size += com.google.protobuf.CodedOutputStream
                    .computeStringSize(3, getSsid());
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
            size += com.google.protobuf.CodedOutputStream
                    .computeStringSize(4, getBssid());
        }
        if (((bitField0_ & 0x00000010) == 0x00000010)) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt32Size(5, rssi_);
        }
        if (((bitField0_ & 0x00000020) == 0x00000020)) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt32Size(6, freq_);
        }
        if (((bitField0_ & 0x00000040) == 0x00000040)) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt32Size(7, linkSpeed_);
        }
        if (((bitField0_ & 0x00000080) == 0x00000080)) {
            size += com.google.protobuf.CodedOutputStream
                    .computeInt32Size(8, score_);
        }
        if (((bitField0_ & 0x00000100) == 0x00000100)) {
            size += com.google.protobuf.CodedOutputStream
                    .computeBoolSize(9, isPasspoint_);
        }
        // The size of kept unknown fields is included so the total matches exactly what writeTo
        // emits.
        size += unknownFields.getSerializedSize();
        // The total is stored before returning so the check at the top short-circuits the next
        // call.
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Each parseFrom overload hands the input to the library with DEFAULT_INSTANCE as the
     * prototype. The library creates a new mutable instance through dynamicMethod and fills it in
     * the MERGE_FROM_STREAM branch. Malformed input surfaces as InvalidProtocolBufferException, or
     * IOException for streams.
     */
    public static com.android.os.WifiNetworkDisconnectionEvent parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    /**
     * The registry is passed through unchanged. This message declares no extensions of its own, so
     * it has no effect on the nine known fields.
     */
    public static com.android.os.WifiNetworkDisconnectionEvent parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.android.os.WifiNetworkDisconnectionEvent parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static com.android.os.WifiNetworkDisconnectionEvent parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static com.android.os.WifiNetworkDisconnectionEvent parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static com.android.os.WifiNetworkDisconnectionEvent parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Unlike parseFrom(InputStream), which consumes the whole stream, the delimited form first
     * reads a varint length prefix and then parses only that many bytes. This lets several
     * messages be read back to back from one stream.
     */
    public static com.android.os.WifiNetworkDisconnectionEvent parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static com.android.os.WifiNetworkDisconnectionEvent parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static com.android.os.WifiNetworkDisconnectionEvent parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static com.android.os.WifiNetworkDisconnectionEvent parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * A builder is obtained from the shared default instance, so it starts with every presence bit
     * clear and strings set to "".
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Starts from an empty builder and merges the prototype in. Every field the prototype has set
     * is copied along with its presence bit; unset fields stay at their defaults.
     */
    public static Builder newBuilder(com.android.os.WifiNetworkDisconnectionEvent prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Wraps a message held in the library's instance field. Getters and has-methods read straight
     * from that instance, and each mutator runs copyOnWrite before delegating to the message's
     * private setter, then returns this for chaining.
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    com.android.os.WifiNetworkDisconnectionEvent, Builder> implements
            com.android.os.WifiNetworkDisconnectionEventOrBuilder {
        /**
         * Seeded with DEFAULT_INSTANCE. Because of that, copyOnWrite must run before the first
         * change, so the shared immutable default is never modified.
         */
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>optional int32 reason_code = 1;</code>
         */
        public boolean hasReasonCode() {
            return instance.hasReasonCode();
        }
        /**
         * <code>optional int32 reason_code = 1;</code>
         */
        public int getReasonCode() {
            return instance.getReasonCode();
        }
        /**
         * <code>optional int32 reason_code = 1;</code>
         */
        public Builder setReasonCode(int value) {
            // copyOnWrite must come before the write. It lets the library swap in a private copy
            // of the held instance when needed, so a message already returned from build, or the
            // default instance, is not altered by later builder calls.
            copyOnWrite();
            instance.setReasonCode(value);
            return this;
        }
        /**
         * <code>optional int32 reason_code = 1;</code>
         */
        public Builder clearReasonCode() {
            copyOnWrite();
            instance.clearReasonCode();
            return this;
        }

        /**
         * <code>optional bool local_gen = 2;</code>
         */
        public boolean hasLocalGen() {
            return instance.hasLocalGen();
        }
        /**
         * <code>optional bool local_gen = 2;</code>
         */
        public boolean getLocalGen() {
            return instance.getLocalGen();
        }
        /**
         * <code>optional bool local_gen = 2;</code>
         */
        public Builder setLocalGen(boolean value) {
            copyOnWrite();
            instance.setLocalGen(value);
            return this;
        }
        /**
         * <code>optional bool local_gen = 2;</code>
         */
        public Builder clearLocalGen() {
            copyOnWrite();
            instance.clearLocalGen();
            return this;
        }

        /**
         * <code>optional string ssid = 3;</code>
         */
        public boolean hasSsid() {
            return instance.hasSsid();
        }
        /**
         * <code>optional string ssid = 3;</code>
         */
        public java.lang.String getSsid() {
            return instance.getSsid();
        }
        /**
         * <code>optional string ssid = 3;</code>
         */
        public com.google.protobuf.ByteString
            getSsidBytes() {
            return instance.getSsidBytes();
        }
        /**
         * <code>optional string ssid = 3;</code>
         */
        public Builder setSsid(
                java.lang.String value) {
            // A null value passes through copyOnWrite and then throws NullPointerException from
            // the message's setSsid, leaving the ssid unchanged.
            copyOnWrite();
            instance.setSsid(value);
            return this;
        }
        /**
         * <code>optional string ssid = 3;</code>
         */
        public Builder clearSsid() {
            copyOnWrite();
            instance.clearSsid();
            return this;
        }
        /**
         * <code>optional string ssid = 3;</code>
         */
        public Builder setSsidBytes(
                com.google.protobuf.ByteString value) {
            // Same ordering as setSsid. The bytes are decoded to a String inside the message, so
            // the builder never stores the ByteString itself.
            copyOnWrite();
            instance.setSsidBytes(value);
            return this;
        }

        /**
         * <code>optional string bssid = 4;</code>
         */
        public boolean hasBssid() {
            return instance.hasBssid();
        }
        /**
         * <code>optional string bssid = 4;</code>
         */
        public java.lang.String getBssid() {
            return instance.getBssid();
        }
        /**
         * <code>optional string bssid = 4;</code>
         */
        public com.google.protobuf.ByteString
            getBssidBytes() {
            return instance.getBssidBytes();
        }
        /**
         * <code>optional string bssid = 4;</code>
         */
        public Builder setBssid(
                java.lang.String value) {
            copyOnWrite();
            instance.setBssid(value);
            return this;
        }
        /**
         * <code>optional string bssid = 4;</code>
         */
        public Builder clearBssid() {
            copyOnWrite();
            instance.clearBssid();
            return this;
        }
        /**
         * <code>optional string bssid = 4;</code>
         */
        public Builder setBssidBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setBssidBytes(value);
            return this;
        }

        /**
         * <code>optional int32 rssi = 5;</code>
         */
        public boolean hasRssi() {
            return instance.hasRssi();
        }
        /**
         * <code>optional int32 rssi = 5;</code>
         */
        public int getRssi() {
            return instance.getRssi();
        }
        /**
         * <code>optional int32 rssi = 5;</code>
         */
        public Builder setRssi(int value) {
            copyOnWrite();
            instance.setRssi(value);
            return this;
        }
        /**
         * <code>optional int32 rssi = 5;</code>
         */
        public Builder clearRssi() {
            copyOnWrite();
            instance.clearRssi();
            return this;
        }

        /**
         * <code>optional int32 freq = 6;</code>
         */
        public boolean hasFreq() {
            return instance.hasFreq();
        }
        /**
         * <code>optional int32 freq = 6;</code>
         */
        public int getFreq() {
            return instance.getFreq();
        }
        /**
         * <code>optional int32 freq = 6;</code>
         */
        public Builder setFreq(int value) {
            copyOnWrite();
            instance.setFreq(value);
            return this;
        }
        /**
         * <code>optional int32 freq = 6;</code>
         */
        public Builder clearFreq() {
            copyOnWrite();
            instance.clearFreq();
            return this;
        }

        /**
         * <code>optional int32 link_speed = 7;</code>
         */
        public boolean hasLinkSpeed() {
            return instance.hasLinkSpeed();
        }
        /**
         * <code>optional int32 link_speed = 7;</code>
         */
        public int getLinkSpeed() {
            return instance.getLinkSpeed();
        }
        /**
         * <code>optional int32 link_speed = 7;</code>
         */
        public Builder setLinkSpeed(int value) {
            copyOnWrite();
            instance.setLinkSpeed(value);
            return this;
        }
        /**
         * <code>optional int32 link_speed = 7;</code>
         */
        public Builder clearLinkSpeed() {
            copyOnWrite();
            instance.clearLinkSpeed();
            return this;
        }

        /**
         * <code>optional int32 score = 8;</code>
         */
        public boolean hasScore() {
            return instance.hasScore();
        }
        /**
         * <code>optional int32 score = 8;</code>
         */
        public int getScore() {
            return instance.getScore();
        }
        /**
         * <code>optional int32 score = 8;</code>
         */
        public Builder setScore(int value) {
            copyOnWrite();
            instance.setScore(value);
            return this;
        }
        /**
         * <code>optional int32 score = 8;</code>
         */
        public Builder clearScore() {
            copyOnWrite();
            instance.clearScore();
            return this;
        }

        /**
         * <code>optional bool is_passpoint = 9;</code>
         */
        public boolean hasIsPasspoint() {
            return instance.hasIsPasspoint();
        }
        /**
         * <code>optional bool is_passpoint = 9;</code>
         */
        public boolean getIsPasspoint() {
            return instance.getIsPasspoint();
        }
        /**
         * <code>optional bool is_passpoint = 9;</code>
         */
        public Builder setIsPasspoint(boolean value) {
            copyOnWrite();
            instance.setIsPasspoint(value);
            return this;
        }
        /**
         * <code>optional bool is_passpoint = 9;</code>
         */
        public Builder clearIsPasspoint() {
            copyOnWrite();
            instance.clearIsPasspoint();
            return this;
        }
    }
    /**
     * The library calls this single entry point for every generic operation: creating instances
     * and builders, merging, parsing, and supplying the default instance and parser. Any operation
     * without a case here ends in UnsupportedOperationException.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            java.lang.Object arg0, java.lang.Object arg1) {
        switch (method) {
            // Creates a blank message with "" strings and no presence bits set, for the library to
            // fill during parsing or copying.
            case NEW_MUTABLE_INSTANCE: {
                return new com.android.os.WifiNetworkDisconnectionEvent();
            }
            // Every field is optional, so nothing needs checking. Returning a non-null object,
            // which this always does, reports the message as initialized.
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            // Nothing needs freezing, because the message has no repeated, map or nested message
            // fields. All state is scalars and immutable Strings.
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            // Each field is passed to the visitor along with both presence flags and both values,
            // and the result replaces this message's value. The visitor decides the outcome, for
            // example taking other's value when other has the field set during a merge.
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                com.android.os.WifiNetworkDisconnectionEvent other = (com.android.os.WifiNetworkDisconnectionEvent) arg1;
                reasonCode_ = visitor.visitInt(hasReasonCode(), reasonCode_, other.hasReasonCode(), other.reasonCode_);
                localGen_ = visitor.visitBoolean(hasLocalGen(), localGen_, other.hasLocalGen(), other.localGen_);
                ssid_ = visitor.visitString(hasSsid(), ssid_, other.hasSsid(), other.ssid_);
                bssid_ = visitor.visitString(hasBssid(), bssid_, other.hasBssid(), other.bssid_);
                rssi_ = visitor.visitInt(hasRssi(), rssi_, other.hasRssi(), other.rssi_);
                freq_ = visitor.visitInt(hasFreq(), freq_, other.hasFreq(), other.freq_);
                linkSpeed_ = visitor.visitInt(hasLinkSpeed(), linkSpeed_, other.hasLinkSpeed(), other.linkSpeed_);
                score_ = visitor.visitInt(hasScore(), score_, other.hasScore(), other.score_);
                isPasspoint_ = visitor.visitBoolean(hasIsPasspoint(), isPasspoint_, other.hasIsPasspoint(), other.isPasspoint_);
                // Presence bits are combined only for a merge, by OR-ing in other's bits, so a
                // field set on either side stays set. For example, bits 0x1 here and 0x4 in other
                // give 0x5. Other visitors leave bitField0_ alone.
                if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
                        .INSTANCE) {
                    bitField0_ |= other.bitField0_;
                }
                return this;
            }
            // Reads tags until the end of input and stores each known field along with its
            // presence bit. A tag that repeats overwrites the earlier value, so the last
            // occurrence wins.
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input =
                        (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry =
                        (com.google.protobuf.ExtensionRegistryLite) arg1;
                try {
                    boolean done = false;
                    while (!done) {
                        // A tag is the field number shifted left by 3, OR-ed with the wire type.
                        // Field 1 as a varint gives (1 << 3) | 0 = 8, and field 3 as
                        // length-delimited gives (3 << 3) | 2 = 26, which are the case labels
                        // below.
                        int tag = input.readTag();
                        switch (tag) {
                            // readTag returns 0 at the end of input, which ends the loop normally.
                            case 0:
                                done = true;
                                break;
                            // Any tag not matched below, including a known field number arriving
                            // with an unexpected wire type, is handed to parseUnknownField to be
                            // kept or skipped. It returns false at an end-group tag, which also
                            // stops the loop.
                            default: {
                                if (!parseUnknownField(tag, input)) {
                                    done = true;
                                }
                                break;
                            }
                            case 8: {
                                bitField0_ |= 0x00000001;
                                reasonCode_ = input.readInt32();
                                break;
                            }
                            case 16: {
                                bitField0_ |= 0x00000002;
                                localGen_ = input.readBool();
                                break;
                            }
                            // The string is read before the presence bit is set, so a read failure
                            // leaves neither the bit nor ssid_ changed for this tag.
                            case 26: {
                                java.lang.String s = input.readString();
                                bitField0_ |= 0x00000004;
                                ssid_ = s;
                                break;
                            }
                            case 34: {
                                java.lang.String s = input.readString();
                                bitField0_ |= 0x00000008;
                                bssid_ = s;
                                break;
                            }
                            case 40: {
                                bitField0_ |= 0x00000010;
                                rssi_ = input.readInt32();
                                break;
                            }
                            case 48: {
                                bitField0_ |= 0x00000020;
                                freq_ = input.readInt32();
                                break;
                            }
                            case 56: {
                                bitField0_ |= 0x00000040;
                                linkSpeed_ = input.readInt32();
                                break;
                            }
                            case 64: {
                                bitField0_ |= 0x00000080;
                                score_ = input.readInt32();
                                break;
                            }
                            // Tag 72 is field 9 as a varint, (9 << 3) | 0. readBool treats any
                            // nonzero varint as true.
                            case 72: {
                                bitField0_ |= 0x00000100;
                                isPasspoint_ = input.readBool();
                                break;
                            }
                        }
                    }
                } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                    // dynamicMethod cannot throw checked exceptions, so parse errors are wrapped
                    // in RuntimeException. setUnfinishedMessage attaches this partially filled
                    // message so the fields parsed before the error stay reachable from the
                    // exception.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (java.io.IOException e) {
                    // Plain I/O failures are first turned into an InvalidProtocolBufferException
                    // that carries the original message text, and then wrapped the same way as
                    // parse errors.
                    throw new RuntimeException(
                            new com.google.protobuf.InvalidProtocolBufferException(
                                    e.getMessage()).setUnfinishedMessage(this));
                }
            }
            // A stream merge that finishes without error has no return of its own and falls
            // through to this case, so its result is DEFAULT_INSTANCE. That is the reason
            // fallthrough is suppressed on the method.
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked lazy creation of the parser. The unlocked check skips
                // synchronization once PARSER exists, the second check under the class lock
                // prevents two threads from each creating one, and the volatile field makes the
                // new parser visible to other threads.
                if (PARSER == null) {
                    synchronized (com.android.os.WifiNetworkDisconnectionEvent.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<WifiNetworkDisconnectionEvent>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }


    /**
     * Shared prototype for parsing, building and string defaults. It is created once when the
     * class loads and frozen before any other code can reach it.
     */
    private static final com.android.os.WifiNetworkDisconnectionEvent DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new WifiNetworkDisconnectionEvent();
        // Freezing comes right after construction, so every later use of the shared default
        // instance sees it immutable. Builders seeded from it must copy before writing.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static com.android.os.WifiNetworkDisconnectionEvent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Stays null until the first GET_PARSER request, then holds the single parser, which is built
     * on DEFAULT_INSTANCE.
     */
    private static volatile com.google.protobuf.Parser<WifiNetworkDisconnectionEvent> PARSER;

    /**
     * Goes through the default instance's getParserForType, which leads to the GET_PARSER case of
     * dynamicMethod and so to the lazily created shared parser.
     */
    public static com.google.protobuf.Parser<WifiNetworkDisconnectionEvent> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
