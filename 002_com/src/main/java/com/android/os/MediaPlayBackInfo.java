package com.android.os;

/**
 * <pre>
 * 回调文件路径信息
 * </pre>
 */
public final class MediaPlayBackInfo extends
    com.google.protobuf.GeneratedMessageLite<
        MediaPlayBackInfo, MediaPlayBackInfo.Builder> implements
    MediaPlayBackInfoOrBuilder {
  /**
   * The strings start as "" rather than null, so the getters never return null. The ints start at
   * 0, and no presence bit is set.
   */
  private MediaPlayBackInfo() {
    filePath_ = "";
    codecName_ = "";
    mineType_ = "";
  }
  /**
   * These are presence bits, one per field: bit (n - 1) stands for field n. 0x1 is file_path, 0x8
   * is width, and 0x200 is max_bitrate. A field holding 0 or "" still counts as present when its
   * bit is set, and writeTo emits it.
   */
  private int bitField0_;
  public static final int FILE_PATH_FIELD_NUMBER = 1;
  private java.lang.String filePath_;
  /**
   * <pre>
   * 文件路径
   * </pre>
   *
   * <code>optional string file_path = 1;</code>
   */
  @java.lang.Override
  public boolean hasFilePath() {
    return ((bitField0_ & 0x00000001) == 0x00000001);
  }
  /**
   * <pre>
   * 文件路径
   * </pre>
   *
   * <code>optional string file_path = 1;</code>
   */
  @java.lang.Override
  public java.lang.String getFilePath() {
    return filePath_;
  }
  /**
   * <pre>
   * 文件路径
   * </pre>
   *
   * <code>optional string file_path = 1;</code>
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getFilePathBytes() {
    // A new UTF-8 encoding is made on every call; nothing is cached.
    return com.google.protobuf.ByteString.copyFromUtf8(filePath_);
  }
  /**
   * <pre>
   * 文件路径
   * </pre>
   *
   * <code>optional string file_path = 1;</code>
   */
  private void setFilePath(
      java.lang.String value) {
    // A string field cannot hold null. Passing null throws here, before the presence bit or the
    // value changes.
    if (value == null) {
    throw new NullPointerException();
  }
  // The bit is set together with the value, so hasFilePath reports true even when the value is "".
  bitField0_ |= 0x00000001;
    filePath_ = value;
  }
  /**
   * <pre>
   * 文件路径
   * </pre>
   *
   * <code>optional string file_path = 1;</code>
   */
  private void clearFilePath() {
    bitField0_ = (bitField0_ & ~0x00000001);
    // This clears the bit and restores the default instance's value, so the getter returns ""
    // again.
    filePath_ = getDefaultInstance().getFilePath();
  }
  /**
   * <pre>
   * 文件路径
   * </pre>
   *
   * <code>optional string file_path = 1;</code>
   */
  private void setFilePathBytes(
      com.google.protobuf.ByteString value) {
    // Null is rejected before any state changes, as in setFilePath.
    if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
    // The bytes are decoded as UTF-8 and stored as a String. getFilePathBytes encodes them again
    // on each call.
    filePath_ = value.toStringUtf8();
  }

  public static final int CODEC_NAME_FIELD_NUMBER = 2;
  private java.lang.String codecName_;
  /**
   * <pre>
   * 解码器名字
   * </pre>
   *
   * <code>optional string codec_name = 2;</code>
   */
  @java.lang.Override
  public boolean hasCodecName() {
    // This reads only bit 0x2. The getter still returns "" when the bit is clear.
    return ((bitField0_ & 0x00000002) == 0x00000002);
  }
  /**
   * <pre>
   * 解码器名字
   * </pre>
   *
   * <code>optional string codec_name = 2;</code>
   */
  @java.lang.Override
  public java.lang.String getCodecName() {
    return codecName_;
  }
  /**
   * <pre>
   * 解码器名字
   * </pre>
   *
   * <code>optional string codec_name = 2;</code>
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getCodecNameBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(codecName_);
  }
  /**
   * <pre>
   * 解码器名字
   * </pre>
   *
   * <code>optional string codec_name = 2;</code>
   */
  private void setCodecName(
      java.lang.String value) {
    if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
    codecName_ = value;
  }
  /**
   * <pre>
   * 解码器名字
   * </pre>
   *
   * <code>optional string codec_name = 2;</code>
   */
  private void clearCodecName() {
    bitField0_ = (bitField0_ & ~0x00000002);
    codecName_ = getDefaultInstance().getCodecName();
  }
  /**
   * <pre>
   * 解码器名字
   * </pre>
   *
   * <code>optional string codec_name = 2;</code>
   */
  private void setCodecNameBytes(
      com.google.protobuf.ByteString value) {
    if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
    codecName_ = value.toStringUtf8();
  }

  public static final int MINE_TYPE_FIELD_NUMBER = 3;
  private java.lang.String mineType_;
  /**
   * <pre>
   * 文件类型
   * </pre>
   *
   * <code>optional string mine_type = 3;</code>
   */
  @java.lang.Override
  public boolean hasMineType() {
    return ((bitField0_ & 0x00000004) == 0x00000004);
  }
  /**
   * <pre>
   * 文件类型
   * </pre>
   *
   * <code>optional string mine_type = 3;</code>
   */
  @java.lang.Override
  public java.lang.String getMineType() {
    return mineType_;
  }
  /**
   * <pre>
   * 文件类型
   * </pre>
   *
   * <code>optional string mine_type = 3;</code>
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getMineTypeBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(mineType_);
  }
  /**
   * <pre>
   * 文件类型
   * </pre>
   *
   * <code>optional string mine_type = 3;</code>
   */
  private void setMineType(
      java.lang.String value) {
    if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
    mineType_ = value;
  }
  /**
   * <pre>
   * 文件类型
   * </pre>
   *
   * <code>optional string mine_type = 3;</code>
   */
  private void clearMineType() {
    bitField0_ = (bitField0_ & ~0x00000004);
    mineType_ = getDefaultInstance().getMineType();
  }
  /**
   * <pre>
   * 文件类型
   * </pre>
   *
   * <code>optional string mine_type = 3;</code>
   */
  private void setMineTypeBytes(
      com.google.protobuf.ByteString value) {
    if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
    mineType_ = value.toStringUtf8();
  }

  public static final int WIDTH_FIELD_NUMBER = 4;
  private int width_;
  /**
   * <pre>
   * 宽
   * </pre>
   *
   * <code>optional int32 width = 4;</code>
   */
  @java.lang.Override
  public boolean hasWidth() {
    // A width of 0 can be either unset or set to 0. Only this bit tells the two apart.
    return ((bitField0_ & 0x00000008) == 0x00000008);
  }
  /**
   * <pre>
   * 宽
   * </pre>
   *
   * <code>optional int32 width = 4;</code>
   */
  @java.lang.Override
  public int getWidth() {
    return width_;
  }
  /**
   * <pre>
   * 宽
   * </pre>
   *
   * <code>optional int32 width = 4;</code>
   */
  private void setWidth(int value) {
    // Every int value, including 0 and negatives, is accepted and marked present.
    bitField0_ |= 0x00000008;
    width_ = value;
  }
  /**
   * <pre>
   * 宽
   * </pre>
   *
   * <code>optional int32 width = 4;</code>
   */
  private void clearWidth() {
    bitField0_ = (bitField0_ & ~0x00000008);
    // After clearing, the field reads 0 and is left out of writeTo and getSerializedSize.
    width_ = 0;
  }

  public static final int HEIGHT_FIELD_NUMBER = 5;
  private int height_;
  /**
   * <pre>
   * 高
   * </pre>
   *
   * <code>optional int32 height = 5;</code>
   */
  @java.lang.Override
  public boolean hasHeight() {
    return ((bitField0_ & 0x00000010) == 0x00000010);
  }
  /**
   * <pre>
   * 高
   * </pre>
   *
   * <code>optional int32 height = 5;</code>
   */
  @java.lang.Override
  public int getHeight() {
    return height_;
  }
  /**
   * <pre>
   * 高
   * </pre>
   *
   * <code>optional int32 height = 5;</code>
   */
  private void setHeight(int value) {
    bitField0_ |= 0x00000010;
    height_ = value;
  }
  /**
   * <pre>
   * 高
   * </pre>
   *
   * <code>optional int32 height = 5;</code>
   */
  private void clearHeight() {
    bitField0_ = (bitField0_ & ~0x00000010);
    height_ = 0;
  }

  public static final int FRAMERATE_FIELD_NUMBER = 6;
  private int framerate_;
  /**
   * <pre>
   * 帧率
   * </pre>
   *
   * <code>optional int32 framerate = 6;</code>
   */
  @java.lang.Override
  public boolean hasFramerate() {
    return ((bitField0_ & 0x00000020) == 0x00000020);
  }
  /**
   * <pre>
   * 帧率
   * </pre>
   *
   * <code>optional int32 framerate = 6;</code>
   */
  @java.lang.Override
  public int getFramerate() {
    return framerate_;
  }
  /**
   * <pre>
   * 帧率
   * </pre>
   *
   * <code>optional int32 framerate = 6;</code>
   */
  private void setFramerate(int value) {
    bitField0_ |= 0x00000020;
    framerate_ = value;
  }
  /**
   * <pre>
   * 帧率
   * </pre>
   *
   * <code>optional int32 framerate = 6;</code>
   */
  private void clearFramerate() {
    bitField0_ = (bitField0_ & ~0x00000020);
    framerate_ = 0;
  }

  public static final int PLAYBACK_TIME_FIELD_NUMBER = 7;
  private int playbackTime_;
  /**
   * <pre>
   * 播放时长
   * </pre>
   *
   * <code>optional int32 playback_time = 7;</code>
   */
  @java.lang.Override
  public boolean hasPlaybackTime() {
    return ((bitField0_ & 0x00000040) == 0x00000040);
  }
  /**
   * <pre>
   * 播放时长
   * </pre>
   *
   * <code>optional int32 playback_time = 7;</code>
   */
  @java.lang.Override
  public int getPlaybackTime() {
    return playbackTime_;
  }
  /**
   * <pre>
   * 播放时长
   * </pre>
   *
   * <code>optional int32 playback_time = 7;</code>
   */
  private void setPlaybackTime(int value) {
    bitField0_ |= 0x00000040;
    playbackTime_ = value;
  }
  /**
   * <pre>
   * 播放时长
   * </pre>
   *
   * <code>optional int32 playback_time = 7;</code>
   */
  private void clearPlaybackTime() {
    bitField0_ = (bitField0_ & ~0x00000040);
    playbackTime_ = 0;
  }

  public static final int COLOR_FORMAT_FIELD_NUMBER = 8;
  private int colorFormat_;
  /**
   * <pre>
   * 图像颜色格式
   * </pre>
   *
   * <code>optional int32 color_format = 8;</code>
   */
  @java.lang.Override
  public boolean hasColorFormat() {
    return ((bitField0_ & 0x00000080) == 0x00000080);
  }
  /**
   * <pre>
   * 图像颜色格式
   * </pre>
   *
   * <code>optional int32 color_format = 8;</code>
   */
  @java.lang.Override
  public int getColorFormat() {
    return colorFormat_;
  }
  /**
   * <pre>
   * 图像颜色格式
   * </pre>
   *
   * <code>optional int32 color_format = 8;</code>
   */
  private void setColorFormat(int value) {
    bitField0_ |= 0x00000080;
    colorFormat_ = value;
  }
  /**
   * <pre>
   * 图像颜色格式
   * </pre>
   *
   * <code>optional int32 color_format = 8;</code>
   */
  private void clearColorFormat() {
    bitField0_ = (bitField0_ & ~0x00000080);
    colorFormat_ = 0;
  }

  public static final int AVG_BITRATE_FIELD_NUMBER = 9;
  private int avgBitrate_;
  /**
   * <pre>
   * 视频平均码率
   * </pre>
   *
   * <code>optional int32 avg_bitrate = 9;</code>
   */
  @java.lang.Override
  public boolean hasAvgBitrate() {
    return ((bitField0_ & 0x00000100) == 0x00000100);
  }
  /**
   * <pre>
   * 视频平均码率
   * </pre>
   *
   * <code>optional int32 avg_bitrate = 9;</code>
   */
  @java.lang.Override
  public int getAvgBitrate() {
    return avgBitrate_;
  }
  /**
   * <pre>
   * 视频平均码率
   * </pre>
   *
   * <code>optional int32 avg_bitrate = 9;</code>
   */
  private void setAvgBitrate(int value) {
    bitField0_ |= 0x00000100;
    avgBitrate_ = value;
  }
  /**
   * <pre>
   * 视频平均码率
   * </pre>
   *
   * <code>optional int32 avg_bitrate = 9;</code>
   */
  private void clearAvgBitrate() {
    bitField0_ = (bitField0_ & ~0x00000100);
    avgBitrate_ = 0;
  }

  public static final int MAX_BITRATE_FIELD_NUMBER = 10;
  private int maxBitrate_;
  /**
   * <pre>
   * 最大码率
   * </pre>
   *
   * <code>optional int32 max_bitrate = 10;</code>
   */
  @java.lang.Override
  public boolean hasMaxBitrate() {
    return ((bitField0_ & 0x00000200) == 0x00000200);
  }
  /**
   * <pre>
   * 最大码率
   * </pre>
   *
   * <code>optional int32 max_bitrate = 10;</code>
   */
  @java.lang.Override
  public int getMaxBitrate() {
    return maxBitrate_;
  }
  /**
   * <pre>
   * 最大码率
   * </pre>
   *
   * <code>optional int32 max_bitrate = 10;</code>
   */
  private void setMaxBitrate(int value) {
    bitField0_ |= 0x00000200;
    maxBitrate_ = value;
  }
  /**
   * <pre>
   * 最大码率
   * </pre>
   *
   * <code>optional int32 max_bitrate = 10;</code>
   */
  private void clearMaxBitrate() {
    bitField0_ = (bitField0_ & ~0x00000200);
    maxBitrate_ = 0;
  }

  @java.lang.Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // Fields are written in ascending field number, and only when their presence bit is set. A
    // cleared field adds no bytes.
    if (((bitField0_ & 0x00000001) == 0x00000001)) {
      output.writeString(1, getFilePath());
    }
    if (((bitField0_ & 0x00000002) == 0x00000002)) {
      output.writeString(2, getCodecName());
    }
    if (((bitField0_ & 0x00000004) == 0x00000004)) {
      output.writeString(3, getMineType());
    }
    if (((bitField0_ & 0x00000008) == 0x00000008)) {
      // An int32 is written as a varint, so a negative width takes 10 bytes after its tag.
      output.writeInt32(4, width_);
    }
    if (((bitField0_ & 0x00000010) == 0x00000010)) {
      output.writeInt32(5, height_);
    }
    if (((bitField0_ & 0x00000020) == 0x00000020)) {
      output.writeInt32(6, framerate_);
    }
    if (((bitField0_ & 0x00000040) == 0x00000040)) {
      output.writeInt32(7, playbackTime_);
    }
    if (((bitField0_ & 0x00000080) == 0x00000080)) {
      output.writeInt32(8, colorFormat_);
    }
    if (((bitField0_ & 0x00000100) == 0x00000100)) {
      output.writeInt32(9, avgBitrate_);
    }
    if (((bitField0_ & 0x00000200) == 0x00000200)) {
      output.writeInt32(10, maxBitrate_);
    }
    // Unknown fields kept from parsing are written after the known ones, so they survive a
    // parse-and-write round trip.
    unknownFields.writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    // -1 means the size has not been computed yet. Any other value is returned as is, without
    // looking at the fields again.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    // Each branch must test the same bit as the matching branch in writeTo. Otherwise the computed
    // size disagrees with the bytes actually written.
    size = 0;
    if (((bitField0_ & 0x00000001) == 0x00000001)) {
      // This is tag, length varint, then the UTF-8 bytes. For "abc" that is 1 + 1 + 3 = 5 bytes.
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(1, getFilePath());
    }
    if (((bitField0_ & 0x00000002) == 0x00000002)) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(2, getCodecName());
    }
    if (((bitField0_ & 0x00000004) == 0x00000004)) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(3, getMineType());
    }
    if (((bitField0_ & 0x00000008) == 0x00000008)) {
      // This is one tag byte plus the varint of the value. For a width of 1920, which needs 11
      // bits, that is 1 + 2 = 3 bytes. A negative value always costs 1 + 10 = 11 bytes.
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(4, width_);
    }
    if (((bitField0_ & 0x00000010) == 0x00000010)) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(5, height_);
    }
    if (((bitField0_ & 0x00000020) == 0x00000020)) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(6, framerate_);
    }
    if (((bitField0_ & 0x00000040) == 0x00000040)) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(7, playbackTime_);
    }
    if (((bitField0_ & 0x00000080) == 0x00000080)) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(8, colorFormat_);
    }
    if (((bitField0_ & 0x00000100) == 0x00000100)) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(9, avgBitrate_);
    }
    if (((bitField0_ & 0x00000200) == 0x00000200)) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt32Size(10, maxBitrate_);
    }
    // The unknown fields count toward the size as well, matching the last step of writeTo.
    size += unknownFields.getSerializedSize();
    // The total is cached. Later calls return it without reading the fields again.
    memoizedSerializedSize = size;
    return size;
  }

  public static MediaPlayBackInfo parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // All parseFrom overloads start from the default instance. A field missing from the input
    // keeps its default value and reports as not present.
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static MediaPlayBackInfo parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static MediaPlayBackInfo parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static MediaPlayBackInfo parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static MediaPlayBackInfo parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static MediaPlayBackInfo parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  /**
   * This reads a varint length prefix first, then exactly that many bytes as one message.
   */
  public static MediaPlayBackInfo parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static MediaPlayBackInfo parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static MediaPlayBackInfo parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static MediaPlayBackInfo parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    // The builder starts from the empty default, with no presence bits set.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(MediaPlayBackInfo prototype) {
    // The result starts empty and takes only the fields present in the prototype.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }

  /**
   * <pre>
   * 回调文件路径信息
   * </pre>
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        MediaPlayBackInfo, Builder> implements
      MediaPlayBackInfoOrBuilder {
    // Construct using com.android.os.MediaPlayBackInfo.newBuilder()
    private Builder() {
      // A new builder starts from the shared default instance. copyOnWrite must run before any
      // change so that instance is never modified.
      super(DEFAULT_INSTANCE);
    }


    /**
     * <pre>
     * 文件路径
     * </pre>
     *
     * <code>optional string file_path = 1;</code>
     */
    @java.lang.Override
    public boolean hasFilePath() {
      return instance.hasFilePath();
    }
    /**
     * <pre>
     * 文件路径
     * </pre>
     *
     * <code>optional string file_path = 1;</code>
     */
    @java.lang.Override
    public java.lang.String getFilePath() {
      return instance.getFilePath();
    }
    /**
     * <pre>
     * 文件路径
     * </pre>
     *
     * <code>optional string file_path = 1;</code>
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getFilePathBytes() {
      return instance.getFilePathBytes();
    }
    /**
     * <pre>
     * 文件路径
     * </pre>
     *
     * <code>optional string file_path = 1;</code>
     */
    public Builder setFilePath(
        java.lang.String value) {
      // This copies the instance before writing, so a message already handed out by this builder
      // keeps its old field values.
      copyOnWrite();
      // A null value throws inside the setter after the copy, and the builder's fields stay as
      // they were.
      instance.setFilePath(value);
      return this;
    }
    /**
     * <pre>
     * 文件路径
     * </pre>
     *
     * <code>optional string file_path = 1;</code>
     */
    public Builder clearFilePath() {
      copyOnWrite();
      instance.clearFilePath();
      return this;
    }
    /**
     * <pre>
     * 文件路径
     * </pre>
     *
     * <code>optional string file_path = 1;</code>
     */
    public Builder setFilePathBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setFilePathBytes(value);
      return this;
    }

    /**
     * <pre>
     * 解码器名字
     * </pre>
     *
     * <code>optional string codec_name = 2;</code>
     */
    @java.lang.Override
    public boolean hasCodecName() {
      return instance.hasCodecName();
    }
    /**
     * <pre>
     * 解码器名字
     * </pre>
     *
     * <code>optional string codec_name = 2;</code>
     */
    @java.lang.Override
    public java.lang.String getCodecName() {
      return instance.getCodecName();
    }
    /**
     * <pre>
     * 解码器名字
     * </pre>
     *
     * <code>optional string codec_name = 2;</code>
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getCodecNameBytes() {
      return instance.getCodecNameBytes();
    }
    /**
     * <pre>
     * 解码器名字
     * </pre>
     *
     * <code>optional string codec_name = 2;</code>
     */
    public Builder setCodecName(
        java.lang.String value) {
      copyOnWrite();
      instance.setCodecName(value);
      return this;
    }
    /**
     * <pre>
     * 解码器名字
     * </pre>
     *
     * <code>optional string codec_name = 2;</code>
     */
    public Builder clearCodecName() {
      copyOnWrite();
      instance.clearCodecName();
      return this;
    }
    /**
     * <pre>
     * 解码器名字
     * </pre>
     *
     * <code>optional string codec_name = 2;</code>
     */
    public Builder setCodecNameBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setCodecNameBytes(value);
      return this;
    }

    /**
     * <pre>
     * 文件类型
     * </pre>
     *
     * <code>optional string mine_type = 3;</code>
     */
    @java.lang.Override
    public boolean hasMineType() {
      return instance.hasMineType();
    }
    /**
     * <pre>
     * 文件类型
     * </pre>
     *
     * <code>optional string mine_type = 3;</code>
     */
    @java.lang.Override
    public java.lang.String getMineType() {
      return instance.getMineType();
    }
    /**
     * <pre>
     * 文件类型
     * </pre>
     *
     * <code>optional string mine_type = 3;</code>
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getMineTypeBytes() {
      return instance.getMineTypeBytes();
    }
    /**
     * <pre>
     * 文件类型
     * </pre>
     *
     * <code>optional string mine_type = 3;</code>
     */
    public Builder setMineType(
        java.lang.String value) {
      copyOnWrite();
      instance.setMineType(value);
      return this;
    }
    /**
     * <pre>
     * 文件类型
     * </pre>
     *
     * <code>optional string mine_type = 3;</code>
     */
    public Builder clearMineType() {
      copyOnWrite();
      instance.clearMineType();
      return this;
    }
    /**
     * <pre>
     * 文件类型
     * </pre>
     *
     * <code>optional string mine_type = 3;</code>
     */
    public Builder setMineTypeBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setMineTypeBytes(value);
      return this;
    }

    /**
     * <pre>
     * 宽
     * </pre>
     *
     * <code>optional int32 width = 4;</code>
     */
    @java.lang.Override
    public boolean hasWidth() {
      return instance.hasWidth();
    }
    /**
     * <pre>
     * 宽
     * </pre>
     *
     * <code>optional int32 width = 4;</code>
     */
    @java.lang.Override
    public int getWidth() {
      return instance.getWidth();
    }
    /**
     * <pre>
     * 宽
     * </pre>
     *
     * <code>optional int32 width = 4;</code>
     */
    public Builder setWidth(int value) {
      copyOnWrite();
      instance.setWidth(value);
      return this;
    }
    /**
     * <pre>
     * 宽
     * </pre>
     *
     * <code>optional int32 width = 4;</code>
     */
    public Builder clearWidth() {
      copyOnWrite();
      instance.clearWidth();
      return this;
    }

    /**
     * <pre>
     * 高
     * </pre>
     *
     * <code>optional int32 height = 5;</code>
     */
    @java.lang.Override
    public boolean hasHeight() {
      return instance.hasHeight();
    }
    /**
     * <pre>
     * 高
     * </pre>
     *
     * <code>optional int32 height = 5;</code>
     */
    @java.lang.Override
    public int getHeight() {
      return instance.getHeight();
    }
    /**
     * <pre>
     * 高
     * </pre>
     *
     * <code>optional int32 height = 5;</code>
     */
    public Builder setHeight(int value) {
      copyOnWrite();
      instance.setHeight(value);
      return this;
    }
    /**
     * <pre>
     * 高
     * </pre>
     *
     * <code>optional int32 height = 5;</code>
     */
    public Builder clearHeight() {
      copyOnWrite();
      instance.clearHeight();
      return this;
    }

    /**
     * <pre>
     * 帧率
     * </pre>
     *
     * <code>optional int32 framerate = 6;</code>
     */
    @java.lang.Override
    public boolean hasFramerate() {
      return instance.hasFramerate();
    }
    /**
     * <pre>
     * 帧率
     * </pre>
     *
     * <code>optional int32 framerate = 6;</code>
     */
    @java.lang.Override
    public int getFramerate() {
      return instance.getFramerate();
    }
    /**
     * <pre>
     * 帧率
     * </pre>
     *
     * <code>optional int32 framerate = 6;</code>
     */
    public Builder setFramerate(int value) {
      copyOnWrite();
      instance.setFramerate(value);
      return this;
    }
    /**
     * <pre>
     * 帧率
     * </pre>
     *
     * <code>optional int32 framerate = 6;</code>
     */
    public Builder clearFramerate() {
      copyOnWrite();
      instance.clearFramerate();
      return this;
    }

    /**
     * <pre>
     * 播放时长
     * </pre>
     *
     * <code>optional int32 playback_time = 7;</code>
     */
    @java.lang.Override
    public boolean hasPlaybackTime() {
      return instance.hasPlaybackTime();
    }
    /**
     * <pre>
     * 播放时长
     * </pre>
     *
     * <code>optional int32 playback_time = 7;</code>
     */
    @java.lang.Override
    public int getPlaybackTime() {
      return instance.getPlaybackTime();
    }
    /**
     * <pre>
     * 播放时长
     * </pre>
     *
     * <code>optional int32 playback_time = 7;</code>
     */
    public Builder setPlaybackTime(int value) {
      copyOnWrite();
      instance.setPlaybackTime(value);
      return this;
    }
    /**
     * <pre>
     * 播放时长
     * </pre>
     *
     * <code>optional int32 playback_time = 7;</code>
     */
    public Builder clearPlaybackTime() {
      copyOnWrite();
      instance.clearPlaybackTime();
      return this;
    }

    /**
     * <pre>
     * 图像颜色格式
     * </pre>
     *
     * <code>optional int32 color_format = 8;</code>
     */
    @java.lang.Override
    public boolean hasColorFormat() {
      return instance.hasColorFormat();
    }
    /**
     * <pre>
     * 图像颜色格式
     * </pre>
     *
     * <code>optional int32 color_format = 8;</code>
     */
    @java.lang.Override
    public int getColorFormat() {
      return instance.getColorFormat();
    }
    /**
     * <pre>
     * 图像颜色格式
     * </pre>
     *
     * <code>optional int32 color_format = 8;</code>
     */
    public Builder setColorFormat(int value) {
      copyOnWrite();
      instance.setColorFormat(value);
      return this;
    }
    /**
     * <pre>
     * 图像颜色格式
     * </pre>
     *
     * <code>optional int32 color_format = 8;</code>
     */
    public Builder clearColorFormat() {
      copyOnWrite();
      instance.clearColorFormat();
      return this;
    }

    /**
     * <pre>
     * 视频平均码率
     * </pre>
     *
     * <code>optional int32 avg_bitrate = 9;</code>
     */
    @java.lang.Override
    public boolean hasAvgBitrate() {
      return instance.hasAvgBitrate();
    }
    /**
     * <pre>
     * 视频平均码率
     * </pre>
     *
     * <code>optional int32 avg_bitrate = 9;</code>
     */
    @java.lang.Override
    public int getAvgBitrate() {
      return instance.getAvgBitrate();
    }
    /**
     * <pre>
     * 视频平均码率
     * </pre>
     *
     * <code>optional int32 avg_bitrate = 9;</code>
     */
    public Builder setAvgBitrate(int value) {
      copyOnWrite();
      instance.setAvgBitrate(value);
      return this;
    }
    /**
     * <pre>
     * 视频平均码率
     * </pre>
     *
     * <code>optional int32 avg_bitrate = 9;</code>
     */
    public Builder clearAvgBitrate() {
      copyOnWrite();
      instance.clearAvgBitrate();
      return this;
    }

    /**
     * <pre>
     * 最大码率
     * </pre>
     *
     * <code>optional int32 max_bitrate = 10;</code>
     */
    @java.lang.Override
    public boolean hasMaxBitrate() {
      return instance.hasMaxBitrate();
    }
    /**
     * <pre>
     * 最大码率
     * </pre>
     *
     * <code>optional int32 max_bitrate = 10;</code>
     */
    @java.lang.Override
    public int getMaxBitrate() {
      return instance.getMaxBitrate();
    }
    /**
     * <pre>
     * 最大码率
     * </pre>
     *
     * <code>optional int32 max_bitrate = 10;</code>
     */
    public Builder setMaxBitrate(int value) {
      copyOnWrite();
      instance.setMaxBitrate(value);
      return this;
    }
    /**
     * <pre>
     * 最大码率
     * </pre>
     *
     * <code>optional int32 max_bitrate = 10;</code>
     */
    public Builder clearMaxBitrate() {
      copyOnWrite();
      instance.clearMaxBitrate();
      return this;
    }
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        // Each call makes a separate mutable message, with all fields unset.
        return new MediaPlayBackInfo();
      }
      case IS_INITIALIZED: {
        // Every field is optional, so there is no required field to check. The same non-null value
        // comes back for every message.
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // There are no repeated or map fields, so there is nothing to freeze.
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        // arg0 carries the visitor and arg1 the other message. Their roles come from the VISIT
        // call, not from the fields.
        Visitor visitor = (Visitor) arg0;
        MediaPlayBackInfo other = (MediaPlayBackInfo) arg1;
        // Each field is resolved from the presence flags on both sides. For a merge, a field
        // present in the other message replaces this one's value.
        filePath_ = visitor.visitString(
            hasFilePath(), filePath_,
            other.hasFilePath(), other.filePath_);
        codecName_ = visitor.visitString(
            hasCodecName(), codecName_,
            other.hasCodecName(), other.codecName_);
        mineType_ = visitor.visitString(
            hasMineType(), mineType_,
            other.hasMineType(), other.mineType_);
        width_ = visitor.visitInt(
            hasWidth(), width_,
            other.hasWidth(), other.width_);
        height_ = visitor.visitInt(
            hasHeight(), height_,
            other.hasHeight(), other.height_);
        framerate_ = visitor.visitInt(
            hasFramerate(), framerate_,
            other.hasFramerate(), other.framerate_);
        playbackTime_ = visitor.visitInt(
            hasPlaybackTime(), playbackTime_,
            other.hasPlaybackTime(), other.playbackTime_);
        colorFormat_ = visitor.visitInt(
            hasColorFormat(), colorFormat_,
            other.hasColorFormat(), other.colorFormat_);
        avgBitrate_ = visitor.visitInt(
            hasAvgBitrate(), avgBitrate_,
            other.hasAvgBitrate(), other.avgBitrate_);
        maxBitrate_ = visitor.visitInt(
            hasMaxBitrate(), maxBitrate_,
            other.hasMaxBitrate(), other.maxBitrate_);
        // Only a merge ORs in the other message's presence bits. Any other visitor leaves this
        // message's bits as they are.
        if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
            .INSTANCE) {
          // The bits are ORed, never cleared, so a field present on either side stays present.
          bitField0_ |= other.bitField0_;
        }
        // The merged result stays in this instance, and the same object is returned.
        return this;
      }
      case MERGE_FROM_STREAM: {
        // The stream and the extension registry come in as the two untyped arguments and are cast
        // here.
        com.google.protobuf.CodedInputStream input =
            (com.google.protobuf.CodedInputStream) arg0;
        com.google.protobuf.ExtensionRegistryLite extensionRegistry =
            (com.google.protobuf.ExtensionRegistryLite) arg1;
        try {
          boolean done = false;
          while (!done) {
            // Each tag is the field number shifted left by three, ORed with the wire type. So 10
            // is field 1 as length-delimited (1 << 3 | 2), and 32 is field 4 as varint (4 << 3 |
            // 0). Up to 80 for field 10, every tag fits in one byte. A field that arrives with an
            // unexpected wire type matches no case here and goes to the default branch.
            int tag = input.readTag();
            switch (tag) {
              // A tag of 0 means the input is used up, so the loop ends and the fields read so far
              // stay set.
              case 0:
                done = true;
                break;
              // The default branch sits first, but Java matches switch cases by value, not by
              // position. Moving it does not change which tags reach it.
              default: {
                // Any tag not listed below is kept in unknownFields, so writeTo can emit it again.
                // A false result ends the loop; the library gives false for an end-group tag.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
              case 10:
                // readString decodes the length-delimited bytes as a UTF-8 string.
                java.lang.String s = input.readString();
                // The string is read into a local first, so the bit and the field change only
                // after readString returns.
                bitField0_ |= 0x00000001;
                filePath_ = s;
                break;
              case 18:
                java.lang.String s_2 = input.readString();
                bitField0_ |= 0x00000002;
                codecName_ = s_2;
                break;
              case 26:
                java.lang.String s_3 = input.readString();
                bitField0_ |= 0x00000004;
                mineType_ = s_3;
                break;
              case 32:
                // The presence bit is set before the value is read.
                bitField0_ |= 0x00000008;
                // The value is read as a varint. A negative int32 arrives as 10 bytes and is
                // truncated back to 32 bits.
                width_ = input.readInt32();
                break;
              case 40:
                bitField0_ |= 0x00000010;
                height_ = input.readInt32();
                break;
              case 48:
                bitField0_ |= 0x00000020;
                framerate_ = input.readInt32();
                break;
              case 56:
                bitField0_ |= 0x00000040;
                playbackTime_ = input.readInt32();
                break;
              case 64:
                bitField0_ |= 0x00000080;
                colorFormat_ = input.readInt32();
                break;
              case 72:
                bitField0_ |= 0x00000100;
                avgBitrate_ = input.readInt32();
                break;
              case 80:
                bitField0_ |= 0x00000200;
                maxBitrate_ = input.readInt32();
                break;
            }
          }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // This method cannot throw a checked exception, so a parse failure leaves as a
          // RuntimeException. It carries this message with the fields read before the failure.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (java.io.IOException e) {
          // Plain I/O errors are wrapped the same way, as a protocol exception with this partly
          // filled message attached.
          throw new RuntimeException(
              new com.google.protobuf.InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        }
        // fall through
      }
      // After MERGE_FROM_STREAM falls through to here, the parsed data lives in this instance, not
      // in the returned object.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // This is double-checked locking on the volatile PARSER. At most one parser is created
        // even when threads race, and later calls skip the lock.
        if (PARSER == null) {    synchronized (MediaPlayBackInfo.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
      // A method constant that none of the cases above handles ends up here.
      throw new UnsupportedOperationException();
  }


  private static final MediaPlayBackInfo DEFAULT_INSTANCE;
  static {
    // The default instance is built and frozen once, at class load. clear* methods and new
    // builders read their starting values from it.
    DEFAULT_INSTANCE = new MediaPlayBackInfo();
    // After this, the default instance must not change. It is shared by every parse and every
    // builder.
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static MediaPlayBackInfo getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * This stays null until the first GET_PARSER request creates it.
   */
  private static volatile com.google.protobuf.Parser<MediaPlayBackInfo> PARSER;

  public static com.google.protobuf.Parser<MediaPlayBackInfo> parser() {
    // This goes through GET_PARSER, so the first call creates the shared parser.
    return DEFAULT_INSTANCE.getParserForType();
  }
}
