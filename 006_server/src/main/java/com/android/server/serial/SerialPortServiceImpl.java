/*
 * Exposes serial ports to other processes over Binder. Each Binder call checks the caller's
 * permission, looks the named port up among the ports this service has opened, runs one comm
 * library operation on it, and reports the value or failure in a Bundle instead of throwing.
 * Opening a port also builds a read pipe and a write pipe around its streams and registers this
 * object as the port's event listener. Port events arrive on a library thread, are handed to a
 * dedicated looper thread and are forwarded to at most one remote listener per port. A partial
 * wake lock is held while any listener has events it has not yet acknowledged through
 * serialEventCallbackFinished.
 */
package com.android.server.serial;

import android.content.Context;
import android.gnu.io.CommPortIdentifier;
import android.gnu.io.NoSuchPortException;
import android.gnu.io.PortInUseException;
import android.gnu.io.SerialPort;
import android.gnu.io.SerialPortEvent;
import android.gnu.io.SerialPortEventListener;
import android.gnu.io.UnsupportedCommOperationException;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.TooManyListenersException;

/**
 * Implements both the Binder stub and the comm library's listener interface, so this one instance
 * is passed to addEventListener on every opened port and receives all their events.
 */
public class SerialPortServiceImpl extends ISerialPortService.Stub implements SerialPortEventListener
{
    private static final String TAG = "SerialPortService";

    public static final boolean D = false;

    /**
     * Bundle keys for results: ID_DATA carries a getter's value or read data, typed per call as
     * int, boolean, byte, byte array or ParcelFileDescriptor, and ID_DATA_AUX carries the byte
     * count returned by readData.
     */
    public static final String ID_DATA = "data";
    public static final String ID_DATA_AUX = "data_aux";

    /**
     * ID_CAUSE is written beside an exception key only when the caught exception has a cause, and
     * holds that cause's message.
     */
    public static final String ID_CAUSE = "cause";
    public static final String ID_PORT = "port";

    /**
     * Each failure is reported by putting the exception's message under one of these keys, so a
     * client detects errors by checking which key is present; a Bundle with none of them means the
     * call succeeded.
     */
    public static final String ID_EXCEPTION_NO_SUCH_PORT = "no_such_port_exception";
    public static final String ID_EXCEPTION_PORT_IN_USE = "port_in_use_exception";
    public static final String ID_EXCEPTION_UNSUPPORTED_OPERATION = "unsupported_operation_exception";
    public static final String ID_EXCEPTION_PORT_NOT_OPEN = "port_not_open_exception";
    public static final String ID_EXCEPTION_IO = "io_exception";
    public static final String ID_EXCEPTION_TOO_MANY_LISTENERS = "too_many_listeners";

    /**
     * Formatted with the port name, so a port named COM1 gives "Port COM1 is not open".
     */
    private static final String ERROR_PORT_NOT_OPEN = "Port %s is not open";
    private static final String ERROR_PERMISSION_NULL = "Permission cannot be null";

    /**
     * Message.what for events queued by serialEvent; the handler has no other case.
     */
    private static final int ACTION_SERIAL_EVENT = 0;

    /**
     * Every Binder method below checks this permission before it touches any port.
     */
    private static final String SERIAL_PERMISSION = "com.digi.android.permission.SERIAL";
    /* for PowerManager.WakeLock */
    private static final String WAKELOCK_KEY = "SerialPortService";

    private final Context context;
    /**
     * Assigned on the worker thread started by initWorkerThread, so messages posted to it run
     * there and not on the library's event thread.
     */
    private SerialPortActionHandler serialPortHandler;
    /**
     * Open ports by name. This map's monitor also guards inputFileDescriptors and
     * outputFileDescriptors, so all three maps are read and written only inside synchronized
     * (serialPorts).
     */
    private HashMap<String, SerialPort> serialPorts = new HashMap<String, SerialPort>();
    /**
     * Write pipe per open port, added by openSerialPort and removed and stopped by close.
     */
    private HashMap<String, PipedOutputParcelFileDescriptor> outputFileDescriptors = new HashMap<String, PipedOutputParcelFileDescriptor>();
    /**
     * Read pipe per open port; getInputStream and readData hand out its descriptor, and the event
     * handler notifies it when data arrives.
     */
    private HashMap<String, PipedInputParcelFileDescriptor> inputFileDescriptors = new HashMap<String, PipedInputParcelFileDescriptor>();

    /** for event notification listeners */
    private int pendingBroadcasts;

    /**
     * locks guarding the receivers map and the dispatching of events
     */
    private final Object receiversLock = new Object();
    /**
     * Taken only in handleMessage, around the whole dispatch of one event.
     */
    private final Object eventsLock = new Object();

