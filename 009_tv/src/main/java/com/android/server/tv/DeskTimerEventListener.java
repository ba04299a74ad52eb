package com.android.server.tv;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.mstar.android.tv.ITimerEventClient;
import com.mstar.android.tvapi.common.TimerManager;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Forwards TimerManager events to every registered client. It drops the TimerManager argument, and
 * every handler returns false.
 */
public class DeskTimerEventListener implements TimerManager.OnTimerEventListener {

    /**
     * Ten constants, in the same order as the handlers from onDestroyCountDown to onOadTimeScan.
     * onPowerDownTime and onSystemClkChg have no constant here.
     */
    public enum  EVENT {
        EV_DESTROY_COUNTDOWN,
        EV_ONESECOND_BEAT,
        EV_LASTMINUTE_WARN,
        EV_UPDATE_LASTMINUTE,
        EV_SIGNAL_LOCK,
        EV_EPG_TIME_UP,
        EV_EPGTIMER_COUNTDOWN,
        EV_EPGTIMER_RECORD_START,
        EV_PVR_NOTIFY_RECORD_STOP,
        EV_OAD_TIMESCAN,
    }
    
    /**
     * Null until the constructor runs. setClient and releaseClient rely on the constructor having
     * set it.
     */
    private HashMap<String, ITimerEventClient> clients = null;

    /**
     * A second call with the same name replaces the earlier client.
     */
    public void setClient(String servicename, ITimerEventClient client) {
        clients.put(servicename, client);
    }
    
    public void releaseClient(String servicename) {
        clients.remove(servicename);
    }
    
    private static DeskTimerEventListener timerEventListener = null;

    /**
     * The constructor is public, so an instance built directly keeps its clients apart from the
     * one returned by getInstance().
     */
    public DeskTimerEventListener() {
        super();
        clients = new HashMap<String, ITimerEventClient>();
    }


    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static DeskTimerEventListener getInstance() {
        if (timerEventListener == null) {
            timerEventListener = new DeskTimerEventListener();
        }
        return timerEventListener;
    }

