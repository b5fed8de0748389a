/*
 * Gathers every value a payment request carries as mutable properties: login fields, merchant and
 * reference data, card-read data such as tracks, tags, arqc and pinCC, terminal and mobile device
 * details, the mesero/turno/propina/mesa and room fields, travel fields such as ticket and dates,
 * and three boolean flags. Callers fill an instance through setters and read it back through
 * getters. Nothing here validates or derives values, so each String stays null until set and each
 * boolean starts false. toString builds a log line in which password, pinCC and tracks pass
 * through mask.
 */
package com.telvinix.beans;

public class BeanRequestPago{

	private String branch_T;
	private String user;
	/**
	 * Kept as given; toString shows only a mask for it.
	 */
	private String password;
	private String merchant;
	private String reference;
	private String tpOperation;
	private String cctype;
	/**
	 * Kept as given; toString replaces the whole value with a mask.
	 */
	private String tracks;
	private String tags;
	private String chipname;
	private String pinCC;
	private String company;
	private String postEntrymode;
	private String arqc;
	private String appId;
	private String appIdLabel;
	/**
	 * Kept as text, and this class does no format or range check on it.
	 */
	private String amount;
	private String deviceSerialNumber;
	private String deviceVersion;
	private String deviceModel;
	private String currency_t;
	private String userTrx;
	private String movilSerial;
	private String movilDevice;
	private String movilModel;
	private String movilSo;
	/**
	 * Capitalised, so setType can assign it without this; the parameter name differs in case.
	 */
	private String Type;
	/**
	 * Primitive boolean, so it reads false until a setter runs. Both setIsChip and setChip write
	 * it.
	 */
	private boolean isChip;
	/**
	 * Left out of toString entirely, so it never appears in that output.
	 */
	private String cvvAmex;
	private String version;
	private String room;
	
	private String accion;
	private String mesero;
	private String turno;
	private String propina;
	private String mesa;
	/**
	 * A single value, whereas BeanMerchant keeps an array of plazosmci values.
	 */
	private String plazomci;
	private String country;
	private String ticket;
	private String departDate;
	private String returnDate;
	private String originCompany;
	
	/**
	 * These two flags are set independently, and nothing in this class keeps them in step.
	 */
	private boolean isContacless;
	private boolean isTransactionContacless;
	
	
	public String getPlazomci() {
        return plazomci;
    }

    public void setPlazomci(String plazomci) {
        this.plazomci = plazomci;
    }
	
	public String getMesero() {
		return mesero;
	}

	public void setMesero(String mesero) {
		this.mesero = mesero;
	}

	public String getTurno() {
		return turno;
	}

	public void setTurno(String turno) {
		this.turno = turno;
	}

	public String getPropina() {
		return propina;
	}

	public void setPropina(String propina) {
		this.propina = propina;
	}

	public String getMesa() {
		return mesa;
	}

	public void setMesa(String mesa) {
		this.mesa = mesa;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}



	public String getAccion() {
		return accion;
	}

	public void setAccion(String accion) {
		this.accion = accion;
	}



	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCvvAmex() {
		return cvvAmex;
	}

	public void setCvvAmex(String cvvAmex) {
		this.cvvAmex = cvvAmex;
	}



	public String getMovilSerial() {
		return movilSerial;
	}

	public void setMovilSerial(String movilSerial) {
		this.movilSerial = movilSerial;
	}

	public String getMovilDevice() {
		return movilDevice;
	}

	public void setMovilDevice(String movilDevice) {
		this.movilDevice = movilDevice;
	}

	public String getMovilModel() {
		return movilModel;
	}

	public void setMovilModel(String movilModel) {
		this.movilModel = movilModel;
	}

	public String getMovilSo() {
		return movilSo;
	}

	public void setMovilSo(String movilSo) {
		this.movilSo = movilSo;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}


	
	public String getBranch_T() {
		return branch_T;
	}

