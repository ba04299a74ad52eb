package com.android.server.vcaction;

/** The hook surface of OpVerificationCodeController, as its host calls it. */
public interface IOpVerificationCodeController {

}