    /**
     * receivers that have registered for event notification, by port
     */
    private final HashMap<String, Receiver> receivers = new HashMap<String, Receiver>();

    /**
     * held while broadcasts are pending; also used as the lock for
     * the pending broadcast counter.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Called by the comm library for each event on a port this instance listens to. Instead of
     * dispatching on the library's thread, it wraps the event in a message for the worker looper,
     * and handleMessage does the work there.
     */
    public void serialEvent(SerialPortEvent event)
    {
        Message message = Message.obtain(serialPortHandler, ACTION_SERIAL_EVENT, event);
        serialPortHandler.sendMessage(message);
    }

    /**
     * Runs on the worker thread; it notifies the read pipe of incoming data and then forwards the
     * event to the port's remote receiver, if any.
     */
    private class SerialPortActionHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case ACTION_SERIAL_EVENT:
                    synchronized (eventsLock)
                    {
                        SerialPortEvent event = (SerialPortEvent)msg.obj;
                        // The source of the event is the SerialPort that raised it, and its name
                        // is the key used for the pipe and receiver lookups below.
                        String port = ((SerialPort)event.getSource()).getName();
                        Receiver receiver = null;

                        PipedInputParcelFileDescriptor pipe;
                        // Read under the same lock as every other pipe map access; the lookup
                        // gives null once close has removed the port, and then no pipe is
                        // notified.
                        synchronized (serialPorts) { pipe = inputFileDescriptors.get(port); }
                        // Only DATA_AVAILABLE events wake the read pipe; other event types, such
                        // as line state changes or errors, go straight to the listener.
                        if (event.getEventType() == SerialPortEvent.DATA_AVAILABLE && pipe != null)
                        {
                            pipe.notifyDataAvailable();

                            /* Give the pipe time to pick up the data before notifying listeners */
                            try { Thread.sleep(50); } catch (InterruptedException e) { }
                        }

                        // The receiver is fetched under receiversLock but called after that lock
                        // is released, so the remote call never runs while receiversLock is held.
                        synchronized (receiversLock)
                        {
                            // look up the receiver
                            receiver = receivers.get(port);
                        }

                        // are there any receivers registered ?
                        if (receiver != null)
                        {
                            // deliver the event
                            if (!receiver.callSerialEventLocked(port, event.getEventType(), event.getOldValue(), event.getNewValue()))
                            {
                                // False means the Binder call threw RemoteException; removing the
                                // receiver also gives back its share of the wake lock count.
                                Log.w(TAG, "RemoteException calling serialEvent on " + receiver);
                                /* listener is no longer reachable */
                                removeReceiverLocked(port);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Creates the partial wake lock object without acquiring it, since only
     * incrementPendingBroadcasts acquires it, and then starts the event thread.
     */
    public SerialPortServiceImpl(Context context)
    {
        this.context = context;
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
        initWorkerThread();
    }

    private void initWorkerThread()
    {
        // Dedicated looper thread that owns serialPortHandler and processes every queued serial
        // event in order.
        Thread worker = new Thread() {
          @Override
          public void run() {
              // Raises this thread above default priority so event delivery is not queued behind
              // ordinary background work.
              Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
              // Looper.prepare must run before the Handler is built, because a Handler created
              // with no argument binds to the current thread's looper and throws when there is
              // none.
              Looper.prepare();
              serialPortHandler = new SerialPortActionHandler();
              // loop does not return while the looper runs, so this thread serves events for the
              // life of the service.
              Looper.loop();
          }
        };
        worker.start();
    }

    /**
     * Returns the name of every port the comm library enumerates, in enumeration order, without
     * filtering by port type and without opening any. With no ports it returns an empty array.
     */
    @Override
    public String[] listSerialPorts()
    {
        checkCallingPermission(SERIAL_PERMISSION);
        Enumeration<?> portIdentifiers = CommPortIdentifier.getPortIdentifiers();
        ArrayList<String> serialPortNames = new ArrayList<String>();
        while (portIdentifiers.hasMoreElements())
        {
            CommPortIdentifier portIdentifier = (CommPortIdentifier)portIdentifiers.nextElement();
            serialPortNames.add(portIdentifier.getName());
        }
        return serialPortNames.toArray(new String[serialPortNames.size()]);
    }

    /**
     * Opens and configures the named port and then sets up its pipes and event listener. A port
     * that cannot be found or is owned elsewhere comes back under NO_SUCH_PORT or PORT_IN_USE, and
     * in those cases nothing is stored.
     */
    @Override
    public Bundle openSerialPort(String name, int baudrate, int databits, int stopbits,
        int parity, int flowcontrol, int openTimeout)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle resultBundle = new Bundle();

        try
        {
            CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(name);
            // The first argument is the owner name other openers see, and openTimeout is the
            // number of milliseconds to wait for the port to become free.
            SerialPort serialPort = (SerialPort)portIdentifier.open("SerialPortService", openTimeout);

            // The port is stored before it is configured, so if setting parameters fails the error
            // goes into the result while the port stays open and reachable by name.
            synchronized (serialPorts) { serialPorts.put(name, serialPort); }

            /* Configure the port */
            _setPortParameters(resultBundle, serialPort, baudrate, databits, stopbits, parity, flowcontrol);

            /* Create the read pipe and start dispatcher thread */
            try
            {
                // The read pipe wraps the port's input stream and is started at once; its
                // descriptor is what getInputStream and readData use.
                PipedInputParcelFileDescriptor readPipe = new PipedInputParcelFileDescriptor(serialPort.getInputStream());
                synchronized (serialPorts) { inputFileDescriptors.put(name, readPipe); }
                readPipe.start();
            }
            catch (IOException e) { }

            /* Create the write pipe */
            try
            {
                // The write pipe wraps the port's output stream, and its descriptor is what
                // getOutputStream hands out.
                PipedOutputParcelFileDescriptor writePipe = new PipedOutputParcelFileDescriptor(serialPort.getOutputStream());
                synchronized (serialPorts) { outputFileDescriptors.put(name, writePipe); }
                writePipe.start();
            }
            catch (IOException e) { }

            /* Add Listener */
            serialPort.addEventListener(this);

            /* Give the pipe threads time to start */
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e) { }
        }
        catch (NoSuchPortException e)
        {
            // The message of the exception, and of its cause when there is one, is copied into the
            // Bundle because exceptions are not thrown back to the client.
            resultBundle.putString(ID_EXCEPTION_NO_SUCH_PORT, e.getMessage());
            if (e.getCause() != null) resultBundle.putString(ID_CAUSE, e.getCause().getMessage());
        }
        catch (PortInUseException e)
        {
            resultBundle.putString(ID_EXCEPTION_PORT_IN_USE, e.getMessage());
            if (e.getCause() != null) resultBundle.putString(ID_CAUSE, e.getCause().getMessage());
        }
        catch (TooManyListenersException e)
        {
            /* ignored */
        }

        // On success the Bundle is empty unless _setPortParameters recorded an
        // unsupported-operation error.
        return resultBundle;
    }

    /**
     * Undoes openSerialPort in roughly reverse order: it stops events, drops the remote receiver,
     * stops both pipes, closes the port and then forgets its name. A port that is not open only
     * gets PORT_NOT_OPEN.
     */
    @Override
    public Bundle close(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        /* Remove event listener */
        serialPort.removeEventListener();

        /* Remove event receiver */
        removeReceiverLocked(port);

        /* Shutdown the input/ouput pipes */
        PipedInputParcelFileDescriptor readPipe;
        PipedOutputParcelFileDescriptor writePipe;
        // Both pipes are taken out of the maps under the lock but stopped after it is released, so
        // stopping them does not run while the map lock is held.
        synchronized (serialPorts)
        {
            readPipe = inputFileDescriptors.remove(port);
            writePipe = outputFileDescriptors.remove(port);
        }
        if (readPipe != null) readPipe.stopPipe();
        if (writePipe != null) writePipe.stopPipe();

        serialPort.close();
        synchronized (serialPorts) { serialPorts.remove(port); }

        return b;
    }

    /**
     * Puts the read pipe's ParcelFileDescriptor under ID_DATA for the client to read from. If no
     * pipe is stored, the null lookup throws inside the try and is reported under the IO exception
     * key.
     */
    @Override
    public Bundle getInputStream(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        try
        {
            PipedInputParcelFileDescriptor pipe;
            synchronized (serialPorts) { pipe = inputFileDescriptors.get(port); }
            b.putParcelable(ID_DATA, pipe.getParcelFileDescriptor());
        }
        catch (Exception e)
        {
            b.putString(ID_EXCEPTION_IO, e.getMessage());
        }

        return b;
    }

    /**
     * Same as getInputStream, but for the write pipe the client writes into.
     */
    @Override
    public Bundle getOutputStream(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        try
        {
            PipedOutputParcelFileDescriptor pipe;
            synchronized (serialPorts) { pipe = outputFileDescriptors.get(port); }
            b.putParcelable(ID_DATA, pipe.getParcelFileDescriptor());
        }
        catch (Exception e)
        {
            b.putString(ID_EXCEPTION_IO, e.getMessage());
        }

        return b;
    }

    /**
     * Allows one remote listener per port; a second registration while one exists gets
     * TOO_MANY_LISTENERS and leaves the first listener in place.
     */
    @Override
    public Bundle addEventListener(String port, ISerialPortListener listener)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        Receiver receiver = null;

        synchronized (receiversLock)
        {
            receiver = receivers.get(port);
        }

        /* Only one listener per port is allowed */
        if (receiver != null)
        {
            b.putString(ID_EXCEPTION_TOO_MANY_LISTENERS, "No more listeners allowed.");
        }
        else
        {
            // createReceiver repeats the lookup under receiversLock, so if two calls both pass the
            // check above, the first stored receiver is kept and the second call's listener is not
            // stored.
            createReceiver(port, listener);
        }

        return b;
    }

