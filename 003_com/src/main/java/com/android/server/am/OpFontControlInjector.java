package com.android.server.am;

import android.content.Context;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;
import com.ixlalor.theme.OpFontHelperInjector;

/** Static entry to the font control (IOpFontController) registered as oneplus_font_controller. */
public final class OpFontControlInjector {
    private OpFontControlInjector() {
    }

    private static IOpFontController get() {
        return (IOpFontController) OneplusContextStub.queryInterface(EStubType.oneplus_font_controller);
    }

    public static void initForFontCtrl(Context context) {
        IOpFontController c = get();
        if (c != null) {
            c.initForFontCtrl(context);
        }
    }

    public static void changeFontForUser(int userID, int fontID) {
        IOpFontController c = get();
        if (c != null) {
            c.changeFontForUser(userID, fontID);
        }
    }

    /** Every user back to the default font, with or without font control. */
    public static void resetAllFontLinkToDefault() {
        OpFontHelperInjector.handleFactoryReset();
    }
}
