/*
 * Runs a local server socket on its own handler thread and passes text messages from one client at
 * a time to subclass callbacks. The constructor starts the thread, builds the handler on its
 * looper and binds the socket. A separate thread blocks in accept and posts the client to the
 * handler, which starts a reader thread. The reader turns each read into a message whose first
 * byte chooses async or sync handling and posts it back, so handleMessageAsync and
 * handleMessageSync both run on this thread's looper. When the client disconnects, the reader
 * closes it and goes back to accept for the next client.
 */
package com.android.server.am;

import android.net.LocalSocket;
import android.net.OPLocalServerSocket;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public abstract class SocketTransitionAbstract extends HandlerThread{

    private static final String TAG = "SocketTransferAbstract";

    /**
     * Protocol values as sent in the first byte of a message, as the ASCII digits '1' and '2'.
     */
    public static final int PROTOCOL_ASYNC = 1; // need not return.
    public static final int PROTOCOL_SYNC = 2; // need return.

    public static final String ORM_QUICK_SOCKET = "ORMQsocket";

    private final static int LISTENT_CLIENT = 1;

    // receive Message handle
    private SocketHandler mHandler;
    private OPLocalServerSocket mServerSocket;
    /**
     * The current client, shared by the handler thread and the reader thread under the
     * SocketHandler monitor; it is null when no client is connected.
     */
    private LocalSocket mClient = null;

    private static final int BACKLOG = 50;
    private static final int BYTEBUFFER_SIZE = 512;


    private class SocketHandler extends Handler {

        private static final int HANDLE_ASYNC_MSG = 2;
        private static final int HANDLE_SYNC_MSG = 3;

        public SocketHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            int id = msg.what;
            switch (id) {
            case LISTENT_CLIENT:
                // Locks the handler object, which is the same monitor the reader thread uses
                // through SocketHandler.this.
                synchronized (this) {
                    mClient = (LocalSocket) msg.obj;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputStream is = null;
                            synchronized (SocketHandler.this) {
                                is = mClient.getInputStream();
                            }

                            if (is != null) {
                                ByteBuffer rb = ByteBuffer.allocate(BYTEBUFFER_SIZE);
                                while (true) {
                                    // Each read of up to 512 bytes is treated as one whole
                                    // message, and no framing is applied across reads.
                                    int res = is.read(rb.array(), 0, rb.array().length);
                                    if(res > rb.array().length) {
                                        Log.w(TAG, "overflow read buf: " + rb);
                                    }

                                    // End of stream is turned into an IOException, so the catch
                                    // below closes the client and waits for a new one.
                                    if (res < 0) {
                                        Log.w(TAG, "client disconnect");
                                        throw new IOException();
                                    } else if (res == 0) {
                                        continue;
                                    }

                                    String msg = new String(rb.array(),0,res);
                                    msg = msg.substring(1); // first byte is the protocol type

                                    AppRecordTransitionUtil.slogger(TAG + "read buf = "+ msg +"res = "+res);

                                    // The protocol digit comes from the first byte. For example,
                                    // the bytes "2abc" give res 4, payload "abc" and protocol 2,
                                    // so the message is handled as sync. Any other first byte is
                                    // dropped.
                                    int protol = rb.array()[0]-'0';

                                    Message submsg = new Message();
                                    switch (protol) {
                                        case PROTOCOL_ASYNC:
                                            submsg.what =  HANDLE_ASYNC_MSG;
                                            submsg.obj = msg;
                                            // Posts to this same handler, which moves the work
                                            // from the reader thread to the handler thread.
                                            sendMessage(submsg);
                                        break;
                                        case PROTOCOL_SYNC:
                                            submsg.what = HANDLE_SYNC_MSG;
                                            submsg.obj = msg;
                                            sendMessage(submsg);
                                        break;
                                        default:
                                        break;
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            synchronized (SocketHandler.this) {
                                if (mClient != null) {
                                    try {
                                        mClient.close();
                                    } catch (IOException ce) {
                                        ce.printStackTrace();
                                    }
                                }
                                mClient = null;
                            }
                            // Blocks this reader thread in accept. The next client is posted as a
                            // new LISTENT_CLIENT message, which starts a fresh reader.
                            listentClient(); // client gone, accept a new one.
                        }
                    }
                }).start();
                break;
            case HANDLE_ASYNC_MSG:
                String amsg = (String) msg.obj;
                handleMessageAsync(amsg);
                break;
            case HANDLE_SYNC_MSG:
                try {
                    OutputStream os = null;
                    // os stays null when the client has already gone, and handleMessageSync then
                    // receives null.
                    synchronized (this) {
                        if(mClient != null){
                            os = mClient.getOutputStream();
                        }
                    }
                    handleMessageSync((String)msg.obj, os);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    public abstract void handleMessageAsync(String data);
    /**
     * Called on the handler thread; os is the current client's output stream, or null if no client
     * is connected.
     */
    public abstract void handleMessageSync(String data, OutputStream os);

    public SocketTransitionAbstract(String name) {
        super(name);
        // The thread must be started before getLooper, which waits for the looper of a running
        // thread. The handler must exist before listening starts, because the accept thread posts
        // to it.
        start();
        mHandler = new SocketHandler(getLooper());
        //add For server (package OPLocalServerSocket)
        startListent();
    }

    private boolean createServerSocket() {
        //check whether the socket been created
        if (mServerSocket != null) return true;

        // Reached only when no socket is bound yet, so a repeat call starts no second accept
        // thread.
        try {
            mServerSocket = new OPLocalServerSocket(ORM_QUICK_SOCKET, 3);
            // Only the first accept runs on this new thread; later accepts happen on the reader
            // thread after a disconnect.
            listentClientAsync();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return true;
    }

    private boolean startListent() {
        if (createServerSocket()) {
            return true;
        };
        return false;
    }

    private boolean listentClientAsync() {
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                listentClient();
            }
        });

        acceptThread.start();
        return true;
    }

    private boolean listentClient() {
        LocalSocket client = null;
        try {
            client = mServerSocket.accept();
            // A null client ends accepting, and no further accept is scheduled from here.
            if (client == null) {
                Log.e(TAG, "ORM socket accept failed!");
                return false;
            }

            Message msg = new Message();
            msg.what = LISTENT_CLIENT;
            msg.obj = client;
            mHandler.sendMessage(msg);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
