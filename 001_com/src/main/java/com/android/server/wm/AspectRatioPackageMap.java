package com.android.server.wm;

import java.util.HashMap;

/**
 * The per-user choice of full-screen (maximum aspect ratio) apps: package name to 1 (on) or 0
 * (off). AspectRatioController writes it with Java serialization to
 * /data/system/conventionalmode/&lt;user&gt;/PackageMap. (Own class: the OEM one is not in the
 * decompiled code; its serialVersionUID is unknown, so maps written by the OEM build are not read
 * back: such a user starts with an empty map.)
 */
public class AspectRatioPackageMap extends HashMap<String, Integer> {
    private static final long serialVersionUID = 1L;
}
