/*
 * Holds a Bluetooth device's MAC address and name as plain properties; the name can be set but has
 * no getter.
 */
package com.fenrino.p200demoen.model;

/**
 * Dispositivo Bluetooth: direccion MAC y nombre.
 */
public class BlueToothDevice {

	private String devicemac;
	private String devicename;

	public String getDevicemac() {
		return devicemac;
	}

	public void setDevicemac(String devicemac) {
		this.devicemac = devicemac;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}
}
