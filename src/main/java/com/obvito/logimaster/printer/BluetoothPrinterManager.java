package com.obvito.logimaster.printer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Holds at most one RFCOMM connection at a time. connect() replaces any previous one.
 */
public class BluetoothPrinterManager {
    /** Serial Port Profile, the service label printers offer over classic Bluetooth. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothSocket socket;
    private OutputStream outputStream;
    private InputStream inputStream;

    public boolean isConnected() {
        // A socket stays reported as connected until it is closed, so a printer that was switched
        // off may not show here until a write fails.
        return socket != null && socket.isConnected();
    }

    /**
     * address is the device's MAC address, e.g. "00:11:22:33:AA:BB". The BLUETOOTH_CONNECT
     * permission must already be granted; this method does not request it.
     */
    @SuppressLint("MissingPermission")
    public void connect(Context context, String address) throws Exception {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        if (adapter == null) {
            throw new Exception("블루투스를 사용할 수 없습니다");
        }
        // getRemoteDevice rejects a malformed address with IllegalArgumentException. That happens
        // before disconnect(), so the current connection stays open.
        BluetoothDevice device = adapter.getRemoteDevice(address);

        // The old connection is closed before the new one is tried, so a failed connect leaves no
        // connection at all.
        disconnect();

        BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            s.connect();
        } catch (IOException e) {
            try {
                // The failed socket is closed so it does not keep the channel busy. A close error
                // is ignored so the original connect error is the one reported.
                s.close();
            } catch (IOException ignored) {}
            throw new Exception("블루투스 프린터 연결 실패: " + e.getMessage());
        }
        // Fields are set only after a successful connect, so isConnected() stays false on failure.
        socket = s;
        outputStream = s.getOutputStream();
        inputStream = s.getInputStream();
    }

    public void sendBytes(byte[] data) throws Exception {
        if (!isConnected()) {
            throw new Exception("블루투스 프린터 미연결");
        }
        outputStream.write(data);
        outputStream.flush();
    }

    /**
     * An RFCOMM stream has no read timeout, so this polls until bytes are available or timeoutMs
     * has passed, then returns what has arrived, at most maxBytes. A timeout gives an empty array.
     */
    public byte[] readBytes(int maxBytes, int timeoutMs) throws Exception {
        if (!isConnected()) {
            throw new Exception("블루투스 프린터 미연결");
        }
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (inputStream.available() == 0) {
            if (System.currentTimeMillis() >= deadline) {
                return new byte[0];
            }
            // Polls every 20 ms. A timeoutMs of 1000 gives about 50 checks before giving up.
            Thread.sleep(20);
        }
        byte[] buffer = new byte[maxBytes];
        // Reads no more than is already available, so this call does not block. With 300 bytes
        // waiting and maxBytes 256, it returns 256 and the other 44 stay for the next call.
        int read = inputStream.read(buffer, 0, Math.min(maxBytes, inputStream.available()));
        if (read < 0) {
            return new byte[0];
        }
        byte[] result = new byte[read];
        System.arraycopy(buffer, 0, result, 0, read);
        return result;
    }

    /**
     * May be called when not connected. Close errors are ignored and all three fields are always
     * reset.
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