    /**
     * With no listener registered this does nothing, and the Bundle stays empty.
     */
    @Override
    public Bundle removeEventListener(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        // remove the binder from the list of objects
        removeReceiverLocked(port);

        return b;
    }

    /**
     * Clients call this once per event after handling it, and each call lowers the receiver's
     * pending count by one. An unknown port, or a port with no listener, makes it a no-op.
     */
    @Override
    public void serialEventCallbackFinished(final String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Receiver receiver = null;

        synchronized (receiversLock)
        {
            receiver = receivers.get(port);
        }

        if (receiver != null)
        {
            // The receiver's monitor guards its pending count; callSerialEventLocked holds the
            // same monitor while it raises that count.
            synchronized (receiver)
            {
                // Calling identity is cleared so that any wake lock release reached from here runs
                // with this service's identity instead of the remote caller's, and it is restored
                // right after.
                final long token = Binder.clearCallingIdentity();
                receiver.decrementPendingBroadcastsLocked();
                Binder.restoreCallingIdentity(token);
            }
        }
    }

    /**
     * Reconfigures an already open port using the same helper as openSerialPort; errors go into
     * the returned Bundle.
     */
    @Override
    public Bundle setPortParameters(String port, int baudRate, int dataBits, int stopBits,
        int parity, int flowControl)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        /* Configure the port */
        _setPortParameters(b, serialPort, baudRate, dataBits, stopBits, parity, flowControl);

