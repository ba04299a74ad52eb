/*
 * Holds a protobuf lite message with two strings: a payment package name (field 1) and an info
 * text (field 2), each with a presence bit in bitField0_. The static parseFrom and
 * parseDelimitedFrom overloads hand DEFAULT_INSTANCE to the runtime, which then calls
 * dynamicMethod to create instances, merge wire data and obtain the parser. writeTo and
 * getSerializedSize emit only fields whose presence bit is set, plus any retained unknown fields.
 * Callers change values only through the nested Builder, which copies before each edit and
 * forwards to the private setters and clearers.
 */
package com.android.os;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

public final class CardEvent extends GeneratedMessageLite<CardEvent, CardEvent.Builder>
  implements CardEventOrBuilder
{
  /**
   * Shared empty prototype; the parse methods, newBuilder and the Builder constructor all start
   * from it, and clearers read their reset values from it.
   */
  private static final CardEvent DEFAULT_INSTANCE = new CardEvent();
  public static final int INFO_FIELD_NUMBER = 2;
  /**
   * Created lazily under a lock in dynamicMethod; volatile so other threads see the fully built
   * parser after the unlocked null check.
   */
  private static volatile Parser<CardEvent> PARSER = null;
  public static final int PAYMENT_PKG_FIELD_NUMBER = 1;
  /**
   * Presence bits: 0x1 marks paymentPkg_ as set, 0x2 marks info_; a field whose bit is clear is
   * left out of size and output.
   */
  private int bitField0_;
  private String info_;
  private String paymentPkg_;
  
  static
  {
    // Freezes the prototype so the shared default cannot be changed through later merges.
    DEFAULT_INSTANCE.makeImmutable();
  }
  
  private CardEvent()
  {
    // Starting at "" rather than null lets the getters and the byte conversions work before any
    // setter runs.
    this.paymentPkg_ = "";
    this.info_ = "";
  }
  
  private void clearInfo()
  {
    // The mask 0xFFFFFFFD keeps every bit except 0x2, so only the info presence flag drops.
    this.bitField0_ &= 0xFFFFFFFD;
    this.info_ = getDefaultInstance().getInfo();
  }
  
  private void clearPaymentPkg()
  {
    // The mask 0xFFFFFFFE keeps every bit except 0x1, clearing only the paymentPkg presence flag.
    this.bitField0_ &= 0xFFFFFFFE;
    this.paymentPkg_ = getDefaultInstance().getPaymentPkg();
  }
  
  public static CardEvent getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }
  
  public static Builder newBuilder()
  {
    return DEFAULT_INSTANCE.toBuilder();
  }
  
  public static Builder newBuilder(CardEvent paramCardEvent)
  {
    // Starts from an empty builder and merges the given message in, so fields it has set overwrite
    // the defaults.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(paramCardEvent);
  }
  
  public static CardEvent parseDelimitedFrom(InputStream paramInputStream)
    throws IOException
  {
    // Reads a varint length prefix first, which allows several messages to be read back to back
    // from one stream.
    return parseDelimitedFrom(DEFAULT_INSTANCE, paramInputStream);
  }
  
  public static CardEvent parseDelimitedFrom(InputStream paramInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
    throws IOException
  {
    return parseDelimitedFrom(DEFAULT_INSTANCE, paramInputStream, paramExtensionRegistryLite);
  }
  
  public static CardEvent parseFrom(ByteString paramByteString)
    throws InvalidProtocolBufferException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, paramByteString);
  }
  
  public static CardEvent parseFrom(ByteString paramByteString, ExtensionRegistryLite paramExtensionRegistryLite)
    throws InvalidProtocolBufferException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, paramByteString, paramExtensionRegistryLite);
  }
  
  public static CardEvent parseFrom(CodedInputStream paramCodedInputStream)
    throws IOException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, paramCodedInputStream);
  }
  
  public static CardEvent parseFrom(CodedInputStream paramCodedInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
    throws IOException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, paramCodedInputStream, paramExtensionRegistryLite);
  }
  
  public static CardEvent parseFrom(InputStream paramInputStream)
    throws IOException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, paramInputStream);
  }
  
  public static CardEvent parseFrom(InputStream paramInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
    throws IOException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, paramInputStream, paramExtensionRegistryLite);
  }
  
  public static CardEvent parseFrom(byte[] paramArrayOfByte)
    throws InvalidProtocolBufferException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, paramArrayOfByte);
  }
  
  public static CardEvent parseFrom(byte[] paramArrayOfByte, ExtensionRegistryLite paramExtensionRegistryLite)
    throws InvalidProtocolBufferException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, paramArrayOfByte, paramExtensionRegistryLite);
  }
  
  public static Parser<CardEvent> parser()
  {
    // Goes through dynamicMethod's GET_PARSER case, so it returns the same lazily created parser.
    return DEFAULT_INSTANCE.getParserForType();
  }
  
  private void setInfo(String value)
  {
    // Null is rejected with NullPointerException; to unset the field, use clearInfo instead.
    if (value != null)
    {
      this.bitField0_ |= 0x2;
      this.info_ = value;
      return;
    }
    throw new NullPointerException();
  }
  
  private void setInfoBytes(ByteString paramByteString)
  {
    if (paramByteString != null)
    {
      this.bitField0_ |= 0x2;
      // Decodes the bytes as UTF-8 and stores the text, not the ByteString.
      this.info_ = paramByteString.toStringUtf8();
      return;
    }
    throw new NullPointerException();
  }
  
  private void setPaymentPkg(String value)
  {
    if (value != null)
    {
      this.bitField0_ |= 0x1;
      this.paymentPkg_ = value;
      return;
    }
    throw new NullPointerException();
  }
  
  private void setPaymentPkgBytes(ByteString paramByteString)
  {
    if (paramByteString != null)
    {
      this.bitField0_ |= 0x1;
      this.paymentPkg_ = paramByteString.toStringUtf8();
      return;
    }
    throw new NullPointerException();
  }
  
  /**
   * Single entry point the runtime calls for instance creation, merging, parsing and parser
   * lookup; cases that break out return DEFAULT_INSTANCE.
   */
  protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke paramMethodToInvoke, Object paramObject1, Object paramObject2)
  {
    switch (paramMethodToInvoke)
    {
    default: 
      throw new UnsupportedOperationException();
    case NEW_MUTABLE_INSTANCE: 
      return new CardEvent();
    case MAKE_IMMUTABLE: 
      return null;
    case IS_INITIALIZED: 
      return DEFAULT_INSTANCE;
    case NEW_BUILDER: 
      return new Builder();
    case VISIT: 
      GeneratedMessageLite.Visitor localVisitor = (GeneratedMessageLite.Visitor)paramObject1;
      // The local is reused with its cast so both visited messages can be read field by field.
      paramObject2 = (CardEvent)paramObject2;
      // The visitor gets both presence flags and both values; when merging, a field the other
      // message has set replaces this one.
      this.paymentPkg_ = localVisitor.visitString(hasPaymentPkg(), this.paymentPkg_, ((CardEvent)paramObject2).hasPaymentPkg(), ((CardEvent)paramObject2).paymentPkg_);
      this.info_ = localVisitor.visitString(hasInfo(), this.info_, ((CardEvent)paramObject2).hasInfo(), ((CardEvent)paramObject2).info_);
      if (localVisitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
        // Only a merge ORs the other message's bits in, so a field set on either side stays marked
        // present afterwards.
        this.bitField0_ |= ((CardEvent)paramObject2).bitField0_;
      }
      return this;
    case MERGE_FROM_STREAM: 
      paramObject1 = (CodedInputStream)paramObject1;
      paramObject2 = (ExtensionRegistryLite)paramObject2;
      boolean done = false;
      // Reads tag by tag until readTag returns 0 at end of input or an unknown field tells the
      // loop to stop.
      while (!done) {
        try
        {
          int tag = ((CodedInputStream)paramObject1).readTag();
          if (tag != 0)
          {
            // Tag 10 is (1 << 3) | 2, field 1 with length-delimited wire type; tag 18 is (2 << 3)
            // | 2, field 2.
            if (tag == 10)
            {
              String paymentPkg = ((CodedInputStream)paramObject1).readString();
              this.bitField0_ |= 0x1;
              this.paymentPkg_ = paymentPkg;
            }
            else if (tag == 18)
            {
              String info = ((CodedInputStream)paramObject1).readString();
              this.bitField0_ |= 0x2;
              this.info_ = info;
            }
            else
            {
              // Any other tag is kept as an unknown field so writeTo can emit it again; a false
              // result ends parsing.
              boolean bool2 = parseUnknownField(tag, (CodedInputStream)paramObject1);
              if (!bool2) {
                done = true;
              }
            }
          }
          else {
            done = true;
          }
        }
        catch (InvalidProtocolBufferException localInvalidProtocolBufferException)
        {
          // Checked parse errors are wrapped unchecked, with this partly filled message attached
          // for the caller that unwraps them.
          throw new RuntimeException(localInvalidProtocolBufferException.setUnfinishedMessage(this));
        }
        catch (IOException localIOException)
        {
          throw new RuntimeException(new InvalidProtocolBufferException(localIOException.getMessage()).setUnfinishedMessage(this));
        }
      }
      break;
    case GET_DEFAULT_INSTANCE: 
      break;
    case GET_PARSER: 
      if (PARSER == null) {
        // Double-checked locking: at most one thread builds the parser, and later calls skip the
        // lock.
        synchronized (CardEvent.class)
        {
          if (PARSER == null) {
            PARSER = new DefaultInstanceBasedParser<CardEvent>(DEFAULT_INSTANCE);
          }
        }
      }
      return PARSER;
    }
    return DEFAULT_INSTANCE;
  }
  
  public String getInfo()
  {
    return this.info_;
  }
  
  public ByteString getInfoBytes()
  {
    // Builds a new ByteString from the UTF-8 bytes on each call, so callers should cache it if
    // they need it repeatedly.
    return ByteString.copyFromUtf8(this.info_);
  }
  
  public String getPaymentPkg()
  {
    return this.paymentPkg_;
  }
  
  public ByteString getPaymentPkgBytes()
  {
    return ByteString.copyFromUtf8(this.paymentPkg_);
  }
  
  public int getSerializedSize()
  {
    int i = this.memoizedSerializedSize;
    // A cached value other than -1 means the size was already computed and is returned as is.
    if (i != -1) {
      return i;
    }
    int j;
    if ((this.bitField0_ & 0x1) == 1) {
      // computeStringSize counts the tag byte, the length varint and the UTF-8 bytes; for "abc"
      // that is 1 + 1 + 3 = 5.
      j = 0 + CodedOutputStream.computeStringSize(1, getPaymentPkg());
    } else {
      j = 0;
    }
    int k = j;
    if ((this.bitField0_ & 0x2) == 2) {
      k = j + CodedOutputStream.computeStringSize(2, getInfo());
    }
    // Retained unknown fields add to the size so it matches what writeTo produces.
    j = k + this.unknownFields.getSerializedSize();
    this.memoizedSerializedSize = j;
    return j;
  }
  
  public boolean hasInfo()
  {
    boolean bool;
    if ((this.bitField0_ & 0x2) == 2) {
      bool = true;
    } else {
      bool = false;
    }
    return bool;
  }
  
  public boolean hasPaymentPkg()
  {
    boolean bool;
    if ((this.bitField0_ & 0x1) == 1) {
      bool = true;
    } else {
      bool = false;
    }
    return bool;
  }
  
  public void writeTo(CodedOutputStream paramCodedOutputStream)
    throws IOException
  {
    // Fields are written in field-number order and only when their presence bit is set, matching
    // getSerializedSize.
    if ((this.bitField0_ & 0x1) == 1) {
      paramCodedOutputStream.writeString(1, getPaymentPkg());
    }
    if ((this.bitField0_ & 0x2) == 2) {
      paramCodedOutputStream.writeString(2, getInfo());
    }
    this.unknownFields.writeTo(paramCodedOutputStream);
  }
  
  /**
   * Mutable wrapper around one CardEvent; the reading methods delegate straight to the wrapped
   * instance.
   */
  public static final class Builder
    extends GeneratedMessageLite.Builder<CardEvent, Builder>
    implements CardEventOrBuilder
  {
    private Builder()
    {
      super(CardEvent.DEFAULT_INSTANCE);
    }
    
    public Builder clearInfo()
    {
      // copyOnWrite runs before each change so a message already returned by build is not altered
      // by later edits.
      copyOnWrite();
      this.instance.clearInfo();
      return this;
    }
    
    public Builder clearPaymentPkg()
    {
      copyOnWrite();
      this.instance.clearPaymentPkg();
      return this;
    }
    
    public String getInfo()
    {
      return this.instance.getInfo();
    }
    
    public ByteString getInfoBytes()
    {
      return this.instance.getInfoBytes();
    }
    
    public String getPaymentPkg()
    {
      return this.instance.getPaymentPkg();
    }
    
    public ByteString getPaymentPkgBytes()
    {
      return this.instance.getPaymentPkgBytes();
    }
    
    public boolean hasInfo()
    {
      return this.instance.hasInfo();
    }
    
    public boolean hasPaymentPkg()
    {
      return this.instance.hasPaymentPkg();
    }
    
    public Builder setInfo(String value)
    {
      copyOnWrite();
      // A null value throws NullPointerException from the instance setter after the copy has been
      // made.
      this.instance.setInfo(value);
      return this;
    }
    
    public Builder setInfoBytes(ByteString paramByteString)
    {
      copyOnWrite();
      this.instance.setInfoBytes(paramByteString);
      return this;
    }
    
    public Builder setPaymentPkg(String value)
    {
      copyOnWrite();
      this.instance.setPaymentPkg(value);
      return this;
    }
    
    public Builder setPaymentPkgBytes(ByteString paramByteString)
    {
      copyOnWrite();
      this.instance.setPaymentPkgBytes(paramByteString);
      return this;
    }
  }
}
