/*
 * Wraps the XML returned for a processed transaction and exposes its values through lazily reading
 * getters. Each getter returns the value a setter stored if it is not null; otherwise it asks
 * Utilerias.getDataXML for the matching tag in the XML kept at construction. Nothing is cached, so
 * an unset field is parsed again on every call, and setting a field to null brings back the XML
 * value. The constructor is package-private, so only code in this package can create the bean.
 */
package com.telvinix.beans;

import com.telvinix.utilities.Utilerias;

/**
 * Esta clase obtiene los datos procesados de la transaccion realizada. Del MResponse 
 */
public class BeanMResponse {
	/**
	 * These fields start null and act only as overrides; the XML stays the source for any field
	 * left unset.
	 */
	private String reference;
	private String response;
	private String foliocpagos;
	private String auth;
	private String cd_response;
	private String cd_error;
	private String nb_error;
	
	private String nb_company;
	private String nb_merchant;
	private String nb_street;
	
	private String cc_type;
	private String tp_operation;
	private String cc_name;
	private String cc_number;
	
	private String cc_expmonth;
	private String cc_expyear;
	private String amount;
	
	private String voucher;
	private String tokenb5;
	private String tokenb6;
	private String voucher_comercio;
	private String voucher_cliente;
	
	private String fliendly_response;
	private String emv_key_date;
	private String icc_csn;
	private String icc_atc;
	private String icc_arpc;
	private String icc_issuer_script;
	private String authorized_amounth;
	private String account_balance_1;
	
	/**
	 * One Utilerias instance is created per bean and shared by every getter.
	 */
	Utilerias util;
	/**
	 * The raw response XML. There is no setter for it, so every getter parses the same text that
	 * was given to the constructor.
	 */
	private String xml;
	
	/**
	 * Stores the XML only; no tag is read here, and all parsing waits until a getter is called.
	 */
	BeanMResponse(String xml) {
		this.xml = xml;
		util = new Utilerias();
	}
	
	/**
	 * The empty-string start value is always replaced: the result is the reference field when it
	 * is set, else the reference tag from the XML. The same pattern repeats in every getter below.
	 */
	public String getReference() {
		String tag="";
		tag = reference != null ? reference : util.getDataXML("reference", xml);
		return tag;
	}
	
	public String getResponse() {
		String tag="";
		tag = response != null ? response : util.getDataXML("response", xml);
		return tag;
	}
	
	public String getFoliocpagos() {
		String tag="";
		tag = foliocpagos != null ? foliocpagos : util.getDataXML("foliocpagos", xml);
		return tag;
	}
	
	public String getAuth() {
		String tag="";
		tag = auth != null ? auth : util.getDataXML("auth", xml);
		return tag;
	}
	
	public String getCd_response() {
		String tag="";
		tag = cd_response != null ? cd_response : util.getDataXML("cd_response", xml);
		return tag;
	}
	
	public String getCd_error() {
		String tag="";
		tag = cd_error != null ? cd_error : util.getDataXML("cd_error", xml);
		return tag;
	}
	
	public String getNb_error() {
		String tag="";
		tag = nb_error != null ? nb_error : util.getDataXML("nb_error", xml);
		return tag;
	}
	
	public String getNb_company() {
		String tag="";
		tag = nb_company != null ? nb_company : util.getDataXML("nb_company", xml);
		return tag;
	}

	public String getNb_merchant() {
		String tag="";
		tag = nb_merchant != null ? nb_merchant : util.getDataXML("nb_merchant", xml);
		return tag;
	}

	public String getNb_street() {
		String tag="";
		tag = nb_street != null ? nb_street : util.getDataXML("nb_street", xml);
		return tag;
	}
	
	public String getCc_type() {
		String tag="";
		tag = cc_type != null ? cc_type : util.getDataXML("cc_type", xml);
		return tag;
	}
	
	public String getTp_operation() {
		String tag="";
		tag = tp_operation != null ? tp_operation : util.getDataXML("tp_operation", xml);
		return tag;
	}

	public String getCc_name() {
		String tag="";
		tag = cc_name != null ? cc_name : util.getDataXML("cc_name", xml);
		return tag;
	}

	/**
	 * Returns the card number exactly as it was set or as the tag holds it; no masking is applied
	 * here.
	 */
	public String getCc_number() {
		String tag="";
		tag = cc_number != null ? cc_number : util.getDataXML("cc_number", xml);
		return tag;
	}
	
	public String getCc_expmonth() {
		String tag="";
		tag = cc_expmonth != null ? cc_expmonth : util.getDataXML("cc_expmonth", xml);
		return tag;
	}
	
	public String getCc_expyear() {
		String tag="";
		tag = cc_expyear != null ? cc_expyear : util.getDataXML("cc_expyear", xml);
		return tag;
	}
	
