/*
 * Maps a reward-transaction response XML into seven String fields. The one-argument constructor
 * reads each tag with Utilerias.getDataXML and passes nb_error through changeAcent to turn tripled
 * vowels into accented ones. The no-argument constructor leaves every field null for setter use.
 * The class is not Serializable and applies no decryption.
 */
package com.telvinix.beans;

import com.telvinix.utilities.Utilerias;

public class BeanRewardTransaction {

	private String cdStatus;
	private String nbStatus;
	private String cdError;
	private String nbError;
	private String saldo;
	private String folio;
	private String voucher;
	
	/**
	 * Constructor.
	 * */
	public BeanRewardTransaction() {}
	
	/**
	 * Constructor.
	 * @param response xml con los datos a mapear
	 * */
	public BeanRewardTransaction(String response) {
		Utilerias util = new Utilerias();
		this.cdStatus = util.getDataXML("cd_status", response);
		this.nbStatus = util.getDataXML("nb_status", response);
		this.cdError = util.getDataXML("cd_error", response);
		// changeAcent runs replace on the lookup result, so a null nb_error value would make the
		// constructor throw.
		this.nbError = changeAcent(util.getDataXML("nb_error", response));
		this.saldo = util.getDataXML("saldo", response);
		// folio is filled from the foliocpagos tag, not from a tag named folio.
		this.folio = util.getDataXML("foliocpagos", response);
		this.voucher = util.getDataXML("voucher", response);
	}
	
	/**
	 * Reemplaza las secuencias aaa, eee, iii, ooo y uuu del mensaje
	 * por la vocal acentuada correspondiente.
	 * @param msg Mensaje al cual se realizara el cambio de acentos
	 * @return Regresa el mensaje con los acentos modificados.
	 */
	private String changeAcent(String msg) {
		// Runs longer than three vowels keep the extra letters: eeee becomes é followed by e,
		// since replace consumes matches left to right without overlap.
		msg = msg.replace("aaa", "á");
		msg = msg.replace("eee", "é");
		msg = msg.replace("iii", "í");
		msg = msg.replace("ooo", "ó");
		msg = msg.replace("uuu", "ú");
		return msg;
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

	public String getSaldo() {
		return saldo;
	}

	public void setSaldo(String saldo) {
		this.saldo = saldo;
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

	@Override
	public String toString() {
		// Concatenates all seven fields, so unset ones print as null.
		return "BeanRewardTransaction [cdStatus=" + cdStatus + ", nbStatus=" + nbStatus + ", cdError=" + cdError
				+ ", nbError=" + nbError + ", saldo=" + saldo + ", folio=" + folio + ", voucher=" + voucher + "]";
	}
	
}
