/*
 * Wraps one optional text value, sd_card_insert, as an immutable protocol buffer lite message with
 * builder-based updates and wire-format reading and writing. A single presence bit in bitField0_
 * is set by the private setters and by the stream branch of dynamicMethod. That bit decides
 * whether writeTo and getSerializedSize include the value. Builders and parsers all start from
 * DEFAULT_INSTANCE, which is frozen in the static block before use.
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

public final class SdCardInsertUsageInfo extends
    GeneratedMessageLite<SdCardInsertUsageInfo, SdCardInsertUsageInfo.Builder> implements
    SdCardInsertUsageInfoOrBuilder {
  /**
   * Starts non-null so getSdCardInsert never returns null, even when the field was never set.
   */
  private SdCardInsertUsageInfo() {
    sdCardInsert_ = "";
  }
  /**
   * Bit 0x1 records whether sd_card_insert was set or parsed, independent of its value.
   */
  private int bitField0_;
  public static final int SD_CARD_INSERT_FIELD_NUMBER = 1;
  private String sdCardInsert_;
  /**
   * <code>optional string sd_card_insert = 1;</code>
   */
  public boolean hasSdCardInsert() {
    // True after an explicit set even if the stored text equals the default.
    return ((bitField0_ & 0x00000001) == 0x00000001);
  }
  /**
   * <code>optional string sd_card_insert = 1;</code>
   */
  public String getSdCardInsert() {
    return sdCardInsert_;
  }
  /**
   * <code>optional string sd_card_insert = 1;</code>
   */
  public ByteString
      getSdCardInsertBytes() {
    // Builds a new UTF-8 ByteString from the string on each call.
    return ByteString.copyFromUtf8(sdCardInsert_);
  }
  /**
   * <code>optional string sd_card_insert = 1;</code>
   */
  private void setSdCardInsert(
      String value) {
    // Null is refused before the bit is set, so a failed call leaves the message as it was.
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000001;
    sdCardInsert_ = value;
  }
  /**
   * <code>optional string sd_card_insert = 1;</code>
   */
  private void clearSdCardInsert() {
    bitField0_ = (bitField0_ & ~0x00000001);
    // Restores the default instance's value, so a cleared field reads the same as one never set.
    sdCardInsert_ = getDefaultInstance().getSdCardInsert();
  }
  /**
   * <code>optional string sd_card_insert = 1;</code>
   */
  private void setSdCardInsertBytes(
      ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000001;
    // Converts the bytes to a string as UTF-8; the ByteString itself is not retained.
    sdCardInsert_ = value.toStringUtf8();
  }

  public void writeTo(CodedOutputStream output) throws IOException {
    // Skipped when the bit is clear, so an unset field adds nothing to the output.
    if (((bitField0_ & 0x00000001) == 0x00000001)) {
      output.writeString(1, getSdCardInsert());
    }
    // Fields kept from parsing that this class does not define are written back unchanged.
    unknownFields.writeTo(output);
  }

  public int getSerializedSize() {
    // The cached size is reused unless it is still -1; the message is immutable, so the cache
    // never goes stale.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (((bitField0_ & 0x00000001) == 0x00000001)) {
      // Tag, varint length and text: a 200-byte value adds 1 + 2 + 200 = 203, since lengths of 128
      // or more need two varint bytes.
      size += CodedOutputStream
        .computeStringSize(1, getSdCardInsert());
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  public static SdCardInsertUsageInfo parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static SdCardInsertUsageInfo parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static SdCardInsertUsageInfo parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static SdCardInsertUsageInfo parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static SdCardInsertUsageInfo parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static SdCardInsertUsageInfo parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static SdCardInsertUsageInfo parseDelimitedFrom(InputStream input)
      throws IOException {
    // Expects a varint length before the message bytes and stops at that length.
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static SdCardInsertUsageInfo parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static SdCardInsertUsageInfo parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static SdCardInsertUsageInfo parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    // Shares the default instance until the builder's first change copies it.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(SdCardInsertUsageInfo prototype) {
    // Copies in only the prototype's set fields, together with their presence bit.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }

  /**
   * Protobuf type {@code SdCardInsertUsageInfo}
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<
        SdCardInsertUsageInfo, Builder> implements
      SdCardInsertUsageInfoOrBuilder {
    // Construct using com.android.os.SdCardInsertUsageInfo.newBuilder()
    private Builder() {
      // Begins on the shared default; each setter calls copyOnWrite first so that instance is
      // never changed.
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>optional string sd_card_insert = 1;</code>
     */
    public boolean hasSdCardInsert() {
      return instance.hasSdCardInsert();
    }
    /**
     * <code>optional string sd_card_insert = 1;</code>
     */
    public String getSdCardInsert() {
      return instance.getSdCardInsert();
    }
    /**
     * <code>optional string sd_card_insert = 1;</code>
     */
    public ByteString
        getSdCardInsertBytes() {
      return instance.getSdCardInsertBytes();
    }
    /**
     * <code>optional string sd_card_insert = 1;</code>
     */
    public Builder setSdCardInsert(
        String value) {
      // The copy comes first so the change lands on a private instance rather than a shared one.
      copyOnWrite();
      instance.setSdCardInsert(value);
      return this;
    }
    /**
     * <code>optional string sd_card_insert = 1;</code>
     */
    public Builder clearSdCardInsert() {
      copyOnWrite();
      instance.clearSdCardInsert();
      return this;
    }
    /**
     * <code>optional string sd_card_insert = 1;</code>
     */
    public Builder setSdCardInsertBytes(
        ByteString value) {
      copyOnWrite();
      instance.setSdCardInsertBytes(value);
      return this;
    }
  }

  @SuppressWarnings("unchecked")
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        // An empty, mutable message for a parser or builder to fill.
        return new SdCardInsertUsageInfo();
      }
      case IS_INITIALIZED: {
        // With no required fields there is nothing to verify, so a non-null result reports
        // success.
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Holds no list or nested message that would need freezing.
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        SdCardInsertUsageInfo other = (SdCardInsertUsageInfo) arg1;
        // visitString weighs both presence flags. When merging, other's value wins only if other
        // has the field set.
        sdCardInsert_ = visitor.visitString(
            hasSdCardInsert(), sdCardInsert_,
            other.hasSdCardInsert(), other.sdCardInsert_);
        // Only a merge adds other's presence bit; other visitors leave bitField0_ unchanged.
        if (visitor == MergeFromVisitor.INSTANCE) {
          bitField0_ |= other.bitField0_;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        try {
          boolean done = false;
          while (!done) {
            // A tag is field number * 8 + wire type. Zero means the input is exhausted.
            int tag = input.readTag();
            switch (tag) {
              // tag 0 marks the end of the input
              case 0:
                done = true;
                break;
              // 10 = 1 * 8 + 2, so field 1 carries length-delimited text. A later duplicate
              // replaces the earlier value.
              case 10: {
                String s = input.readString();
                bitField0_ |= 0x00000001;
                sdCardInsert_ = s;
                break;
              }
              default: {
                // Anything else is kept as an unknown field for writeTo. A false result, for
                // example at an end-group tag, ends the loop.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // The partly parsed message travels with the exception, wrapped so it can leave this
          // method.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          // An IOException is first turned into the protocol exception type, so every parse
          // failure has the same form.
          throw new RuntimeException(
              new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
        }
        // The values already live in this message; the default instance is returned only as a
        // non-null result.
        return DEFAULT_INSTANCE;
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // The volatile field plus the second null test under the class lock create exactly one
        // parser, even under contention.
        if (PARSER == null) {
          synchronized (SdCardInsertUsageInfo.class) {
            if (PARSER == null) {
              PARSER =
                  new DefaultInstanceBasedParser<SdCardInsertUsageInfo>(
                      DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }


  private static final SdCardInsertUsageInfo DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new SdCardInsertUsageInfo();
    // Frozen here so that neither builders nor parsers can change the shared default.
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static SdCardInsertUsageInfo getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<SdCardInsertUsageInfo> PARSER;

  public static Parser<SdCardInsertUsageInfo> parser() {
    // Delegates to GET_PARSER, which creates the shared parser on first request.
    return DEFAULT_INSTANCE.getParserForType();
  }
}
