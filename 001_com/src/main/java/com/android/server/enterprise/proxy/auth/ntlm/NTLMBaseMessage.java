/*
 * Holds the message type and the flag word used by the NTLM message classes. Subclasses encode
 * themselves through createMessageString and decode through processMessageString, reading and
 * changing flags with the helpers here.
 */
package com.android.server.enterprise.proxy.auth.ntlm;

import java.io.IOException;

public abstract class NTLMBaseMessage {
    protected static final byte[] NTLM_HEADER_BYTES = new byte[]{78, 84, 76, 77, 83, 83, 80, 0};
    private static final String TAG = "NTLMBaseMessage";
    private int flags;
    private int messageType;

    public NTLMBaseMessage() {
        this.messageType = 0;
        this.flags = 0;
    }

    public NTLMBaseMessage(int messageType) {
        this.messageType = 0;
        this.flags = 0;
        this.messageType = messageType;
    }

    /**
     * Flags start at zero and setFlags ORs into them, so the result equals the given flags.
     */
    public NTLMBaseMessage(int messageType, int flags) {
        this.messageType = 0;
        this.flags = 0;
        this.messageType = messageType;
        this.setFlags(flags);
    }

    protected abstract String createMessageString();

    protected int getFlags() {
        return this.flags;
    }

    protected int getMessageType() {
        return this.messageType;
    }

    /**
     * True when any bit of the mask is set, so a multi-bit mask passes on a single matching bit.
     */
    protected boolean isFlagSet(int flag) {
        boolean bl = (this.getFlags() & flag) != 0;
        return bl;
    }

    protected abstract void processMessageString(String messageString) throws IOException;

    // Adds the given bits to the current flags.
    protected void setFlags(int flags) {
        this.flags |= flags;
    }

    protected void setThisFlag(int flag, boolean set) {
        // Clears by ANDing with the mask's complement, e.g. flags 12288 with 4096 cleared leaves
        // 8192.
        int newFlags = set ? this.getFlags() | flag : this.getFlags() & (flag ^ -1);
        this.flags = newFlags;
    }
}
