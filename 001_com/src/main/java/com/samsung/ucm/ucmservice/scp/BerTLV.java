package com.samsung.ucm.ucmservice.scp;

/**
 * A BER-TLV element: tag, length field and value. The length is one byte below 0x80, else 0x81 to
 * 0x83 followed by one to three length bytes. parse reads a whole element tree; write encodes it.
 */
public abstract class BerTLV {
    /** A malformed or inconsistent TLV. */
    public static class BerTLVException extends Exception {
        public BerTLVException(String message) {
            super(message);
        }
    }

    protected Tag mTag;
    /** Length of the value in bytes. */
    protected int mLen;
    /** Depth in the tree, for toString. */
    protected int mLevel;
    /** Bytes of the length field. */
    protected int mLenLength = 1;

    /** Parses the element (with everything nested in it) at the start of data. */
    public static BerTLV parse(byte[] data) throws BerTLVException {
        if (data == null || data.length == 0) {
            throw new BerTLVException("no data");
        }
        return parse(data, 0, data.length, 1);
    }

    static BerTLV parse(byte[] data, int start, int len, int level) throws BerTLVException {
        if (len <= 0 || start >= data.length) {
            throw new BerTLVException("no element at " + start);
        }
        Tag tag = new Tag(data, start);
        if (tag.isConstructed() && !isSpecialPrimitiveTag((byte) tag.getValue())) {
            return new ConstructedBerTLV(data, start, len, level);
        }
        return new PrimitiveBerTLV(data, start, len, level);
    }

    /** Tags with the constructed bit that still hold plain data: none in the SCP parameters. */
    protected static boolean isSpecialPrimitiveTag(byte tag) {
        return false;
    }

    /**
     * Reads the length field at data[off] into mLen.
     *
     * @return the bytes of the length field
     */
    protected int parseLength(byte[] data, int off) throws BerTLVException {
        if (off >= data.length) {
            throw new BerTLVException("no length at " + off);
        }
        int first = data[off] & 0xFF;
        if (first < 0x80) {
            mLen = first;
            mLenLength = 1;
        } else {
            int count = first & 0x7F;
            if (count == 0 || count > 3 || off + count >= data.length) {
                throw new BerTLVException("invalid length field at " + off);
            }
            mLen = 0;
            for (int i = 1; i <= count; i++) {
                mLen = (mLen << 8) | (data[off + i] & 0xFF);
            }
            mLenLength = 1 + count;
        }
        return mLenLength;
    }

    /** Sets the length field's size for the current mLen. */
    protected void updateLenLength() {
        mLenLength = mLen < 0x80 ? 1 : mLen <= 0xFF ? 2 : mLen <= 0xFFFF ? 3 : 4;
    }

    /**
     * Writes the length field at buffer[off].
     *
     * @return the bytes written
     */
    protected int writeLen(byte[] buffer, int off) {
        if (mLenLength == 1) {
            buffer[off] = (byte) mLen;
        } else {
            buffer[off] = (byte) (0x80 | (mLenLength - 1));
            for (int i = 1; i < mLenLength; i++) {
                buffer[off + i] = (byte) (mLen >> ((mLenLength - 1 - i) * 8));
            }
        }
        return mLenLength;
    }

    /** Bytes of the whole element: tag, length field and value. */
    public int getFullLen() {
        return mTag.getLen() + mLenLength + mLen;
    }

    public Tag getTag() {
        return mTag;
    }

    /** This element or the first nested one with the tag; null when none has it. */
    public abstract BerTLV getSubTLV(Tag tag);

    public abstract void remove(Tag tag);

    /** Recomputes the length (of nested elements too) from the values. */
    public abstract void updateLength();

    /**
     * Encodes the element at buffer[off].
     *
     * @return the bytes written
     */
    public abstract int write(byte[] buffer, int off) throws Exception;

    /** The element's encoding. */
    public byte[] write() throws Exception {
        updateLength();
        byte[] buffer = new byte[getFullLen()];
        write(buffer, 0);
        return buffer;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("\n");
        for (int i = 0; i < mLevel - 1; i++) {
            sb.append("  ");
        }
        sb.append("Tag: ").append(mTag).append(" Len: ").append(mLen);
        return sb.toString();
    }
}
