/*
 * Keeps parameter A of a parsed response as display text, with its error; A absent gives null.
 */
package com.fenreren.protocolomit.Models;

public class MITCommand81  {

    public MITCommand81(MITProtocolResponse protocolResponse) {
        this.textInDisplay = protocolResponse.getParameter("A");
        this.error = protocolResponse.error;
    }

    public String textInDisplay;
    public MITProtocolError error;
}
