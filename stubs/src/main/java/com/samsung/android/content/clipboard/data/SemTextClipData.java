/* Stand-in for the OEM framework's SemTextClipData: a text clip. */
package com.samsung.android.content.clipboard.data;

import android.content.ClipData;

public class SemTextClipData extends SemClipData {
    private CharSequence mText = "";

    public SemTextClipData() {
        super(TYPE_TEXT);
    }

    public SemTextClipData(CharSequence text) {
        this();
        setText(text);
    }

    public CharSequence getText() {
        return mText;
    }

    public boolean setText(CharSequence text) {
        mText = text == null ? "" : text;
        return true;
    }

    @Override
    public ClipData getClipData() {
        return ClipData.newPlainText("text", mText);
    }

    @Override
    CharSequence textForm() {
        return mText;
    }

    @Override
    Object content() {
        return mText.toString();
    }
}
