package com.android.server.am;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import start.Part003Amwm;
import start.Start;

/** Job 4: the ORM bridge's quick socket answers a sync request with its data, one client after another. */
@RunWith(RobolectricTestRunner.class)
public class SocketTransitionTest {
    /** The ORM daemon's side: sends a request and reads the answer (5 s at most). */
    private static String ask(String request) throws Exception {
        Path socket = Path.of(System.getProperty("program.root", "") + "/dev/socket/ORMQsocket");
        try (SocketChannel orm = SocketChannel.open(UnixDomainSocketAddress.of(socket))) {
            orm.write(ByteBuffer.wrap(request.getBytes(StandardCharsets.UTF_8)));
            orm.configureBlocking(false);
            ByteBuffer answer = ByteBuffer.allocate(64);
            for (int i = 0; i < 1000 && answer.position() == 0; i++) {
                Thread.sleep(10);
                orm.read(answer);
            }
            return new String(answer.array(), 0, answer.position(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void syncRequestsAreAnswered() throws Exception {
        String root = System.getProperty("program.root", "");
        // a socket path has at most 107 bytes: a short root (an earlier test may have set a long one)
        System.setProperty("program.root", Files.createTempDirectory("orm").toString());
        try {
            AmHosts003.setStatic(SocketTransition.class, "sIntance", null); // made in an earlier test
            Start.boot(RuntimeEnvironment.getApplication(), new Part003Amwm()); // the registry makes the bridge
            assertEquals("hello", ask("2hello")); // PROTOCOL_SYNC: its data comes back
            assertEquals("again", ask("2again")); // served after the first client left
        } finally {
            System.setProperty("program.root", root);
        }
    }
}
