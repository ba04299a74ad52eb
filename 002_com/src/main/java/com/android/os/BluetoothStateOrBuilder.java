/*
 * Read-only accessors for a protobuf-lite message with a package name, a reason and a state, plus
 * presence checks.
 */
package com.android.os;

import android.bluetooth.EnableDisableReasonEnum;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public abstract interface BluetoothStateOrBuilder
  extends MessageLiteOrBuilder
{
  public abstract String getPackagename();
  
  /**
   * The same package name as its UTF-8 encoded bytes, without decoding.
   */
  public abstract ByteString getPackagenameBytes();
  
  public abstract EnableDisableReasonEnum getReason();
  
  public abstract BluetoothState.State getState();
  
  public abstract boolean hasPackagename();
  
  public abstract boolean hasReason();
  
  public abstract boolean hasState();
}
