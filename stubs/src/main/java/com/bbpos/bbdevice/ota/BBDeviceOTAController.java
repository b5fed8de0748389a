// Stand-in for the vendor's OTA firmware-update SDK controller; only the members this repository calls, no behaviour.
package com.bbpos.bbdevice.ota;

public class BBDeviceOTAController {
    public static BBDeviceOTAController getInstance(Object context, Object listener) {
        return new BBDeviceOTAController();
    }

    public void internalFunction1(boolean flag, String data) {
    }
}
