/*
 * Builds a serializable bean of String fields from one sale-response XML string and exposes each
 * field through getters and setters. The three-argument constructor reads each tag with
 * Utilerias.getDataXML. It optionally passes the two voucher tags through Rc4.desencriptaDato,
 * rewrites tripled vowels in nb_warning via changeAcent, and picks the tag for description from
 * the value of response. The no-argument constructor leaves every field null so a caller can fill
 * it through setters. The raw XML is kept in xml and printed by toString along with the parsed
 * values.
 */
package com.telvinix.beans;

import com.fenreren.crypto.Rc4;
import com.telvinix.controller.PaymentDevice;
import com.telvinix.utilities.Utilerias;

import java.io.Serializable;

public class BeanResponseSell implements Serializable {

	/**
	 * Fixed serialization version, so streams written by one build of this class stay readable by
	 * another as long as the field layout remains compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String reference;
	private String response;
	private String foliocpagos;
	private String auth;
	private String cd_response;
	private String cd_error;
	private String description;
	private String time;
	private String date;
	private String nb_company;
	private String nb_merchant;
	private String nb_street;
	private String cc_type;
	private String tp_operation;
	private String cc_name;
	private String cc_number;
	private String cc_expmonth;
	private String cc_expyear;
	/**
	 * Holds the whole response text as received, not a parsed piece of it.
	 */
	private String xml;
	private String warning;
	private String voucher_cliente;
	private String voucher_comercio;
	private String nb_warning;
	private String amount;
	private String appidlabel;
	private String ccBank;
	private String ccMark;
	private String arqc;
	private String appid;
	private String iataLine;
	private String ticket;
	private String agency;
	private String stVoucher;
	private String stQPS;
	private String cp;
	
	/**
	 * Constructor.
	 * */
	public BeanResponseSell() {}
	
