/*
 * Read-only view shared by AdvancedAppsInfo and its Builder, so callers can read the four fields
 * and their presence flags from either one.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface AdvancedAppsInfoOrBuilder extends MessageLiteOrBuilder {
    String getPackageName();

    ByteString getPackageNameBytes();

    String getSource();

    ByteString getSourceBytes();

    AdvancedAppsInfo.State getType();

    long getUsageDuration();

    boolean hasPackageName();

    boolean hasSource();

    boolean hasType();

    boolean hasUsageDuration();
}
