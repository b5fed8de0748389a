/*
 * Collects the fields of an authorization response into one object, in either of two ways. Built
 * with no arguments, it acts as a SAX handler: startElement remembers the open tag, characters
 * copies its text into the field whose name matches the tag, and endElement clears the tag. Built
 * with an XML string, it fills every field at once through Utilerias.getDataXML, and no parsing
 * events are involved. Callers then read the values through the getters or toString.
 */
package com.fenrino.p200demoen.global;

import com.telvinix.utilities.Utilerias;

import java.lang.reflect.Field;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implementación de SAX para la respuesta de autorización
 *
 */
public class AuthorizeHandler extends DefaultHandler {
	private String status;
	private String result;
	private String ac;
	private String cid;
	private String iad;
	private String uniNumber;
	private String atc;
	private String tvr;
	private String transDate;
	private String transTime;
	private String transType;
	private String amount;
	private String tcc;
	private String aip;
	private String termCountryCode;
	private String amountOther;
	private String termType;
	private String idsn;
	private String dfName;
	private String termAppVersion;
	private String sequenceCounter;
	private String trackII;
	private String pan;
	private String expiredDate;
	private String transCurrencyCode;
	/**
	 * Every field this class declares, which the no-arg constructor loads once. characters() looks
	 * tag names up in this array, so only SAX instances built that way can fill fields from text.
	 */
	private Field[] fields;
	/**
	 * Local name of the element that is open now. It is null after any closing tag, and
	 * equalsIgnoreCase(null) is false, so text between elements matches no field.
	 */
	private String tagName;

	/**
	 * True once characters() has stored text for the element that is open now.
	 */
	private boolean textStarted;

	/**
	 * Raw response XML. Only the string constructor sets it, and chargeValues reads from it.
	 */
	private String emvXml;

	Utilerias utilerias;

	/**
	 * Constructor for use as a SAX handler: it caches the reflected field list that characters()
	 * needs on every text event.
	 */
	public AuthorizeHandler(){
		fields = AuthorizeHandler.class.getDeclaredFields();
		this.utilerias = new Utilerias();
	}

