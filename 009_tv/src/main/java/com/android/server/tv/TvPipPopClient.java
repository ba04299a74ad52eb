/*
 * Serves the TV picture-in-picture (PIP), picture-outside-picture (POP) and 3D dual-view calls
 * over Binder. Each call range-checks its integer source or scaler-window index, maps it to the
 * library enum by ordinal, and forwards it to TvManager's PIP or three-dimension manager. A
 * TvCommonException becomes false or E_PIP_NOT_SUPPORT. A successful PIP enable or subwindow
 * change also starts a separate overlay service with a "showpip" command carrying the window
 * rectangle, while the POP, traveling-mode and PIP-disable paths first send "removepip". The sub
 * source from the last PIP or POP TV enable is kept in subSrc, and the source-list queries test
 * candidates against it.
 */
package com.android.server.tv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.mstar.android.tv.ITvPipPop;
import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.EnumPipModes;
import com.mstar.android.tvapi.common.vo.EnumPipReturn;
import com.mstar.android.tvapi.common.vo.EnumScalerWindow;
import com.mstar.android.tvapi.common.vo.EnumScreenMuteType;
import com.mstar.android.tvapi.common.vo.TvOsType;
import com.mstar.android.tvapi.common.vo.TvOsType.EnumInputSource;
import com.mstar.android.tvapi.common.vo.VideoWindowType;

import java.util.ArrayList;
import java.util.Arrays;

public class TvPipPopClient extends ITvPipPop.Stub {

  /**
   * Tag for the enable-result and overlay-removal logs; TAG is used for the overlay start and stop
   * logs.
   */
  private static final String PipTag = "PipTest";

  private static final String TAG = "TvPipPopClient";
  private Handler bossHandler; 
  /**
   * Raw per-source table from TvManager.getSourceList. The index is the source ordinal and a
   * nonzero entry marks an available source. It stays null until InitSourceList succeeds, and it
   * keeps its last value if a later refresh fails.
   */
  private int[] psl = null;
  /**
   * Ordinals of the available sources, rebuilt as a new list by every getSourceList call; the two
   * list queries read it right after that call.
   */
  private ArrayList<Integer> srclist = new ArrayList<Integer>();
  /**
   * These flags are static, so every instance of this class shares them. isPipOn changes only
   * through setPipOnFlag and is not read back from the hardware.
   */
  private static boolean isPipOn = false;
  /**
   * Ordinal of the sub source picked by the last enablePipTV or enablePopTV. disablePip and
   * disablePop reset it to E_INPUT_SOURCE_NONE.
   */
  private int subSrc = EnumInputSource.E_INPUT_SOURCE_NONE.ordinal();
  private static boolean isPipEnabled = false;
  private static boolean isPopEnabled = false;
  private static boolean isDualViewEnabled = false;
  private Context context;

  /**
   * The context is what createPip and destoryPip use to start the overlay service.
   */
  TvPipPopClient(Handler bossHandler, Context con) {
    this.bossHandler = bossHandler;
    this.context = con;
  }

  public void close() {

  }

  /**
   * Accepts exactly the ordinals that can index EnumInputSource.values() without throwing. If
   * values() has N entries, 0 to N-1 pass, and -1 or N are rejected.
   */
  private static boolean isValidInputSource(int src) {
    return src >= 0 && src < TvOsType.EnumInputSource.values().length;
  }

  /**
   * Returns false for an out-of-range ordinal, a missing TvManager instance or a library
   * exception, so callers cannot tell "unsupported" apart from "unavailable".
   */
  public boolean checkPipSupport(int eMainInputSrc, int eSubInputSrc) throws RemoteException {
    if (!isValidInputSource(eMainInputSrc) || !isValidInputSource(eSubInputSrc)) {
      return false;
    }
    EnumInputSource eTvOsMainInputSrc = TvOsType.EnumInputSource.values()[eMainInputSrc];
    EnumInputSource eTvOsSubInputSrc = TvOsType.EnumInputSource.values()[eSubInputSrc];

    try {
      if (null == TvManager.getInstance()) {
        return false;
      }

      return TvManager.getInstance().getPipManager().isPipSupported(eTvOsMainInputSrc, eTvOsSubInputSrc);
    } catch (TvCommonException e) {
      e.printStackTrace();
    }

    return false;
  }

