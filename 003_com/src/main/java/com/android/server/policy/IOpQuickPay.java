package com.android.server.policy;

/** The hook surface of OpQuickPay, as its host calls it. */
public interface IOpQuickPay {

}
