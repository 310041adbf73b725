package net.valroza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The WiFi transfer's socket writer, over a loopback connection.
 */
public class SocketWriterTest {

    @Test(timeout = 10000)
    public void aMessagePostedBeforeTheWriterWaitsIsSent() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket peer = server.accept()) {
            SocketWriter writer = new SocketWriter(client);
            writer.postMessage(SoapConstants.MSG_ENTER);
            Thread thread = new Thread(writer);
            thread.start();

            String frame = SoapConstants.TAG_SOAP_BEGIN + SoapConstants.MSG_ENTER + SoapConstants.TAG_SOAP_END;
            byte[] received = new byte[frame.length()];
            peer.setSoTimeout(3000);
            new DataInputStream(peer.getInputStream()).readFully(received);

            assertEquals(frame, new String(received, StandardCharsets.UTF_8));
            writer.stop();
            thread.join(3000);
            assertFalse(thread.isAlive());
        }
    }
}
