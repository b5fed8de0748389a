package com.bbpos.audio;

// Card data and CAPK record passed between the reader layers; the fields are the ones the mappers copy.
public class CardInfo {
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
