package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read view shared by the message and its builder. Each field has its own has method for presence,
 * separate from its getter, so check presence before relying on a value. ssid and bssid can also
 * be read as raw bytes.
 */
public interface WifiNetworkDisconnectionEventOrBuilder extends
        MessageLiteOrBuilder {

    /**
     * @return Whether the reasonCode field is set.
     */
    boolean hasReasonCode();
    /**
     * @return The reasonCode.
     */
    int getReasonCode();

    /**
     * @return Whether the rssi field is set.
     */
    boolean hasRssi();
    /**
     * @return The rssi.
     */
    int getRssi();

    /**
     * @return Whether the linkSpeed field is set.
     */
    boolean hasLinkSpeed();
    /**
     * @return The linkSpeed.
     */
    int getLinkSpeed();

    /**
     * @return Whether the freq field is set.
     */
    boolean hasFreq();
    /**
     * @return The freq.
     */
    int getFreq();

    /**
     * @return Whether the score field is set.
     */
    boolean hasScore();
    /**
     * @return The score.
     */
    int getScore();

    /**
     * @return Whether the localGen field is set.
     */
    boolean hasLocalGen();
    /**
     * @return The localGen.
     */
    boolean getLocalGen();

    /**
     * @return Whether the ssid field is set.
     */
    boolean hasSsid();
    /**
     * @return The ssid.
     */
    String getSsid();
    /**
     * @return The bytes for ssid.
     */
    ByteString
    getSsidBytes();

    /**
     * @return Whether the bssid field is set.
     */
    boolean hasBssid();
    /**
     * @return The bssid.
     */
    String getBssid();
    /**
     * @return The bytes for bssid.
     */
    ByteString
    getBssidBytes();

    /**
     * @return Whether the isPasspoint field is set.
     */
    boolean hasIsPasspoint();
    /**
     * @return The isPasspoint.
     */
    boolean getIsPasspoint();
}
