/*
 * Keeps parameter A of a parsed response as captured text, with its error; A absent gives null.
 */
package com.fenreren.protocolomit.Models;

public class MITCommand60 {
    public MITProtocolError error;

    public MITCommand60(MITProtocolResponse protocolResponse) {
        this.capturedInformation = protocolResponse.getParameter("A");
        this.error = protocolResponse.error;
    }

    public String capturedInformation;
}
