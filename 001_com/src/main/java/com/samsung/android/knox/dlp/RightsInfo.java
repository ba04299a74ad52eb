/*
 * Holds ten permission flags for a DLP file plus an embedded RulesInfo, and parcels them as one
 * boolean array followed by the RulesInfo's own data. readfromParcel and writeToParcel must use
 * the same index for each right and the same array-then-rules order, so a change to one needs the
 * same change to the other. Every right starts false, and the public constructor leaves the rules
 * object null.
 */
package com.samsung.android.knox.dlp;

import android.os.Parcel;
import android.os.Parcelable;

public class RightsInfo
  implements Parcelable
{
  public static final String CLIPBOARD = "CLIPBOARD";
  public static final String COMMENT = "Comment";
  /**
   * CREATOR rebuilds an instance through the private Parcel constructor, which reads everything
   * that writeToParcel wrote.
   */
  public static final Parcelable.Creator<RightsInfo> CREATOR = new Parcelable.Creator<RightsInfo>()
  {
    public RightsInfo createFromParcel(Parcel parcel)
    {
      return new RightsInfo(parcel);
    }
    
    public RightsInfo[] newArray(int size)
    {
      return new RightsInfo[size];
    }
  };
  public static final String EDIT = "Edit";
  public static final String EXPORT = "Export";
  public static final String EXTRACT = "Extract";
  public static final String FORWARD = "Forward";
  public static final String NETWORK_ACCESS = "NETWORK";
  public static final String PRINT = "Print";
  public static final String REPLY = "Reply";
  public static final String REPLYALL = "ReplyAll";
  public static final String USEMACRO = "UseMacro";
  public static final String VIEW = "View";
  private boolean canComment = false;
  private boolean canEdit = false;
  private boolean canExport = false;
  private boolean canExtract = false;
  private boolean canForward = false;
  private boolean canPrint = false;
  private boolean canReply = false;
  private boolean canReplyAll = false;
  private boolean canUseMacro = false;
  private boolean canView = false;
  /**
   * Null after the public constructor; writeToParcel calls this object directly, so
   * setRulesInfoObject must be called before the instance is parcelled.
   */
  private RulesInfo rulesInfoObject;
  
  public RightsInfo() {}
  
  private RightsInfo(Parcel parcel)
  {
    readfromParcel(parcel);
  }
  
  private void readfromParcel(Parcel parcel)
  {
    // Rights flags come first, followed by the embedded rules
    boolean[] rights = new boolean[10];
    // readBooleanArray fills the preallocated array, and the stored length must be exactly 10, the
    // size writeToParcel uses, or the read fails.
    parcel.readBooleanArray(rights);
    // A fresh RulesInfo consumes the next two booleans from the same parcel, so it must be read
    // after the rights array and before anything a caller reads next.
    rulesInfoObject = new RulesInfo();
    rulesInfoObject.readFromParcel(parcel);
    // The index order is fixed: for example, index 3 is print and index 7 is extract, so swapping
    // two lines here would silently swap those permissions.
    canView = rights[0];
    canEdit = rights[1];
    canExport = rights[2];
    canPrint = rights[3];
    canForward = rights[4];
    canReply = rights[5];
    canReplyAll = rights[6];
    canExtract = rights[7];
    canComment = rights[8];
    canUseMacro = rights[9];
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public RulesInfo getRulesInfoObject()
  {
    return rulesInfoObject;
  }
  
  public boolean isCanComment()
  {
    return canComment;
  }
  
  public boolean isCanEdit()
  {
    return canEdit;
  }
  
  public boolean isCanExport()
  {
    return canExport;
  }
  
  public boolean isCanExtract()
  {
    return canExtract;
  }
  
  public boolean isCanForward()
  {
    return canForward;
  }
  
  public boolean isCanPrint()
  {
    return canPrint;
  }
  
  public boolean isCanReply()
  {
    return canReply;
  }
  
  public boolean isCanReplyAll()
  {
    return canReplyAll;
  }
  
  public boolean isCanUseMacro()
  {
    return canUseMacro;
  }
  
  public boolean isCanView()
  {
    return canView;
  }
  
  public void setCanComment(boolean canComment)
  {
    this.canComment = canComment;
  }
  
  public void setCanEdit(boolean canEdit)
  {
    this.canEdit = canEdit;
  }
  
  public void setCanExport(boolean canExport)
  {
    this.canExport = canExport;
  }
  
  public void setCanExtract(boolean canExtract)
  {
    this.canExtract = canExtract;
  }
  
  public void setCanForward(boolean canForward)
  {
    this.canForward = canForward;
  }
  
  public void setCanPrint(boolean canPrint)
  {
    this.canPrint = canPrint;
  }
  
  public void setCanReply(boolean canReply)
  {
    this.canReply = canReply;
  }
  
  public void setCanReplyAll(boolean canReplyAll)
  {
    this.canReplyAll = canReplyAll;
  }
  
  public void setCanUseMacro(boolean canUseMacro)
  {
    this.canUseMacro = canUseMacro;
  }
  
  public void setCanView(boolean canView)
  {
    this.canView = canView;
  }
  
  public void setRulesInfoObject(RulesInfo rulesInfoObject)
  {
    this.rulesInfoObject = rulesInfoObject;
  }
  
  public void writeToParcel(Parcel parcel, int flags)
  {
    // Each index must match the assignment in readfromParcel; canView at 0 through canUseMacro at
    // 9.
    boolean[] rights = new boolean[10];
    rights[0] = canView;
    rights[1] = canEdit;
    rights[2] = canExport;
    rights[3] = canPrint;
    rights[4] = canForward;
    rights[5] = canReply;
    rights[6] = canReplyAll;
    rights[7] = canExtract;
    rights[8] = canComment;
    rights[9] = canUseMacro;
    parcel.writeBooleanArray(rights);
    // The rules are written after the array, the same order in which readfromParcel reads them.
    rulesInfoObject.writeToParcel(parcel, flags);
  }
}
