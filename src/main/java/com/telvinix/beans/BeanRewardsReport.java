/*
 * Maps a rewards-report response XML into five String fields and decrypts the report body as it is
 * read. The constructor reads the response, desc, REPORTE, cd_error and nb_error tags. The REPORTE
 * text is then replaced by the output of Rc4.desencriptaDato, so getReport returns the decrypted
 * form. With no no-argument constructor, every instance starts from an XML string.
 */
package com.telvinix.beans;

import com.fenreren.crypto.Rc4;
import com.telvinix.utilities.Utilerias;

public class BeanRewardsReport {
	
	private String response;
	private String description;
	private String report;
	private String cdError;
	private String nbError;
	
	/**
	 * Constructor. 
	 * 
	 * @param xml Cadena del xml de respuesta a mapear en los atributos del bean.
	 * */
	public BeanRewardsReport(String xml) {
		Utilerias util = new Utilerias();
		Rc4 rc4 = new Rc4();
		this.response = util.getDataXML("response", xml);
		// description is read from the desc tag.
		this.description = util.getDataXML("desc", xml);
		this.report = util.getDataXML("REPORTE", xml);
		// Overwrites the tag text in place, so the encrypted form is not kept anywhere in the
		// bean.
		this.report = rc4.desencriptaDato(this.report, "KEY CREDIT CARD KEY");
		this.cdError = util.getDataXML("cd_error", xml);
		this.nbError = util.getDataXML("nb_error", xml);
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public String getCdError() {
		return cdError;
	}

	public void setCdError(String cdError) {
		this.cdError = cdError;
	}

	public String getNbError() {
		return nbError;
	}

	public void setNbError(String nbError) {
		this.nbError = nbError;
	}

	@Override
	public String toString() {
		return "BeanRewardsReport [response=" + response + ", description=" + description + ", report=" + report
				+ ", cdError=" + cdError + ", nbError=" + nbError + "]";
	}
	
}
