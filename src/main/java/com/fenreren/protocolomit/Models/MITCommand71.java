/*
 * Maps a parsed card-read response into fields that all start as empty strings, picking one layout
 * by the highest letter present: L, J, H, or B alone. A chosen layout overwrites only its own
 * fields, so the rest stay empty, while a letter missing from the response turns that field null.
 */
package com.fenreren.protocolomit.Models;

public class MITCommand71 {
	//EMV
	public String posEntryMode = "";//A
	public String tags = "";//B Datos EMV en formato de tags
	public String pinFlag = "";//C Bandera de Pin 1=Se requiere PIN, 0=No se requiere PIN.
	public String encriptedTracks = "";//D Track II en Emv y Track I en banda
	public String cardHolderName = "";//E  Nombre del Tarjeta habiente
	public String arqc = "";//F- Datos EMV en formato de ARQC
	public String aid = "";//G- AID
	public String appLabel = "";//H- Etiqueta de la aplicacion
	public String maskedPAN = "";//I
	public String expirationDate = "";//J
	
	
	//MIFARE
	public String tokenB2 = "";//B
	public String tokenB3 = "";//C
	public String tokenB4 = "";//D
	public String approved = "";//Código de aprobacion asociado a Kiosko
	public String reserved = "";//Reserved
	
	//Banda
	public String band = "";//0 EMV, 1 Banda
	public String fallBack = "";
	
	public MITProtocolError error;
	
	public MITCommand71(MITProtocolResponse protocolResponse) {
		// Checked longest first, since a twelve-letter reply also holds J, H and B; L selects the
		// token layout, with the masked PAN in K and the expiry in L.
		if(protocolResponse.getParameter("L") != null){
			this.posEntryMode = protocolResponse.getParameter("A");
			this.tokenB2 = protocolResponse.getParameter("B");
			this.tokenB3 = protocolResponse.getParameter("C");
			this.tokenB4 = protocolResponse.getParameter("D");
			this.pinFlag = protocolResponse.getParameter("E");
			this.encriptedTracks = protocolResponse.getParameter("F");
			this.cardHolderName = protocolResponse.getParameter("G");
			this.arqc = protocolResponse.getParameter("H");
			this.aid = protocolResponse.getParameter("I");
			this.appLabel = protocolResponse.getParameter("J");
			this.maskedPAN = protocolResponse.getParameter("K");
			this.expirationDate = protocolResponse.getParameter("L");
		} else if(protocolResponse.getParameter("J") != null){
			this.posEntryMode = protocolResponse.getParameter("A");
			this.tags = protocolResponse.getParameter("B");
			this.pinFlag = protocolResponse.getParameter("C");
			this.encriptedTracks = protocolResponse.getParameter("D");
			this.cardHolderName = protocolResponse.getParameter("E");
			this.arqc = protocolResponse.getParameter("F");
			this.aid = protocolResponse.getParameter("G");
			this.appLabel = protocolResponse.getParameter("H");
			this.maskedPAN = protocolResponse.getParameter("I");
			this.expirationDate = protocolResponse.getParameter("J");
		} else if(protocolResponse.getParameter("H") != null){
			this.posEntryMode = protocolResponse.getParameter("A");
			this.encriptedTracks = protocolResponse.getParameter("B");
			this.reserved = protocolResponse.getParameter("C");
			this.band = protocolResponse.getParameter("D");
			this.fallBack = protocolResponse.getParameter("E");
			this.maskedPAN = protocolResponse.getParameter("F");
			this.expirationDate = protocolResponse.getParameter("G");
			this.cardHolderName = protocolResponse.getParameter("H");
		} else if(protocolResponse.getParameter("B") != null){
			this.approved = protocolResponse.getParameter("B");
		} 
		this.error = protocolResponse.error;
	}

	/**
	 * Lists every field, so the output holds card data such as tracks and PAN whenever they were
	 * read.
	 */
	@Override
	public String toString() {
		return "MITCommand71 [error=" + error + ", posEntryMode="
				+ posEntryMode + ", tags=" + tags + ", pinFlag=" + pinFlag
				+ ", encriptedTracks=" + encriptedTracks + ", cardHolderName="
				+ cardHolderName + ", arqc=" + arqc + ", aid=" + aid
				+ ", appLabel=" + appLabel + ", maskedPAN=" + maskedPAN
				+ ", expirationDate=" + expirationDate + ", tokenB2=" + tokenB2
				+ ", tokenB3=" + tokenB3 + ", tokenB4=" + tokenB4
				+ ", approved=" + approved + ", reserved=" + reserved
				+ ", band=" + band + ", fallBack=" + fallBack + "]";
	}
	
}
