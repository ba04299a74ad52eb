/*
 * Runs a local socket server through which a peer sends typed text commands, then parses them and
 * passes the results to the state recorder, the device-state monitor and the device cache.
 * connect() starts a LocalServerSocket and an EventThread, and a 60-second timeout on mHandler
 * stops the server if no client connects; disconnect() stops it. The reader thread does not handle
 * commands itself: it posts each value with its type in arg1 to mHandler, which dispatches to
 * process_put, process_get or process_info on the handler's thread. A received frame uses its
 * first byte as the type, skips the next three bytes and takes the rest as text. writeCommand
 * sends a 4-byte type and text back to the current client. setRecorder and
 * setMonitorDeviceStateObject supply the outputs that the parsers write to.
 */
package com.ixlalor.android.server.bluetooth;

import android.content.Context;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Slog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

class OpBluetoothStackEvent {
    static final String TAG = "OpBluetoothStackEvent";
    static final boolean DBG = true;
    static final boolean VDBG = true;

    /**
     * Command types read from the first byte of each frame and matched against msg.arg1 in the
     * handler; any other value is only logged.
     */
    public static final int TYPE_UNDEF = 0;
    public static final int TYPE_PUT = 1;
    public static final int TYPE_GET = 2;
    public static final int TYPE_INFO = 3;
    /**
     * Used as the what of the delayed accept-timeout message, which keeps it apart from data
     * messages, whose what is 0.
     */
    public static final int MESSAGE_ACCEPT_TIMEOUT = 160;
    /**
     * These are regular expressions for String.split that match the literal separators "#$%" (key
     * from value) and "%^&" (item from item). For example, "reason#$%hci_error%^&err#$%8" splits
     * into the items "reason#$%hci_error" and "err#$%8".
     */
    private static final String SPLIT_KEY = "#\\$%";
    private static final String SPLIT_ITEM = "%\\^&";

    private static final String STACK_HCI_ERROR = "hci_error";
    private static final String STACK_UPDATE_VERSION = "update_version";
    private static final String STACK_HOST_BOND_CREATE = "host_bond_create";
    private static final String STACK_HOST_BOND_CANCEL = "host_bond_cancel";

    private Context mContext = null;
    private OpBluetoothStateRecorder sRecorder = null;
    private OpBluetoothMonitorDeviceState sMonitorDeviceState = null;
    private OpBluetoothDevice sDevice = null;

    OpBluetoothStackEvent(Context context, OpBluetoothDevice device) {
        mContext = context;

        this.sDevice = device;
    }

    /* Local socket server receiving events from the bluetooth stack */
    private static final String SERVER_SOCKET_NAME = "op_bluetooth_server_socket";
    private LocalServerSocket mServerSocket = null;
    private LocalSocket mSocket = null;
    private InputStream mInputStream = null;

    private EventThread mThread = null;

    /**
     * Starting again replaces any running server: the old thread is stopped and all socket
     * resources are closed before a new server is created.
     */
    private void serverSocketStart() {
        Slog.i(TAG, "Server Socket Start");
        /* start the socket server to receive message */
        if (mThread != null) {
            Slog.i(TAG, "Stopping old socket server");
            serverSocketStop();
        }

        closeSocketResource();

        // After closeSocketResource this is normally null; it stays set only if closing the old
        // server threw.
        if (mServerSocket == null) {
            try {
                mServerSocket = new LocalServerSocket(SERVER_SOCKET_NAME);
                /* stop the server if no client connects in time */
                mHandler.sendEmptyMessageDelayed(MESSAGE_ACCEPT_TIMEOUT, 60 * 1000L);
                mThread = new EventThread();
                if (mThread != null) {
                    mThread.start();
                }

            } catch (IOException e) {
                // Both fields are reset so that a later connect() can try again.
                mServerSocket = null;
                mThread = null;
                Slog.w(TAG, "Cannot establish the socket server");
                e.printStackTrace();
                return;
            }
        }
    	Slog.i(TAG, "Server Socket Start Success");

    }

    /**
     * mThread is cleared here before the resources are closed, so the old thread's cleanup at the
     * end of run() sees mThread != this and does not close them a second time.
     */
    private void serverSocketStop() {
        Slog.i(TAG, "Server Socket Stop");
        if (mHandler.hasMessages(MESSAGE_ACCEPT_TIMEOUT)) {
            mHandler.removeMessages(MESSAGE_ACCEPT_TIMEOUT);
        }

        if (mThread != null) {
            mThread.interrupt();
        	mThread = null;
        }

        closeSocketResource();
        Slog.i(TAG, "Server Socket Stop Success");
    }