  public boolean checkPipSupportOnSubSrc(int eMainInputSrc) throws RemoteException {
    boolean ret_chen = false;

    // An upper bound at E_INPUT_SOURCE_NUM plus a main source equal to the stored sub source both
    // reject early. A negative main ordinal gets past this guard but is then refused by
    // checkPipSupport.
    if ((eMainInputSrc >= EnumInputSource.E_INPUT_SOURCE_NUM.ordinal())
     || (subSrc >= EnumInputSource.E_INPUT_SOURCE_NUM.ordinal())
     || eMainInputSrc == subSrc) {
     return false;
    }

    ret_chen = checkPipSupport(eMainInputSrc, subSrc);

    return ret_chen;
  }

  public int enablePipTV(int eMainInputSrc, int eSubInputSrc, VideoWindowType dispWin) throws RemoteException {
    if (!isValidInputSource(eMainInputSrc) || !isValidInputSource(eSubInputSrc)) {
      return EnumPipReturn.E_PIP_NOT_SUPPORT.ordinal();
    }
    // The caller's rectangle is copied field by field into a fresh VideoWindowType before it goes
    // to the library.
    VideoWindowType tvOsDispWin = new VideoWindowType();
    EnumPipReturn ret = EnumPipReturn.E_PIP_SUCCESS;
    EnumInputSource eTvOsMainInputSrc = TvOsType.EnumInputSource.values()[eMainInputSrc];
    EnumInputSource eTvOsSubInputSrc = TvOsType.EnumInputSource.values()[eSubInputSrc];

    tvOsDispWin.x = dispWin.x;
    tvOsDispWin.y = dispWin.y;
    tvOsDispWin.width = dispWin.width;
    tvOsDispWin.height = dispWin.height;

    // subSrc is recorded before the hardware call, so it keeps this value even when the enable
    // fails or throws.
    subSrc = eSubInputSrc;

    try {
      // With no TvManager instance the enable call is skipped, ret keeps its initial
      // E_PIP_SUCCESS, and the overlay is still started below.
      if (null != TvManager.getInstance()) {
        ret = TvManager.getInstance().getPipManager().enablePipTv(eTvOsMainInputSrc, eTvOsSubInputSrc, tvOsDispWin);
      }

        isPipEnabled = true;
      Log.d(PipTag, "enable pip result is " + ret);
    } catch (TvCommonException e) {
      e.printStackTrace();
      return EnumPipReturn.E_PIP_NOT_SUPPORT.ordinal();
    }
    // The overlay is started only on E_PIP_SUCCESS. Its bundle carries the caller's rectangle
    // under the keys x, y, width and height.
    if(ret == EnumPipReturn.E_PIP_SUCCESS){
        Bundle bundle = new Bundle();
        bundle.putInt("x", dispWin.x);
        bundle.putInt("y", dispWin.y);
        bundle.putInt("width", dispWin.width);
        bundle.putInt("height", dispWin.height);
        createPip(bundle);
    }
    // The result crosses Binder as the EnumPipReturn ordinal, so the caller must map it back by
    // position.
    return ret.ordinal();
  }

  public boolean setPipSubwindow(VideoWindowType dispWin) throws RemoteException {
      boolean ret = false;
      // Any existing overlay is removed before the resize is attempted. If setPipSubWindow then
      // fails or throws, no overlay is shown until the next successful enable.
      if (true == isPipModeEnabled()) {
          //First destory old pip, than create a new pip  
          destoryPip();
          Log.d(PipTag, "remove old pip subview,haha");
      }
      VideoWindowType tvOsDispWin = new VideoWindowType();
      tvOsDispWin.x = dispWin.x;
      tvOsDispWin.y = dispWin.y;
      tvOsDispWin.width = dispWin.width;
      tvOsDispWin.height = dispWin.height;
      try {
          if (null != TvManager.getInstance()) {
              ret = TvManager.getInstance().getPipManager().setPipSubWindow(tvOsDispWin);
          }
      } catch (TvCommonException e) {
        e.printStackTrace();
          return false;
      }
      // The new overlay uses the caller's window, and is created only when setPipSubWindow succeeded
      // with PIP on.
      if (ret && isPipModeEnabled()) {
          Bundle bundle = new Bundle();
          bundle.putInt("x", dispWin.x);
          bundle.putInt("y", dispWin.y);
          bundle.putInt("width", dispWin.width);
          bundle.putInt("height", dispWin.height);
          createPip(bundle);
      }
      return ret;
  }

