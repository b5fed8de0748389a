// Host-side stand-in for the terminal's USB CDC device behind android.hardware.usb.UsbDeviceConnection (a Robolectric
// shadow, for OtgUsbChannel's tests): bulk OUT transfers are kept in sent; bulk IN transfers take the chunks put in toHost.
package com.gardazo.xpos;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@Implements(UsbDeviceConnection.class)
public class ShadowCdcConnection {
    public static final BlockingQueue<byte[]> toHost = new LinkedBlockingQueue<>();
    public static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        return true;
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        return length;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) throws InterruptedException {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            synchronized (sent) {
                sent.write(buffer, offset, length);
            }
            return length;
        }
        byte[] chunk = toHost.poll(timeout, TimeUnit.MILLISECONDS);
        if (chunk == null) {
            return 0;
        }
        System.arraycopy(chunk, 0, buffer, offset, chunk.length);
        return chunk.length;
    }

    @Implementation
    protected void close() {
    }
}
