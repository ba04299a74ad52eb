/*
 * Pairs an OTAPayloadSpec with a list of extra property strings for a streaming update. Callers
 * fill a Builder, adding properties one at a time or as a whole list, and toBuilder() loads an
 * existing instance back into a Builder so a changed copy can be derived.
 */
package com.android.server.firmwareupdate.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable update data to run a non-incremental streaming update.
 */
public class UpdateData {
    private final OTAPayloadSpec payload;
    private final List<String> extraProperties;

    UpdateData(Builder builder) {
        this.payload = builder.mPayload;
        // Copies the builder's list so later builder changes do not reach this instance. A null
        // list becomes an empty one, so getExtraProperties() never returns null.
        this.extraProperties = builder.mExtraProperties == null ? new ArrayList<>() : new ArrayList<>(builder.mExtraProperties);
    }

    public OTAPayloadSpec getPayload() {
        return payload;
    }

    public List<String> getExtraProperties() {
        return extraProperties;
    }

    public Builder toBuilder() {
        return newBuilder()
                .setPayload(payload)
                .setExtraProperties(extraProperties);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private OTAPayloadSpec mPayload;
        private List<String> mExtraProperties;

        public Builder setPayload(OTAPayloadSpec payload) {
            this.mPayload = payload;
            return this;
        }

        public Builder setExtraProperties(List<String> payloadProperties) {
            mExtraProperties = new ArrayList<>(payloadProperties);
            return this;
        }

        public Builder addExtraProperty(String props) {
            // Creates the list on first use so properties can be added without first calling
            // setExtraProperties.
            if (mExtraProperties == null) {
                mExtraProperties = new ArrayList<>();
            }

            this.mExtraProperties.add(props);
            return this;
        }

        public UpdateData build() {
            return new UpdateData(this);
        }
    }
}
