/*
 * Parses the base64 challenge the proxy sends in the second NTLM step. The constructor runs
 * processMessageString at once, so a malformed challenge makes construction fail with an
 * IOException.
 */
package com.android.server.enterprise.proxy.auth.ntlm;

import android.util.Base64;

import java.io.IOException;
import java.util.Arrays;

/** The proxy's NTLM challenge (type 2): its flags, target name and 8-byte server challenge. */
public class NTLMType2Message extends NTLMBaseMessage {
    private String targetName;
    private byte[] serverChallengeNonce;

    public NTLMType2Message(String messageString) throws IOException {
        super(2);
        processMessageString(messageString);
    }

    @Override
    protected String createMessageString() {
        return null;
    }

    @Override
    protected void processMessageString(String messageString) throws IOException {
        byte[] message;
        try {
            message = Base64.decode(messageString, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("NTLM challenge is not base64", e);
        }
        // Bytes 0-7 hold the NTLM signature and bytes 8-11 the little-endian message type; 32
        // bytes cover every fixed field read below.
        if (message.length < 32 || !Arrays.equals(Arrays.copyOf(message, 8), NTLM_HEADER_BYTES)
                || NTLMUtils.getUnsignedValue(message, 8, 4) != 2) {
            throw new IOException("not an NTLM challenge");
        }
        // The flags at 20-23 choose the charset of the target name, so they are read before it.
        setFlags(NTLMUtils.getUnsignedValue(message, 20, 4));
        serverChallengeNonce = Arrays.copyOfRange(message, 24, 32);
        try {
            // The security buffer at 12 gives the name's length and offset; a buffer that points
            // past the message makes arraycopy throw, and that becomes an IOException.
            targetName = new String(NTLMUtils.getSecurityData(message, 12), NTLMUtils.charset(getFlags()));
        } catch (IndexOutOfBoundsException e) {
            throw new IOException("NTLM challenge target name out of bounds", e);
        }
    }

    public String getTargetName() {
        return targetName;
    }

    public byte[] getServerChallengeNonce() {
        return serverChallengeNonce;
    }
}