  /**
   * The multimedia variant takes no sub source, so subSrc is left as it was. On success it starts
   * the overlay the same way enablePipTV does.
   */
  public int enablePipMM(int eMainInputSrc, VideoWindowType dispWin) throws RemoteException {
    if (!isValidInputSource(eMainInputSrc)) {
      return EnumPipReturn.E_PIP_NOT_SUPPORT.ordinal();
    }
    VideoWindowType tvOsDispWin = new VideoWindowType();
    EnumPipReturn ret = EnumPipReturn.E_PIP_SUCCESS;
    EnumInputSource eTvOsMainInputSrc = TvOsType.EnumInputSource.values()[eMainInputSrc];

    tvOsDispWin.x = dispWin.x;
    tvOsDispWin.y = dispWin.y;
    tvOsDispWin.width = dispWin.width;
    tvOsDispWin.height = dispWin.height;

    try {
      if (null != TvManager.getInstance()) {
        ret = TvManager.getInstance().getPipManager().enablePipMm(eTvOsMainInputSrc, tvOsDispWin);
      }

      Log.d(PipTag, "enable pip result is " + ret);
    } catch (TvCommonException e) {
      e.printStackTrace();
      return EnumPipReturn.E_PIP_NOT_SUPPORT.ordinal();
    }

    if (ret == EnumPipReturn.E_PIP_SUCCESS) {
        Bundle bundle = new Bundle();
        bundle.putInt("x", dispWin.x);
        bundle.putInt("y", dispWin.y);
        bundle.putInt("width", dispWin.width);
        bundle.putInt("height", dispWin.height);
        createPip(bundle);
    }

    return ret.ordinal();
  }

