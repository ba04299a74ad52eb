/* Stand-in for the legacy MDM SDK's firewall answer (com.sec.enterprise.firewall): the knox SDK's, converted. */
package com.sec.enterprise.firewall;

public class FirewallResponse extends com.samsung.android.knox.net.firewall.FirewallResponse {
    public FirewallResponse(Result result, String message) {
        super(result, message);
    }

    public static FirewallResponse convertToOld(com.samsung.android.knox.net.firewall.FirewallResponse response) {
        return new FirewallResponse(response.getResult(), response.getMessage());
    }
}
