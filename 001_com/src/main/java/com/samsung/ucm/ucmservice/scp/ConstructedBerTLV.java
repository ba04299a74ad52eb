/*
 * Represents a constructed BER-TLV element: a tag, a length and an ordered list of child elements,
 * either parsed recursively from bytes or built with add. updateLength recomputes lengths from the
 * innermost children outward, and write runs it first so the encoded length matches the children.
 */
package com.samsung.ucm.ucmservice.scp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A BER-TLV element whose value is a sequence of nested elements. */
public class ConstructedBerTLV extends BerTLV {
    /**
     * Children in encoding order: parsing fills it in byte order, add appends to it, and write and
     * toString emit it in that order.
     */
    private final List<BerTLV> mChildren = new ArrayList<>();

    public ConstructedBerTLV(Tag tag) throws BerTLVException {
        // A primitive tag is rejected, so this type only ever heads a constructed element.
        if (!tag.isConstructed()) {
            throw new BerTLVException("Inconsistent tag");
        }
        mTag = tag;
        mLevel = 0;
    }

    /** Parses the element at data[start] and its children; len is the most bytes it may occupy. */
    protected ConstructedBerTLV(byte[] data, int start, int len, int level) throws BerTLVException {
        mLevel = level;
        mTag = new Tag(data, start);
        int off = mTag.getLen();
        // off now counts both tag and length bytes, so the value starts at start + off.
        off += parseLength(data, start + off);
        // Rejects an element whose declared size exceeds the bytes allowed, for example a child
        // declaring 10 bytes when its parent has 6 left.
        if (getFullLen() > len) {
            throw new BerTLVException("Invalid format exception (buffer size max:" + getFullLen() + " got: " + len + ")");
        }
        int end = start + off + mLen;
        for (int pos = start + off; pos < end; ) {
            // Each child may use only the bytes before end, so it cannot run past its parent's
            // value.
            BerTLV child = BerTLV.parse(data, pos, end - pos, level + 1);
            mChildren.add(child);
            pos += child.getFullLen();
        }
    }

    public void add(BerTLV tlv) {
        // The child's level becomes one deeper than this element's.
        tlv.mLevel = mLevel + 1;
        mChildren.add(tlv);
    }

    @Override
    public BerTLV getSubTLV(Tag tag) {
        // The search is depth-first and checks this element before its children, so it returns the
        // first match in encoding order.
        if (mTag.equals(tag)) {
            return this;
        }
        for (BerTLV child : mChildren) {
            BerTLV found = child.getSubTLV(tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public void remove(Tag tag) {
        // Matching direct children are dropped and the others are searched in turn; nothing inside
        // a dropped child is examined.
        for (Iterator<BerTLV> it = mChildren.iterator(); it.hasNext(); ) {
            BerTLV child = it.next();
            if (child.getTag().equals(tag)) {
                it.remove();
            } else {
                child.remove(tag);
            }
        }
    }

    @Override
    public void updateLength() {
        mLen = 0;
        for (BerTLV child : mChildren) {
            // A child is updated before its full length is added, so nested lengths are current.
            child.updateLength();
            mLen += child.getFullLen();
        }
        updateLenLength();
    }

    @Override
    public int write(byte[] buffer, int off) throws Exception {
        // Recomputing before the tag is written keeps the length bytes consistent with children
        // added or removed since parsing.
        updateLength();
        off += mTag.write(buffer, off);
        off += writeLen(buffer, off);
        for (BerTLV child : mChildren) {
            off += child.write(buffer, off);
        }
        // The return value is the number of bytes this element takes, which a parent adds to its
        // offset, as the loop above does.
        return getFullLen();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        for (BerTLV child : mChildren) {
            sb.append(child);
        }
        return sb.toString();
    }
}
