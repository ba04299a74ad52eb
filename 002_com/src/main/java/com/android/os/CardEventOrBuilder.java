/*
 * A read-only view shared by CardEvent and its Builder, giving each string field as text, as UTF-8
 * bytes and as a presence check.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public abstract interface CardEventOrBuilder
  extends MessageLiteOrBuilder
{
  public abstract String getInfo();
  
  public abstract ByteString getInfoBytes();
  
  public abstract String getPaymentPkg();
  
  public abstract ByteString getPaymentPkgBytes();
  
  public abstract boolean hasInfo();
  
  public abstract boolean hasPaymentPkg();
}
