package com.android.server.enterprise.dlp;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** Formats of the DLP configuration's comma-separated lists. */
public class DLPUtils {
    private static final String DELIMITER = ",";

    /** The entries trimmed, without empty ones, joined by commas. */
    public static String getDelimFormattedList(Set<String> entries) {
        Set<String> clean = new LinkedHashSet<>();
        for (String entry : entries) {
            if (entry != null && !entry.trim().isEmpty()) {
                clean.add(entry.trim());
            }
        }
        return TextUtils.join(DELIMITER, clean);
    }

    /** File extensions as the DLP layer takes them: lower case, without a leading dot, each once. */
    public static String getMergedExtensions(String extensions) {
        if (extensions == null) {
            return null;
        }
        Set<String> merged = new LinkedHashSet<>();
        for (String extension : extensions.split(DELIMITER)) {
            String e = extension.trim().toLowerCase();
            while (e.startsWith(".")) {
                e = e.substring(1);
            }
            merged.add(e);
        }
        return getDelimFormattedList(merged);
    }

    /** Domains as host names: lower case, without scheme, "www.", port or path, each once; "*" stays. */
    public static String getFormatedDomainList(String domains) {
        if (domains == null) {
            return null;
        }
        Set<String> hosts = new LinkedHashSet<>();
        for (String domain : Arrays.asList(domains.split(DELIMITER))) {
            String host = domain.trim().toLowerCase().replaceFirst("^[a-z]+://", "").replaceFirst("^www\\.", "");
            host = host.split("[/:]", 2)[0];
            hosts.add(host);
        }
        return getDelimFormattedList(hosts);
    }
}
