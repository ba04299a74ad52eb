/*
 * Builds the base64 first message of the NTLM handshake: a 32-byte fixed part holding header
 * bytes, type 1 and the flags, followed by optional uppercased domain and workstation bytes in
 * Cp850. The encoded string is cached after the first build. processMessageString does nothing for
 * this type.
 */
package com.android.server.enterprise.proxy.auth.ntlm;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class NTLMType1Message
extends NTLMBaseMessage {
    /**
     * Every constructor starts from these default flags; the three-argument constructor ORs the
     * caller's flags on top, so it cannot remove default bits.
     */
    private static int defaultFlagSet = 557575;
    private String domain = null;
    private String type1MessageString = null;
    private String workstation = null;

    public NTLMType1Message() {
        super(1, defaultFlagSet);
    }

    public NTLMType1Message(int flags, String domain, String workstation) {
        super(1, defaultFlagSet);
        this.setFlags(flags);
        this.domain = domain;
        this.workstation = workstation;
    }

    @Override
    protected String createMessageString() {
        // The first encoding is cached, so later calls return the same string without rebuilding
        // it.
        if (this.type1MessageString != null) {
            return this.type1MessageString;
        }
        byte[] domainBytes = null;
        byte[] workstationBytes = null;
        try {
            // Bit 4096 is set only when a non-empty domain exists and cleared otherwise, so the
            // flags match whether domain bytes are written; bit 8192 does the same for the
            // workstation.
            if (this.domain != null && this.domain.length() > 0) {
                domainBytes = this.domain.toUpperCase().getBytes("Cp850");
                this.setThisFlag(4096, true);
            } else {
                this.setThisFlag(4096, false);
            }
            if (this.workstation != null && this.workstation.length() > 0) {
                workstationBytes = this.workstation.toUpperCase().getBytes("Cp850");
                this.setThisFlag(8192, true);
            } else {
                this.setThisFlag(8192, false);
            }
            // Example: domain "corp" and no workstation give lengths 4 and 0, so the message is 36
            // bytes.
            int domainLength = domainBytes == null ? 0 : domainBytes.length;
            int workstationLength = workstationBytes == null ? 0 : workstationBytes.length;
            // 32-byte fixed header followed by the domain and workstation payloads
            byte[] message = new byte[domainLength + workstationLength + 32];
            System.arraycopy(NTLM_HEADER_BYTES, 0, message, 0, 8);
            // Offset 8 takes the message type 1 and offset 12 the flags, each written with width
            // 4.
            NTLMUtils.setUnsignedValue(message, 8, 1, 4);
            NTLMUtils.setUnsignedValue(message, 12, this.getFlags(), 4);
            if (this.isFlagSet(4096)) {
                // The domain payload starts right after the 32-byte fixed part, and the
                // workstation payload after the domain.
                NTLMUtils.setSecurityDataAndAttributes(message, 16, 32, domainBytes);
            }
            if (this.isFlagSet(8192)) {
                NTLMUtils.setSecurityDataAndAttributes(message, 24, 32 + domainLength, workstationBytes);
            }
            // Flag 2 is Base64.NO_WRAP, which keeps the encoded message on one line as the single
            // header value requires.
            this.type1MessageString = Base64.encodeToString(message, 2);
            return this.type1MessageString;
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            // Returns null when the runtime does not support the Cp850 charset.
            return null;
        }
    }

    @Override
    protected void processMessageString(String messageString) throws IOException {
    }
}
