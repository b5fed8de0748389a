/*
 * Holds one shared set of device data (payment mode, tracks, model, battery level, serial number)
 * reached through getInstance.
 */
package com.telvinix.beans;

public class SymeVanData {
	
	private String paymentMode;
	private String tracks;
	private String model;
	private String levelBattery;
	private String SN;
	private static SymeVanData instance = null;
	
	/**
	 * Protected, so outside this package and subclasses getInstance is the way in; model starts as
	 * "SymeVan" until setModel changes it.
	 */
	protected SymeVanData(){
		this.model = "SymeVan";
	}
	
	
	public static SymeVanData getInstance(){
		
		// Creates the object on the first call only; later calls return the same one, so values
		// set by one caller are seen by all.
		if(instance == null){
			instance = new SymeVanData();
		}
		
		return instance;
	}

	public String getPaymentMode() {
		return paymentMode;
	}


	public void setPaymentMode(String paymentMode) {
		this.paymentMode = paymentMode;
	}


	public String getTracks() {
		return tracks;
	}


	public void setTracks(String tracks) {
		this.tracks = tracks;
	}


	public String getModel() {
		return model;
	}


	public void setModel(String model) {
		this.model = model;
	}


	public String getLevelBattery() {
		return levelBattery;
	}


	public void setLevelBattery(String levelBattery) {
		this.levelBattery = levelBattery;
	}


	public String getSN() {
		return SN;
	}


	public void setSN(String sN) {
		SN = sN;
	}


	@Override
	public String toString() {
		return "SymeVanData [paymentMode=" + paymentMode + ", tracks=" + tracks + ", model=" + model
				+ ", levelBattery=" + levelBattery + ", SN=" + SN + "]";
	}

	
}
