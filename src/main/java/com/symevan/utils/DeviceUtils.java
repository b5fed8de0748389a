/*
 * Static reads of the Build fields that describe the phone: manufacturer, model and SDK API level.
 */
package com.symevan.utils;

import android.os.Build;

public final class DeviceUtils {
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
