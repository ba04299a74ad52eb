package com.samsung.android.knox.incallui;

import android.telecom.Call;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the in-call UI's TelecomAdapter (outside the project): the calls the in-call
 * service reports (onCallAdded/onCallRemoved), and DTMF tones on a call.
 */
public class TelecomAdapter {
    private static final TelecomAdapter INSTANCE = new TelecomAdapter();

    private final List<Call> mCalls = new CopyOnWriteArrayList<>();

    public static TelecomAdapter getInstance() {
        return INSTANCE;
    }

    public void onCallAdded(Call call) {
        mCalls.add(call);
    }

    public void onCallRemoved(Call call) {
        mCalls.remove(call);
    }

    /** The first call that is dialling, connecting or active; null when there is none. */
    public Call getOutgoingOrActiveCall() {
        for (Call call : mCalls) {
            int state = call.getDetails().getState();
            if (state == Call.STATE_DIALING || state == Call.STATE_CONNECTING || state == Call.STATE_ACTIVE) {
                return call;
            }
        }
        return null;
    }

    public void playDtmfTone(Call call, char digit) {
        call.playDtmfTone(digit);
    }

    public void stopDtmfTone(Call call) {
        call.stopDtmfTone();
    }
}
