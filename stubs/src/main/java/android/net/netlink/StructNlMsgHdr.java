/*
 * Stand-in for the netlink message header (android.net.netlink, moved out of the framework in
 * Android 15): 16 bytes in native order, length, type, flags, sequence, port id.
 */
package android.net.netlink;

import java.nio.ByteBuffer;

public class StructNlMsgHdr {
    public static final int STRUCT_SIZE = 16;

    public int nlmsg_len;
    public short nlmsg_type;
    public short nlmsg_flags;
    public int nlmsg_seq;
    public int nlmsg_pid;

    /** The header at the buffer's position, or null when fewer than 16 bytes remain. */
    public static StructNlMsgHdr parse(ByteBuffer buffer) {
        if (buffer == null || buffer.remaining() < STRUCT_SIZE) {
            return null;
        }
        StructNlMsgHdr h = new StructNlMsgHdr();
        h.nlmsg_len = buffer.getInt();
        h.nlmsg_type = buffer.getShort();
        h.nlmsg_flags = buffer.getShort();
        h.nlmsg_seq = buffer.getInt();
        h.nlmsg_pid = buffer.getInt();
        return h;
    }

    public void pack(ByteBuffer buffer) {
        buffer.putInt(nlmsg_len);
        buffer.putShort(nlmsg_type);
        buffer.putShort(nlmsg_flags);
        buffer.putInt(nlmsg_seq);
        buffer.putInt(nlmsg_pid);
    }
}
