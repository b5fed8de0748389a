/*
 * Maps a status-and-report response XML into nine String fields and decrypts the report as it is
 * read. The constructor reads the status, error, folio, voucher, answer, transaction-total and
 * report tags with Utilerias.getDataXML. It then replaces the REPORTE text with the result of
 * Rc4.desencriptaDato under the fixed key literal. With no no-argument constructor, every instance
 * comes from an XML string, and setters can overwrite fields afterward.
 */
package com.telvinix.beans;

import com.fenreren.crypto.Rc4;
import com.telvinix.utilities.Utilerias;

public class BeanSodexoResponse {
	
	private String cdStatus;
	private String nbStatus;
	private String cdError;
	private String nbError;
	private String folio;
	private String voucher;
	private String respuesta;
	private String transacciones;
	private String reporte;
	
	/**
	 * Constructor. 
	 * 
	 * @param xml Cadena del xml de respuesta a mapear en los atributos del bean.
	 * */
	public BeanSodexoResponse(String xml) {
		Utilerias util = new Utilerias();
		Rc4 rc4 = new Rc4();
		this.cdStatus = util.getDataXML("cd_status", xml);
		this.nbStatus = util.getDataXML("nb_status", xml);
		this.cdError = util.getDataXML("cd_error", xml);
		this.nbError = util.getDataXML("nb_error", xml);
		// folio is read from the foliocpagos tag; respuesta comes from RESPUESTA and transacciones
		// from TOTAL_TRX.
		this.folio = util.getDataXML("foliocpagos", xml);
		this.voucher = util.getDataXML("voucher", xml);
		this.respuesta = util.getDataXML("RESPUESTA", xml);
		// The TOTAL_TRX text is stored unparsed, so callers get the count as a string, not a
		// number.
		this.transacciones = util.getDataXML("TOTAL_TRX", xml);
		this.reporte = util.getDataXML("REPORTE", xml);
		// Decryption replaces the stored tag text, so getReporte never returns the encrypted form;
		// nbError here is stored as received, with no tripled-vowel rewriting.
		this.reporte = rc4.desencriptaDato(this.reporte, "KEY CREDIT CARD KEY");
	}

	public String getCdStatus() {
		return cdStatus;
	}

	public void setCdStatus(String cdStatus) {
		this.cdStatus = cdStatus;
	}

	public String getNbStatus() {
		return nbStatus;
	}

	public void setNbStatus(String nbStatus) {
		this.nbStatus = nbStatus;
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

	public String getFolio() {
		return folio;
	}

	public void setFolio(String folio) {
		this.folio = folio;
	}

	public String getVoucher() {
		return voucher;
	}

	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}

	public String getRespuesta() {
		return respuesta;
	}

	public void setRespuesta(String respuesta) {
		this.respuesta = respuesta;
	}

	public String getTransacciones() {
		return transacciones;
	}

	public void setTransacciones(String transacciones) {
		this.transacciones = transacciones;
	}

	public String getReporte() {
		return reporte;
	}

	public void setReporte(String reporte) {
		this.reporte = reporte;
	}

	@Override
	public String toString() {
		// Concatenates all nine fields, including the decrypted report.
		return "BeanSodexoResponse [cdStatus=" + cdStatus + ", nbStatus=" + nbStatus + ", cdError=" + cdError
				+ ", nbError=" + nbError + ", folio=" + folio + ", voucher=" + voucher + ", respuesta=" + respuesta
				+ ", transacciones=" + transacciones + ", reporte=" + reporte + "]";
	}

}
