/*
 * Stand-in for the OEM framework's SemImageClipData: an image clip (its bitmap file, an optional
 * extra data file, the content URI the clipboard provider gives it).
 */
package com.samsung.android.content.clipboard.data;

import android.content.ClipData;
import android.net.Uri;

import java.io.File;

public class SemImageClipData extends SemClipData {
    private String mBitmapPath = "";
    private String mExtraDataPath = "";
    private Uri mContentUri;

    public SemImageClipData() {
        super(TYPE_IMAGE);
    }

    public String getBitmapPath() {
        return mBitmapPath;
    }

    public boolean setBitmapPath(String path) {
        mBitmapPath = path == null ? "" : path;
        return true;
    }

    public boolean HasExtraData() {
        return !mExtraDataPath.isEmpty();
    }

    public String getExtraDataPath() {
        return mExtraDataPath;
    }

    public void setExtraDataPath(String path) {
        mExtraDataPath = path == null ? "" : path;
    }

    public Uri getContentUri() {
        return mContentUri;
    }

    public void setContentUri(Uri uri) {
        mContentUri = uri;
    }

    @Override
    public ClipData getClipData() {
        Uri uri = mContentUri != null ? mContentUri : Uri.fromFile(new File(mBitmapPath));
        return ClipData.newRawUri("image", uri);
    }

    @Override
    Object content() {
        return mBitmapPath;
    }
}
