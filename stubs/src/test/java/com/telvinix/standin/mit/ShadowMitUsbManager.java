/*
 * Stand-in for Android's USB permission dialog: Robolectric's UsbManager records nothing on
 * requestPermission, so this shadow (used through @Config(shadows = ...)) grants the permission and sends
 * the caller's PendingIntent with EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED=true, as Android does when
 * the user accepts. Everything else is Robolectric's ShadowUsbManager.
 */
package com.telvinix.standin.mit;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowMitUsbManager extends ShadowUsbManager {

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) {
        grantPermission(device);
        Intent result = new Intent()
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
        try {
            pendingIntent.send(RuntimeEnvironment.getApplication(), 0, result);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }
}