    private class EventThread extends Thread {
        /**
         * Checked at the top of each loop iteration; it is set by interrupt() and by every exit
         * condition inside the loop.
         */
        private boolean mIsInterrupted = false;

        EventThread() {
            super("OnePlus Bluetooth Service");
        }

        public void run() {
            // Each client gets a single read of at most 1,024 bytes, so anything past the first
            // read is not processed.
            int length = 1024;

            int junk;
            byte[] buffer;

            while (!mIsInterrupted) {
                try {
                    if (null != mServerSocket) {
                        // Blocks until a client connects. Every loop iteration accepts a new
                        // client and closes the previous one, so each connection is read once.
                        LocalSocket client = mServerSocket.accept();
                        closeSlient(mInputStream);
                        closeSlient(mSocket);
                        mSocket = client;
                        Slog.d(TAG, "Now client accept - " + mSocket);
                        if (mHandler.hasMessages(MESSAGE_ACCEPT_TIMEOUT)) {
                            mHandler.removeMessages(MESSAGE_ACCEPT_TIMEOUT);
                        }
                    } else {
                        /** if ServerSocket has been closed, interrupted the thread. */
                        mIsInterrupted = true;
                        break;
                    }
                    if (mSocket == null) {
                        mIsInterrupted = true;
                        break;
                    }
                    buffer = new byte[length];
                    mInputStream = mSocket.getInputStream();
                    if (mInputStream == null) {
                        mIsInterrupted = true;
                        break;
                    }
                    junk = mInputStream.read(buffer);
                    // read returns the byte count, or -1 at end of stream; anything shorter than
                    // the 4-byte header is skipped. For example, the bytes 1,0,0,0,'a','b' give
                    // type 1 and value "ab".
                    if (junk < 4)
                        continue;
                    int type = (int) buffer[0];
                    byte[] data = Arrays.copyOfRange(buffer, 4, junk);
                    // Decodes the bytes with the platform default charset.
                    String value = new String(data);
                    if (value == null) {
                        continue;
                    }

                    if (DBG)  Slog.d(TAG, "Receive: type - " + type);
                    if (DBG)  Slog.d(TAG, "Receive: value - " + value);

                    // A client that sends this literal value ends the loop without posting a
                    // message.
                    if ("HARALDSTOP".equals(value)) {
                        mIsInterrupted = true;
                        break;
                    } else {
                        // obtainMessage() leaves what at 0, so the handler takes its default
                        // branch and dispatches on arg1.
                        Message msg = mHandler.obtainMessage();
                        msg.arg1 = type;
                        msg.obj = value;
                        msg.sendToTarget();
                    }

                } catch (IOException e) {
                    // Failures from accept or read are logged and the loop goes on to the next
                    // accept.
                    Slog.d(TAG, "Receive socket data failed: " + e.fillInStackTrace().getMessage());
                    e.printStackTrace();
                    continue;
                }
            }

            // Cleanup happens only if this thread is still the current one, so a replaced thread
            // cannot close resources that a newer server now owns.
            if (mThread == this) {
                closeSocketResource();
            }
        }

        public void interrupt() {
            mIsInterrupted = true;

            Slog.d(TAG, "Interrupted " );
            super.interrupt();
        }
    }