	/**
	 * Constructor
	 * Desencripta los vouchers cuando el dispositivo es IPP320 o VX820 e isDecript es verdadero.
	 * */
	public BeanResponseSell(String xml, PaymentDevice paymentDevice, boolean isDecript){
		// Keeps the source text alongside the parsed fields; toString prints it in full.
		this.xml = xml;
		// Both helpers are local, and neither is stored in a field, so the bean holds no reference
		// to them after construction.
		Rc4 rc4 = new Rc4();
		Utilerias util = new Utilerias();

		warning = util.getDataXML("warning", xml);
		// Decryption runs only when both conditions hold: the device is one of the two listed
		// PaymentDevice constants and isDecript is true. For example, an IPP320 with isDecript
		// false takes the else branch and stores the voucher text as received.
		if((paymentDevice == PaymentDevice.IPP320 || paymentDevice == PaymentDevice.VX820) && isDecript){
			// Both vouchers are decrypted with the same fixed key literal, straight from the tag
			// text.
			voucher_cliente = rc4.desencriptaDato(util.getDataXML("voucher_cliente", xml), "KEY CREDIT CARD KEY");
			voucher_comercio = rc4.desencriptaDato(util.getDataXML("voucher_comercio", xml), "KEY CREDIT CARD KEY");
		}else{
			voucher_cliente = util.getDataXML("voucher_cliente", xml);
			voucher_comercio = util.getDataXML("voucher_comercio", xml);
		}
		// changeAcent calls replace on its argument, so the nb_warning lookup must yield a
		// non-null string here or construction throws.
		nb_warning = changeAcent(util.getDataXML("nb_warning", xml));
		reference = util.getDataXML("reference", xml);
		response = util.getDataXML("response", xml);
		foliocpagos = util.getDataXML("foliocpagos", xml);
		auth = util.getDataXML("auth", xml);
		cd_response = util.getDataXML("cd_response", xml);
		cd_error = util.getDataXML("cd_error", xml);
		// Compares the response tag text literally, and response must be non-null here or equals
		// throws. For error the description comes from nb_error, for denied from
		// friendly_response, and any other value leaves description null.
		if (this.getResponse().equals("error")) {
			description = util.getDataXML("nb_error", xml);
		}else if (response.equals("denied")) {
			description = util.getDataXML("friendly_response", xml);
		}
		time = util.getDataXML("time", xml);
		date = util.getDataXML("date", xml);
		nb_company = util.getDataXML("nb_company", xml);
		nb_merchant = util.getDataXML("nb_merchant", xml);
		nb_street = util.getDataXML("nb_street", xml);
		cc_type = util.getDataXML("cc_type", xml);
		tp_operation = util.getDataXML("tp_operation", xml);
		cc_name = util.getDataXML("cc_name", xml);
		cc_number = util.getDataXML("cc_number", xml);
		cc_expmonth = util.getDataXML("cc_expmonth", xml);
		cc_expyear = util.getDataXML("cc_expyear", xml);
		amount = util.getDataXML("amount", xml);
		appidlabel = util.getDataXML("appidlabel", xml);
		// From here on some tag names differ from the field names (cc_bank to ccBank, cc_mark to
		// ccMark, st_voucher to stVoucher, st_qps to stQPS), so renaming a field does not change
		// which tag is read.
		ccBank = util.getDataXML("cc_bank", xml);
		ccMark = util.getDataXML("cc_mark", xml);
		arqc = util.getDataXML("arqc", xml);
		appid = util.getDataXML("appid", xml);
		iataLine = util.getDataXML("iataLine", xml);
		ticket = util.getDataXML("ticket", xml);
		// Only agency is trimmed, so leading and trailing whitespace is dropped from this tag
		// while every other field keeps it; trim also needs a non-null lookup result.
		agency = util.getDataXML("agency", xml).trim();
		stVoucher = util.getDataXML("st_voucher", xml);
		stQPS = util.getDataXML("st_qps", xml);
		cp = util.getDataXML("cp", xml);
	}
	
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public void setFoliocpagos(String foliocpagos) {
		this.foliocpagos = foliocpagos;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public void setCd_response(String cd_response) {
		this.cd_response = cd_response;
	}

	public void setCd_error(String cd_error) {
		this.cd_error = cd_error;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setNb_company(String nb_company) {
		this.nb_company = nb_company;
	}

	public void setNb_merchant(String nb_merchant) {
		this.nb_merchant = nb_merchant;
	}

	public void setNb_street(String nb_street) {
		this.nb_street = nb_street;
	}

	public void setCc_type(String cc_type) {
		this.cc_type = cc_type;
	}

	public void setTp_operation(String tp_operation) {
		this.tp_operation = tp_operation;
	}

	public void setCc_name(String cc_name) {
		this.cc_name = cc_name;
	}

	public void setCc_number(String cc_number) {
		this.cc_number = cc_number;
	}

	public void setCc_expmonth(String cc_expmonth) {
		this.cc_expmonth = cc_expmonth;
	}

	public void setCc_expyear(String cc_expyear) {
		this.cc_expyear = cc_expyear;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	public void setNb_warning(String nb_warning) {
		this.nb_warning = nb_warning;
	}
	
	public String getWarning() {
		return warning;
	}

	public String getNb_warning() {
		return nb_warning;
	}

	public String getReference() {
		return reference;
	}

	public String getResponse() {
		return response;
	}

	public String getFoliocpagos() {
		return foliocpagos;
	}

	public String getAuth() {
		return auth;
	}

	public String getCd_response() {
		return cd_response;
	}

	public String getCd_error() {
		return cd_error;
	}

	public String getTime() {
		return time;
	}

	public String getDate() {
		return date;
	}

	public String getNb_company() {
		return nb_company;
	}

	public String getNb_merchant() {
		return nb_merchant;
	}

	public String getNb_street() {
		return nb_street;
	}

	public String getCc_type() {
		return cc_type;
	}

	public String getTp_operation() {
		return tp_operation;
	}

	public String getCc_name() {
		return cc_name;
	}

	public String getCc_number() {
		return cc_number;
	}

	public String getCc_expmonth() {
		return cc_expmonth;
	}

	public String getCc_expyear() {
		return cc_expyear;
	}
	
	/**
	 * Replaces each tripled vowel with its accented form, in the order a, e, i, o, u; for example
	 * Operaciooon becomes Operación. A run of four such as aaaa yields á followed by a, because
	 * replace scans left to right without overlap.
	 */
	private String changeAcent(String msg){
		msg = msg.replace("aaa", "á");
		msg = msg.replace("eee", "é");
		msg = msg.replace("iii", "í");
		msg = msg.replace("ooo", "ó");
		msg = msg.replace("uuu", "ú");		
		return msg;
	}

	public String getAppidlabel() {
		return appidlabel;
	}

	public void setAppidlabel(String appidlabel) {
		this.appidlabel = appidlabel;
	}

	public String getCcBank() {
		return ccBank;
	}

	public void setCcBank(String ccBank) {
		this.ccBank = ccBank;
	}

	public String getCcMark() {
		return ccMark;
	}

	public void setCcMark(String ccMark) {
		this.ccMark = ccMark;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * getVoucherCliente/setVoucherCliente and getVoucher_cliente/setVoucher_cliente read and write
	 * the same field, so either pair sees the other's changes; the same holds for the two comercio
	 * pairs.
	 */
	public String getVoucherCliente() {
		return voucher_cliente;
	}

	public void setVoucherCliente(String voucher_cliente) {
		this.voucher_cliente = voucher_cliente;
	}

	public String getVoucherComercio() {
		return voucher_comercio;
	}

	public void setVoucherComercio(String voucher_comercio) {
		this.voucher_comercio = voucher_comercio;
	}

	public String getVoucher_cliente() {
		return voucher_cliente;
	}

	public void setVoucher_cliente(String voucher_cliente) {
		this.voucher_cliente = voucher_cliente;
	}

	public String getVoucher_comercio() {
		return voucher_comercio;
	}

	public void setVoucher_comercio(String voucher_comercio) {
		this.voucher_comercio = voucher_comercio;
	}

	public String getArqc() {
		return arqc;
	}

	public void setArqc(String arqc) {
		this.arqc = arqc;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getIataLine() {
		return iataLine;
	}

	public void setIataLine(String iataLine) {
		this.iataLine = iataLine;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getStVoucher() {
		return stVoucher;
	}

	public void setStVoucher(String stVoucher) {
		this.stVoucher = stVoucher;
	}

	public String getStQPS() {
		return stQPS;
	}

	public void setStQPS(String stQPS) {
		this.stQPS = stQPS;
	}

	public String getCp() {
		return cp;
	}

	public void setCp(String cp) {
		this.cp = cp;
	}

	@Override
	public String toString() {
		// Built by plain concatenation, so any field still null prints as the word null.
		return "BeanResponseSell [reference=" + reference + ", response=" + response + ", foliocpagos=" + foliocpagos
				+ ", auth=" + auth + ", cd_response=" + cd_response + ", cd_error=" + cd_error + ", description="
				+ description + ", time=" + time + ", date=" + date + ", nb_company=" + nb_company + ", nb_merchant="
				+ nb_merchant + ", nb_street=" + nb_street + ", cc_type=" + cc_type + ", tp_operation=" + tp_operation
				+ ", cc_name=" + cc_name + ", cc_number=" + cc_number + ", cc_expmonth=" + cc_expmonth + ", cc_expyear="
				+ cc_expyear + ", xml=" + xml + ", warning=" + warning + ", voucher_cliente=" + voucher_cliente
				+ ", voucher_comercio=" + voucher_comercio + ", nb_warning=" + nb_warning + ", amount=" + amount
				+ ", appidlabel=" + appidlabel + ", ccBank=" + ccBank + ", ccMark=" + ccMark + ", arqc=" + arqc
				+ ", appid=" + appid + ", iataLine=" + iataLine + ", ticket=" + ticket + ", agency=" + agency
				+ ", stVoucher=" + stVoucher + ", stQPS=" + stQPS + "]";
	}
	
}
