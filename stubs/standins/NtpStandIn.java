// Stand-in for the NTP server time.google.com (a server that can't be had here): answers SNTP
// client requests on UDP port 123 with this machine's clock.
package standins;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Each client request (mode 3) gets a server reply (mode 4, stratum 1) whose originate time is the
 * request's transmit time and whose receive and transmit times are read off this machine's clock.
 */
public class NtpStandIn implements AutoCloseable {
    public static final String HOST = "time.google.com";
    public static final int PORT = 123;
    private static final long SECONDS_1900_TO_1970 = 2_208_988_800L;
    private final DatagramSocket mSocket;

    public NtpStandIn() throws IOException {
        mSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(HOST), PORT));
        Thread thread = new Thread(this::serve, "ntp-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        byte[] request = new byte[48];
        while (!mSocket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(request, request.length);
                mSocket.receive(packet);
                long received = System.currentTimeMillis();
                if (packet.getLength() < 48 || (request[0] & 0x7) != 3) {
                    continue;
                }
                byte[] reply = new byte[48];
                reply[0] = (byte) ((request[0] & 0x38) | 4);
                reply[1] = 1;
                reply[2] = request[2];
                reply[3] = (byte) -20;
                System.arraycopy("LOCL".getBytes(), 0, reply, 12, 4);
                writeTime(reply, 16, received);
                System.arraycopy(request, 40, reply, 24, 8);
                writeTime(reply, 32, received);
                writeTime(reply, 40, System.currentTimeMillis());
                mSocket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // closed, or one bad packet: the loop condition tells which
            }
        }
    }

    private static void writeTime(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000 + SECONDS_1900_TO_1970;
        long fraction = (millis % 1000) * (1L << 32) / 1000;
        long value = (seconds << 32) | fraction;
        for (int i = 7; i >= 0; i--) {
            buffer[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    @Override
    public void close() {
        mSocket.close();
    }
}
