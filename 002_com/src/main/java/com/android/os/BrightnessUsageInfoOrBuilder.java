/*
 * Read access shared by BrightnessUsageInfo and its Builder.
 */
package com.android.os;

import com.google.protobuf.MessageLiteOrBuilder;

public abstract interface BrightnessUsageInfoOrBuilder
  extends MessageLiteOrBuilder
{
  public abstract boolean getAutoBrightness();
  
  public abstract int getBrightnessSliderPosition();
  
  /**
   * Reports presence, so an explicit false differs from unset.
   */
  public abstract boolean hasAutoBrightness();
  
  public abstract boolean hasBrightnessSliderPosition();
}
