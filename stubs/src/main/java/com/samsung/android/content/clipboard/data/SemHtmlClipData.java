/*
 * Stand-in for the OEM framework's SemHtmlClipData: an HTML clip with its plain text and the path
 * of a preview image ("" until one is made).
 */
package com.samsung.android.content.clipboard.data;

import android.content.ClipData;

public class SemHtmlClipData extends SemClipData {
    private String mHtml = "";
    private String mPlainText = "";
    private String mThumbnailImagePath = "";

    public SemHtmlClipData() {
        super(TYPE_HTML);
    }

    public SemHtmlClipData(String html, String plainText) {
        this();
        setHtmlWithImagePath(html, plainText);
    }

    public String getHtml() {
        return mHtml;
    }

    public String getPlainText() {
        return mPlainText;
    }

    public void setHtmlWithImagePath(String html, String plainText) {
        mHtml = html == null ? "" : html;
        mPlainText = plainText == null ? "" : plainText;
    }

    public String getThumbnailImagePath() {
        return mThumbnailImagePath;
    }

    public void setThumbnailImagePath(String path) {
        mThumbnailImagePath = path == null ? "" : path;
    }

    /** An empty text form given to an HTML clip is filled with its plain text. */
    @Override
    public boolean setAlternateClipData(int type, SemClipData data) {
        if (type == TYPE_TEXT && data instanceof SemTextClipData) {
            SemTextClipData text = (SemTextClipData) data;
            if (text.getText().length() == 0) {
                text.setText(mPlainText);
            }
            return true;
        }
        return false;
    }

    @Override
    public ClipData getClipData() {
        return ClipData.newHtmlText("html", mPlainText, mHtml);
    }

    @Override
    CharSequence textForm() {
        return mPlainText;
    }

    @Override
    Object content() {
        return mHtml;
    }
}
