/*
 * Read-only view shared by PKGInfo and its Builder: each string field as a String and as UTF-8
 * bytes, the version code, the State, and a has-method per field that reports whether it was set.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface PKGInfoOrBuilder extends MessageLiteOrBuilder {

   String getAppLabel();

   ByteString getAppLabelBytes();

   String getInstallerPackageName();

   ByteString getInstallerPackageNameBytes();

   String getLanguage();

   ByteString getLanguageBytes();

   String getPackagename();

   ByteString getPackagenameBytes();

   PKGInfo.State getState();

   int getVersionCode();

   String getVersionName();

   ByteString getVersionNameBytes();

   boolean hasAppLabel();

   boolean hasInstallerPackageName();

   boolean hasLanguage();

   boolean hasPackagename();

   boolean hasState();

   boolean hasVersionCode();

   boolean hasVersionName();
}
