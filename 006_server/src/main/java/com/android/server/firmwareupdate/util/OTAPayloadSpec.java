/*
 * Describes the payload a streaming update reads: a URL, a byte offset and size within it, and a
 * list of property strings. Values are set on a Builder, then build() passes that Builder to the
 * private constructor, which reads each field once. The spec is Serializable.
 */
package com.android.server.firmwareupdate.util;

import java.io.Serializable;
import java.util.List;

/**
 * Immutable non-incremental payload spec to run a non-incremental streaming update.
 * It is part of the {@link UpdateData}.
 */
public class OTAPayloadSpec implements Serializable {
    private static final long serialVersionUID = 41043L;

    private final String url;
    private final long offset;
    private final long size;
    private final List<String> properties;

    private OTAPayloadSpec(Builder builder) {
        this.url = builder.mUrl;
        this.offset = builder.mOffset;
        this.size = builder.mSize;
        this.properties = builder.mProperties;
    }

    public String getUrl() {
        return url;
    }

    public long getOffset() {
        return offset;
    }

    public long getSize() {
        return size;
    }

    public List<String> getProperties() {
        return properties;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Fields left unset keep Java defaults, so URL and properties are null and offset and size are
     * zero. build() checks none of them, so a spec can be built with no URL.
     */
    public static class Builder {
        private String mUrl;
        private long mOffset;
        private long mSize;
        private List<String> mProperties;

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder offset(long offset) {
            mOffset = offset;
            return this;
        }

        public Builder size(long size) {
            mSize = size;
            return this;
        }

        public Builder properties(List<String> properties) {
            mProperties = properties;
            return this;
        }

        /**
         * Each call makes a new spec from the Builder's current values, so one Builder can produce
         * several specs.
         */
        public OTAPayloadSpec build() {
            return new OTAPayloadSpec(this);
        }
    }
}
