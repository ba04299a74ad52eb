/* Stand-in for the OEM framework's SemUriClipData: a URI clip with the path of its preview image ("" until made). */
package com.samsung.android.content.clipboard.data;

import android.content.ClipData;
import android.net.Uri;

public class SemUriClipData extends SemClipData {
    private Uri mUri;
    private String mThumbnailPath = "";

    public SemUriClipData() {
        super(TYPE_URI);
    }

    public SemUriClipData(Uri uri) {
        this();
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public void setThumbnailPath(String path) {
        mThumbnailPath = path == null ? "" : path;
    }

    @Override
    public ClipData getClipData() {
        return ClipData.newRawUri("uri", mUri);
    }

    @Override
    CharSequence textForm() {
        return mUri == null ? null : mUri.toString();
    }

    @Override
    Object content() {
        return mUri;
    }
}
