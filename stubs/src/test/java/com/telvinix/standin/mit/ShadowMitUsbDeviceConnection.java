/*
 * Stand-in for the USB host link to a reader: Robolectric's UsbDeviceConnection writes every bulk transfer
 * into one outgoing pipe whatever the endpoint's direction, so IN transfers can not be fed. This shadow
 * (used through @Config(shadows = ...)) sends OUT transfers to the attached MitUsbReader and answers IN
 * transfers with its replies; devices that are not a MitUsbReader keep Robolectric's behaviour.
 */
package com.telvinix.standin.mit;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

@Implements(UsbDeviceConnection.class)
public class ShadowMitUsbDeviceConnection extends ShadowUsbDeviceConnection {

    @RealObject
    private UsbDeviceConnection connection;

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        MitUsbReader reader = MitUsbReader.attached(ReflectionHelpers.<UsbDevice>getField(connection, "mDevice"));
        return reader != null ? reader.transfer(endpoint, buffer, offset, length)
                : super.bulkTransfer(endpoint, buffer, offset, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }
}
