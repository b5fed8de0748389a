/*
 * Reads the first six device-information letters, A to F, into strings with the response error,
 * and prints them in a brace-wrapped key:value form.
 */
package com.fenreren.protocolomit.Models;

import com.fenreren.protocolomit.Globals.MITCommunicationProtocolGlobals;

public class MITDevice extends MITCommunicationProtocolGlobals {
    public String manufacturer;
    public String model;
    public String serialNumber;
    public String version;
    public String emvFullFlag;
    public String printerFlag;
    public MITProtocolError error;

    public MITDevice(MITProtocolResponse protocolResponse) {
        // Same trim as MITCommand85: every "00" pair in A is removed, so "X00Y" becomes "XY".
        this.manufacturer = protocolResponse.getParameter("A") != null ? protocolResponse.getParameter("A").replace("00", "") : null;
        this.model = protocolResponse.getParameter("B");
        this.serialNumber = protocolResponse.getParameter("C");
        this.version = protocolResponse.getParameter("D");
        this.emvFullFlag = protocolResponse.getParameter("E");
        this.printerFlag = protocolResponse.getParameter("F");
        this.error = protocolResponse.error;
    }

    @Override
    public String toString() {
        // Values are neither quoted nor escaped and null fields print as null, so the output only
        // resembles JSON.
        return "{" + "manufacturer:" + manufacturer + "," +
                "model:" + model + "," +
                "serialNumber:" + serialNumber + "," +
                "version:" + version + "," +
                "emvFullFlag:" + emvFullFlag + "," +
                "printerFlag:" +  printerFlag + "}";
    }
}