    /**
     * Returns false whether or not any client was reached. Only what, arg1 and arg2 go out.
     */
    @Override
    public boolean onDestroyCountDown(TimerManager obj, int what, int arg1, int arg2) {
        if (clients == null) {
            return false;
        }
        
        // Each client is called in its own try, so one failing client does not stop delivery to
        // the rest; a client whose process has died is dropped.
        for (Iterator<ITimerEventClient> it = clients.values().iterator(); it.hasNext();) {
            ITimerEventClient client = it.next();
            //only deliver message to global listener for every service, do not make discrimination
            try {
                client.onDestroyCountDown(what, arg1, arg2);
            } catch (DeadObjectException e) {
                it.remove();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same delivery and return rules as onDestroyCountDown. Each registered client gets one call
     * per event.
     */
    @Override
    public boolean onOneSecondBeat(TimerManager obj, int what, int arg1, int arg2) {
        if (clients == null) {
            return false;
        }
        
        for (Iterator<ITimerEventClient> it = clients.values().iterator(); it.hasNext();) {
            ITimerEventClient client = it.next();
            //only deliver message to global listener for every service, do not make discrimination
            try {
                client.onOneSecondBeat(what, arg1, arg2);
            } catch (DeadObjectException e) {
                it.remove();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onLastMinuteWarn(TimerManager obj, int what, int arg1, int arg2) {
        if (clients == null) {
            return false;
        }
        
        for (Iterator<ITimerEventClient> it = clients.values().iterator(); it.hasNext();) {
            ITimerEventClient client = it.next();
            //only deliver message to global listener for every service, do not make discrimination
            try {
                client.onLastMinuteWarn(what, arg1, arg2);
            } catch (DeadObjectException e) {
                it.remove();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onUpdateLastMinute(TimerManager obj, int what, int arg1, int arg2) {
        if (clients == null) {
            return false;
        }
        
        for (Iterator<ITimerEventClient> it = clients.values().iterator(); it.hasNext();) {
            ITimerEventClient client = it.next();
            //only deliver message to global listener for every service, do not make discrimination
            try {
                client.onUpdateLastMinute(what, arg1, arg2);
            } catch (DeadObjectException e) {
                it.remove();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onSignalLock(TimerManager obj, int what, int arg1, int arg2) {
        if (clients == null) {
            return false;
        }
        
        for (Iterator<ITimerEventClient> it = clients.values().iterator(); it.hasNext();) {
            ITimerEventClient client = it.next();
            //only deliver message to global listener for every service, do not make discrimination
            try {
                client.onSignalLock(what, arg1, arg2);
            } catch (DeadObjectException e) {
                it.remove();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onEpgTimeUp(TimerManager obj, int what, int arg1, int arg2) {
        if (clients == null) {
            return false;
        }
        
        for (Iterator<ITimerEventClient> it = clients.values().iterator(); it.hasNext();) {
            ITimerEventClient client = it.next();
            //only deliver message to global listener for every service, do not make discrimination
            try {
                client.onEpgTimeUp(what, arg1, arg2);
            } catch (DeadObjectException e) {
                it.remove();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onEpgTimerCountDown(TimerManager obj, int what, int arg1, int arg2) {
        if (clients == null) {
            return false;
        }
        
        for (Iterator<ITimerEventClient> it = clients.values().iterator(); it.hasNext();) {
            ITimerEventClient client = it.next();
            //only deliver message to global listener for every service, do not make discrimination
            try {
                client.onEpgTimerCountDown(what, arg1, arg2);
            } catch (DeadObjectException e) {
                it.remove();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onEpgTimerRecordStart(TimerManager obj, int what, int arg1, int arg2) {
        if (clients == null) {
            return false;
        }
        
        for (Iterator<ITimerEventClient> it = clients.values().iterator(); it.hasNext();) {
            ITimerEventClient client = it.next();
            //only deliver message to global listener for every service, do not make discrimination
            try {
                client.onEpgTimerRecordStart(what, arg1, arg2);
            } catch (DeadObjectException e) {
                it.remove();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same rules as onDestroyCountDown, with all three ints passed on unchanged.
     */
    @Override
    public boolean onPvrNotifyRecordStop(TimerManager obj, int what, int arg1, int arg2) {
        if (clients == null) {
            return false;
        }
        
        for (Iterator<ITimerEventClient> it = clients.values().iterator(); it.hasNext();) {
            ITimerEventClient client = it.next();
            //only deliver message to global listener for every service, do not make discrimination
            try {
                client.onPvrNotifyRecordStop(what, arg1, arg2);
            } catch (DeadObjectException e) {
                it.remove();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onOadTimeScan(TimerManager obj, int what, int arg1, int arg2) {
        if (clients == null) {
            return false;
        }
        
        for (Iterator<ITimerEventClient> it = clients.values().iterator(); it.hasNext();) {
            ITimerEventClient client = it.next();
            //only deliver message to global listener for every service, do not make discrimination
            try {
                client.onOadTimeScan(what, arg1, arg2);
            } catch (DeadObjectException e) {
                it.remove();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Forwarded like the other handlers even though EVENT has no constant for it.
     */
    @Override
    public boolean onPowerDownTime(TimerManager obj, int what, int arg1, int arg2) {
        if (clients == null) {
            return false;
        }
        
        for (Iterator<ITimerEventClient> it = clients.values().iterator(); it.hasNext();) {
            ITimerEventClient client = it.next();
            //only deliver message to global listener for every service, do not make discrimination
            try {
                client.onPowerDownTime(what, arg1, arg2);
            } catch (DeadObjectException e) {
                it.remove();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onSystemClkChg(TimerManager obj, int what, int arg1, int arg2) {
        // System clock changes are not forwarded to clients
        return false;
    }

}
