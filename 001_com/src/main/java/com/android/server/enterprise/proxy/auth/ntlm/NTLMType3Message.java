/*
 * Builds the third NTLM message from the server challenge, the negotiated flags and the user's
 * credentials. The constructor only keeps the fields, and createMessageString computes everything
 * in one pass, using NTLMUtils for the hashes, the responses and the little-endian layout.
 */
package com.android.server.enterprise.proxy.auth.ntlm;

import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * The client's NTLM answer (type 3): the LM and NT responses to the server challenge (NTLM v1,
 * lmCompatibility 1), the domain, user and workstation, with the negotiated flags.
 */
public class NTLMType3Message extends NTLMBaseMessage {
    private final byte[] challenge;
    private final String user;
    private final String password;
    private final String domain;
    private final String workstation;
    private final int lmCompatibility;

    public NTLMType3Message(byte[] challenge, int flags, String user, String password, String domain,
            String workstation, int lmCompatibility) {
        super(3, flags);
        this.challenge = challenge;
        this.user = user;
        this.password = password;
        this.domain = domain;
        this.workstation = workstation;
        this.lmCompatibility = lmCompatibility;
    }

    /** The base64 of the message, or null when the responses cannot be computed. */
    @Override
    public String createMessageString() {
        try {
            // An lmCompatibility below 2 puts the LM-hash response in the LM slot; 2 or more
            // repeats the NT response there. Each response is 24 bytes.
            byte[] lm = lmCompatibility < 2 ? NTLMUtils.response(NTLMUtils.lmHash(password), challenge)
                    : NTLMUtils.response(NTLMUtils.ntHash(password), challenge);
            byte[] nt = NTLMUtils.response(NTLMUtils.ntHash(password), challenge);
            // Domain and workstation are upper-cased and a null one becomes an empty buffer, while
            // the user name keeps its case; all three use the charset the flags select.
            byte[] domainBytes = (domain == null ? "" : domain.toUpperCase()).getBytes(NTLMUtils.charset(getFlags()));
            byte[] userBytes = user.getBytes(NTLMUtils.charset(getFlags()));
            byte[] workstationBytes = (workstation == null ? "" : workstation.toUpperCase()).getBytes(NTLMUtils.charset(getFlags()));
            // A 64-byte fixed header comes before the data. Example: with the unicode flag, domain
            // "CORP" (8 bytes), user "u1" (4 bytes) and no workstation, the message is
            // 64+24+24+8+4 = 124 bytes.
            byte[] message = new byte[64 + lm.length + nt.length + domainBytes.length + userBytes.length + workstationBytes.length];
            System.arraycopy(NTLM_HEADER_BYTES, 0, message, 0, 8);
            NTLMUtils.setUnsignedValue(message, 8, 3, 4);
            // Data follows in buffer order; in that example LM sits at 64, NT at 88, the domain at
            // 112, the user at 120 and the empty workstation at 124.
            int offset = 64;
            NTLMUtils.setSecurityDataAndAttributes(message, 12, offset, lm);
            offset += lm.length;
            NTLMUtils.setSecurityDataAndAttributes(message, 20, offset, nt);
            offset += nt.length;
            NTLMUtils.setSecurityDataAndAttributes(message, 28, offset, domainBytes);
            offset += domainBytes.length;
            NTLMUtils.setSecurityDataAndAttributes(message, 36, offset, userBytes);
            offset += userBytes.length;
            NTLMUtils.setSecurityDataAndAttributes(message, 44, offset, workstationBytes);
            offset += workstationBytes.length;
            // The session-key buffer at 52 is written empty and points at the end of the data.
            NTLMUtils.setSecurityDataAndAttributes(message, 52, offset, null);
            NTLMUtils.setUnsignedValue(message, 60, getFlags(), 4);
            return Base64.encodeToString(message, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    @Override
    protected void processMessageString(String messageString) throws IOException {
    }
}