	public void setBranch_T(String branch_T) {
		this.branch_T = branch_T;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getTpOperation() {
		return tpOperation;
	}

	public void setTpOperation(String tpOperation) {
		this.tpOperation = tpOperation;
	}

	public String getCctype() {
		return cctype;
	}

	public void setCctype(String cctype) {
		this.cctype = cctype;
	}

	public String getTracks() {
		return tracks;
	}

	public void setTracks(String tracks) {
		this.tracks = tracks;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getChipname() {
		return chipname;
	}

	public void setChipname(String chipname) {
		this.chipname = chipname;
	}

	public String getPinCC() {
		return pinCC;
	}

	public void setPinCC(String pinCC) {
		this.pinCC = pinCC;
	}

	public String getPostEntrymode() {
		return postEntrymode;
	}

	public void setPostEntrymode(String postEntrymode) {
		this.postEntrymode = postEntrymode;
	}

	public String getArqc() {
		return arqc;
	}

	public void setArqc(String arqc) {
		this.arqc = arqc;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppIdLabel() {
		return appIdLabel;
	}

	public void setAppIdLabel(String appIdLabel) {
		this.appIdLabel = appIdLabel;
	}
	
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getCurrency_t() {
		return currency_t;
	}

	public void setCurrency_t(String currency_t) {
		this.currency_t = currency_t;
	}

	public String getUserTrx() {
		return userTrx;
	}

	public void setUserTrx(String userTrx) {
		this.userTrx = userTrx;
	}

	public boolean getIsChip() {
		return isChip;
	}

	/**
	 * Takes a boxed Boolean and unboxes it into the primitive field, so passing null throws
	 * NullPointerException. Callers whose value may be null must check it first.
	 */
	public void setIsChip(Boolean isChip) {
		this.isChip = isChip;
	}
	
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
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

	/**
	 * Writes the same isChip field as setIsChip, but takes a primitive, so it cannot receive null.
	 */
	public void setChip(boolean isChip) {
		this.isChip = isChip;
	}

	/**
	 * @return the originCompany
	 */
	public String getOriginCompany() {
		return originCompany;
	}

	/**
	 * @param originCompany the originCompany to set
	 */
	public void setOriginCompany(String originCompany) {
		this.originCompany = originCompany;
	}

	/**
	 * @return the isContacless
	 */
	public boolean isContacless() {
		return isContacless;
	}

	/**
	 * @param isContacless the isContacless to set
	 */
	public void setContacless(boolean isContacless) {
		this.isContacless = isContacless;
	}

	/**
	 * @return the isTransactionContacless
	 */
	public boolean isTransactionContacless() {
		return isTransactionContacless;
	}

	/**
	 * @param isTransactionContacless the isTransactionContacless to set
	 */
	public void setTransactionContacless(boolean isTransactionContacless) {
		this.isTransactionContacless = isTransactionContacless;
	}

	/**
	 * Appends each value after a space and its label, and a null field prints as "null". The
	 * fields not listed here, such as cvvAmex, version, room, plazomci, Type, the movil fields and
	 * the mesero/turno/propina/mesa group, do not appear in the output.
	 */
	@Override
	public String toString() {
		String data ="";
		data += " amount "+amount;
		data += " appId "+appId;
		data += " appIdLabel "+appIdLabel;
		data += " arqc "+arqc;
		data += " branch_T "+branch_T;
		data += " cctype "+cctype;
		data += " chipname "+chipname;
		data += " company "+company;
		data += " currency_t "+currency_t;
		data += " deviceModel "+deviceModel;
		data += " deviceSerialNumber "+deviceSerialNumber;
		data += " deviceVersion "+deviceVersion;
		data += " merchant "+merchant;
		// The label has no trailing space, so a set password renders as " password****" and an
		// unset one as " passwordnull".
		data += " password"+mask(password);
		data += " pinCC "+mask(pinCC);
		data += " postEntrymode "+postEntrymode;
		data += " reference "+reference;
		data += " tags "+tags;
		data += " tpOperation "+tpOperation;
		data += " tracks "+mask(tracks);
		data += " user "+user;
		data += " userTrx "+userTrx;
		data += " isChip "+isChip;
		// The country value appears under the label county.
		data += " county "+country;
		data += " ticket "+ticket;
		data += " departDate "+departDate;
		data += " returnDate "+returnDate;
		data += " originCompany "+originCompany;
		data += " isContactless "+isContacless;
		data += " isTransactionContactless "+isTransactionContacless;
		return data;
	}

	/**
	 * Returns the same "****" for any non-null value, whatever its length, so "1234" and "" both
	 * show as "****". Null stays null, which the caller's concatenation prints as "null".
	 */
	private static String mask(String value) {
		return value == null ? null : "****";
	}


}
