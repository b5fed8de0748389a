/*
 * Keeps only the error of a protocol response; a null response throws NullPointerException.
 */
package com.fenreren.protocolomit.Models;

public class MITCommand87 {
    MITProtocolError error;

    public MITCommand87(MITProtocolResponse protocolResponse) {
        this.error = protocolResponse.error;
    }
}
