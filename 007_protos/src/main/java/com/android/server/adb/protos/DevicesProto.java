/*
 * Defines protocol-buffer message classes for a list of devices, a single device and an adb server
 * status report, plus their enums, on top of the protobuf-java GeneratedMessageV3 runtime. Each
 * message exposes read-only getters and is produced either by its Builder or by a static PARSER,
 * whose parsePartialFrom feeds wire bytes into Builder.mergeFrom and then calls buildPartial.
 * Builders record the fields they were given in an int bit mask, and buildPartial copies only
 * those fields into a new message; AdbServerStatus also remaps five of those bits into its own
 * presence mask. Devices holds Device messages in a list that switches between a plain list and a
 * RepeatedFieldBuilderV3. The static block at the end builds the file descriptor that every
 * getDescriptor call, enum descriptor lookup and reflective field accessor table depends on, so it
 * runs before any descriptor-based call.
 */
package com.android.server.adb.protos;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Outer holder class: it is never instantiated and only groups the message types, the enums and
 * the static descriptor state that they all read.
 */
public final class DevicesProto {
	/**
	 * The private constructor keeps the holder from being instantiated; all of its members are
	 * static or nested.
	 */
	private DevicesProto() {
	}

	/**
	 * Does nothing, because no extensions are declared for these messages; it exists so callers
	 * can register extensions uniformly for every proto holder class.
	 */
	public static void registerAllExtensions(final ExtensionRegistryLite registry) {
	}

	/**
	 * The full registry is a subtype of the lite one, so this overload only forwards to the lite
	 * version, which adds nothing.
	 */
	public static void registerAllExtensions(final ExtensionRegistry registry) {
		registerAllExtensions((ExtensionRegistryLite) registry);
	}

	/**
	 * Immutable status report with fourteen fields. Fields 1 to 9 have no presence tracking and
	 * are treated as absent when they hold their zero value, while fields 10 to 14 track presence
	 * through bitField0_. Instances come from Builder.buildPartial or PARSER, and DEFAULT_INSTANCE
	 * holds all defaults.
	 */
	public static final class AdbServerStatus extends GeneratedMessageV3 implements AdbServerStatusOrBuilder {
		private static final long serialVersionUID = 0L;
		/**
		 * Presence mask of the built message, covering only the five optional fields: 0x1 trace
		 * level, 0x2 burst mode, 0x4 mdns enabled, 0x8 keystore path and 0x10 known hosts path.
		 * Buildpartial0 fills it; writeTo, getSerializedSize, equals and hashCode all read it.
		 */
		private int bitField0_;
		public static final int USB_BACKEND_FIELD_NUMBER = 1;
		/**
		 * Kept as the raw wire number rather than as an enum constant, so a number this code does
		 * not know, such as 9, is still written back unchanged by writeTo.
		 */
		private int usbBackend_ = 0;

		public int getUsbBackendValue() {
			return this.usbBackend_;
		}

		@Override
		public UsbBackend getUsbBackend() {
			// forNumber returns null for numbers outside 0..4, so any such value, for example 9,
			// is reported as UNRECOGNIZED, while getUsbBackendValue still returns 9.
			UsbBackend result = UsbBackend.forNumber(this.usbBackend_);
			return result == null ? UsbBackend.UNRECOGNIZED : result;
		}

		public static final int USB_BACKEND_FORCED_FIELD_NUMBER = 2;
		private boolean usbBackendForced_ = false;

		@Override
		public boolean getUsbBackendForced() {
			return this.usbBackendForced_;
		}

		public static final int MDNS_BACKEND_FIELD_NUMBER = 3;
		private int mdnsBackend_ = 0;

		public int getMdnsBackendValue() {
			return this.mdnsBackend_;
		}

		@Override
		public MdnsBackend getMdnsBackend() {
			// Same mapping as for the USB backend: numbers outside 0..4 come back as
			// MdnsBackend.UNRECOGNIZED, and the raw number stays readable through
			// getMdnsBackendValue.
			MdnsBackend result = MdnsBackend.forNumber(this.mdnsBackend_);
			return result == null ? MdnsBackend.UNRECOGNIZED : result;
		}

		public static final int MDNS_BACKEND_FORCED_FIELD_NUMBER = 4;
		private boolean mdnsBackendForced_ = false;

		@Override
		public boolean getMdnsBackendForced() {
			return this.mdnsBackendForced_;
		}

		public static final int VERSION_FIELD_NUMBER = 5;
		/**
		 * Holds either a String or a UTF-8 ByteString. The parser stores a String, while a builder
		 * may hand over a ByteString from setVersionBytes; the getters below convert lazily and
		 * cache the converted form. It is volatile so that a cached conversion written by one
		 * thread is seen whole by others.
		 */
		private volatile Object version_ = "";

		@Override
		public String getVersion() {
			Object ref = this.version_;
			if (ref instanceof String) {
				return (String) ref;
			}
			// Any non-String value here is a ByteString; it is decoded once and the String
			// replaces it, so later calls return at the first branch without decoding again.
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			this.version_ = s;
			return s;
		}

