/*
 * Serializable holder for fuel-sale data: pin, pinAfiliado, vehicle plate, odometer and product,
 * plus auth and amount. Every field is a plain String with no checks, so values keep whatever
 * format the caller sets.
 */
package com.telvinix.beans;

import java.io.Serializable;

/**
 * Clase que contiene los atributo que se pueden utilizar para el proceso de gasolina 
 */
public class BeanGasolineProduct implements Serializable {
	
	private String pin;
	private String vehiclePlate;
	private String odometer;
	private String product;
	private String pinAfiliado;
	
	/**
	 * Adding or removing fields changes the serialized form while serialVersionUID stays 1L. Older
	 * serialized objects still load, and any new fields are left null.
	 */
	private String auth;
	private String amount;
	
	/**
	 * Version de serializacion de la clase
	 */
	private static final long serialVersionUID = 1L;

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getVehiclePlate() {
		return vehiclePlate;
	}

	public void setVehiclePlate(String vehiclePlate) {
		this.vehiclePlate = vehiclePlate;
	}

	public String getOdometer() {
		return odometer;
	}

	public void setOdometer(String odometer) {
		this.odometer = odometer;
	}
	
	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getPinAfiliado() {
		return pinAfiliado;
	}

	public void setPinAfiliado(String pinAfiliado) {
		this.pinAfiliado = pinAfiliado;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

}
