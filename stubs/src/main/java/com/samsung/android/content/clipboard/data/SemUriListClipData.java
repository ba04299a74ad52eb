/* Stand-in for the OEM framework's SemUriListClipData: a clip of several URIs. */
package com.samsung.android.content.clipboard.data;

import android.content.ClipData;
import android.net.Uri;

import java.util.ArrayList;

public class SemUriListClipData extends SemClipData {
    private final ArrayList<Uri> mUris = new ArrayList<>();

    public SemUriListClipData() {
        super(TYPE_URI_LIST);
    }

    public ArrayList<Uri> getUriList() {
        return mUris;
    }

    public void addUri(Uri uri) {
        mUris.add(uri);
    }

    @Override
    public ClipData getClipData() {
        if (mUris.isEmpty()) {
            return null;
        }
        ClipData clip = ClipData.newRawUri("uris", mUris.get(0));
        for (int i = 1; i < mUris.size(); i++) {
            clip.addItem(new ClipData.Item(mUris.get(i)));
        }
        return clip;
    }

    @Override
    Object content() {
        return mUris;
    }
}
