package com.android.server.vcaction;

import android.content.Context;
import com.android.server.inputmethod.InputMethodManagerService;
import com.android.server.wm.DisplayFrames;

/** The hook surface of OpVerificationCodeController, as its host calls it. */
public interface IOpVerificationCodeController {
    void initController(Context context, InputMethodManagerService imms);
    void notifyImeAttributeChanged(int condType, boolean flag);
    void notifyIMELayoutChanged(boolean imeVisible, DisplayFrames displayFrames);
}
