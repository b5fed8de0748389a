package com.bbpos.audio2;

// Card data and CAPK record on the controller side; the fields are the ones the mappers and tasks use.
public class DeviceCardData {
	public String cardholderName;
	public String pan;
	public String expiryDate;
	public String track1;
	public String serviceCode;
	public String track2;
	public String ksn;
	public String checksum;
	public String index;
	public String location;
	public String exponent;
	public String modulus;
	public String rid;
	public String size;
}