  /**
   * The overlay is removed and subSrc and isPipEnabled are cleared before the library is reached,
   * so this local state is reset even when the call returns false. E_MAX_WINDOW is passed as the
   * scaler window to disable.
   */
  public boolean disablePip() throws RemoteException {
    destoryPip();
    subSrc = EnumInputSource.E_INPUT_SOURCE_NONE.ordinal();
    try {
      isPipEnabled = false;

      if (null == TvManager.getInstance()) {
        return false;
      }

      return TvManager.getInstance().getPipManager().disablePip(EnumScalerWindow.E_MAX_WINDOW);
    } catch (TvCommonException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Loads the raw source table into psl. If the instance is missing or the call throws, psl keeps
   * its previous contents, which may still be null.
   */
  private void InitSourceList() {
    try {
      if (null != TvManager.getInstance()) {
        psl = TvManager.getInstance().getSourceList();
      }
    } catch (TvCommonException e) {
      e.printStackTrace();
    }
  }

  /**
   * Expands psl into the indices of its nonzero entries. For example, psl {1, 0, 3} gives srclist
   * [0, 2]. When psl is null, srclist has already been replaced by an empty list and null is
   * returned. The returned object is the srclist field itself.
   */
  public ArrayList<Integer> getSourceList() throws RemoteException {
    int j = 0;

    if (null != this.srclist) {
        this.srclist = new ArrayList<Integer>();
    }

    if (null != this.psl) {
      for (int i = 0; i < this.psl.length; i++) {
        if (0 != this.psl[i]) {
          this.srclist.add(i);
          j++;
        }
      }

      return this.srclist;
    }

    return null;
  }

  /**
   * Two passes follow. The first marks each candidate with its ordinal or the -1 sentinel and
   * counts the hits, and the second packs the hits in order. The -1 sentinel cannot clash with a
   * real source because ordinals are never negative.
   */
  public int[] getSubWindowSourceList(boolean ispip) throws RemoteException {
    int i;
    int length = 0;
    int[] subsrcarraylist;
    int[] retArraylist;

    InitSourceList();

    // The result is ignored here; the loop reads srclist, which is empty rather than null when no
    // table was loaded, so the method then returns an empty array.
    getSourceList();
    subsrcarraylist = new int[srclist.size()];

    for (i = 0; i < srclist.size(); i++) {
      subsrcarraylist[i] = -1;

      // ispip picks the PIP support check, otherwise the POP check is used. In both cases the
      // current main input source is read again for each candidate. For example, with sources [0,
      // 2, 5] and only 5 supported, the marks are [-1, -1, 5] and the result is [5].
      if (ispip) {
        try {
          if ((null != TvManager.getInstance())
             && checkPipSupport(TvManager.getInstance().getCurrentInputSource().ordinal(), srclist.get(i))) {
            subsrcarraylist[i] = srclist.get(i);
            length++;
          }
        } catch (TvCommonException e) {
          e.printStackTrace();
        }
      } else {
        try {
          if ((null != TvManager.getInstance())
             && checkPopSupport(TvManager.getInstance().getCurrentInputSource().ordinal(), srclist.get(i))) {
            subsrcarraylist[i] = srclist.get(i);
            length++;
          }
        } catch (TvCommonException e) {
          e.printStackTrace();
        }
      }
    }

    retArraylist = new int[length];

    int index = 0;

    for (i = 0; i < subsrcarraylist.length; i++) {
      if (-1 !=subsrcarraylist[i]) {
        retArraylist[index] = subsrcarraylist[i];
        index++;
      }
    }

    return retArraylist;
  }

  public void setPipDisplayFocusWindow(int enScalerWindow) {
    // An index outside EnumScalerWindow.values() is ignored silently, and nothing is reported to
    // the caller.
    if (enScalerWindow < 0 || enScalerWindow >= EnumScalerWindow.values().length) {
      return;
    }
    try {
      if (null != TvManager.getInstance()) {
        TvManager.getInstance().getPipManager().setPipDisplayFocusWindow(EnumScalerWindow.values()[enScalerWindow]);
      }
    } catch (TvCommonException e) {
      e.printStackTrace();
    }
  }
  
  
  
  /**
   * This is the POP counterpart of checkPipSupport, with the same false results for a bad index, a
   * missing instance or an exception.
   */
  public boolean checkPopSupport(int eMainInputSrc, int eSubInputSrc) throws RemoteException {
    if (!isValidInputSource(eMainInputSrc) || !isValidInputSource(eSubInputSrc)) {
      return false;
    }
    EnumInputSource eTvOsMainInputSrc = TvOsType.EnumInputSource.values()[eMainInputSrc];
    EnumInputSource eTvOsSubInputSrc = TvOsType.EnumInputSource.values()[eSubInputSrc];

    try {
      if (null == TvManager.getInstance()) {
        return false;
      }

      return TvManager.getInstance().getPipManager().isPopSupported(eTvOsMainInputSrc, eTvOsSubInputSrc);
    } catch (TvCommonException e) {
      e.printStackTrace();
    }

    return false;
  }

  public int enablePopTV(int eMainInputSrc, int eSubInputSrc) throws RemoteException {
    if (!isValidInputSource(eMainInputSrc) || !isValidInputSource(eSubInputSrc)) {
      return EnumPipReturn.E_PIP_NOT_SUPPORT.ordinal();
    }
    // The PIP overlay is removed before switching to POP, and this path never creates a new one.
    destoryPip();
    EnumPipReturn ret = EnumPipReturn.E_PIP_SUCCESS;
    EnumInputSource eTvOsMainInputSrc = TvOsType.EnumInputSource.values()[eMainInputSrc];
    EnumInputSource eTvOsSubInputSrc = TvOsType.EnumInputSource.values()[eSubInputSrc];

    subSrc = eSubInputSrc;

    try {
      if (null != TvManager.getInstance()) {
        ret = TvManager.getInstance().getPipManager().enablePopTv(eTvOsMainInputSrc, eTvOsSubInputSrc);
        Log.d(PipTag, "enable pip result is " + ret);
      }

       // isPopEnabled becomes true whenever no exception occurs, including when the instance is
       // missing and ret is still E_PIP_SUCCESS.
       isPopEnabled = true;
      return ret.ordinal();
    } catch (TvCommonException e) {
      e.printStackTrace();
    }

    return EnumPipReturn.E_PIP_NOT_SUPPORT.ordinal();
  }

  public int enablePopMM(int eMainInputSrc) throws RemoteException {
    if (!isValidInputSource(eMainInputSrc)) {
      return EnumPipReturn.E_PIP_NOT_SUPPORT.ordinal();
    }
    // Unlike enablePopTV, this path changes neither subSrc nor isPopEnabled.
    destoryPip();
    EnumPipReturn ret = EnumPipReturn.E_PIP_SUCCESS;
    EnumInputSource eTvOsMainInputSrc = TvOsType.EnumInputSource.values()[eMainInputSrc];

    try {
      if (null != TvManager.getInstance()) {
        ret = TvManager.getInstance().getPipManager().enablePopMm(eTvOsMainInputSrc);
      }

      Log.d(PipTag, "enable pip result is " + ret);

      return ret.ordinal();
    } catch (TvCommonException e) {
      e.printStackTrace();
    }

    return EnumPipReturn.E_PIP_NOT_SUPPORT.ordinal();
  }


  public boolean disablePop() throws RemoteException {
    boolean isPopdisabled = false;

    // subSrc and isPopEnabled are cleared first, so they are reset even if the library call below
    // fails.
    subSrc = EnumInputSource.E_INPUT_SOURCE_NONE.ordinal();

    try {
      isPopEnabled = false;

      if (null != TvManager.getInstance()) {
           // The screen is muted to black around disablePop. The finally block unmutes it even
           // when disablePop throws, after which the exception is caught below and false is
           // returned.
           TvManager.getInstance().setVideoMute(true, EnumScreenMuteType.E_BLACK, 0,
                  TvOsType.EnumInputSource.values() [TvManager.getInstance().getCurrentInputSource().ordinal()]);
        try {
          isPopdisabled = TvManager.getInstance().getPipManager().disablePop(EnumScalerWindow.E_MAX_WINDOW);
        } finally {
          TvManager.getInstance().setVideoMute(false, EnumScreenMuteType.E_BLACK, 0,
                TvOsType.EnumInputSource.values() [TvManager.getInstance().getCurrentInputSource().ordinal()]);
        }
      }

      return isPopdisabled;
    } catch (TvCommonException e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Forwards to isTravelingModeSupported, with the same guard and fallback as checkPipSupport.
   */
  public boolean checkTravelingModeSupport(int eMainInputSrc, int eSubInputSrc) throws RemoteException {
    if (!isValidInputSource(eMainInputSrc) || !isValidInputSource(eSubInputSrc)) {
      return false;
    }
    EnumInputSource eTvOsMainInputSrc = TvOsType.EnumInputSource.values()[eMainInputSrc];
    EnumInputSource eTvOsSubInputSrc = TvOsType.EnumInputSource.values()[eSubInputSrc];

    try {
      if (null == TvManager.getInstance()) {
        return false;
      }

      return TvManager.getInstance().getPipManager().isTravelingModeSupported(eTvOsMainInputSrc, eTvOsSubInputSrc);
    } catch (TvCommonException e) {
      e.printStackTrace();
    }

    return false;
  }

  public int enableTravelingModeTV(int eMainInputSrc, int eSubInputSrc) throws RemoteException {
    if (!isValidInputSource(eMainInputSrc) || !isValidInputSource(eSubInputSrc)) {
      return EnumPipReturn.E_PIP_NOT_SUPPORT.ordinal();
    }
    destoryPip();
    EnumPipReturn ret = null;
    EnumInputSource eTvOsMainInputSrc = TvOsType.EnumInputSource.values()[eMainInputSrc];
    EnumInputSource eTvOsSubInputSrc = TvOsType.EnumInputSource.values()[eSubInputSrc];

    return EnumPipReturn.E_PIP_NOT_SUPPORT.ordinal();
  }

  public int enableTravelingModeMM(int eMainInputSrc) throws RemoteException {
    if (!isValidInputSource(eMainInputSrc)) {
      return EnumPipReturn.E_PIP_NOT_SUPPORT.ordinal();
    }
    destoryPip();
    EnumInputSource eTvOsMainInputSrc = TvOsType.EnumInputSource.values()[eMainInputSrc];

    return EnumPipReturn.E_PIP_NOT_SUPPORT.ordinal();
  }

  public boolean disableTravelingMode() throws RemoteException {
    return false;
  }

  public boolean getIsPipOn() throws RemoteException {
    return isPipOn;
  }

  /**
   * Only stores the caller's flag in the shared static and always reports true.
   */
  public boolean setPipOnFlag(boolean pipOnFlag) throws RemoteException {
    isPipOn = pipOnFlag;

    return true;
  }
  
  //3D Dual View
  public boolean enable3dDualView(int eMainInputSrc, int eSubInputSrc, VideoWindowType tvOsMainWin,
                         VideoWindowType tvOsSubWin) throws RemoteException {
      // Unlike the PIP paths, the caller's window objects are passed to the library directly,
      // without a copy.
      boolean ret_long = false;
      if (!isValidInputSource(eMainInputSrc) || !isValidInputSource(eSubInputSrc)) {
        return false;
      }
      EnumInputSource eTvOsMainInputSrc = TvOsType.EnumInputSource.values()[eMainInputSrc];
      EnumInputSource eTvOsSubInputSrc = TvOsType.EnumInputSource.values()[eSubInputSrc];
      try {
        if (null != TvManager.getInstance()) {
          ret_long = TvManager.getInstance().getThreeDimensionManager().enable3dDualView(eTvOsMainInputSrc, eTvOsSubInputSrc, tvOsMainWin, tvOsSubWin);
        }
        // Set to true whenever no exception occurs, even when no instance exists and the method
        // returns false.
        isDualViewEnabled = true;
      } catch (TvCommonException e) {
        e.printStackTrace();
        return false;
      }
      
      Log.i("PipBinder", "~~~~~~~***ret_long = "+ ret_long + "~~~~~~~******");
      return ret_long;
  }

  public boolean disable3dDualView() throws RemoteException {
      boolean is3dDualViewdisabled = false;
      try {
              // Cleared before the hardware call. The 3D disable uses the same black-mute and
              // finally-unmute bracket as disablePop.
              isDualViewEnabled = false;

              if (null != TvManager.getInstance()) {
                  TvManager.getInstance().setVideoMute(true, EnumScreenMuteType.E_BLACK, 0,
                  TvOsType.EnumInputSource.values() [TvManager.getInstance().getCurrentInputSource().ordinal()]);
                  try {
                      is3dDualViewdisabled = TvManager.getInstance().getThreeDimensionManager().disable3dDualView();
                  } finally {
                      TvManager.getInstance().setVideoMute(false, EnumScreenMuteType.E_BLACK, 0,
                      TvOsType.EnumInputSource.values() [TvManager.getInstance().getCurrentInputSource().ordinal()]);
                  }
              }

              return is3dDualViewdisabled;
         } catch (TvCommonException e) {
              e.printStackTrace();
         }

         return false;

  }

  /**
   * setPipSubwindow uses this live query to decide whether to remove and recreate the overlay; the
   * static flags in this class play no part in that choice.
   */
  public boolean isPipModeEnabled() throws RemoteException {
    try {
      if (null == TvManager.getInstance()) {
        return false;
      }

      return TvManager.getInstance().getPipManager().isPipModeEnabled();
    } catch(TvCommonException e){
      e.printStackTrace();
    }

    return false;
  }

  public int getPipMode() throws RemoteException {
    // Falls back to E_PIP_MODE_OFF's ordinal when the instance is missing or the call throws.
    EnumPipModes pipMode = EnumPipModes.E_PIP_MODE_OFF;

    try {
      if (null != TvManager.getInstance()) {
        pipMode = TvManager.getInstance().getPipManager().getPipMode();
      }
    } catch (TvCommonException e) {
      e.printStackTrace();
    }

    return pipMode.ordinal();
  }

  public int[] getMainWindowSourceList() throws RemoteException {
    InitSourceList();
    getSourceList();
    // Only the sources that pass the PIP check against subSrc are kept, packed in list order.
    int[] mainsrcarraylist = new int[srclist.size()];
    int length = 0;

    for (int i = 0; i < srclist.size(); i++) {
      // Each candidate is tested as the main source against the stored sub source. For example,
      // with srclist [0, 2, 5] and only 2 passing, the array is [2, 0, 0] with length 1, and
      // copyOf trims it to [2].
      if (checkPipSupport(srclist.get(i), subSrc)) {
        mainsrcarraylist[length++] = srclist.get(i);
      }
    }

    return Arrays.copyOf(mainsrcarraylist, length);
  }
      
 // Private Method
 private void createPip(Bundle bundle) {
    // Sends the "showpip" command with the rectangle bundle. The intent names both its action and
    // its target package, and any exception from startService is only printed.
    Log.d(TAG, "PIP_CREATE");

    Intent pipIntent = new Intent("com.mstar.pipservice").setPackage("com.mstar.pipservice");
    pipIntent.putExtra("cmd", "showpip");
    pipIntent.putExtra("pipdata", bundle);
    try {
        context.startService(pipIntent);
    } catch (Exception e) {
        e.printStackTrace();
    }
}
 private void destoryPip() {
    // Sends "removepip" with no extras. It is sent every time the method runs, whether or not an
    // overlay is currently shown.
    Log.d(TAG, "PIP_DESTROY");
    Intent pipIntent = new Intent("com.mstar.pipservice").setPackage("com.mstar.pipservice");
    pipIntent.putExtra("cmd", "removepip");
    try {
        context.startService(pipIntent);
    } catch (Exception e) {
        e.printStackTrace();
    }
}     
}
