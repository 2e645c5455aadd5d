package com.obvito.logimaster.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class WifiPrinterManager {
    private static final int DEFAULT_PORT = 9100;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private Socket socket;
    private OutputStream outputStream;
    private InputStream inputStream;

    public boolean isConnected() {
        // Socket.isConnected() stays true after close(), so isClosed() is checked too.
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /**
     * address is "host" or "host:port"; without a port the raw printing port 9100 is used. A
     * malformed port throws before any previous connection is closed.
     */
    public void connect(String address) throws Exception {
        String host = address.trim();
        int port = DEFAULT_PORT;
        // The port is taken after the last colon. "printer:9101" gives host "printer" and port
        // 9101. A leading colon is not treated as a port separator.
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            // A non-numeric port throws NumberFormatException.
            port = Integer.parseInt(host.substring(colon + 1).trim());
            host = host.substring(0, colon).trim();
        }

        disconnect();

        Socket s = new Socket();
        try {
            // Gives up after 5 s instead of waiting for the system's connect timeout.
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            // The unconnected socket is closed before the error, with host and port, is rethrown.
            s.close();
            throw new Exception("Wi-Fi 프린터 연결 실패 (" + host + ":" + port + "): " + e.getMessage());
        }
        socket = s;
        outputStream = s.getOutputStream();
        inputStream = s.getInputStream();
    }

    public void sendBytes(byte[] data) throws Exception {
        if (!isConnected()) {
            throw new Exception("Wi-Fi 프린터 미연결");
        }
        outputStream.write(data);
        outputStream.flush();
    }

    /**
     * Waits up to timeoutMs for the printer to answer and returns what the first read delivers,
     * at most maxBytes. A timeout, or the printer closing its side, gives an empty array.
     */
    public byte[] readBytes(int maxBytes, int timeoutMs) throws Exception {
        if (!isConnected()) {
            throw new Exception("Wi-Fi 프린터 미연결");
        }
        // Set before every read. A timeoutMs of 0 means the read waits with no limit.
        socket.setSoTimeout(timeoutMs);
        byte[] buffer = new byte[maxBytes];
        int read;
        try {
            // One read may return fewer bytes than the printer sent, and the rest stays for the
            // next call.
            read = inputStream.read(buffer, 0, maxBytes);
        } catch (SocketTimeoutException e) {
            return new byte[0];
        }
        if (read < 0) {
            return new byte[0];
        }
        byte[] result = new byte[read];
        System.arraycopy(buffer, 0, result, 0, read);
        return result;
    }

    /**
     * May be called when not connected. Close errors are ignored and the fields are always
     * cleared.
     */
    public void disconnect() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ignored) {}
        socket = null;
        outputStream = null;
        inputStream = null;
    }
}
