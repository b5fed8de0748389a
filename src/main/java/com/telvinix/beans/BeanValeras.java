/*
 * Holds five fuel-purchase values (gasoline type, plate, odometer, volume and price) as Strings,
 * with getters and setters and no constructor logic or validation, so each field stays null until
 * its setter runs. It is Serializable with a fixed version id, and toString lists all five fields.
 */
package com.telvinix.beans;

import java.io.Serializable;

public class BeanValeras implements Serializable {

	private String gasolineType;
	private String veiclePlate;
	private String odometer;
	private String fuelVolume;
	private String fuelPrice;
	/**
	 * Fixed version id keeps serialized instances readable across builds as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String getGasolineType() {
		return gasolineType;
	}

	public void setGasolineType(String gasolineType) {
		this.gasolineType = gasolineType;
	}

	public String getVeiclePlate() {
		return veiclePlate;
	}

	public void setVeiclePlate(String veiclePlate) {
		this.veiclePlate = veiclePlate;
	}

	public String getOdometer() {
		return odometer;
	}

	public void setOdometer(String odometer) {
		this.odometer = odometer;
	}

	public String getFuelVolume() {
		return fuelVolume;
	}

	public void setFuelVolume(String fuelVolume) {
		this.fuelVolume = fuelVolume;
	}

	public String getFuelPrice() {
		return fuelPrice;
	}

	public void setFuelPrice(String fuelPrice) {
		this.fuelPrice = fuelPrice;
	}

	@Override
	public String toString() {
		return "BeanValeras [gasolineType=" + gasolineType + ", veiclePlate=" + veiclePlate + ", odometer=" + odometer
				+ ", fuelVolume=" + fuelVolume + ", fuelPrice=" + fuelPrice + "]";
	}
}
