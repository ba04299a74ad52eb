package com.android.server.enterprise.content;

import android.content.Context;
import android.net.Uri;
import android.os.UserHandle;

/**
 * The knox policy provider (content://com.sec.knox.provider/<Policy>/<api>): apps watch a
 * policy's uri, and the policy services tell them when its value changes.
 */
public class SecContentProvider {
    public static final String AUTHORITY = "com.sec.knox.provider";

    /** Tells the user's observers of content://com.sec.knox.provider/<path> that the policy changed. */
    public static void notifyPolicyChangesAsUser(Context context, String path, int userId) {
        context.createContextAsUser(UserHandle.of(userId), 0).getContentResolver()
                .notifyChange(Uri.parse("content://" + AUTHORITY + "/" + path), null);
    }
}
