package com.ralneza.Utils;

/** Reads "key=value" pairs separated by a delimiter, such as "Key=a,File=b". */
public class KeyValueListParser {
    private final android.util.KeyValueListParser mParser;

    public KeyValueListParser(char delim) {
        mParser = new android.util.KeyValueListParser(delim);
    }

    /** Replaces the pairs; a malformed string leaves none. */
    public void setString(String str) {
        try {
            mParser.setString(str);
        } catch (IllegalArgumentException e) {
            mParser.setString(null);
        }
    }

    public String getString(String key, String def) {
        return mParser.getString(key, def);
    }
}
