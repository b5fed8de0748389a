/*
 * Plain holder for one currency-conversion option: currency name, code and symbol, plus amount,
 * rate, markup and type, each with a getter and setter.
 */
package com.telvinix.beans;

public class DccOption {
	
	private String nbCurrency;
	private String nbCurrencyCode;
	private String nbSimboloCurrency;
	/**
	 * Amount, rate and markup are stored as text, so callers do any number parsing or formatting
	 * themselves.
	 */
	private String amount;
	private String rate;
	private String markup;
	private String type;
	
	public String getNbCurrency() {
		return nbCurrency;
	}
	public void setNbCurrency(String nbCurrency) {
		this.nbCurrency = nbCurrency;
	}
	public String getNbCurrencyCode() {
		return nbCurrencyCode;
	}
	public void setNbCurrencyCode(String nbCurrencyCode) {
		this.nbCurrencyCode = nbCurrencyCode;
	}
	public String getNbSimboloCurrency() {
		return nbSimboloCurrency;
	}
	public void setNbSimboloCurrency(String nbSimboloCurrency) {
		this.nbSimboloCurrency = nbSimboloCurrency;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getRate() {
		return rate;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public String getType() {
		return type;
	}
	public String getMarkup() {
		return markup;
	}
	public void setMarkup(String markup) {
		this.markup = markup;
	}
	public void setType(String type) {
		this.type = type;
	}
	@Override
	public String toString() {
		// Lists all seven fields in declaration order; unset fields print as null.
		return "DccOption [nbCurrency=" + nbCurrency + ", nbCurrencyCode=" + nbCurrencyCode + ", nbSimboloCurrency="
				+ nbSimboloCurrency + ", amount=" + amount + ", rate=" + rate + ", markup=" + markup + ", type=" + type
				+ "]";
	}
	
	

}
