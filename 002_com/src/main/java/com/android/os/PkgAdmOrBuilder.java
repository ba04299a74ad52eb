package com.android.os;

/**
 * Read-only view shared by PkgAdm and its Builder, so code that only reads can accept either one.
 * Each has method reports whether the field was set or parsed. The matching getter returns the
 * default (empty string, 0, false or ADD) when it was not.
 */
public interface PkgAdmOrBuilder extends
    // @@protoc_insertion_point(interface_extends:com.android.os.PkgAdm)
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <code>optional string packagename = 1;</code>
   */
  boolean hasPackagename();
  /**
   * <code>optional string packagename = 1;</code>
   */
  java.lang.String getPackagename();
  /**
   * <code>optional string packagename = 1;</code>
   */
  com.google.protobuf.ByteString
      getPackagenameBytes();

  /**
   * <code>optional string versionName = 2;</code>
   */
  boolean hasVersionName();
  /**
   * <code>optional string versionName = 2;</code>
   */
  java.lang.String getVersionName();
  /**
   * <code>optional string versionName = 2;</code>
   */
  com.google.protobuf.ByteString
      getVersionNameBytes();

  /**
   * <code>optional int32 versionCode = 3;</code>
   */
  boolean hasVersionCode();
  /**
   * <code>optional int32 versionCode = 3;</code>
   */
  int getVersionCode();

  /**
   * <code>optional .com.android.os.PkgAdm.State adm = 4;</code>
   */
  boolean hasAdm();
  /**
   * <code>optional .com.android.os.PkgAdm.State adm = 4;</code>
   */
  PkgAdm.State getAdm();

  /**
   * <code>optional int64 recordTime = 5;</code>
   */
  boolean hasRecordTime();
  /**
   * <code>optional int64 recordTime = 5;</code>
   */
  long getRecordTime();

  /**
   * <code>optional string installerPackageName = 6;</code>
   */
  boolean hasInstallerPackageName();
  /**
   * <code>optional string installerPackageName = 6;</code>
   */
  java.lang.String getInstallerPackageName();
  /**
   * <code>optional string installerPackageName = 6;</code>
   */
  com.google.protobuf.ByteString
      getInstallerPackageNameBytes();

  /**
   * <code>optional bool isSystemApp = 7;</code>
   */
  boolean hasIsSystemApp();
  /**
   * <code>optional bool isSystemApp = 7;</code>
   */
  boolean getIsSystemApp();
}
