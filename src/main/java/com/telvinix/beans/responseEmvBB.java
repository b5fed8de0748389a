/*
 * Wraps one EMV response XML string and exposes its fields through getters. Each getter looks up
 * the named tag with Utilerias.getDataXML on every call, so nothing is cached and the string is
 * read again each time. A few getters post-process the raw value: the track is reformatted, the
 * PAN is mapped to card-type labels, and the cardholder name is trimmed. The chip-and-PIN flag is
 * not read from the XML; it is plain state the caller sets after construction.
 */
package com.telvinix.beans;

import com.telvinix.utilities.Utilerias;

public class responseEmvBB {

	private Utilerias util = new Utilerias();
	private String xmlEMV;
	/**
	 * Defaults to false until setChipAndPin is called; no getter derives it from xmlEMV.
	 */
	private boolean isChipAndPin;

	public responseEmvBB(String xmlEMV) {
		this.xmlEMV = xmlEMV;
	}

	public String getStatus() {
		return util.getDataXML("status", xmlEMV);
	}

	public String getResult() {
		return util.getDataXML("Result", xmlEMV);
	}
	public String getAc() {
		return util.getDataXML("AC", xmlEMV);
	}

	public String getCid() {
		return util.getDataXML("CID", xmlEMV);
	}

	public String getIad() {
		return util.getDataXML("IAD", xmlEMV);
	}

	public String getUniNumber() {
		return util.getDataXML("UniNumber", xmlEMV);
	}

	public String getAtc() {
		return util.getDataXML("ATC", xmlEMV);
	}

	public String getTvr() {
		return util.getDataXML("TVR", xmlEMV);
	}

	public String getTsi() {
		return util.getDataXML("TSI", xmlEMV);
	}

	public String getTransDate() {
		return util.getDataXML("TransDate", xmlEMV);
	}

	public String getTransTime() {
		return util.getDataXML("TransTime", xmlEMV);
	}

	public String getTransType() {
		return util.getDataXML("TransType", xmlEMV);
	}

	public String getAmount() {
		return util.getDataXML("Amount", xmlEMV);
	}

	public String getTcc() {
		return util.getDataXML("TCC", xmlEMV);
	}

	public String getAip() {
		return util.getDataXML("AIP", xmlEMV);
	}

	public String getTermCountryCode() {
		return util.getDataXML("TermCountryCode", xmlEMV);
	}

	public String getAmountOther() {
		return util.getDataXML("AmountOther", xmlEMV);
	}

	public String getTermCap() {
		return util.getDataXML("TermCap", xmlEMV);
	}

	public String getCvr() {
		return util.getDataXML("CVR", xmlEMV);
	}

	public String getTermType() {
		return util.getDataXML("TermType", xmlEMV);
	}

	public String getIdsn() {
		return util.getDataXML("IDSN", xmlEMV);
	}

	public String getDfName() {
		return util.getDataXML("DFName", xmlEMV);
	}

	public String getTermAppVersion() {
		return util.getDataXML("TermAppVersion", xmlEMV);
	}

	public String getSequenceCounter() {
		return util.getDataXML("SequenceCounter", xmlEMV);
	}

	/**
	 * Returns the TrackII tag after formatTrack rather than the raw value, unlike the neighbouring
	 * getters.
	 */
	public String getTrackII() {
		return formatTrack(util.getDataXML("TrackII", xmlEMV));
	}

	public String getPan() {
		return util.getDataXML("PAN", xmlEMV);
	}

	public String getExpiredDate() {
		return util.getDataXML("ExpiredDate", xmlEMV);
	}

	public String getTransCurrencyCode() {
		return util.getDataXML("TransCurrencyCode", xmlEMV);
	}

	public String getMitCcType() {
		return getCcType(util.getDataXML("PAN", xmlEMV));
	}

	public String getMitIdLabel() {
		return getIdLabel(util.getDataXML("PAN", xmlEMV));
	}

	public String getCardHolderName() {
		// trim() is applied directly to what getDataXML returns, so a null there would throw a
		// NullPointerException.
		return util.getDataXML("CardholderName", xmlEMV).trim();
	}

	public String getApplicationLabel() {
		return util.getDataXML("ApplicationLabel", xmlEMV);
	}

	public boolean isChipAndPin() {
		return isChipAndPin;
	}

	public void setChipAndPin(boolean isChipAndPin) {
		this.isChipAndPin = isChipAndPin;
	}

	/**
	 * Worked example: " 1234D5678FF " trims to "1234D5678FF", and every D, not only the first,
	 * becomes "=", giving "1234=5678FF". The loop then drops one trailing F per pass, leaving
	 * "1234=5678". The result is "%?;1234=5678?".
	 */
	private String formatTrack(String track) {
		track = track.trim();
		track = track.replace("D", "=");
		
		// strip the trailing 'F' padding
		for(int i=0;i<track.length();i++){
			if(track.endsWith("F")){
				track = track.substring(0, track.length()-1);
			}
		}
		
		track = "%?;" + track + "?";
		return track;
	}

	private String getCcType(String card) {
		String vuelta;
		// Only the first character is tested: a leading 3 gives "AMEX", and anything else,
		// including an empty string, gives "V/MC".
		if (card.startsWith("3"))
			vuelta = "AMEX";
		else
			vuelta = "V/MC";
		return vuelta;
	}

	private String getIdLabel(String card) {
		// Starts empty, so a PAN not beginning with 3, 4 or 5 returns "" rather than a label.
		String vuelta = "";
		if (card.startsWith("3"))
			vuelta = "AMEX";
		if (card.startsWith("4"))
			vuelta = "VISA";
		if (card.startsWith("5"))
			vuelta = "MASTED CARD";
		return vuelta;
	}
}