        return b;
    }

    /**
     * The plain getters below share one pattern: the library's value goes under ID_DATA as int or
     * boolean, or only PORT_NOT_OPEN is set when the name is not in the map.
     */
    @Override
    public Bundle getBaudRate(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        b.putInt(ID_DATA, serialPort.getBaudRate());

        return b;
    }

    @Override
    public Bundle getDataBits(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        b.putInt(ID_DATA, serialPort.getDataBits());

        return b;
    }

    @Override
    public Bundle getStopBits(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        b.putInt(ID_DATA, serialPort.getStopBits());

        return b;
    }

    @Override
    public Bundle getParity(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        b.putInt(ID_DATA, serialPort.getParity());

        return b;
    }

    @Override
    public Bundle getFlowControl(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        b.putInt(ID_DATA, serialPort.getFlowControlMode());

        return b;
    }

    /**
     * DTR and RTS are output lines this side drives, so they have both getters and setters; CTS,
     * DSR, CD and RI below are inputs and can only be read.
     */
    @Override
    public Bundle isDTR(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        b.putBoolean(ID_DATA, serialPort.isDTR());

        return b;
    }

    @Override
    public Bundle setDTR(String port, boolean state)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        serialPort.setDTR(state);

        return b;
    }

    @Override
    public Bundle isRTS(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        b.putBoolean(ID_DATA, serialPort.isRTS());

        return b;
    }

    @Override
    public Bundle setRTS(String port, boolean state)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        serialPort.setRTS(state);

        return b;
    }

    @Override
    public Bundle isCTS(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        b.putBoolean(ID_DATA, serialPort.isCTS());

        return b;
    }

    @Override
    public Bundle isDSR(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        b.putBoolean(ID_DATA, serialPort.isDSR());

        return b;
    }

    @Override
    public Bundle isCD(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        b.putBoolean(ID_DATA, serialPort.isCD());

        return b;
    }

    @Override
    public Bundle isRI(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        b.putBoolean(ID_DATA, serialPort.isRI());

        return b;
    }

    /**
     * duration is passed through to the library, which takes it in milliseconds.
     */
    @Override
    public Bundle sendBreak(String port, int duration)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        serialPort.sendBreak(duration);

        return b;
    }

    /**
     * Switches DATA_AVAILABLE events on or off. While they are off, handleMessage never sees that
     * type, so the read pipe is not notified through the event path.
     */
    @Override
    public Bundle notifyOnDataAvailable(String port, boolean state)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        serialPort.notifyOnDataAvailable(state);

        return b;
    }

    /**
     * Each notifyOn method switches one event type on or off in the library; only enabled types
     * reach serialEvent and, through it, the remote listener.
     */
    @Override
    public Bundle notifyOnOutputEmpty(String port, boolean state)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        serialPort.notifyOnOutputEmpty(state);

        return b;
    }

    @Override
    public Bundle notifyOnCTS(String port, boolean state)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        serialPort.notifyOnCTS(state);

        return b;
    }

    @Override
    public Bundle notifyOnDSR(String port, boolean state)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        serialPort.notifyOnDSR(state);

        return b;
    }

    @Override
    public Bundle notifyOnRingIndicator(String port, boolean state)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        serialPort.notifyOnRingIndicator(state);

        return b;
    }

    @Override
    public Bundle notifyOnCarrierDetect(String port, boolean state)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        serialPort.notifyOnCarrierDetect(state);

        return b;
    }

    @Override
    public Bundle notifyOnOverrunError(String port, boolean state)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        serialPort.notifyOnOverrunError(state);

        return b;
    }

    @Override
    public Bundle notifyOnParityError(String port, boolean state)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        serialPort.notifyOnParityError(state);

        return b;
    }

    @Override
    public Bundle notifyOnFramingError(String port, boolean state)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        serialPort.notifyOnFramingError(state);

        return b;
    }

    @Override
    public Bundle notifyOnBreakInterrupt(String port, boolean state)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        serialPort.notifyOnBreakInterrupt(state);

        return b;
    }

    /**
     * Parity-error and end-of-input character calls can be unsupported by the port, which shows up
     * as UNSUPPORTED_OPERATION. The getters put a byte under ID_DATA and the setters put the
     * library's boolean result there.
     */
    @Override
    public Bundle getParityErrorChar(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        try
        {
            b.putByte(ID_DATA, serialPort.getParityErrorChar());
        }
        catch (UnsupportedCommOperationException e)
        {
            b.putString(ID_EXCEPTION_UNSUPPORTED_OPERATION, e.getMessage());
            if (e.getCause() != null) b.putString(ID_CAUSE, e.getCause().getMessage());
        }

        return b;
    }

    @Override
    public Bundle setParityErrorChar(String port, byte parityError)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        try
        {
            b.putBoolean(ID_DATA, serialPort.setParityErrorChar(parityError));
        }
        catch (UnsupportedCommOperationException e)
        {
            b.putString(ID_EXCEPTION_UNSUPPORTED_OPERATION, e.getMessage());
            if (e.getCause() != null) b.putString(ID_CAUSE, e.getCause().getMessage());
        }

        return b;
    }

    @Override
    public Bundle getEndOfInputChar(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        try
        {
            b.putByte(ID_DATA, serialPort.getEndOfInputChar());
        }
        catch (UnsupportedCommOperationException e)
        {
            b.putString(ID_EXCEPTION_UNSUPPORTED_OPERATION, e.getMessage());
            if (e.getCause() != null) b.putString(ID_CAUSE, e.getCause().getMessage());
        }

        return b;
    }

    @Override
    public Bundle setEndOfInputChar(String port, byte endOfInput)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        try
        {
            b.putBoolean(ID_DATA, serialPort.setEndOfInputChar(endOfInput));
        }
        catch (UnsupportedCommOperationException e)
        {
            b.putString(ID_EXCEPTION_UNSUPPORTED_OPERATION, e.getMessage());
            if (e.getCause() != null) b.putString(ID_CAUSE, e.getCause().getMessage());
        }

        return b;
    }

    /**
     * Baud base and divisor calls can fail either as unsupported or with an IOException, and each
     * case is written under its own key.
     */
    @Override
    public Bundle setBaudBase(String port, int baudBase)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        try
        {
            b.putBoolean(ID_DATA, serialPort.setBaudBase(baudBase));
        }
        catch (UnsupportedCommOperationException e)
        {
            b.putString(ID_EXCEPTION_UNSUPPORTED_OPERATION, e.getMessage());
            if (e.getCause() != null) b.putString(ID_CAUSE, e.getCause().getMessage());
        } catch (IOException e)
        {
            b.putString(ID_EXCEPTION_IO, e.getMessage());
        }

        return b;
    }

    @Override
    public Bundle getBaudBase(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        try
        {
            b.putInt(ID_DATA, serialPort.getBaudBase());
        }
        catch (UnsupportedCommOperationException e)
        {
            b.putString(ID_EXCEPTION_UNSUPPORTED_OPERATION, e.getMessage());
            if (e.getCause() != null) b.putString(ID_CAUSE, e.getCause().getMessage());
        } catch (IOException e)
        {
            b.putString(ID_EXCEPTION_IO, e.getMessage());
        }

        return b;
    }

    @Override
    public Bundle setDivisor(String port, int divisor)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        try
        {
            b.putBoolean(ID_DATA, serialPort.setDivisor(divisor));
        }
        catch (UnsupportedCommOperationException e)
        {
            b.putString(ID_EXCEPTION_UNSUPPORTED_OPERATION, e.getMessage());
            if (e.getCause() != null) b.putString(ID_CAUSE, e.getCause().getMessage());
        } catch (IOException e)
        {
            b.putString(ID_EXCEPTION_IO, e.getMessage());
        }

        return b;
    }

    @Override
    public Bundle getDivisor(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        try
        {
            b.putInt(ID_DATA, serialPort.getDivisor());
        }
        catch (UnsupportedCommOperationException e)
        {
            b.putString(ID_EXCEPTION_UNSUPPORTED_OPERATION, e.getMessage());
            if (e.getCause() != null) b.putString(ID_CAUSE, e.getCause().getMessage());
        } catch (IOException e)
        {
            b.putString(ID_EXCEPTION_IO, e.getMessage());
        }

        return b;
    }

    @Override
    public Bundle disableReceiveTimeout(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        serialPort.disableReceiveTimeout();

        return b;
    }

    /**
     * timeout is passed through unchanged in milliseconds; a port that cannot time out its reads
     * reports UNSUPPORTED_OPERATION.
     */
    @Override
    public Bundle enableReceiveTimeout(String port, int timeout)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        try
        {
            serialPort.enableReceiveTimeout(timeout);
        }
        catch (UnsupportedCommOperationException e)
        {
            b.putString(ID_EXCEPTION_UNSUPPORTED_OPERATION, e.getMessage());
            if (e.getCause() != null) b.putString(ID_CAUSE, e.getCause().getMessage());
        }

        return b;
    }

    @Override
    public Bundle isReceiveTimeoutEnabled(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        b.putBoolean(ID_DATA, serialPort.isReceiveTimeoutEnabled());

        return b;
    }

    @Override
    public Bundle getReceiveTimeout(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        b.putInt(ID_DATA, serialPort.getReceiveTimeout());

        return b;
    }

    /**
     * threshold is the byte count passed to the library unchanged; as with the timeout, a port
     * that cannot do it reports UNSUPPORTED_OPERATION.
     */
    @Override
    public Bundle enableReceiveThreshold(String port, int threshold)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        try
        {
            serialPort.enableReceiveThreshold(threshold);
        }
        catch (UnsupportedCommOperationException e)
        {
            b.putString(ID_EXCEPTION_UNSUPPORTED_OPERATION, e.getMessage());
            if (e.getCause() != null) b.putString(ID_CAUSE, e.getCause().getMessage());
        }

        return b;
    }

    @Override
    public Bundle disableReceiveThreshold(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        serialPort.disableReceiveThreshold();

        return b;
    }

    @Override
    public Bundle getReceiveThreshold(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        b.putInt(ID_DATA, serialPort.getReceiveThreshold());

        return b;
    }

    @Override
    public Bundle isReceiveThresholdEnabled(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        b.putBoolean(ID_DATA, serialPort.isReceiveThresholdEnabled());

        return b;
    }

    /**
     * The size is passed through unchanged and is not bounds-checked here; the matching getter
     * returns whatever the library reports.
     */
    @Override
    public Bundle setInputBufferSize(String port, int size)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        serialPort.setInputBufferSize(size);

        return b;
    }

    @Override
    public Bundle getInputBufferSize(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        b.putInt(ID_DATA, serialPort.getInputBufferSize());

        return b;
    }

    @Override
    public Bundle setOutputBufferSize(String port, int size)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        serialPort.setOutputBufferSize(size);

        return b;
    }

    @Override
    public Bundle getOutputBufferSize(String port)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        b.putInt(ID_DATA, serialPort.getOutputBufferSize());

        return b;
    }

    /**
     * Does one read of at most size bytes and returns the whole buffer under ID_DATA, with the
     * count actually read under ID_DATA_AUX. For example, size 64 with 10 bytes ready gives a
     * 64-byte array whose first 10 bytes are valid, and an aux value of 10.
     */
    @Override
    public Bundle readData(String port, int size)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        // A negative size throws back to the caller instead of going into the Bundle; size 0 is
        // allowed and yields an empty array with a count of 0.
        if (size < 0)
            throw new IllegalArgumentException("Invalid read size: " + size);

        byte[] data;
        try
        {
            // An allocation failure for a huge size becomes an IO error entry instead of an error
            // escaping from the service.
            data = new byte[size];
        }
        catch (OutOfMemoryError e)
        {
            b.putString(ID_EXCEPTION_IO, "Read size too large: " + size);
            return b;
        }

        InputStream is = null;
        try
        {
            /* Read from the piped parcel file descriptor instead of the serial port stream */
            PipedInputParcelFileDescriptor pipe;
            synchronized (serialPorts) { pipe = inputFileDescriptors.get(port); }
            ParcelFileDescriptor pfd = pipe.getParcelFileDescriptor();
            is = new FileInputStream(pfd.getFileDescriptor());
            // read returns once some data is available, so the count may be less than size, and it
            // is -1 at end of stream.
            int read = is.read(data, 0, size);
            b.putByteArray(ID_DATA, data);
            b.putInt(ID_DATA_AUX, read);
        }
        catch (IOException e)
        {
            b.putString(ID_EXCEPTION_IO, e.getMessage());
            if (e.getCause() != null) b.putString(ID_CAUSE, e.getCause().getMessage());
        }
        finally
        {
            // The FileInputStream built on the pipe's descriptor is closed on every path after the
            // single read.
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e) { }
            }
        }

        return b;
    }

    /**
     * Writes straight to the port's output stream instead of the write pipe, sending the first
     * length bytes of data.
     */
    @Override
    public Bundle writeData(String port, byte[] data, int length)
    {
        checkCallingPermission(SERIAL_PERMISSION);

        Bundle b = new Bundle();

        SerialPort serialPort = _getSerialPort(port, b);
        if (serialPort == null)
            return b;

        try
        {
            serialPort.getOutputStream().write(data, 0, length);
        }
        catch (IOException e)
        {
            b.putString(ID_EXCEPTION_IO, e.getMessage());
            if (e.getCause() != null) b.putString(ID_CAUSE, e.getCause().getMessage());
        }

        return b;
    }

    /**
     * Shared lookup for every per-port call. It returns the open port or null, and on null it also
     * writes PORT_NOT_OPEN into the caller's Bundle so the caller can return that Bundle as it is.
     */
    private SerialPort _getSerialPort(String port, Bundle bundle)
    {
        SerialPort serialPort;
        synchronized (serialPorts) { serialPort = serialPorts.get(port); }
        if (serialPort == null)
            bundle.putString(ID_EXCEPTION_PORT_NOT_OPEN, String.format(ERROR_PORT_NOT_OPEN, port));
        return serialPort;
    }

    private void _setPortParameters(Bundle bundle, SerialPort serialPort, int baudrate, int databits,
            int stopbits, int parity, int flowcontrol)
    {
        try
        {
            // Framing is applied before flow control; if setSerialPortParams throws, flow control
            // is left unchanged and the error goes into the given Bundle.
            serialPort.setSerialPortParams(baudrate, databits, stopbits, parity);
            serialPort.setFlowControlMode(flowcontrol);
        }
        catch (UnsupportedCommOperationException e)
        {
            bundle.putString(ID_EXCEPTION_UNSUPPORTED_OPERATION, e.getMessage());
            if (e.getCause() != null) bundle.putString(ID_CAUSE, e.getCause().getMessage());
        }
    }

    /**
     * Removes the port's receiver, stops death notification for its binder, and if the receiver
     * still had events pending, takes back the one unit it added to the global count. For example,
     * a receiver with 3 pending lowers the global count by one, from 1 to 0, which releases the
     * wake lock. With no receiver for the port it does nothing.
     */
    private void removeReceiverLocked(String port)
    {
        synchronized (receiversLock)
        {
            Receiver receiver = receivers.remove(port);
            if (receiver != null)
            {
                // After unlinking, binderDied is no longer called for this receiver's binder.
                receiver.getListener().asBinder().unlinkToDeath(receiver, 0);

                synchronized (receiver)
                {
                    if (receiver.mPendingBroadcasts > 0)
                    {
                        decrementPendingBroadcasts();
                        receiver.mPendingBroadcasts = 0;
                    }
                }
            }
        }
    }

    /**
     * Stores a new receiver only when the port has none, and links it to the death of the
     * listener's binder. If linkToDeath throws because that binder is already dead, the failure is
     * logged and the receiver stays registered until a failed delivery or a removal drops it.
     */
    private void createReceiver(String port, ISerialPortListener listener)
    {
        synchronized (receiversLock)
        {
            Receiver receiver = receivers.get(port);
            if (receiver == null)
            {
                receiver = new Receiver(port, listener);
                receivers.put(port, receiver);
                try
                {
                    receiver.getListener().asBinder().linkToDeath(receiver, 0);
                }
                catch (RemoteException e)
                {
                    Log.e(TAG, "linkToDeath failed: ", e);
                }
            }
        }
    }

    /**
     * Wraps one remote listener for one port. mPendingBroadcasts counts events delivered but not
     * yet acknowledged and is guarded by this receiver's own monitor.
     */
    private final class Receiver implements IBinder.DeathRecipient
    {
        final ISerialPortListener mListener;
        /**
         * Identity of the remote listener: equals and hashCode use this binder, so two receivers
         * that wrap the same remote object compare equal.
         */
        final Object mKey;
        int mPendingBroadcasts;
        final String port;

        Receiver(String port, ISerialPortListener listener)
        {
            this.port = port;
            mListener = listener;
            mKey = listener.asBinder();
        }

        @Override
        public boolean equals(Object otherObj)
        {
            if (otherObj instanceof Receiver)
            {
                return mKey.equals(((Receiver)otherObj).mKey);
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            return mKey.hashCode();
        }

        @Override
        public String toString()
        {
            StringBuilder s = new StringBuilder();
            s.append("Receiver[");
            s.append(Integer.toHexString(System.identityHashCode(this)));

            if (mListener != null) s.append(" listener");
            s.append("]");
            return s.toString();
        }

        public ISerialPortListener getListener()
        {
            if (mListener != null) return mListener;
            throw new IllegalStateException("Request for non-existent listener");
        }

        /**
         * Returns false only when the remote call throws RemoteException and true otherwise,
         * including when no listener is set. The pending count rises only after the call returns
         * normally.
         */
        public boolean callSerialEventLocked(String port, int eventType, boolean oldValue, boolean newValue)
        {
            if (mListener != null)
            {
                try
                {
                    // Holding this monitor across the remote call and the increment makes a
                    // serialEventCallbackFinished that arrives during the call wait, so the count
                    // is raised before it is lowered.
                    synchronized (this)
                    {
                        mListener.serialEvent(port, eventType, oldValue, newValue);
                        incrementPendingBroadcastsLocked();
                    }
                }
                catch (RemoteException e)
                {
                    return false;
                }
            }
            return true;
        }


        /**
         * Runs on a Binder thread when the listener's process dies and drops the port's receiver
         * along with its wake lock share. When removeReceiverLocked has already handled this
         * receiver, its count is zero by the time the block below checks it.
         */
        public void binderDied()
        {
            Log.d(TAG, "Serial Port Listener died");

            removeReceiverLocked(port);

            synchronized (this)
            {
                if (mPendingBroadcasts > 0)
                {
                    decrementPendingBroadcasts();
                    mPendingBroadcasts = 0;
                }
            }
        }

        /* increment broadcasts and also get a wakelock */
        private void incrementPendingBroadcastsLocked()
        {
            // Only this receiver's step from 0 to 1 counts toward the global total, so a receiver
            // holds one unit however many events are unacknowledged. For example, events 1 and 2
            // raise this count to 2 but raise the global count once.
            if (mPendingBroadcasts++ == 0)
                incrementPendingBroadcasts();
        }

        /* decrement broadcast and also release a wakelock */
        private void decrementPendingBroadcastsLocked()
        {
            // Only reaching 0 gives back the unit taken at the 0 to 1 step: going from 2 to 1
            // changes nothing globally, and going from 1 to 0 calls decrementPendingBroadcasts.
            if (--mPendingBroadcasts == 0)
                decrementPendingBroadcasts();
        }
    }

    /**
     * Counts receivers with pending events and acquires the wake lock for the first of them; the
     * wakeLock object also serves as the monitor for pendingBroadcasts.
     */
    private void incrementPendingBroadcasts()
    {
        synchronized (wakeLock)
        {
            if (pendingBroadcasts++ == 0)
            {
                try
                {
                    // A failure to acquire is logged and not thrown, so event delivery goes on
                    // without the lock.
                    wakeLock.acquire();
                    Log.v(TAG, "Acquired wakelock");
                }
                catch (Exception e)
                {
                    Log.e(TAG, "exception in acquireWakeLock()", e);
                }
            }
        }
    }

    /**
     * Releases the wake lock when the last receiver with pending events is acknowledged or
     * dropped. The isHeld check avoids calling release on a lock that is not held, which would
     * throw.
     */
    private void decrementPendingBroadcasts()
    {
        synchronized (wakeLock)
        {
            if (--pendingBroadcasts == 0)
            {
                try
                {
                    if (wakeLock.isHeld())
                    {
                        wakeLock.release();
                        Log.v(TAG, "Released wakelock");
                    }
                    else
                    {
                        Log.v(TAG, "Can't release wakelock again!");
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG, "exception in releaseWakeLock()", e);
                }
            }
        }
    }

    /**
     * Calls from this process's own uid skip the check. Any other caller must hold the permission,
     * or enforceCallingPermission throws SecurityException back to the client before any port is
     * touched.
     */
    private void checkCallingPermission(String permission)
    {
        if (permission == null)
        {
            throw new IllegalArgumentException(ERROR_PERMISSION_NULL);
        }

        // During a Binder transaction this is the remote caller's uid; for a direct local call it
        // is this process's own uid.
        int uid = Binder.getCallingUid();

        if (uid != Process.myUid())
        {
            context.enforceCallingPermission(permission, null);
        }
    }
}
