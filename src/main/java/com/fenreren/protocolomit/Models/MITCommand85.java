/*
 * Maps a device-information response into strings, one per letter A to J, plus the response error;
 * an absent letter leaves its field null.
 */
package com.fenreren.protocolomit.Models;

public class MITCommand85 {
    public String manufacturer;
    public String model;
    public String serialNumber;
    public String version;
    public String emvFullFlag;
    public String printerFlag;
    public String kioskFlag;
    public String supportLoadEMVKeysFlag;
    public String loadVersion;
    public String secondGenerationFlag;
    public MITProtocolError error;

    public MITCommand85(MITProtocolResponse protocolResponse) {
        String manufacturerParameter = protocolResponse.getParameter("A");
        // replace removes every "00" pair, e.g. "00AB00" becomes "AB" and "000" becomes "0"; a
        // missing A stays null instead of throwing.
        this.manufacturer = manufacturerParameter != null ? manufacturerParameter.replace("00", "") : null;
        this.model = protocolResponse.getParameter("B");
        this.serialNumber = protocolResponse.getParameter("C");
        this.version = protocolResponse.getParameter("D");
        this.emvFullFlag = protocolResponse.getParameter("E");
        this.printerFlag = protocolResponse.getParameter("F");
        this.supportLoadEMVKeysFlag = protocolResponse.getParameter("G");
        this.loadVersion = protocolResponse.getParameter("H");
        this.kioskFlag = protocolResponse.getParameter("I");
        this.secondGenerationFlag = protocolResponse.getParameter("J");
        this.error = protocolResponse.error;
    }


}
