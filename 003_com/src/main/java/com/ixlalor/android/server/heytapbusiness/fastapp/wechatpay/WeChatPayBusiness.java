package com.ixlalor.android.server.heytapbusiness.fastapp.wechatpay;

import android.content.ComponentName;

import com.ixlalor.android.server.heytapbusiness.fastapp.FastAppBusiness;

/** WeChat pay from a fast app: the origin app's component is answered as the fast app's component. */
public final class WeChatPayBusiness extends FastAppBusiness {
    private static final WeChatPayBusiness sInstance = new WeChatPayBusiness();

    private WeChatPayBusiness() {
        super("wechatpay");
    }

    public static WeChatPayBusiness getInstance() {
        return sInstance;
    }

    /** The fast app's component for the flattened origin component, or null. */
    public ComponentName runBusiness(String originAppCmp) {
        String fastAppCmp = getValue(originAppCmp);
        return fastAppCmp == null ? null : ComponentName.unflattenFromString(fastAppCmp);
    }
}
