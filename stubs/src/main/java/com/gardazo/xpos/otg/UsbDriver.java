// Stand-in for the terminal SDK's USB-serial driver (com.gardazo.xpos.otg, not in this project):
// a CDC-ACM driver over android.hardware.usb with one port.
package com.gardazo.xpos.otg;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.List;

public class UsbDriver {
    private final UsbDevice device;
    private final UsbSerialPort port;

    public UsbDriver(UsbDevice device) {
        this.device = device;
        this.port = new UsbSerialPort(this);
    }

    public UsbDevice getDevice() {
        return device;
    }

    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }
}