	public String getAmount() {
		String tag="";
		tag = amount != null ? amount : util.getDataXML("amount", xml);
		return tag;
	}
	
	/**
	 * voucher, voucher_comercio and voucher_cliente are three separate tags, each fetched on its
	 * own; none is built from the others.
	 */
	public String getVoucher() {
		String tag="";
		tag = voucher != null ? voucher : util.getDataXML("voucher", xml);
		return tag;
	}

	public String getTokenb5() {
		String tag="";
		tag = tokenb5 != null ? tokenb5 : util.getDataXML("tokenb5", xml);
		return tag;
	}

	public String getTokenb6() {
		String tag="";
		tag = tokenb6 != null ? tokenb6 : util.getDataXML("tokenb6", xml);
		return tag;
	}
	
	public String getVoucher_comercio() {
		String tag="";
		tag = voucher_comercio != null ? voucher_comercio : util.getDataXML("voucher_comercio", xml);
		return tag;
	}

	public String getVoucher_cliente() {
		String tag="";
		tag = voucher_cliente != null ? voucher_cliente : util.getDataXML("voucher_cliente", xml);
		return tag;
	}
	
	/**
	 * The field is spelled fliendly_response but the tag read is friendly_response. Renaming the
	 * field would not change which tag is read; changing this string would.
	 */
	public String getFliendly_response() {
		String tag="";
		tag = fliendly_response != null ? fliendly_response : util.getDataXML("friendly_response", xml);
		return tag;
	}
	
	public String getEmv_key_date() {
		String tag="";
		tag = emv_key_date != null ? emv_key_date : util.getDataXML("emv_key_date", xml);
		return tag;
	}
	
	public String getIcc_csn() {
		String tag="";
		tag = icc_csn != null ? icc_csn : util.getDataXML("icc_csn", xml);
		return tag;
	}
	
	public String getIcc_atc() {
		String tag="";
		tag = icc_atc != null ? icc_atc : util.getDataXML("icc_atc", xml);
		return tag;
	}
	
	public String getIcc_arpc() {
		String tag="";
		tag = icc_arpc != null ? icc_arpc : util.getDataXML("icc_arpc", xml);
		return tag;
	}
	
	public String getIcc_issuer_script() {
		String tag="";
		tag = icc_issuer_script != null ? icc_issuer_script : util.getDataXML("icc_issuer_script", xml);
		return tag;
	}
	
	/**
	 * The field and accessors say authorized_amounth, while the XML tag read is authorized_amount.
	 */
	public String getAuthorized_amounth() {
		String tag="";
		tag = authorized_amounth != null ? authorized_amounth : util.getDataXML("authorized_amount", xml);
		return tag;
	}
	
	public String getAccount_balance_1() {
		String tag="";
		tag = account_balance_1 != null ? account_balance_1 : util.getDataXML("account_balance_1", xml);
		return tag;
	}

	/**
	 * Each setter stores an override that the matching getter returns in place of the XML value;
	 * passing null removes the override.
	 */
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

	public void setNb_error(String nb_error) {
		this.nb_error = nb_error;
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

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}

	public void setTokenb5(String tokenb5) {
		this.tokenb5 = tokenb5;
	}

	public void setTokenb6(String tokenb6) {
		this.tokenb6 = tokenb6;
	}

	public void setVoucher_comercio(String voucher_comercio) {
		this.voucher_comercio = voucher_comercio;
	}

	public void setVoucher_cliente(String voucher_cliente) {
		this.voucher_cliente = voucher_cliente;
	}

	/**
	 * Sets the field read by getFliendly_response, which still falls back to the friendly_response
	 * tag while this is null.
	 */
	public void setFliendly_response(String fliendly_response) {
		this.fliendly_response = fliendly_response;
	}

	public void setEmv_key_date(String emv_key_date) {
		this.emv_key_date = emv_key_date;
	}

	public void setIcc_csn(String icc_csn) {
		this.icc_csn = icc_csn;
	}

	public void setIcc_atc(String icc_atc) {
		this.icc_atc = icc_atc;
	}

	public void setIcc_arpc(String icc_arpc) {
		this.icc_arpc = icc_arpc;
	}

	public void setIcc_issuer_script(String icc_issuer_script) {
		this.icc_issuer_script = icc_issuer_script;
	}

	/**
	 * A non-null value here hides the authorized_amount tag from getAuthorized_amounth.
	 */
	public void setAuthorized_amounth(String authorized_amounth) {
		this.authorized_amounth = authorized_amounth;
	}

	/**
	 * As with every setter, the XML itself is unchanged; only this bean's getter sees the new
	 * value.
	 */
	public void setAccount_balance_1(String account_balance_1) {
		this.account_balance_1 = account_balance_1;
	}
}
