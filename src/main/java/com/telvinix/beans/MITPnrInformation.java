/*
 * Builds reservation details (reservation, dates, amount, company code and name, ticket) from an
 * XML string by reading one named element per field through Utilerias.getDataXML. The no-argument
 * constructor leaves every field unset for the setters to fill.
 */
package com.telvinix.beans;

import com.telvinix.utilities.Utilerias;

public class MITPnrInformation {

	private String nbReservation;
	private String departDate;
	private String returnDate;
	private String amount;;
	private String cdCompany;
	private String nbCompany;
	private String ticket;
	/**
	 * Created only by the XML constructor; it stays null after the no-argument one.
	 */
	private Utilerias util;
	
	public MITPnrInformation() {
		
	}
	
	public MITPnrInformation(String xml) {
		util = new Utilerias();
		this.nbReservation = util.getDataXML("nb_reservacion", xml);
		this.departDate = util.getDataXML("fh_salida", xml);
		// returnDate is assigned only when the element gives a non-null, non-empty value, and
		// otherwise stays null; getDataXML is called up to three times for the same element.
		if(util.getDataXML("fh_retorno", xml) != null && !util.getDataXML("fh_retorno", xml).equals("")){
			this.returnDate = util.getDataXML("fh_retorno", xml);
		}
		// These fields take whatever getDataXML returns, with no empty check, unlike returnDate.
		this.amount = util.getDataXML("nu_importe", xml);
		this.cdCompany = util.getDataXML("cd_empresa_originante", xml);
		this.nbCompany = util.getDataXML("nb_empresa_originante", xml);
		this.ticket = util.getDataXML("tx_boleto", xml);
		
	}
	

	public String getNbReservation() {
		return nbReservation;
	}

	public void setNbReservation(String nbReservation) {
		this.nbReservation = nbReservation;
	}

	public String getDepartDate() {
		return departDate;
	}

	public void setDepartDate(String departDate) {
		this.departDate = departDate;
	}

	public String getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(String returnDate) {
		this.returnDate = returnDate;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCdCompany() {
		return cdCompany;
	}

	public void setCdCompany(String cdCompany) {
		this.cdCompany = cdCompany;
	}

	public String getNbCompany() {
		return nbCompany;
	}

	public void setNbCompany(String nbCompany) {
		this.nbCompany = nbCompany;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	@Override
	public String toString() {
		// Prints all seven data fields and leaves out util.
		return "MITPnrInformation [nbReservation=" + nbReservation + ", departDate=" + departDate + ", returnDate="
				+ returnDate + ", amount=" + amount + ", cdCompany=" + cdCompany + ", nbCompany=" + nbCompany
				+ ", ticket=" + ticket + "]";
	}

	
}
