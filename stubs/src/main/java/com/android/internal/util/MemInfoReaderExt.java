/*
 * Stand-in for the OEM members of com.android.internal.util.MemInfoReader (a final class on
 * Android 15) that the dynamic hidden app limits read: readLightMemInfo() reads only the lines
 * they need from /proc/meminfo (below the program root), then getFreeSize(), getCachedSizeLegacy()
 * (the page cache, "Cached"), getRbinTotalSize() and getRbinAllocedSize() (the OEM reserved
 * "rbin" memory region, "RbinTotal"/"RbinAlloced") give them in bytes. Missing lines read 0.
 */
package com.android.internal.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class MemInfoReaderExt {
    private long mFreeKb;
    private long mCachedKb;
    private long mRbinTotalKb;
    private long mRbinAllocedKb;

    public void readLightMemInfo() {
        mFreeKb = mCachedKb = mRbinTotalKb = mRbinAllocedKb = 0;
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(System.getProperty("program.root", "") + "/proc/meminfo")),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            return;
        }
        for (String line : text.split("\n")) {
            String[] parts = line.trim().split("[:\\s]+");
            if (parts.length < 2) {
                continue;
            }
            long kb;
            try {
                kb = Long.parseLong(parts[1]);
            } catch (NumberFormatException e) {
                continue;
            }
            switch (parts[0]) {
                case "MemFree":
                    mFreeKb = kb;
                    break;
                case "Cached":
                    mCachedKb = kb;
                    break;
                case "RbinTotal":
                    mRbinTotalKb = kb;
                    break;
                case "RbinAlloced":
                    mRbinAllocedKb = kb;
                    break;
                default:
                    break;
            }
        }
    }

    public long getFreeSize() {
        return mFreeKb * 1024;
    }

    public long getCachedSizeLegacy() {
        return mCachedKb * 1024;
    }

    public long getRbinTotalSize() {
        return mRbinTotalKb * 1024;
    }

    public long getRbinAllocedSize() {
        return mRbinAllocedKb * 1024;
    }
}
