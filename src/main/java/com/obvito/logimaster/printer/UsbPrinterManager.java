/*
 * Keeps one USB connection to a printer and moves raw bytes over its bulk endpoints. connect must
 * succeed before sendBytes or readBytes. It finds the device by vendor and product ID, checks
 * permission, drops any earlier connection, opens the device and claims interfaces until one has a
 * bulk OUT endpoint. The three fields are shared by every method and are reset together by
 * disconnect.
 */
package com.obvito.logimaster.printer;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class UsbPrinterManager {
    private UsbDeviceConnection connection;
    private UsbEndpoint bulkOut;
    /**
     * Can stay null when the device has no bulk IN endpoint; readBytes then refuses to read, but
     * sending still works.
     */
    private UsbEndpoint bulkIn;

    public boolean isConnected() {
        return connection != null && bulkOut != null;
    }

    public void connect(Context context, String connectionString) throws Exception {
        // Expects "vendorId:productId" in decimal, such as "1234:5678". A string without a colon,
        // or with parts that are not numbers, throws before any USB work.
        String[] parts = connectionString.split(":");
        int vid = Integer.parseInt(parts[0]);
        int pid = Integer.parseInt(parts[1]);

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice device = null;
        
        for (UsbDevice d : usbManager.getDeviceList().values()) {
            if (d.getVendorId() == vid && d.getProductId() == pid) {
                device = d;
                break;
            }
        }
        
        if (device == null) {
            throw new Exception("USB 프린터를 찾을 수 없습니다");
        }
        
        if (!usbManager.hasPermission(device)) {
            throw new Exception("USB 권한 없음");
        }
        
        // The old connection is closed only after the new device is found and permitted, so a
        // failed lookup leaves it open.
        disconnect();
        
        connection = usbManager.openDevice(device);
        if (connection == null) {
            throw new Exception("USB 기기 열기 실패");
        }
        
        UsbEndpoint bOut = null;
        UsbEndpoint bIn = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface iface = device.getInterface(i);
            // Each interface is claimed with force before its endpoints are scanned. Scanning
            // stops after the first interface with a bulk OUT endpoint, and within an interface
            // the last matching endpoint of each direction wins.
            connection.claimInterface(iface, true);
            
            for (int j = 0; j < iface.getEndpointCount(); j++) {
                UsbEndpoint ep = iface.getEndpoint(j);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        bOut = ep;
                    } else if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                        bIn = ep;
                    }
                }
            }
            if (bOut != null) break;
        }
        
        bulkOut = bOut;
        bulkIn = bIn;
        
        // Without a bulk OUT endpoint the device is closed again, so isConnected stays false.
        if (bulkOut == null) {
            connection.close();
            connection = null;
            throw new Exception("USB Bulk-OUT 엔드포인트 없음");
        }
    }

    public void sendBytes(byte[] data) throws Exception {
        if (!isConnected()) {
            throw new Exception("USB 프린터 미연결");
        }
        
        // One transfer may carry only part of the data, so transfers (5-second timeout each)
        // repeat from where the last one ended. A negative return, or one that moves nothing,
        // counts as failure.
        for (int sent = 0; sent < data.length; ) {
            int transferred = connection.bulkTransfer(bulkOut, data, sent, data.length - sent, 5000);
            if (transferred <= 0) {
                throw new Exception("USB 전송 실패");
            }
            sent += transferred;
        }
    }

    public byte[] readBytes(int maxBytes, int timeoutMs) throws Exception {
        if (!isConnected() || bulkIn == null) {
            throw new Exception("USB 프린터 미연결");
        }
        
        byte[] buffer = new byte[maxBytes];
        // Makes a single transfer. It returns null on a negative result, otherwise a copy trimmed
        // to the bytes read, which may be empty.
        int read = connection.bulkTransfer(bulkIn, buffer, maxBytes, timeoutMs);
        if (read < 0) {
            return null;
        }
        byte[] result = new byte[read];
        System.arraycopy(buffer, 0, result, 0, read);
        return result;
    }

    public void disconnect() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception ignored) {}
        connection = null;
        bulkOut = null;
        bulkIn = null;
    }
}
