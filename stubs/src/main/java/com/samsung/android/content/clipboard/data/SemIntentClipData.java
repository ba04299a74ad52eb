/* Stand-in for the OEM framework's SemIntentClipData: an intent clip. */
package com.samsung.android.content.clipboard.data;

import android.content.ClipData;
import android.content.Intent;

public class SemIntentClipData extends SemClipData {
    private Intent mIntent;

    public SemIntentClipData() {
        super(TYPE_INTENT);
    }

    public SemIntentClipData(Intent intent) {
        this();
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    @Override
    public ClipData getClipData() {
        return ClipData.newIntent("intent", mIntent);
    }

    @Override
    Object content() {
        return mIntent == null ? null : mIntent.toUri(0);
    }
}
