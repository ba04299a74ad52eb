package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read access shared by RegEvent and its Builder. Getters return "" for unset fields, and has
 * methods report presence.
 */
public interface RegEventOrBuilder extends
    MessageLiteOrBuilder {

  /**
   * <code>optional string cause = 1;</code>
   */
  boolean hasCause();
  /**
   * <code>optional string cause = 1;</code>
   */
  String getCause();
  /**
   * <code>optional string cause = 1;</code>
   */
  ByteString
      getCauseBytes();

  /**
   * <code>optional string cell_id = 2;</code>
   */
  boolean hasCellId();
  /**
   * <code>optional string cell_id = 2;</code>
   */
  String getCellId();
  /**
   * <code>optional string cell_id = 2;</code>
   */
  ByteString
      getCellIdBytes();
}
