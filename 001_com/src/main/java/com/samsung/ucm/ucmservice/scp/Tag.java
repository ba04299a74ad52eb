/*
 * Describes one BER-TLV tag: its class from the top two bits of the first byte, whether it is
 * constructed from bit 0x20, its length in bytes, and its value as a big-endian int. A tag can be
 * built from one byte, from a two-byte short, or by parsing a TLV buffer, where a first byte whose
 * low five bits are 0x1F starts a multi-byte tag. write puts the same bytes back into a buffer,
 * and toString and getDescription give readable forms for logs.
 */
package com.samsung.ucm.ucmservice.scp;

public class Tag {

    // to be used for tag class information: tag[0] & 0xC0 (mask = 11000000)
    public static final byte CLASS_APPLICATION = (byte) 0x40; // 01
    public static final byte CLASS_CONTEXT_SPECIFIC = (byte) 0x80; // 10
    public static final byte CLASS_PRIVATE = (byte) 0xC0; // 11
    public static final byte CLASS_UNIVERSAL = (byte) 0x00; // 00
    public static final byte MASK_CLASS = (byte) 0xC0; // 11000000

    /**
     * Bit 0x20 of the first byte marks a constructed tag. Low five bits equal to 0x1F mean more
     * tag bytes follow.
     */
    public static final byte MASK_CONSTRUCTED_TAG = (byte) 0x20; // 00100000
    public static final byte MASK_TAG_VALUE = (byte) 0x1F; // 00011111
    /**
     * Known values named by getDescription. Multi-byte tags such as 0x9F65 are matched by their
     * full big-endian value.
     */
    public static final int TAG_APPLICATION_AID = 0x84; // application AID
    public static final int TAG_FILE_CONTROL_INFO = 0x6F; // fci
    public static final int TAG_KEY_INFORMATION_DATA_OBJECT = 0xC0; // Key information data object
    public static final int TAG_KEY_INFORMATION_TEMPLATE = 0xE0; // Key information template

    public static final int TAG_MAX_CMD_LEN = 0x9F65; // max cmd len

    public static final int TAG_OID = 0x6;
    public static final int TAG_PROPRIETARY_DATA = 0xA5; // proprietary data
    public static final int TAG_SCP_OPTIONS = 0x64; // scp options
    public static final int TAG_SECURITY_DOMAIN_MGMT = 0x73; // domain management
    private byte mClass;
    private String mDescription;
    private boolean mIsContructed;
    private int mLen;

    private int mValue;

    /**
     * Single-byte tag. The value is the byte read as unsigned, so 0x84 stays 0x84 rather than
     * -124.
     */
    public Tag(byte tag) {

        mClass = (byte) (tag & 0xc0);
        mIsContructed = (tag & 0x20) == 0x20;
        mLen = 1;
        mValue = tag & 0xFF;

        mDescription = getDescription();
    }

    /**
     * Two-byte tag. The class and constructed bit come from the high byte, and the length is
     * always 2, even when the high byte is zero.
     */
    public Tag(short tag) {

        mClass = (byte) (tag >> 8 & 0xc0);
        mIsContructed = ((tag >> 8) & 0x20) == 0x20;
        mLen = 2;
        mValue = tag & 0xFFFF;

        mDescription = getDescription();
    }

    /**
     * Parses the tag at offset. When the first byte's low five bits are all set, more bytes are
     * appended while the byte just read has bit 0x80 set. Example: 9F 65 gives value 0x9F65 with
     * length 2, because 0x65 lacks 0x80. A tag longer than three bytes throws BerTLVException.
     */
    public Tag(byte[] tlv, int offset) throws BerTLV.BerTLVException {

        mClass = (byte) (tlv[offset] & 0xc0);
        mIsContructed = (tlv[offset] & 0x20) == 0x20;
        mLen = 1;
        mValue = tlv[offset] & 0xFF;

        if ((tlv[offset] & 0x1F) == 0x1F) {
            // multi-byte tag
            do {
                mLen++;
                mValue = mValue << 8 | tlv[++offset] & 0xFF;
            } while ((tlv[offset] & 0x80) == 0x80);
        }

        if (mLen <= 3) { // support up to 3-byte tag
            mDescription = getDescription();
        } else {
            throw new BerTLV.BerTLVException("Invalid tag");
        }

    }

    /**
     * Compares only the tag value. This overloads rather than overrides Object.equals, so
     * collections calling equals(Object) still compare identity.
     */
    public boolean equals(Tag other) {
        return (other.getValue() == mValue);
    }

    /**
     * Returns a fixed name for the known tag values and "Unknown" for anything else.
     */
    public String getDescription() {

        String des = ("");
        switch (mValue) {
            case TAG_OID:
                des += ("TAG_OID");
                break;
            case TAG_SCP_OPTIONS:
                des += ("TAG_SCP_OPTIONS");
                break;
            case TAG_FILE_CONTROL_INFO:
                des += ("TAG_FILE_CONTROL_INFO");
                break;
            case TAG_SECURITY_DOMAIN_MGMT:
                des += ("TAG_SECURITY_DOMAIN_MGMT");
                break;
            case TAG_APPLICATION_AID:
                des += ("TAG_APPLICATION_AID");
                break;
            case TAG_PROPRIETARY_DATA:
                des += ("TAG_PROPRIETARY_DATA");
                break;
            case TAG_KEY_INFORMATION_DATA_OBJECT:
                des += ("TAG_KEY_INFORMATION_DATA_OBJECT");
                break;
            case TAG_KEY_INFORMATION_TEMPLATE:
                des += ("TAG_KEY_INFORMATION_TEMPLATE");
                break;
            case TAG_MAX_CMD_LEN:
                des += ("TAG_MAX_CMD_LEN");
                break;
            default:
                des += ("Unknown");
                break;
        }
        return des;
    }

    public int getLen() {
        return mLen;
    }

    public int getValue() {
        return mValue;
    }

    public boolean isConstructed() {
        return mIsContructed;
    }

    public String toString() {
        // Adding 0x1000000 forces seven hex digits so leading zeros survive, and substring keeps
        // the last mLen*2 of them. Example: value 0x84 with length 1 gives "1000084", then "84".
        String tagString = Integer.toString(0x1000000 + (mValue & 0xFFFFFF), 16);
        tagString = tagString.substring(7 - mLen * 2);

        tagString += " (";

        switch (mClass) {
            case CLASS_APPLICATION:
                tagString += "APPLICATION CLASS";
                break;
            case CLASS_CONTEXT_SPECIFIC:
                tagString += "CONTEXT SPECIFIC CLASS";
                break;
            case CLASS_PRIVATE:
                tagString += "PRIVATE CLASS";
                break;
            case CLASS_UNIVERSAL:
                tagString += "UNIVERSAL CLASS";
                break;
            default:
                tagString += "INVALID CLASS";
                break;
        }

        tagString += " - " + mDescription + " - ";
        tagString += (mIsContructed) ? "CONSTRUCTED" : "PRIMITIVE";
        tagString += ")";

        return tagString;
    }

    /**
     * Writes the tag big-endian, most significant byte first, and returns the number of bytes
     * written; buf needs mLen free bytes from offset. Example: 0x9F65 with length 2 writes 9F,
     * then 65.
     */
    public int write(byte[] buf, int offset) {

        for (int i = 1; i <= mLen; i++) {
            buf[offset++] = (byte) ((mValue >> (mLen - i) * 8) & 0xFF);
        }

        return mLen;
    }
}
