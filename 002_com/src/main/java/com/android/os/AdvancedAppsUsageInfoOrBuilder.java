/*
 * Read-only view shared by the message and its builder: each field's value plus a check for
 * whether it was set.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface AdvancedAppsUsageInfoOrBuilder extends MessageLiteOrBuilder {
    AdvancedAppsUsageInfo.State getCategory();

    String getPackagename();

    ByteString getPackagenameBytes();

    boolean hasCategory();

    boolean hasPackagename();
}
