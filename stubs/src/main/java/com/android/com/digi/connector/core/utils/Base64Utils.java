/* Stand-in for the cloud connector library (com.android.com.digi.connector), see CloudConnector: Base64. */
package com.android.com.digi.connector.core.utils;

import java.util.Base64;

public final class Base64Utils {
    private Base64Utils() {
    }

    public static byte[] decode(String data) {
        return Base64.getMimeDecoder().decode(data);
    }
}
