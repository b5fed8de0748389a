/*
 * Keeps parameter A of a parsed response as the success string, with its error.
 */
package com.fenreren.protocolomit.Models;

public class MITCommand84 {
    public String successfulOperation;
    MITProtocolError error;

    public MITCommand84(MITProtocolResponse protocolResponse) {
        this.successfulOperation = protocolResponse.getParameter("A");
        this.error = protocolResponse.error;
    }
}
