/*
 * Stand-in for a VX820 (USB product id 0x0219, interface 0) or an IPP320 (product id 0x0028, interface 1)
 * plugged into the phone's USB port: the USB device that Robolectric's ShadowUsbManager lists, with a
 * bulk IN endpoint 0 and a bulk OUT endpoint 1, wired to a MitReaderDevice. ShadowMitUsbManager grants
 * the permission the SDK asks for, as Android does once the user accepts; ShadowMitUsbDeviceConnection
 * carries OUT transfers to the device and feeds IN transfers with its replies.
 */
package com.telvinix.standin.mit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class MitUsbReader {

    private static final Map<String, MitUsbReader> ATTACHED = new HashMap<>();

    public final MitReaderDevice device;
    public final UsbDevice usbDevice;
    private byte[] unread;
    private int unreadOffset;

    /** A VX820 with that serial number. */
    public static MitUsbReader vx820(String serialNumber) {
        return new MitUsbReader(new MitReaderDevice("VERIFONE", "VX820", serialNumber), 0x11CA, 0x0219, 0);
    }

    /** An IPP320 with that serial number. */
    public static MitUsbReader ipp320(String serialNumber) {
        return new MitUsbReader(new MitReaderDevice("INGENICO", "IPP320", serialNumber), 0x0B00, 0x0028, 1);
    }

    private MitUsbReader(MitReaderDevice device, int vendorId, int productId, int dataInterface) {
        this.device = device;
        UsbInterface[] interfaces = new UsbInterface[dataInterface + 1];
        for (int i = 0; i <= dataInterface; i++) {
            interfaces[i] = new UsbInterface(i, 0, null, UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
            interfaces[i].setEndpoints(new Parcelable[] {
                    new UsbEndpoint(0x81 + 2 * i, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                    new UsbEndpoint(0x02 + 2 * i, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        }
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
        configuration.setInterfaces(interfaces);
        usbDevice = new UsbDevice.Builder("/dev/bus/usb/001/" + (productId & 0xFF), vendorId, productId, 0, 0, 0,
                device.manufacturer, device.model, "1.0", new UsbConfiguration[] {configuration},
                device.serialNumber, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return MitUsbReader.this.device.serialNumber;
                    }
                });
    }

    /** Plugs the reader in: the USB manager lists it (no permission yet). */
    public MitUsbReader attach(Context context) {
        ATTACHED.put(usbDevice.getDeviceName(), this);
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbDevice, false);
        return this;
    }

    /** Unplugs the reader: it leaves the list and Android broadcasts USB_DEVICE_DETACHED. */
    public void detach(Context context) {
        ATTACHED.remove(usbDevice.getDeviceName());
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(usbDevice);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usbDevice));
    }

    static MitUsbReader attached(UsbDevice usbDevice) {
        return usbDevice == null ? null : ATTACHED.get(usbDevice.getDeviceName());
    }

    /** One bulk transfer: OUT goes to the device; IN returns the device's next reply (in pieces if it is longer), or -1 (timeout). */
    synchronized int transfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            device.receive(buffer, offset, length);
            return length;
        }
        if (unread == null) {
            unread = device.nextReply();
            unreadOffset = 0;
            if (unread == null) {
                return -1;
            }
        }
        int count = Math.min(length, unread.length - unreadOffset);
        System.arraycopy(unread, unreadOffset, buffer, offset, count);
        unreadOffset += count;
        if (unreadOffset == unread.length) {
            unread = null;
        }
        return count;
    }
}
