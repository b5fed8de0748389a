/*
 * Maps a parsed card-read response into fixed fields, choosing one of four parameter layouts by
 * the highest letter present: J for the token layout, H for the tag layout, E for the track
 * layout, and B for an approval code alone. Fields outside the chosen layout are set to empty
 * strings, so only fields inside it can be null, when the response lacks that letter.
 */
package com.fenreren.protocolomit.Models;

public class MITCommand70 {



    //EMV
    public String posEntryMode;//A
    public String tags;//Datos EMV en formato de tags
    public String tokenB2;//Token b2
    public String tokenB3;//Token b3
    public String tokenB4;//Token b4
    public String pinFlag;//Bandera de Pin "1"=Se requiere PIN, "0"=No se requiere PIN
    public String track2;//Track II
    public String cardHolderName;//Nombre del Tarjeta habiente
    public String arqc;//Datos EMV en formato de ARQC
    public String aid;//AID
    public String appLabel;//Etiqueta de la aplicacion
    public String track1;//Track I
    public String band;//0 EMV, 1 Banda
    public String approved;//Código de aprobacion asociado a Kiosko
    public String fallBack;//Falback
    MITProtocolError error;


    public MITCommand70(MITProtocolResponse protocolResponse) {
        // Checked from the longest layout down, because a ten-parameter reply also contains H, E
        // and B and would otherwise match a shorter layout.
        if(protocolResponse.getParameter("J") != null) {
            this.posEntryMode = protocolResponse.getParameter("A");
            this.tokenB2 = protocolResponse.getParameter("B");
            this.tokenB3 = protocolResponse.getParameter("C");
            this.tokenB4 = protocolResponse.getParameter("D");
            this.pinFlag = protocolResponse.getParameter("E");
            this.track2 = protocolResponse.getParameter("F");
            this.cardHolderName = protocolResponse.getParameter("G");
            this.arqc = protocolResponse.getParameter("H");
            this.aid = protocolResponse.getParameter("I");
            this.appLabel = protocolResponse.getParameter("J");
            this.tags = "";
            this.approved = "";
            this.track1 = "";
            this.band = "";
            this.fallBack = "";

        } else if(protocolResponse.getParameter("H") != null){
            this.posEntryMode = protocolResponse.getParameter("A");
            this.tags = protocolResponse.getParameter("B");
            this.pinFlag = protocolResponse.getParameter("C");
            this.track2 = protocolResponse.getParameter("D");
            this.cardHolderName = protocolResponse.getParameter("E");
            this.arqc = protocolResponse.getParameter("F");
            this.aid = protocolResponse.getParameter("G");
            this.appLabel = protocolResponse.getParameter("H");
            this.tokenB2 = "";
            this.tokenB3 = "";
            this.tokenB4 = "";
            this.approved = "";
            this.track1 = "";
            this.band = "";
            this.fallBack = "";

        } else if(protocolResponse.getParameter("E") != null){
            this.posEntryMode = protocolResponse.getParameter("A");
            this.track1 = protocolResponse.getParameter("B");
            this.track2 = protocolResponse.getParameter("C");
            this.band = protocolResponse.getParameter("D");
            this.fallBack = protocolResponse.getParameter("E");

            this.tags = "";
            this.pinFlag = "";
            this.cardHolderName = "";
            this.arqc = "";
            this.aid = "";
            this.appLabel = "";
            this.tokenB2 = "";
            this.tokenB3 = "";
            this.tokenB4 = "";
            this.approved = "";
        } else if(protocolResponse.getParameter("B") != null){
            this.approved = protocolResponse.getParameter("B");

            this.posEntryMode = "";
            this.tags = "";
            this.pinFlag = "";
            this.track2 = "";
            this.cardHolderName = "";
            this.arqc = "";
            this.aid = "";
            this.appLabel = "";
            this.tokenB2 = "";
            this.tokenB3 = "";
            this.tokenB4 = "";
            this.track1 = "";
            this.band = "";
            this.fallBack = "";
        } else {
            this.approved = "";
            this.posEntryMode = "";
            this.tags = "";
            this.pinFlag = "";
            this.track2 = "";
            this.cardHolderName = "";
            this.arqc = "";
            this.aid = "";
            this.appLabel = "";
            this.tokenB2 = "";
            this.tokenB3 = "";
            this.tokenB4 = "";
            this.track1 = "";
            this.band = "";
            this.fallBack = "";
        }
        // Copied in every branch; a reply with E but no A also carries an error here, from
        // MITProtocolResponse's rule, even in the track layout.
        this.error = protocolResponse.error;
    }



}
