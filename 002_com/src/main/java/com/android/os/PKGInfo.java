/*
 * Holds one record of package details (package name, version name and code, installer package
 * name, app label, language, and a background or foreground state) as a protobuf lite message that
 * can be parsed from bytes or streams and written back in wire format. Each field has its own bit
 * in bitField0_: setters, the stream parser and merges set it, clear methods remove it, and the
 * has methods, getSerializedSize and writeTo read it, so only fields that were set are written.
 * Callers outside the class change values through Builder, which copies its instance on write and
 * then calls the private setters. An immutable default instance backs the static parse methods,
 * the builder factories and the lazily created parser.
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

/**
 * Field numbers in the constants below are the protobuf tags; changing one breaks compatibility
 * with bytes already written.
 */
public final class PKGInfo extends GeneratedMessageLite<PKGInfo, PKGInfo.Builder> implements PKGInfoOrBuilder {

	public static final int APPLABEL_FIELD_NUMBER = 5;
	/**
	 * Shared empty message that every parse, builder and parser call starts from; it is made
	 * immutable in the static block and must never be modified.
	 */
	private static final PKGInfo DEFAULT_INSTANCE;
	public static final int INSTALLERPACKAGENAME_FIELD_NUMBER = 4;
	public static final int LANGUAGE_FIELD_NUMBER = 6;
	public static final int PACKAGENAME_FIELD_NUMBER = 1;
	/**
	 * Created on first GET_PARSER request; volatile so the double-checked locking in dynamicMethod
	 * publishes a fully built parser to other threads.
	 */
	private static volatile Parser<PKGInfo> PARSER;
	public static final int STATE_FIELD_NUMBER = 7;
	public static final int VERSIONCODE_FIELD_NUMBER = 3;
	public static final int VERSIONNAME_FIELD_NUMBER = 2;
	private String appLabel_;
	/**
	 * Presence bits, one per field: packagename 1, versionName 2, versionCode 4,
	 * installerPackageName 8, appLabel 16, language 32, state 64. Serialization reads these bits
	 * rather than comparing values to defaults, so a field set to "" or 0 is still written.
	 */
	private int bitField0_;
	private String installerPackageName_;
	private String language_;
	private String packagename_;
	/**
	 * Stores the raw enum number rather than a State, which is why getState has to map it back and
	 * choose a fallback.
	 */
	private int state_;
	private int versionCode_;
	private String versionName_;

	static {
		// The default instance is built and frozen before any static method can hand it out, so
		// the parse methods and newBuilder always see a complete object.
		PKGInfo defaultInstance_ = new PKGInfo();
		DEFAULT_INSTANCE = defaultInstance_;
		defaultInstance_.makeImmutable();
	}

	/**
	 * Strings start as "" rather than null, so getters never return null, even for an unset field.
	 */
	private PKGInfo() {
		this.packagename_ = "";
		this.versionName_ = "";
		this.versionCode_ = 0;
		this.installerPackageName_ = "";
		this.appLabel_ = "";
		this.language_ = "";
		this.state_ = 0;
	}

	private void clearAppLabel() {
		// -17 is the complement of bit 16, so this clears only appLabel's presence bit; each clear
		// method below uses the complement of its own field's bit in the same way.
		this.bitField0_ &= -17;
		// Restores the default instance's value, which is "" because the constructor set it and
		// nothing changes a frozen default.
		this.appLabel_ = getDefaultInstance().getAppLabel();
	}

	private void clearInstallerPackageName() {
		this.bitField0_ &= -9;
		this.installerPackageName_ = getDefaultInstance().getInstallerPackageName();
	}

	private void clearLanguage() {
		this.bitField0_ &= -33;
		this.language_ = getDefaultInstance().getLanguage();
	}

	private void clearPackagename() {
		this.bitField0_ &= -2;
		this.packagename_ = getDefaultInstance().getPackagename();
	}

	private void clearState() {
		this.bitField0_ &= -65;
		this.state_ = 0;
	}

	private void clearVersionCode() {
		this.bitField0_ &= -5;
		this.versionCode_ = 0;
	}

	private void clearVersionName() {
		this.bitField0_ &= -3;
		this.versionName_ = getDefaultInstance().getVersionName();
	}