		@Override
		public ByteString getVersionBytes() {
			Object ref = this.version_;
			if (ref instanceof String) {
				// The reverse conversion: the String is encoded to UTF-8 and cached in place, so a
				// later writeTo can reuse the bytes. After this call, getVersion decodes again on
				// its next call, so alternating the two getters alternates conversions.
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.version_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		public static final int BUILD_FIELD_NUMBER = 6;
		/**
		 * Build string, stored and lazily converted the same way as version_; written as field 6
		 * only when it is non-empty.
		 */
		private volatile Object build_ = "";

		@Override
		public String getBuild() {
			Object ref = this.build_;
			if (ref instanceof String) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			this.build_ = s;
			return s;
		}

		@Override
		public ByteString getBuildBytes() {
			Object ref = this.build_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.build_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		public static final int EXECUTABLE_ABSOLUTE_PATH_FIELD_NUMBER = 7;
		/**
		 * Executable path string, same String/ByteString caching as version_; an empty value is
		 * treated as absent and is not serialized.
		 */
		private volatile Object executableAbsolutePath_ = "";

		@Override
		public String getExecutableAbsolutePath() {
			Object ref = this.executableAbsolutePath_;
			if (ref instanceof String) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			this.executableAbsolutePath_ = s;
			return s;
		}

		@Override
		public ByteString getExecutableAbsolutePathBytes() {
			Object ref = this.executableAbsolutePath_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.executableAbsolutePath_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		public static final int LOG_ABSOLUTE_PATH_FIELD_NUMBER = 8;
		/**
		 * Log path string with the same lazy conversion; field 8 on the wire, skipped when empty.
		 */
		private volatile Object logAbsolutePath_ = "";

		@Override
		public String getLogAbsolutePath() {
			Object ref = this.logAbsolutePath_;
			if (ref instanceof String) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			this.logAbsolutePath_ = s;
			return s;
		}

		@Override
		public ByteString getLogAbsolutePathBytes() {
			Object ref = this.logAbsolutePath_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.logAbsolutePath_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		public static final int OS_FIELD_NUMBER = 9;
		/**
		 * OS string with the same lazy conversion; field 9, skipped when empty.
		 */
		private volatile Object os_ = "";

		@Override
		public String getOs() {
			Object ref = this.os_;
			if (ref instanceof String) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			this.os_ = s;
			return s;
		}

		@Override
		public ByteString getOsBytes() {
			Object ref = this.os_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.os_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		public static final int TRACE_LEVEL_FIELD_NUMBER = 10;
		/**
		 * First of the five fields with explicit presence. Its value defaults to the empty string,
		 * but unlike version_, an empty value that was set is still serialized, because writeTo
		 * checks the bit, not the content.
		 */
		private volatile Object traceLevel_ = "";

		@Override
		public boolean hasTraceLevel() {
			// True only when a builder set the trace level or the parsed input contained field 10;
			// getTraceLevel returns the empty string in both the absent and the set-to-empty case,
			// so this is the only way to tell them apart.
			return ((bitField0_ & 0x00000001) != 0);
		}

		@Override
		public String getTraceLevel() {
			Object ref = this.traceLevel_;
			if (ref instanceof String) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			this.traceLevel_ = s;
			return s;
		}

		@Override
		public ByteString getTraceLevelBytes() {
			Object ref = this.traceLevel_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.traceLevel_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		public static final int BURST_MODE_FIELD_NUMBER = 11;
		/**
		 * Optional boolean: false here is ambiguous on its own, since it is also the value when
		 * the field is absent.
		 */
		private boolean burstMode_ = false;

		@Override
		public boolean hasBurstMode() {
			// Bit 0x2 of the message mask; hasBurstMode distinguishes an explicit false from an
			// absent field, and only a present field is serialized, as field 11.
			return ((bitField0_ & 0x00000002) != 0);
		}

		@Override
		public boolean getBurstMode() {
			return this.burstMode_;
		}

		public static final int MDNS_ENABLED_FIELD_NUMBER = 12;
		private boolean mdnsEnabled_ = false;

		@Override
		public boolean hasMdnsEnabled() {
			// Bit 0x4 of the message mask; same presence rule as burst mode, serialized as field
			// 12 only when this returns true.
			return ((bitField0_ & 0x00000004) != 0);
		}

		@Override
		public boolean getMdnsEnabled() {
			return this.mdnsEnabled_;
		}

		public static final int KEYSTORE_PATH_FIELD_NUMBER = 13;
		private volatile Object keystorePath_ = "";

		@Override
		public boolean hasKeystorePath() {
			// Bit 0x8 of the message mask; an explicitly set empty keystore path still counts as
			// present and is written.
			return ((bitField0_ & 0x00000008) != 0);
		}

		@Override
		public String getKeystorePath() {
			Object ref = this.keystorePath_;
			if (ref instanceof String) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			this.keystorePath_ = s;
			return s;
		}

		@Override
		public ByteString getKeystorePathBytes() {
			Object ref = this.keystorePath_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.keystorePath_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		public static final int KNOWN_HOSTS_PATH_FIELD_NUMBER = 14;
		private volatile Object knownHostsPath_ = "";

		@Override
		public boolean hasKnownHostsPath() {
			// Bit 0x10, the highest bit the message mask uses; known hosts path is written as
			// field 14 only while this is set.
			return ((bitField0_ & 0x00000010) != 0);
		}

		@Override
		public String getKnownHostsPath() {
			Object ref = this.knownHostsPath_;
			if (ref instanceof String) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			this.knownHostsPath_ = s;
			return s;
		}

		@Override
		public ByteString getKnownHostsPathBytes() {
			Object ref = this.knownHostsPath_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.knownHostsPath_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		/**
		 * Cache for isInitialized: -1 means not yet computed, 1 means initialized. Nothing shown
		 * here ever stores 0.
		 */
		private byte memoizedIsInitialized = -1;

		@Override
		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized == 1) {
				return true;
			}
			if (isInitialized == 0) {
				return false;
			}

			// The message has no required fields, so the first call stores 1 and every call
			// afterwards returns at the first check.
			this.memoizedIsInitialized = 1;
			return true;
		}

		@Override
		public void writeTo(final CodedOutputStream output) throws IOException {
			// UNKNOWN_USB has number 0, the default, so a status with usbBackend_ 0 writes nothing
			// for field 1. A raw unrecognized number such as 9 is not 0 and is written as is.
			if (this.usbBackend_ != UsbBackend.UNKNOWN_USB.getNumber()) {
				output.writeEnum(1, this.usbBackend_);
			}
			if (this.usbBackendForced_) {
				output.writeBool(2, this.usbBackendForced_);
			}
			if (this.mdnsBackend_ != MdnsBackend.UNKNOWN_MDNS.getNumber()) {
				output.writeEnum(3, this.mdnsBackend_);
			}
			if (this.mdnsBackendForced_) {
				output.writeBool(4, this.mdnsBackendForced_);
			}
			// isStringEmpty accepts either stored form, String or ByteString, so the check never
			// forces a conversion.
			if (!GeneratedMessageV3.isStringEmpty(this.version_)) {
				GeneratedMessageV3.writeString(output, 5, this.version_);
			}
			if (!GeneratedMessageV3.isStringEmpty(this.build_)) {
				GeneratedMessageV3.writeString(output, 6, this.build_);
			}
			if (!GeneratedMessageV3.isStringEmpty(this.executableAbsolutePath_)) {
				GeneratedMessageV3.writeString(output, 7, this.executableAbsolutePath_);
			}
			if (!GeneratedMessageV3.isStringEmpty(this.logAbsolutePath_)) {
				GeneratedMessageV3.writeString(output, 8, this.logAbsolutePath_);
			}
			if (!GeneratedMessageV3.isStringEmpty(this.os_)) {
				GeneratedMessageV3.writeString(output, 9, this.os_);
			}
			// Presence decides here, not content: a trace level set to the empty string still
			// produces field 10 with a zero-length payload.
			if ((this.bitField0_ & 0x00000001) != 0) {
				GeneratedMessageV3.writeString(output, 10, this.traceLevel_);
			}
			if ((this.bitField0_ & 0x00000002) != 0) {
				output.writeBool(11, this.burstMode_);
			}
			if ((this.bitField0_ & 0x00000004) != 0) {
				output.writeBool(12, this.mdnsEnabled_);
			}
			if ((this.bitField0_ & 0x00000008) != 0) {
				GeneratedMessageV3.writeString(output, 13, this.keystorePath_);
			}
			if ((this.bitField0_ & 0x00000010) != 0) {
				GeneratedMessageV3.writeString(output, 14, this.knownHostsPath_);
			}
			// Unknown fields kept from parsing are written back after the known ones, so a message
			// parsed from newer data keeps fields this class does not read.
			this.getUnknownFields().writeTo(output);
		}

		@Override
		public int getSerializedSize() {
			int size = this.memoizedSize;
			if (size != -1) {
				return size;
			}

			size = 0;
			if (this.usbBackend_ != UsbBackend.UNKNOWN_USB.getNumber()) {
				// For example, usbBackend_ 2 costs 2 bytes: one tag byte for field 1 and one
				// varint byte for the value 2.
				size += CodedOutputStream.computeEnumSize(1, this.usbBackend_);
			}
			if (this.usbBackendForced_) {
				size += CodedOutputStream.computeBoolSize(2, this.usbBackendForced_);
			}
			if (this.mdnsBackend_ != MdnsBackend.UNKNOWN_MDNS.getNumber()) {
				size += CodedOutputStream.computeEnumSize(3, this.mdnsBackend_);
			}
			if (this.mdnsBackendForced_) {
				size += CodedOutputStream.computeBoolSize(4, this.mdnsBackendForced_);
			}
			if (!GeneratedMessageV3.isStringEmpty(this.version_)) {
				size += GeneratedMessageV3.computeStringSize(5, this.version_);
			}
			if (!GeneratedMessageV3.isStringEmpty(this.build_)) {
				size += GeneratedMessageV3.computeStringSize(6, this.build_);
			}
			if (!GeneratedMessageV3.isStringEmpty(this.executableAbsolutePath_)) {
				size += GeneratedMessageV3.computeStringSize(7, this.executableAbsolutePath_);
			}
			if (!GeneratedMessageV3.isStringEmpty(this.logAbsolutePath_)) {
				size += GeneratedMessageV3.computeStringSize(8, this.logAbsolutePath_);
			}
			if (!GeneratedMessageV3.isStringEmpty(this.os_)) {
				size += GeneratedMessageV3.computeStringSize(9, this.os_);
			}
			if ((this.bitField0_ & 0x00000001) != 0) {
				// A present but empty trace level still costs 2 bytes: the tag for field 10 and a
				// zero length prefix.
				size += GeneratedMessageV3.computeStringSize(10, this.traceLevel_);
			}
			if ((this.bitField0_ & 0x00000002) != 0) {
				size += CodedOutputStream.computeBoolSize(11, this.burstMode_);
			}
			if ((this.bitField0_ & 0x00000004) != 0) {
				size += CodedOutputStream.computeBoolSize(12, this.mdnsEnabled_);
			}
			if ((this.bitField0_ & 0x00000008) != 0) {
				size += GeneratedMessageV3.computeStringSize(13, this.keystorePath_);
			}
			if ((this.bitField0_ & 0x00000010) != 0) {
				size += GeneratedMessageV3.computeStringSize(14, this.knownHostsPath_);
			}
			size += this.getUnknownFields().getSerializedSize();
			// Stored only after the full sum, so a concurrent caller sees either -1 and
			// recomputes, or the final value.
			this.memoizedSize = size;
			return size;
		}

		@Override
		public boolean equals(final Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof AdbServerStatus)) {
				// A different message type is handed to the library's descriptor-based comparison
				// rather than being rejected outright.
				return super.equals(obj);
			}
			AdbServerStatus other = (AdbServerStatus) obj;

			if (this.usbBackend_ != other.usbBackend_) {
				return false;
			}
			if (this.getUsbBackendForced() != other.getUsbBackendForced()) {
				return false;
			}
			if (this.mdnsBackend_ != other.mdnsBackend_) {
				return false;
			}
			if (this.getMdnsBackendForced() != other.getMdnsBackendForced()) {
				return false;
			}
			if (!this.getVersion().equals(other.getVersion())) {
				return false;
			}
			if (!this.getBuild().equals(other.getBuild())) {
				return false;
			}
			if (!this.getExecutableAbsolutePath().equals(other.getExecutableAbsolutePath())) {
				return false;
			}
			if (!this.getLogAbsolutePath().equals(other.getLogAbsolutePath())) {
				return false;
			}
			if (!this.getOs().equals(other.getOs())) {
				return false;
			}
			// For optional fields presence is compared first: an absent trace level and one set to
			// the empty string are unequal, even though both getters return the empty string.
			if (this.hasTraceLevel() != other.hasTraceLevel()) {
				return false;
			}
			if (this.hasTraceLevel()) {
				if (!this.getTraceLevel().equals(other.getTraceLevel())) {
					return false;
				}
			}
			if (this.hasBurstMode() != other.hasBurstMode()) {
				return false;
			}
			if (this.hasBurstMode()) {
				if (this.getBurstMode() != other.getBurstMode()) {
					return false;
				}
			}
			if (this.hasMdnsEnabled() != other.hasMdnsEnabled()) {
				return false;
			}
			if (this.hasMdnsEnabled()) {
				if (this.getMdnsEnabled() != other.getMdnsEnabled()) {
					return false;
				}
			}
			if (this.hasKeystorePath() != other.hasKeystorePath()) {
				return false;
			}
			if (this.hasKeystorePath()) {
				if (!this.getKeystorePath().equals(other.getKeystorePath())) {
					return false;
				}
			}
			if (this.hasKnownHostsPath() != other.hasKnownHostsPath()) {
				return false;
			}
			if (this.hasKnownHostsPath()) {
				if (!this.getKnownHostsPath().equals(other.getKnownHostsPath())) {
					return false;
				}
			}
			// Unknown fields take part in equality, so two statuses parsed from inputs that differ
			// only in unrecognized fields are unequal.
			if (!this.getUnknownFields().equals(other.getUnknownFields())) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			if (this.memoizedHashCode != 0) {
				return this.memoizedHashCode;
			}
			int hash = 41;
			// Mixing in the descriptor's hash keeps messages of different types with matching
			// field values from colliding systematically.
			hash = (19 * hash) + getDescriptor().hashCode();
			// Each field contributes its number times 37 and then its value times 53, so equal
			// values in different fields move the hash differently.
			hash = (37 * hash) + USB_BACKEND_FIELD_NUMBER;
			hash = (53 * hash) + this.usbBackend_;
			hash = (37 * hash) + USB_BACKEND_FORCED_FIELD_NUMBER;
			hash = (53 * hash) + Internal.hashBoolean(this.getUsbBackendForced());
			hash = (37 * hash) + MDNS_BACKEND_FIELD_NUMBER;
			hash = (53 * hash) + this.mdnsBackend_;
			hash = (37 * hash) + MDNS_BACKEND_FORCED_FIELD_NUMBER;
			hash = (53 * hash) + Internal.hashBoolean(this.getMdnsBackendForced());
			hash = (37 * hash) + VERSION_FIELD_NUMBER;
			hash = (53 * hash) + this.getVersion().hashCode();
			hash = (37 * hash) + BUILD_FIELD_NUMBER;
			hash = (53 * hash) + this.getBuild().hashCode();
			hash = (37 * hash) + EXECUTABLE_ABSOLUTE_PATH_FIELD_NUMBER;
			hash = (53 * hash) + this.getExecutableAbsolutePath().hashCode();
			hash = (37 * hash) + LOG_ABSOLUTE_PATH_FIELD_NUMBER;
			hash = (53 * hash) + this.getLogAbsolutePath().hashCode();
			hash = (37 * hash) + OS_FIELD_NUMBER;
			hash = (53 * hash) + this.getOs().hashCode();
			// Optional fields are mixed in only when present, matching equals, so equal messages
			// always produce equal hashes.
			if (this.hasTraceLevel()) {
				hash = (37 * hash) + TRACE_LEVEL_FIELD_NUMBER;
				hash = (53 * hash) + this.getTraceLevel().hashCode();
			}
			if (this.hasBurstMode()) {
				hash = (37 * hash) + BURST_MODE_FIELD_NUMBER;
				hash = (53 * hash) + Internal.hashBoolean(this.getBurstMode());
			}
			if (this.hasMdnsEnabled()) {
				hash = (37 * hash) + MDNS_ENABLED_FIELD_NUMBER;
				hash = (53 * hash) + Internal.hashBoolean(this.getMdnsEnabled());
			}
			if (this.hasKeystorePath()) {
				hash = (37 * hash) + KEYSTORE_PATH_FIELD_NUMBER;
				hash = (53 * hash) + this.getKeystorePath().hashCode();
			}
			if (this.hasKnownHostsPath()) {
				hash = (37 * hash) + KNOWN_HOSTS_PATH_FIELD_NUMBER;
				hash = (53 * hash) + this.getKnownHostsPath().hashCode();
			}
			// The unknown fields are folded in last with multiplier 29, since equals also compares
			// them.
			hash = (29 * hash) + this.getUnknownFields().hashCode();
			this.memoizedHashCode = hash;
			return hash;
		}

		/**
		 * Every parseFrom overload delegates to PARSER, which builds via Builder.mergeFrom. The
		 * in-memory forms throw only InvalidProtocolBufferException and reject trailing garbage or
		 * invalid UTF-8 in string fields.
		 */
		public static AdbServerStatus parseFrom(final ByteBuffer data) throws InvalidProtocolBufferException {
			return AdbServerStatus.PARSER.parseFrom(data);
		}

		public static AdbServerStatus parseFrom(
				final ByteBuffer data,
				final ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return AdbServerStatus.PARSER.parseFrom(data, extensionRegistry);
		}

		public static AdbServerStatus parseFrom(final ByteString data) throws InvalidProtocolBufferException {
			return AdbServerStatus.PARSER.parseFrom(data);
		}

		public static AdbServerStatus parseFrom(
				final ByteString data,
				final ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return AdbServerStatus.PARSER.parseFrom(data, extensionRegistry);
		}

		public static AdbServerStatus parseFrom(final byte[] data) throws InvalidProtocolBufferException {
			return AdbServerStatus.PARSER.parseFrom(data);
		}

		public static AdbServerStatus parseFrom(
				final byte[] data,
				final ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return AdbServerStatus.PARSER.parseFrom(data, extensionRegistry);
		}

		/**
		 * The stream forms go through parseWithIOException, so a failure to read from the stream
		 * surfaces as a plain IOException rather than a wrapped protocol error.
		 */
		public static AdbServerStatus parseFrom(final InputStream input) throws IOException {
			return GeneratedMessageV3.parseWithIOException(AdbServerStatus.PARSER, input);
		}

		public static AdbServerStatus parseFrom(
				final InputStream input,
				final ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return GeneratedMessageV3.parseWithIOException(AdbServerStatus.PARSER, input, extensionRegistry);
		}

		/**
		 * Reads a varint length prefix first and parses only that many bytes, so several messages
		 * can be read one after another from the same stream.
		 */
		public static AdbServerStatus parseDelimitedFrom(final InputStream input) throws IOException {
			return GeneratedMessageV3.parseDelimitedWithIOException(AdbServerStatus.PARSER, input);
		}

		public static AdbServerStatus parseDelimitedFrom(
				final InputStream input,
				final ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return GeneratedMessageV3.parseDelimitedWithIOException(AdbServerStatus.PARSER, input, extensionRegistry);
		}

		public static AdbServerStatus parseFrom(final CodedInputStream input) throws IOException {
			return GeneratedMessageV3.parseWithIOException(AdbServerStatus.PARSER, input);
		}

		public static AdbServerStatus parseFrom(
				final CodedInputStream input,
				final ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return GeneratedMessageV3.parseWithIOException(AdbServerStatus.PARSER, input, extensionRegistry);
		}

		@Override
		public Builder newBuilderForType() {
			// Instance-side factory required by the Message interface; it ignores this message's
			// contents and returns an empty builder.
			return AdbServerStatus.newBuilder();
		}

		public static Builder newBuilder() {
			// Going through the default instance's toBuilder hits its identity check, so this
			// yields a fresh Builder without merging anything.
			return AdbServerStatus.DEFAULT_INSTANCE.toBuilder();
		}

		public static Builder newBuilder(final AdbServerStatus prototype) {
			// Starts from an empty builder and merges the prototype, so only its non-default and
			// present fields are copied in.
			return AdbServerStatus.DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
		}

		@Override
		public Builder toBuilder() {
			// The default instance holds nothing worth merging, so it skips the merge; any other
			// message is copied into the new builder field by field through mergeFrom.
			return this == AdbServerStatus.DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
		}

		@Override
		protected Builder newBuilderForType(final BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}

		/**
		 * USB backend values carried by field 1 of the status. Numbers 0 to 4 map to constants;
		 * UNRECOGNIZED with -1 stands for any other wire number and is not a valid number itself.
		 */
		public enum UsbBackend implements ProtocolMessageEnum {
			UNKNOWN_USB(0),
			NATIVE(1),
			LIBUSB(2),
			USB_DISABLED(3),
			LIBADBUSB(4),
			UNRECOGNIZED(-1),
			;
			public static final int UNKNOWN_USB_VALUE = 0;
			public static final int NATIVE_VALUE = 1;
			public static final int LIBUSB_VALUE = 2;
			public static final int USB_DISABLED_VALUE = 3;
			public static final int LIBADBUSB_VALUE = 4;

			@Override
			public final int getNumber() {
				if (this == UNRECOGNIZED) {
					throw new IllegalArgumentException(
							"Can't get the number of an unknown enum value.");
				}
				return this.value;
			}

			@Deprecated
			public static UsbBackend valueOf(final int value) {
				return UsbBackend.forNumber(value);
			}

			/**
			 * Returns null, not UNRECOGNIZED, for numbers it does not know, for example 5 or -1,
			 * which leaves the caller to choose the fallback, as getUsbBackend does.
			 */
			public static UsbBackend forNumber(final int value) {
				switch (value) {
					case UNKNOWN_USB_VALUE:
						return UNKNOWN_USB;
					case NATIVE_VALUE:
						return NATIVE;
					case LIBUSB_VALUE:
						return LIBUSB;
					case USB_DISABLED_VALUE:
						return USB_DISABLED;
					case LIBADBUSB_VALUE:
						return LIBADBUSB;
					default:
						return null;
				}
			}

			public static Internal.EnumLiteMap<UsbBackend> internalGetValueMap() {
				return UsbBackend.internalValueMap;
			}

			/**
			 * Lookup object handed to the protobuf runtime; it only forwards to forNumber, so both
			 * paths agree on which numbers are known.
			 */
			private static final Internal.EnumLiteMap<
					UsbBackend> internalValueMap =
					new Internal.EnumLiteMap<UsbBackend>() {
						@Override
						public UsbBackend findValueByNumber(final int number) {
							return UsbBackend.forNumber(number);
						}
					};

			/**
			 * Indexes the descriptor's value list by ordinal, which relies on the constants being
			 * declared in the same order as in the descriptor and on UNRECOGNIZED staying last.
			 */
			public final Descriptors.EnumValueDescriptor getValueDescriptor() {
				if (this == UNRECOGNIZED) {
					throw new IllegalStateException(
							"Can't get the descriptor of an unrecognized enum value.");
				}
				return getDescriptor().getValues().get(this.ordinal());
			}

			@Override
			public final Descriptors.EnumDescriptor getDescriptorForType() {
				return UsbBackend.getDescriptor();
			}

			public static final Descriptors.EnumDescriptor getDescriptor() {
				// Position 0 of the enums nested in AdbServerStatus; MdnsBackend takes position 1,
				// so reordering the enum declarations in the descriptor would swap them.
				return AdbServerStatus.getDescriptor().getEnumTypes().get(0);
			}

			/**
			 * Cached copy of values(), because values() allocates a new array on each call.
			 */
			private static final UsbBackend[] VALUES = UsbBackend.values();

			/**
			 * Reverse of getValueDescriptor: a descriptor from another enum type is refused, and
			 * the descriptor index selects the constant from VALUES.
			 */
			public static UsbBackend valueOf(final Descriptors.EnumValueDescriptor desc) {
				if (desc.getType() != UsbBackend.getDescriptor()) {
					throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
				}
				if (desc.getIndex() == -1) {
					return UNRECOGNIZED;
				}
				return VALUES[desc.getIndex()];
			}

			private final int value;

			private UsbBackend(final int value) {
				this.value = value;
			}
		}

		/**
		 * mDNS backend values carried by field 3 of the status, with the same layout as
		 * UsbBackend: 0 to 4 are known, UNRECOGNIZED stands for anything else.
		 */
		public enum MdnsBackend implements ProtocolMessageEnum {
			UNKNOWN_MDNS(0),
			BONJOUR(1),
			OPENSCREEN(2),
			LIBADBMDNS(3),
			MDNS_DISABLED(4),
			UNRECOGNIZED(-1),
			;
			public static final int UNKNOWN_MDNS_VALUE = 0;
			public static final int BONJOUR_VALUE = 1;
			public static final int OPENSCREEN_VALUE = 2;
			public static final int LIBADBMDNS_VALUE = 3;
			public static final int MDNS_DISABLED_VALUE = 4;

			@Override
			public final int getNumber() {
				// Same rule as UsbBackend.getNumber: UNRECOGNIZED has no number and throws rather
				// than returning -1.
				if (this == UNRECOGNIZED) {
					throw new IllegalArgumentException(
							"Can't get the number of an unknown enum value.");
				}
				return this.value;
			}

			@Deprecated
			public static MdnsBackend valueOf(final int value) {
				return MdnsBackend.forNumber(value);
			}

			/**
			 * Unknown numbers such as 7 give null; getMdnsBackend turns that into UNRECOGNIZED.
			 */
			public static MdnsBackend forNumber(final int value) {
				switch (value) {
					case UNKNOWN_MDNS_VALUE:
						return UNKNOWN_MDNS;
					case BONJOUR_VALUE:
						return BONJOUR;
					case OPENSCREEN_VALUE:
						return OPENSCREEN;
					case LIBADBMDNS_VALUE:
						return LIBADBMDNS;
					case MDNS_DISABLED_VALUE:
						return MDNS_DISABLED;
					default:
						return null;
				}
			}

			public static Internal.EnumLiteMap<MdnsBackend> internalGetValueMap() {
				return MdnsBackend.internalValueMap;
			}

			private static final Internal.EnumLiteMap<
					MdnsBackend> internalValueMap =
					new Internal.EnumLiteMap<MdnsBackend>() {
						@Override
						public MdnsBackend findValueByNumber(final int number) {
							return MdnsBackend.forNumber(number);
						}
					};

			public final Descriptors.EnumValueDescriptor getValueDescriptor() {
				if (this == UNRECOGNIZED) {
					throw new IllegalStateException(
							"Can't get the descriptor of an unrecognized enum value.");
				}
				// Relies on declaration order matching the descriptor, as in UsbBackend.
				return getDescriptor().getValues().get(this.ordinal());
			}

			@Override
			public final Descriptors.EnumDescriptor getDescriptorForType() {
				return MdnsBackend.getDescriptor();
			}

			public static final Descriptors.EnumDescriptor getDescriptor() {
				// Second enum nested in AdbServerStatus, hence index 1.
				return AdbServerStatus.getDescriptor().getEnumTypes().get(1);
			}

			private static final MdnsBackend[] VALUES = MdnsBackend.values();

			/**
			 * Same checks as UsbBackend.valueOf: wrong type throws, otherwise the descriptor index
			 * picks the constant.
			 */
			public static MdnsBackend valueOf(final Descriptors.EnumValueDescriptor desc) {
				if (desc.getType() != MdnsBackend.getDescriptor()) {
					throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
				}
				if (desc.getIndex() == -1) {
					return UNRECOGNIZED;
				}
				return VALUES[desc.getIndex()];
			}

			private final int value;

			private MdnsBackend(final int value) {
				this.value = value;
			}
		}

		/**
		 * Used by Builder.buildPartial. Fields start from their initializer defaults and are
		 * overwritten only by buildPartial0 for the bits the builder set; super(builder) takes
		 * over the builder's unknown fields.
		 */
		private AdbServerStatus(final GeneratedMessageV3.Builder<?> builder) {
			super(builder);
		}

		/**
		 * Builds the all-default message used as DEFAULT_INSTANCE and by newInstance; every string
		 * starts as the empty String and both enums as number 0.
		 */
		private AdbServerStatus() {
			this.usbBackend_ = 0;
			this.mdnsBackend_ = 0;
			this.version_ = "";
			this.build_ = "";
			this.executableAbsolutePath_ = "";
			this.logAbsolutePath_ = "";
			this.os_ = "";
			this.traceLevel_ = "";
			this.keystorePath_ = "";
			this.knownHostsPath_ = "";
		}

		/**
		 * Hook the runtime uses to create a blank instance reflectively; the parameter only marks
		 * the call as internal.
		 */
		@Override
		@SuppressWarnings({"unused"})
		protected Object newInstance(
				final UnusedPrivateParameter unused) {
			return new AdbServerStatus();
		}

		/**
		 * Reads the descriptor that DevicesProto's static block resolved at index 2 of the file's
		 * message types.
		 */
		public static final Descriptors.Descriptor getDescriptor() {
			return DevicesProto.internal_static_adb_proto_AdbServerStatus_descriptor;
		}

		@Override
		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return DevicesProto.internal_static_adb_proto_AdbServerStatus_fieldAccessorTable.ensureFieldAccessorsInitialized(
					AdbServerStatus.class,
					Builder.class);
		}

		public static Parser<AdbServerStatus> parser() {
			return AdbServerStatus.PARSER;
		}

		@Override
		public Parser<AdbServerStatus> getParserForType() {
			return AdbServerStatus.PARSER;
		}

		@Override
		public AdbServerStatus getDefaultInstanceForType() {
			return AdbServerStatus.DEFAULT_INSTANCE;
		}

		/**
		 * Mutable builder for AdbServerStatus. It keeps one bit per field, 0x1 for field 1 up to
		 * 0x2000 for field 14, and buildPartial copies each marked field into a new message. It is
		 * not synchronized, and it can be reused after build, since built messages do not share
		 * its mutable state.
		 */
		public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements AdbServerStatusOrBuilder {
			public static final Descriptors.Descriptor
					getDescriptor() {
				return DevicesProto.internal_static_adb_proto_AdbServerStatus_descriptor;
			}

			@Override
			protected FieldAccessorTable
					internalGetFieldAccessorTable() {
				return DevicesProto.internal_static_adb_proto_AdbServerStatus_fieldAccessorTable.ensureFieldAccessorsInitialized(
						AdbServerStatus.class,
						Builder.class);
			}

			/**
			 * Both constructors start from the same defaults as the message; the parent form also
			 * registers the parent to be notified of changes.
			 */
			private Builder() {
				this.usbBackend_ = 0;
				this.mdnsBackend_ = 0;
				this.version_ = "";
				this.build_ = "";
				this.executableAbsolutePath_ = "";
				this.logAbsolutePath_ = "";
				this.os_ = "";
				this.traceLevel_ = "";
				this.keystorePath_ = "";
				this.knownHostsPath_ = "";
			}

			private Builder(final BuilderParent parent) {
				super(parent);
				this.usbBackend_ = 0;
				this.mdnsBackend_ = 0;
				this.version_ = "";
				this.build_ = "";
				this.executableAbsolutePath_ = "";
				this.logAbsolutePath_ = "";
				this.os_ = "";
				this.traceLevel_ = "";
				this.keystorePath_ = "";
				this.knownHostsPath_ = "";
			}

			@Override
			public Builder clear() {
				super.clear();
				this.bitField0_ = 0;
				this.usbBackend_ = 0;
				this.usbBackendForced_ = false;
				this.mdnsBackend_ = 0;
				this.mdnsBackendForced_ = false;
				this.version_ = "";
				this.build_ = "";
				this.executableAbsolutePath_ = "";
				this.logAbsolutePath_ = "";
				this.os_ = "";
				this.traceLevel_ = "";
				this.burstMode_ = false;
				this.mdnsEnabled_ = false;
				this.keystorePath_ = "";
				this.knownHostsPath_ = "";
				return this;
			}

			@Override
			public Descriptors.Descriptor
					getDescriptorForType() {
				return DevicesProto.internal_static_adb_proto_AdbServerStatus_descriptor;
			}

			@Override
			public AdbServerStatus
					getDefaultInstanceForType() {
				return AdbServerStatus.getDefaultInstance();
			}

			@Override
			public AdbServerStatus build() {
				AdbServerStatus result = this.buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			@Override
			public AdbServerStatus buildPartial() {
				AdbServerStatus result = new AdbServerStatus(this);
				if (this.bitField0_ != 0) {
					this.buildPartial0(result);
				}
				// Tells the runtime the builder's current state has been handed out, so a later
				// change to this builder is reported to any parent again.
				this.onBuilt();
				return result;
			}

			/**
			 * Copies each field whose bit is set. Fields 1 to 9 are copied bit for bit without
			 * presence; fields 10 to 14 also set a presence bit in the message.
			 */
			private void buildPartial0(final AdbServerStatus result) {
				final int from_bitField0_ = this.bitField0_;
				if ((from_bitField0_ & 0x00000001) != 0) {
					result.usbBackend_ = this.usbBackend_;
				}
				if ((from_bitField0_ & 0x00000002) != 0) {
					result.usbBackendForced_ = this.usbBackendForced_;
				}
				if ((from_bitField0_ & 0x00000004) != 0) {
					result.mdnsBackend_ = this.mdnsBackend_;
				}
				if ((from_bitField0_ & 0x00000008) != 0) {
					result.mdnsBackendForced_ = this.mdnsBackendForced_;
				}
				if ((from_bitField0_ & 0x00000010) != 0) {
					result.version_ = this.version_;
				}
				if ((from_bitField0_ & 0x00000020) != 0) {
					result.build_ = this.build_;
				}
				if ((from_bitField0_ & 0x00000040) != 0) {
					result.executableAbsolutePath_ = this.executableAbsolutePath_;
				}
				if ((from_bitField0_ & 0x00000080) != 0) {
					result.logAbsolutePath_ = this.logAbsolutePath_;
				}
				if ((from_bitField0_ & 0x00000100) != 0) {
					result.os_ = this.os_;
				}
				// The builder bits 0x200 to 0x2000 map to message bits 0x1 to 0x10. For example,
				// builder bits 0x600 (trace level and burst mode) become message bits 0x3, and
				// 0x2000 (known hosts path) becomes 0x10.
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x00000200) != 0) {
					result.traceLevel_ = this.traceLevel_;
					to_bitField0_ |= 0x00000001;
				}
				if ((from_bitField0_ & 0x00000400) != 0) {
					result.burstMode_ = this.burstMode_;
					to_bitField0_ |= 0x00000002;
				}
				if ((from_bitField0_ & 0x00000800) != 0) {
					result.mdnsEnabled_ = this.mdnsEnabled_;
					to_bitField0_ |= 0x00000004;
				}
				if ((from_bitField0_ & 0x00001000) != 0) {
					result.keystorePath_ = this.keystorePath_;
					to_bitField0_ |= 0x00000008;
				}
				if ((from_bitField0_ & 0x00002000) != 0) {
					result.knownHostsPath_ = this.knownHostsPath_;
					to_bitField0_ |= 0x00000010;
				}
				// ORed rather than assigned, so the message keeps any bit it already had; a
				// freshly constructed result starts at 0.
				result.bitField0_ |= to_bitField0_;
			}

			@Override
			public Builder clone() {
				// Delegates to the runtime's clone, which produces an independent builder with the
				// same field values.
				return super.clone();
			}

			@Override
			public Builder setField(
					final Descriptors.FieldDescriptor field,
					final Object value) {
				return super.setField(field, value);
			}

			@Override
			public Builder clearField(
					final Descriptors.FieldDescriptor field) {
				return super.clearField(field);
			}

			@Override
			public Builder clearOneof(
					final Descriptors.OneofDescriptor oneof) {
				return super.clearOneof(oneof);
			}

			@Override
			public Builder setRepeatedField(
					final Descriptors.FieldDescriptor field,
					final int index,
					final Object value) {
				return super.setRepeatedField(field, index, value);
			}

			@Override
			public Builder addRepeatedField(
					final Descriptors.FieldDescriptor field,
					final Object value) {
				return super.addRepeatedField(field, value);
			}

			@Override
			public Builder mergeFrom(final Message other) {
				if (other instanceof AdbServerStatus) {
					return this.mergeFrom((AdbServerStatus) other);
				} else {
					super.mergeFrom(other);
					return this;
				}
			}

			/**
			 * Overlays another status onto this builder. Fields without presence are copied only
			 * when non-default, so a false or empty value in other never clears a value here;
			 * optional fields are copied whenever other has them present, even when empty or
			 * false.
			 */
			public Builder mergeFrom(final AdbServerStatus other) {
				// Identity check: merging the shared default instance cannot change anything, so
				// it returns without touching unknown fields or notifying a parent.
				if (other == AdbServerStatus.getDefaultInstance()) {
					return this;
				}
				// For example, if this builder has usbBackend_ 2 and other has 0, the 2 is kept;
				// if other has 3, it replaces the 2.
				if (other.usbBackend_ != 0) {
					this.setUsbBackendValue(other.getUsbBackendValue());
				}
				if (other.getUsbBackendForced()) {
					this.setUsbBackendForced(other.getUsbBackendForced());
				}
				if (other.mdnsBackend_ != 0) {
					this.setMdnsBackendValue(other.getMdnsBackendValue());
				}
				if (other.getMdnsBackendForced()) {
					this.setMdnsBackendForced(other.getMdnsBackendForced());
				}
				if (!other.getVersion().isEmpty()) {
					// The raw stored object is copied, whether a String or a ByteString, so no
					// UTF-8 conversion happens during a merge.
					this.version_ = other.version_;
					this.bitField0_ |= 0x00000010;
					this.onChanged();
				}
				if (!other.getBuild().isEmpty()) {
					this.build_ = other.build_;
					this.bitField0_ |= 0x00000020;
					this.onChanged();
				}
				if (!other.getExecutableAbsolutePath().isEmpty()) {
					this.executableAbsolutePath_ = other.executableAbsolutePath_;
					this.bitField0_ |= 0x00000040;
					this.onChanged();
				}
				if (!other.getLogAbsolutePath().isEmpty()) {
					this.logAbsolutePath_ = other.logAbsolutePath_;
					this.bitField0_ |= 0x00000080;
					this.onChanged();
				}
				if (!other.getOs().isEmpty()) {
					this.os_ = other.os_;
					this.bitField0_ |= 0x00000100;
					this.onChanged();
				}
				// Presence, not content, decides: an explicitly empty trace level in other
				// replaces a non-empty one here.
				if (other.hasTraceLevel()) {
					this.traceLevel_ = other.traceLevel_;
					this.bitField0_ |= 0x00000200;
					this.onChanged();
				}
				if (other.hasBurstMode()) {
					this.setBurstMode(other.getBurstMode());
				}
				if (other.hasMdnsEnabled()) {
					this.setMdnsEnabled(other.getMdnsEnabled());
				}
				if (other.hasKeystorePath()) {
					this.keystorePath_ = other.keystorePath_;
					this.bitField0_ |= 0x00001000;
					this.onChanged();
				}
				if (other.hasKnownHostsPath()) {
					this.knownHostsPath_ = other.knownHostsPath_;
					this.bitField0_ |= 0x00002000;
					this.onChanged();
				}
				// Unknown fields of both sides are combined rather than replaced.
				this.mergeUnknownFields(other.getUnknownFields());
				this.onChanged();
				return this;
			}

			@Override
			public final boolean isInitialized() {
				return true;
			}

			@Override
			public Builder mergeFrom(
					final CodedInputStream input,
					final ExtensionRegistryLite extensionRegistry)
					throws IOException {
				// The registry is required even though this message has no extensions, because
				// unknown-field parsing receives it.
				if (extensionRegistry == null) {
					throw new NullPointerException();
				}
				try {
					boolean done = false;
					while (!done) {
						int tag = input.readTag();
						switch (tag) {
							// readTag returns 0 at the end of the input or at the end of a
							// length-limited sub-message, which ends the loop normally.
							case 0:
								done = true;
								break;
							case 8: {
								// readEnum keeps any number, so an unknown backend such as 9 is
								// stored raw and reads back as UNRECOGNIZED.
								this.usbBackend_ = input.readEnum();
								this.bitField0_ |= 0x00000001;
								break;
							} // case 8
							case 16: {
								this.usbBackendForced_ = input.readBool();
								this.bitField0_ |= 0x00000002;
								break;
							} // case 16
							case 24: {
								this.mdnsBackend_ = input.readEnum();
								this.bitField0_ |= 0x00000004;
								break;
							} // case 24
							case 32: {
								this.mdnsBackendForced_ = input.readBool();
								this.bitField0_ |= 0x00000008;
								break;
							} // case 32
							case 42: {
								// readStringRequireUtf8 throws InvalidProtocolBufferException on
								// invalid UTF-8 instead of substituting characters.
								this.version_ = input.readStringRequireUtf8();
								this.bitField0_ |= 0x00000010;
								break;
							} // case 42
							case 50: {
								this.build_ = input.readStringRequireUtf8();
								this.bitField0_ |= 0x00000020;
								break;
							} // case 50
							case 58: {
								this.executableAbsolutePath_ = input.readStringRequireUtf8();
								this.bitField0_ |= 0x00000040;
								break;
							} // case 58
							case 66: {
								this.logAbsolutePath_ = input.readStringRequireUtf8();
								this.bitField0_ |= 0x00000080;
								break;
							} // case 66
							case 74: {
								this.os_ = input.readStringRequireUtf8();
								this.bitField0_ |= 0x00000100;
								break;
							} // case 74
							case 82: {
								// Setting the bit here means a zero-length trace level on the wire
								// still comes out as present after build.
								this.traceLevel_ = input.readStringRequireUtf8();
								this.bitField0_ |= 0x00000200;
								break;
							} // case 82
							case 88: {
								// Bit 0x400 marks burst mode as present even when the wire value
								// is false.
								this.burstMode_ = input.readBool();
								this.bitField0_ |= 0x00000400;
								break;
							} // case 88
							case 96: {
								this.mdnsEnabled_ = input.readBool();
								this.bitField0_ |= 0x00000800;
								break;
							} // case 96
							case 106: {
								this.keystorePath_ = input.readStringRequireUtf8();
								this.bitField0_ |= 0x00001000;
								break;
							} // case 106
							case 114: {
								this.knownHostsPath_ = input.readStringRequireUtf8();
								this.bitField0_ |= 0x00002000;
								break;
							} // case 114
							default: {
								// Tags not listed above, including known field numbers sent with
								// an unexpected wire type, are stored as unknown fields; false
								// means an end-group tag closed this message.
								if (!super.parseUnknownField(input, extensionRegistry, tag)) {
									done = true; // was an endgroup tag
								}
								break;
							} // default:
						} // switch (tag)
					} // while (!done)
				} catch (final InvalidProtocolBufferException e) {
					// If the protocol exception only wraps an I/O failure, the original
					// IOException is rethrown instead.
					throw e.unwrapIOException();
				} finally {
					// Runs on success and on failure alike, because fields may already have
					// changed before an exception.
					this.onChanged();
				} // finally
				return this;
			}

			/**
			 * One bit per field in field-number order: 0x1 usb backend, 0x2 usb forced, 0x4 mdns
			 * backend, 0x8 mdns forced, 0x10 version, 0x20 build, 0x40 executable path, 0x80 log
			 * path, 0x100 os, 0x200 trace level, 0x400 burst mode, 0x800 mdns enabled, 0x1000
			 * keystore path, 0x2000 known hosts path.
			 */
			private int bitField0_;

			private int usbBackend_ = 0;

			@Override
			public int getUsbBackendValue() {
				return this.usbBackend_;
			}

			/**
			 * Accepts any int, including numbers with no constant, which is the only way to store
			 * a backend value unknown to this code.
			 */
			public Builder setUsbBackendValue(final int value) {
				this.usbBackend_ = value;
				this.bitField0_ |= 0x00000001;
				this.onChanged();
				return this;
			}

			@Override
			public UsbBackend getUsbBackend() {
				UsbBackend result = UsbBackend.forNumber(this.usbBackend_);
				return result == null ? UsbBackend.UNRECOGNIZED : result;
			}

			/**
			 * A null value throws NullPointerException; passing UNRECOGNIZED throws
			 * IllegalArgumentException from getNumber.
			 */
			public Builder setUsbBackend(final UsbBackend value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 0x00000001;
				this.usbBackend_ = value.getNumber();
				this.onChanged();
				return this;
			}

			/**
			 * Clears the bit so buildPartial skips the field, leaving the message's default 0.
			 */
			public Builder clearUsbBackend() {
				this.bitField0_ = (this.bitField0_ & ~0x00000001);
				this.usbBackend_ = 0;
				this.onChanged();
				return this;
			}

			private boolean usbBackendForced_;

			@Override
			public boolean getUsbBackendForced() {
				return this.usbBackendForced_;
			}

			/**
			 * Setting false still sets the bit, but the copied false is skipped by writeTo, so the
			 * bytes match those of an unset field.
			 */
			public Builder setUsbBackendForced(final boolean value) {

				this.usbBackendForced_ = value;
				this.bitField0_ |= 0x00000002;
				this.onChanged();
				return this;
			}

			public Builder clearUsbBackendForced() {
				this.bitField0_ = (this.bitField0_ & ~0x00000002);
				this.usbBackendForced_ = false;
				this.onChanged();
				return this;
			}

			private int mdnsBackend_ = 0;

			@Override
			public int getMdnsBackendValue() {
				return this.mdnsBackend_;
			}

			public Builder setMdnsBackendValue(final int value) {
				this.mdnsBackend_ = value;
				this.bitField0_ |= 0x00000004;
				this.onChanged();
				return this;
			}

			@Override
			public MdnsBackend getMdnsBackend() {
				MdnsBackend result = MdnsBackend.forNumber(this.mdnsBackend_);
				return result == null ? MdnsBackend.UNRECOGNIZED : result;
			}

			public Builder setMdnsBackend(final MdnsBackend value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 0x00000004;
				this.mdnsBackend_ = value.getNumber();
				this.onChanged();
				return this;
			}

			public Builder clearMdnsBackend() {
				this.bitField0_ = (this.bitField0_ & ~0x00000004);
				this.mdnsBackend_ = 0;
				this.onChanged();
				return this;
			}

			private boolean mdnsBackendForced_;

			@Override
			public boolean getMdnsBackendForced() {
				return this.mdnsBackendForced_;
			}

			public Builder setMdnsBackendForced(final boolean value) {

				this.mdnsBackendForced_ = value;
				this.bitField0_ |= 0x00000008;
				this.onChanged();
				return this;
			}

			public Builder clearMdnsBackendForced() {
				this.bitField0_ = (this.bitField0_ & ~0x00000008);
				this.mdnsBackendForced_ = false;
				this.onChanged();
				return this;
			}

			/**
			 * Not volatile, unlike the message field, because a builder is not meant to be shared
			 * between threads.
			 */
			private Object version_ = "";

			@Override
			public String getVersion() {
				Object ref = this.version_;
				if (!(ref instanceof String)) {
					ByteString bs = (ByteString) ref;
					String s = bs.toStringUtf8();
					this.version_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			@Override
			public ByteString getVersionBytes() {
				Object ref = this.version_;
				if (ref instanceof String) {
					ByteString b =
							ByteString.copyFromUtf8(
									(String) ref);
					this.version_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * Stores the String as given, with no UTF-8 check; encoding happens when the bytes are
			 * needed.
			 */
			public Builder setVersion(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.version_ = value;
				this.bitField0_ |= 0x00000010;
				this.onChanged();
				return this;
			}

			/**
			 * Resets to the default instance's value, the empty string, and clears the bit so
			 * buildPartial does not copy it.
			 */
			public Builder clearVersion() {
				this.version_ = AdbServerStatus.getDefaultInstance().getVersion();
				this.bitField0_ = (this.bitField0_ & ~0x00000010);
				this.onChanged();
				return this;
			}

			/**
			 * Unlike setVersion, the bytes are validated as UTF-8 before being stored, so an
			 * invalid sequence is rejected here rather than at serialization.
			 */
			public Builder setVersionBytes(
					final com.google.protobuf.ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				AdbServerStatus.checkByteStringIsUtf8(value);
				this.version_ = value;
				this.bitField0_ |= 0x00000010;
				this.onChanged();
				return this;
			}

			private Object build_ = "";

			@Override
			public String getBuild() {
				Object ref = this.build_;
				if (!(ref instanceof String)) {
					ByteString bs = (ByteString) ref;
					String s = bs.toStringUtf8();
					this.build_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			@Override
			public ByteString getBuildBytes() {
				Object ref = this.build_;
				if (ref instanceof String) {
					ByteString b =
							ByteString.copyFromUtf8(
									(String) ref);
					this.build_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * Same contract as setVersion, using bit 0x20.
			 */
			public Builder setBuild(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.build_ = value;
				this.bitField0_ |= 0x00000020;
				this.onChanged();
				return this;
			}

			public Builder clearBuild() {
				this.build_ = AdbServerStatus.getDefaultInstance().getBuild();
				this.bitField0_ = (this.bitField0_ & ~0x00000020);
				this.onChanged();
				return this;
			}

			public Builder setBuildBytes(
					final com.google.protobuf.ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				AdbServerStatus.checkByteStringIsUtf8(value);
				this.build_ = value;
				this.bitField0_ |= 0x00000020;
				this.onChanged();
				return this;
			}

			private Object executableAbsolutePath_ = "";

			@Override
			public String getExecutableAbsolutePath() {
				Object ref = this.executableAbsolutePath_;
				if (!(ref instanceof String)) {
					ByteString bs = (ByteString) ref;
					String s = bs.toStringUtf8();
					this.executableAbsolutePath_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			@Override
			public ByteString getExecutableAbsolutePathBytes() {
				Object ref = this.executableAbsolutePath_;
				if (ref instanceof String) {
					ByteString b =
							ByteString.copyFromUtf8(
									(String) ref);
					this.executableAbsolutePath_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * Same contract as setVersion, using bit 0x40.
			 */
			public Builder setExecutableAbsolutePath(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.executableAbsolutePath_ = value;
				this.bitField0_ |= 0x00000040;
				this.onChanged();
				return this;
			}

			public Builder clearExecutableAbsolutePath() {
				this.executableAbsolutePath_ = AdbServerStatus.getDefaultInstance().getExecutableAbsolutePath();
				this.bitField0_ = (this.bitField0_ & ~0x00000040);
				this.onChanged();
				return this;
			}

			public Builder setExecutableAbsolutePathBytes(
					final com.google.protobuf.ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				AdbServerStatus.checkByteStringIsUtf8(value);
				this.executableAbsolutePath_ = value;
				this.bitField0_ |= 0x00000040;
				this.onChanged();
				return this;
			}

			private Object logAbsolutePath_ = "";

			@Override
			public String getLogAbsolutePath() {
				Object ref = this.logAbsolutePath_;
				if (!(ref instanceof String)) {
					ByteString bs = (ByteString) ref;
					String s = bs.toStringUtf8();
					this.logAbsolutePath_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			@Override
			public ByteString getLogAbsolutePathBytes() {
				Object ref = this.logAbsolutePath_;
				if (ref instanceof String) {
					ByteString b =
							ByteString.copyFromUtf8(
									(String) ref);
					this.logAbsolutePath_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * Same contract as setVersion, using bit 0x80.
			 */
			public Builder setLogAbsolutePath(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.logAbsolutePath_ = value;
				this.bitField0_ |= 0x00000080;
				this.onChanged();
				return this;
			}

			public Builder clearLogAbsolutePath() {
				this.logAbsolutePath_ = AdbServerStatus.getDefaultInstance().getLogAbsolutePath();
				this.bitField0_ = (this.bitField0_ & ~0x00000080);
				this.onChanged();
				return this;
			}

			public Builder setLogAbsolutePathBytes(
					final com.google.protobuf.ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				AdbServerStatus.checkByteStringIsUtf8(value);
				this.logAbsolutePath_ = value;
				this.bitField0_ |= 0x00000080;
				this.onChanged();
				return this;
			}

			private Object os_ = "";

			@Override
			public String getOs() {
				Object ref = this.os_;
				if (!(ref instanceof String)) {
					ByteString bs = (ByteString) ref;
					String s = bs.toStringUtf8();
					this.os_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			@Override
			public ByteString getOsBytes() {
				Object ref = this.os_;
				if (ref instanceof String) {
					ByteString b =
							ByteString.copyFromUtf8(
									(String) ref);
					this.os_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * Same contract as setVersion, using bit 0x100.
			 */
			public Builder setOs(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.os_ = value;
				this.bitField0_ |= 0x00000100;
				this.onChanged();
				return this;
			}

			public Builder clearOs() {
				this.os_ = AdbServerStatus.getDefaultInstance().getOs();
				this.bitField0_ = (this.bitField0_ & ~0x00000100);
				this.onChanged();
				return this;
			}

			public Builder setOsBytes(
					final com.google.protobuf.ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				AdbServerStatus.checkByteStringIsUtf8(value);
				this.os_ = value;
				this.bitField0_ |= 0x00000100;
				this.onChanged();
				return this;
			}

			private Object traceLevel_ = "";

			@Override
			public boolean hasTraceLevel() {
				// Builder-side presence reads bit 0x200, which buildPartial0 moves to message bit
				// 0x1.
				return ((this.bitField0_ & 0x00000200) != 0);
			}

			@Override
			public String getTraceLevel() {
				Object ref = this.traceLevel_;
				if (!(ref instanceof String)) {
					ByteString bs = (ByteString) ref;
					String s = bs.toStringUtf8();
					this.traceLevel_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			@Override
			public ByteString getTraceLevelBytes() {
				Object ref = this.traceLevel_;
				if (ref instanceof String) {
					ByteString b =
							ByteString.copyFromUtf8(
									(String) ref);
					this.traceLevel_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * Even an empty string makes the field present, so it will be written as field 10 with
			 * zero length.
			 */
			public Builder setTraceLevel(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.traceLevel_ = value;
				this.bitField0_ |= 0x00000200;
				this.onChanged();
				return this;
			}

			/**
			 * Besides resetting the value, clearing bit 0x200 makes the built message report
			 * hasTraceLevel false.
			 */
			public Builder clearTraceLevel() {
				this.traceLevel_ = AdbServerStatus.getDefaultInstance().getTraceLevel();
				this.bitField0_ = (this.bitField0_ & ~0x00000200);
				this.onChanged();
				return this;
			}

			public Builder setTraceLevelBytes(
					final com.google.protobuf.ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				AdbServerStatus.checkByteStringIsUtf8(value);
				this.traceLevel_ = value;
				this.bitField0_ |= 0x00000200;
				this.onChanged();
				return this;
			}

			private boolean burstMode_;

			@Override
			public boolean hasBurstMode() {
				return ((this.bitField0_ & 0x00000400) != 0);
			}

			@Override
			public boolean getBurstMode() {
				return this.burstMode_;
			}

			/**
			 * Setting false makes the field present, so the built message writes field 11 with
			 * value false.
			 */
			public Builder setBurstMode(final boolean value) {

				this.burstMode_ = value;
				this.bitField0_ |= 0x00000400;
				this.onChanged();
				return this;
			}

			/**
			 * Removing bit 0x400 is what makes hasBurstMode false; resetting the value alone would
			 * not.
			 */
			public Builder clearBurstMode() {
				this.bitField0_ = (this.bitField0_ & ~0x00000400);
				this.burstMode_ = false;
				this.onChanged();
				return this;
			}

			private boolean mdnsEnabled_;

			@Override
			public boolean hasMdnsEnabled() {
				return ((this.bitField0_ & 0x00000800) != 0);
			}

			@Override
			public boolean getMdnsEnabled() {
				return this.mdnsEnabled_;
			}

			/**
			 * Same rule as setBurstMode, using bit 0x800; an explicit false is kept and
			 * serialized.
			 */
			public Builder setMdnsEnabled(final boolean value) {

				this.mdnsEnabled_ = value;
				this.bitField0_ |= 0x00000800;
				this.onChanged();
				return this;
			}

			public Builder clearMdnsEnabled() {
				this.bitField0_ = (this.bitField0_ & ~0x00000800);
				this.mdnsEnabled_ = false;
				this.onChanged();
				return this;
			}

			private Object keystorePath_ = "";

			@Override
			public boolean hasKeystorePath() {
				return ((this.bitField0_ & 0x00001000) != 0);
			}

			@Override
			public String getKeystorePath() {
				Object ref = this.keystorePath_;
				if (!(ref instanceof String)) {
					ByteString bs = (ByteString) ref;
					String s = bs.toStringUtf8();
					this.keystorePath_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			@Override
			public ByteString getKeystorePathBytes() {
				Object ref = this.keystorePath_;
				if (ref instanceof String) {
					ByteString b =
							ByteString.copyFromUtf8(
									(String) ref);
					this.keystorePath_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * Bit 0x1000; an empty path is stored and treated as present.
			 */
			public Builder setKeystorePath(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.keystorePath_ = value;
				this.bitField0_ |= 0x00001000;
				this.onChanged();
				return this;
			}

			public Builder clearKeystorePath() {
				this.keystorePath_ = AdbServerStatus.getDefaultInstance().getKeystorePath();
				this.bitField0_ = (this.bitField0_ & ~0x00001000);
				this.onChanged();
				return this;
			}

			public Builder setKeystorePathBytes(
					final com.google.protobuf.ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				AdbServerStatus.checkByteStringIsUtf8(value);
				this.keystorePath_ = value;
				this.bitField0_ |= 0x00001000;
				this.onChanged();
				return this;
			}

			private Object knownHostsPath_ = "";

			@Override
			public boolean hasKnownHostsPath() {
				return ((this.bitField0_ & 0x00002000) != 0);
			}

			@Override
			public String getKnownHostsPath() {
				Object ref = this.knownHostsPath_;
				if (!(ref instanceof String)) {
					ByteString bs = (ByteString) ref;
					String s = bs.toStringUtf8();
					this.knownHostsPath_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			@Override
			public ByteString getKnownHostsPathBytes() {
				Object ref = this.knownHostsPath_;
				if (ref instanceof String) {
					ByteString b =
							ByteString.copyFromUtf8(
									(String) ref);
					this.knownHostsPath_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * Bit 0x2000, the highest builder bit; maps to message bit 0x10.
			 */
			public Builder setKnownHostsPath(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.knownHostsPath_ = value;
				this.bitField0_ |= 0x00002000;
				this.onChanged();
				return this;
			}

			public Builder clearKnownHostsPath() {
				this.knownHostsPath_ = AdbServerStatus.getDefaultInstance().getKnownHostsPath();
				this.bitField0_ = (this.bitField0_ & ~0x00002000);
				this.onChanged();
				return this;
			}

			public Builder setKnownHostsPathBytes(
					final com.google.protobuf.ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				AdbServerStatus.checkByteStringIsUtf8(value);
				this.knownHostsPath_ = value;
				this.bitField0_ |= 0x00002000;
				this.onChanged();
				return this;
			}

			/**
			 * Overridden only to narrow the return type to this Builder for chained calls.
			 */
			@Override
			public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
				return super.setUnknownFields(unknownFields);
			}

			@Override
			public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
				return super.mergeUnknownFields(unknownFields);
			}
		}

		/**
		 * Shared all-default instance; newBuilder, toBuilder and the merge shortcut compare
		 * against it by identity.
		 */
		private static final AdbServerStatus DEFAULT_INSTANCE;

		static {
			DEFAULT_INSTANCE = new AdbServerStatus();
		}

		public static AdbServerStatus getDefaultInstance() {
			return AdbServerStatus.DEFAULT_INSTANCE;
		}

		/**
		 * Parses by running a fresh builder's mergeFrom, then buildPartial. On every failure path
		 * the exception carries the fields read so far, through setUnfinishedMessage, so callers
		 * can inspect partial data.
		 */
		private static final Parser<AdbServerStatus> PARSER =
				new AbstractParser<AdbServerStatus>() {
					@Override
					public AdbServerStatus parsePartialFrom(
							final CodedInputStream input,
							final ExtensionRegistryLite extensionRegistry)
							throws InvalidProtocolBufferException {
						Builder builder = AdbServerStatus.newBuilder();
						try {
							builder.mergeFrom(input, extensionRegistry);
						} catch (final InvalidProtocolBufferException e) {
							// A protocol error keeps its type and only gains the partial message.
							throw e.setUnfinishedMessage(builder.buildPartial());
						} catch (final UninitializedMessageException e) {
							// Kept for the runtime's general contract; this type has no required
							// fields, so the builder itself raises no such error.
							throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
						} catch (final IOException e) {
							// Plain I/O failures are wrapped so that callers of parsePartialFrom
							// only see InvalidProtocolBufferException.
							throw new InvalidProtocolBufferException(e)
									.setUnfinishedMessage(builder.buildPartial());
						}
						// buildPartial, not build, because the runtime applies any initialization
						// check itself in the public parse methods.
						return builder.buildPartial();
					}
				};
	}

	/**
	 * Read-only view shared by AdbServerStatus and its Builder, so code can read either one
	 * without copying; the has methods exist only for the five optional fields.
	 */
	public interface AdbServerStatusOrBuilder extends MessageOrBuilder {
		int getUsbBackendValue();

		AdbServerStatus.UsbBackend getUsbBackend();

		boolean getUsbBackendForced();

		int getMdnsBackendValue();

		AdbServerStatus.MdnsBackend getMdnsBackend();

		boolean getMdnsBackendForced();

		String getVersion();

		ByteString getVersionBytes();

		String getBuild();

		ByteString getBuildBytes();

		String getExecutableAbsolutePath();

		ByteString getExecutableAbsolutePathBytes();

		String getLogAbsolutePath();

		ByteString getLogAbsolutePathBytes();

		String getOs();

		ByteString getOsBytes();

		boolean hasTraceLevel();

		String getTraceLevel();

		ByteString getTraceLevelBytes();

		boolean hasBurstMode();

		boolean getBurstMode();

		boolean hasMdnsEnabled();

		boolean getMdnsEnabled();

		boolean hasKeystorePath();

		String getKeystorePath();

		ByteString getKeystorePathBytes();

		boolean hasKnownHostsPath();

		String getKnownHostsPath();

		ByteString getKnownHostsPathBytes();
	}

	/**
	 * Message wrapping a repeated list of Device entries, field 1. It has no presence or scalar
	 * fields; its state is the list plus unknown fields.
	 */
	public static final class Devices extends GeneratedMessageV3 implements DevicesOrBuilder {
		private static final long serialVersionUID = 0L;
		public static final int DEVICE_FIELD_NUMBER = 1;
		/**
		 * In a built message this is either the shared empty list or a list the builder made
		 * unmodifiable, so callers cannot change it through the getters.
		 */
		private List<Device> device_;

		@Override
		public List<Device> getDeviceList() {
			return this.device_;
		}

		@Override
		public List<? extends DeviceOrBuilder> getDeviceOrBuilderList() {
			return this.device_;
		}

		@Override
		public int getDeviceCount() {
			// Size of the stored list; 0 for the default instance.
			return this.device_.size();
		}

		@Override
		public Device getDevice(final int index) {
			// Throws IndexOutOfBoundsException from the list for an index outside 0..count-1.
			return this.device_.get(index);
		}

		@Override
		public DeviceOrBuilder getDeviceOrBuilder(final int index) {
			return this.device_.get(index);
		}

		private byte memoizedIsInitialized = -1;

		@Override
		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized == 1) {
				return true;
			}
			if (isInitialized == 0) {
				return false;
			}

			// Devices has no required fields, and the shown code does not check the nested Device
			// messages for required fields either.
			this.memoizedIsInitialized = 1;
			return true;
		}

		@Override
		public void writeTo(final CodedOutputStream output) throws IOException {
			// Each Device is written as its own field-1 entry in list order; an empty list writes
			// only unknown fields, so the default instance serializes to zero bytes.
			for (int i = 0; i < this.device_.size(); i++) {
				output.writeMessage(1, this.device_.get(i));
			}
			this.getUnknownFields().writeTo(output);
		}

		@Override
		public int getSerializedSize() {
			int size = this.memoizedSize;
			if (size != -1) {
				return size;
			}

			size = 0;
			for (int i = 0; i < this.device_.size(); i++) {
				// computeMessageSize counts the tag, the length prefix and the nested Device's own
				// size, which that Device caches separately.
				size += CodedOutputStream.computeMessageSize(1, this.device_.get(i));
			}
			size += this.getUnknownFields().getSerializedSize();
			this.memoizedSize = size;
			return size;
		}

		@Override
		public boolean equals(final Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof Devices)) {
				return super.equals(obj);
			}
			Devices other = (Devices) obj;

			// List equality is order-sensitive, so the same devices in a different order make the
			// messages unequal.
			if (!this.getDeviceList().equals(other.getDeviceList())) {
				return false;
			}
			if (!this.getUnknownFields().equals(other.getUnknownFields())) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			if (this.memoizedHashCode != 0) {
				return this.memoizedHashCode;
			}
			int hash = 41;
			hash = (19 * hash) + Devices.getDescriptor().hashCode();
			// The list contributes only when it is non-empty, so an empty list hashes like an
			// absent one, consistent with equals.
			if (this.getDeviceCount() > 0) {
				hash = (37 * hash) + Devices.DEVICE_FIELD_NUMBER;
				hash = (53 * hash) + this.getDeviceList().hashCode();
			}
			hash = (29 * hash) + this.getUnknownFields().hashCode();
			this.memoizedHashCode = hash;
			return hash;
		}

		public static Devices parseFrom(final ByteBuffer data) throws InvalidProtocolBufferException {
			return Devices.PARSER.parseFrom(data);
		}

		public static Devices parseFrom(
				final ByteBuffer data,
				final ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return Devices.PARSER.parseFrom(data, extensionRegistry);
		}

		public static Devices parseFrom(final ByteString data) throws InvalidProtocolBufferException {
			return Devices.PARSER.parseFrom(data);
		}

		public static Devices parseFrom(
				final ByteString data,
				final ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return Devices.PARSER.parseFrom(data, extensionRegistry);
		}

		public static Devices parseFrom(final byte[] data) throws InvalidProtocolBufferException {
			return Devices.PARSER.parseFrom(data);
		}

		public static Devices parseFrom(
				final byte[] data,
				final ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return Devices.PARSER.parseFrom(data, extensionRegistry);
		}

		public static Devices parseFrom(final InputStream input) throws IOException {
			return GeneratedMessageV3.parseWithIOException(Devices.PARSER, input);
		}

		public static Devices parseFrom(
				final InputStream input,
				final ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return GeneratedMessageV3.parseWithIOException(Devices.PARSER, input, extensionRegistry);
		}

		public static Devices parseDelimitedFrom(final InputStream input) throws IOException {
			return GeneratedMessageV3.parseDelimitedWithIOException(Devices.PARSER, input);
		}

		public static Devices parseDelimitedFrom(
				final InputStream input,
				final ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return GeneratedMessageV3.parseDelimitedWithIOException(Devices.PARSER, input, extensionRegistry);
		}

		public static Devices parseFrom(final CodedInputStream input) throws IOException {
			return GeneratedMessageV3.parseWithIOException(Devices.PARSER, input);
		}

		public static Devices parseFrom(
				final CodedInputStream input,
				final ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return GeneratedMessageV3.parseWithIOException(Devices.PARSER, input, extensionRegistry);
		}

		@Override
		public Builder newBuilderForType() {
			return Devices.newBuilder();
		}

		public static Builder newBuilder() {
			// Returns a new empty builder through the default instance's identity shortcut in
			// toBuilder.
			return Devices.DEFAULT_INSTANCE.toBuilder();
		}

		public static Builder newBuilder(final Devices prototype) {
			return Devices.DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
		}

		@Override
		public Builder toBuilder() {
			// A non-default message is copied through mergeFrom, which shares its unmodifiable
			// list until the builder first changes it.
			return this == Devices.DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
		}

		@Override
		protected Builder newBuilderForType(final BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}

		/**
		 * Used by buildPartial, which sets device_ right after construction through
		 * buildPartialRepeatedFields.
		 */
		private Devices(final GeneratedMessageV3.Builder<?> builder) {
			super(builder);
		}

		/**
		 * The default instance gets the shared empty list, so getDeviceCount is 0 and no list is
		 * allocated.
		 */
		private Devices() {
			this.device_ = Collections.emptyList();
		}

		@Override
		@SuppressWarnings({"unused"})
		protected Object newInstance(
				final UnusedPrivateParameter unused) {
			return new Devices();
		}

		public static final Descriptors.Descriptor getDescriptor() {
			return DevicesProto.internal_static_adb_proto_Devices_descriptor;
		}

		@Override
		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return DevicesProto.internal_static_adb_proto_Devices_fieldAccessorTable.ensureFieldAccessorsInitialized(
					Devices.class,
					Builder.class);
		}

		public static Parser<Devices> parser() {
			return Devices.PARSER;
		}

		@Override
		public Parser<Devices> getParserForType() {
			return Devices.PARSER;
		}

		@Override
		public Devices getDefaultInstanceForType() {
			return Devices.DEFAULT_INSTANCE;
		}

		/**
		 * Builder for Devices. The list lives in device_ until a nested Device.Builder is
		 * requested; from then on deviceBuilder_ owns it and device_ is null. Every list method
		 * checks which mode is active, and bit 0x1 says whether device_ is a private mutable copy.
		 */
		public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements DevicesOrBuilder {
			public static final Descriptors.Descriptor
					getDescriptor() {
				return DevicesProto.internal_static_adb_proto_Devices_descriptor;
			}

			@Override
			protected FieldAccessorTable
					internalGetFieldAccessorTable() {
				return DevicesProto.internal_static_adb_proto_Devices_fieldAccessorTable.ensureFieldAccessorsInitialized(
						Devices.class,
						Builder.class);
			}

			/**
			 * Starts in plain-list mode, with the shared empty list and bit 0x1 clear.
			 */
			private Builder() {
				this.device_ = Collections.emptyList();
			}

			private Builder(final BuilderParent parent) {
				super(parent);
				this.device_ = Collections.emptyList();
			}

			/**
			 * In builder mode the field builder is emptied in place and device_ stays null, so the
			 * builder remains in builder mode after clearing.
			 */
			@Override
			public Builder clear() {
				super.clear();
				this.bitField0_ = 0;
				if (this.deviceBuilder_ == null) {
					this.device_ = Collections.emptyList();
				} else {
					this.device_ = null;
					this.deviceBuilder_.clear();
				}
				this.bitField0_ = (this.bitField0_ & ~0x00000001);
				return this;
			}

			@Override
			public Descriptors.Descriptor
					getDescriptorForType() {
				return DevicesProto.internal_static_adb_proto_Devices_descriptor;
			}

			@Override
			public Devices
					getDefaultInstanceForType() {
				return Devices.getDefaultInstance();
			}

			@Override
			public Devices build() {
				Devices result = this.buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			@Override
			public Devices buildPartial() {
				Devices result = new Devices(this);
				this.buildPartialRepeatedFields(result);
				if (this.bitField0_ != 0) {
					this.buildPartial0(result);
				}
				this.onBuilt();
				return result;
			}

			/**
			 * In list mode a mutable list is wrapped as unmodifiable and bit 0x1 is cleared, so
			 * the built message and this builder share it until the builder's next change copies
			 * it. For example, build then addDevice leaves the built message's list unchanged.
			 */
			private void buildPartialRepeatedFields(final Devices result) {
				if (this.deviceBuilder_ == null) {
					if ((this.bitField0_ & 0x00000001) != 0) {
						this.device_ = Collections.unmodifiableList(this.device_);
						this.bitField0_ = (this.bitField0_ & ~0x00000001);
					}
					result.device_ = this.device_;
				} else {
					// In builder mode the field builder produces the list, building each nested
					// Device.Builder it holds.
					result.device_ = this.deviceBuilder_.build();
				}
			}

			private void buildPartial0(final Devices result) {
				final int from_bitField0_ = this.bitField0_;
			}

			@Override
			public Builder clone() {
				return super.clone();
			}

			@Override
			public Builder setField(
					final Descriptors.FieldDescriptor field,
					final Object value) {
				return super.setField(field, value);
			}

			@Override
			public Builder clearField(
					final Descriptors.FieldDescriptor field) {
				return super.clearField(field);
			}

			@Override
			public Builder clearOneof(
					final Descriptors.OneofDescriptor oneof) {
				return super.clearOneof(oneof);
			}

			@Override
			public Builder setRepeatedField(
					final Descriptors.FieldDescriptor field,
					final int index,
					final Object value) {
				return super.setRepeatedField(field, index, value);
			}

			@Override
			public Builder addRepeatedField(
					final Descriptors.FieldDescriptor field,
					final Object value) {
				return super.addRepeatedField(field, value);
			}

			@Override
			public Builder mergeFrom(final Message other) {
				if (other instanceof Devices) {
					return this.mergeFrom((Devices) other);
				} else {
					// Non-Devices messages go through the runtime's descriptor-based merge.
					super.mergeFrom(other);
					return this;
				}
			}

			/**
			 * Appends the other message's devices after this builder's own, keeping their order;
			 * nothing is deduplicated. An empty or default other leaves the list untouched.
			 */
			public Builder mergeFrom(final Devices other) {
				if (other == Devices.getDefaultInstance()) {
					return this;
				}
				if (this.deviceBuilder_ == null) {
					if (!other.device_.isEmpty()) {
						if (this.device_.isEmpty()) {
							// With nothing here yet, the other message's unmodifiable list is
							// shared rather than copied; bit 0x1 is cleared so the first later
							// change copies it first.
							this.device_ = other.device_;
							this.bitField0_ = (this.bitField0_ & ~0x00000001);
						} else {
							// Copies into a private ArrayList first if the current list is shared,
							// then appends.
							this.ensureDeviceIsMutable();
							this.device_.addAll(other.device_);
						}
						this.onChanged();
					}
				} else {
					if (!other.device_.isEmpty()) {
						if (this.deviceBuilder_.isEmpty()) {
							// An empty field builder is discarded and the other list is adopted
							// directly; a new field builder is created only when the runtime's
							// alwaysUseFieldBuilders flag is set, otherwise the builder falls back
							// to list mode.
							this.deviceBuilder_.dispose();
							this.deviceBuilder_ = null;
							this.device_ = other.device_;
							this.bitField0_ = (this.bitField0_ & ~0x00000001);
							this.deviceBuilder_ =
									GeneratedMessageV3.alwaysUseFieldBuilders ? this.getDeviceFieldBuilder()
											: null;
						} else {
							// A populated field builder keeps its nested builders and appends the
							// other messages after them.
							this.deviceBuilder_.addAllMessages(other.device_);
						}
					}
				}
				this.mergeUnknownFields(other.getUnknownFields());
				this.onChanged();
				return this;
			}

			@Override
			public final boolean isInitialized() {
				return true;
			}

			@Override
			public Builder mergeFrom(
					final CodedInputStream input,
					final ExtensionRegistryLite extensionRegistry)
					throws IOException {
				if (extensionRegistry == null) {
					throw new NullPointerException();
				}
				try {
					boolean done = false;
					while (!done) {
						int tag = input.readTag();
						switch (tag) {
							case 0:
								done = true;
								break;
							case 10: {
								// readMessage limits the nested parse to the length prefix, so a
								// bad Device fails the whole Devices parse.
								final Device m = input.readMessage(Device.parser(), extensionRegistry);
								if (this.deviceBuilder_ == null) {
									this.ensureDeviceIsMutable();
									this.device_.add(m);
								} else {
									this.deviceBuilder_.addMessage(m);
								}
								break;
							} // case 10
							default: {
								if (!super.parseUnknownField(input, extensionRegistry, tag)) {
									done = true; // was an endgroup tag
								}
								break;
							} // default:
						} // switch (tag)
					} // while (!done)
				} catch (final InvalidProtocolBufferException e) {
					// An I/O failure wrapped as a protocol error is rethrown as the original
					// IOException.
					throw e.unwrapIOException();
				} finally {
					// Parent notification happens even after a partial read, since the list may
					// already hold devices.
					this.onChanged();
				} // finally
				return this;
			}

			/**
			 * Only bit 0x1 is used: set while device_ is a private mutable ArrayList.
			 */
			private int bitField0_;

			/**
			 * Starts as the shared empty list; it must never be mutated until
			 * ensureDeviceIsMutable has replaced it.
			 */
			private List<Device> device_ = Collections.emptyList();

			/**
			 * Copy-on-write: a shared or unmodifiable list is copied into a new ArrayList once,
			 * and bit 0x1 prevents copying again until buildPartial hands the list out.
			 */
			private void ensureDeviceIsMutable() {
				if ((this.bitField0_ & 0x00000001) == 0) {
					this.device_ = new ArrayList<>(this.device_);
					this.bitField0_ |= 0x00000001;
				}
			}

			/**
			 * Null until a nested Device.Builder is requested through getDeviceFieldBuilder; from
			 * then on it owns the list.
			 */
			private RepeatedFieldBuilderV3<Device, Device.Builder, DeviceOrBuilder> deviceBuilder_;

			@Override
			public List<Device> getDeviceList() {
				// List mode returns an unmodifiable view, so callers cannot bypass the
				// copy-on-write bit.
				if (this.deviceBuilder_ == null) {
					return Collections.unmodifiableList(this.device_);
				} else {
					return this.deviceBuilder_.getMessageList();
				}
			}

			@Override
			public int getDeviceCount() {
				if (this.deviceBuilder_ == null) {
					return this.device_.size();
				} else {
					return this.deviceBuilder_.getCount();
				}
			}

			@Override
			public Device getDevice(final int index) {
				if (this.deviceBuilder_ == null) {
					return this.device_.get(index);
				} else {
					return this.deviceBuilder_.getMessage(index);
				}
			}

			/**
			 * A null value throws in list mode; the index must already exist, so this replaces an
			 * entry and never appends.
			 */
			public Builder setDevice(final int index, final Device value) {
				if (this.deviceBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					this.ensureDeviceIsMutable();
					this.device_.set(index, value);
					this.onChanged();
				} else {
					this.deviceBuilder_.setMessage(index, value);
				}
				return this;
			}

			/**
			 * The given builder is built immediately, so later changes to it do not reach this
			 * list.
			 */
			public Builder setDevice(
					final int index,
					final Device.Builder builderForValue) {
				if (this.deviceBuilder_ == null) {
					this.ensureDeviceIsMutable();
					this.device_.set(index, builderForValue.build());
					this.onChanged();
				} else {
					this.deviceBuilder_.setMessage(index, builderForValue.build());
				}
				return this;
			}

			/**
			 * Appends at the end; in list mode a shared list is copied first.
			 */
			public Builder addDevice(final Device value) {
				if (this.deviceBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					this.ensureDeviceIsMutable();
					this.device_.add(value);
					this.onChanged();
				} else {
					this.deviceBuilder_.addMessage(value);
				}
				return this;
			}

			/**
			 * Inserts at the index and shifts later entries; an index equal to the count appends.
			 */
			public Builder addDevice(final int index, final Device value) {
				if (this.deviceBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					this.ensureDeviceIsMutable();
					this.device_.add(index, value);
					this.onChanged();
				} else {
					this.deviceBuilder_.addMessage(index, value);
				}
				return this;
			}

			/**
			 * Builds the given builder now and appends the snapshot.
			 */
			public Builder addDevice(final Device.Builder builderForValue) {
				if (this.deviceBuilder_ == null) {
					this.ensureDeviceIsMutable();
					this.device_.add(builderForValue.build());
					this.onChanged();
				} else {
					this.deviceBuilder_.addMessage(builderForValue.build());
				}
				return this;
			}

			public Builder addDevice(
					final int index,
					final Device.Builder builderForValue) {
				if (this.deviceBuilder_ == null) {
					this.ensureDeviceIsMutable();
					this.device_.add(index, builderForValue.build());
					this.onChanged();
				} else {
					this.deviceBuilder_.addMessage(index, builderForValue.build());
				}
				return this;
			}

			/**
			 * Appends every element in iteration order through the runtime's addAll helper.
			 */
			public Builder addAllDevice(
					final Iterable<? extends Device> values) {
				if (this.deviceBuilder_ == null) {
					this.ensureDeviceIsMutable();
					AbstractMessageLite.Builder.addAll(
							values,
							this.device_);
					this.onChanged();
				} else {
					this.deviceBuilder_.addAllMessages(values);
				}
				return this;
			}

			/**
			 * In list mode it swaps in the shared empty list without copying; in builder mode the
			 * field builder is emptied.
			 */
			public Builder clearDevice() {
				if (this.deviceBuilder_ == null) {
					this.device_ = Collections.emptyList();
					this.bitField0_ = (this.bitField0_ & ~0x00000001);
					this.onChanged();
				} else {
					this.deviceBuilder_.clear();
				}
				return this;
			}

			/**
			 * Removes one entry, shifting later ones down; an index outside the list throws from
			 * the list.
			 */
			public Builder removeDevice(final int index) {
				if (this.deviceBuilder_ == null) {
					this.ensureDeviceIsMutable();
					this.device_.remove(index);
					this.onChanged();
				} else {
					this.deviceBuilder_.remove(index);
				}
				return this;
			}

			/**
			 * Switches the builder permanently into builder mode; changes made through the
			 * returned builder appear in the next build.
			 */
			public Device.Builder getDeviceBuilder(final int index) {
				return this.getDeviceFieldBuilder().getBuilder(index);
			}

			@Override
			public DeviceOrBuilder getDeviceOrBuilder(final int index) {
				if (this.deviceBuilder_ == null) {
					return this.device_.get(index);
				} else {
					return this.deviceBuilder_.getMessageOrBuilder(index);
				}
			}

			@Override
			public List<? extends DeviceOrBuilder> getDeviceOrBuilderList() {
				// Builder mode can return live nested builders here; list mode returns built
				// Device messages.
				if (this.deviceBuilder_ != null) {
					return this.deviceBuilder_.getMessageOrBuilderList();
				} else {
					return Collections.unmodifiableList(this.device_);
				}
			}

			/**
			 * Appends an empty Device and returns its builder for in-place editing; also forces
			 * builder mode.
			 */
			public Device.Builder addDeviceBuilder() {
				return this.getDeviceFieldBuilder()
						.addBuilder(Device.getDefaultInstance());
			}

			public Device.Builder addDeviceBuilder(final int index) {
				return this.getDeviceFieldBuilder()
						.addBuilder(index, Device.getDefaultInstance());
			}

			public List<Device.Builder> getDeviceBuilderList() {
				return this.getDeviceFieldBuilder().getBuilderList();
			}

			/**
			 * Moves the current list into a new RepeatedFieldBuilderV3, telling it whether the
			 * list is already private (bit 0x1), which parent to notify and whether this builder
			 * is clean. device_ is then nulled, so the list-mode branches are never taken again.
			 */
			private RepeatedFieldBuilderV3<Device, Device.Builder, DeviceOrBuilder> getDeviceFieldBuilder() {
				if (this.deviceBuilder_ == null) {
					this.deviceBuilder_ =
							new RepeatedFieldBuilderV3<>(
									this.device_,
									(this.bitField0_ & 0x00000001) != 0,
									this.getParentForChildren(),
									this.isClean());
					this.device_ = null;
				}
				return this.deviceBuilder_;
			}

			@Override
			public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
				return super.setUnknownFields(unknownFields);
			}

			@Override
			public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
				return super.mergeUnknownFields(unknownFields);
			}
		}

		/**
		 * Shared empty Devices; mergeFrom and toBuilder compare against it by identity.
		 */
		private static final Devices DEFAULT_INSTANCE;

		static {
			DEFAULT_INSTANCE = new Devices();
		}

		public static Devices getDefaultInstance() {
			return Devices.DEFAULT_INSTANCE;
		}

		/**
		 * Parses through a fresh builder and attaches the partial Devices to any failure, as the
		 * AdbServerStatus parser does.
		 */
		private static final Parser<Devices> PARSER =
				new AbstractParser<Devices>() {
					@Override
					public Devices parsePartialFrom(
							final CodedInputStream input,
							final ExtensionRegistryLite extensionRegistry)
							throws InvalidProtocolBufferException {
						Builder builder = Devices.newBuilder();
						try {
							builder.mergeFrom(input, extensionRegistry);
						} catch (final InvalidProtocolBufferException e) {
							throw e.setUnfinishedMessage(builder.buildPartial());
						} catch (final UninitializedMessageException e) {
							throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
						} catch (final IOException e) {
							throw new InvalidProtocolBufferException(e)
									.setUnfinishedMessage(builder.buildPartial());
						}
						return builder.buildPartial();
					}
				};
	}

	/**
	 * Read-only list access shared by Devices and its Builder.
	 */
	public interface DevicesOrBuilder extends MessageOrBuilder {
		List<Device> getDeviceList();

		Device getDevice(int index);

		int getDeviceCount();

		List<? extends DeviceOrBuilder> getDeviceOrBuilderList();

		DeviceOrBuilder getDeviceOrBuilder(
				int index);
	}

	/**
	 * One device entry with ten fields, none with explicit presence: empty strings, number 0 for
	 * both enums and 0 for the longs are all treated as absent and are not serialized.
	 */
	public static final class Device extends GeneratedMessageV3 implements DeviceOrBuilder {
		private static final long serialVersionUID = 0L;
		public static final int SERIAL_FIELD_NUMBER = 1;
		/**
		 * Holds a String or a ByteString, converted lazily by the getters below and cached;
		 * volatile so a cached conversion is seen whole by other threads.
		 */
		private volatile Object serial_ = "";

		@Override
		public String getSerial() {
			Object ref = this.serial_;
			if (ref instanceof String) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			this.serial_ = s;
			return s;
		}

		@Override
		public ByteString getSerialBytes() {
			Object ref = this.serial_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.serial_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		public static final int STATE_FIELD_NUMBER = 2;
		/**
		 * Raw ConnectionState number; unknown numbers are kept and re-serialized unchanged.
		 */
		private int state_ = 0;

		@Override
		public int getStateValue() {
			return this.state_;
		}

		@Override
		public ConnectionState getState() {
			// Numbers outside 0..12 come back as UNRECOGNIZED; getStateValue still returns the raw
			// number.
			ConnectionState result = ConnectionState.forNumber(this.state_);
			return result == null ? ConnectionState.UNRECOGNIZED : result;
		}

		public static final int BUS_ADDRESS_FIELD_NUMBER = 3;
		/**
		 * Bus address string, same lazy String/ByteString caching as serial_.
		 */
		private volatile Object busAddress_ = "";

		@Override
		public String getBusAddress() {
			Object ref = this.busAddress_;
			if (ref instanceof String) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			this.busAddress_ = s;
			return s;
		}

		@Override
		public ByteString getBusAddressBytes() {
			Object ref = this.busAddress_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.busAddress_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		public static final int PRODUCT_FIELD_NUMBER = 4;
		/**
		 * Product string with the same caching; field 4, skipped when empty.
		 */
		private volatile Object product_ = "";

		@Override
		public String getProduct() {
			Object ref = this.product_;
			if (ref instanceof String) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			this.product_ = s;
			return s;
		}

		@Override
		public ByteString getProductBytes() {
			Object ref = this.product_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.product_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		public static final int MODEL_FIELD_NUMBER = 5;
		/**
		 * Model string with the same caching; field 5, skipped when empty.
		 */
		private volatile Object model_ = "";

		@Override
		public String getModel() {
			Object ref = this.model_;
			if (ref instanceof String) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			this.model_ = s;
			return s;
		}

		@Override
		public ByteString getModelBytes() {
			Object ref = this.model_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.model_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		public static final int DEVICE_FIELD_NUMBER = 6;
		/**
		 * A string field named device inside Device, field 6; unrelated to the repeated device
		 * list of Devices despite the shared name.
		 */
		private volatile Object device_ = "";

		@Override
		public String getDevice() {
			Object ref = this.device_;
			if (ref instanceof String) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			this.device_ = s;
			return s;
		}

		@Override
		public ByteString getDeviceBytes() {
			Object ref = this.device_;
			if (ref instanceof String) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.device_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}

		public static final int CONNECTION_TYPE_FIELD_NUMBER = 7;
		/**
		 * Raw ConnectionType number; 0 is UNKNOWN and is not written.
		 */
		private int connectionType_ = 0;

		@Override
		public int getConnectionTypeValue() {
			return this.connectionType_;
		}

		@Override
		public ConnectionType getConnectionType() {
			// Numbers other than 0, 1 and 2 come back as UNRECOGNIZED.
			ConnectionType result = ConnectionType.forNumber(this.connectionType_);
			return result == null ? ConnectionType.UNRECOGNIZED : result;
		}

		public static final int NEGOTIATED_SPEED_FIELD_NUMBER = 8;
		/**
		 * Signed 64-bit value written as int64; 0 is treated as absent.
		 */
		private long negotiatedSpeed_ = 0L;

		@Override
		public long getNegotiatedSpeed() {
			return this.negotiatedSpeed_;
		}

		public static final int MAX_SPEED_FIELD_NUMBER = 9;
		private long maxSpeed_ = 0L;

		@Override
		public long getMaxSpeed() {
			return this.maxSpeed_;
		}

		public static final int TRANSPORT_ID_FIELD_NUMBER = 10;
		/**
		 * Signed 64-bit value, field 10; 0 is not written.
		 */
		private long transportId_ = 0L;

		@Override
		public long getTransportId() {
			return this.transportId_;
		}

		private byte memoizedIsInitialized = -1;

		@Override
		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized == 1) {
				return true;
			}
			if (isInitialized == 0) {
				return false;
			}

			// No required fields, so the first call caches 1 and returns true.
			this.memoizedIsInitialized = 1;
			return true;
		}

		@Override
		public void writeTo(final CodedOutputStream output) throws IOException {
			if (!GeneratedMessageV3.isStringEmpty(this.serial_)) {
				GeneratedMessageV3.writeString(output, 1, this.serial_);
			}
			// ConnectionState.ANY is number 0, the default, so a Device whose state is ANY writes
			// no field 2.
			if (this.state_ != ConnectionState.ANY.getNumber()) {
				output.writeEnum(2, this.state_);
			}
			if (!GeneratedMessageV3.isStringEmpty(this.busAddress_)) {
				GeneratedMessageV3.writeString(output, 3, this.busAddress_);
			}
			if (!GeneratedMessageV3.isStringEmpty(this.product_)) {
				GeneratedMessageV3.writeString(output, 4, this.product_);
			}
			if (!GeneratedMessageV3.isStringEmpty(this.model_)) {
				GeneratedMessageV3.writeString(output, 5, this.model_);
			}
			if (!GeneratedMessageV3.isStringEmpty(this.device_)) {
				GeneratedMessageV3.writeString(output, 6, this.device_);
			}
			if (this.connectionType_ != ConnectionType.UNKNOWN.getNumber()) {
				output.writeEnum(7, this.connectionType_);
			}
			// int64 varints take ten bytes for any negative value, so a negative speed costs 11
			// bytes with its tag.
			if (this.negotiatedSpeed_ != 0L) {
				output.writeInt64(8, this.negotiatedSpeed_);
			}
			if (this.maxSpeed_ != 0L) {
				output.writeInt64(9, this.maxSpeed_);
			}
			if (this.transportId_ != 0L) {
				output.writeInt64(10, this.transportId_);
			}
			this.getUnknownFields().writeTo(output);
		}

		@Override
		public int getSerializedSize() {
			// Mirrors writeTo condition by condition and caches the total in memoizedSize, where
			// -1 means not computed.
			int size = this.memoizedSize;
			if (size != -1) {
				return size;
			}

			size = 0;
			if (!GeneratedMessageV3.isStringEmpty(this.serial_)) {
				size += GeneratedMessageV3.computeStringSize(1, this.serial_);
			}
			if (this.state_ != ConnectionState.ANY.getNumber()) {
				size += CodedOutputStream.computeEnumSize(2, this.state_);
			}
			if (!GeneratedMessageV3.isStringEmpty(this.busAddress_)) {
				size += GeneratedMessageV3.computeStringSize(3, this.busAddress_);
			}
			if (!GeneratedMessageV3.isStringEmpty(this.product_)) {
				size += GeneratedMessageV3.computeStringSize(4, this.product_);
			}
			if (!GeneratedMessageV3.isStringEmpty(this.model_)) {
				size += GeneratedMessageV3.computeStringSize(5, this.model_);
			}
			if (!GeneratedMessageV3.isStringEmpty(this.device_)) {
				size += GeneratedMessageV3.computeStringSize(6, this.device_);
			}
			if (this.connectionType_ != ConnectionType.UNKNOWN.getNumber()) {
				size += CodedOutputStream.computeEnumSize(7, this.connectionType_);
			}
			if (this.negotiatedSpeed_ != 0L) {
				size += CodedOutputStream.computeInt64Size(8, this.negotiatedSpeed_);
			}
			if (this.maxSpeed_ != 0L) {
				size += CodedOutputStream.computeInt64Size(9, this.maxSpeed_);
			}
			if (this.transportId_ != 0L) {
				size += CodedOutputStream.computeInt64Size(10, this.transportId_);
			}
			size += this.getUnknownFields().getSerializedSize();
			this.memoizedSize = size;
			return size;
		}

		@Override
		public boolean equals(final Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof Device)) {
				return super.equals(obj);
			}
			Device other = (Device) obj;

			if (!this.getSerial().equals(other.getSerial())) {
				return false;
			}
			// Raw state numbers are compared, so two unrecognized values are equal only when their
			// numbers match.
			if (this.state_ != other.state_) {
				return false;
			}
			if (!this.getBusAddress().equals(other.getBusAddress())) {
				return false;
			}
			if (!this.getProduct().equals(other.getProduct())) {
				return false;
			}
			if (!this.getModel().equals(other.getModel())) {
				return false;
			}
			if (!this.getDevice().equals(other.getDevice())) {
				return false;
			}
			if (this.connectionType_ != other.connectionType_) {
				return false;
			}
			if (this.getNegotiatedSpeed() != other.getNegotiatedSpeed()) {
				return false;
			}
			if (this.getMaxSpeed() != other.getMaxSpeed()) {
				return false;
			}
			if (this.getTransportId() != other.getTransportId()) {
				return false;
			}
			if (!this.getUnknownFields().equals(other.getUnknownFields())) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			if (this.memoizedHashCode != 0) {
				return this.memoizedHashCode;
			}
			int hash = 41;
			hash = (19 * hash) + Device.getDescriptor().hashCode();
			hash = (37 * hash) + Device.SERIAL_FIELD_NUMBER;
			hash = (53 * hash) + this.getSerial().hashCode();
			hash = (37 * hash) + Device.STATE_FIELD_NUMBER;
			hash = (53 * hash) + this.state_;
			hash = (37 * hash) + Device.BUS_ADDRESS_FIELD_NUMBER;
			hash = (53 * hash) + this.getBusAddress().hashCode();
			hash = (37 * hash) + Device.PRODUCT_FIELD_NUMBER;
			hash = (53 * hash) + this.getProduct().hashCode();
			hash = (37 * hash) + Device.MODEL_FIELD_NUMBER;
			hash = (53 * hash) + this.getModel().hashCode();
			hash = (37 * hash) + Device.DEVICE_FIELD_NUMBER;
			hash = (53 * hash) + this.getDevice().hashCode();
			hash = (37 * hash) + Device.CONNECTION_TYPE_FIELD_NUMBER;
			hash = (53 * hash) + this.connectionType_;
			hash = (37 * hash) + Device.NEGOTIATED_SPEED_FIELD_NUMBER;
			hash = (53 * hash) + Internal.hashLong(this.getNegotiatedSpeed());
			hash = (37 * hash) + Device.MAX_SPEED_FIELD_NUMBER;
			hash = (53 * hash) + Internal.hashLong(this.getMaxSpeed());
			hash = (37 * hash) + Device.TRANSPORT_ID_FIELD_NUMBER;
			hash = (53 * hash) + Internal.hashLong(this.getTransportId());
			hash = (29 * hash) + this.getUnknownFields().hashCode();
			this.memoizedHashCode = hash;
			return hash;
		}

		public static Device parseFrom(final ByteBuffer data) throws InvalidProtocolBufferException {
			return Device.PARSER.parseFrom(data);
		}

		public static Device parseFrom(
				final ByteBuffer data,
				final ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return Device.PARSER.parseFrom(data, extensionRegistry);
		}

		public static Device parseFrom(final ByteString data) throws InvalidProtocolBufferException {
			return Device.PARSER.parseFrom(data);
		}

		public static Device parseFrom(
				final ByteString data,
				final ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return Device.PARSER.parseFrom(data, extensionRegistry);
		}

		public static Device parseFrom(final byte[] data) throws InvalidProtocolBufferException {
			return Device.PARSER.parseFrom(data);
		}

		public static Device parseFrom(
				final byte[] data,
				final ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return Device.PARSER.parseFrom(data, extensionRegistry);
		}

		public static Device parseFrom(final InputStream input) throws IOException {
			return GeneratedMessageV3.parseWithIOException(Device.PARSER, input);
		}

		public static Device parseFrom(
				final InputStream input,
				final ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return GeneratedMessageV3.parseWithIOException(Device.PARSER, input, extensionRegistry);
		}

		public static Device parseDelimitedFrom(final InputStream input) throws IOException {
			return GeneratedMessageV3.parseDelimitedWithIOException(Device.PARSER, input);
		}

		public static Device parseDelimitedFrom(
				final InputStream input,
				final ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return GeneratedMessageV3.parseDelimitedWithIOException(Device.PARSER, input, extensionRegistry);
		}

		public static Device parseFrom(final CodedInputStream input) throws IOException {
			return GeneratedMessageV3.parseWithIOException(Device.PARSER, input);
		}

		public static Device parseFrom(
				final CodedInputStream input,
				final ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return GeneratedMessageV3.parseWithIOException(Device.PARSER, input, extensionRegistry);
		}

		@Override
		public Builder newBuilderForType() {
			return Device.newBuilder();
		}

		public static Builder newBuilder() {
			return Device.DEFAULT_INSTANCE.toBuilder();
		}

		public static Builder newBuilder(final Device prototype) {
			return Device.DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
		}

		@Override
		public Builder toBuilder() {
			return this == Device.DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
		}

		@Override
		protected Builder newBuilderForType(final BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}

		/**
		 * Used by buildPartial; untouched fields keep their initializer defaults.
		 */
		private Device(final GeneratedMessageV3.Builder<?> builder) {
			super(builder);
		}

		/**
		 * Default state: empty strings and enum number 0, with the longs at their initializer
		 * value 0.
		 */
		private Device() {
			this.serial_ = "";
			this.state_ = 0;
			this.busAddress_ = "";
			this.product_ = "";
			this.model_ = "";
			this.device_ = "";
			this.connectionType_ = 0;
		}

		@Override
		@SuppressWarnings({"unused"})
		protected Object newInstance(
				final UnusedPrivateParameter unused) {
			return new Device();
		}

		public static final Descriptors.Descriptor getDescriptor() {
			return DevicesProto.internal_static_adb_proto_Device_descriptor;
		}

		@Override
		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return DevicesProto.internal_static_adb_proto_Device_fieldAccessorTable.ensureFieldAccessorsInitialized(
					Device.class,
					Builder.class);
		}

		public static Parser<Device> parser() {
			return Device.PARSER;
		}

		@Override
		public Parser<Device> getParserForType() {
			return Device.PARSER;
		}

		@Override
		public Device getDefaultInstanceForType() {
			return Device.DEFAULT_INSTANCE;
		}

		/**
		 * Builder for Device. Bits 0x1 to 0x200 stand for fields 1 to 10 in order, and
		 * buildPartial0 copies each marked field with no remapping.
		 */
		public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements DeviceOrBuilder {
			public static final Descriptors.Descriptor
					getDescriptor() {
				return DevicesProto.internal_static_adb_proto_Device_descriptor;
			}

			@Override
			protected FieldAccessorTable
					internalGetFieldAccessorTable() {
				return DevicesProto.internal_static_adb_proto_Device_fieldAccessorTable.ensureFieldAccessorsInitialized(
						Device.class,
						Builder.class);
			}

			private Builder() {
				this.serial_ = "";
				this.state_ = 0;
				this.busAddress_ = "";
				this.product_ = "";
				this.model_ = "";
				this.device_ = "";
				this.connectionType_ = 0;
			}

			private Builder(final BuilderParent parent) {
				super(parent);
				this.serial_ = "";
				this.state_ = 0;
				this.busAddress_ = "";
				this.product_ = "";
				this.model_ = "";
				this.device_ = "";
				this.connectionType_ = 0;
			}

			/**
			 * Resets every value and the whole mask, so the next build equals the default
			 * instance; super.clear also drops unknown fields.
			 */
			@Override
			public Builder clear() {
				super.clear();
				this.bitField0_ = 0;
				this.serial_ = "";
				this.state_ = 0;
				this.busAddress_ = "";
				this.product_ = "";
				this.model_ = "";
				this.device_ = "";
				this.connectionType_ = 0;
				this.negotiatedSpeed_ = 0L;
				this.maxSpeed_ = 0L;
				this.transportId_ = 0L;
				return this;
			}

			@Override
			public Descriptors.Descriptor
					getDescriptorForType() {
				return DevicesProto.internal_static_adb_proto_Device_descriptor;
			}

			@Override
			public Device
					getDefaultInstanceForType() {
				return Device.getDefaultInstance();
			}

			@Override
			public Device build() {
				Device result = this.buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			@Override
			public Device buildPartial() {
				// No marked field means no copy; the result keeps all defaults.
				Device result = new Device(this);
				if (this.bitField0_ != 0) {
					this.buildPartial0(result);
				}
				this.onBuilt();
				return result;
			}

			/**
			 * Bit 0x1 is serial and so on up to 0x200 for transport ID, each copied only when set.
			 */
			private void buildPartial0(final Device result) {
				final int from_bitField0_ = this.bitField0_;
				if ((from_bitField0_ & 0x00000001) != 0) {
					result.serial_ = this.serial_;
				}
				if ((from_bitField0_ & 0x00000002) != 0) {
					result.state_ = this.state_;
				}
				if ((from_bitField0_ & 0x00000004) != 0) {
					result.busAddress_ = this.busAddress_;
				}
				if ((from_bitField0_ & 0x00000008) != 0) {
					result.product_ = this.product_;
				}
				if ((from_bitField0_ & 0x00000010) != 0) {
					result.model_ = this.model_;
				}
				if ((from_bitField0_ & 0x00000020) != 0) {
					result.device_ = this.device_;
				}
				if ((from_bitField0_ & 0x00000040) != 0) {
					result.connectionType_ = this.connectionType_;
				}
				if ((from_bitField0_ & 0x00000080) != 0) {
					result.negotiatedSpeed_ = this.negotiatedSpeed_;
				}
				if ((from_bitField0_ & 0x00000100) != 0) {
					result.maxSpeed_ = this.maxSpeed_;
				}
				if ((from_bitField0_ & 0x00000200) != 0) {
					result.transportId_ = this.transportId_;
				}
			}

			@Override
			public Builder clone() {
				return super.clone();
			}

			@Override
			public Builder setField(
					final Descriptors.FieldDescriptor field,
					final Object value) {
				return super.setField(field, value);
			}

			@Override
			public Builder clearField(
					final Descriptors.FieldDescriptor field) {
				return super.clearField(field);
			}

			@Override
			public Builder clearOneof(
					final Descriptors.OneofDescriptor oneof) {
				return super.clearOneof(oneof);
			}

			@Override
			public Builder setRepeatedField(
					final Descriptors.FieldDescriptor field,
					final int index,
					final Object value) {
				return super.setRepeatedField(field, index, value);
			}

			@Override
			public Builder addRepeatedField(
					final Descriptors.FieldDescriptor field,
					final Object value) {
				return super.addRepeatedField(field, value);
			}

			@Override
			public Builder mergeFrom(final Message other) {
				if (other instanceof Device) {
					return this.mergeFrom((Device) other);
				} else {
					super.mergeFrom(other);
					return this;
				}
			}

			/**
			 * Fields from other overwrite these only when non-default, so a zero speed or an empty
			 * model in other never clears a value already here.
			 */
			public Builder mergeFrom(final Device other) {
				if (other == Device.getDefaultInstance()) {
					return this;
				}
				if (!other.getSerial().isEmpty()) {
					this.serial_ = other.serial_;
					this.bitField0_ |= 0x00000001;
					this.onChanged();
				}
				// State ANY, number 0, is indistinguishable from unset and never overwrites.
				if (other.state_ != 0) {
					this.setStateValue(other.getStateValue());
				}
				if (!other.getBusAddress().isEmpty()) {
					this.busAddress_ = other.busAddress_;
					this.bitField0_ |= 0x00000004;
					this.onChanged();
				}
				if (!other.getProduct().isEmpty()) {
					this.product_ = other.product_;
					this.bitField0_ |= 0x00000008;
					this.onChanged();
				}
				if (!other.getModel().isEmpty()) {
					this.model_ = other.model_;
					this.bitField0_ |= 0x00000010;
					this.onChanged();
				}
				if (!other.getDevice().isEmpty()) {
					this.device_ = other.device_;
					this.bitField0_ |= 0x00000020;
					this.onChanged();
				}
				if (other.connectionType_ != 0) {
					this.setConnectionTypeValue(other.getConnectionTypeValue());
				}
				// A speed of 0 cannot be merged in; clearNegotiatedSpeed is the way to reset it.
				if (other.getNegotiatedSpeed() != 0L) {
					this.setNegotiatedSpeed(other.getNegotiatedSpeed());
				}
				if (other.getMaxSpeed() != 0L) {
					this.setMaxSpeed(other.getMaxSpeed());
				}
				if (other.getTransportId() != 0L) {
					this.setTransportId(other.getTransportId());
				}
				this.mergeUnknownFields(other.getUnknownFields());
				this.onChanged();
				return this;
			}

			@Override
			public final boolean isInitialized() {
				return true;
			}

			@Override
			public Builder mergeFrom(
					final CodedInputStream input,
					final ExtensionRegistryLite extensionRegistry)
					throws IOException {
				if (extensionRegistry == null) {
					throw new NullPointerException();
				}
				try {
					boolean done = false;
					while (!done) {
						int tag = input.readTag();
						switch (tag) {
							case 0:
								done = true;
								break;
							case 10: {
								// Invalid UTF-8 in the serial throws
								// InvalidProtocolBufferException rather than being replaced.
								this.serial_ = input.readStringRequireUtf8();
								this.bitField0_ |= 0x00000001;
								break;
							} // case 10
							case 16: {
								this.state_ = input.readEnum();
								this.bitField0_ |= 0x00000002;
								break;
							} // case 16
							case 26: {
								this.busAddress_ = input.readStringRequireUtf8();
								this.bitField0_ |= 0x00000004;
								break;
							} // case 26
							case 34: {
								this.product_ = input.readStringRequireUtf8();
								this.bitField0_ |= 0x00000008;
								break;
							} // case 34
							case 42: {
								this.model_ = input.readStringRequireUtf8();
								this.bitField0_ |= 0x00000010;
								break;
							} // case 42
							case 50: {
								this.device_ = input.readStringRequireUtf8();
								this.bitField0_ |= 0x00000020;
								break;
							} // case 50
							case 56: {
								this.connectionType_ = input.readEnum();
								this.bitField0_ |= 0x00000040;
								break;
							} // case 56
							case 64: {
								// readInt64 accepts the full signed range, including the ten-byte
								// negative encodings.
								this.negotiatedSpeed_ = input.readInt64();
								this.bitField0_ |= 0x00000080;
								break;
							} // case 64
							case 72: {
								this.maxSpeed_ = input.readInt64();
								this.bitField0_ |= 0x00000100;
								break;
							} // case 72
							case 80: {
								this.transportId_ = input.readInt64();
								this.bitField0_ |= 0x00000200;
								break;
							} // case 80
							default: {
								// Unlisted tags are kept as unknown fields; false means an
								// end-group tag ended this message.
								if (!super.parseUnknownField(input, extensionRegistry, tag)) {
									done = true; // was an endgroup tag
								}
								break;
							} // default:
						} // switch (tag)
					} // while (!done)
				} catch (final InvalidProtocolBufferException e) {
					throw e.unwrapIOException();
				} finally {
					this.onChanged();
				} // finally
				return this;
			}

			/**
			 * One bit per field: 0x1 serial, 0x2 state, 0x4 bus address, 0x8 product, 0x10 model,
			 * 0x20 device, 0x40 connection type, 0x80 negotiated speed, 0x100 max speed, 0x200
			 * transport ID.
			 */
			private int bitField0_;

			private Object serial_ = "";

			@Override
			public String getSerial() {
				Object ref = this.serial_;
				if (!(ref instanceof String)) {
					ByteString bs = (ByteString) ref;
					String s = bs.toStringUtf8();
					this.serial_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			@Override
			public ByteString getSerialBytes() {
				Object ref = this.serial_;
				if (ref instanceof String) {
					ByteString b =
							ByteString.copyFromUtf8(
									(String) ref);
					this.serial_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * Null throws; an empty string is accepted but will not be serialized, since serial
			 * has no presence.
			 */
			public Builder setSerial(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.serial_ = value;
				this.bitField0_ |= 0x00000001;
				this.onChanged();
				return this;
			}

			/**
			 * Resets to the default instance's empty serial and clears bit 0x1.
			 */
			public Builder clearSerial() {
				this.serial_ = Device.getDefaultInstance().getSerial();
				this.bitField0_ = (this.bitField0_ & ~0x00000001);
				this.onChanged();
				return this;
			}

			/**
			 * Validates UTF-8 before storing, unlike setSerial, which stores the String unchecked.
			 */
			public Builder setSerialBytes(
					final com.google.protobuf.ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				Device.checkByteStringIsUtf8(value);
				this.serial_ = value;
				this.bitField0_ |= 0x00000001;
				this.onChanged();
				return this;
			}

			private int state_ = 0;

			@Override
			public int getStateValue() {
				return this.state_;
			}

			/**
			 * Any int is stored, including numbers with no ConnectionState constant.
			 */
			public Builder setStateValue(final int value) {
				this.state_ = value;
				this.bitField0_ |= 0x00000002;
				this.onChanged();
				return this;
			}

			@Override
			public ConnectionState getState() {
				ConnectionState result = ConnectionState.forNumber(this.state_);
				return result == null ? ConnectionState.UNRECOGNIZED : result;
			}

			/**
			 * Null throws NullPointerException; UNRECOGNIZED throws from getNumber.
			 */
			public Builder setState(final ConnectionState value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 0x00000002;
				this.state_ = value.getNumber();
				this.onChanged();
				return this;
			}

			public Builder clearState() {
				this.bitField0_ = (this.bitField0_ & ~0x00000002);
				this.state_ = 0;
				this.onChanged();
				return this;
			}

			private Object busAddress_ = "";

			@Override
			public String getBusAddress() {
				Object ref = this.busAddress_;
				if (!(ref instanceof String)) {
					ByteString bs = (ByteString) ref;
					String s = bs.toStringUtf8();
					this.busAddress_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			@Override
			public ByteString getBusAddressBytes() {
				Object ref = this.busAddress_;
				if (ref instanceof String) {
					ByteString b =
							ByteString.copyFromUtf8(
									(String) ref);
					this.busAddress_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * Same contract as setSerial, using bit 0x4.
			 */
			public Builder setBusAddress(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.busAddress_ = value;
				this.bitField0_ |= 0x00000004;
				this.onChanged();
				return this;
			}

			public Builder clearBusAddress() {
				this.busAddress_ = Device.getDefaultInstance().getBusAddress();
				this.bitField0_ = (this.bitField0_ & ~0x00000004);
				this.onChanged();
				return this;
			}

			public Builder setBusAddressBytes(
					final com.google.protobuf.ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				Device.checkByteStringIsUtf8(value);
				this.busAddress_ = value;
				this.bitField0_ |= 0x00000004;
				this.onChanged();
				return this;
			}

			private Object product_ = "";

			@Override
			public String getProduct() {
				Object ref = this.product_;
				if (!(ref instanceof String)) {
					ByteString bs = (ByteString) ref;
					String s = bs.toStringUtf8();
					this.product_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			@Override
			public ByteString getProductBytes() {
				Object ref = this.product_;
				if (ref instanceof String) {
					ByteString b =
							ByteString.copyFromUtf8(
									(String) ref);
					this.product_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * Same contract as setSerial, using bit 0x8.
			 */
			public Builder setProduct(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.product_ = value;
				this.bitField0_ |= 0x00000008;
				this.onChanged();
				return this;
			}

			public Builder clearProduct() {
				this.product_ = Device.getDefaultInstance().getProduct();
				this.bitField0_ = (this.bitField0_ & ~0x00000008);
				this.onChanged();
				return this;
			}

			public Builder setProductBytes(
					final com.google.protobuf.ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				Device.checkByteStringIsUtf8(value);
				this.product_ = value;
				this.bitField0_ |= 0x00000008;
				this.onChanged();
				return this;
			}

			private Object model_ = "";

			@Override
			public String getModel() {
				Object ref = this.model_;
				if (!(ref instanceof String)) {
					ByteString bs = (ByteString) ref;
					String s = bs.toStringUtf8();
					this.model_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			@Override
			public ByteString getModelBytes() {
				Object ref = this.model_;
				if (ref instanceof String) {
					ByteString b =
							ByteString.copyFromUtf8(
									(String) ref);
					this.model_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * Same contract as setSerial, using bit 0x10.
			 */
			public Builder setModel(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.model_ = value;
				this.bitField0_ |= 0x00000010;
				this.onChanged();
				return this;
			}

			public Builder clearModel() {
				this.model_ = Device.getDefaultInstance().getModel();
				this.bitField0_ = (this.bitField0_ & ~0x00000010);
				this.onChanged();
				return this;
			}

			public Builder setModelBytes(
					final com.google.protobuf.ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				Device.checkByteStringIsUtf8(value);
				this.model_ = value;
				this.bitField0_ |= 0x00000010;
				this.onChanged();
				return this;
			}

			private Object device_ = "";

			@Override
			public String getDevice() {
				Object ref = this.device_;
				if (!(ref instanceof String)) {
					ByteString bs = (ByteString) ref;
					String s = bs.toStringUtf8();
					this.device_ = s;
					return s;
				} else {
					return (String) ref;
				}
			}

			@Override
			public ByteString getDeviceBytes() {
				Object ref = this.device_;
				if (ref instanceof String) {
					ByteString b =
							ByteString.copyFromUtf8(
									(String) ref);
					this.device_ = b;
					return b;
				} else {
					return (ByteString) ref;
				}
			}

			/**
			 * Sets the string field named device, bit 0x20; not to be confused with
			 * Devices.Builder.setDevice, which replaces a list entry.
			 */
			public Builder setDevice(final String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.device_ = value;
				this.bitField0_ |= 0x00000020;
				this.onChanged();
				return this;
			}

			/**
			 * Clears only the device string; the Devices list has its own clearDevice.
			 */
			public Builder clearDevice() {
				this.device_ = Device.getDefaultInstance().getDevice();
				this.bitField0_ = (this.bitField0_ & ~0x00000020);
				this.onChanged();
				return this;
			}

			public Builder setDeviceBytes(
					final com.google.protobuf.ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				Device.checkByteStringIsUtf8(value);
				this.device_ = value;
				this.bitField0_ |= 0x00000020;
				this.onChanged();
				return this;
			}

			private int connectionType_ = 0;

			@Override
			public int getConnectionTypeValue() {
				return this.connectionType_;
			}

			/**
			 * Stores any int raw, so a connection type unknown to this code can be set and
			 * re-serialized.
			 */
			public Builder setConnectionTypeValue(final int value) {
				this.connectionType_ = value;
				this.bitField0_ |= 0x00000040;
				this.onChanged();
				return this;
			}

			@Override
			public ConnectionType getConnectionType() {
				ConnectionType result = ConnectionType.forNumber(this.connectionType_);
				return result == null ? ConnectionType.UNRECOGNIZED : result;
			}

			/**
			 * Null throws; UNRECOGNIZED throws from getNumber.
			 */
			public Builder setConnectionType(final ConnectionType value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 0x00000040;
				this.connectionType_ = value.getNumber();
				this.onChanged();
				return this;
			}

			public Builder clearConnectionType() {
				this.bitField0_ = (this.bitField0_ & ~0x00000040);
				this.connectionType_ = 0;
				this.onChanged();
				return this;
			}

			private long negotiatedSpeed_;

			@Override
			public long getNegotiatedSpeed() {
				return this.negotiatedSpeed_;
			}

			/**
			 * Any long is accepted; negative values are stored and encoded as ten-byte varints.
			 */
			public Builder setNegotiatedSpeed(final long value) {

				this.negotiatedSpeed_ = value;
				this.bitField0_ |= 0x00000080;
				this.onChanged();
				return this;
			}

			public Builder clearNegotiatedSpeed() {
				this.bitField0_ = (this.bitField0_ & ~0x00000080);
				this.negotiatedSpeed_ = 0L;
				this.onChanged();
				return this;
			}

			private long maxSpeed_;

			@Override
			public long getMaxSpeed() {
				return this.maxSpeed_;
			}

			/**
			 * Same rule as setNegotiatedSpeed, using bit 0x100.
			 */
			public Builder setMaxSpeed(final long value) {

				this.maxSpeed_ = value;
				this.bitField0_ |= 0x00000100;
				this.onChanged();
				return this;
			}

			public Builder clearMaxSpeed() {
				this.bitField0_ = (this.bitField0_ & ~0x00000100);
				this.maxSpeed_ = 0L;
				this.onChanged();
				return this;
			}

			private long transportId_;

			@Override
			public long getTransportId() {
				return this.transportId_;
			}

			/**
			 * Bit 0x200; a value of 0 marks the field but is not serialized.
			 */
			public Builder setTransportId(final long value) {

				this.transportId_ = value;
				this.bitField0_ |= 0x00000200;
				this.onChanged();
				return this;
			}

			public Builder clearTransportId() {
				this.bitField0_ = (this.bitField0_ & ~0x00000200);
				this.transportId_ = 0L;
				this.onChanged();
				return this;
			}

			@Override
			public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
				return super.setUnknownFields(unknownFields);
			}

			@Override
			public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
				return super.mergeUnknownFields(unknownFields);
			}
		}

		/**
		 * Shared all-default Device; Devices.Builder.addDeviceBuilder starts new entries from it.
		 */
		private static final Device DEFAULT_INSTANCE;

		static {
			DEFAULT_INSTANCE = new Device();
		}

		public static Device getDefaultInstance() {
			return Device.DEFAULT_INSTANCE;
		}

		/**
		 * Parses through a fresh builder and attaches the partial Device to any failure.
		 */
		private static final Parser<Device> PARSER =
				new AbstractParser<Device>() {
					@Override
					public Device parsePartialFrom(
							final CodedInputStream input,
							final ExtensionRegistryLite extensionRegistry)
							throws InvalidProtocolBufferException {
						Builder builder = Device.newBuilder();
						try {
							builder.mergeFrom(input, extensionRegistry);
						} catch (final InvalidProtocolBufferException e) {
							throw e.setUnfinishedMessage(builder.buildPartial());
						} catch (final UninitializedMessageException e) {
							throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
						} catch (final IOException e) {
							throw new InvalidProtocolBufferException(e)
									.setUnfinishedMessage(builder.buildPartial());
						}
						return builder.buildPartial();
					}
				};
	}

	/**
	 * Read-only view shared by Device and its Builder; there are no has methods, because no field
	 * has presence.
	 */
	public interface DeviceOrBuilder extends MessageOrBuilder {
		String getSerial();

		ByteString getSerialBytes();

		int getStateValue();

		ConnectionState getState();

		String getBusAddress();

		ByteString getBusAddressBytes();

		String getProduct();

		ByteString getProductBytes();

		String getModel();

		ByteString getModelBytes();

		String getDevice();

		ByteString getDeviceBytes();

		int getConnectionTypeValue();

		ConnectionType getConnectionType();

		long getNegotiatedSpeed();

		long getMaxSpeed();

		long getTransportId();
	}

	/**
	 * File-level enum for Device.connectionType. UNKNOWN, number 0, is the default and is never
	 * written; UNRECOGNIZED stands for any other number.
	 */
	public enum ConnectionType implements ProtocolMessageEnum {
		UNKNOWN(0),
		USB(1),
		SOCKET(2),
		UNRECOGNIZED(-1),
		;
		public static final int UNKNOWN_VALUE = 0;
		public static final int USB_VALUE = 1;
		public static final int SOCKET_VALUE = 2;

		@Override
		public final int getNumber() {
			// UNRECOGNIZED has no wire number, so this throws rather than returning -1.
			if (this == UNRECOGNIZED) {
				throw new IllegalArgumentException(
						"Can't get the number of an unknown enum value.");
			}
			return this.value;
		}

		@Deprecated
		public static ConnectionType valueOf(final int value) {
			return ConnectionType.forNumber(value);
		}

		/**
		 * Numbers other than 0, 1 and 2 yield null, which the Device getters turn into
		 * UNRECOGNIZED.
		 */
		public static ConnectionType forNumber(final int value) {
			switch (value) {
				case UNKNOWN_VALUE:
					return UNKNOWN;
				case USB_VALUE:
					return USB;
				case SOCKET_VALUE:
					return SOCKET;
				default:
					return null;
			}
		}

		public static Internal.EnumLiteMap<ConnectionType> internalGetValueMap() {
			return ConnectionType.internalValueMap;
		}

		/**
		 * Lookup object for the runtime, forwarding to forNumber.
		 */
		private static final Internal.EnumLiteMap<
				ConnectionType> internalValueMap =
				new Internal.EnumLiteMap<ConnectionType>() {
					@Override
					public ConnectionType findValueByNumber(final int number) {
						return ConnectionType.forNumber(number);
					}
				};

		public final Descriptors.EnumValueDescriptor getValueDescriptor() {
			if (this == UNRECOGNIZED) {
				throw new IllegalStateException(
						"Can't get the descriptor of an unrecognized enum value.");
			}
			// Depends on the declaration order matching the descriptor's value order, with
			// UNRECOGNIZED last.
			return getDescriptor().getValues().get(this.ordinal());
		}

		@Override
		public final Descriptors.EnumDescriptor getDescriptorForType() {
			return ConnectionType.getDescriptor();
		}

		public static final Descriptors.EnumDescriptor getDescriptor() {
			// Second enum declared at file level, hence index 1; ConnectionState is index 0.
			return DevicesProto.getDescriptor().getEnumTypes().get(1);
		}

		private static final ConnectionType[] VALUES = ConnectionType.values();

		/**
		 * Refuses descriptors of other enum types; the descriptor index selects the constant from
		 * VALUES.
		 */
		public static ConnectionType valueOf(final Descriptors.EnumValueDescriptor desc) {
			if (desc.getType() != ConnectionType.getDescriptor()) {
				throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
			}
			if (desc.getIndex() == -1) {
				return UNRECOGNIZED;
			}
			return VALUES[desc.getIndex()];
		}

		private final int value;

		private ConnectionType(final int value) {
			this.value = value;
		}
	}

	/**
	 * File-level enum for Device.state. ANY, number 0, is the default and is omitted on the wire;
	 * numbers 1 to 12 map to named states.
	 */
	public enum ConnectionState implements ProtocolMessageEnum {
		ANY(0),
		CONNECTING(1),
		AUTHORIZING(2),
		UNAUTHORIZED(3),
		NOPERMISSION(4),
		DETACHED(5),
		OFFLINE(6),
		BOOTLOADER(7),
		DEVICE(8),
		HOST(9),
		RECOVERY(10),
		SIDELOAD(11),
		RESCUE(12),
		UNRECOGNIZED(-1),
		;
		public static final int ANY_VALUE = 0;
		public static final int CONNECTING_VALUE = 1;
		public static final int AUTHORIZING_VALUE = 2;
		public static final int UNAUTHORIZED_VALUE = 3;
		public static final int NOPERMISSION_VALUE = 4;
		public static final int DETACHED_VALUE = 5;
		public static final int OFFLINE_VALUE = 6;
		public static final int BOOTLOADER_VALUE = 7;
		public static final int DEVICE_VALUE = 8;
		public static final int HOST_VALUE = 9;
		public static final int RECOVERY_VALUE = 10;
		public static final int SIDELOAD_VALUE = 11;
		public static final int RESCUE_VALUE = 12;

		@Override
		public final int getNumber() {
			// Throws for UNRECOGNIZED, which has no wire number.
			if (this == UNRECOGNIZED) {
				throw new IllegalArgumentException(
						"Can't get the number of an unknown enum value.");
			}
			return this.value;
		}

		@Deprecated
		public static ConnectionState valueOf(final int value) {
			return ConnectionState.forNumber(value);
		}

		/**
		 * Returns null outside 0..12; for example, 13 gives null, and getState reports it as
		 * UNRECOGNIZED.
		 */
		public static ConnectionState forNumber(final int value) {
			switch (value) {
				case ANY_VALUE:
					return ANY;
				case CONNECTING_VALUE:
					return CONNECTING;
				case AUTHORIZING_VALUE:
					return AUTHORIZING;
				case UNAUTHORIZED_VALUE:
					return UNAUTHORIZED;
				case NOPERMISSION_VALUE:
					return NOPERMISSION;
				case DETACHED_VALUE:
					return DETACHED;
				case OFFLINE_VALUE:
					return OFFLINE;
				case BOOTLOADER_VALUE:
					return BOOTLOADER;
				case DEVICE_VALUE:
					return DEVICE;
				case HOST_VALUE:
					return HOST;
				case RECOVERY_VALUE:
					return RECOVERY;
				case SIDELOAD_VALUE:
					return SIDELOAD;
				case RESCUE_VALUE:
					return RESCUE;
				default:
					return null;
			}
		}

		public static Internal.EnumLiteMap<ConnectionState> internalGetValueMap() {
			return ConnectionState.internalValueMap;
		}

		/**
		 * Runtime lookup object forwarding to forNumber.
		 */
		private static final Internal.EnumLiteMap<
				ConnectionState> internalValueMap =
				new Internal.EnumLiteMap<ConnectionState>() {
					@Override
					public ConnectionState findValueByNumber(final int number) {
						return ConnectionState.forNumber(number);
					}
				};

		public final Descriptors.EnumValueDescriptor getValueDescriptor() {
			if (this == UNRECOGNIZED) {
				throw new IllegalStateException(
						"Can't get the descriptor of an unrecognized enum value.");
			}
			// Descriptor values are indexed by ordinal, so declaration order must match the
			// descriptor.
			return getDescriptor().getValues().get(this.ordinal());
		}

		@Override
		public final Descriptors.EnumDescriptor getDescriptorForType() {
			return ConnectionState.getDescriptor();
		}

		public static final Descriptors.EnumDescriptor getDescriptor() {
			// First file-level enum, hence index 0.
			return DevicesProto.getDescriptor().getEnumTypes().get(0);
		}

		private static final ConnectionState[] VALUES = ConnectionState.values();

		/**
		 * Type mismatch throws; the descriptor index selects the constant from VALUES.
		 */
		public static ConnectionState valueOf(final Descriptors.EnumValueDescriptor desc) {
			if (desc.getType() != ConnectionState.getDescriptor()) {
				throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
			}
			if (desc.getIndex() == -1) {
				return UNRECOGNIZED;
			}
			return VALUES[desc.getIndex()];
		}

		private final int value;

		private ConnectionState(final int value) {
			this.value = value;
		}
	}

	/**
	 * Descriptors and accessor tables for the three messages, assigned once in the static block
	 * below; the message classes read them from their getDescriptor and
	 * internalGetFieldAccessorTable methods.
	 */
	private static final Descriptors.Descriptor internal_static_adb_proto_Device_descriptor;
	private static final GeneratedMessageV3.FieldAccessorTable internal_static_adb_proto_Device_fieldAccessorTable;
	private static final Descriptors.Descriptor internal_static_adb_proto_Devices_descriptor;
	private static final GeneratedMessageV3.FieldAccessorTable internal_static_adb_proto_Devices_fieldAccessorTable;
	private static final Descriptors.Descriptor internal_static_adb_proto_AdbServerStatus_descriptor;
	private static final GeneratedMessageV3.FieldAccessorTable internal_static_adb_proto_AdbServerStatus_fieldAccessorTable;

	/**
	 * Returns the file descriptor built by the static block; the enum and message descriptor
	 * lookups all start here.
	 */
	public static Descriptors.FileDescriptor getDescriptor() {
		return DevicesProto.descriptor;
	}

	/**
	 * Assigned exactly once, during class initialization.
	 */
	private static Descriptors.FileDescriptor
			descriptor;

	static {
		// Serialized descriptor of the whole file, split into string pieces. The positional
		// lookups below and in the enum getDescriptor methods assume its message and enum order,
		// so it must stay consistent with the field numbers, names and enum constants declared
		// above.
		String[] descriptorData = {
				"\n\023proto/devices.proto\022\tadb.proto\"\377\001\n" + "\006Device\022\016\n" + "\006serial\030"
						+ "\001 \001(\t\022)\n"
						+ "\005state\030\002 \001(\0162\032.adb.proto.Conne"
						+ "ctionState\022\023\n"
						+ "\013bus_address\030\003 \001(\t\022\017\n"
						+ "\007product\030\004 \001(\t\022"
						+ "\r\n"
						+ "\005model\030\005 \001(\t\022\016\n"
						+ "\006device\030\006 \001(\t\0222\n"
						+ "\017connection_type\030\007 \001(\0162\031.adb.proto.C"
						+ "onnectionType\022\030\n"
						+ "\020negotiated_speed\030\010 \001(\003\022\021\n"
						+ "\tmax_speed\030\t "
						+ "\001(\003\022\024\n"
						+ "\ftransport_id\030\n"
						+ " \001(\003\",\n"
						+ "\007Devices\022!\n"
						+ "\006device\030\001 \003(\0132\021.adb."
						+ "proto.Device\"\306\005\n"
						+ "\017AdbServerStatus\022:\n"
						+ "\013usb_backend\030\001 \001(\0162%.adb.pr"
						+ "oto.AdbServerStatus.UsbBackend\022\032\n"
						+ "\022usb_backend_forced\030\002 \001(\010\022<\n"
						+ "\014mdns_backend\030\003 \001(\0162&.adb.proto.AdbSer"
						+ "verStatus.MdnsBackend\022\033\n"
						+ "\023mdns_backend_forced\030\004 \001(\010\022\017\n"
						+ "\007version\030\005 \001(\t\022\r\n"
						+ "\005build\030\006 \001(\t\022 \n"
						+ "\030executable_absolute_path\030\007 \001(\t\022\031\n"
						+ "\021log_absolute_path\030\010 \001(\t\022\n\n"
						+ "\002os\030\t \001(\t\022\030\n"
						+ "\013trace_level\030\n "
						+ "\001(\tH\000\210\001\001\022\027\n\n"
						+ "burst_mode\030\013 \001(\010H\001\210\001\001\022\031\n"
						+ "\014mdns_enabled\030\f "
						+ "\001(\010H\002\210\001\001\022\032\n\r"
						+ "keystore_path\030\r "
						+ "\001(\tH\003\210\001\001\022\035\n"
						+ "\020known_hosts_path\030\016 \001(\tH\004\210\001\001\"V\n\n"
						+ "UsbBackend\022\017\n"
						+ "\013UNKNOWN_USB\020\000\022\n\n"
						+ "\006NATIVE\020\001\022\n\n"
						+ "\006LIBUSB\020\002\022"
						+ "\020\n"
						+ "\014USB_DISABLED\020\003\022\r\n"
						+ "\tLIBADBUSB\020\004\"_\n"
						+ "\013MdnsBackend\022\020\n"
						+ "\014UNKNOWN_MDNS\020\000\022\013\n"
						+ "\007BONJOUR\020\001\022\016\n\n"
						+ "OPENSCREEN\020\002\022\016\n\n"
						+ "LIBADBMDNS\020\003\022"
						+ "\021\n\r"
						+ "MDNS_DISABLED\020\004B\016\n\f"
						+ "_trace_levelB\r\n"
						+ "\013_burst_modeB\017\n\r"
						+ "_mdns_enabledB\020\n"
						+ "\016_keystore_pathB\023\n"
						+ "\021_known_hosts_path*\310\001\n"
						+ "\017ConnectionState\022\007\n"
						+ "\003ANY\020\000\022\016\n\n"
						+ "CONNECTING\020\001\022\017\n"
						+ "\013AUTHORIZING\020\002\022\020\n"
						+ "\014UNAUTHORIZED\020\003\022\020\n"
						+ "\014NOPERMISSION\020\004\022\014\n"
						+ "\010DETACHED\020\005\022\013\n"
						+ "\007OFFLINE\020\006\022\016\n\n"
						+ "BOOTLOADER\020\007\022\n\n"
						+ "\006DEVICE\020\010\022\010\n"
						+ "\004HOST\020\t\022\014\n"
						+ "\010RECOVERY\020\n"
						+ "\022\014\n"
						+ "\010SIDELOAD\020\013\022"
						+ "\n\n"
						+ "\006RESCUE\020\014*2\n"
						+ "\016ConnectionType\022\013\n"
						+ "\007UNKNOWN\020\000\022\007\n"
						+ "\003USB\020\001\022\n\n"
						+ "\006SOCKET\020\002B-\n"
						+ "\035com.android.server.adb.protosB\014DevicesProtob\006proto3"};
		// Parses the serialized data into a FileDescriptor; the empty array means the file depends
		// on no other descriptor files.
		descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
				descriptorData,
				new Descriptors.FileDescriptor[]{});
		// Message types are looked up by position: 0 is Device, 1 is Devices and 2 is
		// AdbServerStatus, matching the classes' getDescriptor methods.
		internal_static_adb_proto_Device_descriptor = DevicesProto.getDescriptor().getMessageTypes().get(0);
		// The names are camel-cased field names in field order; the runtime uses them to find
		// methods such as getSerial and setSerial reflectively, so renaming an accessor without
		// updating this list breaks reflective access.
		internal_static_adb_proto_Device_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
				internal_static_adb_proto_Device_descriptor,
				new String[]{
						"Serial",
						"State",
						"BusAddress",
						"Product",
						"Model",
						"Device",
						"ConnectionType",
						"NegotiatedSpeed",
						"MaxSpeed",
						"TransportId",});
		// Devices has a single repeated field, whose accessors are getDeviceList, addDevice and so
		// on.
		internal_static_adb_proto_Devices_descriptor = DevicesProto.getDescriptor().getMessageTypes().get(1);
		internal_static_adb_proto_Devices_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
				internal_static_adb_proto_Devices_descriptor,
				new String[]{"Device",});
		// Third message type, AdbServerStatus, whose accessor table lists its fourteen fields in
		// field-number order.
		internal_static_adb_proto_AdbServerStatus_descriptor = DevicesProto.getDescriptor().getMessageTypes().get(2);
		internal_static_adb_proto_AdbServerStatus_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
				internal_static_adb_proto_AdbServerStatus_descriptor,
				new String[]{
						"UsbBackend",
						"UsbBackendForced",
						"MdnsBackend",
						"MdnsBackendForced",
						"Version",
						"Build",
						"ExecutableAbsolutePath",
						"LogAbsolutePath",
						"Os",
						"TraceLevel",
						"BurstMode",
						"MdnsEnabled",
						"KeystorePath",
						"KnownHostsPath",});
	}
}
