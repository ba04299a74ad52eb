/*
 * Holds one record about an app package as a protobuf-lite message: package name, version name,
 * version code, an ADD/DELETE/MODIFY state, a 64-bit time value, an installer package name and a
 * system-app flag. Each field has its own presence bit in bitField0_, and its private setter or
 * clearer changes that bit together with the value. The nested Builder reaches those private
 * mutators through its own instance, calling copyOnWrite before each change. writeTo and
 * getSerializedSize handle only fields whose bit is set, in field-number order, followed by
 * retained unknown fields. The static parse methods hand DEFAULT_INSTANCE to the library, which
 * drives dynamicMethod to create a new instance and fill it from the stream.
 */
package com.android.os;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Every mutator on the message itself is private, so code outside this class can change fields
 * only through Builder, which mutates its own instance after copyOnWrite.
 */
public final class PkgAdm extends
    GeneratedMessageLite<PkgAdm, PkgAdm.Builder> implements
    PkgAdmOrBuilder {
  /**
   * Starts every field at its protobuf default while bitField0_ stays 0, so a new instance reports
   * has* false for all seven fields and still returns usable non-null strings.
   */
  private PkgAdm() {
    packagename_ = "";
    versionName_ = "";
    versionCode_ = 0;
    adm_ = 0;
    recordTime_ = 0L;
    installerPackageName_ = "";
    isSystemApp_ = false;
  }
  /**
   * Presence bits, one per field in field-number order: 0x01 packagename up to 0x40 isSystemApp.
   * Setting packagename and then adm leaves 0x01 | 0x08 = 0x09.
   */
  private int bitField0_;
  public static final int PACKAGENAME_FIELD_NUMBER = 1;
  private java.lang.String packagename_;
  /**
   * <code>optional string packagename = 1;</code>
   */
  public boolean hasPackagename() {
    // Presence comes only from the bit and not from the value, so after setPackagename("") this
    // still returns true and writeTo still emits an empty field 1.
    return ((bitField0_ & 0x00000001) == 0x00000001);
  }
  /**
   * <code>optional string packagename = 1;</code>
   */
  public java.lang.String getPackagename() {
    return packagename_;
  }
  /**
   * <code>optional string packagename = 1;</code>
   */
  public com.google.protobuf.ByteString
      getPackagenameBytes() {
    // Encodes the stored String again on every call, so each call builds a new ByteString rather
    // than returning a cached one.
    return com.google.protobuf.ByteString.copyFromUtf8(packagename_);
  }
  /**
   * <code>optional string packagename = 1;</code>
   */
  private void setPackagename(
      java.lang.String value) {
    // The null check runs before the bit is set, so a rejected call leaves both the bit and the
    // old value unchanged.
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000001;
    packagename_ = value;
  }
  /**
   * <code>optional string packagename = 1;</code>
   */
  private void clearPackagename() {
    bitField0_ = (bitField0_ & ~0x00000001);
    // Restores the value held by DEFAULT_INSTANCE, which the constructor set to the empty string.
    packagename_ = getDefaultInstance().getPackagename();
  }
  /**
   * <code>optional string packagename = 1;</code>
   */
  private void setPackagenameBytes(
      com.google.protobuf.ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000001;
    // Stores the decoded String form, so afterwards getPackagename and getPackagenameBytes both
    // work from this one String.
    packagename_ = value.toStringUtf8();
  }

  public static final int VERSIONNAME_FIELD_NUMBER = 2;
  private java.lang.String versionName_;
  /**
   * <code>optional string versionName = 2;</code>
   */
  public boolean hasVersionName() {
    // Bit 0x02 tracks versionName the same way bit 0x01 tracks packagename.
    return ((bitField0_ & 0x00000002) == 0x00000002);
  }
  /**
   * <code>optional string versionName = 2;</code>
   */
  public java.lang.String getVersionName() {
    return versionName_;
  }
  /**
   * <code>optional string versionName = 2;</code>
   */
  public com.google.protobuf.ByteString
      getVersionNameBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(versionName_);
  }
  /**
   * <code>optional string versionName = 2;</code>
   */
  private void setVersionName(
      java.lang.String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    // Sets the bit only after the null check has passed.
    bitField0_ |= 0x00000002;
    versionName_ = value;
  }
  /**
   * <code>optional string versionName = 2;</code>
   */
  private void clearVersionName() {
    bitField0_ = (bitField0_ & ~0x00000002);
    // Clears bit 0x02 and falls back to the empty string from the default instance.
    versionName_ = getDefaultInstance().getVersionName();
  }
  /**
   * <code>optional string versionName = 2;</code>
   */
  private void setVersionNameBytes(
      com.google.protobuf.ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    // Sets the bit and stores the decoded UTF-8 text as versionName.
    bitField0_ |= 0x00000002;
    versionName_ = value.toStringUtf8();
  }

  public static final int VERSIONCODE_FIELD_NUMBER = 3;
  private int versionCode_;
  /**
   * <code>optional int32 versionCode = 3;</code>
   */
  public boolean hasVersionCode() {
    // Tells an explicit versionCode of 0 apart from an unset one, since getVersionCode returns 0
    // in both cases.
    return ((bitField0_ & 0x00000004) == 0x00000004);
  }
  /**
   * <code>optional int32 versionCode = 3;</code>
   */
  public int getVersionCode() {
    return versionCode_;
  }
  /**
   * <code>optional int32 versionCode = 3;</code>
   */
  private void setVersionCode(int value) {
    bitField0_ |= 0x00000004;
    versionCode_ = value;
  }
  /**
   * <code>optional int32 versionCode = 3;</code>
   */
  private void clearVersionCode() {
    bitField0_ = (bitField0_ & ~0x00000004);
    // Resets to the int default of 0 directly instead of reading it from DEFAULT_INSTANCE.
    versionCode_ = 0;
  }

  /**
   * Protobuf enum {@code com.android.os.PkgAdm.State}
   */
  public enum State
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>ADD = 0;</code>
     */
    ADD(0),
    /**
     * <code>DELETE = 1;</code>
     */
    DELETE(1),
    /**
     * <code>MODIFY = 2;</code>
     */
    MODIFY(2),
    ;

    /**
     * <code>ADD = 0;</code>
     */
    public static final int ADD_VALUE = 0;
    /**
     * <code>DELETE = 1;</code>
     */
    public static final int DELETE_VALUE = 1;
    /**
     * <code>MODIFY = 2;</code>
     */
    public static final int MODIFY_VALUE = 2;


    /**
     * Returns the wire number; adm_ stores this int rather than the enum constant.
     */
    @java.lang.Override
    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static State valueOf(int value) {
      // Thin alias for forNumber, so it also returns null for unknown numbers.
      return forNumber(value);
    }

    /**
     * Maps the three known wire numbers to constants. Any other number, for example 3 or -1, gives
     * null, so callers must handle null.
     */
    public static State forNumber(int value) {
      switch (value) {
        case 0: return ADD;
        case 1: return DELETE;
        case 2: return MODIFY;
        default: return null;
      }
    }

    /**
     * Exposes the lookup map that the library uses to resolve enum numbers for this type.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<State>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Adapts forNumber to the EnumLiteMap interface; unknown numbers therefore map to null here as
     * well.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        State> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<State>() {
            public State findValueByNumber(int number) {
              return State.forNumber(number);
            }
          };

    /**
     * The protobuf number given to each constant, in the range 0 to 2.
     */
    private final int value;

    private State(int value) {
      this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:com.android.os.PkgAdm.State)
  }

  public static final int ADM_FIELD_NUMBER = 4;
  private int adm_;
  /**
   * <code>optional .com.android.os.PkgAdm.State adm = 4;</code>
   */
  public boolean hasAdm() {
    // Tests bit 0x08. When the parser met an unrecognized State number it left this bit clear, so
    // this returns false for that case.
    return ((bitField0_ & 0x00000008) == 0x00000008);
  }
  /**
   * <code>optional .com.android.os.PkgAdm.State adm = 4;</code>
   */
  public State getAdm() {
    // Decodes the stored number on each call; a null result becomes ADD. When adm is unset, adm_
    // is 0, so the result is ADD both through forNumber and through the fallback.
    State result = State.forNumber(adm_);
    return result == null ? State.ADD : result;
  }
  /**
   * <code>optional .com.android.os.PkgAdm.State adm = 4;</code>
   */
  private void setAdm(State value) {
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000008;
    // Stores only the number, so the enum constant is looked up again on every getAdm call.
    adm_ = value.getNumber();
  }
  /**
   * <code>optional .com.android.os.PkgAdm.State adm = 4;</code>
   */
  private void clearAdm() {
    bitField0_ = (bitField0_ & ~0x00000008);
    // Resets to 0, which is the number of ADD.
    adm_ = 0;
  }

  public static final int RECORDTIME_FIELD_NUMBER = 5;
  private long recordTime_;
  /**
   * <code>optional int64 recordTime = 5;</code>
   */
  public boolean hasRecordTime() {
    // Bit 0x10 lets an explicit recordTime of 0 be told apart from an unset one.
    return ((bitField0_ & 0x00000010) == 0x00000010);
  }
  /**
   * <code>optional int64 recordTime = 5;</code>
   */
  public long getRecordTime() {
    return recordTime_;
  }
  /**
   * <code>optional int64 recordTime = 5;</code>
   */
  private void setRecordTime(long value) {
    // Accepts any long, including negative values; nothing here checks the range.
    bitField0_ |= 0x00000010;
    recordTime_ = value;
  }
  /**
   * <code>optional int64 recordTime = 5;</code>
   */
  private void clearRecordTime() {
    bitField0_ = (bitField0_ & ~0x00000010);
    // Clears bit 0x10 and resets the value to 0L.
    recordTime_ = 0L;
  }

  public static final int INSTALLERPACKAGENAME_FIELD_NUMBER = 6;
  private java.lang.String installerPackageName_;
  /**
   * <code>optional string installerPackageName = 6;</code>
   */
  public boolean hasInstallerPackageName() {
    // Bit 0x20 tracks installerPackageName presence separately from its value.
    return ((bitField0_ & 0x00000020) == 0x00000020);
  }
  /**
   * <code>optional string installerPackageName = 6;</code>
   */
  public java.lang.String getInstallerPackageName() {
    return installerPackageName_;
  }
  /**
   * <code>optional string installerPackageName = 6;</code>
   */
  public com.google.protobuf.ByteString
      getInstallerPackageNameBytes() {
    // Builds a fresh UTF-8 ByteString from the stored String on every call.
    return com.google.protobuf.ByteString.copyFromUtf8(installerPackageName_);
  }
  /**
   * <code>optional string installerPackageName = 6;</code>
   */
  private void setInstallerPackageName(
      java.lang.String value) {
    // Rejects null before touching bit 0x20.
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000020;
    installerPackageName_ = value;
  }
  /**
   * <code>optional string installerPackageName = 6;</code>
   */
  private void clearInstallerPackageName() {
    bitField0_ = (bitField0_ & ~0x00000020);
    // Clears bit 0x20 and restores the empty string held by the default instance.
    installerPackageName_ = getDefaultInstance().getInstallerPackageName();
  }
  /**
   * <code>optional string installerPackageName = 6;</code>
   */
  private void setInstallerPackageNameBytes(
      com.google.protobuf.ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000020;
    // Sets the bit and stores the decoded UTF-8 text.
    installerPackageName_ = value.toStringUtf8();
  }

  public static final int ISSYSTEMAPP_FIELD_NUMBER = 7;
  private boolean isSystemApp_;
  /**
   * <code>optional bool isSystemApp = 7;</code>
   */
  public boolean hasIsSystemApp() {
    // Bit 0x40 tracks presence, so an explicit false reports true here while getIsSystemApp still
    // returns false.
    return ((bitField0_ & 0x00000040) == 0x00000040);
  }
  /**
   * <code>optional bool isSystemApp = 7;</code>
   */
  public boolean getIsSystemApp() {
    return isSystemApp_;
  }
  /**
   * <code>optional bool isSystemApp = 7;</code>
   */
  private void setIsSystemApp(boolean value) {
    // Setting false still sets the bit, so field 7 is then written with value false.
    bitField0_ |= 0x00000040;
    isSystemApp_ = value;
  }
  /**
   * <code>optional bool isSystemApp = 7;</code>
   */
  private void clearIsSystemApp() {
    bitField0_ = (bitField0_ & ~0x00000040);
    // Clears bit 0x40 and resets the value to false.
    isSystemApp_ = false;
  }

  /**
   * Writes set fields in ascending field-number order, each framed with its own tag, so the bytes
   * for a given set of values are always laid out in the same order.
   */
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    if (((bitField0_ & 0x00000001) == 0x00000001)) {
      output.writeString(1, getPackagename());
    }
    if (((bitField0_ & 0x00000002) == 0x00000002)) {
      output.writeString(2, getVersionName());
    }
    if (((bitField0_ & 0x00000004) == 0x00000004)) {
      // A negative versionCode is written as a sign-extended varint, which takes 10 bytes instead
      // of the 1 to 5 bytes used for non-negative values.
      output.writeInt32(3, versionCode_);
    }
    if (((bitField0_ & 0x00000008) == 0x00000008)) {
      // Writes the stored number as is; it is always a known State number, because the parser
      // keeps unknown numbers in unknownFields instead.
      output.writeEnum(4, adm_);
    }
    if (((bitField0_ & 0x00000010) == 0x00000010)) {
      output.writeInt64(5, recordTime_);
    }
    if (((bitField0_ & 0x00000020) == 0x00000020)) {
      output.writeString(6, getInstallerPackageName());
    }
    if (((bitField0_ & 0x00000040) == 0x00000040)) {
      output.writeBool(7, isSystemApp_);
    }
    // Unknown fields go last, so data kept while parsing is written back out and survives a
    // parse-and-write round trip.
    unknownFields.writeTo(output);
  }

  /**
   * Caches its result in memoizedSerializedSize, where -1 means not computed yet. The cache stays
   * correct only while field values do not change after the first call.
   */
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    // Each term adds the tag size plus the payload size. For example, packagename "ab" adds 1 tag
    // byte, 1 length byte and 2 data bytes, which is 4.
    if (((bitField0_ & 0x00000001) == 0x00000001)) {
      size += CodedOutputStream
        .computeStringSize(1, getPackagename());
    }
    if (((bitField0_ & 0x00000002) == 0x00000002)) {
      size += CodedOutputStream
        .computeStringSize(2, getVersionName());
    }
    if (((bitField0_ & 0x00000004) == 0x00000004)) {
      size += CodedOutputStream
        .computeInt32Size(3, versionCode_);
    }
    if (((bitField0_ & 0x00000008) == 0x00000008)) {
      size += CodedOutputStream
        .computeEnumSize(4, adm_);
    }
    if (((bitField0_ & 0x00000010) == 0x00000010)) {
      size += CodedOutputStream
        .computeInt64Size(5, recordTime_);
    }
    if (((bitField0_ & 0x00000020) == 0x00000020)) {
      size += CodedOutputStream
        .computeStringSize(6, getInstallerPackageName());
    }
    if (((bitField0_ & 0x00000040) == 0x00000040)) {
      size += CodedOutputStream
        .computeBoolSize(7, isSystemApp_);
    }
    // Counts the retained unknown fields as well, matching what writeTo emits.
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Each parseFrom overload hands DEFAULT_INSTANCE to the library as the prototype for a new
   * instance. Malformed input raises InvalidProtocolBufferException.
   */
  public static PkgAdm parseFrom(
          com.google.protobuf.ByteString data)
          throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static PkgAdm parseFrom(
          com.google.protobuf.ByteString data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static PkgAdm parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static PkgAdm parseFrom(
          byte[] data,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static PkgAdm parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
  }
  public static PkgAdm parseFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix and then exactly that many bytes. The library returns null when
   * the stream is already at its end, which lets callers read back-to-back messages until the
   * stream runs out.
   */
  public static PkgAdm parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static PkgAdm parseDelimitedFrom(
          java.io.InputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  /**
   * The CodedInputStream overloads let a caller reuse a stream it already holds, for example to
   * read several messages in turn from the same input.
   */
  public static PkgAdm parseFrom(
          com.google.protobuf.CodedInputStream input)
          throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
  }
  public static PkgAdm parseFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    // Starts from the all-default prototype, so a new builder begins with every presence bit
    // clear.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(PkgAdm prototype) {
    // Merging copies only the fields set on the prototype, and the merge visitor ORs its presence
    // bits into the builder's instance.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }

  /**
   * Protobuf type {@code com.android.os.PkgAdm}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        PkgAdm, Builder> implements
      // @@protoc_insertion_point(builder_implements:com.android.os.PkgAdm)
      com.android.os.PkgAdmOrBuilder {
    // Construct using com.android.os.PkgAdm.newBuilder()
    private Builder() {
      // Passes the default instance to the library, which creates the builder's working instance
      // through dynamicMethod NEW_MUTABLE_INSTANCE.
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>optional string packagename = 1;</code>
     */
    public boolean hasPackagename() {
      // Reads go straight to the current instance without copying, so they show every change made
      // so far.
      return instance.hasPackagename();
    }
    /**
     * <code>optional string packagename = 1;</code>
     */
    public java.lang.String getPackagename() {
      return instance.getPackagename();
    }
    /**
     * <code>optional string packagename = 1;</code>
     */
    public com.google.protobuf.ByteString
        getPackagenameBytes() {
      return instance.getPackagenameBytes();
    }
    /**
     * <code>optional string packagename = 1;</code>
     */
    public Builder setPackagename(
        java.lang.String value) {
      // copyOnWrite must run before the private setter, so that a message already returned by
      // build() is not changed by later builder calls.
      copyOnWrite();
      instance.setPackagename(value);
      return this;
    }
    /**
     * <code>optional string packagename = 1;</code>
     */
    public Builder clearPackagename() {
      // Clearing goes through the same copy step before instance.clearPackagename resets the bit
      // and value.
      copyOnWrite();
      instance.clearPackagename();
      return this;
    }
    /**
     * <code>optional string packagename = 1;</code>
     */
    public Builder setPackagenameBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setPackagenameBytes(value);
      return this;
    }

    /**
     * <code>optional string versionName = 2;</code>
     */
    public boolean hasVersionName() {
      return instance.hasVersionName();
    }
    /**
     * <code>optional string versionName = 2;</code>
     */
    public java.lang.String getVersionName() {
      return instance.getVersionName();
    }
    /**
     * <code>optional string versionName = 2;</code>
     */
    public com.google.protobuf.ByteString
        getVersionNameBytes() {
      return instance.getVersionNameBytes();
    }
    /**
     * <code>optional string versionName = 2;</code>
     */
    public Builder setVersionName(
        java.lang.String value) {
      // Same copy-then-mutate order as for packagename; a null value still throws from the
      // instance setter after the copy.
      copyOnWrite();
      instance.setVersionName(value);
      return this;
    }
    /**
     * <code>optional string versionName = 2;</code>
     */
    public Builder clearVersionName() {
      copyOnWrite();
      instance.clearVersionName();
      return this;
    }
    /**
     * <code>optional string versionName = 2;</code>
     */
    public Builder setVersionNameBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setVersionNameBytes(value);
      return this;
    }

    /**
     * <code>optional int32 versionCode = 3;</code>
     */
    public boolean hasVersionCode() {
      return instance.hasVersionCode();
    }
    /**
     * <code>optional int32 versionCode = 3;</code>
     */
    public int getVersionCode() {
      return instance.getVersionCode();
    }
    /**
     * <code>optional int32 versionCode = 3;</code>
     */
    public Builder setVersionCode(int value) {
      // Copies the instance if needed, then sets bit 0x04 and the value.
      copyOnWrite();
      instance.setVersionCode(value);
      return this;
    }
    /**
     * <code>optional int32 versionCode = 3;</code>
     */
    public Builder clearVersionCode() {
      copyOnWrite();
      instance.clearVersionCode();
      return this;
    }

    /**
     * <code>optional .com.android.os.PkgAdm.State adm = 4;</code>
     */
    public boolean hasAdm() {
      return instance.hasAdm();
    }
    /**
     * <code>optional .com.android.os.PkgAdm.State adm = 4;</code>
     */
    public State getAdm() {
      return instance.getAdm();
    }
    /**
     * <code>optional .com.android.os.PkgAdm.State adm = 4;</code>
     */
    public Builder setAdm(State value) {
      // A null State throws NullPointerException from instance.setAdm after copyOnWrite has
      // already run.
      copyOnWrite();
      instance.setAdm(value);
      return this;
    }
    /**
     * <code>optional .com.android.os.PkgAdm.State adm = 4;</code>
     */
    public Builder clearAdm() {
      copyOnWrite();
      instance.clearAdm();
      return this;
    }

    /**
     * <code>optional int64 recordTime = 5;</code>
     */
    public boolean hasRecordTime() {
      return instance.hasRecordTime();
    }
    /**
     * <code>optional int64 recordTime = 5;</code>
     */
    public long getRecordTime() {
      return instance.getRecordTime();
    }
    /**
     * <code>optional int64 recordTime = 5;</code>
     */
    public Builder setRecordTime(long value) {
      // Copies the instance if needed, then stores the long value and sets bit 0x10.
      copyOnWrite();
      instance.setRecordTime(value);
      return this;
    }
    /**
     * <code>optional int64 recordTime = 5;</code>
     */
    public Builder clearRecordTime() {
      copyOnWrite();
      instance.clearRecordTime();
      return this;
    }

    /**
     * <code>optional string installerPackageName = 6;</code>
     */
    public boolean hasInstallerPackageName() {
      return instance.hasInstallerPackageName();
    }
    /**
     * <code>optional string installerPackageName = 6;</code>
     */
    public java.lang.String getInstallerPackageName() {
      return instance.getInstallerPackageName();
    }
    /**
     * <code>optional string installerPackageName = 6;</code>
     */
    public com.google.protobuf.ByteString
        getInstallerPackageNameBytes() {
      return instance.getInstallerPackageNameBytes();
    }
    /**
     * <code>optional string installerPackageName = 6;</code>
     */
    public Builder setInstallerPackageName(
        java.lang.String value) {
      // Copies the instance if needed, then applies the null-checked setter for field 6.
      copyOnWrite();
      instance.setInstallerPackageName(value);
      return this;
    }
    /**
     * <code>optional string installerPackageName = 6;</code>
     */
    public Builder clearInstallerPackageName() {
      copyOnWrite();
      instance.clearInstallerPackageName();
      return this;
    }
    /**
     * <code>optional string installerPackageName = 6;</code>
     */
    public Builder setInstallerPackageNameBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setInstallerPackageNameBytes(value);
      return this;
    }

    /**
     * <code>optional bool isSystemApp = 7;</code>
     */
    public boolean hasIsSystemApp() {
      return instance.hasIsSystemApp();
    }
    /**
     * <code>optional bool isSystemApp = 7;</code>
     */
    public boolean getIsSystemApp() {
      return instance.getIsSystemApp();
    }
    /**
     * <code>optional bool isSystemApp = 7;</code>
     */
    public Builder setIsSystemApp(boolean value) {
      // Copies the instance if needed, then sets bit 0x40 even when the value is false.
      copyOnWrite();
      instance.setIsSystemApp(value);
      return this;
    }
    /**
     * <code>optional bool isSystemApp = 7;</code>
     */
    public Builder clearIsSystemApp() {
      copyOnWrite();
      instance.clearIsSystemApp();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:com.android.os.PkgAdm)
  }
  /**
   * Single dispatch point that the protobuf-lite runtime calls to create, merge, parse and
   * describe this type. Any method value not handled below throws UnsupportedOperationException.
   */
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new PkgAdm();
      }
      case IS_INITIALIZED: {
        // Returns a non-null value, which the library reads as initialized. Every field is
        // optional, so there is nothing to check.
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // No repeated or map fields exist, so there is nothing to freeze when the message is made
        // immutable.
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        // The visitor decides each field from both sides' presence bits and values; for a merge, a
        // field set on other replaces this one.
        Visitor visitor = (Visitor) arg0;
        PkgAdm other = (PkgAdm) arg1;
        packagename_ = visitor.visitString(
            hasPackagename(), packagename_,
            other.hasPackagename(), other.packagename_);
        versionName_ = visitor.visitString(
            hasVersionName(), versionName_,
            other.hasVersionName(), other.versionName_);
        versionCode_ = visitor.visitInt(
            hasVersionCode(), versionCode_,
            other.hasVersionCode(), other.versionCode_);
        adm_ = visitor.visitInt(
            hasAdm(), adm_,
            other.hasAdm(), other.adm_);
        recordTime_ = visitor.visitLong(
            hasRecordTime(), recordTime_,
            other.hasRecordTime(), other.recordTime_);
        installerPackageName_ = visitor.visitString(
            hasInstallerPackageName(), installerPackageName_,
            other.hasInstallerPackageName(), other.installerPackageName_);
        isSystemApp_ = visitor.visitBoolean(
            hasIsSystemApp(), isSystemApp_,
            other.hasIsSystemApp(), other.isSystemApp_);
        // Only the merge visitor ORs in other's presence bits; any other visitor leaves bitField0_
        // unchanged.
        if (visitor == MergeFromVisitor
            .INSTANCE) {
          bitField0_ |= other.bitField0_;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.protobuf.CodedInputStream input =
            (com.google.protobuf.CodedInputStream) arg0;
        com.google.protobuf.ExtensionRegistryLite extensionRegistry =
            (com.google.protobuf.ExtensionRegistryLite) arg1;
        try {
          boolean done = false;
          while (!done) {
            // Each tag is (field number << 3) | wire type. So 10 is field 1 as length-delimited (1
            // << 3 | 2), 24 is field 3 as a varint, and 56 is field 7 as a varint.
            int tag = input.readTag();
            switch (tag) {
              // Tag 0 means the input has ended.
              case 0:
                done = true;
                break;
              default: {
                // Tags not listed are kept in unknownFields. A false result, returned for an
                // end-group tag, ends this message.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
              case 10: {
                // A repeated occurrence of the same field overwrites the earlier value, so the
                // last value in the input wins.
                java.lang.String s = input.readString();
                bitField0_ |= 0x00000001;
                packagename_ = s;
                break;
              }
              case 18: {
                java.lang.String s = input.readString();
                bitField0_ |= 0x00000002;
                versionName_ = s;
                break;
              }
              case 24: {
                bitField0_ |= 0x00000004;
                versionCode_ = input.readInt32();
                break;
              }
              case 32: {
                int rawValue = input.readEnum();
                    // An unrecognized number such as 7 is kept as an unknown varint for field 4
                    // and does not set bit 0x08, so hasAdm stays false while writeTo still
                    // re-emits the raw value.
                    if (State.forNumber(rawValue) == null) {
                      super.mergeVarintField(4, rawValue);
                    } else {
                      bitField0_ |= 0x00000008;
                      adm_ = rawValue;
                    }
                break;
              }
              case 40: {
                bitField0_ |= 0x00000010;
                recordTime_ = input.readInt64();
                break;
              }
              case 50: {
                java.lang.String s = input.readString();
                bitField0_ |= 0x00000020;
                installerPackageName_ = s;
                break;
              }
              case 56: {
                bitField0_ |= 0x00000040;
                isSystemApp_ = input.readBool();
                break;
              }
            }
          }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // Wraps the parse error in a RuntimeException and attaches the partly filled message for
          // the library's parse entry points to unwrap.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (java.io.IOException e) {
          // A plain IOException is turned into InvalidProtocolBufferException first, so callers
          // see the same exception type either way.
          throw new RuntimeException(
              new com.google.protobuf.InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        }
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile PARSER builds only one parser, even when several
        // threads ask for it at the same time.
        if (PARSER == null) {    synchronized (PkgAdm.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser<PkgAdm>(
                  DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    // Reached only for MethodToInvoke values that no case above returns for.
    throw new UnsupportedOperationException();
  }


  /**
   * Shared immutable prototype; builders, parsers and the string clearers all read their defaults
   * from it.
   */
  private static final PkgAdm DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new PkgAdm();
    // Made immutable right after construction, so it can be shared by every thread.
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static PkgAdm getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<PkgAdm> PARSER;

  /**
   * Returns the same lazily created parser that dynamicMethod GET_PARSER hands out.
   */
  public static Parser<PkgAdm> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