	public static PKGInfo getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static Builder newBuilder() {
		// Starts a builder from the empty default; setters then copy the instance before changing
		// anything, so the default is never touched.
		return DEFAULT_INSTANCE.toBuilder();
	}

	public static Builder newBuilder(PKGInfo prototype) {
		// Copies only the fields that prototype has marked present, because the merge goes through
		// the VISIT branch with the merge visitor.
		return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
	}

	/**
	 * Expects a varint length prefix before the message bytes, unlike parseFrom, which reads to
	 * the end of the input.
	 */
	public static PKGInfo parseDelimitedFrom(InputStream input) throws IOException {
		return parseDelimitedFrom(DEFAULT_INSTANCE, input);
	}

	public static PKGInfo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
		return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}

	public static PKGInfo parseFrom(ByteString data) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
	}

	public static PKGInfo parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}

	public static PKGInfo parseFrom(CodedInputStream input) throws IOException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
	}

	public static PKGInfo parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}

	public static PKGInfo parseFrom(InputStream input) throws IOException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
	}

	public static PKGInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}

	public static PKGInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
	}

	public static PKGInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}

	public static Parser<PKGInfo> parser() {
		// Returns the single PARSER created lazily in the GET_PARSER branch of dynamicMethod.
		return DEFAULT_INSTANCE.getParserForType();
	}

	/**
	 * The message's setters are private and are reached through Builder after copyOnWrite. A null
	 * value throws NullPointerException before the presence bit is touched, so a failed call
	 * leaves the message unchanged.
	 */
	private void setAppLabel(String value) {
		if (value != null) {
			this.bitField0_ |= 16;
			this.appLabel_ = value;
		} else {
			throw new NullPointerException();
		}
	}

	private void setAppLabelBytes(ByteString value) {
		if (value != null) {
			this.bitField0_ |= 16;
			// Decodes the bytes as UTF-8; the same rule applies to every Bytes setter in this
			// class.
			this.appLabel_ = value.toStringUtf8();
		} else {
			throw new NullPointerException();
		}
	}

	private void setInstallerPackageName(String value) {
		if (value != null) {
			this.bitField0_ |= 8;
			this.installerPackageName_ = value;
		} else {
			throw new NullPointerException();
		}
	}

	private void setInstallerPackageNameBytes(ByteString value) {
		if (value != null) {
			this.bitField0_ |= 8;
			this.installerPackageName_ = value.toStringUtf8();
		} else {
			throw new NullPointerException();
		}
	}

	private void setLanguage(String value) {
		if (value != null) {
			this.bitField0_ |= 32;
			this.language_ = value;
		} else {
			throw new NullPointerException();
		}
	}

	private void setLanguageBytes(ByteString value) {
		if (value != null) {
			this.bitField0_ |= 32;
			this.language_ = value.toStringUtf8();
		} else {
			throw new NullPointerException();
		}
	}

	private void setPackagename(String value) {
		if (value != null) {
			this.bitField0_ |= 1;
			this.packagename_ = value;
		} else {
			throw new NullPointerException();
		}
	}

	private void setPackagenameBytes(ByteString value) {
		if (value != null) {
			this.bitField0_ |= 1;
			this.packagename_ = value.toStringUtf8();
		} else {
			throw new NullPointerException();
		}
	}

	private void setState(State value) {
		if (value != null) {
			this.bitField0_ |= 64;
			// Stores the enum's wire number, 0 or 1, in the int field that writeTo and
			// getSerializedSize read directly.
			this.state_ = value.getNumber();
		} else {
			throw new NullPointerException();
		}
	}

	/**
	 * An int cannot be null, so there is no check here; setting 0 still marks the field present,
	 * and writeTo then emits it.
	 */
	private void setVersionCode(int value) {
		this.bitField0_ |= 4;
		this.versionCode_ = value;
	}

	private void setVersionName(String value) {
		if (value != null) {
			this.bitField0_ |= 2;
			this.versionName_ = value;
		} else {
			throw new NullPointerException();
		}
	}

	private void setVersionNameBytes(ByteString value) {
		if (value != null) {
			this.bitField0_ |= 2;
			this.versionName_ = value.toStringUtf8();
		} else {
			throw new NullPointerException();
		}
	}

	/**
	 * Entry point the protobuf lite base class uses for creating, merging, parsing and freezing
	 * instances; each branch answers one MethodToInvoke request.
	 */
	protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
		switch (method) {
			case NEW_MUTABLE_INSTANCE :
				return new PKGInfo();
			case IS_INITIALIZED :
				// Any non-null result reports the message as initialized; no field here is
				// required, so no checks run.
				return DEFAULT_INSTANCE;
			case MAKE_IMMUTABLE :
				// Nothing needs freezing beyond what the base class does, because every field is a
				// String or an int.
				return null;
			case NEW_BUILDER :
				return new Builder();
			case VISIT : {
				// arg0 decides the kind of visit and arg1 is the other message. Each visit call
				// receives both presence flags, so a merge keeps this value where other lacks the
				// field.
				GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
				PKGInfo other = (PKGInfo) arg1;
				this.packagename_ = visitor.visitString(this.hasPackagename(), this.packagename_,
						other.hasPackagename(), other.packagename_);
				this.versionName_ = visitor.visitString(this.hasVersionName(), this.versionName_,
						other.hasVersionName(), other.versionName_);
				this.versionCode_ = visitor.visitInt(this.hasVersionCode(), this.versionCode_,
						other.hasVersionCode(), other.versionCode_);
				this.installerPackageName_ = visitor.visitString(this.hasInstallerPackageName(),
						this.installerPackageName_, other.hasInstallerPackageName(), other.installerPackageName_);
				this.appLabel_ = visitor.visitString(this.hasAppLabel(), this.appLabel_,
						other.hasAppLabel(), other.appLabel_);
				this.language_ = visitor.visitString(this.hasLanguage(), this.language_,
						other.hasLanguage(), other.language_);
				this.state_ = visitor.visitInt(this.hasState(), this.state_, other.hasState(), other.state_);
				// Only a merge combines presence bits; other visitors leave bitField0_ as it is,
				// so the result of a comparison cannot change this message.
				if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
					this.bitField0_ |= other.bitField0_;
				}

				return this;
			}
			case MERGE_FROM_STREAM : {
				// Reads tags until input ends and stores each known field in place, raising its
				// bit. A field that appears twice keeps the last value read.
				CodedInputStream input = (CodedInputStream) arg0;
				try {
					boolean done = false;
					while (!done) {
						// Each tag is the field number shifted left 3 bits plus the wire type. For
						// example, 10 = 1<<3|2 is packagename as length-delimited, 24 = 3<<3|0 is
						// versionCode as a varint, and 56 = 7<<3|0 is state.
						int tag = input.readTag();
						// A tag of 0 means the input ran out, which is how a message without a
						// length prefix ends.
						if (tag == 0) {
							done = true;
						} else if (tag != 10) {
							if (tag != 18) {
								if (tag != 24) {
									if (tag != 34) {
										if (tag != 42) {
											if (tag != 50) {
												if (tag != 56) {
													// Fields with other numbers, or known numbers with
													// an unexpected wire type, are kept as unknown
													// fields. A false return marks an end-group tag,
													// which also stops this loop.
													if (!this.parseUnknownField(tag, input)) {
														done = true;
													}
												} else {
													int rawValue = input.readEnum();
													// A state number other than 0 or 1 goes into the
													// unknown fields instead of state_. writeTo then
													// emits it unchanged, while hasState stays false for
													// it.
													if (State.forNumber(rawValue) == null) {
														super.mergeVarintField(7, rawValue);
													} else {
														this.bitField0_ |= 64;
														this.state_ = rawValue;
													}
												}
											} else {
												String language = input.readString();
												this.bitField0_ |= 32;
												this.language_ = language;
											}
										} else {
											String appLabel = input.readString();
											this.bitField0_ |= 16;
											this.appLabel_ = appLabel;
										}
									} else {
										String installerPackageName = input.readString();
										this.bitField0_ |= 8;
										this.installerPackageName_ = installerPackageName;
									}
								} else {
									this.bitField0_ |= 4;
									this.versionCode_ = input.readInt32();
								}
							} else {
								String versionName = input.readString();
								this.bitField0_ |= 2;
								this.versionName_ = versionName;
							}
						} else {
							String packagename = input.readString();
							this.bitField0_ |= 1;
							this.packagename_ = packagename;
						}
					}
				} catch (InvalidProtocolBufferException e) {
					// Parse failures are wrapped in RuntimeException, and the partly filled
					// message is attached so the caller can see what was read before the error.
					throw new RuntimeException(e.setUnfinishedMessage(this));
				} catch (IOException e) {
					throw new RuntimeException(
							new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
				}

				// The parsed values live in this instance; the returned object is not the result.
				return DEFAULT_INSTANCE;
			}
			case GET_DEFAULT_INSTANCE :
				return DEFAULT_INSTANCE;
			case GET_PARSER :
				// Double-checked locking: the unsynchronized check avoids taking the lock after
				// the first call, and the second check stops two threads from each creating a
				// parser.
				if (PARSER == null) {
					synchronized (PKGInfo.class) {
						if (PARSER == null) {
							PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<PKGInfo>(DEFAULT_INSTANCE);
						}
					}
				}
				return PARSER;
			default :
				throw new UnsupportedOperationException();
		}
	}

	public String getAppLabel() {
		return this.appLabel_;
	}

	public ByteString getAppLabelBytes() {
		// Encodes a new ByteString on each call; every Bytes getter here works the same way.
		return ByteString.copyFromUtf8(this.appLabel_);
	}

	public String getInstallerPackageName() {
		return this.installerPackageName_;
	}

	public ByteString getInstallerPackageNameBytes() {
		return ByteString.copyFromUtf8(this.installerPackageName_);
	}

	public String getLanguage() {
		return this.language_;
	}

	public ByteString getLanguageBytes() {
		return ByteString.copyFromUtf8(this.language_);
	}

	public String getPackagename() {
		return this.packagename_;
	}

	public ByteString getPackagenameBytes() {
		return ByteString.copyFromUtf8(this.packagename_);
	}

	public int getSerializedSize() {
		// A value of -1 means not yet computed; the total is cached after the first call. This
		// cache is correct only because the message no longer changes once a caller holds it.
		int size = this.memoizedSerializedSize;
		if (size != -1) {
			return size;
		} else {
			if ((this.bitField0_ & 1) == 1) {
				// For example, packagename "ab" costs 1 tag byte, 1 length byte and 2 data bytes,
				// which makes 4.
				size = 0 + CodedOutputStream.computeStringSize(1, this.getPackagename());
			} else {
				size = 0;
			}

			int next = size;
			if ((this.bitField0_ & 2) == 2) {
				next = size + CodedOutputStream.computeStringSize(2, this.getVersionName());
			}

			size = next;
			if ((this.bitField0_ & 4) == 4) {
				size = next + CodedOutputStream.computeInt32Size(3, this.versionCode_);
			}

			next = size;
			if ((this.bitField0_ & 8) == 8) {
				next = size + CodedOutputStream.computeStringSize(4, this.getInstallerPackageName());
			}

			size = next;
			if ((this.bitField0_ & 16) == 16) {
				size = next + CodedOutputStream.computeStringSize(5, this.getAppLabel());
			}

			next = size;
			if ((this.bitField0_ & 32) == 32) {
				next = size + CodedOutputStream.computeStringSize(6, this.getLanguage());
			}

			size = next;
			if ((this.bitField0_ & 64) == 64) {
				size = next + CodedOutputStream.computeEnumSize(7, this.state_);
			}

			// Adds the size of the unknown fields so that the total matches exactly what writeTo
			// emits.
			next = size + this.unknownFields.getSerializedSize();
			this.memoizedSerializedSize = next;
			return next;
		}
	}

	public State getState() {
		// Falls back to BACKGROUND when state_ holds a number that forNumber does not know. An
		// unset field also reads as BACKGROUND, because state_ starts at 0.
		State result = State.forNumber(this.state_);
		if (result == null) {
			result = State.BACKGROUND;
		}

		return result;
	}

	public int getVersionCode() {
		return this.versionCode_;
	}

	public String getVersionName() {
		return this.versionName_;
	}

	public ByteString getVersionNameBytes() {
		return ByteString.copyFromUtf8(this.versionName_);
	}

	public boolean hasAppLabel() {
		boolean result;
		// Each has method tests only its field's presence bit, so it can report true while the
		// value equals the default.
		if ((this.bitField0_ & 16) == 16) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public boolean hasInstallerPackageName() {
		boolean result;
		if ((this.bitField0_ & 8) == 8) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public boolean hasLanguage() {
		boolean result;
		if ((this.bitField0_ & 32) == 32) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public boolean hasPackagename() {
		boolean result;
		if ((this.bitField0_ & 1) == 1) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public boolean hasState() {
		boolean result;
		if ((this.bitField0_ & 64) == 64) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public boolean hasVersionCode() {
		boolean result;
		if ((this.bitField0_ & 4) == 4) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public boolean hasVersionName() {
		boolean result;
		if ((this.bitField0_ & 2) == 2) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Writes the set fields in field-number order, matching the terms in getSerializedSize; adding
	 * a field requires changing both methods in the same way.
	 */
	public void writeTo(CodedOutputStream output) throws IOException {
		if ((this.bitField0_ & 1) == 1) {
			output.writeString(1, this.getPackagename());
		}

		if ((this.bitField0_ & 2) == 2) {
			output.writeString(2, this.getVersionName());
		}

		if ((this.bitField0_ & 4) == 4) {
			output.writeInt32(3, this.versionCode_);
		}

		if ((this.bitField0_ & 8) == 8) {
			output.writeString(4, this.getInstallerPackageName());
		}

		if ((this.bitField0_ & 16) == 16) {
			output.writeString(5, this.getAppLabel());
		}

		if ((this.bitField0_ & 32) == 32) {
			output.writeString(6, this.getLanguage());
		}

		if ((this.bitField0_ & 64) == 64) {
			output.writeEnum(7, this.state_);
		}

		// Unknown fields, including unrecognized state numbers, are written last, so they survive
		// a parse-and-write round trip.
		this.unknownFields.writeTo(output);
	}

	/**
	 * Mutable wrapper around a PKGInfo instance. Getters and has methods read that instance
	 * directly, and each mutator copies it first and then returns this so calls can be chained.
	 */
	public static final class Builder extends GeneratedMessageLite.Builder<PKGInfo, Builder> implements PKGInfoOrBuilder {

		private Builder() {
			// Begins from the shared default; the first mutation replaces it with a private copy.
			super(PKGInfo.DEFAULT_INSTANCE);
		}

		public Builder clearAppLabel() {
			// Without copyOnWrite, the change would reach the default instance or a message the
			// builder has already returned; every setter and clear method below calls it first.
			this.copyOnWrite();
			this.instance.clearAppLabel();
			return this;
		}

		public Builder clearInstallerPackageName() {
			this.copyOnWrite();
			this.instance.clearInstallerPackageName();
			return this;
		}

		public Builder clearLanguage() {
			this.copyOnWrite();
			this.instance.clearLanguage();
			return this;
		}

		public Builder clearPackagename() {
			this.copyOnWrite();
			this.instance.clearPackagename();
			return this;
		}

		public Builder clearState() {
			this.copyOnWrite();
			this.instance.clearState();
			return this;
		}

		public Builder clearVersionCode() {
			this.copyOnWrite();
			this.instance.clearVersionCode();
			return this;
		}

		public Builder clearVersionName() {
			this.copyOnWrite();
			this.instance.clearVersionName();
			return this;
		}

		public String getAppLabel() {
			// Reads the builder's current instance, so the result shows all changes made so far.
			return this.instance.getAppLabel();
		}

		public ByteString getAppLabelBytes() {
			return this.instance.getAppLabelBytes();
		}

		public String getInstallerPackageName() {
			return this.instance.getInstallerPackageName();
		}

		public ByteString getInstallerPackageNameBytes() {
			return this.instance.getInstallerPackageNameBytes();
		}

		public String getLanguage() {
			return this.instance.getLanguage();
		}

		public ByteString getLanguageBytes() {
			return this.instance.getLanguageBytes();
		}

		public String getPackagename() {
			return this.instance.getPackagename();
		}

		public ByteString getPackagenameBytes() {
			return this.instance.getPackagenameBytes();
		}

		public State getState() {
			return this.instance.getState();
		}

		public int getVersionCode() {
			return this.instance.getVersionCode();
		}

		public String getVersionName() {
			return this.instance.getVersionName();
		}

		public ByteString getVersionNameBytes() {
			return this.instance.getVersionNameBytes();
		}

		public boolean hasAppLabel() {
			return this.instance.hasAppLabel();
		}

		public boolean hasInstallerPackageName() {
			return this.instance.hasInstallerPackageName();
		}

		public boolean hasLanguage() {
			return this.instance.hasLanguage();
		}

		public boolean hasPackagename() {
			return this.instance.hasPackagename();
		}

		public boolean hasState() {
			return this.instance.hasState();
		}

		public boolean hasVersionCode() {
			return this.instance.hasVersionCode();
		}

		public boolean hasVersionName() {
			return this.instance.hasVersionName();
		}

		public Builder setAppLabel(String value) {
			this.copyOnWrite();
			this.instance.setAppLabel(value);
			return this;
		}

		public Builder setAppLabelBytes(ByteString value) {
			this.copyOnWrite();
			this.instance.setAppLabelBytes(value);
			return this;
		}

		public Builder setInstallerPackageName(String value) {
			this.copyOnWrite();
			this.instance.setInstallerPackageName(value);
			return this;
		}

		public Builder setInstallerPackageNameBytes(ByteString value) {
			this.copyOnWrite();
			this.instance.setInstallerPackageNameBytes(value);
			return this;
		}

		public Builder setLanguage(String value) {
			this.copyOnWrite();
			this.instance.setLanguage(value);
			return this;
		}

		public Builder setLanguageBytes(ByteString value) {
			this.copyOnWrite();
			this.instance.setLanguageBytes(value);
			return this;
		}

		public Builder setPackagename(String value) {
			this.copyOnWrite();
			this.instance.setPackagename(value);
			return this;
		}

		public Builder setPackagenameBytes(ByteString value) {
			this.copyOnWrite();
			this.instance.setPackagenameBytes(value);
			return this;
		}

		public Builder setState(State value) {
			this.copyOnWrite();
			this.instance.setState(value);
			return this;
		}

		public Builder setVersionCode(int value) {
			this.copyOnWrite();
			this.instance.setVersionCode(value);
			return this;
		}

		public Builder setVersionName(String value) {
			this.copyOnWrite();
			this.instance.setVersionName(value);
			return this;
		}

		public Builder setVersionNameBytes(ByteString value) {
			this.copyOnWrite();
			this.instance.setVersionNameBytes(value);
			return this;
		}
	}

	/**
	 * Wire values are 0 for BACKGROUND and 1 for FOREGROUND; any other number maps to no constant.
	 */
	public static enum State implements Internal.EnumLite {

		BACKGROUND(0),
		FOREGROUND(1);

		public static final int BACKGROUND_VALUE = 0;
		public static final int FOREGROUND_VALUE = 1;
		/**
		 * Lets protobuf lite turn wire numbers into constants; it gives the same answers as
		 * forNumber, including null for unknown numbers.
		 */
		private static final Internal.EnumLiteMap<PKGInfo.State> internalValueMap = new Internal.EnumLiteMap<PKGInfo.State>() {
			public PKGInfo.State findValueByNumber(int number) {
				return PKGInfo.State.forNumber(number);
			}
		};
		private final int value;

		private State(int value) {
			this.value = value;
		}

		/**
		 * Returns BACKGROUND for 0, FOREGROUND for 1 and null otherwise; for example, 2 gives
		 * null, which the parser uses to send the value to unknown fields.
		 */
		public static PKGInfo.State forNumber(int number) {
			if (number != 0) {
				return number != 1 ? null : FOREGROUND;
			} else {
				return BACKGROUND;
			}
		}

		public static Internal.EnumLiteMap<PKGInfo.State> internalGetValueMap() {
			return internalValueMap;
		}

		@Deprecated
		public static PKGInfo.State valueOf(int number) {
			return forNumber(number);
		}

		public final int getNumber() {
			// This is the number written to the wire and stored in PKGInfo.state_.
			return this.value;
		}
	}
}
