/*
 * Holds one merchant's data as mutable fields: name, number, currency text and code, st_msc,
 * nuAfiliacion and an array of plazosmci values. Instances are filled through setters. copy makes
 * a field-by-field duplicate, and toString gives a one-line text form that includes the array's
 * contents.
 */
package com.telvinix.beans;

import java.util.Arrays;

public class BeanMerchant {

	String nameMerchant;
	String numberMerchant;
	String currency;
	String  cd_currency;
	String st_msc;
		
	String nuAfiliacion;
	
	/**
	 * The setter stores the caller's array itself, not a copy, so later changes to its elements
	 * show through this getter too.
	 */
	String[] plazosmci;

    /**
     * @return the plazosmci
     */
    public String[] getPlazosmci() {
        return plazosmci;
    }

    /**
     * @param plazosmci the plazosmci to set
     */
    public void setPlazosmci(String[] plazosmci) {
        this.plazosmci = plazosmci;
    }

	public String getCd_currency() {
		return cd_currency;
	}

	public String getSt_msc() {
		return st_msc;
	}

	public void setCd_currency(String cd_currency) {
		this.cd_currency = cd_currency;
	}

	public void setSt_msc(String st_msc) {
		this.st_msc = st_msc;
	}

	public String getNameMerchant() {
		return nameMerchant;
	}

	public void setNameMerchant(String nameMerchant) {
		this.nameMerchant = nameMerchant;
	}

	public String getNumberMerchant() {
		return numberMerchant;
	}

	public void setNumberMerchant(String numberMerchant) {
		this.numberMerchant = numberMerchant;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	public String getNuAfiliacion() {
		return nuAfiliacion;
	}

	public void setNuAfiliacion(String nuAfiliacion) {
		this.nuAfiliacion = nuAfiliacion;
	}

	/**
	 * Reads the fields of the source directly and passes them to the new instance's setters. The
	 * Strings can be shared because they are immutable, but plazosmci is handed over as the same
	 * array reference, so both beans see any element change. A null argument throws
	 * NullPointerException at the first field read.
	 */
	public static BeanMerchant copy(BeanMerchant bean) {
		BeanMerchant b = new BeanMerchant();
		b.setCd_currency(bean.cd_currency);
		b.setCurrency(bean.currency);
		b.setNameMerchant(bean.nameMerchant);
		b.setNumberMerchant(bean.numberMerchant);
		b.setPlazosmci(bean.plazosmci);
		b.setSt_msc(bean.st_msc);
		b.setNuAfiliacion(bean.nuAfiliacion);
		return b;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the array's elements, for example "[3, 6]", or "null" when the
		// field was never set.
		return "BeanMerchant [nameMerchant=" + nameMerchant + ", numberMerchant=" + numberMerchant + ", currency="
				+ currency + ", cd_currency=" + cd_currency + ", st_msc=" + st_msc + ", nuAfiliacion="
				+ nuAfiliacion + ", plazosmci=" + Arrays.toString(plazosmci) + "]";
	}


	
	
}
