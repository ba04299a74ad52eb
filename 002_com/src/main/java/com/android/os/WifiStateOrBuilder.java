package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read view shared by WifiState and its builder. Check hasState or hasPackagename before relying
 * on a getter's value.
 */
public interface WifiStateOrBuilder extends
        MessageLiteOrBuilder {

    /**
     * @return Whether the state field is set.
     */
    boolean hasState();
    /**
     * @return The state.
     */
    WifiState.State getState();

    /**
     * @return Whether the packagename field is set.
     */
    boolean hasPackagename();
    /**
     * @return The packagename.
     */
    String getPackagename();
    /**
     * @return The bytes for packagename.
     */
    ByteString
    getPackagenameBytes();
}
