package com.att.iqi.lib;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hub between the metric sources of this process and the IQ agent. The agent sets the profile
 * (the metrics it collects), queries metrics and sends sourcing events; the sources register for
 * those and submit metrics, which are serialized here and kept until the agent drains them.
 */
public class IQIManager {
    /** Called when the agent queries a metric; data is the query's argument, may be null. */
    public interface MetricQueryCallback {
        void onMetricQueried(Metric.ID id, ByteBuffer data);
    }

    /** Called when the agent sends a sourcing event for a metric (e.g. "FILTER"). */
    public interface MetricSourcingListener {
        void onMetricSourcing(Metric.ID id, ByteBuffer data);
    }

    /** Called after the agent changed the profile. */
    public interface ProfileChangeListener {
        void onProfileChanged();
    }

    /** One submitted metric: its ID and its serialized payload. */
    public static final class SubmittedMetric {
        public final Metric.ID id;
        public final byte[] payload;

        SubmittedMetric(Metric.ID id, byte[] payload) {
            this.id = id;
            this.payload = payload;
        }
    }

    private static final int MAX_PAYLOAD = 64 * 1024;
    private static IQIManager sInstance;

    private final Map<Metric.ID, List<MetricQueryCallback>> mQueryCallbacks = new ConcurrentHashMap<>();
    private final Map<Metric.ID, List<MetricSourcingListener>> mSourcingListeners = new ConcurrentHashMap<>();
    private final List<ProfileChangeListener> mProfileListeners = new CopyOnWriteArrayList<>();
    private volatile Set<Metric.ID> mProfile = new HashSet<>();
    private final List<SubmittedMetric> mSubmitted = new ArrayList<>();

    public static synchronized IQIManager getInstance() {
        if (sInstance == null) {
            sInstance = new IQIManager();
        }
        return sInstance;
    }

    public void registerQueryCallback(Metric.ID id, MetricQueryCallback callback) {
        mQueryCallbacks.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).add(callback);
    }

    public void registerMetricSourcingListener(Metric.ID id, MetricSourcingListener listener) {
        mSourcingListeners.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void registerProfileChangeListener(ProfileChangeListener listener) {
        mProfileListeners.add(listener);
    }

    /** True when the agent's profile collects this metric. */
    public boolean shouldSubmitMetric(Metric.ID id) {
        return mProfile.contains(id);
    }

    /**
     * Serializes the metric and keeps it for the agent, when the profile collects it. The metric
     * object may be reused by the caller afterwards.
     *
     * @return true when the metric was taken
     */
    public boolean submitMetric(Metric metric) {
        Metric.ID id = metric.getId();
        if (!shouldSubmitMetric(id)) {
            return false;
        }
        ByteBuffer data = ByteBuffer.allocate(MAX_PAYLOAD);
        int length;
        try {
            length = metric.serialize(data);
        } catch (BufferOverflowException e) {
            return false;
        }
        byte[] payload = new byte[length];
        data.flip();
        data.get(payload);
        synchronized (mSubmitted) {
            mSubmitted.add(new SubmittedMetric(id, payload));
        }
        return true;
    }

    /** Agent side: sets the collected metrics and tells the sources. */
    public void setProfile(Collection<Metric.ID> profile) {
        mProfile = new HashSet<>(profile);
        for (ProfileChangeListener listener : mProfileListeners) {
            listener.onProfileChanged();
        }
    }

    /** Agent side: queries a metric from the sources registered for it. */
    public void queryMetric(Metric.ID id, ByteBuffer data) {
        for (MetricQueryCallback callback : mQueryCallbacks.getOrDefault(id, List.of())) {
            callback.onMetricQueried(id, data == null ? null : data.duplicate());
        }
    }

    /** Agent side: sends a sourcing event for a metric. */
    public void sourceMetric(Metric.ID id, ByteBuffer data) {
        for (MetricSourcingListener listener : mSourcingListeners.getOrDefault(id, List.of())) {
            listener.onMetricSourcing(id, data == null ? null : data.duplicate());
        }
    }

    /** Agent side: the metrics submitted since the last call, oldest first. */
    public List<SubmittedMetric> drainSubmittedMetrics() {
        synchronized (mSubmitted) {
            List<SubmittedMetric> result = new ArrayList<>(mSubmitted);
            mSubmitted.clear();
            return result;
        }
    }
}