	/**
	 * Parses eagerly: chargeValues runs before the constructor returns, so every getter already
	 * has its value. The fields array is left unset on this path.
	 */
	public AuthorizeHandler(String emvXml){
		this.emvXml = emvXml;
		this.utilerias = new Utilerias();
		chargeValues();
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getAc() {
		return ac;
	}

	public void setAc(String ac) {
		this.ac = ac;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getIad() {
		return iad;
	}

	public void setIad(String iad) {
		this.iad = iad;
	}

	public String getUniNumber() {
		return uniNumber;
	}

	public void setUniNumber(String uniNumber) {
		this.uniNumber = uniNumber;
	}

	public String getAtc() {
		return atc;
	}

	public void setAtc(String atc) {
		this.atc = atc;
	}

	public String getTvr() {
		return tvr;
	}

	public void setTvr(String tvr) {
		this.tvr = tvr;
	}

	public String getTransDate() {
		return transDate;
	}

	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}

	public String getTransTime() {
		return transTime;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTcc() {
		return tcc;
	}

	public void setTcc(String tcc) {
		this.tcc = tcc;
	}

	public String getAip() {
		return aip;
	}

	public void setAip(String aip) {
		this.aip = aip;
	}

	public String getTermCountryCode() {
		return termCountryCode;
	}

	public void setTermCountryCode(String termCountryCode) {
		this.termCountryCode = termCountryCode;
	}

	public String getAmountOther() {
		return amountOther;
	}

	public void setAmountOther(String amountOther) {
		this.amountOther = amountOther;
	}

	public String getTermType() {
		return termType;
	}

	public void setTermType(String termType) {
		this.termType = termType;
	}

	public String getIdsn() {
		return idsn;
	}

	public void setIdsn(String idsn) {
		this.idsn = idsn;
	}

	public String getDfName() {
		return dfName;
	}

	public void setDfName(String dfName) {
		this.dfName = dfName;
	}

	public String getTermAppVersion() {
		return termAppVersion;
	}

	public void setTermAppVersion(String termAppVersion) {
		this.termAppVersion = termAppVersion;
	}

	public String getSequenceCounter() {
		return sequenceCounter;
	}

	public void setSequenceCounter(String sequenceCounter) {
		this.sequenceCounter = sequenceCounter;
	}

	public String getTrackII() {
		return trackII;
	}

	public void setTrackII(String trackII) {
		this.trackII = trackII;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(String expiredDate) {
		this.expiredDate = expiredDate;
	}

	public String getTransCurrencyCode() {
		return transCurrencyCode;
	}

	public void setTransCurrencyCode(String transCurrencyCode) {
		this.transCurrencyCode = transCurrencyCode;
	}

	/**
	 * Sets status from the status="success" attribute of the response; any other status gives
	 * "fail". Every other value comes from the element of the given name, fetched one by one with
	 * getDataXML.
	 */
	private void chargeValues() {
		if(emvXml.contains("status=\"success\"")) {
			this.status="success";
		} else{
			this.status = "fail";
		}
		this.result = utilerias.getDataXML("Result",emvXml);
		this.ac= utilerias.getDataXML("AC",emvXml);
		this.cid= utilerias.getDataXML("CID",emvXml);
		this.iad= utilerias.getDataXML("IAD",emvXml);
		this.uniNumber= utilerias.getDataXML("UniNumber",emvXml);
		this.atc= utilerias.getDataXML("ATC",emvXml);
		this.tvr= utilerias.getDataXML("TVR",emvXml);
		this.transDate= utilerias.getDataXML("TransDate",emvXml);
		this.transTime= utilerias.getDataXML("TransTime",emvXml);
		this.transType= utilerias.getDataXML("TransType",emvXml);
		this.amount= utilerias.getDataXML("Amount",emvXml);
		this.tcc= utilerias.getDataXML("TCC",emvXml);
		this.aip= utilerias.getDataXML("AIP",emvXml);
		this.termCountryCode= utilerias.getDataXML("TermCountryCode",emvXml);
		this.amountOther= utilerias.getDataXML("AmountOther",emvXml);
		this.termType= utilerias.getDataXML("TermType",emvXml);
		this.idsn= utilerias.getDataXML("IDSN",emvXml);
		this.dfName= utilerias.getDataXML("DFName",emvXml);
		this.termAppVersion= utilerias.getDataXML("TermAppVersion",emvXml);
		this.sequenceCounter= utilerias.getDataXML("SequenceCounter",emvXml);
		this.trackII= utilerias.getDataXML("TrackII",emvXml);
		this.pan= utilerias.getDataXML("PAN",emvXml);
		this.expiredDate= utilerias.getDataXML("ExpiredDate",emvXml);
		this.transCurrencyCode= utilerias.getDataXML("TransCurrencyCode",emvXml);
	}


	/**
	 * Records the element name so characters() knows which field to fill. A Response element also
	 * gives status from its status attribute, which SAX returns as null when the attribute is
	 * absent.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
							 Attributes attributes) throws SAXException {

		//set the tag name to current property
		tagName = localName;
		textStarted = false;

		if (localName.equals("Response")) {
			status = attributes.getValue("status");
		}

		super.startElement(uri, localName, qName, attributes);
	}

	/**
	 * Clearing the name here keeps whitespace and text after a closing tag from being written into
	 * the field of the element that just ended.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		//reset the tag name
		tagName = null;
		super.endElement(uri, localName, qName);
	}

	/**
	 * Converts the text chunk to a String and writes it by reflection into each field whose name
	 * equals the current tag, ignoring case, appending it to earlier chunks of the same element.
	 * For example, text under PAN goes into pan, and text
	 * under TrackII goes into trackII. A Status element's text would replace the status taken from
	 * the Response attribute. Field.set reaches these private fields because the call is made from
	 * the class that declares them. Failures are printed and skipped, so that field keeps its
	 * earlier value and parsing continues.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		String temp = new String(ch, start, length);

		int fieldCount = fields.length;

		for(int i =0; i < fieldCount; i++){
			if(fields[i].getName().equalsIgnoreCase(tagName)){
				try {
					Object prev = fields[i].get(this);
					fields[i].set(this, textStarted && prev instanceof String ? prev + temp : temp);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		textStarted = true;
	}

	/**
	 * Builds the text through the getters, so it shows whatever values either parsing path has
	 * stored, with null for any field never set.
	 */
	@Override
	public String toString() {
		return "AuthorizeHandler [getStatus()=" + getStatus()
				+ ", getResult()=" + getResult()
				+ ", getAc()=" + getAc()
				+ ", getCid()=" + getCid()
				+ ", getIad()=" + getIad()
				+ ", getUniNumber()=" + getUniNumber()
				+ ", getAtc()=" + getAtc()
				+ ", getTvr()=" + getTvr()
				+ ", getTransDate()=" + getTransDate()
				+ ", getTransTime()=" + getTransTime()
				+ ", getTransType()=" + getTransType()
				+ ", getAmount()=" + getAmount()
				+ ", getTcc()=" + getTcc()
				+ ", getAip()=" + getAip()
				+ ", getTermCountryCode()=" + getTermCountryCode()
				+ ", getAmountOther()=" + getAmountOther()
				+ ", getTermType()=" + getTermType()
				+ ", getIdsn()=" + getIdsn()
				+ ", getDfName()=" + getDfName()
				+ ", getTermAppVersion()=" + getTermAppVersion()
				+ ", getSequenceCounter()=" + getSequenceCounter()
				+ ", getTrackII()=" + getTrackII()
				+ ", getPan()=" + getPan()
				+ ", getExpiredDate()=" + getExpiredDate()
				+ ", getTransCurrencyCode()=" + getTransCurrencyCode()
				+ "]";
	}

}
