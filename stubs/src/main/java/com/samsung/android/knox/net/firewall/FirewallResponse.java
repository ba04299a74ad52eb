/* Stand-in for the knox SDK's answer of the firewall service to one request: its result and a message. */
package com.samsung.android.knox.net.firewall;

public class FirewallResponse {
    public enum Result { SUCCESS, FAILED, NO_CHANGES }

    private final Result mResult;
    private final String mMessage;

    public FirewallResponse(Result result, String message) {
        mResult = result;
        mMessage = message;
    }

    public Result getResult() {
        return mResult;
    }

    public String getMessage() {
        return mMessage;
    }
}
