/*
 * Runs a bound Bluetooth service that opens an RFCOMM server socket under a fixed name and UUID,
 * accepts one client at a time and answers framed byte commands by calling the remote
 * IIvviCoreManager. onBind must run first: it looks up the core manager, registers the pairing
 * receiver and starts the listen thread, which hands an accepted socket's streams to a reader
 * thread. The reader collects frames of the form 0xF0, command, length, data, checksum into shared
 * fields and passes complete ones to parseCommFromSocket, which replies through write on worker
 * threads. A once-per-second timer relistens after a client drops, and the receiver answers
 * pairing requests with no user input while the screen is interactive.
 */
package com.android.server.ivvi;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.IIvviCoreManager;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.util.Log;
import android.util.Slog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class IvviBluetoothService extends Service{

    private static final String TAG = "IvviBluetoothService";
    private static final boolean DEBUG = true;
    /**
     * Default adapter, fetched again on every attempt in startListenAndAccept and also used by the
     * receiver to cancel discovery.
     */
    private BluetoothAdapter sAdapter;
    /**
     * Listening socket; the accept thread blocks on it, closes it after the first client, and the
     * timer sets it back to null before relistening.
     */
    private BluetoothServerSocket mmServerSocket = null;
    /**
     * Socket of the current client, written by the accept thread and read by the timer, the reader
     * and write() to detect or close the link.
     */
    private BluetoothSocket bluetoothSocket = null;
    /**
     * Fixed service UUID under which the listening socket is registered; the client must connect
     * with the same value.
     */
    private UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private String MY_NAME = "IvviCoreBluetoothService";
    /**
     * Pairing-request action given as a literal string; onBind adds it to the filter and the
     * receiver switches on it.
     */
    public static final String PAIRING_REQUEST_BEF_SIX = "android.bluetooth.device.action.PAIRING_REQUEST";
    private Timer bluetoothSocketTimer = null;
    /**
     * Starts true, goes false once a listening socket exists and true again after the accept
     * thread closes it; the timer relistens only while it is true.
     */
    private boolean isServerSocketClose = true;
    /**
     * Remote core service proxy, looked up in onBind; it stays null when that service is not
     * registered, and every command handler then replies with a failure code.
     */
    private IIvviCoreManager mIIvviCoreManager;
    /**
     * Last value received with command 0xC2; it is only stored here and read back through
     * getHeartRate().
     */
    private int heartRateToSet = 0;
    /**
     * Buffer of the frame being assembled; null between frames, and parseCommFromSocket resets it
     * before it handles a frame.
     */
    private byte[] inbytes;
    /**
     * Index of the last byte written into inbytes, or -1 when no frame has started; the frame is
     * complete when it reaches the length byte plus 3.
     */
    private int indexInbyte = -1;


    /**
     * Binder returned from onBind so a client in the same process can reach the service object
     * directly.
     */
    public class IvviBluetoothBinder extends Binder {//bind的binder
        public IvviBluetoothService getIvviBluetoothService() {
            return IvviBluetoothService.this;
        }
    }

    /**
     * Handles the Bluetooth broadcasts registered in onBind: pairing requests are answered through
     * onPair, and the other actions are only logged.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            int mType;
            // The device extra is read before the switch and dereferenced at once for logging, so
            // every handled action is expected to carry EXTRA_DEVICE.
            BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Slog.e(TAG, "------ btDevice.getBondState -------- is " + btDevice.getBondState()
                            +",intent.action is "+intent.getAction()+ "btDevice class is"+
                            btDevice.getBluetoothClass().getMajorDeviceClass()
                            +",getDeviceClass ------is "+btDevice.getBluetoothClass().getDeviceClass()
            );
            switch (intent.getAction()){
                case PAIRING_REQUEST_BEF_SIX:
                    // Discovery is cancelled before pairing; startListenAndAccept starts discovery
                    // after a failed listen.
                    sAdapter.cancelDiscovery();
                    BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int pairingKey = BluetoothDevice.ERROR;
                    // The variant picks the answer below; ERROR means the extra is absent, and the
                    // key is read only for the three variants that carry one.
                    mType = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR);

                    if (mType == BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION
                            || mType == BluetoothDevice.PAIRING_VARIANT_DISPLAY_PASSKEY
                            || mType == BluetoothDevice.PAIRING_VARIANT_DISPLAY_PIN) {
                        pairingKey = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY,
                                BluetoothDevice.ERROR);
                    }
                    PowerManager powerManager =
                            (PowerManager)context.getSystemService(POWER_SERVICE);
                        // Pairing is answered only while the device is interactive; otherwise the
                        // request is left unanswered by this receiver.
                        if(powerManager.isInteractive()) {
                            switch (mType) {
                                case BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION:
                                    // A confirmation request without a key gets no answer, which
                                    // leaves the request pending instead of confirming an unknown
                                    // code.
                                    if (pairingKey == BluetoothDevice.ERROR) {
                                        Log.e(TAG, "Invalid Confirmation Passkey received, not showing any dialog");
                                        return;
                                    }
                                    // Zero-pads to six digits for the log, e.g. key 1234 becomes
                                    // "001234"; onPair ignores the string for this variant and
                                    // only confirms.
                                    String mPairingKey = String.format(Locale.US, "%06d",pairingKey);
                                    Slog.e(TAG, "PAIRING_VARIANT_PASSKEY_CONFIRMATION ------ mPairingKey is " + mPairingKey);
                                    onPair(mType , mPairingKey , mDevice);
                                    break;

                                case BluetoothDevice.PAIRING_VARIANT_CONSENT:
                                    Slog.e(TAG, "PAIRING_VARIANT_CONSENT" + " ------  ");
                                    break;
                                // Both PIN variants are answered with the fixed PIN "1234", which
                                // the remote device must use as well.
                                case BluetoothDevice.PAIRING_VARIANT_PIN:
                                case BluetoothDevice.PAIRING_VARIANT_PIN_16_DIGITS:
                                    Slog.e(TAG, "--------PAIRING_VARIANT_PIN" + " ------  ");
                                    onPair( mType, "1234" , mDevice);
                                    // Android 15 has no cancelPairingUserInput(): the PIN set above ends the user step.
                                    break;
                                case BluetoothDevice.PAIRING_VARIANT_OOB_CONSENT:
                                    Slog.e(TAG, "PAIRING_VARIANT_CONSENT" + " ------  ");
                                    break;

                                // Display variants only format and log the key; no onPair call is
                                // made, and onPair does nothing for these variants anyway.
                                case BluetoothDevice.PAIRING_VARIANT_DISPLAY_PASSKEY:
                                case BluetoothDevice.PAIRING_VARIANT_DISPLAY_PIN:
                                    if (pairingKey == BluetoothDevice.ERROR) {
                                        Log.e(TAG, "Invalid Confirmation Passkey or PIN received, not showing any dialog");
                                        return;
                                    }

                                    // Passkeys are padded to six digits and PINs to four, e.g. PIN
                                    // 42 becomes "0042".
                                    if (mType == BluetoothDevice.PAIRING_VARIANT_DISPLAY_PASSKEY) {
                                         mPairingKey = String.format("%06d",pairingKey);
                                        Slog.e(TAG, "PAIRING_VARIANT_DISPLAY_PASSKEY" + " --------"
                                                + "mPairingKey is " + mPairingKey);
                                    } else {
                                         mPairingKey = String.format("%04d",pairingKey);
                                        Slog.e(TAG, "PAIRING_VARIANT_DISPLAY_PIN" + " --------" +
                                                "" + " mPairingKey is " + mPairingKey
                                        );
                                    }
                                    Slog.e(TAG, "PAIRING_VARIANT_CONSENT" + " ------  ");
                                    break;
                                // The key is passed as decimal text; onPair parses it back to an
                                // int and sets it as the PIN bytes.
                                case BluetoothDevice.PAIRING_VARIANT_PASSKEY:
                                    Slog.e(TAG, "--------PAIRING_VARIANT_PASSKEY" + " ------  ");
                                    onPair( mType, String.valueOf(pairingKey) , mDevice);
                                    break;
                                default:
                                    Log.e(TAG, "Incorrect pairing type received, not showing any dialog");
                            }
                        }
                    break;

                // Discovery results and disappearances are only logged; no connection is started
                // from them.
                case BluetoothDevice.ACTION_FOUND:
                    Slog.e(TAG, "ACTION_FOUND------  "+"btDevice.getName() is "+btDevice.getName()
                    +",btDevice.getAddress() is "+btDevice.getAddress()+",bound state is --"+btDevice.getBondState()
                            +",btDevice.isConnected()---"+btDevice.isConnected());
                    break;
                case "android.bluetooth.device.action.DISAPPEARED":
                    Slog.e(TAG, "ACTION_DISAPPEARED------ " +"btDevice.getName() is "+btDevice.getName()
                                    +",btDevice.getAddress() is "+btDevice.getAddress()
                    );
                    break;
                // Bond changes are only logged; the RFCOMM link is handled separately by the
                // accept thread.
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED://配对状态需要关注
                    Slog.e(TAG, "ACTION_BOND_STATE_CHANGED------ " +"btDevice is "+btDevice.getName()
                    +",btDevice address is "+ btDevice.getAddress()+", btDevice.getBondState() is "+btDevice.getBondState()
                    );
                    if(btDevice.getBondState() == BluetoothDevice.BOND_BONDED){
                        Slog.e(TAG, "BOND_BONDED   BOND_BONDED   BOND_BONDED  BOND_BONDED" );
                    }else if(btDevice.getBondState() == BluetoothDevice.BOND_NONE){
                        Slog.e(TAG, "cancle bond" );
                    }
                    break;
                case BluetoothDevice.ACTION_PAIRING_CANCEL:
                    Slog.e(TAG, "ACTION_PAIRING_CANCEL------ "+"btDevice is "+btDevice.getName()
                                    +",btDevice address is "+ btDevice.getAddress()+", btDevice.getBondState() is "+btDevice.getBondState()
                    );
                    break;
             default:
                    break;
            }
        }
    };
    /**
     * Applies the answer chosen by the receiver: PIN variants set PIN bytes, the passkey variant
     * sets the parsed number as PIN text, and confirmation, consent and OOB consent are accepted
     * with setPairingConfirmation(true).
     */
    private void onPair(int mType,String value,BluetoothDevice mDevice) {
        switch (mType) {
        case BluetoothDevice.PAIRING_VARIANT_PIN:
        case BluetoothDevice.PAIRING_VARIANT_PIN_16_DIGITS:
            // convertPinToBytes gives null when the text is not a usable PIN, and the request is
            // then left without a PIN.
            byte[] pin = BluetoothDevice.convertPinToBytes(value);
            if (pin == null) {
                return;
            }
            mDevice.setPin(pin);
            break;

        // Confirmation and consent are accepted without comparing the key shown on the other
        // device.
        case BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION:
        case BluetoothDevice.PAIRING_VARIANT_CONSENT:
            mDevice.setPairingConfirmation(true);
            break;
        case BluetoothDevice.PAIRING_VARIANT_PASSKEY:
            // Round-tripping through int drops leading zeros, so "001234" would be set as "1234".
            int passkey = Integer.parseInt(value);
            mDevice.setPin(BluetoothDevice.convertPinToBytes(String.valueOf(passkey)));
            break;
        case BluetoothDevice.PAIRING_VARIANT_OOB_CONSENT:
            mDevice.setPairingConfirmation(true);
            break;
            // Display variants need nothing from this side, so they fall out of the switch without
            // a call.
            case BluetoothDevice.PAIRING_VARIANT_DISPLAY_PASSKEY:
            case BluetoothDevice.PAIRING_VARIANT_DISPLAY_PIN:
            break;
        default:
            Log.e(TAG, "Incorrect pairing type received");
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Each bind registers the receiver again and starts a new listen thread, and there is no
     * matching unregisterReceiver in this class.
     */
    public IBinder onBind(Intent bindIntent) {
        IntentFilter pairFilter = new IntentFilter();
        // The proxy is resolved by its service-manager name; if that service is absent,
        // asInterface yields null and commands are answered with failure codes.
        mIIvviCoreManager = IIvviCoreManager.Stub.asInterface(ServiceManager.getService("ivviCoreService"));
        pairFilter.addAction(PAIRING_REQUEST_BEF_SIX);
        pairFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        pairFilter.addAction(BluetoothDevice.ACTION_FOUND);
        pairFilter.addAction("android.bluetooth.device.action.DISAPPEARED");
        pairFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        pairFilter.addAction(BluetoothDevice.ACTION_PAIRING_CANCEL);
        pairFilter.addAction(PAIRING_REQUEST_BEF_SIX);
        registerReceiver(mReceiver, pairFilter);
        // Listening runs off the binding thread because startListenAndAccept can sleep up to 30
        // times for 2 seconds each.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startListenAndAccept();
            }
        }).start();
        return new IvviBluetoothBinder();
    }

    /**
     * Tries up to 30 times to get a listening RFCOMM socket, sleeping 2 seconds after each
     * failure, then starts the accept thread if one was made; it also creates the relisten timer
     * once, on the first call, whether or not listening succeeded.
     */
    private void startListenAndAccept(){
        int startListenFlag = 0;
        while(startListenFlag < 30){
            sAdapter = BluetoothAdapter.getDefaultAdapter();
            // The adapter is asked to turn on each round; a false result counts as an attempt and
            // waits 2 seconds before the next.
            if(sAdapter.enable()){
                Log.e(TAG, "here adapter is not null and adapter enable!!" );
                try {
                    Slog.e(TAG, "---------------------------------------------------startListenFlag-------- " + startListenFlag);
                    // On success the loop ends at once; on IOException the catch counts the
                    // attempt and waits before trying again.
                    mmServerSocket = sAdapter.listenUsingRfcommWithServiceRecord(MY_NAME, MY_UUID);
                    Slog.e(TAG, "startListenFlag is ----- " + startListenFlag);
                    break;
                } catch (IOException e) {
                    try {
                        // The counter is raised inside the inner try so that an interrupted sleep
                        // still counts the attempt.
                        startListenFlag++;
                        Thread.sleep(2000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    e.printStackTrace();
                    // After a failed listen the adapter is made connectable and discoverable with
                    // a long timeout and discovery is started, so the next attempt runs with the
                    // device visible.
                    sAdapter.setDiscoverableTimeout(java.time.Duration.ofSeconds(900000000));//能被扫描参数
                    sAdapter.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
                    sAdapter.startDiscovery();
                }
            }else{
                startListenFlag++;
                SystemClock.sleep(2000);
            }
        }
        // When all 30 attempts fail, mmServerSocket stays null and no accept thread runs.
        if (mmServerSocket != null) {//监听到
            Slog.e(TAG, "mmServerSocket is " + mmServerSocket);
            isServerSocketClose = false;
            new ServiceAcceptThread().start();
        }
        // The null check keeps a single timer, since the timer itself calls this method again to
        // relisten.
        if(bluetoothSocketTimer == null){
            Slog.e(TAG, "init the bluetoothSocketTime-------");
            bluetoothSocketTimer = new Timer();
            bluetoothSocketTimer.schedule(new TimerTask(){
                @Override
                public void run() {
                    if (mmServerSocket != null) {
                    }
                    if (bluetoothSocket != null) {
                    }
                    // Relistening happens only after a client was accepted, its socket is no
                    // longer connected and the accept thread has closed the listening socket.
                    if(mmServerSocket != null && bluetoothSocket != null
                            && !bluetoothSocket.isConnected()
                            && isServerSocketClose
                            ){
                        // Clearing the field first lets the next call tell whether its new listen
                        // attempt worked; the call runs on the timer thread and blocks later ticks
                        // while it retries.
                        mmServerSocket = null;
                        startListenAndAccept();
                        Slog.e(TAG, "restart listen!!");
                    }
                }
            },0,1000);
        }
    }

    /**
     * Waits for one client, hands its streams to a reader thread, then closes the listening
     * socket, so only one client is served until the timer relistens.
     */
    private class ServiceAcceptThread extends Thread {
        @Override
        public void run() {
            // If mmServerSocket is null the loop spins without blocking until a socket shows up in
            // bluetoothSocket.
            while (true) {
                try {
                    //阻塞方法连接
                    if (mmServerSocket != null) {
                        // accept() blocks until a client connects; an IOException, such as closing
                        // the socket, ends this thread.
                        bluetoothSocket = mmServerSocket.accept();
                    }
                } catch (IOException e) {
                    return;
                }
                if (bluetoothSocket != null) {
                    try {
                        mmInStream = bluetoothSocket.getInputStream();
                        mmOutStream = bluetoothSocket.getOutputStream();
                        Slog.e(TAG, "mmInStream is " + mmInStream + ",mmOutStream is " + mmOutStream);
                        // The reader starts only when both streams were obtained; replies go out
                        // through mmOutStream.
                        if (mmInStream != null && mmOutStream != null) {
                            new ManageConnectedSocket().start();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    // The listening socket is closed after the first client even when getting its
                    // streams failed, and the flag lets the timer relisten later.
                    try {
                        mmServerSocket.close();
                        isServerSocketClose = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }

            }
        }
    }
    /**
     * Streams of the current client, replaced on each accept and shared by the reader thread,
     * write() and the command worker threads.
     */
    private InputStream mmInStream = null;
    private OutputStream mmOutStream = null;
    /**
     * Thread that runs the reader loop for one accepted client.
     */
    public class ManageConnectedSocket extends Thread{
        @Override
        public void run(){
            readOneByeOne();
        }
    }

    /**
     * Reads bytes one at a time and assembles frames of header 0xF0, command, length, data and
     * checksum into inbytes, calling parseCommFromSocket once the checksum byte arrives; the loop
     * ends only when read or close fails.
     */
    public void readOneByeOne(){
        byte nextbyte = 0;
        while(true){
            if(mmInStream!=null){
                try {
                    // read() returns a value from 0 to 255 as an int; the cast keeps the low eight
                    // bits.
                    nextbyte = (byte)mmInStream.read();
                    Slog.e(TAG, "nextbyte&0xFF is " + nextbyte);
                    // Once a frame has started, each byte goes into the next slot before the
                    // header test below.
                    if(inbytes != null && indexInbyte >= 0){
                        inbytes[++indexInbyte] = nextbyte;
                        Slog.e(TAG, "nextbyte&0xFF is " + (nextbyte&0xFF) + ",indexInbyte is " + indexInbyte);
                    }
                    // A 0xF0 byte starts a frame only when none is in progress; inside a frame it
                    // is stored like any other byte.
                    if((nextbyte&0xFF) == 0xF0){//判断是否有头标志
                        if(inbytes == null && indexInbyte == -1){//如果没有，进行初始化
                            // 259 bytes fits the largest frame: three header bytes, up to 255 data
                            // bytes from a one-byte length, and the checksum.
                            inbytes = new byte[259];//header, command, length, up to 255 data bytes, sum
                            indexInbyte = 0;
                        }
                        // For a new frame this writes the header at index 0; inside a frame it
                        // writes the same 0xF0 again into the slot just filled.
                        inbytes[indexInbyte] = nextbyte;
                    }
                    // The frame is complete when the index reaches length plus 3, the checksum
                    // slot, e.g. F0 C2 01 hr cs is handed over at index 4 because 1 + 3 = 4.
                    if((indexInbyte>=3) && inbytes !=null && ((inbytes[2]&0xFF)+3) == indexInbyte){
                        Slog.e(TAG, "---------------nextbyte&0xFF is " + nextbyte + ",indexInbyte is " + indexInbyte);
                        parseCommFromSocket(inbytes);

                    }
                } catch (IOException e) {
                    // On a read error the client socket is closed and the loop ends; the timer
                    // then sees the socket disconnected and relistens.
                    try{
                        if(bluetoothSocket!=null){
                            bluetoothSocket.close();
                        }
                    }catch(IOException ex){
                        ex.printStackTrace();
                    }
                    e.printStackTrace();
                    break;
                }
            }
        }
    }
    /**
     * Sends bytes to the current client when a stream exists; frames written while no client is
     * connected are dropped.
     */
    public void write(byte [] bytes) {
        try {
            if(mmOutStream!=null){
                mmOutStream.write(bytes);
            }
        } catch (IOException e) {
            // A failed write closes the client socket so the reader ends and the timer relistens.
            try{
                if(bluetoothSocket!=null){
                    bluetoothSocket.close();
                }
            }catch(IOException ex){
                ex.printStackTrace();

            }
        }
    }

    /**
     * Checks the header and checksum of one complete frame and dispatches on its command byte 0xC0
     * to 0xC7; a bad header or checksum gets reply 0xD8 with code 0, and a valid frame with
     * another command gets no reply.
     */
    private void parseCommFromSocket(byte[] commondAndData){

        // The shared buffer is reset before handling so the reader can start the next frame, while
        // this method keeps its own reference to the finished one.
        inbytes = null;
        indexInbyte = -1;
        try{
            if(commondAndData ==  null){
                return;
            }
            Slog.e(TAG, "commondAndData[0]&0xFF is " + (commondAndData[0]&0xFF) + ",commondAndData[2]&0xFF is "
                    + (commondAndData[2]&0xFF));
            if((commondAndData[0]&0xFF) == 0xF0){
                // The checksum sits after the three header bytes and the data, i.e. at the length
                // value plus 3.
                int checkSumIndex = ((commondAndData[2]&0xFF) + 3);//总长度
                int checkSum = commondAndData[checkSumIndex]&0xFF;
                Slog.e(TAG, "checkSum is " + checkSum);
                // The sum is kept in a byte so it wraps mod 256, e.g. F0 D2 01 01 adds to 452,
                // leaving 0xC4.
                byte sumItems = 0;
                for (int i = 0;i < checkSumIndex;i++)
                {
                    sumItems += commondAndData[i];
                    Slog.e(TAG, i+"---------commondAndData[i] is " + commondAndData[i] + ",commondAndData[i]&0xFF is "
                                    + (commondAndData[i]&0xFF)
                    );
                }
                Slog.e(TAG, "checkSum&0xFF is "+checkSum+"-------(sumItems) is "+(sumItems&0xFF));
                // Matching the received checksum uses the same rule as checkSum(), which builds
                // the replies.
                if(checkSum == (sumItems&0xFF)){//checksum 符合校验


                    /**
                     * 用以区分指令。在指令标准之中。C0 是读取所有信息的标志
                     */
                    switch(commondAndData[1]&0xff ){
                        case 0xC0:
                            Slog.e(TAG, "0xC0 !!!!!! " );
                            // The remote calls run on a new thread so the reader is not held up;
                            // any failure replies 0xD8 with code 0.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        if(mIIvviCoreManager!=null){
                                            // Reply 0xD0 carries three data bytes: error code,
                                            // slope support and heart-rate support, each cut to
                                            // one byte.
                                            byte [] retrunbyteD0 = new byte[7];
                                            retrunbyteD0[0] = (byte)0xF0;
                                            retrunbyteD0[1] = (byte)0xD0;
                                            retrunbyteD0[2] = (byte)0x03;
                                            retrunbyteD0[3] = (byte)mIIvviCoreManager.getIvviCoreParam().getIfErrorCode();
                                            retrunbyteD0[4] = (byte)mIIvviCoreManager.getIvviCoreParam().getIsSupportSlope();
                                            retrunbyteD0[5] = (byte)mIIvviCoreManager.getIvviCoreParam().getIsSupportHeartRate();
                                            // The last slot is the sum of the six bytes before it,
                                            // as computed by checkSum().
                                            retrunbyteD0[6] = checkSum(retrunbyteD0);
                                            write(retrunbyteD0);
                                        }else{
                                            returnCode(0 , 0xD8);
                                        }
                                    }catch(RemoteException e){
                                        e.printStackTrace();
                                        returnCode(0, 0xD8);
                                    }
                                }
                            }).start();

                            break;
                        case 0xC1://读出所有的跑步信息
                            Slog.e(TAG, "0xC1 !!!!!! " );
                            // Builds reply 0xD1 with 15 data bytes from one array of results;
                            // getAllResult() is called again for every field, so the values can
                            // come from different moments.
                            new Thread(new Runnable(){
                                @Override
                                public void run() {
                                    if(mIIvviCoreManager!=null){
                                        try {
                                            byte [] retrunbyteD1 = new byte[19];
                                            // Elements 3, 5 and 6 are rounded to whole numbers and
                                            // sent as two bytes each; elements 4 and 7 are not
                                            // sent.
                                            int depleteTotalKcal = double2Int(mIIvviCoreManager.getAllResult()[3]);
                                            int totalDistance_m = double2Int(mIIvviCoreManager.getAllResult()[5]);
                                            int totalTime_s = double2Int(mIIvviCoreManager.getAllResult()[6]);
                                            retrunbyteD1[0] = (byte)0xF0;
                                            retrunbyteD1[1] = (byte)0xD1;
                                            retrunbyteD1[2] = (byte)0x0F;
                                            // Speeds go out as tenths in one byte, e.g. 7.25
                                            // becomes 73, and anything above 25 is capped at 250.
                                            retrunbyteD1[3] = (byte)speed2Int(mIIvviCoreManager.getAllResult()[0]);//curSpeed
                                            retrunbyteD1[4] = (byte)speed2Int(mIIvviCoreManager.getAllResult()[1]);//max_speed
                                            retrunbyteD1[5] = (byte)speed2Int(mIIvviCoreManager.getAllResult()[2]);//average speed
                                            // Two-byte fields are high byte first, e.g. 300
                                            // becomes 0x01 then 0x2C, so values above 65535 do not
                                            // fit.
                                            retrunbyteD1[6] = (byte)(depleteTotalKcal / 256);//total kcal
                                            retrunbyteD1[7] = (byte)(depleteTotalKcal % 256);//total kcal
                                            retrunbyteD1[8] = (byte)(totalDistance_m / 256);//total distance by meters
                                            retrunbyteD1[9] = (byte)(totalDistance_m % 256);//total distance by meters
                                            retrunbyteD1[10] = (byte)(totalTime_s / 256);//total time by second
                                            retrunbyteD1[11] = (byte)(totalTime_s % 256);//total time by second
                                            // The remaining fields are rounded and cut to one byte
                                            // each, so only values from 0 to 255 arrive unchanged.
                                            retrunbyteD1[12] = (byte)double2Int(mIIvviCoreManager.getAllResult()[8]);//current slope
                                            retrunbyteD1[13] = (byte)double2Int(mIIvviCoreManager.getAllResult()[9]);//set slope
                                            retrunbyteD1[14] = (byte)double2Int(mIIvviCoreManager.getAllResult()[10]);//curevlution1
                                            retrunbyteD1[15] = (byte)double2Int(mIIvviCoreManager.getAllResult()[11]);//curevlution2
                                            retrunbyteD1[16] = (byte)double2Int(mIIvviCoreManager.getAllResult()[12]);//watts
                                            retrunbyteD1[17] = (byte)double2Int(mIIvviCoreManager.getAllResult()[13]);//pluse
                                            retrunbyteD1[18] = checkSum(retrunbyteD1);
                                            write(retrunbyteD1);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                            returnCode(0, 0xD8);
                                        }
                                    }else{
                                        returnCode(0, 0xD8);
                                    }
                                }
                            }).start();
                            break;
                        case 0xC2:
                            Slog.e(TAG, "0xC2 !!!!!! " );
                            // Command 0xC2 only stores data byte 3 as an unsigned value and
                            // replies 0xD2 with 1 at once, on the reader thread.
                            heartRateToSet = commondAndData[3]&0xff;
                            returnCode(1, 0xD2);
                            break;
                        case 0xC3:
                            Slog.e(TAG, "0xC3 !!!!!! " );
                            // Commands 0xC3 to 0xC6 share one pattern: call the matching core
                            // method on a new thread and reply 0xD3 to 0xD6 with 1 when it returns
                            // true, and 0 when it returns false, throws or the manager is null.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mIIvviCoreManager!=null){
                                        int startFlag = 1;
                                        try {
                                            startFlag = mIIvviCoreManager.ivviStart() ? 1 : 0;
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                            startFlag = 0;
                                        }
                                        returnCode(startFlag,0xD3);
                                    }else{
                                        returnCode(0, 0xD3);
                                    }
                                }
                            }).start();
                            break;
                        case 0xC4:
                            Slog.e(TAG, "0xC4 !!!!!! " );
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mIIvviCoreManager!=null){
                                        int pauseFlag = 1;
                                        try {
                                            pauseFlag = mIIvviCoreManager.ivviPause() ? 1 : 0;
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                            pauseFlag = 0;
                                        }
                                        returnCode(pauseFlag,0xD4);
                                    }else{
                                        returnCode(0, 0xD4);
                                    }
                                }
                            }).start();
                            break;
                        case 0xC5:
                            Slog.e(TAG, "0xC5 !!!!!! " );
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mIIvviCoreManager!=null){
                                        int resumeFlag = 1;
                                        try {
                                            resumeFlag = mIIvviCoreManager.ivviResume() ? 1 : 0;
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                            resumeFlag = 0;
                                        }
                                        returnCode(resumeFlag, 0xD5);
                                    }else{
                                        returnCode(0, 0xD5);
                                    }
                                }
                            }).start();
                            break;
                        case 0xC6:
                            Slog.e(TAG, "0xC6 !!!!!! " );
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mIIvviCoreManager!=null){
                                        int stopFlag = 1;
                                        try {
                                            stopFlag = mIIvviCoreManager.ivviStop() ? 1 : 0;
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                            stopFlag = 0;
                                        }
                                        returnCode(stopFlag, 0xD6);
                                    }else{
                                        returnCode(0, 0xD6);
                                    }
                                }
                            }).start();
                            break;
                        case 0xC7:
                            Slog.e(TAG, "0xC7 !!!!!! " );
                            // Speed arrives in tenths, e.g. byte 65 becomes 6.5, and slope as a
                            // raw unsigned byte; both are copied before the thread starts.
                            final float speedSetFromBlue = (float)(commondAndData[3]&0xff)/10.0f;
                            final int slopeSetFromBlue = commondAndData[4]&0xff;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mIIvviCoreManager!=null){
                                        boolean speedFlag = false;
                                        boolean slopeFlag = false;
                                        try {
                                            // If the speed call throws, the slope call is skipped
                                            // and both flags stay false, so the reply is 0.
                                            speedFlag = mIIvviCoreManager.ivviSpeedSet(speedSetFromBlue);
                                            slopeFlag = mIIvviCoreManager.ivviSlopeSet(slopeSetFromBlue);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                        // Reply 0xD7 reports 1 only when both settings were
                                        // accepted.
                                        if(speedFlag&&slopeFlag) {
                                            returnCode(1, 0xD7);
                                        }else{
                                            returnCode(0, 0xD7);
                                        }
                                    }else{
                                        returnCode(0, 0xD7);
                                    }
                                }
                            }).start();
                            break;
                    }
                }else{
                    // Checksum mismatch: the frame is dropped and 0xD8 with code 0 is sent.
                    returnCode(0 , 0xD8);
                }
            }else{
                // The first byte was not 0xF0: the frame is rejected with the same 0xD8 code 0
                // reply.
                returnCode(0 , 0xD8);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }
    /**
     * Converts a speed to tenths in a whole number, clamped to 0..250 so it fits one unsigned
     * byte; values above 25 give 250 and negative values give 0.
     */
    private int speed2Int(double speed){
        Slog.e(TAG, "speed is "+speed);
        if(speed>25){
            return 250;
        }
        if(speed < 0){
            return 0;
        }
        // Going through the decimal string avoids binary rounding, e.g. 2.45 rounds half up to 2.5
        // and gives 25.
        BigDecimal intSpeed = new BigDecimal(Double.toString(speed));
        return intSpeed.setScale(1 , BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal("10")).intValue();
    }
    /**
     * Rounds half up to a whole number, e.g. 2.5 gives 3; if BigDecimal rejects the value, such as
     * NaN or infinity, the method returns 0.
     */
    private int double2Int(double doubleValue){
        Slog.e(TAG, "doubleValue is "+doubleValue);
        try{
        BigDecimal bValue = new BigDecimal(Double.toString(doubleValue));
        return bValue.setScale(0 , BigDecimal.ROUND_HALF_UP).intValue();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return 0;
    }
    /**
     * Builds the five-byte reply 0xF0, command, length 1, code, checksum, e.g. code 1 with command
     * 0xD2 gives F0 D2 01 01 C4.
     */
    private void returnCode(int returnCode , int commond){
        byte []  retrunbyte = new byte[5];
        retrunbyte[0] = (byte)0xF0;
        retrunbyte[1] = (byte)commond;
        retrunbyte[2] = (byte)0x01;
        retrunbyte[3] = (byte)returnCode;
        retrunbyte[4] = checkSum(retrunbyte);
        write(retrunbyte);
    }

    /**
     *
     * @param sumbyte //待校验数组，最后一位留给校验和
     * @return //返回的为校验和
     */
    private byte checkSum(byte [] sumbyte ){
        // Sums every byte except the last slot, which is kept for the result; the byte sum wraps
        // mod 256, and a null or empty array yields 0.
        byte toSum = 0;
        if(sumbyte != null&&sumbyte.length>0){
            for(int i = 0 ; i < (sumbyte.length-1) ; i++)
            {
               toSum+=sumbyte[i];
            }
        }
        return (byte)(toSum&0xFF);
    }

    /**
     * Returns the last value set by command 0xC2, or 0 if none has arrived.
     */
    int getHeartRate(){
        return heartRateToSet ;
    }

    /**
     * Returns the UUID under which the listening socket is registered.
     */
    UUID getMyUUid(){
        return MY_UUID;
    }



}
