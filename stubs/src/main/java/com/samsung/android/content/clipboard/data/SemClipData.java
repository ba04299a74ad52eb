/*
 * Stand-in for the OEM framework's com.samsung.android.content.clipboard.data.SemClipData: one clip
 * of the OEM clipboard (type, time, copying uid, id, protected/pinned state) with its Android
 * ClipData form and its forms in other clip types (getAlternateClipData). Parcelling is left out
 * (the service is called in-process).
 */
package com.samsung.android.content.clipboard.data;

import android.content.ClipData;
import android.os.Binder;

import java.util.Objects;
import java.util.UUID;

public class SemClipData {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_HTML = 4;
    public static final int TYPE_INTENT = 8;
    public static final int TYPE_URI = 16;
    public static final int TYPE_URI_LIST = 32;

    private final int mType;
    private long mTimestamp;
    private int mCallerUid;
    private String mClipId;
    private boolean mProtected;

    public SemClipData(int type) {
        mType = type;
        mTimestamp = System.currentTimeMillis();
        mCallerUid = Binder.getCallingUid();
        mClipId = UUID.randomUUID().toString();
    }

    public int getClipType() {
        return mType;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public int getCallerUid() {
        return mCallerUid;
    }

    public void setCallerUid(int uid) {
        mCallerUid = uid;
    }

    public String getClipId() {
        return mClipId;
    }

    public void setClipId(String id) {
        mClipId = id;
    }

    public boolean isProtected() {
        return mProtected;
    }

    public void setProtectedState(boolean protectedState) {
        mProtected = protectedState;
    }

    /** Android's form of the clip. */
    public ClipData getClipData() {
        return null;
    }

    /**
     * This clip in the given type: itself for its own type (or -1); text from HTML (its plain
     * text) and URI (the URI's text); HTML from text; null when it has no such form.
     */
    public SemClipData getAlternateClipData(int type) {
        if (type == mType || type == -1) {
            return this;
        }
        SemClipData alternate = null;
        if (type == TYPE_TEXT) {
            CharSequence text = textForm();
            if (text != null) {
                alternate = new SemTextClipData(text);
            }
        } else if (type == TYPE_HTML && this instanceof SemTextClipData) {
            CharSequence text = ((SemTextClipData) this).getText();
            alternate = new SemHtmlClipData(android.text.TextUtils.htmlEncode(String.valueOf(text)), String.valueOf(text));
        }
        if (alternate != null) {
            alternate.copyIdentity(this);
        }
        return alternate;
    }

    /** Sets the form of this clip in another type; only a text form of a non-text clip is kept. */
    public boolean setAlternateClipData(int type, SemClipData data) {
        return false;
    }

    /** The text the clip gives when pasted as text, or null. */
    CharSequence textForm() {
        return null;
    }

    void copyIdentity(SemClipData from) {
        mTimestamp = from.mTimestamp;
        mCallerUid = from.mCallerUid;
        mClipId = from.mClipId;
        mProtected = from.mProtected;
    }

    /** Clips are equal when they are of one type with the same content. */
    @Override
    public boolean equals(Object o) {
        return o instanceof SemClipData && ((SemClipData) o).mType == mType
                && Objects.equals(((SemClipData) o).content(), content());
    }

    @Override
    public int hashCode() {
        return Objects.hash(mType, content());
    }

    Object content() {
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + mClipId + " type=" + mType + " uid=" + mCallerUid
                + " time=" + mTimestamp + (mProtected ? " protected" : "") + "}";
    }
}
