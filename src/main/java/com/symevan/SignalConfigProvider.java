/*
 * Maps the current device to one of fifteen shared SignalConfig instances, using the manufacturer
 * and model strings from DeviceUtils. selectConfig and isKnownDevice run the same fourteen tests
 * in the same order. isKnownDevice returns true exactly when selectConfig would return something
 * other than defaultConfig, so the two methods must be edited together. Manufacturer tests compare
 * the whole string ignoring case, while model tests look for a substring in the lowercased model.
 */
package com.symevan;

import com.symevan.utils.DeviceUtils;

public final class SignalConfigProvider {
    private static SignalConfig motorolaConfig;
    private static SignalConfig samsungConfig;
    private static SignalConfig htcConfig;
    private static SignalConfig xiaomiConfig;
    private static SignalConfig sonyEricssonConfig;
    private static SignalConfig meizuConfig;
    private static SignalConfig coolpadConfig;
    private static SignalConfig ktouchConfig;
    private static SignalConfig lenovoConfig;
    private static SignalConfig philipsConfig;
    private static SignalConfig huaweiConfig;
    private static SignalConfig alpsConfig;
    private static SignalConfig lgeConfig;
    private static SignalConfig rk30Config;
    private static SignalConfig defaultConfig;

    static {
        // Each config is built once, when the class loads, and the same instance is handed to
        // every caller of selectConfig.
        motorolaConfig = new MotorolaAudioConfig();
        samsungConfig = new SamsungAudioConfig();
        htcConfig = new HtcAudioConfig();
        xiaomiConfig = new XiaomiAudioConfig();
        sonyEricssonConfig = new SonyEricssonAudioConfig();
        meizuConfig = new MeizuAudioConfig();
        coolpadConfig = new CoolpadAudioConfig();
        ktouchConfig = new KTouchAudioConfig();
        lenovoConfig = new LenovoAudioConfig();
        philipsConfig = new PhilipsAudioConfig();
        huaweiConfig = new HuaweiAudioConfig();
        alpsConfig = new AlpsAudioConfig();
        lgeConfig = new LgeAudioConfig();
        rk30Config = new Rk30AudioConfig();
        defaultConfig = new DefaultAudioConfig();
    }

    /**
     * Returns true as soon as any test below matches; a device that matches none would receive
     * defaultConfig from selectConfig.
     */
    public static boolean isKnownDevice() {
        String manufacturer = DeviceUtils.getManufacturer();
        String model = DeviceUtils.getModel();
        if ("motorola".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        if ("samsung".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        if ("htc".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        if ("sony ericsson".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        if ("meizu".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        // This test matches either of two manufacturer names, or either word anywhere inside the
        // lowercased model, so a device reporting some other manufacturer can still match here.
        if ("coolpad".equalsIgnoreCase(manufacturer) || "yulong".equalsIgnoreCase(manufacturer) || model.toLowerCase().indexOf("coolpad") >= 0 || model.toLowerCase().indexOf("yulong") >= 0) {
            return true;
        }
        if ("k-touch".equalsIgnoreCase(manufacturer) || model.toLowerCase().indexOf("k-touch") >= 0) {
            return true;
        }
        if ("lenovo".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        if ("philips".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        if ("huawei".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        if ("alps".equalsIgnoreCase(manufacturer) || model.toLowerCase().indexOf("hedy") >= 0) {
            return true;
        }
        if ("lge".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        if ("rk30sdk".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        return false;
    }

    /**
     * Walks the tests from top to bottom and returns the instance for the first match, so order
     * decides overlaps. A manufacturer tested later never wins over an earlier model substring
     * match, and equalsIgnoreCase simply returns false for a null manufacturer.
     */
    public static SignalConfig selectConfig() {
        String manufacturer = DeviceUtils.getManufacturer();
        String model = DeviceUtils.getModel();
        if ("motorola".equalsIgnoreCase(manufacturer)) {
            return motorolaConfig;
        }
        if ("samsung".equalsIgnoreCase(manufacturer)) {
            return samsungConfig;
        }
        if ("htc".equalsIgnoreCase(manufacturer)) {
            return htcConfig;
        }
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            return xiaomiConfig;
        }
        if ("sony ericsson".equalsIgnoreCase(manufacturer)) {
            return sonyEricssonConfig;
        }
        if ("meizu".equalsIgnoreCase(manufacturer)) {
            return meizuConfig;
        }
        if ("coolpad".equalsIgnoreCase(manufacturer) || "yulong".equalsIgnoreCase(manufacturer) || model.toLowerCase().indexOf("coolpad") >= 0 || model.toLowerCase().indexOf("yulong") >= 0) {
            return coolpadConfig;
        }
        // contains behaves like the indexOf >= 0 form in isKnownDevice, so both methods accept the
        // same models.
        if ("k-touch".equalsIgnoreCase(manufacturer) || model.toLowerCase().contains("k-touch")) {
            return ktouchConfig;
        }
        if ("lenovo".equalsIgnoreCase(manufacturer)) {
            return lenovoConfig;
        }
        if ("philips".equalsIgnoreCase(manufacturer)) {
            return philipsConfig;
        }
        if ("huawei".equalsIgnoreCase(manufacturer)) {
            return huaweiConfig;
        }
        if ("alps".equalsIgnoreCase(manufacturer) || model.toLowerCase().indexOf("hedy") >= 0) {
            return alpsConfig;
        }
        if ("lge".equalsIgnoreCase(manufacturer)) {
            return lgeConfig;
        }
        if ("rk30sdk".equalsIgnoreCase(manufacturer)) {
            return rk30Config;
        }
        // Reached only when all fourteen tests fail, which is exactly when isKnownDevice returns
        // false.
        return defaultConfig;
    }
}
