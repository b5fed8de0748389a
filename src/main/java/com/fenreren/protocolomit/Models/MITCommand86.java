/*
 * Keeps only the error of a protocol response, for same-package code.
 */
package com.fenreren.protocolomit.Models;

public class MITCommand86 {

    MITProtocolError error;

    public MITCommand86(MITProtocolResponse protocolResponse) {
        this.error = protocolResponse.error;
    }
}
