/* Stand-in for the cloud connector library (com.android.com.digi.connector), see CloudConnector: a firmware target: its number, the file names it takes, where files go and how much fits. */
package com.android.com.digi.connector.core.facilities.firmware;

public class FirmwareTarget {
    private final int target;
    private final String regex;
    private final String targetPath;
    private final long availableSize;

    public FirmwareTarget(int target, String regex, String targetPath, long availableSize) {
        this.target = target;
        this.regex = regex;
        this.targetPath = targetPath;
        this.availableSize = availableSize;
    }

    public int getTarget() {
        return target;
    }

    public String getRegex() {
        return regex;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public long getAvailableSize() {
        return availableSize;
    }
}
