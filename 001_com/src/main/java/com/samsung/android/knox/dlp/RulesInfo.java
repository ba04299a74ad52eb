/*
 * Carries two rule flags, screen-capture permission and isOwner, parcelled as a two-element
 * boolean array that RightsInfo embeds after its own rights. The int event constants CREATE, OPEN,
 * RENAME, EXPIRED and UNAUTHORIZED are distinct powers of two (1, 2, 4, 8, 16), while the
 * DLP_FILE_ values run from 21 to 29.
 */
package com.samsung.android.knox.dlp;

import android.os.Parcel;
import android.os.Parcelable;

public class RulesInfo
  implements Parcelable
{
  public static final String ACTIVATE = "Activate";
  public static final String AUDIT_EVENT = "AUDIT";
  public static final String CLIPBOARD = "Clipboard";
  public static final int CREATE = 1;
  public static final String CREATE_EVENT = "CREATE";
  public static final Parcelable.Creator<RulesInfo> CREATOR = new Parcelable.Creator<RulesInfo>()
  {
    public RulesInfo createFromParcel(Parcel parcel)
    {
      return new RulesInfo(parcel);
    }
    
    public RulesInfo[] newArray(int size)
    {
      return new RulesInfo[size];
    }
  };
  public static final int DLP_FILE_ACCESS_DENIED = 27;
  public static final int DLP_FILE_CLOSED = 22;
  public static final int DLP_FILE_EXPIRED = 25;
  public static final int DLP_FILE_INIT = 23;
  public static final int DLP_FILE_INIT_RESTRICTED = 24;
  public static final int DLP_FILE_OPENED = 21;
  public static final int DLP_FILE_OPENED_CREATOR = 28;
  public static final int DLP_FILE_REMOVE_MEDIA = 29;
  public static final int DLP_FILE_RENAME = 26;
  public static final String DOMAINS = "Domains";
  public static final int EXPIRED = 8;
  public static final String EXPIRED_EVENT = "EXPIRED";
  public static final String EXPIRYAFTER = "ExpiryAfter";
  public static final String EXTENSIONS = "Extensions";
  public static final String LOCK = "Lock";
  public static final int OPEN = 2;
  public static final String OPEN_EVENT = "OPEN";
  public static final int RENAME = 4;
  public static final String RENAME_EVENT = "RENAME";
  public static final String SCREENCAPTURE = "ScreenCapture";
  public static final String TYPE_APP = "Type";
  public static final int TYPE_APP_CONSUMER = 1;
  public static final int TYPE_APP_CREATOR = 0;
  public static final int UNAUTHORIZED = 16;
  public static final String UNAUTHORIZED_EVENT = "UNAUTHORIZED";
  private boolean canScreenCapture = false;
  /**
   * No setter or getter touches isOwner, so its value changes only through readFromParcel and
   * passes unchanged through a read and a later write.
   */
  private boolean isOwner = false;
  
  public RulesInfo() {}
  
  /**
   * CREATOR uses this constructor for a standalone RulesInfo, while RightsInfo calls
   * readFromParcel directly on one it creates.
   */
  private RulesInfo(Parcel parcel)
  {
    readFromParcel(parcel);
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public boolean isCanScreenCapture()
  {
    return canScreenCapture;
  }
  
  /**
   * Public so RightsInfo can fill an embedded instance from its own parcel; it consumes exactly
   * one boolean array, whose stored length must be 2.
   */
  public void readFromParcel(Parcel parcel)
  {
    boolean[] rules = new boolean[2];
    parcel.readBooleanArray(rules);
    canScreenCapture = rules[0];
    isOwner = rules[1];
  }
  
  public void setCanScreenCapture(boolean canScreenCapture)
  {
    this.canScreenCapture = canScreenCapture;
  }
  
  public void writeToParcel(Parcel parcel, int flags)
  {
    // The order is canScreenCapture then isOwner, mirroring readFromParcel.
    boolean[] rules = new boolean[2];
    rules[0] = canScreenCapture;
    rules[1] = isOwner;
    parcel.writeBooleanArray(rules);
  }
}
