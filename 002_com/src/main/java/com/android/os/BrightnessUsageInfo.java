/*
 * Holds a small protobuf-lite message with two optional fields: an automatic-brightness flag and
 * an integer brightness slider position. Each field has a presence bit in bitField0_, so an unset
 * field differs from one set to false or 0. Instances come from the parse methods, which run
 * through dynamicMethod's MERGE_FROM_STREAM case, or from a Builder that copies before it mutates.
 * writeTo and getSerializedSize both emit only present fields, in field-number order, followed by
 * any unknown fields kept during parsing.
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

public final class BrightnessUsageInfo
  extends GeneratedMessageLite<BrightnessUsageInfo, BrightnessUsageInfo.Builder>
  implements BrightnessUsageInfoOrBuilder
{
  public static final int AUTO_BRIGHTNESS_FIELD_NUMBER = 1;
  public static final int BRIGHTNESS_SLIDER_POSITION_FIELD_NUMBER = 2;
  /**
   * Shared immutable empty message, built in the static block; parsing, builders and the parser
   * all start from it.
   */
  private static final BrightnessUsageInfo DEFAULT_INSTANCE;
  /**
   * Volatile so the lazy creation in GET_PARSER is published safely to other threads.
   */
  private static volatile Parser<BrightnessUsageInfo> PARSER;
  /**
   * Presence bits: 0x1 marks autoBrightness_ as set and 0x2 marks brightnessSliderPosition_ as
   * set.
   */
  private int bitField0_;
  private boolean autoBrightness_ = false;
  private int brightnessSliderPosition_ = 0;
  
  static
  {
    BrightnessUsageInfo localBrightnessUsageInfo = new BrightnessUsageInfo();
    DEFAULT_INSTANCE = localBrightnessUsageInfo;
    // Freezing the default keeps it a fixed template that nothing later changes.
    localBrightnessUsageInfo.makeImmutable();
  }
  
  private BrightnessUsageInfo() {}
  
  private void clearAutoBrightness()
  {
    // The mask clears only bit 0, which drops presence so hasAutoBrightness() returns false. The
    // value is also reset so the getter returns the default.
    this.bitField0_ &= 0xFFFFFFFE;
    this.autoBrightness_ = false;
  }
  
  private void clearBrightnessSliderPosition()
  {
    // The mask clears only bit 1, leaving the autoBrightness presence bit intact.
    this.bitField0_ &= 0xFFFFFFFD;
    this.brightnessSliderPosition_ = 0;
  }
  
  public static BrightnessUsageInfo getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }
  
  public static Builder newBuilder()
  {
    return DEFAULT_INSTANCE.toBuilder();
  }
  
  public static Builder newBuilder(BrightnessUsageInfo paramBrightnessUsageInfo)
  {
    // Starts from an empty builder and merges the given message, so only that message's present
    // fields are copied.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(paramBrightnessUsageInfo);
  }
  
  public static BrightnessUsageInfo parseDelimitedFrom(InputStream paramInputStream)
    throws IOException
  {
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, paramInputStream);
  }
  
  public static BrightnessUsageInfo parseDelimitedFrom(InputStream paramInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
    throws IOException
  {
    return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, paramInputStream, paramExtensionRegistryLite);
  }
  
  public static BrightnessUsageInfo parseFrom(ByteString paramByteString)
    throws InvalidProtocolBufferException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, paramByteString);
  }
  
  public static BrightnessUsageInfo parseFrom(ByteString paramByteString, ExtensionRegistryLite paramExtensionRegistryLite)
    throws InvalidProtocolBufferException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, paramByteString, paramExtensionRegistryLite);
  }
  
  public static BrightnessUsageInfo parseFrom(CodedInputStream paramCodedInputStream)
    throws IOException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, paramCodedInputStream);
  }
  
  public static BrightnessUsageInfo parseFrom(CodedInputStream paramCodedInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
    throws IOException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, paramCodedInputStream, paramExtensionRegistryLite);
  }
  
  public static BrightnessUsageInfo parseFrom(InputStream paramInputStream)
    throws IOException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, paramInputStream);
  }
  
  public static BrightnessUsageInfo parseFrom(InputStream paramInputStream, ExtensionRegistryLite paramExtensionRegistryLite)
    throws IOException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, paramInputStream, paramExtensionRegistryLite);
  }
  
  public static BrightnessUsageInfo parseFrom(byte[] paramArrayOfByte)
    throws InvalidProtocolBufferException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, paramArrayOfByte);
  }
  
  public static BrightnessUsageInfo parseFrom(byte[] paramArrayOfByte, ExtensionRegistryLite paramExtensionRegistryLite)
    throws InvalidProtocolBufferException
  {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, paramArrayOfByte, paramExtensionRegistryLite);
  }
  
  public static Parser<BrightnessUsageInfo> parser()
  {
    return DEFAULT_INSTANCE.getParserForType();
  }
  
  /**
   * Private so changes go through Builder, which copies the instance first and leaves built
   * messages untouched.
   */
  private void setAutoBrightness(boolean value)
  {
    this.bitField0_ |= 0x1;
    this.autoBrightness_ = value;
  }
  
  private void setBrightnessSliderPosition(int value)
  {
    this.bitField0_ |= 0x2;
    this.brightnessSliderPosition_ = value;
  }
  
  protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke paramMethodToInvoke, Object paramObject1, Object paramObject2)
  {
    switch (paramMethodToInvoke)
    {
      case NEW_MUTABLE_INSTANCE:
        return new BrightnessUsageInfo();
      case IS_INITIALIZED:
        // There are no required fields, so the non-null default instance is returned as the
        // initialized answer.
        return DEFAULT_INSTANCE;
      case MAKE_IMMUTABLE:
        return null;
      case NEW_BUILDER:
        return new Builder();
      case VISIT:
      {
        GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)paramObject1;
        BrightnessUsageInfo other = (BrightnessUsageInfo)paramObject2;
        // The visitor decides each field's value from both sides' presence flags and values; under
        // the merge visitor, a field present in other overwrites this one.
        this.autoBrightness_ = visitor.visitBoolean(hasAutoBrightness(), this.autoBrightness_, other.hasAutoBrightness(), other.autoBrightness_);
        this.brightnessSliderPosition_ = visitor.visitInt(hasBrightnessSliderPosition(), this.brightnessSliderPosition_, other.hasBrightnessSliderPosition(), other.brightnessSliderPosition_);
        // Presence bits are combined only when merging: with this at 0x1 and other at 0x2, the
        // result is 0x3. Other visitors leave the bits unchanged.
        if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          this.bitField0_ |= other.bitField0_;
        }
        return this;
      }
      case MERGE_FROM_STREAM:
      {
        CodedInputStream stream = (CodedInputStream)paramObject1;
        boolean done = false;
        while (!done)
        {
          try
          {
            // Tag 8: field 1 (bool), tag 16: field 2 (int32), tag 0: end of input
            int tag = stream.readTag();
            switch (tag)
            {
              case 0:
                done = true;
                break;
              case 8:
                this.bitField0_ |= 0x1;
                this.autoBrightness_ = stream.readBool();
                break;
              case 16:
                this.bitField0_ |= 0x2;
                this.brightnessSliderPosition_ = stream.readInt32();
                break;
              default:
                // Unrecognized fields are stored in unknownFields so they survive
                // re-serialization. A false result, such as an end-group tag, stops the loop.
                if (!parseUnknownField(tag, stream)) {
                  done = true;
                }
                break;
            }
          }
          catch (InvalidProtocolBufferException e)
          {
            // The checked exception is wrapped because dynamicMethod cannot throw it. The partly
            // filled message is attached for the caller to inspect.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          }
          catch (IOException e)
          {
            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // The return value is not the parsed result; the fields have already been merged into
        // this.
        return DEFAULT_INSTANCE;
      }
      case GET_DEFAULT_INSTANCE:
        return DEFAULT_INSTANCE;
      case GET_PARSER:
        // Double-checked locking: the unsynchronized read skips the lock once the parser exists,
        // and the second check inside the lock stops two threads from each creating one.
        if (PARSER == null) {
          synchronized (BrightnessUsageInfo.class)
          {
            if (PARSER == null) {
              PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<BrightnessUsageInfo>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      default:
        throw new UnsupportedOperationException();
    }
  }
  
  public boolean getAutoBrightness()
  {
    return this.autoBrightness_;
  }
  
  public int getBrightnessSliderPosition()
  {
    return this.brightnessSliderPosition_;
  }
  
  public int getSerializedSize()
  {
    // A value of -1 means the size is not yet computed. Caching is valid only because the message
    // does not change once built.
    int i = this.memoizedSerializedSize;
    if (i != -1) {
      return i;
    }
    i = 0;
    if ((this.bitField0_ & 0x1) == 1) {
      // Example: autoBrightness set takes one tag byte plus one value byte, so 2 bytes; a slider
      // position of 5 adds another 2, so 4 bytes before unknown fields.
      i = 0 + CodedOutputStream.computeBoolSize(1, this.autoBrightness_);
    }
    int j = i;
    if ((this.bitField0_ & 0x2) == 2) {
      j = i + CodedOutputStream.computeInt32Size(2, this.brightnessSliderPosition_);
    }
    // Unknown fields are counted so the size matches what writeTo emits.
    i = j + this.unknownFields.getSerializedSize();
    this.memoizedSerializedSize = i;
    return i;
  }
  
  public boolean hasAutoBrightness()
  {
    boolean bool;
    // A false result means absent even though getAutoBrightness() still returns false, so callers
    // should check presence before treating false as an explicit setting.
    if ((this.bitField0_ & 0x1) == 1) {
      bool = true;
    } else {
      bool = false;
    }
    return bool;
  }
  
  public boolean hasBrightnessSliderPosition()
  {
    boolean bool;
    if ((this.bitField0_ & 0x2) == 2) {
      bool = true;
    } else {
      bool = false;
    }
    return bool;
  }
  
  public void writeTo(CodedOutputStream paramCodedOutputStream)
    throws IOException
  {
    // The field order and presence tests must match getSerializedSize, or the memoized size
    // disagrees with the bytes written.
    if ((this.bitField0_ & 0x1) == 1) {
      paramCodedOutputStream.writeBool(1, this.autoBrightness_);
    }
    if ((this.bitField0_ & 0x2) == 2) {
      paramCodedOutputStream.writeInt32(2, this.brightnessSliderPosition_);
    }
    // Unknown fields kept from parsing are written last and are not lost on a round trip.
    this.unknownFields.writeTo(paramCodedOutputStream);
  }
  
  public static final class Builder
    extends GeneratedMessageLite.Builder<BrightnessUsageInfo, Builder>
    implements BrightnessUsageInfoOrBuilder
  {
    private Builder()
    {
      // The builder starts from the shared default; copyOnWrite makes a private copy before the
      // first change.
      super(BrightnessUsageInfo.DEFAULT_INSTANCE);
    }
    
    public Builder clearAutoBrightness()
    {
      // Copying first keeps any message already returned by build() from seeing this change.
      copyOnWrite();
      this.instance.clearAutoBrightness();
      return this;
    }
    
    public Builder clearBrightnessSliderPosition()
    {
      copyOnWrite();
      this.instance.clearBrightnessSliderPosition();
      return this;
    }
    
    public boolean getAutoBrightness()
    {
      // Reads need no copy because they do not mutate the instance.
      return this.instance.getAutoBrightness();
    }
    
    public int getBrightnessSliderPosition()
    {
      return this.instance.getBrightnessSliderPosition();
    }
    
    public boolean hasAutoBrightness()
    {
      return this.instance.hasAutoBrightness();
    }
    
    public boolean hasBrightnessSliderPosition()
    {
      return this.instance.hasBrightnessSliderPosition();
    }
    
    public Builder setAutoBrightness(boolean value)
    {
      // Sets the value and its presence bit, so the field is written even when the value is false.
      copyOnWrite();
      this.instance.setAutoBrightness(value);
      return this;
    }
    
    public Builder setBrightnessSliderPosition(int value)
    {
      copyOnWrite();
      // Any int is accepted; negative values are written by writeInt32 as a 10-byte varint.
      this.instance.setBrightnessSliderPosition(value);
      return this;
    }
  }
}
