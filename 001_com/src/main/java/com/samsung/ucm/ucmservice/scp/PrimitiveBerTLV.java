/*
 * Represents a BER-TLV element whose value is plain bytes with no children. It is built either
 * from a tag and a value array or by parsing a buffer at an offset. write emits tag, length and
 * value in that order. getSubTLV matches only the element itself, so lookups on a primitive never
 * search deeper.
 */
package com.samsung.ucm.ucmservice.scp;

import android.util.Log;

public class PrimitiveBerTLV extends BerTLV {

    private byte[] mValue;

    /**
     * Copies the value, so later changes to the caller's array don't alter this element. A
     * constructed tag is refused unless isSpecialPrimitiveTag accepts its low byte.
     */
    public PrimitiveBerTLV(Tag tag, byte[] value) throws BerTLVException {
        StringBuilder sb = new StringBuilder();
        sb.append("PrimitiveBerTLV :: tag:0x");
        sb.append(Integer.toHexString(tag.getValue()));
        Log.e("BERTLV::Prim",sb.toString());

        if ((tag.isConstructed()) && (!isSpecialPrimitiveTag((byte) tag.getValue()))) {
            throw new BerTLVException("Inconsistent tag");
        }
        mLevel = 0;
        mTag = tag;
        mLen = value.length;
        mValue = new byte[mLen];
        System.arraycopy(value, 0, mValue, 0, mLen);
    }

    /**
     * Parses the element at start, where len is the number of bytes available. The whole element,
     * as measured by getFullLen, must fit in len or a BerTLVException is thrown.
     */
    protected PrimitiveBerTLV(byte[] data, int start, int len, int level)
            throws BerTLVException {
        int off = 0;
        int containerLen = 0;

        mLevel = level;
        mTag = new Tag(data, start);

        /* skip the tag, then parse the length field */
        off += mTag.getLen();
        // containerLen is the size of the length field itself, so after adding it off points at
        // the first value byte.
        containerLen = parseLength(data, start + off);
        off += containerLen;

        if (getFullLen() <= len) { /* checking for format exceptions */
            mValue = new byte[mLen];
            System.arraycopy(data, start + off, mValue, 0, mLen);
        }
        else {
            throw new BerTLVException("Invalid format exception (buffer size max:" +
                    getFullLen() + " got: " + len + ")");
        }
    }

    @Override
    public BerTLV getSubTLV(Tag tag) {
        if (mTag.equals(tag)) {
            return this;
        } else {
            return null;
        }
    }

    public byte[] getValue() {
        return mValue;
    }

    @Override
    public void remove(Tag tag) {
        /* do nothing */
    }

    @Override
    public String toString() {
        try {
            updateLength();
        } catch (Exception e) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("\n ");
        // Nested elements are indented two spaces per level below the first.
        for (int i = 0; i < (mLevel - 1); i++) {
            sb.append("  ");
        }
        sb.append("Value: ");
        for (byte b : mValue) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    @Override
    public void updateLength() {
        updateLenLength();
    }

    @Override
    public int write(byte[] buffer, int off) throws Exception {
        updateLenLength();

        off += mTag.write(buffer, off);
        off += writeLen(buffer, off);
        System.arraycopy(mValue, 0, buffer, off, mLen);
        off += mLen;

        return getFullLen();
    }
}
