/*
 * 네트워크 TSPL 라벨 프린터 대역 (stand-in).
 *
 * Replaces the Wi-Fi label printer (a device) that WifiPrinterManager talks to and that
 * PrinterViewModel.startWifiDiscovery looks for. It runs in-process for the tests and the start
 * command:
 *  - a TCP server on 127.0.0.1 (port 9100 by default) that serves each connection on its own thread,
 *    keeps every byte it receives (readable as EUC-KR TSPL text) and answers the two status
 *    queries PrinterManager.queryStatus sends: "~!E" then ESC ! S with the 8-byte frame
 *    STX b1 b2 b3 status ETX CR LF, and "~!?" with one status byte, both from a settable State;
 *  - a UDP socket on the wildcard address (port 30303 by default) that answers "XPRINTER_DISCOVER"
 *    with its model name, so both a loopback broadcast (127.255.255.255) and 127.0.0.1 reach it.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TsplPrinterStandIn {

    public static final int DEFAULT_TCP_PORT = 9100;
    public static final int DEFAULT_UDP_PORT = 30303;
    public static final String MODEL_NAME = "XP-420B Stand-in";
    public static final String DISCOVERY_PROBE = "XPRINTER_DISCOVER";

    /** Printer states, with the frame bytes (b1, status) and the single ~!? byte for each. */
    public enum State {
        // b1 0x60 = pause; status 0x41/0x42/0x60 = paper empty / jam / head open (frame parser).
        // Single byte: TSPL bits 0x01 head open, 0x02 jam, 0x04 paper empty, 0x10 pause.
        READY(0x40, 0x40, 0x00),
        PAPER_EMPTY(0x40, 0x41, 0x04),
        PAPER_JAM(0x40, 0x42, 0x02),
        HEAD_OPEN(0x40, 0x60, 0x01),
        PAUSED(0x60, 0x40, 0x10);

        final byte frameFlags;
        final byte frameStatus;
        final byte singleByte;

        State(int frameFlags, int frameStatus, int singleByte) {
            this.frameFlags = (byte) frameFlags;
            this.frameStatus = (byte) frameStatus;
            this.singleByte = (byte) singleByte;
        }

        /** Answer to "~!E" + ESC ! S: STX, b1, b2, b3, status, ETX, CR, LF. */
        public byte[] extendedStatusFrame() {
            return new byte[]{0x02, frameFlags, 0x40, 0x40, frameStatus, 0x03, 0x0D, 0x0A};
        }

        /** Answer to "~!?". */
        public byte statusByte() {
            return singleByte;
        }
    }

    private static final int QUERY_EXTENDED_PREFIX = 0x7E2145; // ~!E
    private static final int QUERY_EXTENDED = 0x1B2153;        // ESC ! S
    private static final int QUERY_SINGLE = 0x7E213F;          // ~!?

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final List<Socket> clients = new ArrayList<>();
    private volatile State state = State.READY;
    private volatile boolean answersExtendedStatus = true;
    private ServerSocket server;
    private DatagramSocket udp;

    /** Starts the TCP printer port and the UDP discovery port; 0 picks a free port. */
    public synchronized void start(int tcpPort, int udpPort) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), tcpPort));
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(udpPort)); // wildcard: receives loopback broadcasts too
        ServerSocket s = server;
        DatagramSocket u = udp;
        startThread("tspl-standin-tcp", () -> acceptLoop(s));
        startThread("tspl-standin-udp", () -> discoveryLoop(u));
    }

    public synchronized void stop() {
        closeQuietly(server);
        if (udp != null) udp.close();
        synchronized (clients) {
            for (Socket c : clients) closeQuietly(c);
            clients.clear();
        }
        server = null;
        udp = null;
    }

    public void setState(State state) {
        this.state = state;
    }

    /** false = stay silent on "~!E" + ESC ! S, so the app falls back to "~!?". */
    public void setAnswersExtendedStatus(boolean answers) {
        this.answersExtendedStatus = answers;
    }

    /** Every byte received so far, over all connections, in arrival order. */
    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    public String receivedText() {
        return new String(received(), Charset.forName("EUC-KR"));
    }

    public void clear() {
        synchronized (received) {
            received.reset();
        }
    }

    /** Waits until the received text contains needle; false on timeout. */
    public boolean awaitText(String needle, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (!receivedText().contains(needle)) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) return false;
                received.wait(left);
            }
            return true;
        }
    }

    private void acceptLoop(ServerSocket s) {
        while (!s.isClosed()) {
            try {
                Socket c = s.accept();
                synchronized (clients) {
                    clients.add(c);
                }
                startThread("tspl-standin-conn", () -> serve(c));
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private void serve(Socket c) {
        try (Socket socket = c) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buf = new byte[4096];
            int window = 0; // last three bytes of this connection
            boolean extendedPrefixSeen = false;
            int n;
            while ((n = in.read(buf)) > 0) {
                synchronized (received) {
                    received.write(buf, 0, n);
                    received.notifyAll();
                }
                // Only the two status queries get an answer here. Every other TSPL command is
                // recorded and otherwise ignored, so nothing is printed, unlike a real printer. A
                // query split across two reads is still matched, because the three-byte window
                // carries over between reads on the same connection.
                for (int i = 0; i < n; i++) {
                    window = ((window << 8) | (buf[i] & 0xFF)) & 0xFFFFFF;
                    if (window == QUERY_EXTENDED_PREFIX) {
                        extendedPrefixSeen = true;
                    } else if (window == QUERY_EXTENDED && extendedPrefixSeen) {
                        extendedPrefixSeen = false;
                        if (answersExtendedStatus) out.write(state.extendedStatusFrame());
                    } else if (window == QUERY_SINGLE) {
                        out.write(state.statusByte());
                    }
                }
                out.flush();
            }
        } catch (IOException ignored) {
            // the app disconnected or stop() closed the socket
        } finally {
            synchronized (clients) {
                clients.remove(c);
            }
        }
    }

    private void discoveryLoop(DatagramSocket u) {
        byte[] buf = new byte[512];
        while (!u.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                u.receive(p);
                String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII).trim();
                if (DISCOVERY_PROBE.equals(text)) {
                    byte[] reply = MODEL_NAME.getBytes(StandardCharsets.US_ASCII);
                    u.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                if (u.isClosed()) return;
            }
        }
    }

    private static void startThread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }
}
