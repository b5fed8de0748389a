/*
 * Holds the twenty text values of a web-flow query response. The no-argument constructor leaves
 * every field null for the setters to fill. The XML constructor fills all of them at once by
 * asking Utilerias.getDataXML for one tag per field, so the bean becomes a flat snapshot of that
 * XML. Getters and setters only read and write the fields, and toString prints them all in
 * declaration order.
 */
package com.telvinix.beans;

import com.telvinix.utilities.Utilerias;

/**
 * Clase bean que guarda los datos de la respuesta la consulta a traves del flujo web.  
 */
public class BeanConsultaWeb {
	
	/**
	 * Each field keeps the raw text of one XML tag. None is parsed into a number or date, so
	 * amounts, dates and codes keep whatever format the response used.
	 */
	private String nuOperation;
	private String user;
	private String company;
	private String branch;
	private String afiliacion;
	private String reference;
	private String ccName;
	private String ccNumber;
	private String ccType;
	private String amount;
	private String cdType;
	private String typePayment;
	private String cdInstrument;
	private String response;
	private String auth;
	private String register;
	private String date;
	private String operativa;
	private String currency;
	private String token;
	
	/**
	 * Leaves every field null; callers fill the bean through the setters.
	 */
	public BeanConsultaWeb() { }
	
	/**
	 * Builds the bean from a response XML string. One Utilerias instance serves all twenty
	 * lookups, and each call searches myXML again for its tag, so the work grows with the XML size
	 * times the field count. Field names do not follow the tag names: amount comes from
	 * nu_importe, date from fh_bank and register from fh_registro. A new field therefore needs its
	 * tag taken from the XML, not derived from the field name.
	 */
	public BeanConsultaWeb(String myXML) { 
		Utilerias poiutil=new Utilerias();
		nuOperation = poiutil.getDataXML("nu_operaion", myXML );
		user = poiutil.getDataXML("cd_usuario", myXML );
		company = poiutil.getDataXML("cd_empresa", myXML );
		branch = poiutil.getDataXML("nu_sucursal", myXML );
		afiliacion = poiutil.getDataXML("nu_afiliacion", myXML );
		reference = poiutil.getDataXML("nb_referencia", myXML );
		ccName = poiutil.getDataXML("cc_nombre", myXML );
		ccNumber = poiutil.getDataXML("cc_num", myXML );
		ccType = poiutil.getDataXML("cc_tp", myXML );
		amount = poiutil.getDataXML("nu_importe", myXML );
		// cdType and typePayment come from two different tags, cd_tipopago and cd_tipocobro, so
		// they are not interchangeable.
		cdType = poiutil.getDataXML("cd_tipopago", myXML );
		typePayment = poiutil.getDataXML("cd_tipocobro", myXML );
		cdInstrument = poiutil.getDataXML("cd_instrumento", myXML );
		response = poiutil.getDataXML("nb_response", myXML );
		auth = poiutil.getDataXML("nu_auth", myXML );
		register = poiutil.getDataXML("fh_registro", myXML );
		date = poiutil.getDataXML("fh_bank", myXML );
		operativa = poiutil.getDataXML("tp_operacion", myXML );
		currency = poiutil.getDataXML("nb_currency", myXML );		
		token = poiutil.getDataXML("token", myXML );		
	}

	public String getNuOperation() {
		return nuOperation;
	}

	public String getUser() {
		return user;
	}

	public String getCompany() {
		return company;
	}

	public String getBranch() {
		return branch;
	}

	public String getAfiliacion() {
		return afiliacion;
	}

	public String getReference() {
		return reference;
	}

	public String getCcName() {
		return ccName;
	}

	public String getCcNumber() {
		return ccNumber;
	}

	public String getCcType() {
		return ccType;
	}

	public String getAmount() {
		return amount;
	}

	public String getCdType() {
		return cdType;
	}

	public String getTypePayment() {
		return typePayment;
	}

	public String getCdInstrument() {
		return cdInstrument;
	}

	public String getResponse() {
		return response;
	}

	public String getAuth() {
		return auth;
	}

	public String getRegister() {
		return register;
	}

	public String getDate() {
		return date;
	}

	public String getOperativa() {
		return operativa;
	}

	public String getCurrency() {
		return currency;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Each setter replaces one field only and leaves the values the XML constructor put in the
	 * other fields as they were.
	 */
	public void setNuOperation(String nuOperation) {
		this.nuOperation = nuOperation;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public void setAfiliacion(String afiliacion) {
		this.afiliacion = afiliacion;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setCcName(String ccName) {
		this.ccName = ccName;
	}


	public void setCcNumber(String ccNumber) {
		this.ccNumber = ccNumber;
	}

	public void setCcType(String ccType) {
		this.ccType = ccType;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCdType(String cdType) {
		this.cdType = cdType;
	}

	public void setTypePayment(String typePayment) {
		this.typePayment = typePayment;
	}

	public void setCdInstrument(String cdInstrument) {
		this.cdInstrument = cdInstrument;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public void setRegister(String register) {
		this.register = register;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setOperativa(String operativa) {
		this.operativa = operativa;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Concatenates all twenty fields in declaration order; a field that is null prints as the text
	 * null.
	 */
	@Override
	public String toString() {
		return "BeanConsultaWeb [nuOperation=" + nuOperation + ", user="
				+ user + ", company=" + company + ", branch=" + branch
				+ ", afiliacion=" + afiliacion + ", reference=" + reference
				+ ", ccName=" + ccName + ", ccNumber=" + ccNumber + ", ccType="
				+ ccType + ", amount=" + amount + ", cdType=" + cdType
				+ ", typePayment=" + typePayment + ", cdInstrument="
				+ cdInstrument + ", response=" + response + ", auth=" + auth
				+ ", register=" + register + ", date=" + date + ", operativa="
				+ operativa + ", currency=" + currency + ", token=" + token
				+ "]";
	}


}
