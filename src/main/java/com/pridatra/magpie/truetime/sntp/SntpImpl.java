/*
 * Performs one SNTP exchange with a single address. requestTime builds a 48-byte client packet and
 * stamps its transmit field with the local clock. It waits for the reply within the given timeout
 * and checks that the reply is a synchronized server's answer to this very packet. It then returns
 * the corrected time, the elapsed realtime at arrival and the round trip. writeTimeStamp and
 * readTimeStamp convert between Unix milliseconds and the 64-bit NTP format of 32 bits of seconds
 * and 32 bits of fraction.
 */
package com.pridatra.magpie.truetime.sntp;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * One SNTP request (RFC 4330) over UDP port 123.
 */
public class SntpImpl {
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_VERSION = 3;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_MODE_SERVER = 4;
    private static final int NTP_LEAP_NOSYNC = 3;
    private static final int NTP_STRATUM_MAX = 15;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    // 1900-01-01 到 1970-01-01 的秒数
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    /**
     * Sends a client packet to the address and reads the server's reply to it. The clock offset is
     * ((T2 - T1) + (T3 - T4)) / 2 and the round trip (T4 - T1) - (T3 - T2), with T1 the request's
     * transmit time, T2 and T3 the server's receive and transmit times, and T4 the arrival.
     */
    public Result requestTime(InetAddress address, int timeoutInMillis) throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeoutInMillis);
            socket.connect(address, NTP_PORT);
            byte[] request = new byte[NTP_PACKET_SIZE];
            // The low three bits carry the mode and bits 3 to 5 the version: 3 | (3 << 3) = 27.
            // The leap bits stay 0.
            request[0] = (byte) (NTP_MODE_CLIENT | (NTP_VERSION << 3));
            long requestTime = System.currentTimeMillis();
            // nanoTime measures the wait, so a wall-clock change during the exchange does not
            // distort the arrival time computed below.
            long requestNanos = System.nanoTime();
            writeTimeStamp(request, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(new DatagramPacket(request, request.length));

            byte[] reply = new byte[NTP_PACKET_SIZE];
            socket.receive(new DatagramPacket(reply, reply.length));
            // The arrival time is the request time plus the measured interval; for example, a
            // request at 1000 answered 80 ms later gives 1080.
            long responseTime = requestTime + (System.nanoTime() - requestNanos) / 1_000_000L;
            // Recorded so BasicCacheProvider can later advance the NTP time by the realtime that
            // has passed since this moment.
            long responseElapsed = SystemClock.elapsedRealtime();

            int leap = (reply[0] >> 6) & 0x3;
            int mode = reply[0] & 0x7;
            int stratum = reply[1] & 0xff;
            // A reply is rejected unless it is in server mode (4), its leap indicator is not 3
            // (unsynchronized), and its stratum is 1 to 15. Its originate field must also repeat
            // our transmit bytes exactly, which discards stale or unrelated packets.
            if (mode != NTP_MODE_SERVER || leap == NTP_LEAP_NOSYNC || stratum < 1 || stratum > NTP_STRATUM_MAX
                    || !Arrays.equals(Arrays.copyOfRange(reply, ORIGINATE_TIME_OFFSET, ORIGINATE_TIME_OFFSET + 8),
                    Arrays.copyOfRange(request, TRANSMIT_TIME_OFFSET, TRANSMIT_TIME_OFFSET + 8))) {
                throw new IOException("Not a server's reply to this request: mode " + mode + ", leap " + leap + ", stratum " + stratum);
            }
            long receiveTime = readTimeStamp(reply, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(reply, TRANSMIT_TIME_OFFSET);
            // With T1 = 1000, T2 = 1500, T3 = 1502 and T4 = 1080, the offset is (500 + 422) / 2 =
            // 461 and the round trip is 80 - 2 = 78. The result time is 1080 + 461 = 1541.
            long offset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
            long roundTripDelay = (responseTime - requestTime) - (transmitTime - receiveTime);
            return new Result(responseTime + offset, responseElapsed, roundTripDelay);
        }
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000L + OFFSET_1900_TO_1970;
        // The milliseconds are scaled to a 2^32 fraction of a second; 500 ms gives 2^31.
        long fraction = (millis % 1000L) * 0x100000000L / 1000L;
        for (int i = 0; i < 4; i++) {
            // Big-endian: byte 0 gets bits 24 to 31. The byte casts keep only the low 32 bits of
            // each value.
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }

    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = 0;
        long fraction = 0;
        for (int i = 0; i < 4; i++) {
            // The mask stops sign extension of bytes of 0x80 and above.
            seconds = (seconds << 8) | (buffer[offset + i] & 0xff);
            fraction = (fraction << 8) | (buffer[offset + 4 + i] & 0xff);
        }
        // The inverse of writeTimeStamp; a fraction of 2^31 reads back as 500 ms.
        return (seconds - OFFSET_1900_TO_1970) * 1000L + fraction * 1000L / 0x100000000L;
    }

    /** The NTP time when the reply arrived, the elapsed realtime then, and the round trip. */
    public static final class Result {
        public final long ntpTimeMillis;
        public final long elapsedRealtimeMillis;
        public final long roundTripDelayMillis;

        /**
         * Package-private, so only SntpImpl creates results.
         */
        Result(long ntpTimeMillis, long elapsedRealtimeMillis, long roundTripDelayMillis) {
            this.ntpTimeMillis = ntpTimeMillis;
            this.elapsedRealtimeMillis = elapsedRealtimeMillis;
            this.roundTripDelayMillis = roundTripDelayMillis;
        }
    }
}