    /**
     * Bound to the looper of the constructing thread, so all process_* parsing and every call into
     * the recorder, monitor and device run there rather than on the reader thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String value = (String) msg.obj;
            switch (msg.what) {
            case MESSAGE_ACCEPT_TIMEOUT:
                Slog.w(TAG, "Server Socket wait accept timeout");
                serverSocketStop();
                break;
            default:
                if (DBG)  Slog.w(TAG, "unnknow message: " + msg.arg1);
                /** handle the command from client */
                switch (msg.arg1 ) {
                case TYPE_PUT:
                    process_put(value);
                    break;
                case TYPE_GET:
                    process_get(value);
                    break;
                case TYPE_INFO:
                    process_info(value);
                    break;
                case MESSAGE_ACCEPT_TIMEOUT:
                    Slog.w(TAG, "Server Socket wait accept timeout");
                    serverSocketStop();
                    break;
                default:
                    if (DBG)  Slog.w(TAG, "unnknow type: " + msg.arg1);
                    break;
                }
                break;
            }
        }
    };

    /* save the records */
    public void setRecorder(OpBluetoothStateRecorder recorder) {
        sRecorder = recorder;
    }
    /* save the monitor */
    public void setMonitorDeviceStateObject(OpBluetoothMonitorDeviceState object) {
        sMonitorDeviceState = object;
    }
    /**
     * Closes the client stream, the client socket and the server socket, then clears the fields;
     * the server field stays set only if its close threw.
     */
    private void closeSocketResource() {
        closeSlient(mInputStream);
        closeSlient(mSocket);
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
                mServerSocket = null;
            }
        } catch (IOException ex ) {
            Slog.e(TAG, "Failed closing ServerSocket" + ex.fillInStackTrace());
        }
        mInputStream = null;
        mSocket = null;
    }
    /**
     * Closes quietly: a null argument is ignored and a failure is only logged.
     */
    private void closeSlient(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
                closeable = null;
            }
        } catch (IOException ex ) {
            Slog.e(TAG, "Failed closing : " + closeable);
        }
    }

    public void connect() {
        if (VDBG)  Slog.v(TAG, "connect");
        serverSocketStart();
    }
    public void disconnect() {
        if (VDBG)  Slog.v(TAG, "disconnect");
        serverSocketStop();
    }
    /**
     * Builds the frame as a 4-byte big-endian type (ByteBuffer's default order) followed by the
     * value bytes in the default charset. For example, type 2 and "x" give 00 00 00 02 78. Returns
     * false when there is no connected client or when building or writing fails.
     */
    public boolean writeCommand(int type, String value) {
        if (DBG)  Slog.d(TAG, "write command: type - " + type + ", value - " + value );
        byte[] cmd = null;

        ByteArrayOutputStream temp = new ByteArrayOutputStream();
        try {
            ByteBuffer b = ByteBuffer.allocate(4);
            b.putInt(type);
            byte[] bArray = b.array();
            temp.write(bArray);
            temp.write(value.getBytes());
        } catch (IOException e) {
            Slog.w(TAG, "parse error: " + e.fillInStackTrace());
            return false;
        }
        cmd = temp.toByteArray();

        if (VDBG)  Slog.v(TAG, "writeCommand: " + cmd);
        // Only the most recently accepted client can receive commands.
        if (mSocket != null && mSocket.isConnected()) {
            try {
                OutputStream mOut = mSocket.getOutputStream();
                mOut.write(cmd, 0, cmd.length);
            } catch (IOException e) {
                Slog.w(TAG, "write error: " + e.fillInStackTrace());
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
    /**
     * Function: process_put
     *     This command used to receive the notification from the bluetooth stack
     *     and put the notification into the recorder.
     * Command Format: keyword<SPLIT_KEY>value<SPLIT_ITEM>...
     */
    private void process_put(String value) {
        if (DBG)  Slog.w(TAG, "process_put, value = " + value);
        if (mContext == null) return;
        /* parse the command line */
        String[] item = value.split(SPLIT_ITEM);
        try {
            if (item.length <= 0) return;

            /* reason must be the first */
            String s[] = item[0].split(SPLIT_KEY);
            if (s.length < 2) return;

            // The first item has to be the "reason" key; otherwise the command is dropped.
            if (!s[0].equals("reason")) return;

            if (s[1].equals(STACK_HCI_ERROR)) {
                if (sMonitorDeviceState == null) return;

                String addr = "";
                int err = -1;
                String name = "";
                int lmpver = -1;
                int lmpsubver = -1;
                int mid = -1;
                int dev_class = 0;

                // The remaining items are key/value pairs and unknown keys are ignored. A missing
                // value or a non-numeric number throws, and the catch below drops the whole
                // command.
                for (int i = 1; i < item.length; i ++) {
                    String subitem[] = item[i].split(SPLIT_KEY);
                    if (subitem[0].equals("addr")) {
                        addr = subitem[1];
                    } else if (subitem[0].equals("err")) {
                        err = Integer.parseInt(subitem[1]);
                    } else if (subitem[0].equals("name")) {
                        name = subitem[1];
                    } else if (subitem[0].equals("lmpver")) {
                        lmpver = Integer.parseInt(subitem[1]);
                    } else if (subitem[0].equals("lmpsubver")) {
                        lmpsubver = Integer.parseInt(subitem[1]);
                    } else if (subitem[0].equals("mid")) {
                        mid = Integer.parseInt(subitem[1]);
                    } else if (subitem[0].equals("class")) {
                        dev_class = Integer.parseInt(subitem[1]);
                    }
                }

                if (sRecorder != null) {
                    // Uses the first 8 characters of the address, so "AA:BB:CC:DD:EE:FF" gives
                    // "[AA:BB:CC] HCI Error: 8". A shorter address throws here, which also skips
                    // the setHciErrInfo call below.
                    sRecorder.add("[" + addr.substring(0, 8) + "] HCI Error: " + err);
                }

                if (sMonitorDeviceState != null) {
                    sMonitorDeviceState.setHciErrInfo(addr, name, err, lmpver, lmpsubver, mid, dev_class);
                }
            } else {
                if (DBG) Slog.w(TAG, "The reason dones't define - " + s[1]);
            }
        } catch (Exception e) {
            if (DBG) Slog.d(TAG, "Cannot parse the value: " + value);
            if (DBG) Slog.d(TAG, "Error: " + e.fillInStackTrace().getMessage());
            return;
        }
    }
    /**
     * Function: process_get
     *    Only logs the received value.
     */
    private void process_get(String value) {
        if (DBG)  Slog.w(TAG, "process_get, value = " + value);
    }
    /**
     * Function: process_info
     *    This command used to handle the extra info reported by the bluetooth stack
     * Command Format: keyword<SPLIT_KEY>value<SPLIT_ITEM>...
     */
    private void process_info(String value) {
        if (DBG)  Slog.w(TAG, "process_info, value = " + value);

        /* parse the command line */
        String[] item = value.split(SPLIT_ITEM);

        try {
            if (item.length <= 0) return;

            String s[] = item[0].split(SPLIT_KEY);
            if (s.length < 2) return;

            if (!s[0].equals("reason")) return;

            // The bond reasons and update_version all need at least one item after the reason.
            if (item.length < 2) return;

            if (s[1].equals(STACK_HOST_BOND_CREATE)) {
                String subitem[] = item[1].split(SPLIT_KEY);
                // Only the second item is checked. "val#$%HOST" records the event and passes true;
                // any other value, or a missing recorder, passes false without recording.
                if (sRecorder != null && subitem[0].equals("val") && subitem[1].equals("HOST")) {
                    sRecorder.add("Host create the bond process.");
                    sMonitorDeviceState.setHostCreateBondInfo(true);
                } else {
                    sMonitorDeviceState.setHostCreateBondInfo(false);
                }
            } else if (s[1].equals(STACK_HOST_BOND_CANCEL)) {
                String subitem[] = item[1].split(SPLIT_KEY);
                if (sRecorder != null && subitem[0].equals("val") && subitem[1].equals("HOST")) {
                    sRecorder.add("Host cancel the bond process.");
                    sMonitorDeviceState.setHostCancelBondInfo(true);
                } else {
                    sMonitorDeviceState.setHostCancelBondInfo(false);
                }
            } else if (s[1].equals(STACK_UPDATE_VERSION)) {
                String addr = "";
                int lmpver = 0;
                int lmpsubver = 0;
                int mfct = 0;

                // Fields that are not sent keep 0, and 0 is treated as absent below.
                for (int i = 1; i < item.length; i ++) {
                    String subitem[] = item[i].split(SPLIT_KEY);
                    if (subitem[0].equals("addr")) {
                        addr = subitem[1];
                    } else if (subitem[0].equals("lmpver")) {
                        lmpver = Integer.parseInt(subitem[1]);
                    } else if (subitem[0].equals("lmpsubver")) {
                        lmpsubver = Integer.parseInt(subitem[1]);
                    } else if (subitem[0].equals("mfct")) {
                        mfct = Integer.parseInt(subitem[1]);
                    }
                }

                // Without an address nothing is cached.
                if (addr.equals("")) return;

                // Only nonzero fields are stored, each under its own cache key for that address.
                if (lmpver != 0) {
                    sDevice.updateCacheList(addr, "lmp_ver", Integer.toString(lmpver));
                }

                if (lmpsubver != 0) {
                    sDevice.updateCacheList(addr, "lmp_subver", Integer.toString(lmpsubver));
                }

                if (mfct != 0) {
                    sDevice.updateCacheList(addr, "manufacturer_id", Integer.toString(mfct));
                }
            } else {
                if (DBG) Slog.w(TAG, "The undef reason - " + s[1]);
            }
        } catch (Exception e) {
            if (DBG) Slog.d(TAG, "Cannot parse the value: " + value);
            return;
        }
    }
}
