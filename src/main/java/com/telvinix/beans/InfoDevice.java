/*
 * Mutable holder for a device's version strings, USB and charge values, UID, model and a
 * chip-and-PIN flag, each with a getter and setter.
 */
package com.telvinix.beans;

public class InfoDevice {
	
	/**
	 * The field and its accessors keep the spelling bootloade_version; renaming them changes the
	 * public method names.
	 */
	private String bootloade_version;
    private String firmware_version;
    private String usb;
    private String charge;
    private String hardware_version;
    private String uid;
    /**
     * Read and written through getModelDevice and setModelDevice, not getModel and setModel.
     */
    private String model;
    /**
     * Defaults to false until setChipAndPin is called.
     */
    private boolean isChipAndPin;
    
	public String getBootloade_version() {
		return bootloade_version;
	}
	public void setBootloade_version(String bootloade_version) {
		this.bootloade_version = bootloade_version;
	}
	public String getFirmware_version() {
		return firmware_version;
	}
	public void setFirmware_version(String firmware_version) {
		this.firmware_version = firmware_version;
	}
	public String getUsb() {
		return usb;
	}

	public void setUsb(String usb) {
		this.usb = usb;
	}
	public String getCharge() {
		return charge;
	}
	public void setCharge(String charge) {
		this.charge = charge;
	}
	public String getHardware_version() {
		return hardware_version;
	}
	public void setHardware_version(String hardware_version) {
		this.hardware_version = hardware_version;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setModelDevice(String model) {
		this.model = model;
		
	}
	
	public String getModelDevice(){
		return this.model;
	}
	public boolean isChipAndPin() {
		return isChipAndPin;
	}
	public void setChipAndPin(boolean isChipAndPin) {
		this.isChipAndPin = isChipAndPin;
	}
	@Override
	public String toString() {
		// Includes every field except isChipAndPin, so that flag never shows in the printed form.
		return "InfoDevice [bootloade_version=" + bootloade_version + ", firmware_version=" + firmware_version
				+ ", usb=" + usb + ", charge=" + charge + ", hardware_version=" + hardware_version + ", uid=" + uid
				+ ", model=" + model + "]";
	}
    
    
	
	
	
	

}
