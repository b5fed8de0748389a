/*
 * Parses a server XML reply once, in the constructor. It pulls five tags through
 * Utilerias.getDataXML and exposes each as a read-only string.
 */
package com.telvinix.beans;

import com.telvinix.utilities.Utilerias;

import java.io.Serializable;

/**
 * Respuesta consulta_ref del servidor a un pago directo (referencia, importe, vigencia).
 */
public class BeanPDPaymentInfo implements Serializable {

	/**
	 * Fixed so serialized instances stay readable after rebuilds that keep the fields compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String cdResponse;
	private String nbResponse;
	private String reference;
	private String amount;
	private String fhValidity;

	public BeanPDPaymentInfo(String xml) {
		Utilerias util = new Utilerias();
		cdResponse = util.getDataXML("cd_response", xml);
		nbResponse = util.getDataXML("nb_response", xml);
		// The XML tags referencia, importe and fh_vigencia fill reference, amount and fhValidity.
		reference = util.getDataXML("referencia", xml);
		amount = util.getDataXML("importe", xml);
		fhValidity = util.getDataXML("fh_vigencia", xml);
	}

	public String getCdResponse() {
		return cdResponse;
	}

	public String getNbResponse() {
		return nbResponse;
	}

	public String getReference() {
		return reference;
	}

	public String getAmount() {
		return amount;
	}

	public String getFhValidity() {
		return fhValidity;
	}
}
