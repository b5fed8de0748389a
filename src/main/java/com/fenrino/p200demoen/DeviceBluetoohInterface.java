package com.fenrino.p200demoen;

/**
 * Bluetooth related interface, can return the device's Mac address
 * 
 */
public interface DeviceBluetoohInterface {
    /**
     * Device's Mac address will return this function
     * 
     * @param sMac
     */
    public void returnMacAdress(String sMac);

    /**
     * During the initialization, if there is no binding Bluetooth device, will
     * return this function
     * 
     * @param devidePaired
     */
    public void noDevicePaired(boolean devidePaired);
}
