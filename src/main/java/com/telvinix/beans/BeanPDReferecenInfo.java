/*
 * Carries a response code and message plus company, store, provider, affiliation, amount and
 * validity values, all kept as plain strings. An instance is filled either by passing an XML
 * string to the parsing constructor or by calling the no-arg constructor and then the setters. It
 * implements Serializable, and none of its fields need more than String serialization.
 */
package com.telvinix.beans;

import com.telvinix.utilities.Utilerias;

import java.io.Serializable;

public class BeanPDReferecenInfo implements Serializable  {
	private String cdResponse;
	private String nbResponse;
	
	private String cdCompany;
	private String cdStore;
	private String nbStore;
	private String nbProvider;
	private String cdAfiliacion;
	
	private String amount;
	private String fhValidity;
	
	 /**
	  * Deserializing a stream written under a different value fails with InvalidClassException, so
	  * change it only when old serialized forms no longer need to load.
	  */
	 private static final long serialVersionUID = 1L;

	/**
	 * Runs nine separate getDataXML lookups on the same string, one per field, through a Utilerias
	 * made for this call only. The tag names differ from the field names: cd_empresa fills
	 * cdCompany, cd_afiliacion_bank fills cdAfiliacion, importe fills amount and fh_vigencia fills
	 * fhValidity. Amount and date are stored as the text found and are not parsed.
	 */
	public BeanPDReferecenInfo(String  xml) {
		Utilerias util = new Utilerias();
		cdResponse = util.getDataXML("cd_response", xml);
		nbResponse = util.getDataXML("nb_response", xml);
		cdCompany = util.getDataXML("cd_empresa", xml);
		nbStore = util.getDataXML("nb_tienda", xml);
		cdStore = util.getDataXML("cd_tienda", xml);
		nbProvider = util.getDataXML("nb_proveedor", xml);
		cdAfiliacion = util.getDataXML("cd_afiliacion_bank", xml);
		amount = util.getDataXML("importe", xml);
		fhValidity = util.getDataXML("fh_vigencia", xml);
	}

	/**
	 * Leaves every field null, so each value must come through its setter.
	 */
	public BeanPDReferecenInfo() {
	}

	public String getCdResponse() {
		return cdResponse;
	}

	public void setCdResponse(String cdResponse) {
		this.cdResponse = cdResponse;
	}

	public String getNbResponse() {
		return nbResponse;
	}

	public void setNbResponse(String nbResponse) {
		this.nbResponse = nbResponse;
	}

	public String getNbStore() {
		return nbStore;
	}

	public void setNbStore(String nbStore) {
		this.nbStore = nbStore;
	}

	public String getCdStore() {
		return cdStore;
	}

	public void setCdStore(String cdStore) {
		this.cdStore = cdStore;
	}

	public String getNbProvider() {
		return nbProvider;
	}

	public void setNbProvider(String nbProvider) {
		this.nbProvider = nbProvider;
	}

	public String getCdAfiliacion() {
		return cdAfiliacion;
	}

	public void setCdAfiliacion(String cdAfiliacion) {
		this.cdAfiliacion = cdAfiliacion;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getFhValidity() {
		return fhValidity;
	}

	public void setFhValidity(String fhValidity) {
		this.fhValidity = fhValidity;
	}

	public String getCdCompany() {
		return cdCompany;
	}

	public void setCdCompany(String cdCompany) {
		this.cdCompany = cdCompany;
	}

	@Override
	public String toString() {
		// The nbStore value is printed under the label nbCompany, so search logs for that label to
		// find the store name.
		return "BeanPDReferecenInfo [cdResponse=" + cdResponse + ", nbResponse=" + nbResponse + ", cdCompany="
				+ cdCompany + ", nbCompany=" + nbStore + ", cdStore=" + cdStore + ", nbProvider=" + nbProvider
				+ ", cdAfiliacion=" + cdAfiliacion + ", amount=" + amount + ", fhValidity=" + fhValidity + "]";
	}
	
	
}
