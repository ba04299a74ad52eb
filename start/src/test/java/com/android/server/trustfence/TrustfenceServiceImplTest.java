package com.android.server.trustfence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;

import com.android.server.Board;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrustfenceServiceImplTest {
    private static final String TAMPER0 = "/sys/bus/iio/devices/iio:device3/";
    private ITrustfenceService trustfence;

    @Before
    public void boot() throws Exception {
        Board.root();
        Board.file(TAMPER0 + "name", "TAMPER0\n");
        Board.file(TAMPER0 + "dev", "250:3\n");
        Board.file(TAMPER0 + "tamper_events", "none\n");
        Board.file("/dev/iio:device3", "");
        Board.boot();
        trustfence = ITrustfenceService.Stub.asInterface(Board.binder(ITrustfenceService.class.getName()));
    }

    @Test
    public void blobsDecryptWithTheSameKeyOnly() throws Exception {
        byte[] key = "0123456789abcdef".getBytes();
        byte[] blob = trustfence.encryptCAAMBlob("secret".getBytes(), key).getByteArray(TrustfenceServiceImpl.ID_DATA);
        assertEquals(6 + 48, blob.length);
        assertArrayEquals("secret".getBytes(), trustfence.decryptCAAMBlob(blob, key).getByteArray(TrustfenceServiceImpl.ID_DATA));
        assertEquals(TrustfenceError.ERROR_DECRYPT.getIndex(),
                trustfence.decryptCAAMBlob(blob, "fedcba9876543210".getBytes()).getInt(TrustfenceServiceImpl.ID_ERROR));
    }

    @Test
    public void blobSizeRules() throws Exception {
        assertEquals(TrustfenceError.ERROR_NO_DATA.getIndex(),
                trustfence.encryptCAAMBlob(new byte[0], null).getInt(TrustfenceServiceImpl.ID_ERROR));
        assertEquals(TrustfenceError.ERROR_DATA_TOO_BIG.getIndex(),
                trustfence.encryptCAAMBlob(new byte[65535 + 49], null).getInt(TrustfenceServiceImpl.ID_ERROR));
        assertEquals(TrustfenceError.ERROR_DATA_TOO_SMALL.getIndex(),
                trustfence.decryptCAAMBlob(new byte[48], null).getInt(TrustfenceServiceImpl.ID_ERROR));
    }

    @Test
    public void tamperEventsReachTheListener() throws Exception {
        BlockingQueue<Integer> events = new ArrayBlockingQueue<>(4);
        ITamperEventListener listener = new ITamperEventListener.Stub() {
            @Override
            public void eventTriggered(int iface) {
                events.add(iface);
            }
        };
        assertEquals(4, trustfence.getNumTamperInterfaces());
        assertEquals(1, trustfence.isTamperInterfaceActive(0).getInt(TrustfenceServiceImpl.ID_DATA));
        assertTrue(trustfence.registerTamperEventListener(0, listener).isEmpty());
        Thread.sleep(200); // the wait thread starts watching the node
        Board.file(TAMPER0 + "tamper_events", "signaled\n");
        Board.file("/dev/iio:device3", "!");
        assertEquals(Integer.valueOf(0), events.poll(5, TimeUnit.SECONDS));
        assertEquals(1, trustfence.isTamperEventTriggered(0).getInt(TrustfenceServiceImpl.ID_DATA));
        assertTrue(trustfence.ackTamperEvent(0).isEmpty());
        assertEquals("ack", Board.read(TAMPER0 + "tamper_events"));
        assertTrue(trustfence.clearTamperEvent(0).isEmpty());
        assertEquals("clear", Board.read(TAMPER0 + "tamper_events"));
    }

    @Test
    public void aListenerThatClearsAtOnceGetsTheNextEvent() throws Exception {
        BlockingQueue<Integer> events = new ArrayBlockingQueue<>(4);
        trustfence.registerTamperEventListener(0, new ITamperEventListener.Stub() {
            @Override
            public void eventTriggered(int iface) throws RemoteException {
                events.add(iface);
                trustfence.clearTamperEvent(iface);
            }
        });
        StringBuilder node = new StringBuilder();
        for (int event = 0; event < 2; event++) {
            Integer iface = null;
            while (iface == null && node.length() < 50) { // the node grows until a wait thread sees it
                Board.file("/dev/iio:device3", node.append('!').toString());
                iface = events.poll(200, TimeUnit.MILLISECONDS);
            }
            assertEquals(Integer.valueOf(0), iface);
        }
    }

    @Test
    public void unknownOrInactiveInterfaces() throws Exception {
        assertEquals(0, trustfence.isTamperInterfaceActive(1).getInt(TrustfenceServiceImpl.ID_DATA));
        assertEquals(TrustfenceError.ERROR_TAMPER_INVALID_IFACE.getIndex(),
                trustfence.isTamperInterfaceActive(7).getInt(TrustfenceServiceImpl.ID_ERROR));
        assertEquals(TrustfenceError.ERROR_TAMPER_IFACE_NOT_ACTIVE.getIndex(),
                trustfence.ackTamperEvent(1).getInt(TrustfenceServiceImpl.ID_ERROR));
        assertEquals(TrustfenceError.ERROR_TAMPER_INVALID_IFACE.getIndex(),
                trustfence.clearTamperEvent(4).getInt(TrustfenceServiceImpl.ID_ERROR));
    }
}
