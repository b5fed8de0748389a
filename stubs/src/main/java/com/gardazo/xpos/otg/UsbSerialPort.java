// Stand-in for the terminal SDK's USB-serial port (com.gardazo.xpos.otg, not in this project):
// CDC-ACM over android.hardware.usb (bulk IN/OUT endpoints, SET_LINE_CODING on the control interface).
package com.gardazo.xpos.otg;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

/**
 * Claims every interface of the device, keeping the communications-class interface's id for
 * control requests and the last bulk IN and OUT endpoints found, and fails if either is missing;
 * read, write and close need open first, and setParameters sends the baud rate little-endian with
 * stop bits, parity and data bits as a CDC line-coding request.
 */
public class UsbSerialPort {
    private static final int SET_LINE_CODING = 0x20;
    private final UsbDriver driver;
    private UsbDeviceConnection connection;
    private UsbEndpoint readEndpoint;
    private UsbEndpoint writeEndpoint;
    private int controlIndex = 0;

    UsbSerialPort(UsbDriver driver) {
        this.driver = driver;
    }

    public UsbDriver getDriver() {
        return driver;
    }

    public void open(UsbDeviceConnection connection) throws IOException {
        UsbDevice device = driver.getDevice();
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (!connection.claimInterface(usbInterface, true)) {
                throw new IOException("cannot claim interface " + i);
            }
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                controlIndex = usbInterface.getId();
            }
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    readEndpoint = endpoint;
                } else {
                    writeEndpoint = endpoint;
                }
            }
        }
        if (readEndpoint == null || writeEndpoint == null) {
            throw new IOException("no bulk endpoints");
        }
        this.connection = connection;
    }

    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        byte stopBitsCode = (byte) (stopBits == 2 ? 2 : stopBits == 3 ? 1 : 0);
        byte[] lineCoding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                stopBitsCode, (byte) parity, (byte) dataBits};
        if (connection.controlTransfer(0x21, SET_LINE_CODING, 0, controlIndex, lineCoding, lineCoding.length, 5000) < 0) {
            throw new IOException("SET_LINE_CODING failed");
        }
    }

    public int write(byte[] data, int timeout) throws IOException {
        if (connection == null) {
            throw new IOException("port not open");
        }
        return connection.bulkTransfer(writeEndpoint, data, data.length, timeout);
    }

    public int read(byte[] buffer, int timeout) throws IOException {
        if (connection == null) {
            throw new IOException("port not open");
        }
        return connection.bulkTransfer(readEndpoint, buffer, buffer.length, timeout);
    }

    public void close() throws IOException {
        if (connection == null) {
            throw new IOException("port not open");
        }
        connection.close();
        connection = null;
    }
}
