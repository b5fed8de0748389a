/*
 * Keeps parameter A of a parsed response as the inserted-card string, with its error.
 */
package com.fenreren.protocolomit.Models;

public class MITCommand82{
    public MITCommand82(MITProtocolResponse protocolResponse) {
        this.isInsertedCard = protocolResponse.getParameter("A");
        this.error = protocolResponse.error;
    }

    public String isInsertedCard;
    public MITProtocolError error;
}
