package com.att.iqi;

import com.att.iqi.lib.IQIManager;
import com.att.iqi.lib.Metric;

import java.util.List;

/**
 * A metric source that listens (to broadcasts) only while the agent's profile collects one of its
 * metrics: startListen registers for profile changes and starts listening when needed;
 * onProfileChanged starts or stops listening as the profile changes.
 */
public abstract class ReceiverMetricSource implements IQIManager.ProfileChangeListener {
    protected IQIManager mClient;
    private boolean mListening;
    private boolean mRegistered;

    protected abstract void startListening();

    protected abstract void beginListening();

    protected abstract void endListening();

    protected abstract List<Metric.ID> getMetricList();

    protected void startListen() {
        synchronized (this) {
            if (!mRegistered) {
                mRegistered = true;
                mClient.registerProfileChangeListener(this);
            }
        }
        updateListening();
    }

    @Override
    public void onProfileChanged() {
        updateListening();
    }

    private synchronized void updateListening() {
        boolean wanted = false;
        for (Metric.ID id : getMetricList()) {
            wanted |= mClient.shouldSubmitMetric(id);
        }
        if (wanted && !mListening) {
            beginListening();
            mListening = true;
        } else if (!wanted && mListening) {
            endListening();
            mListening = false;
        }
    }
}
