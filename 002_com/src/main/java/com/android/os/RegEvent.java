/*
 * Holds two optional text values, cause and cell_id, as an immutable protocol buffer lite message
 * and converts it to and from the wire format. Values enter through the nested Builder, which
 * calls the private setters, or through the stream branch of dynamicMethod. Both paths record
 * presence in bitField0_. writeTo and getSerializedSize read those same bits, so a field is
 * emitted only after it was set or parsed, even if its value equals the default. Every parse and
 * builder entry point starts from DEFAULT_INSTANCE.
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

public final class RegEvent extends
    GeneratedMessageLite<RegEvent, RegEvent.Builder> implements
    RegEventOrBuilder {
  /**
   * Both strings start non-null, so the getters never return null even while their presence bit is
   * clear.
   */
  private RegEvent() {
    cause_ = "";
    cellId_ = "";
  }
  /**
   * Presence bits: 0x1 marks cause and 0x2 marks cell_id. Both share this one int, so each field
   * must keep its own mask.
   */
  private int bitField0_;
  public static final int CAUSE_FIELD_NUMBER = 1;
  private String cause_;
  /**
   * <code>optional string cause = 1;</code>
   */
  public boolean hasCause() {
    // Tests the bit rather than the string, so a field explicitly set to its default value still
    // reports true.
    return ((bitField0_ & 0x00000001) == 0x00000001);
  }
  /**
   * <code>optional string cause = 1;</code>
   */
  public String getCause() {
    return cause_;
  }
  /**
   * <code>optional string cause = 1;</code>
   */
  public ByteString
      getCauseBytes() {
    // Encodes the string as UTF-8 on every call; nothing is cached.
    return ByteString.copyFromUtf8(cause_);
  }
  /**
   * <code>optional string cause = 1;</code>
   */
  private void setCause(
      String value) {
    // Rejects null before touching any state, so a failed call leaves both the bit and the value
    // unchanged.
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000001;
    cause_ = value;
  }
  /**
   * <code>optional string cause = 1;</code>
   */
  private void clearCause() {
    bitField0_ = (bitField0_ & ~0x00000001);
    // Takes the value from the default instance, so after clearing, getCause matches a never-set
    // field and hasCause returns false.
    cause_ = getDefaultInstance().getCause();
  }
  /**
   * <code>optional string cause = 1;</code>
   */
  private void setCauseBytes(
      ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000001;
    // Decodes the bytes as UTF-8 and keeps only the resulting string.
    cause_ = value.toStringUtf8();
  }

  public static final int CELL_ID_FIELD_NUMBER = 2;
  private String cellId_;
  /**
   * <code>optional string cell_id = 2;</code>
   */
  public boolean hasCellId() {
    return ((bitField0_ & 0x00000002) == 0x00000002);
  }
  /**
   * <code>optional string cell_id = 2;</code>
   */
  public String getCellId() {
    return cellId_;
  }
  /**
   * <code>optional string cell_id = 2;</code>
   */
  public ByteString
      getCellIdBytes() {
    return ByteString.copyFromUtf8(cellId_);
  }
  /**
   * <code>optional string cell_id = 2;</code>
   */
  private void setCellId(
      String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000002;
    cellId_ = value;
  }
  /**
   * <code>optional string cell_id = 2;</code>
   */
  private void clearCellId() {
    bitField0_ = (bitField0_ & ~0x00000002);
    cellId_ = getDefaultInstance().getCellId();
  }
  /**
   * <code>optional string cell_id = 2;</code>
   */
  private void setCellIdBytes(
      ByteString value) {
    if (value == null) {
      throw new NullPointerException();
    }
    bitField0_ |= 0x00000002;
    cellId_ = value.toStringUtf8();
  }

  public void writeTo(CodedOutputStream output) throws IOException {
    // Fields go out in ascending field-number order, and only when their bit is set, so an unset
    // field costs no bytes.
    if (((bitField0_ & 0x00000001) == 0x00000001)) {
      output.writeString(1, getCause());
    }
    if (((bitField0_ & 0x00000002) == 0x00000002)) {
      output.writeString(2, getCellId());
    }
    // Fields this class does not know, kept from an earlier parse, are written after the known
    // ones so a round trip preserves them.
    unknownFields.writeTo(output);
  }

  public int getSerializedSize() {
    // -1 means the size is not yet computed. The result is cached because an immutable message
    // cannot change size.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (((bitField0_ & 0x00000001) == 0x00000001)) {
      // Counts tag, length prefix and UTF-8 bytes: a cause of "abc" adds 1 + 1 + 3 = 5.
      size += CodedOutputStream
        .computeStringSize(1, getCause());
    }
    if (((bitField0_ & 0x00000002) == 0x00000002)) {
      size += CodedOutputStream
        .computeStringSize(2, getCellId());
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  public static RegEvent parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static RegEvent parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static RegEvent parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static RegEvent parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static RegEvent parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static RegEvent parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static RegEvent parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length prefix, then parses only that many bytes, so several messages can sit
    // back to back in one stream.
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static RegEvent parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static RegEvent parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static RegEvent parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    // The builder shares the default instance until its first change makes a private copy.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(RegEvent prototype) {
    // Merges only the fields the prototype has set, so its presence bits carry into the new
    // builder.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }

  /**
   * Protobuf type {@code RegEvent}
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<
        RegEvent, Builder> implements
      RegEventOrBuilder {
    // Construct using com.android.os.RegEvent.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>optional string cause = 1;</code>
     */
    public boolean hasCause() {
      return instance.hasCause();
    }
    /**
     * <code>optional string cause = 1;</code>
     */
    public String getCause() {
      return instance.getCause();
    }
    /**
     * <code>optional string cause = 1;</code>
     */
    public ByteString
        getCauseBytes() {
      return instance.getCauseBytes();
    }
    /**
     * <code>optional string cause = 1;</code>
     */
    public Builder setCause(
        String value) {
      // Must run before the setter, or the change would land on an instance that may be shared,
      // such as the default.
      copyOnWrite();
      instance.setCause(value);
      return this;
    }
    /**
     * <code>optional string cause = 1;</code>
     */
    public Builder clearCause() {
      copyOnWrite();
      instance.clearCause();
      return this;
    }
    /**
     * <code>optional string cause = 1;</code>
     */
    public Builder setCauseBytes(
        ByteString value) {
      copyOnWrite();
      instance.setCauseBytes(value);
      return this;
    }

    /**
     * <code>optional string cell_id = 2;</code>
     */
    public boolean hasCellId() {
      return instance.hasCellId();
    }
    /**
     * <code>optional string cell_id = 2;</code>
     */
    public String getCellId() {
      return instance.getCellId();
    }
    /**
     * <code>optional string cell_id = 2;</code>
     */
    public ByteString
        getCellIdBytes() {
      return instance.getCellIdBytes();
    }
    /**
     * <code>optional string cell_id = 2;</code>
     */
    public Builder setCellId(
        String value) {
      copyOnWrite();
      instance.setCellId(value);
      return this;
    }
    /**
     * <code>optional string cell_id = 2;</code>
     */
    public Builder clearCellId() {
      copyOnWrite();
      instance.clearCellId();
      return this;
    }
    /**
     * <code>optional string cell_id = 2;</code>
     */
    public Builder setCellIdBytes(
        ByteString value) {
      copyOnWrite();
      instance.setCellIdBytes(value);
      return this;
    }
  }

  @SuppressWarnings("unchecked")
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        // A fresh mutable message for the parser or builder to fill.
        return new RegEvent();
      }
      case IS_INITIALIZED: {
        // No field is required, so no check is made, and a non-null value reports the message as
        // initialized.
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // There are no lists or nested messages, so nothing needs freezing.
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        RegEvent other = (RegEvent) arg1;
        // visitString chooses between the two values by their presence flags. Under the merge
        // visitor, a field set on other replaces this one.
        cause_ = visitor.visitString(
            hasCause(), cause_,
            other.hasCause(), other.cause_);
        cellId_ = visitor.visitString(
            hasCellId(), cellId_,
            other.hasCellId(), other.cellId_);
        // Bits are combined only when merging: this holding cause (0x1) merged with other holding
        // cell_id (0x2) ends with 0x3.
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
            // Each tag packs the field number and wire type as number * 8 + type.
            int tag = input.readTag();
            switch (tag) {
              // tag 0 marks the end of the input
              case 0:
                done = true;
                break;
              // 10 = 1 * 8 + 2, which is field 1 with the length-delimited wire type, so the value
              // is read as a string.
              case 10: {
                String s = input.readString();
                bitField0_ |= 0x00000001;
                cause_ = s;
                break;
              }
              // 18 = 2 * 8 + 2, which is field 2. A repeated occurrence overwrites the earlier
              // value.
              case 18: {
                String s = input.readString();
                bitField0_ |= 0x00000002;
                cellId_ = s;
                break;
              }
              default: {
                // Unknown tags are kept for writeTo. A false return, as for an end-group tag,
                // stops the loop.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // Wrapped with this partly filled message attached, so a caller that unwraps it can see
          // what was read before the failure.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          // Plain I/O failures become the same protocol exception type before wrapping, so callers
          // handle one failure shape.
          throw new RuntimeException(
              new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
        }
        // The fields are already stored in this; the return value only serves as a non-null
        // result.
        return DEFAULT_INSTANCE;
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // PARSER is volatile, and the second test under the lock stops two threads from each
        // building a parser.
        if (PARSER == null) {
          synchronized (RegEvent.class) {
            if (PARSER == null) {
              PARSER =
                  new DefaultInstanceBasedParser<RegEvent>(
                      DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }


  private static final RegEvent DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new RegEvent();
    // Frozen before any builder or parser can reach it, since it is the shared starting point for
    // both.
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static RegEvent getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<RegEvent> PARSER;

  public static Parser<RegEvent> parser() {
    // Goes through GET_PARSER, so the parser is created lazily on first use.
    return DEFAULT_INSTANCE.getParserForType();
  }
}
