package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read access shared by SdCardInsertUsageInfo and its Builder; unset reads as "".
 */
public interface SdCardInsertUsageInfoOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <code>optional string sd_card_insert = 1;</code>
   */
  boolean hasSdCardInsert();
  /**
   * <code>optional string sd_card_insert = 1;</code>
   */
  String getSdCardInsert();
  /**
   * <code>optional string sd_card_insert = 1;</code>
   */
  ByteString
      getSdCardInsertBytes();
}
