package com.android.server.am;

import android.content.Context;

import java.util.Set;

/** The font control hooks (font per user, factory reset, OTA, user change); OnePlusFontController implements it. */
public interface IOpFontController {
    void initForFontCtrl(Context context);
    void changeFontForUser(int userID, int fontID);
    void onFactoryReset();
    void onPreparingForOTA();
    void onOTACompleted();
    void handleUserChange();
    Set<Integer> getFontIDsForUser(int userID);
    void dumpInfos();
}
